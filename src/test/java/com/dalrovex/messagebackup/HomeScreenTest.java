/*
 * Drives MainActivity under Robolectric against a DesktopStandIn and checks what the home screen
 * shows for each answer the desktop gives: connected, Wi-Fi error, forced update, update notice,
 * held by another device, and no desktop at all. Each test opens the activity, waits with
 * TestHost.runUntil until the status text reaches the expected string, and only then checks button
 * visibility and labels. setUp grants the common permissions and connects Wi-Fi before any
 * activity exists, and tearDown destroys the activity before resetting the host and stopping the
 * desktop.
 */
package com.dalrovex.messagebackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrovex.messagebackup.activity.MainActivity;
import com.smarteist.autoimageslider.SliderView;

import desktopstandin.DesktopStandIn;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private DesktopStandIn desktop;
    private ActivityController<MainActivity> controller;

    /**
     * The desktop is started before any test opens the activity, so it is already there when the
     * app looks for it.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.connectWifi();
        TestHost.grant(MainActivity.permissionsCommon);
        desktop = TestHost.startDesktop("home");
    }

    @After
    public void tearDown() {
        // A test that fails before open() leaves controller null, and calling the lifecycle
        // methods on it would throw a NullPointerException.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestHost.reset();
        // In stepsNoteFollowsTheSwipedPage this stops a desktop the test has already stopped.
        desktop.stop();
    }

    private MainActivity open() {
        // setup runs create, start, postCreate, resume and visible, so the screen is live on
        // return; the controller is kept for tearDown.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.id_textview_statusvalue)).getText().toString();
    }

    @Test
    public void findsTheDesktopAndShowsTheBackupButtons() {
        MainActivity activity = open();
        // The status text is the signal that the connection finished; the button checks below only
        // hold after it.
        TestHost.runUntil("connected state", () -> status(activity).equals(activity.getString(R.string.ui_sync_details_label_server_connect)));

        assertTrue(desktop.isDeviceConnected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_main_linearlayout_backupsmstopc).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_main_linearlayout_backupwhatsapptopc).getVisibility());
        assertEquals(activity.getString(R.string.ui_button_label_server_connect_backupsms),
                ((TextView) activity.findViewById(R.id.id_main_textview_backupsmstopc)).getText().toString());
    }

    @Test
    public void mobileDataWithWifiOnButNotConnectedShowsTheWifiError() {
        // Mobile data replaces the Wi-Fi connection made in setUp, so the status must end as the
        // status_wifiutils_wifierror5 text.
        TestHost.connect(ConnectivityManager.TYPE_MOBILE);
        MainActivity activity = open();
        TestHost.runUntil("wifi error", () -> TestHost.text(activity, R.id.id_main_textview_tool).equals(activity.getString(R.string.ui_button_label_wifierror)));
        assertEquals(activity.getString(R.string.status_wifiutils_wifierror5), status(activity));
    }

    @Test
    public void requiredVersionShowsTheUpdateState() {
        // The app is 1.0.0, which it sends as version 100.
        desktop.setRequiredVersion(101).setUpdateUrl("http://127.0.0.1:8/update.apk");
        MainActivity activity = open();
        TestHost.runUntil("update state", () -> status(activity).equals(activity.getString(R.string.status_client_force_update)));

        // Required version 101 is above the app's 100, so the tool button offers the update and
        // the SMS backup button is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_main_linearlayout_tool).getVisibility());
        assertEquals(activity.getString(R.string.ui_button_label_update), TestHost.text(activity, R.id.id_main_textview_tool));
        assertEquals(View.GONE, activity.findViewById(R.id.id_main_linearlayout_backupsmstopc).getVisibility());
    }

    @Test
    public void updateNoticeCanBeSkippedToTheConnectedState() {
        // A recommended version, unlike a required one, leaves a way on: the SMS button shows the
        // notifyupdate label and a click on it continues to the connected state.
        desktop.setRecommendedVersion(101);
        MainActivity activity = open();
        TestHost.runUntil("update notice", () -> status(activity).equals(activity.getString(R.string.status_client_notify_update)));
        assertEquals(activity.getString(R.string.ui_button_label_update), TestHost.text(activity, R.id.id_main_textview_tool));

        assertEquals(activity.getString(R.string.ui_button_label_error_notifyupdate), TestHost.text(activity, R.id.id_main_textview_backupsmstopc));
        // performClick runs the listener at once on the test thread; the connection finishes
        // later, hence the wait that follows.
        activity.findViewById(R.id.id_main_linearlayout_backupsmstopc).performClick();
        TestHost.runUntil("connected state", () -> status(activity).equals(activity.getString(R.string.ui_sync_details_label_server_connect)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_main_linearlayout_backupwhatsapptopc).getVisibility());
    }

    @Test
    public void desktopHeldByAnotherDeviceShowsTheLockErrorUntilItLeaves() {
        // Device info from another process id makes the desktop report itself as held; the status
        // then names that device's brand and model.
        Map<String, String> otherDevice = new HashMap<>();
        otherDevice.put("PROCESS_ID", "4242");
        otherDevice.put("BRAND", "Other");
        otherDevice.put("MODEL", "Phone");
        desktop.SendADeviceInfo(otherDevice, false);

        MainActivity activity = open();
        TestHost.runUntil("lock error", () -> status(activity).startsWith("In use by Other Phone"));
        assertEquals(activity.getString(R.string.ui_button_label_error_communicationlock), TestHost.text(activity, R.id.id_main_textview_backupsmstopc));
        assertEquals(activity.getString(R.string.ui_mainactivity_servercommunicationlockexception_note), TestHost.text(activity, R.id.id_textview_note));

        // Taking process 4242 offline frees the desktop, so the next click can reach the connected
        // state.
        desktop.Offline(4242);
        activity.findViewById(R.id.id_main_linearlayout_backupsmstopc).performClick();
        TestHost.runUntil("connected state", () -> status(activity).equals(activity.getString(R.string.ui_sync_details_label_server_connect)));
    }

    @Test
    public void stepsNoteFollowsTheSwipedPage() {
        desktop.stop(); // no computer program yet: the home screen shows how to set it up
        MainActivity activity = open();
        // Without a desktop the app stays in the waiting state, where the steps slider and its
        // note are shown.
        TestHost.runUntil("waiting state", () -> status(activity).equals(activity.getString(R.string.ui_sync_details_label_server_waiting)));
        SliderView slider = activity.findViewById(R.id.id_main_sliderview_stepsimageslider);
        // Each note is the indexed prefix string with its number followed by that page's text;
        // page 0 pairs with step 1.
        String step1 = activity.getString(R.string.ui_common_steps_with_index, "1") + activity.getString(R.string.ui_main_stepswindows1);
        String step2 = activity.getString(R.string.ui_common_steps_with_index, "2") + activity.getString(R.string.ui_main_stepswindows2);
        assertEquals(step1, TestHost.text(activity, R.id.id_main_textview_stepsnote));

        // A drag from x 400 to 100 moves one page forward, to position 1; the drag from 100 to 400
        // below returns to page 0.
        swipe(slider, 400, 100);
        assertEquals(1, slider.getCurrentPagePosition());
        assertEquals(step2, TestHost.text(activity, R.id.id_main_textview_stepsnote));
        swipe(slider, 100, 400);
        assertEquals(step1, TestHost.text(activity, R.id.id_main_textview_stepsnote));
    }

    /** A finger moves across the view from fromX to toX. */
    private static void swipe(View view, float fromX, float toX) {
        // All three events share the down time now and are 100 ms apart, with y fixed at 50,
        // giving the slider a horizontal drag with one move halfway.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, 50, 0));
    }
}
