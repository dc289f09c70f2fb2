package com.dalrovex.messagebackup.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import com.dalrovex.messagebackup.App;
import com.dalrovex.messagebackup.R;
import com.dalrovex.messagebackup.activity.ContactListActivity;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.service.exception.CustomerizedException;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionSubType;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionType;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;
import com.dalrovex.messagebackup.thift.EResultType;
import com.dalrovex.messagebackup.thift.SBackupConfigResult;
import com.dalrovex.messagebackup.thift.ThriftBackup;
import com.dalrovex.messagebackup.utils.CommonUtils;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

class BackupTask extends Thread {

    private final BackupItemsFetcher fetcher;
    private BackupConfig backupConfig;
    private final SmsBackupService service;
    private Handler mainHandler;

    BackupTask(SmsBackupService svc, BackupConfig config){
        Context context = svc.getApplicationContext();
        service = svc;
        fetcher = new BackupItemsFetcher(context.getContentResolver(), new BackupQueryBuilder());
        backupConfig = config;
        mainHandler = new Handler(context.getMainLooper());
        myRunnable = new BackupStatePostRunnable();
        myRunnable.lock = new ReentrantLock();
    }

    boolean running = false;
    int protocolVersion = 0;
    public void run(){
        try {
            MainActivity.LogLog(Log.VERBOSE, "BackupTask run");

            running = true;
            super.run();

            service.acquireLocks();

            if (backupConfig.backupAction.equals("BACKUP_ACTION_SMSTOPC")) {
                readSMSAndSendToPC(backupConfig);
            }
            else if (backupConfig.backupAction.equals("BACKUP_ACTION_SMSTOCONTACTLIST")){
                readSMSAndSendToContactList(backupConfig);
            }
            else if(backupConfig.backupAction.equals("BACKUP_ACTION_WHATSAPPTOPC")){
                readWhatsAppAndSendToPC(backupConfig);
            }
            else if(backupConfig.backupAction.equals("BACKUP_ACTION_WHATSAPPTOWATYPELIST")){
                readWhatsAppAndSendToWATypeList(backupConfig);
            }
            else if(backupConfig.backupAction.equals("BACKUP_ACTION_RETRYWHATSAPP64DIGITKEY")){
                retryWhatsApp64DigitKey(backupConfig);
            }
            else if(backupConfig.backupAction.equals("BACKUP_ACTION_SENDLOGTOPC")){
                readLogAndSendToPC(backupConfig);
            }
        } catch (Exception ex) {
            MainActivity.LogLog(Log.ERROR, "BackupTask run Exception: " + ex.toString());

        } finally {
            service.releaseLocks();
        }
        return;
    }

    class BackupStatePostRunnable implements  Runnable{
        private Queue<BackupState> states = null;
        public Lock lock = null;
        @Override
        public void run() {
            try {
                lock.lock();
                // post every queued state in order
                while (states.size() > 0) {
                    BackupState state = states.poll();
                    if (state != null) {
                        App.post(state);
                    } else {
                        MainActivity.LogLog(Log.VERBOSE, "BackupTask BackupStatePostRunnable run error; " + state + "; " + states.size());
                    }
                }
            }
            finally {
                lock.unlock();
            }
        }
        public void addBackupState(BackupState state){
            try {
                lock.lock();
                if (states == null)
                    states = new LinkedList<>();
                if (state != null) {
                } else {
                    MainActivity.LogLog(Log.VERBOSE, "BackupTask BackupStatePostRunnable addBackupState error; " + state);
                }
                states.offer(state);
            }
            finally {
                lock.unlock();
            }
        }
    }
    private BackupStatePostRunnable myRunnable = null;
    public void stopRunning(){
        running = false;
    }

    final int chunkSize = 4194304;
    private void readSMSAndSendToPC(BackupConfig backupConfig) {
        BackupCursors cursorFetcher = null;

        TTransport firstTransport = null;
        TTransport transport = null;
        ThriftBackup.Client client = null;
        try {
            post(new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_CALC, 0, 0, null, null));
            firstTransport = null;

            if (ServerWaitingThread.serverIP.length() > 0 && backupConfig.invokePermissionDialog == false) {
                if (ServerWaitingThread.serverType == 1) { // http
                    firstTransport = new THttpClient("http://" + ServerWaitingThread.serverIP + ":" + String.valueOf(ServerWaitingThread.serverPortThriftPort + 2));
                } else {
                    firstTransport = new TSocket(ServerWaitingThread.serverIP, ServerWaitingThread.serverPortThriftPort);
                }
                TProtocol firstProtocol = new TBinaryProtocol(firstTransport);
                client = new ThriftBackup.Client(firstProtocol);

                firstTransport.open();
                SBackupConfigResult result = client.GetBackupConfig();
                if (result.CommandResult.ResultType != EResultType.ASTErrorBreak) {
                    protocolVersion = result.protocolversion;
                    MainActivity.LogLog(Log.VERBOSE, "readSMSAndSendToPC protocolVersion: " + protocolVersion);
                } else {
                    post(new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_DB_FINISH, 0, 0, null, null));
                    return;
                }
            }

            ThriftBackup.Client transportSendTableRow = null;
            if (backupConfig.invokePermissionDialog == false) {
                if (protocolVersion <= 0) {
                    CustomerizedException exceptionCustomerized2 = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, CommonUtils.getLanguage(R.string.ui_exception_2));
                    post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, exceptionCustomerized2));
                    return;
                } else if (protocolVersion == 1 || protocolVersion == 2) {
                    if (firstTransport != null) {
                        firstTransport.close();
                        firstTransport = null;
                    }

                    if (ServerWaitingThread.serverType == 1) { // http
                        transport = new THttpClient("http://" + ServerWaitingThread.serverIP + ":" + String.valueOf(ServerWaitingThread.serverPortThriftPort + 3));
                        ((THttpClient)transport).setConnectTimeout(10*60*1000);
                    } else {
                        transport = new TSocket(ServerWaitingThread.serverIP, ServerWaitingThread.serverPortThriftPort + 1);
                        ((TSocket)transport).setTimeout(10*60*1000);
                    }
                    TProtocol protocol = new TCompactProtocol(transport);
                    transportSendTableRow = new ThriftBackup.Client(protocol);
                    transport.open();
                } else {
                    ServerWaitingThread.needUpdateStatus = 1;
                    CustomerizedException exceptionCustomerized2 = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_NEEDUPDATE, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, "https://www.vendor.example/update.apk");
                    post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, exceptionCustomerized2));
                    return;
                }
            }

            MainActivity.LogLog(Log.VERBOSE, "readSMSAndSendToPC transportSendTableRow: " + transportSendTableRow + ";" +protocolVersion);

            {
                String selectedThreadIDs = "";
                if (backupConfig.invokePermissionDialog == false) {
                    if (ContactListActivity.conversationsAdapter != null){
                        selectedThreadIDs = ContactListActivity.conversationsAdapter.getSelectedThreadIDs();
                    }
                }
                BulkFetcher bulkFetcher = new BulkFetcher(fetcher);
                cursorFetcher = bulkFetcher.fetch(
                        backupConfig.typesToBackup,
                        backupConfig.invokePermissionDialog,
                        backupConfig.toContactList, selectedThreadIDs);
            }

            int totalMessages = cursorFetcher.count();

            if (backupConfig.isRetry == false)
                post(new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_CALC, 0, totalMessages, null, null));
            else
                post(new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_CALC, 0, 0, null, null)); // 不修改进度条，只是修改一下文字

            if (totalMessages > 0 && backupConfig.invokePermissionDialog == false) {
                BackupState state = sendSMSCursorsToPC(1, cursorFetcher, totalMessages, transportSendTableRow, transportSendTableRow, backupConfig.isRetry);
                post(state);
            }
            else {
                MainActivity.LogLog(Log.VERBOSE ,"readSMSAndSendToPC Nothing to do.");
                if (backupConfig.invokePermissionDialog)
                    post(new BackupState(SmsSyncState.State_INVOKEPERMISSIONDIALOG_DB_FINISH, 0, 0, null, null));
                else
                    post(new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_DB_FINISH, 0, 0, null, null));
            }

        } catch (SecurityException ex) {
            MainActivity.LogLog(Log.ERROR, "readSMSAndSendToPC SecurityException: " + ex.toString());
            CustomerizedException exceptionCustomerized2 = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, ex.toString());
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, exceptionCustomerized2));

        }
        catch (org.apache.thrift.TException ex) {
            MainActivity.LogLog(Log.ERROR, "readSMSAndSendToPC org.apache.thrift.TException 1: " + ex.toString());
            CustomerizedException exceptionCustomerized2 = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, ex.toString());
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, exceptionCustomerized2));
        }
        catch (Exception ex) {
            MainActivity.LogLog(Log.ERROR, "readSMSAndSendToPC Exception: " + ex.toString());
            CustomerizedException exceptionCustomerized2 = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, ex.toString());
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, exceptionCustomerized2));
        }
        finally {
            if (cursorFetcher != null) {
                cursorFetcher.close();
            }
            if (firstTransport != null) {
                firstTransport.close();
            }
            if (transport != null) {
                transport.close();
            }
        }
        return;

    }
    
}
