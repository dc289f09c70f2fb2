package com.dalrovex.messagebackup.service;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalrovex.messagebackup.activity.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppDownloadManager {
    private static final String AUTHORITY =
        "com.dalrovex.messagebackup.fileprovider";
    public static long mReqId;
    public static DownloadChangeObserver mDownLoadChangeObserver = null;
    private static AppDownloadThread downloadThread = null;
    public static DownloadReceiver mDownloadReceiver = null;
    private OnUpdateListener mUpdateListener;
    private ExecutorService cachedThreadPool;//线程池

    public AppDownloadManager() {
        mDownLoadChangeObserver =
            new DownloadChangeObserver(new Handler(Looper.getMainLooper()));
        mDownloadReceiver = new DownloadReceiver();
        cachedThreadPool = Executors.newCachedThreadPool();
    }

    public void setUpdateListener(OnUpdateListener updateListener) {
        mUpdateListener = updateListener;
    }

    private void setUpdateDir(File file) {
        try {
            Process process =
                Runtime.getRuntime().exec("chmod 777" + file);
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static File getApkFile() {
        File file = null;
        try {
            File downloadsDir = MainActivity.applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            file = new File(downloadsDir.getPath(),"messagebackup.apk");
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, e.toString());
        }

        return file;
    }

    public void downloadApk(String url, String title, String description) {
        try {
            cachedThreadPool.execute(new AppDownloadThread(url, title, description));
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "AppDownloadManager downloadApk error: " + e.toString());
        }
    }

    public void cancel() {
    }

    public void resume() {
    }

    public void onPause() {
        MainActivity.applicationContext.getContentResolver()
            .unregisterContentObserver(mDownLoadChangeObserver);
        MainActivity.applicationContext.unregisterReceiver(mDownloadReceiver);
    }

    public static class AppDownloadThread implements Runnable {
        private String apkUrl;
        private String title;
        private String desc;

        public AppDownloadThread(String url, String title, String description) {
            apkUrl = url;
            this.title = title;
            this.desc = description;
        }

        public void run() {
            try {
                File apkfile = getApkFile();

                if (apkfile != null) {
                    if (apkfile.exists()) {
                        MainActivity.LogLog(Log.ERROR, "Delete File Error: " + apkfile.toString());
                        apkfile.delete();
                    }
                }

                DownloadManager downloadManager =
                    (DownloadManager) MainActivity.applicationContext.getSystemService(Context
                                                                             .DOWNLOAD_SERVICE);
                DownloadManager.Request request =
                    new DownloadManager.Request(Uri.parse(apkUrl));
                request.setTitle(title);
                request.setDescription(desc);
                request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                MainActivity.LogLog(Log.INFO, "AppDownloadManager download: " + apkfile.toString());
                request.setDestinationInExternalFilesDir(MainActivity.applicationContext, Environment.DIRECTORY_DOWNLOADS, "messagebackup.apk");

                request.setMimeType("application/vnd.android" +
                    ".package-archive");

                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

                //注册广播接收者，监听下载状态
                MainActivity.applicationContext.registerReceiver(mDownloadReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                mReqId = downloadManager.enqueue(request);
                MainActivity.applicationContext.getContentResolver().registerContentObserver(
                    Uri.parse("content://downloads/my_downloads"), true, mDownLoadChangeObserver);
            } catch (Exception e) {
                MainActivity.LogLog(Log.ERROR, "AppDownloadThread quit Exception: " + e.toString());
            }
        }

        public void close() {
        }
    }

    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            MainActivity.LogLog(Log.VERBOSE, "DownloadObserver Download " + uri + " updated");
            super.onChange(selfChange);
            downloadUpdateView();
        }
    }

    private void downloadUpdateView() {
        int[] bytesAndStatus = new int[]{0, 0, 0};
        DownloadManager.Query query =
            new DownloadManager.Query().setFilterById(mReqId);
        Cursor c = null;
        try {
            DownloadManager dm =
                (DownloadManager) MainActivity.applicationContext.getSystemService(Context
                                                                             .DOWNLOAD_SERVICE);
            c = dm.query(query);
            //对按byte查询取得的三个参数，分别取出各值以进行其它操作
            if (c != null && c.moveToFirst()) {
                //查询已下载的数据大小
                bytesAndStatus[0] =
                    c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //查询下载的总数据
                bytesAndStatus[1] =
                    c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                //查询下载状态(status)
                bytesAndStatus[2] =
                    c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                MainActivity.LogLog(Log.VERBOSE, "downloadUpdateView bytesAndStatus" + Arrays.toString(bytesAndStatus));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (mUpdateListener != null)
            mUpdateListener.update(bytesAndStatus[0], bytesAndStatus[1]);

        MainActivity.LogLog(Log.INFO, "Download Progress：" + bytesAndStatus[0] + "/" +
            bytesAndStatus[1]);
    }

    public interface OnUpdateListener {
        public void update(int progress, int total);
    }
}
