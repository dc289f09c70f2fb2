/*
 * Drives the in-app update from the home screen to the package installer. The desktop object is
 * told to require version 101 and to offer UPDATE_URL, and the home screen is opened until its
 * tool button reads Update. A click on that button enqueues a DownloadManager request. The tests
 * then play the download manager's part by setting the request's status and broadcasting
 * ACTION_DOWNLOAD_COMPLETE, and they check what the app starts in each case.
 * AppDownloadManager.mReqId links the enqueued request to the completion broadcast. TestHost.reset
 * runs before and after each test because the app keeps connection and permission flags in static
 * fields.
 */
package com.dalrovex.messagebackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.service.AppDownloadManager;

import desktopstandin.DesktopStandIn;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

/** The update the desktop program asks for, from the home screen's Update button to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The tests check that this URL reaches the download request; the APK file itself is created
     * by the test.
     */
    private static final String UPDATE_URL = "http://127.0.0.1:8/messagebackup-1.0.1.apk";

    private DesktopStandIn desktop;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.connectWifi();
        TestHost.grant(MainActivity.permissionsCommon);
        desktop = TestHost.startDesktop("update");
        // The app is 1.0.0, which it sends as version 100.
        desktop.setRequiredVersion(101).setUpdateUrl(UPDATE_URL);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Only when a test opened the home screen; its lifecycle is ended before reset clears
            // the static fields it uses.
            controller.pause().stop().destroy();
        }
        TestHost.reset();
        desktop.stop();
    }

    private MainActivity openUpdateState() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The tool button reads Update only after the app has heard from the desktop that 101 is
        // required. Waiting for that label keeps the click from landing in the earlier state.
        TestHost.runUntil("update state", () -> TestHost.text(activity, R.id.id_main_textview_tool).equals(activity.getString(R.string.ui_button_label_update)));
        return activity;
    }

    /** The user taps Update with installing unknown apps allowed; the app enqueues the download. */
    private DownloadManager.Request startDownload(MainActivity activity) {
        // Set before the click, because without it the click opens the unknown-sources setting
        // instead of downloading, as the second test shows.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.findViewById(R.id.id_main_linearlayout_tool).performClick();
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        // Enqueueing can follow the click later, so the count is polled; exactly one request is
        // expected.
        TestHost.runUntil("download enqueued", () -> downloads.getRequestCount() == 1);
        // mReqId is the id under which the shadow download manager holds the app's request.
        return downloads.getRequest(AppDownloadManager.mReqId);
    }

    /** The download manager ends the download with this status and tells the app. */
    private void finishDownload(MainActivity activity, long id, int status) {
        // The status is always set on the app's own request, even when the broadcast names another
        // id. A broadcast with the wrong id therefore tests that the app compares ids and does not
        // react to the status alone.
        shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(AppDownloadManager.mReqId)).setStatus(status);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // One idle hands the broadcast to the app's receiver on the main looper before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requiredUpdateIsDownloadedFromTheDesktopsUrlAndHandedToTheInstaller() throws Exception {
        MainActivity activity = openUpdateState();
        DownloadManager.Request request = startDownload(activity);
        assertEquals(Uri.parse(UPDATE_URL), shadowOf(request).getUri());

        // The download manager writes the file where the app asked for it.
        File apk = AppDownloadManager.getApkFile();
        // createNewFile returns false if the file already exists, so the assert also catches a
        // file left behind by an earlier run.
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        finishDownload(activity, AppDownloadManager.mReqId, DownloadManager.STATUS_SUCCESSFUL);

        Intent install = shadowOf(TestHost.app()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's FileProvider authority, not a file path,
        // and the next check requires read permission on it.
        assertEquals(FileProvider.getUriForFile(activity, "com.dalrovex.messagebackup.fileprovider", apk), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNull("one installer screen per download", shadowOf(TestHost.app()).getNextStartedActivity());
    }

    @Test
    public void updateAsksForInstallingUnknownAppsAndNoStoragePermission() {
        MainActivity activity = openUpdateState();
        // Installing unknown apps not yet allowed: the app opens that setting.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        activity.findViewById(R.id.id_main_linearlayout_tool).performClick();
        // The update asks for no runtime permission, storage included.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The setting is opened for this app only, through a package: URI.
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
        // Nothing is enqueued until installs are allowed.
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void failedDownloadShowsTheUpdateErrorAndOtherDownloadsAreIgnored() {
        MainActivity activity = openUpdateState();
        startDownload(activity);

        // A failure reported for a different download id leaves the status at updating, so
        // unrelated downloads are ignored.
        finishDownload(activity, AppDownloadManager.mReqId + 1, DownloadManager.STATUS_FAILED);
        assertEquals(activity.getString(R.string.status_client_updating), TestHost.text(activity, R.id.id_textview_statusvalue));

        // Only the failure of the app's own download shows the error label and a status ending
        // with the text about opening the update URL, and no installer is started.
        finishDownload(activity, AppDownloadManager.mReqId, DownloadManager.STATUS_FAILED);
        assertEquals(activity.getString(R.string.ui_button_label_error), TestHost.text(activity, R.id.id_main_textview_backupsmstopc));
        assertTrue(TestHost.text(activity, R.id.id_textview_statusvalue).endsWith(activity.getString(R.string.ui_mainactivity_openupdateurl)));
        assertNull(shadowOf(TestHost.app()).getNextStartedActivity());
    }
}
