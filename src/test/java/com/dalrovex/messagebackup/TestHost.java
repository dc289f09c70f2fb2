package com.dalrovex.messagebackup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.service.ServerWaitingThread;

import desktopstandin.DesktopStandIn;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a phone, for the tests and the start: a Wi-Fi connection, granted
 * permissions, the desktop stand-in on loopback, and the main looper run until a condition holds.
 */
public final class TestHost {
    private TestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone is on Wi-Fi, with this machine's loopback address as its Wi-Fi address. */
    public static void connectWifi() {
        connect(ConnectivityManager.TYPE_WIFI);
    }

    /** Wi-Fi is on, and the network of this type is the active one, with this machine's loopback address. */
    public static void connect(int networkType) {
        app().getSystemService(WifiManager.class).setWifiEnabled(true);
        ConnectivityManager connectivityManager = app().getSystemService(ConnectivityManager.class);
        shadowOf(connectivityManager).setActiveNetworkInfo(connectivityManager.getNetworkInfo(networkType));
        LinkProperties linkProperties = new LinkProperties();
        linkProperties.addLinkAddress(new LinkAddress("127.0.0.1/8"));
        shadowOf(connectivityManager).setLinkProperties(connectivityManager.getActiveNetwork(), linkProperties);
    }

    /** The user grants these permissions when the app asks for them. */
    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Starts the desktop stand-in on loopback, storing what it receives under target/. */
    public static DesktopStandIn startDesktop(String name) throws Exception {
        File out = new File("target/desktop/" + name + "-" + System.nanoTime());
        DesktopStandIn desktop = new DesktopStandIn(out);
        desktop.start();
        return desktop;
    }

    /** Runs the main looper, as the phone does, until the condition holds. */
    public static void runUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Forgets what an earlier test left in the app's static state. */
    public static void reset() {
        ServerWaitingThread.close();
        ServerWaitingThread.serverType = -1;
        ServerWaitingThread.needUpdateStatus = 0;
        ServerWaitingThread.updateUrl = "";
        ServerWaitingThread.ignoreNotifyUpdate = false;
        ServerWaitingThread.supportWhatsApp = 0;
        ServerWaitingThread.supportSendLog = 0;
        ServerWaitingThread.supportThreads2 = 0;
        ServerWaitingThread.supportIMThreads = 0;
        MainActivity.permissionCommonGranted = false;
        MainActivity.permissionContactGranted = false;
        MainActivity.permissionSMSGranted = false;
        MainActivity.permissionChangeDefaultSMSAppGranted = false;
        MainActivity.permissionInstallSourceGranted = false;
        MainActivity.permissionManageExternalStorageGranted = false;
        // A line logged from here on opens the log of this test's app, not of an earlier one.
        MainActivity.applicationContext = app();
        if (MainActivity.appLog != null) {
            MainActivity.appLog.close();
            MainActivity.appLog = null;
        }
    }

    /**
     * The phone has its shared storage volume (Environment.getExternalStorageDirectory()) and the
     * user turns on all-files access for the app (Settings, from Android R on).
     */
    public static void grantAllFilesAccess() {
        java.nio.file.Path storage = RuntimeEnvironment.getTempDirectory().create("external-storage");
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(storage.toString());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        shadowOf(app().getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
    }

    /** Adds one row of the phone's data, given as column, value, column, value, ... */
    public static void insert(String uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            String column = (String) columnsAndValues[i];
            Object value = columnsAndValues[i + 1];
            if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else {
                values.put(column, (String) value);
            }
        }
        app().getContentResolver().insert(Uri.parse(uri), values);
    }

    /** The text a TextView of the screen shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
