package com.dalrovex.messagebackup.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.dalrovex.messagebackup.service.state.BackupState;

/**
 * A started, unbound service that hands each start intent to handleIntent on the main thread, and
 * holds a partial wake lock and a Wi-Fi lock while a BackupTask runs.
 */
public abstract class ServiceBase extends Service {
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    public abstract BackupState getState();

    protected abstract void handleIntent(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * True from BackupTask.start() until its run() returns. The task is alive before run() reaches
     * acquireLocks, so an intent that comes right after the start is dropped as well.
     */
    boolean isWorking() {
        BackupTask task = SmsBackupService.backupTask;
        return task != null && task.isAlive();
    }

    /**
     * Called by BackupTask.run on its own thread before the work; released in its finally block.
     */
    void acquireLocks() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "messagebackup:backup");
            wakeLock.setReferenceCounted(false);
        }
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "messagebackup:backup");
            wifiLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
        wifiLock.acquire();
    }

    void releaseLocks() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
}
