/*
 * Event object naming one user action to perform, picked from the fixed Actions enum and fixed at
 * construction.
 */
package com.dalrovex.messagebackup.activity.events;

public class PerformAction {

	public enum Actions {

		ActionInvokePermissionDialog,
		ActionBackupSMSToPC,
		ActionBackupSMSToPCRetry,
		ActionShowSMSInContactList,
		ActionBackupWhatsAppToPC,
		ActionBackupWhatsAppToPCRetry,
		ActionShowWhatsAppInWATypeList,
		ActionRetryWhatsApp64DigitKey,
		ActionSendLogToPC
	}

	public final Actions action;

	public PerformAction(Actions action) {
		this.action = action;
	}
}
