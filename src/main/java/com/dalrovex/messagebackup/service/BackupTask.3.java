package com.dalrovex.messagebackup.service;

import android.util.Log;

import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.activity.WATypeListActivity;
import com.dalrovex.messagebackup.service.exception.CustomerizedException;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionSubType;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionType;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;
import com.dalrovex.messagebackup.thift.EResultType;
import com.dalrovex.messagebackup.thift.SBackupConfigResult;
import com.dalrovex.messagebackup.thift.SResult;
import com.dalrovex.messagebackup.thift.ThriftBackup;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TEndpointTransport;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TSocket;

class BackupTask extends Thread {
    private final BackupItemsFetcher fetcher;
    int protocolVersion = 0;

    private void readSMSAndSendToContactList(BackupConfig config) {
        BackupCursors cursors = null;
        try {
            post(new BackupState(
                    SmsSyncState.State_SHOWSMS_CONTACTLIST_CALC, 0, 0, null, null));
            cursors = new BulkFetcher(fetcher)
                    .fetch(config.typesToBackup, config.invokePermissionDialog, config.toContactList, null);
            int total = cursors.count();
            post(new BackupState(
                    SmsSyncState.State_SHOWSMS_CONTACTLIST_CALC,
                    0, total, null, null));
            if (total > 0) {
                post(sendSMSCursorsToContactList(cursors, total));
            } else {
                MainActivity.LogLog(Log.VERBOSE, "readSMSAndSendToContactList Nothing to do.");
                post(new BackupState(
                        SmsSyncState.State_SHOWSMS_CONTACTLIST_FINISH,
                        0, total, null, null));
            }
        } catch (SecurityException e) {
            MainActivity.LogLog( Log.ERROR,  "readSMSAndSendToContactList SecurityException: " + e.toString());
            CustomerizedException ce = new CustomerizedException(
                    CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity,
                    CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString());
            post(new BackupState(
                    SmsSyncState.State_ERROR,
                    0, 0, null, ce));
        } catch (Exception e) {
            MainActivity.LogLog( Log.ERROR,  "readSMSAndSendToContactList Exception: " + e.toString());
            CustomerizedException ce = new CustomerizedException(
                    CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity,
                    CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString());
            post(new BackupState(
                    SmsSyncState.State_ERROR,
                    0, 0, null, ce));
        } finally {
            if (cursors != null) {
                cursors.close();
            }
        }
    }

    private void readWhatsAppAndSendToWATypeList(BackupConfig config) {
        try {
            post(new BackupState(
                    SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_CALC, 0, 0, null, null));
            sendWhatsAppFilesToWATypeList();
        } catch (SecurityException e) {
            MainActivity.LogLog( Log.ERROR,  "readWhatsAppAndSendToWATypeList SecurityException: " + e.toString());
            CustomerizedException ce = new CustomerizedException(
                    CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity,
                    CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString());
            post(new BackupState(
                    SmsSyncState.State_ERROR,
                    0, 0, null, ce));
        } catch (Exception e) {
            MainActivity.LogLog( Log.ERROR,  "readWhatsAppAndSendToWATypeList Exception: " + e.toString());
            CustomerizedException ce = new CustomerizedException(
                    CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity,
                    CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString());
            post(new BackupState(
                    SmsSyncState.State_ERROR,
                    0, 0, null, ce));
        }
    }

    private void retryWhatsApp64DigitKey(BackupConfig config) {
        TEndpointTransport transport = null;
        TEndpointTransport transport_file = null;
        try {
            post(new BackupState(
                    SmsSyncState.State_BACKUPSMS_TO_PC_CALC, 0, 0, null, null));

            // Query the protocol version only when a server is known; otherwise the last known version is used
            if ((!ServerWaitingThread.serverIP.isEmpty()) && (!config.invokePermissionDialog)) {
                boolean initSucceed = false;
                if (ServerWaitingThread.serverType == 1) {
                    transport = new THttpClient("http://" + ServerWaitingThread.serverIP + ":" + String.valueOf(ServerWaitingThread.serverPortThriftPort + 2));
                } else {
                    transport = new TSocket(ServerWaitingThread.serverIP,
                            ServerWaitingThread.serverPortThriftPort);
                }
                TProtocol protocol = new TBinaryProtocol(transport);
                ThriftBackup.Client client = new ThriftBackup.Client(protocol);

                transport.open();
                SBackupConfigResult result = client.GetBackupConfig();
                if (result.CommandResult.ResultType == EResultType.ASTErrorBreak) {
                    post(new BackupState(
                            SmsSyncState.State_BACKUPSMS_TO_PC_DB_FINISH,
                            0, 0, null, null));
                } else {
                    initSucceed = true;
                    protocolVersion = result.protocolversion;
                    MainActivity.LogLog( Log.VERBOSE,  "readSMSAndSendToPC protocolVersion: " + protocolVersion);
                }
                if (!initSucceed) {
                    return;
                }
            }

            if (protocolVersion <= 0){
                CustomerizedException ce = new CustomerizedException(
                        CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity,
                        CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, "Examplesoft program on computer is out of date");
                post(new BackupState(
                        SmsSyncState.State_ERROR,
                        0, 0, null, ce));
                return;
            }else{
                if (protocolVersion != 1 && protocolVersion != 2){
                    ServerWaitingThread.needUpdateStatus = 1;
                    CustomerizedException ce = new CustomerizedException(
                            CustomerizedExceptionType.CustomerizedExceptionType_NEEDUPDATE,
                            CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, "https://downloads.example/messagebackup.apk");
                    post(new BackupState(
                            SmsSyncState.State_ERROR,
                            0, 0, null, ce));
                    return;
                }
            }

            if (transport != null) {
                transport.close();
            }
            transport = null;
            if (ServerWaitingThread.serverType == 1) {
                transport_file = new THttpClient("http://" + ServerWaitingThread.serverIP + ":" + String.valueOf(ServerWaitingThread.serverPortThriftPort + 3));
                ((THttpClient)transport_file).setConnectTimeout(1000 * 60 * 10);
            } else {
                transport_file = new TSocket(ServerWaitingThread.serverIP,
                        ServerWaitingThread.serverPortThriftPort + 1);
                ((TSocket)transport_file).setTimeout(1000 * 60 * 10);
            }

            TCompactProtocol file_protocol = new TCompactProtocol(transport_file);

            ThriftBackup.Client file_client = new ThriftBackup.Client(file_protocol);

            transport_file.open();
            SResult backupWhatsapp_result = file_client.BackupFinishWhatsapp(true, WATypeListActivity.key64Digit);
            if (backupWhatsapp_result.ResultType == EResultType.ASTSuccess) {
                post(new BackupState(
                        SmsSyncState.State_BACKUPWHATSAPP_TO_PC_FINISH,
                        0, 0, null, null));
            } else if (backupWhatsapp_result.ResultType == EResultType.ASTErrorBreak) {
                CustomerizedException ce = new CustomerizedException(
                        CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
                        CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, backupWhatsapp_result.ResultString);
                post(new BackupState(
                        SmsSyncState.State_ERROR,
                        0, 0, null, ce));
            }else if (backupWhatsapp_result.ResultType == EResultType.ASTErrorContinue) {
                post(new BackupState(
                        SmsSyncState.State_BACKUPWHATSAPP_TO_PC_KEYINVALID,
                        0, 0, null, null));
            }
        } catch (SecurityException e) {
            MainActivity.LogLog( Log.ERROR,  "readSMSAndSendToPC SecurityException: " + e.toString());
            CustomerizedException ce = new CustomerizedException(
                    CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity,
                    CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString());
            post(new BackupState(
                    SmsSyncState.State_ERROR,
                    0, 0, null, ce));
        } catch (TException e) {
            MainActivity.LogLog( Log.ERROR,  "readSMSAndSendToPC org.apache.thrift.TException 1: " + e.toString());
            CustomerizedException ce = new CustomerizedException(
                    CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity,
                    CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString());
            post(new BackupState(
                    SmsSyncState.State_ERROR,
                    0, 0, null, ce));
        } catch (Exception e) {
            MainActivity.LogLog( Log.ERROR,  "readSMSAndSendToPC Exception: " + e.toString());
            CustomerizedException ce = new CustomerizedException(
                    CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity,
                    CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString());
            post(new BackupState(
                    SmsSyncState.State_ERROR,
                    0, 0, null, ce));
        } finally {
            if (transport != null) {
                transport.close();
            }
            if (transport_file != null) {
                transport_file.close();
            }
        }
    }
}
