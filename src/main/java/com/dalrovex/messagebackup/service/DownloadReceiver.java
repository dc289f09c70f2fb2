/*
 * Handles a download-completion broadcast for an app update and starts installing the downloaded
 * APK. It first checks that the finished download is the one in AppDownloadManager.mReqId and that
 * DownloadManager reports it successful. It then resolves the APK to a Uri in one of three ways,
 * by platform level: DownloadManager's own Uri before M, the local file from queryDownloadedApk on
 * M, and a FileProvider Uri for AppDownloadManager.getApkFile() from N on. onReceive resolves the
 * Uri only as a check; installApk resolves it again the same way from the same intent before
 * launching the installer. Each failure posts a BackupState in State_ERROR with an UPDATEFAILED
 * CustomerizedException, and its message text shows which step failed.
 */
package com.dalrovex.messagebackup.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dalrovex.messagebackup.App;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.service.exception.CustomerizedException;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionSubType;
import com.dalrovex.messagebackup.service.exception.CustomerizedExceptionType;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.service.state.SmsSyncState;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Passed to FileProvider.getUriForFile, which throws IllegalArgumentException unless this
     * equals the authority of a FileProvider the app registers; that exception lands in the catch
     * blocks below.
     */
    private static final String AUTHORITY = "com.dalrovex.messagebackup.fileprovider";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A broadcast without the extra yields -1. Any id other than mReqId is ignored, so
            // with id 42 against mReqId 37 it only logs and returns.
            long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (completeDownLoadId != AppDownloadManager.mReqId){
                MainActivity.LogLog(Log.VERBOSE, "DownloadReceiver onReceive completeDownLoadId: " + String.valueOf(completeDownLoadId) + " " + String.valueOf(AppDownloadManager.mReqId));
                return;
            }

            // getDownloadStatus returns -1 when there is no row or the query fails, which is not
            // STATUS_SUCCESSFUL, so that also posts "Update Error 1:".
            int status = getDownloadStatus(completeDownLoadId);
            if (status != DownloadManager.STATUS_SUCCESSFUL){
                MainActivity.LogLog(Log.VERBOSE, "DownloadReceiver onReceive getDownloadStatus: " + String.valueOf(status) + " " + String.valueOf(AppDownloadManager.mReqId));
                CustomerizedException ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_UPDATEFAILED, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, "Update Error 1:");
                App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, ce));
                return;
            }

            Uri fileUri = null;
            // Below M the system Uri is used as is. On M a plain file Uri is built from the
            // download's local path. From N on the app's own APK file is shared through
            // FileProvider.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                DownloadManager dm = (DownloadManager) MainActivity.applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
                fileUri = dm.getUriForDownloadedFile(completeDownLoadId);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                File file = queryDownloadedApk(context, completeDownLoadId);
                if (file != null) {
                    fileUri = Uri.fromFile(file);
                }
            } else {
                File file = AppDownloadManager.getApkFile();
                // Only this branch checks that the file exists; a missing file leaves fileUri null
                // and leads to "Update Error 2:".
                if (file !=null && file.exists()) {
                    fileUri = FileProvider.getUriForFile(context, AUTHORITY, file);
                }
            }

            MainActivity.LogLog(Log.VERBOSE, "DownloadReceiver onReceive: " + String.valueOf(fileUri));
            if (fileUri != null) {
                // Only the intent is passed, not fileUri, so installApk reads the download id
                // again and rebuilds the Uri itself.
                installApk(context, intent);
            }else{
                CustomerizedException ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_UPDATEFAILED, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, "Update Error 2:");
                App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, ce));
                return;
            }

        } catch (Exception e) {
            // Any exception thrown while resolving, such as getUriForFile rejecting a path, ends
            // here as "Update Error 3:".
            MainActivity.LogLog(Log.ERROR,"DownloadReceiver onReceive Exception: " + e.toString());
            CustomerizedException ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_UPDATEFAILED, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, "Update Error 3:");
            App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, ce));
            return;
        }
    }

    /**
     * Returns the COLUMN_STATUS of the single row matching downloadId. It returns -1 when the
     * cursor is null or empty, or when any exception occurs.
     */
    private int getDownloadStatus(long downloadId){
        try {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            DownloadManager dm = (DownloadManager) MainActivity.applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = dm.query(query);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    }
                }finally {
                    // Runs even when the return on the line above leaves the block, so the cursor
                    // is closed on every path.
                    cursor.close();
                }
            }
            return -1;
        }catch (Exception e){
            MainActivity.LogLog(Log.ERROR,"DownloadReceiver getDownloadStatus: " + e.toString());
            return -1;
        }
    }

    /**
     * Takes the download id from the broadcast intent and follows the same per-level branches as
     * onReceive, but also keeps the File, which CompatInstallUtil needs.
     */
    private void installApk(Context context, Intent intent) {
        try {
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Uri fileUri = null;
            File file = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                DownloadManager dm = (DownloadManager) MainActivity.applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
                fileUri = dm.getUriForDownloadedFile(downloadApkId);
                file = new File(fileUri.getPath());
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                file = queryDownloadedApk(context, downloadApkId);
                if (file != null) {
                    fileUri = Uri.fromFile(file);
                }
            } else {
                file = AppDownloadManager.getApkFile();
                // Unlike onReceive, this does not check for null or existence here; any failure
                // from getUriForFile is caught below as "Update Failed 2:".
                fileUri = FileProvider.getUriForFile(context, AUTHORITY, file);
            }

            if (fileUri != null) {
                Intent install = CompatInstallUtil.getCompatInstallIntent(MainActivity.applicationContext, file);
                MainActivity.LogLog(Log.VERBOSE,"installApk : " + fileUri.toString());
                MainActivity.LogLog(Log.VERBOSE,"installApk myTid: " + String.valueOf(Process.myTid()));
                // Replaces the data and type on the intent from CompatInstallUtil with the
                // resolved Uri and the APK MIME type.
                install.setDataAndType(fileUri, "application/vnd.android.package-archive");
                context.startActivity(install);
                // Ends this app's process right after the install activity is requested. No code
                // after this line runs, and no success state is posted.
                Process.killProcess(Process.myPid());
            } else {
                // Reached when fileUri stays null, for example on M when queryDownloadedApk finds
                // no file.
                MainActivity.LogLog(Log.ERROR,"AppDownloadManager installApk download error");
                CustomerizedException ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_UPDATEFAILED, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, "Update Failed 1:");
                App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, ce));
                return;
            }
        }catch (Exception e){
            MainActivity.LogLog(Log.ERROR,"DownloadReceiver installApk: " + e.toString());
            CustomerizedException ce = new CustomerizedException(CustomerizedExceptionType.CustomerizedExceptionType_UPDATEFAILED, CustomerizedExceptionSubType.CustomerizedExceptionSubType_NONE, "Update Failed 2:");
            App.post(new BackupState(SmsSyncState.State_ERROR, 0, 0, null, ce));
            return;
        }
    }


    public static File queryDownloadedApk(Context context, long completeDownloadId) {
        Uri targetApkUri = null;
        DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (completeDownloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(completeDownloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloader.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // A null or empty local Uri leaves targetApkUri null, so the method returns
                    // null rather than a File built from an empty path.
                    if (!TextUtils.isEmpty(uriString)) {
                        targetApkUri = Uri.parse(uriString);
                    }
                }
                cur.close();
            }
        }
        if (targetApkUri != null) {
            return new File(targetApkUri.getPath());
        }
        return null;
    }
}
