/*
 * Runs one backup action on a worker thread: it sends SMS, MMS, contact and related provider rows,
 * or WhatsApp backup files, to the computer over Thrift, or it loads the same data into the app's
 * conversation list and WhatsApp backup list. run() picks the action from the BackupConfig. Each
 * network action first asks a config connection for the protocol version, then opens a second data
 * connection that uses the compact protocol, and the send methods stream table rows and file
 * chunks over it. Progress and results travel as BackupState objects through post(), which queues
 * them and replays them on the main thread. Every long loop checks the shared running flag, which
 * stopRunning() and the failure handlers clear.
 */
package com.dalrovex.messagebackup.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.api.client.util.IOUtils;
import com.dalrovex.messagebackup.App;
import com.dalrovex.messagebackup.Consts;
import com.dalrovex.messagebackup.R;
import com.dalrovex.messagebackup.activity.ContactListActivity;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.activity.WATypeListActivity;
import com.dalrovex.messagebackup.mail.BackupActionType;
import com.dalrovex.messagebackup.mail.DataType;
import com.dalrovex.messagebackup.model.AndroidPhoneData;
import com.dalrovex.messagebackup.model.WAType;
import com.dalrovex.messagebackup.service.exception.CustomerizedException;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionSubType;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionType;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;
import com.dalrovex.messagebackup.thift.EResultType;
import com.dalrovex.messagebackup.thift.ETableType;
import com.dalrovex.messagebackup.thift.SBackupConfigResult;
import com.dalrovex.messagebackup.thift.SResult;
import com.dalrovex.messagebackup.thift.STableCell;
import com.dalrovex.messagebackup.thift.ThriftBackup;
import com.dalrovex.messagebackup.thift.ThriftBackup.Client;
import com.dalrovex.messagebackup.utils.AppLog;
import com.dalrovex.messagebackup.utils.CommonUtils;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TEndpointTransport;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

/**
 * The thread is created without a Runnable, so all of its work is in the overridden run(). The
 * BackupConfig handed to the constructor decides which single action that run performs.
 */
class BackupTask extends Thread {

    /**
     * Built over the application's ContentResolver. Besides fetching the provider cursors, it
     * supplies the resolver that opens every file, MMS part, photo and log stream read in this
     * class.
     */
    private final BackupItemsFetcher fetcher;
    /**
     * Read only by run(), which passes it on to the chosen action method; the action methods read
     * its flags but do not change it.
     */
    private BackupConfig backupConfig;
    /**
     * The owning service holds the locks taken around run() and the shared mmsIDs list. It also
     * holds the resume fields currentTableID and currentDataTypeIndex, which sendSMSCursorsToPC
     * updates as tables start and row batches go out.
     */
    private final SmsBackupService service;
    /**
     * Bound to the main looper, so every state handed to post() reaches App.post on the main
     * thread rather than on this worker thread.
     */
    private Handler mainHandler;

    /**
     * Builds the fetcher, the main-thread handler and the one post runnable that every state goes
     * through. The runnable's lock is set here, before any post() can run, because both
     * addBackupState and run() lock it without a null check.
     */
    BackupTask(SmsBackupService svc, BackupConfig config){
        Context context = svc.getApplicationContext();
        service = svc;
        fetcher = new BackupItemsFetcher(context.getContentResolver(), new BackupQueryBuilder());
        backupConfig = config;
        mainHandler = new Handler(context.getMainLooper());
        // A single runnable instance is shared by all posts. Its queue is created lazily on the
        // first addBackupState, so the runnable is only usable after at least one state has been
        // added.
        myRunnable = new BackupStatePostRunnable();
        myRunnable.lock = new ReentrantLock();
    }

    /**
     * Starts at 0 and is set only from a GetBackupConfig answer that is not ASTErrorBreak. When an
     * action skips the query because no server address is known, the value stays 0 and the version
     * checks report an error. The one exception is readSMSAndSendToPC in permission-dialog mode,
     * which skips the check.
     */
    int protocolVersion = 0;
    public void run(){
        try {
            MainActivity.LogLog(Log.VERBOSE, "BackupTask run");

            // Set before the locks are taken so that the loops in the send methods start in the
            // running state. stopRunning() may clear it at any point after this.
            running = true;
            // Thread.run() only calls a Runnable passed to the Thread constructor, and none was
            // passed, so this call does nothing.
            super.run();

            // The locks are taken before the dispatch and released in the finally block below. An
            // exception escaping an action method, or an action value that matches no branch,
            // therefore still releases them.
            service.acquireLocks();

            // Exactly one action runs per task. An action value that matches none of the six
            // branches leaves the task with nothing to do apart from the lock handling.
            if (backupConfig.backupAction.equals(BackupActionType.BACKUP_ACTION_SMSTOPC)) {
                readSMSAndSendToPC(backupConfig);
            }
            else if (backupConfig.backupAction.equals(BackupActionType.BACKUP_ACTION_SMSTOCONTACTLIST)){
                readSMSAndSendToContactList(backupConfig);
            }
            else if(backupConfig.backupAction.equals(BackupActionType.BACKUP_ACTION_WHATSAPPTOPC)){
                readWhatsAppAndSendToPC(backupConfig);
            }
            else if(backupConfig.backupAction.equals(BackupActionType.BACKUP_ACTION_WHATSAPPTOWATYPELIST)){
                readWhatsAppAndSendToWATypeList(backupConfig);
            }
            else if(backupConfig.backupAction.equals(BackupActionType.BACKUP_ACTION_RETRYWHATSAPP64DIGITKEY)){
                retryWhatsApp64DigitKey(backupConfig);
            }
            else if(backupConfig.backupAction.equals(BackupActionType.BACKUP_ACTION_SENDLOGTOPC)){
                readLogAndSendToPC(backupConfig);
            }
        } catch (Exception ex) {
            MainActivity.LogLog(Log.ERROR, "BackupTask run Exception: " + ex.toString());

        } finally {
            service.releaseLocks();
        }
        return;
    }

    private BackupStatePostRunnable myRunnable = null;
    /**
     * Clears the flag that the row loops, the directory walks and the chunk counting check before
     * each step. A Thrift call already in progress is not interrupted; the loop ends at its next
     * check, and the code then reports the stop as a backup that did not succeed.
     */
    public void stopRunning(){
        running = false;
    }

    /**
     * 4,194,304 bytes is 4 × 1024 × 1024. It sets the read buffer size in the file senders and is
     * also the divisor in getWhatsAppFilesChunkCount, so the estimated chunk totals and the reads
     * use the same size.
     */
    final int chunkSize = 4194304;
    /**
     * Sends the SMS-side tables to the computer. The steps are: query the version over the config
     * port, switch to the data port, fetch cursors for the chosen types and the selected threads,
     * post the total, then hand the cursors to sendSMSCursorsToPC and post whatever state it
     * returns. In permission-dialog mode no connection is made; only the fetch runs.
     */
    private void readSMSAndSendToPC(BackupConfig backupConfig) {
        BackupCursors cursors = null;

        TTransport firstTransport = null;
        TTransport transport = null;
        ThriftBackup.Client client = null;
        try {
            // The first CALC state has a total of 0, so the screen enters the calculation phase
            // before any network or provider work starts.
            post(new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_CALC, 0, 0, null, null));
            firstTransport = null;

            // The version is asked for only when a server address is known and the permission
            // dialog is not wanted. Otherwise protocolVersion keeps its initial 0.
            if (ServerWaitingThread.serverIP.length() > 0 && !backupConfig.invokePermissionDialog) {
                if (ServerWaitingThread.serverType == 1) { // http
                    firstTransport = new THttpClient("http://" + ServerWaitingThread.serverIP + ":" + String.valueOf(ServerWaitingThread.serverPortThriftPort + 2));
                } else {
                    firstTransport = new TSocket(ServerWaitingThread.serverIP, ServerWaitingThread.serverPortThriftPort);
                }
                // The config connection uses the binary protocol, while the data connection opened
                // below uses the compact protocol. Each port must be paired with the protocol its
                // server side expects.
                TProtocol firstProtocol = new TBinaryProtocol(firstTransport);
                client = new ThriftBackup.Client(firstProtocol);

                // Opening can throw TTransportException, a TException, which is caught below and
                // reported as an error on the contact list screen.
                firstTransport.open();
                SBackupConfigResult result = client.GetBackupConfig();
                // ASTErrorBreak from the config call is not treated as an error. It posts the
                // normal DB_FINISH state and returns without fetching anything. The finally block
                // still closes the config transport.
                if (result.CommandResult.ResultType != EResultType.ASTErrorBreak) {
                    protocolVersion = result.protocolversion;
                    MainActivity.LogLog(Log.VERBOSE, "readSMSAndSendToPC protocolVersion: " + protocolVersion);
                } else {
                    // The early return still runs the finally block below, which closes
                    // firstTransport because it has not been nulled yet.
                    post(new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_DB_FINISH, 0, 0, null, null));
                    return;
                }
            }

            ThriftBackup.Client dataClient = null;
            // In permission-dialog mode the whole version check is skipped and dataClient stays
            // null. That is harmless here only because no rows are sent in that mode.
            if (!backupConfig.invokePermissionDialog) {
                // A version of 0 or below covers both "never asked" (no server address) and a
                // server that reported no usable version.
                if (protocolVersion <= 0) {
                    CustomerizedException ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, CommonUtils.getLanguage(R.string.ui_exception_2));
                    post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, ce));
                    return;
                } else if (protocolVersion == 1 || protocolVersion == 2) {
                    // The config connection is closed and nulled before the data connection opens,
                    // so the finally block closes each transport at most once.
                    if (firstTransport != null) {
                        firstTransport.close();
                        firstTransport = null;
                    }

                    // The data endpoint is the Thrift port + 3 over HTTP or + 1 over a socket. The
                    // timeout is 10 × 60 × 1000 = 600,000 ms, ten minutes. For HTTP only the
                    // connect timeout is set; for a socket, TSocket.setTimeout also bounds each
                    // read.
                    if (ServerWaitingThread.serverType == 1) { // http
                        transport = new THttpClient("http://" + ServerWaitingThread.serverIP + ":" + String.valueOf(ServerWaitingThread.serverPortThriftPort + 3));
                        ((THttpClient)transport).setConnectTimeout(10*60*1000);
                    } else {
                        transport = new TSocket(ServerWaitingThread.serverIP, ServerWaitingThread.serverPortThriftPort + 1);
                        ((TSocket)transport).setTimeout(10*60*1000);
                    }
                    // Table rows and file chunks later share this single compact-protocol client.
                    // The same client is passed twice to sendSMSCursorsToPC.
                    TProtocol protocol = new TCompactProtocol(transport);
                    dataClient = new ThriftBackup.Client(protocol);
                    transport.open();
                } else {
                    // Any version above 2 means the app is older than the computer side. The
                    // update flag is set on the shared server state, and the NEEDUPDATE error
                    // carries the download address for the screen to use.
                    ServerWaitingThread.needUpdateStatus = 1;
                    CustomerizedException ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_NEEDUPDATE, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, "https://www.vendor.example/update.apk");
                    post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, ce));
                    return;
                }
            }

            MainActivity.LogLog(Log.VERBOSE, "readSMSAndSendToPC transportSendTableRow: " + dataClient + ";" +protocolVersion);

            {
                // Outside permission mode the selection comes from the conversation list's
                // adapter. If that adapter does not exist, the empty string is passed to the
                // fetch.
                String selectedThreadIDs = "";
                if (!backupConfig.invokePermissionDialog) {
                    if (ContactListActivity.conversationsAdapter != null){
                        selectedThreadIDs = ContactListActivity.conversationsAdapter.getSelectedThreadIDs();
                    }
                }
                // The fetch gets the configured types, the permission-dialog flag, the
                // toContactList flag and the thread selection. Every table sent below comes from
                // the cursors it returns, and those cursors are closed in the finally block.
                BulkFetcher bulkFetcher = new BulkFetcher(fetcher);
                cursors = bulkFetcher.fetch(
                        backupConfig.typesToBackup,
                        backupConfig.invokePermissionDialog,
                        backupConfig.toContactList, selectedThreadIDs);
            }

            // This count is both the progress maximum posted next and the total that
            // sendSMSCursorsToPC passes to BackupStart.
            int totalMessages = cursors.count();

            // A first attempt posts the count as the progress maximum.
            if (!backupConfig.isRetry)
                post(new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_CALC, 0, totalMessages, null, null));
            else
                post(new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_CALC, 0, 0, null, null)); // 不修改进度条，只是修改一下文字

            // Rows are sent only when there are some and the permission dialog is not wanted. With
            // backupType 1, sendSMSCursorsToPC returns a non-null state on every path, so a
            // finish, stop, interruption or error state is always posted here.
            if (totalMessages > 0 && !backupConfig.invokePermissionDialog) {
                post(sendSMSCursorsToPC(1, cursors, totalMessages, dataClient, dataClient, backupConfig.isRetry));
            }
            else {
                MainActivity.LogLog(Log.VERBOSE ,"readSMSAndSendToPC Nothing to do.");
                // With no rows, or in permission mode, the finish state is posted directly.
                // Permission mode gets its own finish state whatever the row count.
                if (backupConfig.invokePermissionDialog)
                    post(new BackupState(SmsSyncState.State_INVOKEPERMISSIONDIALOG_DB_FINISH, 0, 0, null, null));
                else
                    post(new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_DB_FINISH, 0, 0, null, null));
            }

        } catch (SecurityException ex) {
            // Provider access without permission ends up here. The exception text is shown on the
            // contact list screen.
            MainActivity.LogLog(Log.ERROR, "readSMSAndSendToPC SecurityException: " + ex.toString());
            CustomerizedException ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, ex.toString());
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, ce));

        }
        catch (TException ex) {
            // Reached by failures in the config call or in opening either connection. Failures
            // while sending rows are caught inside sendSMSCursorsToPC and come back as a returned
            // state.
            MainActivity.LogLog(Log.ERROR, "readSMSAndSendToPC org.apache.thrift.TException 1: " + ex.toString());
            CustomerizedException ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, ex.toString());
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, ce));
        }
        catch (Exception ex) {
            MainActivity.LogLog(Log.ERROR, "readSMSAndSendToPC Exception: " + ex.toString());
            CustomerizedException ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, ex.toString());
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, ce));
        }
        finally {
            // Runs on every path, including the early returns. Each resource is closed only if it
            // was created and is still held.
            if (cursors != null) {
                cursors.close();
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

    // Asks the PC for its protocol version, then sends the selected WhatsApp messages and files to it.
    private void readWhatsAppAndSendToPC(BackupConfig backupConfig) {
        // transport holds the binary config connection and dataTransport the compact data
        // connection. Both are closed in the finally block if still set.
        TTransport transport = null;
        TTransport dataTransport = null;
        BackupCursors cursors = null;
        try {
            // The CALC state with a 0 total puts the WhatsApp screen into its calculation phase
            // before the handshake starts.
            post(new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_CALC, 0, 0, null, null));
            // The same handshake as readSMSAndSendToPC: config endpoint at port + 2 over HTTP or
            // the base port over a socket, using the binary protocol.
            if (ServerWaitingThread.serverIP.length() > 0 && !backupConfig.invokePermissionDialog) {
                if (ServerWaitingThread.serverType == 1) {
                    transport = new THttpClient("http://" + ServerWaitingThread.serverIP + ":" + String.valueOf(ServerWaitingThread.serverPortThriftPort + 2));
                } else {
                    transport = new TSocket(ServerWaitingThread.serverIP, ServerWaitingThread.serverPortThriftPort);
                }
                ThriftBackup.Client configClient = new ThriftBackup.Client(new TBinaryProtocol(transport));
                transport.open();
                SBackupConfigResult backupConfigResult = configClient.GetBackupConfig();
                // An ASTErrorBreak answer ends the action with the normal WhatsApp finish state
                // and no transfer.
                if (backupConfigResult.CommandResult.ResultType != EResultType.ASTErrorBreak) {
                    this.protocolVersion = backupConfigResult.protocolversion;
                    MainActivity.LogLog(Log.VERBOSE, "readWhatsAppAndSendToPC protocolVersion: " + this.protocolVersion);
                } else {
                    post(new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_FINISH, 0, 0, null, null));
                    return;
                }
            }
            // Version 0 or below and version 1 are both rejected. Each error is posted twice, once
            // typed for the contact list screen and once for the WhatsApp list screen.
            int version = this.protocolVersion;
            if (version <= 0) {
                MainActivity.LogLog(Log.ERROR, "readWhatsAppAndSendToPC PC CLient Error:" + this.protocolVersion);
                post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, CommonUtils.getLanguage(R.string.ui_exception_3))));
                post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, CommonUtils.getLanguage(R.string.ui_exception_3))));
            } else if (version == 1) {
                // WhatsApp transfer requires version 2. A computer reporting 1 gets the "out of
                // date" text, although SMS backup still accepts that version.
                MainActivity.LogLog(Log.ERROR, "readWhatsAppAndSendToPC PC CLient Out of Date:" + this.protocolVersion);
                post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, CommonUtils.getLanguage(R.string.ui_exception_2))));
                post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, CommonUtils.getLanguage(R.string.ui_exception_2))));
            } else {
                // Only version 2 runs the transfer and returns from inside this block. Versions
                // above 2 fall through to the update error at the end of the else branch.
                if (version == 2) {
                    if (transport != null) {
                        transport.close();
                        transport = null;
                    }
                    // The data itself goes over a second connection on the next port.
                    if (ServerWaitingThread.serverType == 1) {
                        // The data endpoint follows the same rule as in readSMSAndSendToPC: port +
                        // 3 over HTTP and port + 1 over a socket, each with a 600,000 ms (ten
                        // minute) timeout.
                        THttpClient httpClient = new THttpClient("http://" + ServerWaitingThread.serverIP + ":" + String.valueOf(ServerWaitingThread.serverPortThriftPort + 3));
                        dataTransport = httpClient;
                        httpClient.setConnectTimeout(600000);
                    } else {
                        TSocket socket = new TSocket(ServerWaitingThread.serverIP, ServerWaitingThread.serverPortThriftPort + 1);
                        dataTransport = socket;
                        socket.setTimeout(600000);
                    }
                    ThriftBackup.Client client = new ThriftBackup.Client(new TCompactProtocol(dataTransport));
                    dataTransport.open();
                    MainActivity.LogLog(Log.VERBOSE, "readWhatsAppAndSendToPC transportSendTableRow: " + client + ";" + this.protocolVersion);
                    // The thread selection is an empty string here, so the fetch is limited only
                    // by the configured types.
                    cursors = new BulkFetcher(this.fetcher).fetch(backupConfig.typesToBackup, backupConfig.invokePermissionDialog, backupConfig.toContactList, "");
                    int count = cursors.count();
                    String selectedWATypeIDs;
                    // The selection is a comma-separated id string from the WhatsApp list adapter.
                    // It is empty when that adapter does not exist.
                    if (WATypeListActivity.waTypesAdapter != null) {
                        selectedWATypeIDs = WATypeListActivity.waTypesAdapter.getSelectedWATypeIDs();
                    } else {
                        selectedWATypeIDs = "";
                    }
                    List<String> whatsAppFilenames = new ArrayList<>();
                    List<String> businessFilenames = new ArrayList<>();
                    // An empty selection splits into one empty id. That id goes through the same
                    // lookup as any other and is logged if no WAType is found for it.
                    String[] typeIds = selectedWATypeIDs.split(",");
                    MainActivity.LogLog(Log.VERBOSE, "readWhatsAppAndSendToPC selectedWATypeIDs:" + selectedWATypeIDs);
                    int fileChunkCount = 0;
                    String firstFilename = "";
                    for (String typeId : typeIds) {
                        // A missing adapter makes every id count as not found, so no file lists
                        // are built and firstFilename stays empty.
                        WAType waType = (typeId == null || WATypeListActivity.waTypesAdapter == null) ? null : WATypeListActivity.waTypesAdapter.getWAType(typeId);
                        if (waType == null) {
                            MainActivity.LogLog(Log.ERROR, "readWhatsAppAndSendToPC null:" + typeId);
                        } else {
                            // The first type found supplies firstFilename for BackupStartWhatsapp
                            // and sets the shared currentMessageSource, which becomes the
                            // backupType for the row transfer. If nothing is found,
                            // currentMessageSource keeps whatever value it already had.
                            if (firstFilename.length() == 0) {
                                firstFilename = waType.filename;
                                WATypeListActivity.currentMessageSource = waType.messageSource;
                            }
                            // Message source 2 collects into the WhatsApp list and 3 into the
                            // Business list. A type with another source can still become the first
                            // type, but its file is not added to either list.
                            if (waType.messageSource == 2) {
                                whatsAppFilenames.add(waType.filename);
                            } else if (waType.messageSource == 3) {
                                businessFilenames.add(waType.filename);
                            }
                        }
                    }
                    MainActivity.LogLog(Log.VERBOSE, "readWhatsAppAndSendToPC WATypeListActivity.currentMessageSource: " + WATypeListActivity.currentMessageSource);
                    if (!backupConfig.isRetry) {
                        // With a non-empty selection that has no WhatsApp files, the WhatsApp
                        // folders are not counted at all. Otherwise both WhatsApp locations are
                        // counted. For example, a selection holding only one Business file counts
                        // 0 here and counts the two Business folders below. A retry skips
                        // counting, and fileChunkCount stays 0.
                        int chunks = (whatsAppFilenames.size() <= 0 && !selectedWATypeIDs.isEmpty()) ? 0 : getWhatsAppFilesChunkCount(Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp/WhatsApp/", whatsAppFilenames, 2) + getWhatsAppFilesChunkCount(Environment.getExternalStorageDirectory() + "/WhatsApp/", whatsAppFilenames, 2);
                        if (businessFilenames.size() > 0 || selectedWATypeIDs.isEmpty()) {
                            chunks = chunks + getWhatsAppFilesChunkCount(Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp.w4b/WhatsApp Business/", businessFilenames, 3) + getWhatsAppFilesChunkCount(Environment.getExternalStorageDirectory() + "/WhatsApp Business/", businessFilenames, 3);
                        }
                        fileChunkCount = chunks;
                    }
                    // A retry keeps the existing progress maximum and only changes the state text.
                    // A first attempt posts rows plus chunks, for example 120 rows and 5 file
                    // chunks give a maximum of 125.
                    if (backupConfig.isRetry) {
                        post(new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_CALC, 0, 0, null, null));
                    } else {
                        MainActivity.LogLog(Log.VERBOSE, "sendSMSCursorsToPC itemsToSync1 + itemsToSync2:" + String.valueOf(count) + ";" + String.valueOf(fileChunkCount));
                        post(new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_CALC, 0, count + fileChunkCount, null, null));
                    }
                    // Message rows go first, with the same client used for rows and files. A
                    // non-null result is a stop, error or interruption and ends the action. A
                    // complete pass returns null, and the files follow.
                    if (count > 0 && !backupConfig.invokePermissionDialog) {
                        BackupState state = sendSMSCursorsToPC(WATypeListActivity.currentMessageSource, cursors, count + fileChunkCount, client, client, backupConfig.isRetry);
                        if (state != null) {
                            post(state);
                            return;
                        }
                    }
                    // The file phase runs even when there were no rows. Its chunk numbering starts
                    // at count, so the progress continues from the last row. The returned finish,
                    // stop or error state is posted.
                    post(sendWhatsAppFilesToPC(client, backupConfig.isRetry, WATypeListActivity.currentMessageSource, backupConfig.key64digit, count, firstFilename, selectedWATypeIDs, whatsAppFilenames, businessFilenames));
                    return;
                }
                // Reached only for versions above 2, after the version 2 block has returned.
                ServerWaitingThread.needUpdateStatus = 1;
                post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_NEEDUPDATE, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, "https://downloads.example/backup.apk")));
            }
        } catch (SecurityException e) {
            // Each failure is posted to both list screens, as with the version errors above.
            MainActivity.LogLog(Log.ERROR, "readWhatsAppAndSendToPC SecurityException: " + e.toString());
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString())));
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString())));
        } catch (TException e) {
            MainActivity.LogLog(Log.ERROR, "readWhatsAppAndSendToPC org.apache.thrift.TException 1: " + e.toString());
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString())));
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString())));
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "readWhatsAppAndSendToPC Exception: " + e.toString());
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString())));
            post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString())));
        } finally {
            // The cursors and both transports are closed on every path, including the returns
            // inside the version 2 block.
            if (cursors != null) {
                cursors.close();
            }
            if (transport != null) {
                transport.close();
            }
            if (dataTransport != null) {
                dataTransport.close();
            }
        }
    }

    /**
     * Fills the on-device conversation and contact lists from the provider instead of sending
     * anything. The thread selection passed to the fetch is null, so no thread filter is
     * requested.
     */
    private void readSMSAndSendToContactList(BackupConfig config) {
        BackupCursors cursors = null;
        try {
            post(new BackupState(
                    SmsSyncState.State_SHOWSMS_CONTACTLIST_CALC, 0, 0, null, null));
            // The cursors are closed in the finally block below, whichever way the method ends.
            cursors = new BulkFetcher(fetcher)
                    .fetch(config.typesToBackup, config.invokePermissionDialog, config.toContactList, null);
            // The total is the progress maximum. When it is 0, the finish state is posted straight
            // away and sendSMSCursorsToContactList, which resets the conversation list, is not
            // called.
            int total = cursors.count();
            post(new BackupState(
                    SmsSyncState.State_SHOWSMS_CONTACTLIST_CALC,
                    0, total, null, null));
            // The returned state is posted. sendSMSCursorsToContactList returns a non-null state
            // on every path.
            if (total > 0) {
                post(sendSMSCursorsToContactList(cursors, total));
            } else {
                MainActivity.LogLog(Log.VERBOSE, "readSMSAndSendToContactList Nothing to do.");
                post(new BackupState(
                        SmsSyncState.State_SHOWSMS_CONTACTLIST_FINISH,
                        0, total, null, null));
            }
        } catch (SecurityException e) {
            // Errors from the fetch land on the contact list screen, as do errors rethrown from
            // the loading step.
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

    /**
     * Scans the WhatsApp database folders into the WhatsApp backup list. The config parameter is
     * not read. Exceptions that sendWhatsAppFilesToWATypeList rethrows are caught here and posted
     * as errors for the list screen.
     */
    private void readWhatsAppAndSendToWATypeList(BackupConfig config) {
        try {
            post(new BackupState(
                    SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_CALC, 0, 0, null, null));
            // The helper posts its own progress and finish states. This method only adds the
            // initial CALC state and the error handling.
            sendWhatsAppFilesToWATypeList();
        } catch (SecurityException e) {
            // The helper has already cleared running before rethrowing, so this only reports the
            // failure.
            MainActivity.LogLog( Log.ERROR,  "readWhatsAppAndSendToWATypeList SecurityException: " + e.toString());
            CustomerizedException ce = new CustomerizedException(
                    CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
                    CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString());
            post(new BackupState(
                    SmsSyncState.State_ERROR,
                    0, 0, null, ce));
        } catch (Exception e) {
            MainActivity.LogLog( Log.ERROR,  "readWhatsAppAndSendToWATypeList Exception: " + e.toString());
            CustomerizedException ce = new CustomerizedException(
                    CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
                    CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString());
            post(new BackupState(
                    SmsSyncState.State_ERROR,
                    0, 0, null, ce));
        }
    }

    /**
     * Sends the finish call again with the 64-digit key, so the computer can retry with a new key
     * without a new transfer. It uses the same handshake and version rules as the SMS action, but
     * the final call goes over the data connection.
     */
    private void retryWhatsApp64DigitKey(BackupConfig config) {
        TEndpointTransport transport = null;
        TEndpointTransport transport_file = null;
        try {
            post(new BackupState(
                    SmsSyncState.State_BACKUPSMS_TO_PC_CALC, 0, 0, null, null));

            // Query the protocol version only when a server is known; otherwise the last known version is used
            if ((!ServerWaitingThread.serverIP.isEmpty()) && (!config.invokePermissionDialog)) {
                // Stays false when the config call returns ASTErrorBreak. The check below then
                // returns after the finish state has been posted.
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
                // As in readSMSAndSendToPC, ASTErrorBreak posts the SMS finish state, not an
                // error.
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

            // A version of 0 or below, including no query at all, is reported on the WhatsApp list
            // screen with a fixed text instead of a resource string.
            if (protocolVersion <= 0){
                CustomerizedException ce = new CustomerizedException(
                        CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
                        CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, "Examplesoft program on computer is out of date");
                post(new BackupState(
                        SmsSyncState.State_ERROR,
                        0, 0, null, ce));
                return;
            }else{
                // Versions 1 and 2 pass here. Anything else sets the update flag and posts the
                // NEEDUPDATE error carrying the download address.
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

            // The config connection is closed before the data connection opens. Nulling transport
            // keeps the finally block from closing it twice.
            if (transport != null) {
                transport.close();
            }
            transport = null;
            // The same data endpoint rule as elsewhere: port + 3 over HTTP or + 1 over a socket,
            // with a 1000 × 60 × 10 = 600,000 ms timeout.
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
            // The key comes from the shared WATypeListActivity.key64Digit field, not from
            // config.key64digit. Its first argument is true, so the finish is reported as
            // successful.
            SResult backupWhatsapp_result = file_client.BackupFinishWhatsapp(true, WATypeListActivity.key64Digit);
            // Three results map to states: ASTSuccess to finished, ASTErrorBreak to an error with
            // the computer's text, and ASTErrorContinue to key-invalid. Any other result type
            // posts nothing.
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
            // The log texts name readSMSAndSendToPC, but the errors are posted for the WhatsApp
            // list screen.
            MainActivity.LogLog( Log.ERROR,  "readSMSAndSendToPC SecurityException: " + e.toString());
            CustomerizedException ce = new CustomerizedException(
                    CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
                    CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString());
            post(new BackupState(
                    SmsSyncState.State_ERROR,
                    0, 0, null, ce));
        } catch (TException e) {
            MainActivity.LogLog( Log.ERROR,  "readSMSAndSendToPC org.apache.thrift.TException 1: " + e.toString());
            CustomerizedException ce = new CustomerizedException(
                    CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
                    CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, e.toString());
            post(new BackupState(
                    SmsSyncState.State_ERROR,
                    0, 0, null, ce));
        } catch (Exception e) {
            MainActivity.LogLog( Log.ERROR,  "readSMSAndSendToPC Exception: " + e.toString());
            CustomerizedException ce = new CustomerizedException(
                    CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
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

	/**
	 * Sends the app's log file to the computer as one string. It uses the same version handshake
	 * and data-port switch as the backup actions. Every early return and every failure is silent:
	 * nothing is posted to the screen and the catch blocks do not log.
	 */
	private void readLogAndSendToPC(BackupConfig config) {
		TEndpointTransport transport = null;
		TEndpointTransport logTransport = null;
		try {
			// The config query runs only when a server is known and the permission dialog is not
			// wanted. Otherwise protocolVersion stays at its current value, 0 for a new task, and
			// the method returns below.
			if (ServerWaitingThread.serverIP.length() > 0 && !config.invokePermissionDialog) {
				if (ServerWaitingThread.serverType == 1) {
					transport = new THttpClient(
							"http://" + ServerWaitingThread.serverIP + ":" + (ServerWaitingThread.serverPortThriftPort + 2));
				} else {
					transport = new TSocket(ServerWaitingThread.serverIP, ServerWaitingThread.serverPortThriftPort);
				}

				TProtocol protocol = new TBinaryProtocol(transport);
				Client client = new Client(protocol);
				transport.open();

				SBackupConfigResult configResult = client.GetBackupConfig();
				// ASTErrorBreak ends the method with nothing sent. The finally block closes the
				// config transport.
				if (configResult.CommandResult.ResultType == EResultType.ASTErrorBreak) {
					return;
				} else {
					protocolVersion = configResult.protocolversion;
					MainActivity.LogLog(Log.VERBOSE, "readSMSAndSendToPC protocolVersion: " + protocolVersion);
				}
			}

			// Only versions 1 and 2 go on to send the log.
			if (protocolVersion <= 0) {
				return;
			} else if (protocolVersion != 1 && protocolVersion != 2) {
				return;
			}

			// The config connection is closed and nulled before the log connection opens, so
			// finally closes each transport once.
			if (transport != null) {
				transport.close();
				transport = null;
			}

			// the log goes over a second connection with a long timeout
			if (ServerWaitingThread.serverType == 1) {
				logTransport = new THttpClient(
						"http://" + ServerWaitingThread.serverIP + ":" + (ServerWaitingThread.serverPortThriftPort + 3));
				((THttpClient) logTransport).setConnectTimeout(10 * 60 * 1000);
			} else {
				logTransport = new TSocket(ServerWaitingThread.serverIP, ServerWaitingThread.serverPortThriftPort + 1);
				((TSocket) logTransport).setTimeout(10 * 60 * 1000);
			}

			// Unlike the config client, the log client uses the compact protocol on the data port.
			Client logClient = new Client(new TCompactProtocol(logTransport));
			logTransport.open();

			InputStream openInput = null;
			String strLog = "";
			File file = null;
			// With no external files directory the log file is not opened, and an empty string is
			// still sent.
			File externalFilesDir = MainActivity.applicationContext.getExternalFilesDir(null);
			if (externalFilesDir != null) {
				file = new File(externalFilesDir, AppLog.FILE_NAME);
			}
			Uri logFileUri = null;
			if (file != null)
				logFileUri = Uri.fromFile(file);

			if (logFileUri != null)
				openInput = fetcher.getResolver().openInputStream(logFileUri);
			// Each line is appended with a leading newline, so the lines "a" and "b" become
			// "\na\nb". The original line endings are replaced and the result always starts with a
			// newline when the file has any lines.
			if (openInput != null) {
				InputStreamReader reader = new InputStreamReader(openInput);
				BufferedReader bufReader = new BufferedReader(reader);
				StringBuilder strBuilder = new StringBuilder();
				String line = "";
				while ((line = bufReader.readLine()) != null)
					strBuilder.append("\n" + line);
				openInput.close();
				strLog = strBuilder.toString();
			}
			// The whole log goes out in a single SendLog call, so its size is bounded only by
			// memory and the transport.
			logClient.SendLog(strLog);
		} catch (SecurityException e) {
		} catch (TException e) {
		} catch (Exception e) {
		} finally {
			if (transport != null)
				transport.close();

			if (logTransport != null)
				logTransport.close();
		}
	}


	private BackupState transition(SmsSyncState state, Exception e) {
		return service.transition(state, e);
	}

	private void sendLogToPC(Uri logFileParent, long filelength, final Client client) {
		if (logFileParent != null && client != null) {
			InputStream fis = null;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				fis = fetcher.getResolver().openInputStream(logFileParent);
				String fileURLToPC = logFileParent.toString();
				if(fis == null) {
					MainActivity.LogLog(Log.WARN, "sendLogToPC null: " + logFileParent.toString());
					return;
				}

				double fileLengthChunk = ((double)filelength) / chunkSize;
				int totalLength = (int) Math.ceil(fileLengthChunk);
				int currentLength = 0;
				byte[] temp = new byte[chunkSize];
				int size = fis.read(temp);
				while (size >= 0) {
					out.write(temp, 0, size);
					size = fis.read(temp);
					if (out.size() > 0) {
						currentLength++;
						byte[] imageBytes = out.toByteArray();
						ByteBuffer byteBuffer = ByteBuffer.wrap(imageBytes);
						client.SendFileChunk(fileURLToPC, currentLength, totalLength, byteBuffer);
						out.reset();
					}
				}
				if (out.size() > 0) {
					currentLength++;
					byte[] imageBytes = out.toByteArray();
					ByteBuffer byteBuffer = ByteBuffer.wrap(imageBytes);
					client.SendFileChunk(fileURLToPC, currentLength, totalLength, byteBuffer);
					out.reset();
				}

				fis.close();
			} catch (FileNotFoundException e) {
				MainActivity.LogLog(Log.ERROR, "sendLogToPC FileNotFoundException: " + e.toString());
				MainActivity.LogLog(Log.ERROR, "sendLogToPC FileNotFoundException: " + logFileParent.toString());
			} catch (IOException e) {
				MainActivity.LogLog(Log.ERROR, "sendLogToPC java.io.IOException: " + e.toString());
			} catch (TException e) {
				MainActivity.LogLog(Log.ERROR, "sendLogToPC org.apache.thrift.TException: " + e.toString());
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						MainActivity.LogLog(Log.ERROR, "sendLogToPC close java.io.IOException: " + e.toString());
					}
				}
			}
		}
	}

	/**
	 * Streams one file to the computer in chunks and returns the updated progress count. MediaType
	 * 1 uses SendFileChunk, used for MMS parts and contact or chat photos; 2 and 3 use
	 * SendFileChunk2 for WhatsApp files. Only chunks of WhatsApp files sent with SendInChunks add
	 * to the count. A null uri or client returns the count unchanged.
	 */
	private int sendFileToPC(Uri imagefile, final Client client, final int MediaType, boolean SendInChunks,
			int mediFileCount) {
		if (imagefile != null && client != null) {
			InputStream fis = null;
			int PicCount = 0;
			// chunks whose progress has been posted; only these are added to the returned count
			int ReportedCount = 0;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				fis = fetcher.getResolver().openInputStream(imagefile);
				String fileURLToPC = imagefile.toString();
				// For WhatsApp files the remote name is the path from the first "/WhatsApp" on.
				// Both ".../Android/media/com.whatsapp/WhatsApp/Databases/x" and
				// ".../WhatsApp/Databases/x" become "/WhatsApp/Databases/x", and Business paths
				// keep "/WhatsApp Business/...".
				if (MediaType == 2 || MediaType == 3) {
					int WhatsAppRootIndex = fileURLToPC.indexOf("/WhatsApp");
					if (WhatsAppRootIndex > -1)
						fileURLToPC = fileURLToPC.substring(WhatsAppRootIndex);

					MainActivity.LogLog(Log.VERBOSE, "sendFileToPC fileName: " + imagefile.getLastPathSegment());

					// The extension is renamed only when the last "." starts ".crypt" and at least
					// one character follows it. For example "msgstore.db.crypt15" becomes
					// "msgstore.db.krypt15", while a name ending exactly in ".crypt" is unchanged.
					int cryptIndex = fileURLToPC.lastIndexOf(".");
					int crypt12Index = fileURLToPC.lastIndexOf(".crypt");
					if (cryptIndex > -1 && crypt12Index > -1 && fileURLToPC.length() > crypt12Index + 6 && cryptIndex == crypt12Index) {
						String prefix = fileURLToPC.substring(0, cryptIndex);
						String postfix = fileURLToPC.substring(crypt12Index + 6, fileURLToPC.length());
						fileURLToPC = prefix + ".krypt" + postfix;
					}

					MainActivity.LogLog(Log.VERBOSE, "sendFileToPC fileURLToPC: " + fileURLToPC);
				}

				// The null check comes after the name handling, so a missing stream returns the
				// incoming count with nothing sent. The finally block has nothing to close.
				if(fis == null) {
					MainActivity.LogLog(Log.WARN, "sendFileToPC null: " + imagefile.toString());
					return mediFileCount;
				}

				// Each read, whatever its length, becomes one chunk, sent after the next read has
				// been issued. A 10,000,000-byte file read in full blocks gives chunks 1, 2 and 3,
				// the last holding 1,611,392 bytes. An empty file sends nothing. The total passed
				// with every chunk is 1.
				byte[] temp = new byte[chunkSize];
				int size = fis.read(temp);
				while (size != -1) {
					out.write(temp, 0, size);
					size = fis.read(temp);
					if (out.size() > 0) {
						PicCount++;
						byte[] imageBytes = out.toByteArray();
						ByteBuffer byteBuffer = ByteBuffer.wrap(imageBytes);
						// A MediaType other than 1, 2 or 3 still reads the file but sends no
						// chunks.
						if (MediaType == 1) {
							client.SendFileChunk(fileURLToPC, PicCount, 1, byteBuffer);
						} else if (MediaType == 2 || MediaType == 3) {
							client.SendFileChunk2(fileURLToPC, PicCount, 1, byteBuffer);
						}

						// Progress is posted per chunk only for WhatsApp files sent with
						// SendInChunks, numbered from mediFileCount. With mediFileCount 50 the
						// chunks report 51, 52 and so on.
						if (SendInChunks && (MediaType == 2 || MediaType == 3)) {
							post(new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_ING, mediFileCount + PicCount, 0, null, null));
							ReportedCount = PicCount;
						}
						out.reset();
					}
				}
			} catch (FileNotFoundException e) {
				// Read and transport failures are only logged. They do not clear running, so the
				// caller goes on to the next file with the count of chunks reported so far.
				MainActivity.LogLog(Log.ERROR, "sendFileToPC FileNotFoundException: " + e.toString());
				MainActivity.LogLog(Log.ERROR, "sendFileToPC FileNotFoundException: " + imagefile.toString());
			} catch (IOException e) {
				MainActivity.LogLog(Log.ERROR, "sendFileToPC java.io.IOException: " + e.toString());
			} catch (TException e) {
				MainActivity.LogLog(Log.ERROR, "sendFileToPC org.apache.thrift.TException: " + e.toString());
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						MainActivity.LogLog(Log.ERROR, "sendFileToPC close java.io.IOException: " + e.toString());
					}
				}
			}
			// For example, mediFileCount 50 and three reported chunks return 53. For MMS parts and
			// photos, ReportedCount stays 0 and 50 comes back.
			return mediFileCount + ReportedCount;
		}
		return mediFileCount;
	}

	private void sendFileToInternalStorage(Uri imagefile) {
		if (imagefile != null) {
			try {
				File parent = new File("/storage/emulated/0/Download/");

				InputStream fis = null;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				MainActivity.LogLog(Log.WARN, "sendFileToInterStorage openInputStream 1: " + imagefile.toString());
				String fileURLToPC = imagefile.toString();

				fileURLToPC = fileURLToPC.replace(":", "$").replace("/", "#");
				fileURLToPC = fileURLToPC + ".jpg";
				File destDir = new File(parent.getPath(), "dalrovex/attachment/");
				File destFile = new File(parent.getPath(), "dalrovex/attachment/" + fileURLToPC);
				if (!destDir.exists()) {
					if (!destDir.mkdirs()) {
						MainActivity.LogLog(Log.ERROR, "sendFileToInterStorage destDir.mkdirs error");
					}
				}
				destDir.setReadable(true, false);
				destDir.setWritable(true);

				if (destFile.exists()) {
					MainActivity.LogLog(Log.ERROR, "sendFileToInterStorage Delete File: " + destFile.toString());
					destFile.delete();
				}
				
				MainActivity.LogLog(Log.WARN, "sendFileToInterStorage openInputStream 2: " + destFile.toString());

				fis = fetcher.getResolver().openInputStream(imagefile);
				if(fis == null) {
					MainActivity.LogLog(Log.WARN, "sendFileToInterStorage null: " + imagefile.toString());
					return;
				}
				FileOutputStream fos = new FileOutputStream(destFile);
				IOUtils.copy(fis, fos);
				fos.close();
				fis.close();

				destFile.setReadable(true, false);
				destFile.setWritable(true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				MainActivity.LogLog(Log.WARN, "sendFileToInterStorage FileNotFoundException: " + e.toString());
				MainActivity.LogLog(Log.WARN, "sendFileToInterStorage FileNotFoundException: " + imagefile.toString());
			} catch (IOException e) {
				e.printStackTrace();
				MainActivity.LogLog(Log.ERROR, "sendFileToInterStorage IOException: " + e.toString());
			}
		}
	}

	/**
	 * Sends the rows of the given cursors to the computer, table by table.
	 *
	 * @param backupType
	 *            1 for SMS and MMS, 2 or 3 for Whatsapp.
	 * @param smsCursors
	 *            the cursors to send.
	 * @param totalCount
	 *            sent with BackupStart and returned when the transfer is interrupted.
	 * @param client
	 *            the client for the table data.
	 * @param forFileTransfer
	 *            the client for the files.
	 * @param isRetry
	 *            passed on when a table is started; BackupStart is only sent when false.
	 * @return the resulting state, or null.
	 */
	private BackupState sendSMSCursorsToPC(
			int backupType,
			BackupCursors smsCursors,
			int totalCount, 
			ThriftBackup.Client client, 
			ThriftBackup.Client forFileTransfer, 
			boolean isRetry
			) {
		// Counts every row handled across all tables, including the SIM rows' successor tables but
		// not the SIM rows themselves. It is stored as the row index in each cell and posted as
		// progress. On an interruption it goes back with totalCount.
		Integer cntRows = 0;
		// The screen that shows the errors: the contact list for SMS, the WhatsApp list for 2 and 3.
		CustomerizedExceptionType errorScreen = backupType == 1 ? CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity : CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity;
		try {
			// A null client, for example when the caller never opened a data connection, gives an
			// error state on the screen chosen by backupType.
			if (client != null) {
				// Start transfer SMS data to PC.
				SResult commandResult;
				
				// A retry sends no BackupStart. Otherwise the computer gets totalCount and can
				// refuse with ASTErrorBreak.
				if(!isRetry){
					// The total announced to the computer is the caller's row count, and for
					// WhatsApp it includes the file chunk estimate.
					commandResult = client
							.BackupStart(totalCount);
					if(commandResult.ResultType == EResultType.ASTErrorBreak) {
						MainActivity.LogLog(Log.ERROR, "sendSMSCursorsToPC commandResult.ResultType == EResultType.ASTErrorBreak 1");
						return new BackupState(SmsSyncState.State_ERROR,
								cntRows,
								0, null, 
								new CustomerizedException(errorScreen, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,commandResult.ResultString));
					}
				}

				// Holds the current batch of rows keyed by their position in the batch. It is
				// flushed at 8 rows, at each table change and after the last row.
				Map<Integer, Map<Integer, STableCell>> pendingRows = new HashMap<Integer, Map<Integer, STableCell>>();
				MainActivity.LogLog(Log.VERBOSE, "sendSMSCursorsToPC protocolVersion:" + protocolVersion);
				if (true) {				
					HashMap<Integer, STableCell> simInfo = new HashMap<Integer, STableCell>();
					// The SIM table is sent only on Android 10 and later, before any cursor table.
					// Its rows go one at a time with SendTableRow rather than in batches. A
					// missing subscription service or list leaves an empty SIM table.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
						commandResult = client
								.SendTableStart2(ETableType.ETT_P_SIMINFO, isRetry);
						if(commandResult.ResultType == EResultType.ASTErrorBreak) {
							MainActivity.LogLog(Log.ERROR, "sendSMSCursorsToPC commandResult.ResultType == EResultType.ASTErrorBreak 2");
							return new BackupState(SmsSyncState.State_ERROR,
									cntRows,
									0, null, 
									new CustomerizedException(errorScreen, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,commandResult.ResultString));
						}
						// The subscription list may need a phone permission. A SecurityException
						// from it reaches the catch below and ends the transfer with an error.
						SubscriptionManager sManager = (SubscriptionManager) MainActivity.applicationContext
								.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
						String phoneNumber = "";
						List<SubscriptionInfo> subscriptionInfoList = sManager == null ? null
								: sManager.getActiveSubscriptionInfoList();
						// A null list is replaced by an empty one so the loop simply sends no SIM
						// rows.
						if (subscriptionInfoList == null)
							subscriptionInfoList = new ArrayList<SubscriptionInfo>();
						for (SubscriptionInfo subInfo : subscriptionInfoList) {
							// The map is reused for each subscription. Each key ends up equal to
							// its cell's column index: without a carrier name, display_name gets
							// key 0, number 1, icc_id 2, sim_id 3 and _id 4.
							simInfo.clear();
							int slotIndex = subInfo.getSimSlotIndex();
							CharSequence carrierName = subInfo.getCarrierName();
							CharSequence displayName = subInfo
									.getDisplayName();
							String iccId = subInfo.getIccId();
							// On Android 13 and later the number comes from
							// SubscriptionManager.getPhoneNumber, and a SecurityException there
							// yields an empty number instead of ending the backup. Earlier
							// versions read SubscriptionInfo.getNumber.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
				 				try {				 				  
				 					if (sManager != null)
				 						phoneNumber = sManager
				 								.getPhoneNumber(subInfo.getSubscriptionId());
								} catch (SecurityException e) {
									MainActivity.LogLog(Log.ERROR,
											"sendSMSCursorsToPC getPhoneNumber SecurityException: "
													+ e.toString());
									phoneNumber = null;
								}
							} else
				 				phoneNumber = subInfo.getNumber();
							if (phoneNumber == null)
								phoneNumber = "";		
							int simId = subInfo.getSubscriptionId();
							int colIndex = 0;
							if(carrierName != null) {
								// All SIM cells use row 0.
								STableCell sTableCell = new STableCell(colIndex++, 
										0, 
										Cursor.FIELD_TYPE_STRING, 
										"carrier_name", 
										true, 
										0, 
										0, 
										carrierName.toString(), 
										null);
								simInfo.put(simInfo.size(), sTableCell);	
							}
							if(displayName != null) {
								STableCell sTableCell = new STableCell(colIndex++, 
										0, 
										Cursor.FIELD_TYPE_STRING, 
										"display_name", 
										true, 
										0, 
										0, 
										displayName.toString(), 
										null);
								simInfo.put(simInfo.size(), sTableCell);	
							}
							MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_P_SIMINFO phoneNumber: " + phoneNumber);
							STableCell sTableCell = new STableCell(colIndex++, 
									0, 
									Cursor.FIELD_TYPE_STRING, 
									"number", 
									true, 
									0, 
									0, 
									phoneNumber, 
									null);
							// Keying by colIndex - 1 gives the same key that simInfo.size() would
							// give here, because each earlier put also raised colIndex by one.
							simInfo.put(colIndex - 1, sTableCell);
							MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_P_SIMINFO iccId: " + iccId);
							sTableCell = new STableCell(colIndex++, 
									0, 
									Cursor.FIELD_TYPE_STRING, 
									"icc_id", 
									true, 
									0, 
									0, 
									iccId, 
									null);
							simInfo.put(colIndex - 1, sTableCell);

							MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_P_SIMINFO slotIndex: " + String.valueOf(slotIndex));
							// The column named sim_id carries the slot index, and the column named
							// _id, added next, carries the subscription id.
							sTableCell = new STableCell(colIndex++, 
									0, 
									Cursor.FIELD_TYPE_INTEGER, 
									"sim_id", 
									true, 
									slotIndex, 
									0, 
									null, 
									null);
							simInfo.put(colIndex - 1, sTableCell);

							MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_P_SIMINFO slotIndex: " + String.valueOf(simId));
							sTableCell = new STableCell(colIndex++, 
									0, 
									Cursor.FIELD_TYPE_INTEGER, 
									"_id", 
									true, 
									simId, 
									0, 
									null, 
									null);
							simInfo.put(colIndex - 1, sTableCell);
							
							// One row per active subscription, all sent inside the SIM table
							// started above.
							client.SendTableRow(simInfo);
						}
					} 
				}
				{
					// Holds the _id of the row just built. It becomes currentTableID when a batch
					// or a table is flushed, so a retry can resume after it.
					long rowID = 0;
					DataType previousDataType = null;
					// The MMS ids read in this backup; a retry keeps them with its resume point.
					List<String> mmsIDs = service.mmsIDs;

					// Each next() is handled as one row with its data type. The loop ends when the
					// cursors run out or running is cleared, and the code after the loop tells the
					// two apart.
					while (running && smsCursors.hasNext()) {
						BackupCursors.CursorAndType cursorAndType = smsCursors.next();
						// Skip the current type if not supports.
						if ((cursorAndType.type == DataType.THREADS2)
								&& (ServerWaitingThread.supportThreads2 < 1)) {
							continue;
						}
						if ((cursorAndType.type == DataType.IMTHREADS)
								&& (ServerWaitingThread.supportIMThreads < 1)) {
							continue;
						}

						// Each time a new type of data starts, the remaining
						// rows are sent and a new table is started on the computer.
						if (previousDataType == null
								|| cursorAndType.type != previousDataType) {
							// On a change of type the previous type's last batch goes out first,
							// and its last _id is stored as the resume point before the new table
							// starts.
							previousDataType = cursorAndType.type;
							// Send all remaining rows of the previous type.
							if (pendingRows.size() > 0) {
								// This flush records rowID as the resume point, but the new
								// table's start below resets currentTableID to 0.
								client.SendTableRows(pendingRows);
								pendingRows.clear();
								service.currentTableID = rowID; 
							}

							// Prepare the new table.
							commandResult = null;
							// Each data type starts its own table kind and records the type's
							// resource id for retries. A type with no branch leaves commandResult
							// null, which skips both the table start and the ASTErrorBreak check.
							if (cursorAndType.type == DataType.SMS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_SMS");
	 							commandResult = client
										.SendTableStart2(ETableType.ETT_M_SMS, isRetry);
								service.currentDataTypeIndex = DataType.SMS.resId;
							} else if (cursorAndType.type == DataType.MMS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_PDU");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_PDU, isRetry);
								service.currentDataTypeIndex = DataType.MMS.resId;
							} else if (cursorAndType.type == DataType.PART) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_PART");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_PART, isRetry);
								service.currentDataTypeIndex = DataType.PART.resId;
							} else if (cursorAndType.type == DataType.PENDING) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_PENDING");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_PENDING, isRetry);
								service.currentDataTypeIndex = DataType.PENDING.resId;
							} else if (cursorAndType.type == DataType.THREADS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_THREADS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_THREADS, isRetry);
								service.currentDataTypeIndex = DataType.THREADS.resId;
							} else if (cursorAndType.type == DataType.THREADS2) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_THREADS2");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_THREADS2, isRetry);
								service.currentDataTypeIndex = DataType.THREADS2.resId;
							} else if (cursorAndType.type == DataType.THREADSSMS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_THREADSSMS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_THREADSSMS, isRetry);
								service.currentDataTypeIndex = DataType.THREADSSMS.resId;
							} else if (cursorAndType.type == DataType.SETTINGS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_C_SETTINGS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_C_SETTINGS, isRetry);
								service.currentDataTypeIndex = DataType.SETTINGS.resId;
							} else if (cursorAndType.type == DataType.RAWCONTACTS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_C_RAWCONTACTS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_C_RAWCONTACTS, isRetry);
								service.currentDataTypeIndex = DataType.RAWCONTACTS.resId;
							} else if (cursorAndType.type == DataType.CONTACTS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_C_CONTACTS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_C_CONTACTS, isRetry);
								service.currentDataTypeIndex = DataType.CONTACTS.resId;
							} else if (cursorAndType.type == DataType.DATA) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_C_DATA");
								commandResult = client
										.SendTableStart2(ETableType.ETT_C_DATA, isRetry);
								service.currentDataTypeIndex = DataType.DATA.resId;
							} else if (cursorAndType.type == DataType.CANONICALADDRESSES) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_C_CANONICALADDRESSES");
								commandResult = client
										.SendTableStart2(ETableType.ETT_C_CANONICALADDRESSES, isRetry);
								service.currentDataTypeIndex = DataType.CANONICALADDRESSES.resId;
							} else if (cursorAndType.type == DataType.GROUPS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_C_GROUPS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_C_GROUPS, isRetry);
								service.currentDataTypeIndex = DataType.GROUPS.resId;
							} else if (cursorAndType.type == DataType.SIMINFO) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_P_SIMINFO");
								commandResult = client
										.SendTableStart2(ETableType.ETT_P_SIMINFO, isRetry);
								service.currentDataTypeIndex = DataType.SIMINFO.resId;
							} else if (cursorAndType.type == DataType.IMFT) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_IMFT");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_IMFT, isRetry);
								service.currentDataTypeIndex = DataType.IMFT.resId;
							} else if (cursorAndType.type == DataType.IMCHATS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_IMCHATS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_IMCHATS, isRetry);
								service.currentDataTypeIndex = DataType.IMCHATS.resId;
							} else if (cursorAndType.type == DataType.IMTHREADS) {
								MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC ETT_M_IMTHREADS");
								commandResult = client
										.SendTableStart2(ETableType.ETT_M_IMTHREADS, isRetry);
								service.currentDataTypeIndex = DataType.IMTHREADS.resId;
							}
							// A retry resumes the new type from its first row.
							service.currentTableID = 0;
							// Only the first table started in the loop gets the caller's
							// isRetry, and every later table start passes false. The SIM table
							// above does not clear it, so the first loop table also gets the
							// caller's value.
							isRetry = false;
							if((commandResult != null) && (commandResult.ResultType == EResultType.ASTErrorBreak)) {
								MainActivity.LogLog(Log.ERROR, "sendSMSCursorsToPC commandResult.ResultType == EResultType.ASTErrorBreak 3");
								return new BackupState(SmsSyncState.State_ERROR,
										cntRows,
										0, null, 
										new CustomerizedException(errorScreen, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,commandResult.ResultString));
							}
						}
						// A fresh map per row, because the pending batch keeps a reference to each
						// row map until it is flushed.
						HashMap<Integer, STableCell> map = new HashMap<Integer, STableCell>();
						rowID = 0;
						long mmsIDTemp = 0;
						long partMmsIDTemp = 0;
						
						// Organize data.
						for (int i = 0, colCount = cursorAndType.cursor.getColumnCount(); i < colCount; i++) {
							// Null columns are left out, so keys can have gaps. A row whose column
							// 2 is null is keyed 0, 1, 3, 4.
							int type = cursorAndType.cursor.getType(i);
							
							if(type == Cursor.FIELD_TYPE_NULL)
								continue;
							
							long longVal = 0;
							double dVal = 0.0;
							String str = "";
							ByteBuffer byteBuffer = null;
							// Integer values go in the long field, strings in the string field and
							// blobs in the buffer. A float fills both the double field and the
							// cursor's string form of it.
							if (type == Cursor.FIELD_TYPE_INTEGER) {
								longVal = cursorAndType.cursor.getLong(i);
							} else if (type == Cursor.FIELD_TYPE_FLOAT) {
								dVal = cursorAndType.cursor.getDouble(i);
								str = cursorAndType.cursor.getString(i);
							} else if (type == Cursor.FIELD_TYPE_STRING) {
								str = cursorAndType.cursor.getString(i);
							} else if (type == Cursor.FIELD_TYPE_BLOB) {
								byte[] bytes = cursorAndType.cursor.getBlob(i);
								byteBuffer = ByteBuffer.wrap(bytes);
							}
							// The cursor's column name travels with each cell, and the per-type
							// handlers below and the computer both match cells on it.
							String cName = cursorAndType.cursor.getColumnName(i);

							STableCell sTableCell = new STableCell(i,
									cntRows, type, cName, true, longVal,
									dVal, str, byteBuffer);
							map.put(i, sTableCell);
							
							// Most types take rowID from their _id column. THREADSSMS and
							// IMTHREADS have no branch, so their rowID stays 0 and a flush after
							// such a row records 0. PART rows also keep their mid for the
							// ownership check below.
							if (cursorAndType.type == DataType.SMS) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (cursorAndType.type == DataType.MMS) {
								if (cName.equals("_id")) {
									rowID = longVal;
									//Get the mmsID first, the MMS part is after the MMS.
									mmsIDTemp = rowID;
								}
							} else if (cursorAndType.type == DataType.PART) {
								if (cName.equals("_id")) {
									rowID = longVal;
								} else if(cName.equals("mid")){
									partMmsIDTemp = longVal;
								}
							} else if (cursorAndType.type == DataType.PENDING) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (cursorAndType.type == DataType.THREADS) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (cursorAndType.type == DataType.THREADS2) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (cursorAndType.type == DataType.RAWCONTACTS) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (cursorAndType.type == DataType.CONTACTS) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (cursorAndType.type == DataType.DATA) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (cursorAndType.type == DataType.CANONICALADDRESSES) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (cursorAndType.type == DataType.GROUPS) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if (cursorAndType.type == DataType.SIMINFO) {
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if(cursorAndType.type == DataType.IMFT){
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							} else if(cursorAndType.type == DataType.IMCHATS){
								if (cName.equals("_id")) {
									rowID = longVal;
								}
							}
						}
						if(mmsIDTemp > 0){
							// Used to check that a part belongs to an MMS already read.
							mmsIDs.add(String.valueOf(mmsIDTemp));
						}
						
						boolean validMmsPart = true;
						// A part is only kept when its MMS was read before.
						if (partMmsIDTemp > 0){
							String partMmsIDStr = String.valueOf(partMmsIDTemp);
							// Parts are matched only against MMS ids read earlier in this
							// backup, so the MMS cursor must come before the PART cursor. A part
							// whose mid was not seen is dropped. The lookup is linear in the
							// number of MMS rows read.
							if(!mmsIDs.contains(partMmsIDStr))
								validMmsPart = false;
						}
						
						// For MMS rows validMmsPart is always true, because only PART rows set
						// partMmsIDTemp. The subject is decoded first. The address cells are then
						// added with keys starting at the cursor's column count, past any column
						// key.
						if(cursorAndType.type == DataType.MMS){
							if(validMmsPart)
								dealWithContactListTableRow_MMS(map);
							// The returned string is ignored. A null address cursor only means the
							// row goes out without address cells.
							getMmsAddress(String.valueOf(rowID), cursorAndType.cursor.getColumnCount(), cntRows, map);
						} else if (cursorAndType.type == DataType.SIMINFO) {
							// Fill in the number of the SIM when the row has none.
							int idIndex = cursorAndType.cursor.getColumnIndex("_id");
							int simIdIndex = cursorAndType.cursor.getColumnIndex("sim_id");
							int numberIndex = cursorAndType.cursor.getColumnIndex("number");
							// All three columns must exist; otherwise the row is sent as read.
							if (idIndex > -1 && simIdIndex > -1 && numberIndex > -1) {
								int simRowId = cursorAndType.cursor.getInt(idIndex);
								int simSlot = cursorAndType.cursor.getInt(simIdIndex);
								String number = cursorAndType.cursor.getString(numberIndex);
								// A blank number in slot 0 is filled with the first non-blank
								// number among the active subscriptions.
								if ((number == null || number.length() <= 0) && simSlot == 0) {
									number = getOwnPhoneNumber(MainActivity.applicationContext);
									MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC getLine1Number \uff11: "
											+ String.valueOf(simSlot) + " " + number);
								}
								// For a later slot, getLine1Number is called by reflection with
								// the row's _id, not its slot value. Any failure yields an empty
								// string, and the row then keeps no number.
								if ((number == null || number.length() <= 0) && simSlot > 0) {
									number = getDeviceIdBySlot(MainActivity.applicationContext,
											"getLine1Number", simRowId);
									MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC getLine1Number 2: " + number);
								}
								if (number != null && number.length() > 0) {
									MainActivity.LogLog(Log.INFO, "sendSMSCursorsToPC getLine1Number \uff13: " + number);
									// The type 3 passed here is Cursor.FIELD_TYPE_STRING. The cell
									// replaces any number cell at that key, and it adds one if the
									// original value was null and so left out.
									STableCell numberCell = new STableCell(numberIndex, 
											cntRows, 
											3, 
											"number", 
											true, 
											0, 
											0, 
											number, 
											null);
									map.put(numberIndex, numberCell);
								}
							}
						}
						
						// A dropped part is not sent, but it is still counted in cntRows and
						// progress below.
						if(validMmsPart)
							pendingRows.put(pendingRows.size(), map);

						// Send picture data to computer.
						Uri uri_MMSPicture = null;
						if ((cursorAndType.type == DataType.PART) &&validMmsPart) {
							int colIndex = cursorAndType.cursor.getColumnIndex("_id");
							if (colIndex > -1) {
								uri_MMSPicture = Uri.parse("content://mms/part/"
										+ String.valueOf(cursorAndType.cursor
												.getInt(colIndex)));
							}
							
							if(uri_MMSPicture != null){
								sendFileToPC(uri_MMSPicture, 
										forFileTransfer, 
										1, 
										false, 0);
							}
						} else if (validMmsPart && (cursorAndType.type == DataType.DATA)) {
							//Contacts
							int colIndex = cursorAndType.cursor.getColumnIndex("mimetype");
							if (colIndex > -1) {
								String mimetype = cursorAndType.cursor
										.getString(colIndex);
								// Only photo rows of the contacts data table send files: first the
								// full photo from photo_uri, then the thumbnail from
								// photo_thumb_uri, each when present.
								if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
										.equals(mimetype)) {
									colIndex = cursorAndType.cursor
											.getColumnIndex("photo_uri");
									Uri photoUri = null;
									if (colIndex > -1) {
										String str = cursorAndType.cursor
												.getString(colIndex);
										if (str != null)
											photoUri = Uri.parse(str);
										if (photoUri != null) {
											sendFileToPC(photoUri, 
													forFileTransfer, 
													1, 
													false, 0);
										}
									}

									photoUri = null;
									colIndex = cursorAndType.cursor.getColumnIndex("photo_thumb_uri");
									if (colIndex > -1) {
										String str = cursorAndType.cursor.getString(colIndex);
										if (str != null)
											photoUri = Uri.parse(str);
										if (validMmsPart && photoUri != null) {
											sendFileToPC(photoUri, 
													forFileTransfer, 
													1, 
													false, 0);
										}
									}
								}
							}
						} else if (validMmsPart &&(cursorAndType.type == DataType.IMFT) 
								&& (cursorAndType.cursor
										.getColumnIndex("content_type") > -1)) {
							// Chat file rows with a content_type column send their data from the
							// provider base address plus the row's _id, also as media type 1.
							Uri uri_IMProviderPicture = null;
							int colIndex = cursorAndType.cursor.getColumnIndex("_id");
							if (colIndex > -1) {
								uri_IMProviderPicture = Uri.parse(Consts.IM_FT_FILE_PROVIDER
										+ String.valueOf(cursorAndType.cursor
												.getInt(colIndex)));
							}
							
							if(uri_IMProviderPicture != null){
								sendFileToPC(uri_IMProviderPicture, 
										forFileTransfer, 
										1, 
										false, 0);
							}
						}

						// Rows go in batches of 8, and pendingRows keys are positions 0 to 7 in
						// the batch. A batch goes once the files of its rows are sent, so a retry
						// sends both again. currentTableID records the _id of the last row in the
						// batch, for example 120 when the eighth row has _id 120.
						if (pendingRows.size() >= 8) {
							client.SendTableRows(pendingRows);
							pendingRows.clear();
							
							service.currentTableID = rowID; 
						}
						
						// Progress is posted per row with its data type. A backupType outside 1, 2
						// and 3 counts rows but posts nothing.
						cntRows++;
						// Both SMS and WhatsApp row progress carry cntRows as the current position
						// and 0 as the total, so the maximum posted earlier stays in place.
						if(backupType == 1){
							post(new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_ING,
									cntRows,
									0, cursorAndType.type, null));
						} else if((backupType == 2) || (backupType == 3)){
							post(new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_ING,
									cntRows,
									0, cursorAndType.type, null));
						}
					}

					// Send all remaining records.
					if (pendingRows.size() > 0) {
						// The final flush does not update currentTableID, so the resume point
						// stays at the last full batch or table change.
						client.SendTableRows(pendingRows);
						pendingRows.clear();
					}
				}

				// stopped is true when running was cleared, meaning the transfer was stopped
				// before the cursors ran out. The flags below are its negation, so BackupFinish
				// gets true only after a complete pass.
				boolean stopped = !running;
				MainActivity.LogLog(Log.VERBOSE, "sendSMSCursorsToPC BackupFinish");
				// For SMS the finish call always goes out and tells the computer whether the pass
				// was complete.
				if (backupType == 1) {
					client.BackupFinish(!stopped);
				} else if (backupType == 2 || backupType == 3) {
					if (stopped) {
						client.BackupFinishWhatsapp(
								!stopped, "");
					}
				}
				
				// An SMS pass always returns a state. A complete WhatsApp pass falls through to
				// return null, which tells readWhatsAppAndSendToPC to continue with the files.
				if(backupType == 1){
					if (stopped) {
						return new BackupState(SmsSyncState.State_BACKUPSMS_STOP,
								cntRows,
								0, null, null);
					} else
						return new BackupState(SmsSyncState.State_BACKUPSMS_TO_PC_DB_FINISH,
								cntRows,
								0, null, null);
				} else if((backupType == 2) || (backupType == 3)){
					if (stopped) {
						return new BackupState(SmsSyncState.State_BACKUPWHATSAPP_STOP,
								cntRows,
								0, null, null);
					}
				}
			}else{
				MainActivity.LogLog(Log.ERROR, "sendSMSCursorsToPC client = null:");
				return new BackupState(SmsSyncState.State_ERROR,
						0,
						0, null, 
						new CustomerizedException(errorScreen, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,"Error: Network client is null"));
			}
		} catch (TException x) {
			// A transport error clears running and reports an interrupt carrying totalCount,
			// so the caller can resume from it.
			running = false;
			// Clearing running also stops the WhatsApp file phase, although
			// readWhatsAppAndSendToPC returns on this non-null state before reaching it.
			x.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "sendSMSCursorsToPC thrift TException:"
					+ x.toString());
			String str = "Backup to computer Error: " + x.toString();
			
			if((backupType == 2) || (backupType == 3)){
				return new BackupState(SmsSyncState.State_BACKUPWHATSAPP_INTERRUPTED,
						cntRows,
						totalCount, null, 
						new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,str));
			} else {
				return new BackupState(SmsSyncState.State_BACKUPSMS_INTERRUPTED,
						cntRows,
						totalCount, null, 
						new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,str));
			}
		} catch (SecurityException x) {
			// A provider permission failure clears running and returns an error with zero counts,
			// so no resume point is offered.
			running = false;
			x.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "sendSMSCursorsToPC SecurityException:"
					+ x.toString());
			String str = "Backup to computer SecurityException: " + x.toString();
			return new BackupState(SmsSyncState.State_ERROR,
					0,
					0, null, 
					new CustomerizedException(errorScreen, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,str));
		} catch (Exception x) {
			// Any other failure is reported the same way as a permission failure: running cleared
			// and an error with zero counts.
			running = false;
			x.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "sendSMSCursorsToPC Exception:"
					+ x.toString());	
			String str = "Backup to computer Exception: " + x.toString();
			return new BackupState(SmsSyncState.State_ERROR,
					0,
					0, null, 
					new CustomerizedException(errorScreen, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,str));
		}
		
		return null;
	}

	/**
	 * Sends the WhatsApp backup files after the message rows and ends the WhatsApp backup with
	 * BackupFinishWhatsapp. iWAChunkCount is the number of rows already sent, and the two lists
	 * are the selected database files for WhatsApp and for WhatsApp Business.
	 */
	private BackupState sendWhatsAppFilesToPC(ThriftBackup.Client client, boolean isRetry, int iWAType, String sWAKey,
			int iWAChunkCount, String firstFilename, String selectedWATypeIDs, List<String> WADBFiles,
			List<String> WABusinessDBFiles) {
		// Progress for file chunks continues from the row count. After 50 rows the first chunk is
		// reported as 51, matching the total of rows plus chunks posted by the caller.
		int nWAChunkCount = iWAChunkCount;

		try {
			if (client != null) {
				// A retry skips BackupStartWhatsapp. An ASTErrorBreak here returns before any
				// file is sent.
				if (!isRetry) {
					// The start call carries the message source, the key from the config and the
					// first selected file name. A retry skips it and goes straight to the files.
					SResult commandResult = client.BackupStartWhatsapp(0, iWAType, sWAKey, firstFilename);
					if (commandResult.ResultType == EResultType.ASTErrorBreak) {
						MainActivity.LogLog(Log.ERROR,
								"sendWhatsAppFilesToPC commandResult.ResultType == EResultType.ASTErrorBreak 1");
						CustomerizedException customizedExp = new CustomerizedException(
								CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
								CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
								commandResult.ResultString);
						return new BackupState(SmsSyncState.State_ERROR, nWAChunkCount, 0, null,
								customizedExp);
					}
				}

				// Send WhatsApp files
				if (WADBFiles.size() > 0 || selectedWATypeIDs.isEmpty()) {
					// Both the media location and the legacy /WhatsApp/ location are sent. The
					// chunk count is threaded through each call so numbering continues across
					// both. This runs when files are selected or no backup is selected; otherwise
					// the step is skipped and only the finish call goes out.
					nWAChunkCount = sendWhatsAppFileToPC(2,
							Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp/WhatsApp/", client, nWAChunkCount,
							WADBFiles);
					nWAChunkCount = sendWhatsAppFileToPC(2, Environment.getExternalStorageDirectory() + "/WhatsApp/", client, nWAChunkCount,
							WADBFiles);
				}
				// WhatsApp Business folders follow the same rule with their own selection list,
				// and they continue the same count.
				if (WABusinessDBFiles.size() > 0 || selectedWATypeIDs.isEmpty()) {
					String _filePath2 = Environment.getExternalStorageDirectory() + "/WhatsApp Business/";
					nWAChunkCount = sendWhatsAppFileToPC(3,
							Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp.w4b/WhatsApp Business/", client,
							nWAChunkCount, WABusinessDBFiles);
					nWAChunkCount = sendWhatsAppFileToPC(3, _filePath2, client,
							nWAChunkCount, WABusinessDBFiles);
				}

				// Send WhatsApp files finish
				boolean bSuccess = running;
				MainActivity.LogLog(Log.VERBOSE, "sendWhatsAppFilesToPC BackupFinish");
				// The same three-way result mapping as retryWhatsApp64DigitKey. It decides between
				// finished, stopped, error and key-invalid.
				SResult commandResult = client.BackupFinishWhatsapp(bSuccess, "");
				if (commandResult.ResultType == EResultType.ASTSuccess) {
					if (!bSuccess)
						return new BackupState(SmsSyncState.State_BACKUPWHATSAPP_STOP, nWAChunkCount, 0, null, null);
					return new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_FINISH, nWAChunkCount, 0, null,
							null);
				} else if (commandResult.ResultType == EResultType.ASTErrorBreak) {
					CustomerizedException customizedExp = new CustomerizedException(
							CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
							CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
							commandResult.ResultString);
					return new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customizedExp);
				} else if (commandResult.ResultType == EResultType.ASTErrorContinue) {
					return new BackupState(SmsSyncState.State_BACKUPWHATSAPP_TO_PC_KEYINVALID, 0, 0,
							null, null);
				}
				// Any other result type returns null, which post() drops, so the screen gets no
				// final state.
				return null;
			} else {
				MainActivity.LogLog(Log.ERROR, "sendWhatsAppFilesToPC client = null:");
				CustomerizedException customizedExp = new CustomerizedException(
						CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
						CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
						"Error: Network client is null");
				return new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customizedExp);
			}
		} catch (TException e) {
			// A transport failure gives the interrupted state with zero counts.
			running = false;
			e.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "sendWhatsAppFilesToPC thrift TException:" + e.toString());
			CustomerizedException customizedExp = new CustomerizedException(
					CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
					CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
					"Backup to computer Error: " + e.toString());
			return new BackupState(SmsSyncState.State_BACKUPWHATSAPP_INTERRUPTED, 0, 0, null,
					customizedExp);
		} catch (SecurityException e) {
			running = false;
			e.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "sendWhatsAppFilesToPC SecurityException:" + e.toString());
			CustomerizedException customizedExp = new CustomerizedException(
					CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
					CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
					"Backup to computer SecurityException: " + e.toString());
			return new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customizedExp);
		} catch (Exception e) {
			running = false;
			e.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "sendWhatsAppFilesToPC Exception:" + e.toString());
			CustomerizedException customizedExp = new CustomerizedException(
					CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_WATypeListActivity,
					CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
					"Backup to computer Exception: " + e.toString());
			return new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customizedExp);
		}
	}

	/**
	 * Walks a folder recursively, sending every file as chunks, and returns the progress count
	 * after the last reported chunk. A stop, a missing or unlistable folder, or an exception ends
	 * the walk with the count reached so far. The file order is whatever listFiles returns.
	 */
	private Integer sendWhatsAppFileToPC(int iWAType, String folderPath, ThriftBackup.Client client,
			Integer iBackupTransactionNumber, List<String> WADBFiles) {

		// The count is threaded through the recursion, so nested folders keep numbering from where
		// their parent was.
		int nCurrBackupTransactionNumber = iBackupTransactionNumber;

		try {

			File folder = null;
			// A stop before the walk returns the incoming count unchanged.
			if (!running)
				return iBackupTransactionNumber;
			folder = new File(folderPath);
			if (!folder.exists())
				return iBackupTransactionNumber;
			// listFiles returns null when the path cannot be listed, and the count is returned
			// unchanged.
			File[] files = folder.listFiles();
			if (files == null)
				return iBackupTransactionNumber;
			for (File file : files) {
				if (!running)
					return nCurrBackupTransactionNumber;
				// Subfolders are walked at the point they are met, before the remaining files of
				// this folder.
				if (file.isDirectory()) {
					nCurrBackupTransactionNumber = sendWhatsAppFileToPC(iWAType, file.getAbsolutePath(), client,
							nCurrBackupTransactionNumber, WADBFiles);
				} else if (file.isFile()) {

					// Only the selected msgstore databases are sent when a selection exists
					if (WADBFiles.size() > 0 &&
						folderPath.endsWith("Databases") &&
						file.getName().startsWith("msgstore")) {
						// The selection is matched against File.getAbsolutePath(), so entries must
						// be absolute paths in exactly that form. With
						// ".../Databases/msgstore-A.crypt15" selected, "msgstore-B.crypt15" is
						// skipped, but other files in Databases and all files in other folders are
						// still sent.
						if (WADBFiles.contains(file.getAbsolutePath())) {
							Uri fileuri = Uri.fromFile(file);
							nCurrBackupTransactionNumber = sendFileToPC(fileuri, client, iWAType, true, nCurrBackupTransactionNumber);
						}
					} else {
						Uri fileuri = Uri.fromFile(file);
						nCurrBackupTransactionNumber = sendFileToPC(fileuri, client, iWAType, true, nCurrBackupTransactionNumber);
					}
				}
			}

		} catch (Exception e) {
			// The count reached before the failure is still returned, and clearing running makes
			// the finish call report the backup as not successful.
			running = false;
			e.printStackTrace();
		}
		return nCurrBackupTransactionNumber;
	}

	/**
	 * Estimates how many chunks sendWhatsAppFileToPC will send for a folder tree, using the same
	 * walk and the same selection filter. Any exception returns 0 for the folder where it
	 * happened, and a parent folder continues with its other entries.
	 */
	private int getWhatsAppFilesChunkCount(String folderPath, List<String> WADBFiles, int iWAType) {

		int nCurrBackupTransactionNumber = 0;

		try {

			File folder = null;
			// A stop makes the estimate stop early, returning a partial count.
			if (!running)
				return nCurrBackupTransactionNumber;
			folder = new File(folderPath);
			if (!folder.exists())
				return nCurrBackupTransactionNumber;
			File[] files = folder.listFiles();
			if (files == null)
				return nCurrBackupTransactionNumber;
			for (File file : files) {
				if (!running)
					return nCurrBackupTransactionNumber;
				if (file.isDirectory()) {
					String _path = file.getAbsolutePath();
					nCurrBackupTransactionNumber += getWhatsAppFilesChunkCount(_path, WADBFiles, iWAType);
				} else if (file.isFile()) {

					// Chunks are 4 MB each
					if (WADBFiles.size() > 0 &&
						folderPath.endsWith("Databases") &&
						file.getName().startsWith("msgstore")) {
						if (WADBFiles.contains(file.getAbsolutePath())) {
							// Empty files are skipped because sendFileToPC sends no chunk for
							// them.
							if (file.length() == 0)
								continue;
							// file.length() / chunkSize is long division, so it already rounds
							// down, and the remainder test adds one chunk for any partial tail.
							// For 10,000,000 bytes: 2 full chunks plus 1,611,392 left gives 3;
							// exactly 8,388,608 bytes gives 2.
							Integer chunkNumber = (int) Math.ceil(file.length() / chunkSize);
							long lastLength = file.length() - (long) chunkSize * chunkNumber;
							if (lastLength > 0)
								chunkNumber++;
							nCurrBackupTransactionNumber += chunkNumber;
						}
					} else {
						if (file.length() == 0)
							continue;
						Integer chunkNumber = (int) Math.ceil(file.length() / chunkSize);
						long lastLength = file.length() - (long) chunkSize * chunkNumber;
						if (lastLength > 0)
							chunkNumber++;
						nCurrBackupTransactionNumber += chunkNumber;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, for example a SecurityException while listing, makes this level
			// report 0 chunks even if some were counted already.
			return 0;
		}

		return nCurrBackupTransactionNumber;
	}

	/**
	 * Shared by run(), stopRunning() and every loop here. The failure handlers also clear it, and
	 * the file walks then stop and the finish calls report failure.
	 */
	boolean running = false;

	/**
	 * Loads the fetched rows into the conversation list and the phone data store, one row at a
	 * time, and sorts the conversations at the end. totalPhases is only echoed in the progress
	 * states. Any exception clears running and returns an error for the contact list screen.
	 */
	private BackupState sendSMSCursorsToContactList(BackupCursors backupCursors, int totalPhases) {
		int processed_records = 0;
		try {

			Map<Integer, STableCell> ContactListTableRow = new HashMap<Integer, STableCell>();

			// A false result aborts with the BACKTOHOME type, a null subtype and an empty message.
			// No rows are read.
			if (!ContactListActivity.initConversation()) {
				CustomerizedException customizedExp = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_BACKTOHOME, null, "");
				return new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customizedExp);
			}
			// The phone data store is initialized before the loop, because contact, data and
			// canonical-address rows are added to it.
			AndroidPhoneData.getInstance().init();

			MainActivity.LogLog(Log.INFO, "backupCursors cursors.count: " + backupCursors.count());
			// Each next() is one row. A stop ends the loop early, and the list is still sorted and
			// reported as finished.
			while (running && backupCursors.hasNext()) {
				BackupCursors.CursorAndType cursorsAndType = backupCursors.next();

				ContactListTableRow.clear();
				// The map is cleared per row, so each handler sees only the current row's cells.
				for (int i = 0; i < cursorsAndType.cursor.getColumnCount(); i++) {
					int nCol = i;
					long lTag = 0;
					double dDouble = 0;
					String sVal = "";
					String sColumnName = "";
					ByteBuffer bytesbuffer = null;
					int nType = cursorsAndType.cursor.getType(nCol);

					// The type is read again after each getter and ends up the same as before.
					// Integer, float and string values land in the same fields as in
					// sendSMSCursorsToPC.
					switch (nType) {
						case Cursor.FIELD_TYPE_BLOB:
							bytesbuffer = ByteBuffer.wrap(cursorsAndType.cursor.getBlob(nCol));
							nType = cursorsAndType.cursor.getType(nCol);
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							dDouble = cursorsAndType.cursor.getDouble(nCol);
							nType = cursorsAndType.cursor.getType(nCol);
							sVal = cursorsAndType.cursor.getString(nCol);
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							lTag = cursorsAndType.cursor.getLong(nCol);
							nType = cursorsAndType.cursor.getType(nCol);
							break;
						// This continue belongs to the enclosing for loop, so null columns get no
						// cell at all and the handlers fall back to their defaults.
						case Cursor.FIELD_TYPE_NULL:
							// Null columns are left out of the row
							continue;
						case Cursor.FIELD_TYPE_STRING:
							sVal = cursorsAndType.cursor.getString(nCol);
							nType = Cursor.FIELD_TYPE_STRING;

							break;
						default:
							break;
					}
					sColumnName = cursorsAndType.cursor.getColumnName(nCol);
					STableCell cell = new STableCell(nCol, processed_records, nType, sColumnName, true, lTag, dDouble, sVal, bytesbuffer);
					ContactListTableRow.put(nCol, cell);
				}

				// RAWCONTACTS and GROUPS rows, and types with no branch such as SMS, MMS or PART,
				// are only counted.
				if (cursorsAndType.type == DataType.THREADS) {
					dealWithContactListTableRow_THREADS(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.THREADS2) {
					dealWithContactListTableRow_THREADS2(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.THREADSSMS) {
					dealWithContactListTableRow_THREADSSMS(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.RAWCONTACTS) {
					// not handled here
				} else if (cursorsAndType.type == DataType.CONTACTS) {
					dealWithContactListTableRow_CONTACTS(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.CANONICALADDRESSES) {
					dealWithContactListTableRow_CANONICALADDRESSES(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.GROUPS) {
					// not handled here
				} else if (cursorsAndType.type == DataType.DATA) {
					dealWithContactListTableRow_DATA(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.IMCHATS) {
					dealWithContactListTableRow_IMCHATS(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.IMFT) {
					dealWithContactListTableRow_IMFT(ContactListTableRow);
				} else if (cursorsAndType.type == DataType.IMTHREADS) {
					dealWithContactListTableRow_IMTHREADS(ContactListTableRow);
				}

				processed_records++;

				// Progress carries the processed count, the caller's total and the row's data
				// type.
				this.post(new BackupState(SmsSyncState.State_SHOWSMS_CONTACTLIST_ING, processed_records, totalPhases,
						cursorsAndType.type, null));
			}

			// Sorts the conversations once, after all rows have been added.
			dealWithContactListTableRow_Finish();

			return new BackupState(SmsSyncState.State_SHOWSMS_CONTACTLIST_FINISH, processed_records, totalPhases, null, null);
		} catch (SecurityException e) {
			running = false;
			e.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "Contact List SecurityException:" + e.toString());
			CustomerizedException customizedExp = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity,
					CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
					"Contact List SecurityException: " + e.toString());
			return new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customizedExp);

		} catch (Exception e) {
			running = false;
			e.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "Contact List Exception:" + e.toString());
			CustomerizedException customizedExp = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_ERRORMESSAGE_ContactListActivity,
					CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE,
					"Contact List Exception: " + e.toString());
			return new BackupState(SmsSyncState.State_ERROR, 0, 0, null, customizedExp);
		}
	}

	/**
	 * Scans four Databases folders, WhatsApp in the media and legacy locations followed by
	 * WhatsApp Business in the same two, and adds each backup file to the list. Progress posts 1
	 * of 2 before the WhatsApp scan and 2 of 2 before the Business scan. Failures clear running
	 * and are rethrown to readWhatsAppAndSendToWATypeList.
	 */
	private void sendWhatsAppFilesToWATypeList() {
		try {
			// The list is reset before scanning, so a rescan does not keep entries from an earlier
			// scan.
			WATypeListActivity.initWAType();
			this.post(new BackupState(SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_ING, 1, 2, null, null));
			int count = 0;
			String sWAPathNormal = Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp/WhatsApp/Databases/";
			String sWAPathEmulated = Environment.getExternalStorageDirectory() + "/WhatsApp/Databases/";
			int retcount = 0;
			// The identifier count is threaded through all four scans, so identifiers are unique
			// across them. For example, two files in the media folder and one in the legacy folder
			// get 1, 2 and 3, and Business numbering starts at 4.
			retcount = sendWhatsAppFileToWATypeList(2, count, sWAPathNormal);
			count = sendWhatsAppFileToWATypeList(2, retcount, sWAPathEmulated);
			this.post(new BackupState(SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_ING, 2, 2, null, null));

			String sWABPathNormal = Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp.w4b/WhatsApp Business/Databases/";
			String sWABPathEmulated = Environment.getExternalStorageDirectory() + "/WhatsApp Business/Databases/";
			retcount = sendWhatsAppFileToWATypeList(3, count, sWABPathNormal);
			count = sendWhatsAppFileToWATypeList(3, retcount, sWABPathEmulated);
			// Sorting happens once, after all four folders are scanned. It needs waTypesAdapter to
			// exist.
			WATypeListActivity.waTypesAdapter.sortWATypeAll();
			this.post(new BackupState(SmsSyncState.State_SHOWWHATSAPP_WATYPELIST_FINISH, 0, 2, null, null));
		} catch (SecurityException e) {
				// The exception is rethrown so that readWhatsAppAndSendToWATypeList can post the
				// error.
				running = false;
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				running = false;
				e.printStackTrace();
				throw e;
			}
	}

	/**
	 * Adds every regular file in one folder, without recursion, whose name does not contain
	 * "msgstore-increment" and whose path ends in ".crypt15". Each added file gets the next
	 * identifier. Returns the last identifier given, or the incoming one when nothing was added.
	 */
	private int sendWhatsAppFileToWATypeList(int iWAType, int iBackupIdentifier, String folderPath) {
		try {
			int count = iBackupIdentifier;
			File folder = new File(folderPath);
			// A missing folder skips the scan and returns the identifier it was given.
			if (folder.exists()) {
				File[] files = folder.listFiles();
				// A missing folder, a folder that cannot be listed, or any exception returns the
				// incoming identifier.
				if (files == null)
					return iBackupIdentifier;
				MainActivity.LogLog(Log.VERBOSE, "sendWhatsAppFileToWATypeList _file:" + files.length);
				for (File file : files) {
					if (!file.isFile())
						continue;
					String sFileName = file.getName();
					// Incremental msgstore files are excluded from the list. Only full ".crypt15"
					// backups are listed.
					if (sFileName.contains("msgstore-increment"))
						continue;
					// Only ".crypt15" files are listed, so backups in other formats do not appear
					// even when they are in the same folder.
					if (!file.getAbsolutePath().endsWith(".crypt15"))
						continue;
					// The identifier is raised before the type check, so a type other than 2 or 3
					// still uses up an identifier but adds no entry.
					count++;
					long lastModifyTimeStamp = file.lastModified();
					Date date = new Date(lastModifyTimeStamp);
					// Date.toString() formats in the device's default time zone. This text is only
					// for display; the raw timestamp is passed as well.
					String sFileFormatTime = date.toString();
					// Both branches make the same call. Together they restrict adding to the two
					// known message sources.
					if (iWAType == 2) { // whatsapp
						WATypeListActivity.addWAType(iWAType, count, file.lastModified(), sFileFormatTime,
								sFileName, file.getAbsolutePath());
					} else if (iWAType == 3) { // whatsapp business
						WATypeListActivity.addWAType(iWAType, count, file.lastModified(), sFileFormatTime,
								sFileName, file.getAbsolutePath());
					}
				}
				return count;
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			MainActivity.LogLog(Log.ERROR, "sendWhatsAppFileToWATypeList Exception:" + e.toString());
		}
		return iBackupIdentifier;
	}

	/**
	 * Blank counts as invalid: null, "" and "  " are all rejected, while "+1" is accepted.
	 */
	private boolean isValidPhoneNumber(String phoneNumber) {
		return phoneNumber != null && !phoneNumber.trim().isEmpty();
	}

	/**
	 * Returns the first non-blank number among the active subscriptions, or "" when there is none,
	 * the permission is missing or the context is null. The API to use depends on the OS level:
	 * getPhoneNumber on 13 and later, SubscriptionInfo.getNumber on 5.1 and later, and
	 * getLine1Number before that.
	 */
	private String getOwnPhoneNumber(Context context) {
		if (context == null) {
			return "";
		}
		// On Android 13 and later SubscriptionInfo.getNumber is not used, and each subscription's
		// number is asked from SubscriptionManager.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			SubscriptionManager subscriptionManager = (SubscriptionManager) context
					.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			if (subscriptionManager != null) {
				try {
					List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
					if (subscriptions != null) {
						for (SubscriptionInfo subscription : subscriptions) {
							String phoneNumber = subscriptionManager.getPhoneNumber(subscription.getSubscriptionId());
							if (isValidPhoneNumber(phoneNumber)) {
								return phoneNumber;
							}
						}
					}
				} catch (SecurityException e) {
					// Permission missing or denied.
				}
			}
			return "";
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			SubscriptionManager subscriptionManager = (SubscriptionManager) context
					.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			if (subscriptionManager != null) {
				try {
					List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
					if (subscriptions != null) {
						for (SubscriptionInfo subscription : subscriptions) {
							String phoneNumber = subscription.getNumber();
							if (isValidPhoneNumber(phoneNumber)) {
								return phoneNumber;
							}
						}
					}
				} catch (SecurityException e) {
					// Permission missing or denied.
				}
			}
			return "";
		} else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				try {
					String phoneNumber = tm.getLine1Number();
					if (isValidPhoneNumber(phoneNumber)) {
						return phoneNumber;
					}
				} catch (SecurityException e) {
					// Permission missing or denied.
				}
			}
			return "";
		}
	}

    /**
     * Moves queued states from the worker thread to the main thread. The same instance is posted
     * once per state, and each run drains everything queued so far, so later runs often find an
     * empty queue. States reach App.post in the order they were added.
     */
    class BackupStatePostRunnable implements Runnable {
        /**
         * Created by the first addBackupState. post() always adds a state before it schedules the
         * runnable, so run() sees a queue.
         */
        private Queue<BackupState> states = null;
        /**
         * Shared by the worker thread in addBackupState and the main thread in run(), so adding
         * and draining do not overlap.
         */
        public Lock lock = null;

        @Override
        public void run() {
            // The lock is held for the whole drain, so a worker adding a state waits until the
            // queue is empty.
            try {
                lock.lock();
                // Draining to empty means one run can deliver many states. The extra scheduled
                // runs then do nothing.
                while (states.size() > 0) {
                    BackupState state = states.poll();

                    // post() drops null states before adding them, so this branch only guards
                    // direct callers of addBackupState.
                    if (state != null) {
                        App.post(state);
                    }
                    else {
                        MainActivity.LogLog(Log.VERBOSE, "BackupTask BackupStatePostRunnable run error; " + String.valueOf(state) + "; " + String.valueOf(states.size()));
                    }
                }
            }
            finally {
                lock.unlock();
            }
        }

        /**
         * A LinkedList accepts null, so a null state is queued after being logged, and run() later
         * logs and skips it.
         */
        public void addBackupState(BackupState state) {
            try {
                lock.lock();

                // The queue is created under the lock, so the first add and a concurrent run()
                // cannot see it half set.
                if (states == null) {
                    states = new LinkedList<BackupState>();
                }
                // A null state is logged but still queued.
                if (state == null) {
                    MainActivity.LogLog(Log.VERBOSE, "BackupTask BackupStatePostRunnable addBackupState error; " + String.valueOf(state) );
                }
                states.offer(state);
            }
            finally {
                lock.unlock();
            }
        }
    }

    /**
     * Adds one cell per present column of every address row for message stringMsgID. Keys start at
     * colIndex and rise by one per added cell. Returns null when the query yields no cursor,
     * otherwise always "".
     */
    private String getMmsAddress(String stringMsgID, int colIndex, Integer rowIndex, Map<Integer,STableCell> row) {
        //URI:  content://mms/<id>/addr

        Uri AddrUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AddrUri = Telephony.Mms.Addr.getAddrUriForMessage(stringMsgID);
        }
        else {
            AddrUri = Uri.parse("content://mms/" + stringMsgID + "/addr");
        }

        // The try-with-resources block closes the cursor on every path, including the early null
        // return.
        try (Cursor cursor = MainActivity.applicationContext.getContentResolver().query(AddrUri, null, null, null, null)) {
            if (cursor == null) {
                MainActivity.LogLog(Log.ERROR, "getMmsAddress Null");
                return null;
            }

            // cursorIndex is appended to each column name, so the cells of the second address row
            // read "mmsaddress_type-1", "mmsaddress_address-1" and so on.
            int cursorIndex = 0;
            while (cursor.moveToNext()) {
                // This check only logs. The row's cells are added the same way for every address
                // row.
                if (cursorIndex > 1) {
                    MainActivity.LogLog(Log.VERBOSE, "TableRow.size() cursorIndex > 0: ");
                }

                String address;

                int index = cursor.getColumnIndex("type");
                if (index > -1) {
                    // The type is read with getInt and widened to long, as are the other integer
                    // columns below.
                    long d = cursor.getInt(index);
                    // The type cell is always added, even when zero. An integer cell carries the
                    // value in the numeric field and a string cell carries it in the string field.
                    STableCell tc = new STableCell(colIndex, rowIndex, Cursor.FIELD_TYPE_INTEGER, "mmsaddress_type-" + String.valueOf(cursorIndex), true, d, 0, "", null);

                    // Only logged. An existing cell at that key is replaced by the put that
                    // follows.
                    if (row.containsKey(colIndex)) {
                        MainActivity.LogLog(Log.ERROR, "TableRow.size()TableRow.size()TableRow.size()TableRow.size(): " + String.valueOf(row.size()) + ";" + String.valueOf(colIndex));
                    }
                    row.put(colIndex, tc);
                    // colIndex is a by-value parameter, so these increments never reach the
                    // caller.
                    colIndex++;
                }

                index = cursor.getColumnIndex("msg_id");
                if (index > -1) {
                    long d = cursor.getInt(index);
                    // msg_id, contact_id and charset cells are added only for values above 0, and
                    // address only when non-empty. With colIndex 10, an address row with msg_id 5,
                    // contact_id 0, a non-empty address and charset 0 gives keys 10 (type), 11
                    // (msgid) and 12 (address).
                    if (d > 0) {
                        STableCell tc = new STableCell(colIndex, rowIndex, Cursor.FIELD_TYPE_INTEGER, "mmsaddress_msgid-" + String.valueOf(cursorIndex), true, d, 0, "", null);
                        row.put(colIndex, tc);
                        colIndex++;
                    }
                }

                index = cursor.getColumnIndex("contact_id");
                if (index > -1) {
                    long d = cursor.getInt(index);
                    if (d > 0) {
                        STableCell tc = new STableCell(colIndex, rowIndex, Cursor.FIELD_TYPE_INTEGER, "mmsaddress_contactid-" + String.valueOf(cursorIndex), true, d, 0, "", null);
                        row.put(colIndex, tc);
                        colIndex++;
                    }
                }

                index = cursor.getColumnIndex("address");
                if (index > -1) {
                    address = cursor.getString(index);
                    // A null address and an empty address both produce no cell.
                    if (address != null) {
                        if (address.length() > 0) {
                            STableCell tc = new STableCell(colIndex, rowIndex, Cursor.FIELD_TYPE_STRING, "mmsaddress_address-" + String.valueOf(cursorIndex), true, 0, 0, address, null);
                            row.put(colIndex, tc);
                            colIndex++;
                        }
                    }
                }

                index = cursor.getColumnIndex("charset");
                if (index > -1) {
                    long d = cursor.getInt(index);
                    // The keys used here continue from the previous cell, so the second address
                    // row starts at the key after the last cell of the first.
                    if (d > 0) {
                        STableCell tc = new STableCell(colIndex, rowIndex, Cursor.FIELD_TYPE_INTEGER, "mmsaddress_charset-" + String.valueOf(cursorIndex), true, d, 0, "", null);
                        row.put(colIndex, tc);
                        colIndex++;
                    }
                }

                cursorIndex++;
            }
        }
        // The return value only tells a null cursor apart from a completed query. No caller uses
        // it.
        return "";
    }

    /**
     * Decodes the MMS subject with the charset given in sub_cs. It does nothing when sub_cs is 0,
     * when there is no sub cell (for example a null subject column) or when the subject is empty.
     */
    private void dealWithContactListTableRow_MMS(Map<Integer,STableCell> row) {
        Set set = row.entrySet();
        Iterator iterator = set.iterator();
        Integer indexKey = 0;
        STableCell tableCellKey = null;

        int sub_cs = 0;
        // If both cells occur more than once, the last one seen wins, but a cursor row has one
        // column of each name.
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("sub")) {
                indexKey = (Integer)mentry.getKey();
                tableCellKey = tableCell;
            }
            else if (tableCell.ColName.equals("sub_cs")) {
                sub_cs = (int) tableCell.DataInt;
            }
        }

        // Both conditions must hold before decoding. A zero charset means the subject is left as
        // the cursor returned it.
        if (sub_cs != 0 && tableCellKey != null) {
            if (tableCellKey.DataString.length() > 0) {
                byte[] bs;
                try {
                    // ISO-8859-1 turns each char into one byte, so characters up to 255 keep their
                    // code as a byte value. The fallback empty array is used only if the charset
                    // were unsupported, which Java requires it to be.
                    bs = tableCellKey.DataString.getBytes("iso-8859-1");
                } catch (UnsupportedEncodingException e) {
                    bs = new byte[0];
                }
                // The decoded text replaces the cell's string in place. The put stores the same
                // object under the same key.
                tableCellKey.DataString = new EncodedStringValue(sub_cs, bs).getString();
                row.put(indexKey, tableCellKey);
            }
        }
    }

    /**
     * Turns a threads-table row into a conversation entry: _id is the conversation id and
     * recipient_ids is passed as the address. Missing or null columns stay 0 or "".
     */
    private void dealWithContactListTableRow_THREADS(Map<Integer,STableCell> row) {
        long conversationID = 0;
        long date = 0;
        String snippet = "";
        String address = "";
        int count = 0;
        Set set = row.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("_id")) {
                conversationID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("date")) {
                date = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("snippet")) {
                snippet = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("recipient_ids")) {
                address = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("message_count")) {
                count = (int) tableCell.DataInt;
            }
        }

        // Uses the overload that takes date, snippet, address and count.
        ContactListActivity.addConversation(conversationID, date, snippet, address, count);
    }

    /**
     * Reads thread_id, snippet, msg_count and address from a per-thread SMS summary row. It has no
     * date, so it uses the four-argument overload.
     */
    private void dealWithContactListTableRow_THREADSSMS(Map<Integer,STableCell> row) {
        long conversationID = 0;
        String snippet = "";
        String address = "";
        int count = 0;
        Set set = row.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("thread_id")) {
                conversationID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("snippet")) {
                snippet = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("msg_count")) {
                count = (int) tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("address")) {
                address = tableCell.DataString;
            }
        }

        // This overload has no date argument.
        ContactListActivity.addConversation(conversationID, snippet, address, count);
    }

    /**
     * Reads thread_id, date, body as the snippet, address and msg_count. An empty nickname is
     * passed to the six-argument overload.
     */
    private void dealWithContactListTableRow_THREADS2(Map<Integer,STableCell> row) {
        long conversationID = 0;
        long date = 0;
        String snippet = "";
        String address = "";
        int count = 0;
        Set set = row.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("thread_id")) {
                conversationID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("date")) {
                date = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("body")) {
                snippet = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("address")) {
                address = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("msg_count")) {
                count = (int) tableCell.DataInt;
            }
        }

        // The empty string fills the nickname position that IMCHATS rows fill from recipients.
        ContactListActivity.addConversation(conversationID, date, snippet, address, "", count);
    }

    /**
     * Adds one contact with its id, display name and thumbnail URI to the phone data store.
     * Missing columns give 0 or "".
     */
    private void dealWithContactListTableRow_CONTACTS(Map<Integer,STableCell> row) {
        AndroidPhoneData apd = AndroidPhoneData.getInstance();

        long contactID = 0;
        String photoThumbUri = "";
        String display_name = "";

        Set set = row.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("_id")) {
                contactID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("display_name")) {
                display_name = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("photo_thumb_uri")) {
                photoThumbUri = tableCell.DataString;
            }
        }

        // Adds the contact with the id, display name and thumbnail URI read from the row.
        apd.addContact(contactID, display_name, photoThumbUri);
    }

    /**
     * Collects one row of the contacts data table and adds it to the phone data store with its
     * contact id, mimetype, data1 to data3, display name, photo URI and account type.
     */
    private void dealWithContactListTableRow_DATA(Map<Integer,STableCell> row) {
        AndroidPhoneData apd = AndroidPhoneData.getInstance();

        String mimetype = "";
        String data1 = "";
        String data2 = "";
        String data3 = "";
        String display_name = "";
        String photo_uri = "";

        String account_type_and_data_set = "";

        long data_id = 0;
        long rawContactID = 0;
        long contactID = 0;
        Set set = row.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("_id")) {
                data_id = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("data1")) {
                data1 = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("data2")) {
                data2 = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("data3")) {
                data3 = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("mimetype")) {
                mimetype = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("display_name")) {
                display_name = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("photo_uri")) {
                photo_uri = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("account_type_and_data_set")) {
                account_type_and_data_set = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("contact_id")) {
                contactID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("raw_contact_id")) {
                rawContactID = tableCell.DataInt;
            }
        }

        // Passes the contact id, not the raw contact id read above, along with the row's own _id.
        apd.addData(data_id, contactID, mimetype, data1, data2, data3, display_name, photo_uri, account_type_and_data_set);
    }

    /**
     * Adds a chat entry with a message count of 1. The body becomes the snippet only when
     * content_type contains "text/plain", so a row of type "image/jpeg" shows no snippet.
     * recipients is passed as the nickname.
     */
    private void dealWithContactListTableRow_IMCHATS(Map<Integer,STableCell> row) {
        long conversationID = 0;
        long date = 0;
        String snippet = "";
        String snippet_type = "";
        String address = "";
        String nickname = "";
        int count = 1;
        Set set = row.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("thread_id")) {
                conversationID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("date")) {
                date = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("body")) {
                snippet = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("content_type")) {
                snippet_type = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("address")) {
                address = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("recipients")) {
                nickname = tableCell.DataString;
            }
        }

        // A missing content_type leaves snippet_type "", which does not contain "text/plain", so
        // the snippet is cleared.
        if (!snippet_type.contains("text/plain")) {
            snippet = "";
        }

        ContactListActivity.addConversation(conversationID, date, snippet, address, nickname, count);
    }

    /**
     * Adds a conversation entry for a chat file transfer, with a label chosen from content_type in
     * the order image, audio, video. "video/mp4" gives "Video", and any other type gives an empty
     * snippet.
     */
    private void dealWithContactListTableRow_IMFT(Map<Integer,STableCell> row) {
        long conversationID = 0;
        long date = 0;
        String snippet = "";
        String snippet_type = "";

        Set set = row.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("thread_id")) {
                conversationID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("date")) {
                date = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("content_type")) {
                snippet_type = tableCell.DataString;
            }
        }

        // The checks are substring tests, so the first of image, audio and video found in the
        // content type decides the label.
        if (snippet_type.contains("image")) {
            snippet = "Image";
        }
        else if (snippet_type.contains("audio")) {
            snippet = "Audio";
        }
        else if (snippet_type.contains("video")) {
            snippet = "Video";
        }

        ContactListActivity.addConversation(conversationID, date, snippet, "", 1);
    }

    /**
     * Reads normal_thread_id rather than _id as the conversation id, so chat threads are merged
     * under the ordinary thread id.
     */
    private void dealWithContactListTableRow_IMTHREADS(Map<Integer,STableCell> row) {
        long conversationID = 0;
        long date = 0;
        String snippet = "";
        String address = "";
        int count = 0;
        Set set = row.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            // Only normal_thread_id is used as the conversation id. A row without it adds a
            // conversation with id 0.
            if (tableCell.ColName.equals("normal_thread_id")) {
                conversationID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("date")) {
                date = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("snippet")) {
                snippet = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("recipient_ids")) {
                address = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("message_count")) {
                count = (int) tableCell.DataInt;
            }
        }

        ContactListActivity.addConversation(conversationID, date, snippet, address, count);
    }

    /**
     * Records one canonical address, mapping its _id to its address string, in the phone data
     * store.
     */
    private void dealWithContactListTableRow_CANONICALADDRESSES(Map<Integer,STableCell> row) {
        AndroidPhoneData apd = AndroidPhoneData.getInstance();

        long addressId = 0;
        String phoneNumber = "";
        Set set = row.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry) iterator.next();
            STableCell tableCell = (STableCell) mentry.getValue();

            if (tableCell.ColName.equals("_id")) {
                addressId = tableCell.DataInt;
            } else if (tableCell.ColName.equals("address")) {
                phoneNumber = tableCell.DataString;
            }
        }

        // Missing columns give id 0 or an empty address, and the pair is still added.
        apd.addCanonicalAddresses(addressId, phoneNumber);
    }

    /**
     * Needs ContactListActivity.conversationsAdapter to exist.
     */
    private void dealWithContactListTableRow_Finish() {
        ContactListActivity.conversationsAdapter.sortConversationAll();
    }


    /**
     * Calls a public TelephonyManager method by name with one int argument, found by reflection on
     * the runtime class. Here that is getLine1Number with the SIM row's _id. Returns the result's
     * string form, or "" when the method is missing, throws or returns null.
     */
    private static String getDeviceIdBySlot(Context context, String predictedMethodName, int slotId) {

        String imei = "";

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {

            // Uses the runtime class of the telephony service object, so the method is looked up
            // on the device's actual implementation class.
            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());

            // getMethod finds only public methods, including inherited ones, whose single
            // parameter is a primitive int.
            Method getSimID = telephonyClass.getMethod(predictedMethodName, int.class);

            Object ob_phone = getSimID.invoke(telephony, slotId);

            if (ob_phone != null) {
                imei = ob_phone.toString();
            }
        }
        catch (InvocationTargetException e) {
            MainActivity.LogLog(Log.ERROR, "getDeviceIdBySlot InvocationTargetException: " + e.getCause().toString());
        } catch (NoSuchMethodException e) {
            MainActivity.LogLog(Log.ERROR, "getDeviceIdBySlot NoSuchMethodException: " + e.toString());
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "getDeviceIdBySlot Exception: " + e.toString());
        }

        return imei;
    }

    /**
     * Queues the state and schedules the shared runnable on the main looper. A null state is
     * dropped here, which is how a null result from a send method ends up posting nothing.
     */
    private void post(BackupState state) {
        if (state == null) {
           return;
        }

        // The state is queued before the runnable is scheduled, so the run it triggers always
        // finds it in the queue.
        myRunnable.addBackupState(state);
        // Each post schedules the same runnable again, and one run may deliver several queued
        // states.
        mainHandler.post(myRunnable);
    }
}
