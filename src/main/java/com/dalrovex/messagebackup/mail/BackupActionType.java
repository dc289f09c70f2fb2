/*
 * Holds string constants naming backup actions, each set to the text of its own field name.
 * DataType uses these strings to mark which actions include each table.
 */
package com.dalrovex.messagebackup.mail;

public class BackupActionType {
	public static final String BACKUP_ACTION_SENDLOGTOPC = "BACKUP_ACTION_SENDLOGTOPC";
    public static final String BACKUP_ACTION_RETRYWHATSAPP64DIGITKEY = "BACKUP_ACTION_RETRYWHATSAPP64DIGITKEY";
	
	public static final String BACKUP_ACTION_SMSTOPC = "BACKUP_ACTION_SMSTOPC";
	public static final String BACKUP_ACTION_WHATSAPPTOPC = "BACKUP_ACTION_WHATSAPPTOPC";
	public static final String BACKUP_ACTION_SMSTOCONTACTLIST = "BACKUP_ACTION_SMSTOCONTACTLIST";
	public static final String BACKUP_ACTION_WHATSAPPTOWATYPELIST = "BACKUP_ACTION_WHATSAPPTOWATYPELIST";
}
