/*
 * Turns incoming intents into background jobs: handleIntent picks a routine by the intent's
 * action, and each routine builds a BackupConfig and starts a new BackupTask. That task is kept in
 * the static backupTask so that stopBackup can reach it. getEnabledBackupTypes chooses the
 * DataType values for a job from the action, the MMS choice and a resume point held in
 * currentDataTypeIndex and currentTableID. A fresh SMS backup resets that resume point, while a
 * retry keeps it. The static service field is set in onCreate and cleared in onDestroy, so the
 * static helpers see only a created, undestroyed instance.
 */
package com.dalrovex.messagebackup.service;

import android.content.Intent;
import android.util.Log;

import com.dalrovex.messagebackup.activity.ContactListActivity;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.activity.WATypeListActivity;
import com.dalrovex.messagebackup.mail.BackupActionType;
import com.dalrovex.messagebackup.mail.DataType;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class SmsBackupService extends ServiceBase {
    /**
     * The task started most recently; each routine overwrites it, and stopBackup acts only on this
     * one.
     */
    public static BackupTask backupTask;

    private BackupState state = null;
    private static SmsBackupService service;
    @Override
    public BackupState getState() {
        return state;
    }
    @Override
    public void onCreate() {
        MainActivity.LogLog(Log.VERBOSE,"SmsBackupService#onCreate");
        super.onCreate();
        // Publishing the instance here is what lets the static isServiceWorking and getService
        // find it.
        service = this;
    }

    @Override
    public void onDestroy() {
        MainActivity.LogLog(Log.VERBOSE,"SmsBackupService#onDestroy(state=" + getState() + ")");
        super.onDestroy();
        // Cleared so that isServiceWorking reports false once the service is gone.
        service = null;
    }

    @Override
    protected void handleIntent(Intent intent) {

        if(intent == null) return;
        // While a job is working, any new intent is dropped rather than queued, so a second
        // request must be sent again later.
        if(isWorking()) return;
        MainActivity.LogLog(Log.VERBOSE,"handleIntent(" + intent + ", " + ((intent.getExtras() == null)? "null":intent.getExtras().keySet()) + ", "
                + intent.getAction());
        // The permission-dialog action runs the SMS backup as a fresh run with the dialog flag
        // set; an action matching none of these branches does nothing.
        if (intent.getAction() == "com.dalrovex.messagebackup.action.invokepermissiondialog"){

            backupSMSToPC(true, false);

        }
        else if(intent.getAction() == "com.dalrovex.messagebackup.action.showsmsincontactlist"){

            showSMSInContactList();

        }else if(intent.getAction() == "com.dalrovex.messagebackup.action.backupsmstopc"){

            backupSMSToPC(false, false);

        }else if(intent.getAction() == "com.dalrovex.messagebackup.action.backupsmstopcretry"){

            backupSMSToPC(false, true);

        }else if(intent.getAction() == "com.dalrovex.messagebackup.action.showwhatsappinwatypelist"){

            showWhatsAppInWATypeList();

        }else if(intent.getAction() == "com.dalrovex.messagebackup.action.backupwhatsapptopc"){

            backupWhatsAppToPC(false);

        }else if(intent.getAction() == "com.dalrovex.messagebackup.action.backupwhatsapptopcretry"){

            backupWhatsAppToPC(true);

        }else if(intent.getAction() == "com.dalrovex.messagebackup.action.retrywhatsapp64digitkey"){

            retryWhatsApp64DigitKey();//Only retry 64digit key.

        }else if(intent.getAction() == "com.dalrovex.messagebackup.action.sendlogtopc"){

            sendLogToPC();//send log to PC.

        }
    }
    /**
     * Resume point for the SMS and WhatsApp runs: compared against DataType.resId and passed on as
     * the starting table id.
     */
    int currentDataTypeIndex = 0;
    long currentTableID = 0;
    /** The MMS ids read in this backup, against which its parts are checked; kept and cleared as the resume point. */
    List<String> mmsIDs = new ArrayList<String>();
    private void showSMSInContactList() {
        String action = BackupActionType.BACKUP_ACTION_SMSTOCONTACTLIST;

        try {
            // MMS types are always included for the contact list, whatever
            // ContactListActivity.backupMMS holds.
            boolean backupMMS = true;
            // Passing 0 and 0 skips no type and resets every type's startTableID to 0.
            EnumSet<DataType> enabledTypes = getEnabledBackupTypes(action, backupMMS, 0, 0);
            boolean debug = false;
            boolean toContactList = true;
            BackupConfig backupConfig = new BackupConfig(0, enabledTypes, debug, false, toContactList, action, false);
            backupTask = new BackupTask(this, backupConfig);
            backupTask.start();
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR,"SmsBackupService showSMSInContactList Exception: " + e.toString());
        }
    }
    private void showWhatsAppInWATypeList() {
        String action = BackupActionType.BACKUP_ACTION_WHATSAPPTOWATYPELIST;

        try {
            boolean debug = false;
            boolean toWATypeList = true;
            // This BackupConfig form takes no set of data types.
            BackupConfig backupConfig = new BackupConfig(0, debug, toWATypeList, action, false);
            backupTask = new BackupTask(this, backupConfig);
            backupTask.start();
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR,"SmsBackupService showWhatsAppInWATypeList Exception: " + e.toString());
        }
    }

    private void backupSMSToPC(boolean invokePermissionDialog, boolean retry) {
        String action = BackupActionType.BACKUP_ACTION_SMSTOPC;

        try {
            MainActivity.LogLog(Log.VERBOSE,"SmsBackupService backupSMSToPC :" + currentDataTypeIndex + ";" + currentTableID);
            // A fresh run starts from the first type and table and forgets earlier MMS ids, while
            // a retry keeps all three to continue.
            if (!retry){
                currentDataTypeIndex = 0;
                currentTableID = 0;
                mmsIDs.clear();
            }
            // ContactListActivity.backupMMS decides whether MMS-table types stay in the set.
            EnumSet<DataType> enabledTypes = getEnabledBackupTypes(action, ContactListActivity.backupMMS, currentDataTypeIndex, currentTableID);
            MainActivity.LogLog(Log.VERBOSE,"SmsBackupService backupSMSToPC enabledTypes :" + enabledTypes);
            boolean debug = false;
            boolean toContactList = false;
            BackupConfig backupConfig = new BackupConfig(0, enabledTypes, debug, invokePermissionDialog,toContactList,action,retry);
            backupTask = new BackupTask(this, backupConfig);
            backupTask.start();
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR,"SmsBackupService backupSMSToPC Exception: " + e.toString());
        }
    }

    private void backupWhatsAppToPC(boolean retry) {
        String action = BackupActionType.BACKUP_ACTION_WHATSAPPTOPC;

        try {
            MainActivity.LogLog(Log.VERBOSE,"SmsBackupService backupWhatsAppToPC :" + currentDataTypeIndex + ";" + currentTableID);

            // Nothing here resets the resume fields, so even a non-retry run starts from whatever
            // values they hold.
            EnumSet<DataType> enabledTypes = getEnabledBackupTypes(action, WATypeListActivity.backupMMS, currentDataTypeIndex, currentTableID);
            boolean debug = false;
            boolean toWATypeList = false;
            // The key is read from the static field on WATypeListActivity when the job is built.
            String keyStr = WATypeListActivity.key64Digit;

            BackupConfig backupConfig = new BackupConfig(0, enabledTypes, debug, toWATypeList, action, retry, keyStr);

            backupTask = new BackupTask(this, backupConfig);
            backupTask.start();
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR,"SmsBackupService backupWhatsAppToPC Exception: " + e.toString());
        }
    }
    private void retryWhatsApp64DigitKey() {
        String action = BackupActionType.BACKUP_ACTION_RETRYWHATSAPP64DIGITKEY;

        try {
            // This job carries no data types, only the action and the key.
            EnumSet<DataType> enabledTypes = null;
            boolean debug = false;
            boolean toWATypeList = false;
            boolean retry = false;
            String keyStr = WATypeListActivity.key64Digit;

            BackupConfig backupConfig = new BackupConfig(0, enabledTypes, debug, toWATypeList, action, retry, keyStr);

            backupTask = new BackupTask(this, backupConfig);
            backupTask.start();
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR,"SmsBackupService retryWhatsApp64DigitKey Exception: " + e.toString());
        }
    }

    private void sendLogToPC() {
        String action = BackupActionType.BACKUP_ACTION_SENDLOGTOPC;
        try {

            EnumSet<DataType> enabledTypes = null;
            boolean debug = false;
            boolean toWATypeList = false;
            boolean retry = false;
            // The log job passes an empty key.
            String keyStr = "";

            BackupConfig backupConfig = new BackupConfig(0, enabledTypes, debug, toWATypeList, action, retry, keyStr);

            backupTask = new BackupTask(this, backupConfig);
            backupTask.start();
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR,"SmsBackupService sendLogToPC Exception: " + e.toString());
        }
    }
    public static void stopBackup(){
        try {
            // If no task has been started yet, the exception raised here is only logged and
            // nothing is stopped.
            backupTask.stopRunning();
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR,"SmsBackupService stopBackup Exception" + e.toString());
        }
    }

    /**
     * Example: with currentDataType 3 and startTableID 120, types with resId below 3 are skipped,
     * the type with resId 3 starts at table 120, and later ones start at 0. Each remaining type is
     * kept only if one of its backupActions equals the action, ignoring case.
     */
    private EnumSet<DataType> getEnabledBackupTypes(String action, boolean backupMMS,int currentDataType,long startTableID) {
        List<DataType> results = new ArrayList<>();
        for (DataType type : DataType.values()) {
            if(!backupMMS && type.isMMSTable)
                continue;
            if(currentDataType > 0 && type.resId < currentDataType)
                continue;

            // startTableID lives on the shared enum constant, so it is reset here for each type
            // that gets this far; types skipped above keep their old value.
            type.startTableID = 0;
            if(startTableID > 0 && type.resId == currentDataType){
            	type.startTableID = startTableID;
            }

            // A type listing the action twice is added twice, but the EnumSet holds it once.
            for (String backupAction : type.backupActions) {
                if (action.equalsIgnoreCase(backupAction)) {
                    results.add(type);
                }
            }
        }
        // EnumSet.copyOf throws on an empty collection, so the empty case is built with noneOf
        // instead.
        if (results.isEmpty()) {
            return EnumSet.noneOf(DataType.class);
        } else {
            return EnumSet.copyOf(results);
        }
    }
    public static boolean isServiceWorking() {
        MainActivity.LogLog(Log.VERBOSE,"SmsBackupService isServiceWorking");
        if(service == null){
            MainActivity.LogLog(Log.VERBOSE,"SmsBackupService error");
        }
        // Returns false when no instance exists.
        return service != null && service.isWorking();
    }

    /**
     * The current BackupState decides the resulting state, which becomes the current one. Before
     * the first transition the new state starts from empty counts.
     */
    public BackupState transition(SmsSyncState newState, Exception exception) {
        if (state == null)
            state = new BackupState(newState, 0, 0, null, null);
        state = state.transition(newState, exception);
        return state;
    }
    /**
     * Returns null before onCreate or after onDestroy.
     */
    public static SmsBackupService getService() {
        return service;
    }


}
