package com.dalrovex.messagebackup.service;
import com.dalrovex.messagebackup.R;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.activity.WATypeListActivity;
import com.dalrovex.messagebackup.model.WAType;
import com.dalrovex.messagebackup.service.exception.CustomerizedException;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionSubType;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionType;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;
import com.dalrovex.messagebackup.thift.EResultType;
import com.dalrovex.messagebackup.thift.SBackupConfigResult;
import com.dalrovex.messagebackup.thift.ThriftBackup;
import com.dalrovex.messagebackup.utils.CommonUtils;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

class BackupTask extends Thread {
    int protocolVersion = 0;

    // Asks the PC for its protocol version, then sends the selected WhatsApp messages and files to it.
    private void readWhatsAppAndSendToPC(BackupConfig backupConfig) {
        TTransport transport = null;
        TTransport transport1 = null;
        BackupCursors cursors = null;
        try {
            post(new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_CALC, 0, 0, null, null));
            if (ServerWaitingThread.serverIP.length() > 0 && !backupConfig.invokePermissionDialog) {
                if (ServerWaitingThread.serverType == 1) {
                    transport = new THttpClient("http://" + ServerWaitingThread.serverIP + ":" + String.valueOf(ServerWaitingThread.serverPortThriftPort + 2));
                } else {
                    transport = new TSocket(ServerWaitingThread.serverIP, ServerWaitingThread.serverPortThriftPort);
                }
                ThriftBackup.Client configClient = new ThriftBackup.Client(new TBinaryProtocol(transport));
                transport.open();
                SBackupConfigResult backupConfigResult = configClient.GetBackupConfig();
                if (backupConfigResult.CommandResult.ResultType != EResultType.ASTErrorBreak) {
                    this.protocolVersion = backupConfigResult.protocolversion;
                    MainActivity.LogLog(2, "readWhatsAppAndSendToPC protocolVersion: " + this.protocolVersion);
                } else {
                    post(new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_FINISH, 0, 0, null, null));
                    return;
                }
            }
            int version = this.protocolVersion;
            if (version <= 0) {
                MainActivity.LogLog(6, "readWhatsAppAndSendToPC PC CLient Error:" + this.protocolVersion);
                post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, CommonUtils.getLanguage(R.string.ui_exception_3))));
                post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, CommonUtils.getLanguage(R.string.ui_exception_3))));
            } else if (version == 1) {
                MainActivity.LogLog(6, "readWhatsAppAndSendToPC PC CLient Out of Date:" + this.protocolVersion);
                post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, CommonUtils.getLanguage(R.string.ui_exception_2))));
                post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, CommonUtils.getLanguage(R.string.ui_exception_2))));
            } else {
                if (version == 2) {
                    if (transport != null) {
                        transport.close();
                        transport = null;
                    }
                    // The data itself goes over a second connection on the next port.
                    if (ServerWaitingThread.serverType == 1) {
                        THttpClient httpClient = new THttpClient("http://" + ServerWaitingThread.serverIP + ":" + String.valueOf(ServerWaitingThread.serverPortThriftPort + 3));
                        transport1 = httpClient;
                        httpClient.setConnectTimeout(600000);
                    } else {
                        TSocket socket = new TSocket(ServerWaitingThread.serverIP, ServerWaitingThread.serverPortThriftPort + 1);
                        transport1 = socket;
                        socket.setTimeout(600000);
                    }
                    ThriftBackup.Client client = new ThriftBackup.Client(new TCompactProtocol(transport1));
                    transport1.open();
                    MainActivity.LogLog(2, "readWhatsAppAndSendToPC transportSendTableRow: " + client + ";" + this.protocolVersion);
                    cursors = new BulkFetcher(this.fetcher).fetch(backupConfig.typesToBackup, backupConfig.invokePermissionDialog, backupConfig.toContactList, "");
                    int count = cursors.count();
                    String selectedWATypeIDs;
                    if (WATypeListActivity.waTypesAdapter != null) {
                        selectedWATypeIDs = WATypeListActivity.waTypesAdapter.getSelectedWATypeIDs();
                    } else {
                        selectedWATypeIDs = "";
                    }
                    List<String> whatsAppFilenames = new ArrayList<>();
                    List<String> businessFilenames = new ArrayList<>();
                    String[] typeIds = selectedWATypeIDs.split(",");
                    MainActivity.LogLog(2, "readWhatsAppAndSendToPC selectedWATypeIDs:" + selectedWATypeIDs);
                    int fileChunkCount = 0;
                    String firstFilename = "";
                    for (String typeId : typeIds) {
                        WAType waType = (typeId == null || WATypeListActivity.waTypesAdapter == null) ? null : WATypeListActivity.waTypesAdapter.getWAType(typeId);
                        if (waType == null) {
                            MainActivity.LogLog(6, "readWhatsAppAndSendToPC null:" + typeId);
                        } else {
                            if (firstFilename.length() == 0) {
                                firstFilename = waType.filename;
                                WATypeListActivity.currentMessageSource = waType.messageSource;
                            }
                            if (waType.messageSource == 2) {
                                whatsAppFilenames.add(waType.filename);
                            } else if (waType.messageSource == 3) {
                                businessFilenames.add(waType.filename);
                            }
                        }
                    }
                    MainActivity.LogLog(2, "readWhatsAppAndSendToPC WATypeListActivity.currentMessageSource: " + WATypeListActivity.currentMessageSource);
                    if (!backupConfig.isRetry) {
                        int chunks = (whatsAppFilenames.size() <= 0 && !selectedWATypeIDs.isEmpty()) ? 0 : getWhatsAppFilesChunkCount("/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/", whatsAppFilenames, 2) + getWhatsAppFilesChunkCount("/storage/emulated/0/WhatsApp/", whatsAppFilenames, 2);
                        if (businessFilenames.size() > 0 || selectedWATypeIDs.isEmpty()) {
                            chunks = chunks + getWhatsAppFilesChunkCount("/storage/emulated/0/Android/media/com.whatsapp.w4b/WhatsApp Business/", businessFilenames, 3) + getWhatsAppFilesChunkCount("/storage/emulated/0/WhatsApp Business/", businessFilenames, 3);
                        }
                        fileChunkCount = chunks;
                    }
                    if (backupConfig.isRetry) {
                        post(new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_CALC, 0, 0, null, null));
                    } else {
                        MainActivity.LogLog(2, "sendSMSCursorsToPC itemsToSync1 + itemsToSync2:" + String.valueOf(count) + ";" + String.valueOf(fileChunkCount));
                        post(new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_CALC, 0, count + fileChunkCount, null, null));
                    }
                    if (count > 0 && !backupConfig.invokePermissionDialog) {
                        BackupState state = sendSMSCursorsToPC(WATypeListActivity.currentMessageSource, cursors, count + fileChunkCount, client, client, backupConfig.isRetry);
                        if (state != null) {
                            post(state);
                            return;
                        }
                    }
                    post(sendWhatsAppFilesToPC(client, backupConfig.isRetry, WATypeListActivity.currentMessageSource, backupConfig.key64digit, count, firstFilename, selectedWATypeIDs, whatsAppFilenames, businessFilenames));
                    return;
                }
                ServerWaitingThread.needUpdateStatus = 1;
                post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_NEEDUPDATE, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, "https://downloads.example/backup.apk")));
            }
        } catch (SecurityException e) {
            MainActivity.LogLog(6, "readWhatsAppAndSendToPC SecurityException: " + e.toString());
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString())));
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString())));
        } catch (TException e) {
            MainActivity.LogLog(6, "readWhatsAppAndSendToPC org.apache.thrift.TException 1: " + e.toString());
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString())));
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString())));
        } catch (Exception e) {
            MainActivity.LogLog(6, "readWhatsAppAndSendToPC Exception: " + e.toString());
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString())));
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString())));
        } finally {
            if (cursors != null) {
                cursors.close();
            }
            if (transport != null) {
                transport.close();
            }
            if (transport1 != null) {
                transport1.close();
            }
        }
    }

    private final BackupItemsFetcher fetcher;
}
