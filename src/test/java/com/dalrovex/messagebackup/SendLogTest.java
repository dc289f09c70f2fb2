/*
 * Drives the app under Robolectric from the home screen through a granted SMS role to a finished
 * backup on the conversation list, then checks the send-log row against a DesktopStandIn. setUp
 * seeds one conversation of two messages and starts the desktop. The backUp helper fills the home
 * and list controller fields that tearDown closes. Each service start that a screen requests is
 * run by hand through runStartedService, so every click that starts the service is followed by
 * that call before the test waits on its result.
 */
package com.dalrovex.messagebackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrovex.messagebackup.activity.ContactListActivity;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.service.SmsBackupService;

import desktopstandin.DesktopStandIn;
import devicestandin.PhoneDataProvider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's log sent to the desktop program from the conversation list after a backup. */
@RunWith(RobolectricTestRunner.class)
public class SendLogTest {
    /**
     * The desktop the app connects to; the tests wait on its log file and its last finished flag.
     */
    private DesktopStandIn desktop;
    /**
     * Set only inside backUp, so it stays null when a test fails earlier; tearDown checks for
     * that.
     */
    private ActivityController<MainActivity> home;
    private ActivityController<ContactListActivity> list;

    @Before
    public void setUp() throws Exception {
        // Resets before seeding so that rows and grants from an earlier test do not carry over.
        TestHost.reset();
        TestHost.connectWifi();
        // All three permission groups are granted up front, so the Backup SMS click in backUp
        // leads straight to the role request.
        TestHost.grant(MainActivity.permissionsCommon);
        TestHost.grant(MainActivity.permissionsContact);
        TestHost.grant(MainActivity.permissionsSMS);
        PhoneDataProvider.register();
        TestHost.insert("content://mms-sms/canonical-addresses", "_id", 1, "address", "+15550001");
        // One thread whose recipient_ids point at canonical address 1; message_count 2 matches the
        // two sms rows below.
        TestHost.insert("content://mms-sms/conversations?simple=true", "_id", 1, "date", 1700000000000L, "snippet", "See you", "recipient_ids", "1", "message_count", 2);
        // A received message (type 1), 60000 ms before the thread date; the sent reply (type 2)
        // below carries the thread date and the snippet text.
        TestHost.insert("content://sms", "thread_id", 1, "address", "+15550001", "body", "Hello", "date", 1700000000000L - 60000, "type", 1);
        TestHost.insert("content://sms", "thread_id", 1, "address", "+15550001", "body", "See you", "date", 1700000000000L, "type", 2);
        desktop = TestHost.startDesktop("sendlog");
    }

    @After
    public void tearDown() {
        // home needs only destroy, because backUp already paused and stopped it when the list
        // opened.
        if (list != null) {
            list.pause().stop().destroy();
        }
        if (home != null) {
            home.destroy();
        }
        TestHost.reset();
        desktop.stop();
    }

    /** Starts the service the screen asked for, as the host does. */
    private static void runStartedService() {
        // Takes and consumes the oldest started-service intent, so each call pairs with one
        // service start.
        Intent intent = shadowOf(TestHost.app()).getNextStartedService();
        // Builds a fresh service instance for every start, each with start id 1.
        Robolectric.buildService(SmsBackupService.class, intent).create().startCommand(0, 1);
    }

    /**
     * The user connects to the desktop, taps Backup SMS, lets the app be the SMS app, and backs
     * up the listed conversations.
     */
    private ContactListActivity backUp() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        TextView backupSms = main.findViewById(R.id.id_main_textview_backupsmstopc);
        // The connected label on the Backup SMS button shows that the desktop connection is up.
        TestHost.runUntil("connected state", () -> backupSms.getText().toString().equals(main.getString(R.string.ui_button_label_server_connect_backupsms)));

        // Makes the SMS role available, so the click requests it for result.
        shadowOf(main.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_SMS);
        main.findViewById(R.id.id_main_linearlayout_backupsmstopc).performClick();
        Intent roleRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        // Answers the role request as granted.
        shadowOf(main).receiveResult(roleRequest, Activity.RESULT_OK, null);

        Intent showList = shadowOf(main).getNextStartedActivity();
        // home is paused and stopped before the list is built, in the order it would be once
        // covered.
        home.pause().stop();
        list = Robolectric.buildActivity(ContactListActivity.class, showList).setup();
        ContactListActivity activity = list.get();
        // The first service start fills the conversation list.
        runStartedService();
        RecyclerView conversations = activity.findViewById(R.id.id_conversation_recyclerview_contactlist);
        TestHost.runUntil("conversations listed", () -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() == 1);

        activity.findViewById(R.id.id_conversation_button_startbackup).performClick();
        runStartedService();
        // Waits both for the desktop's finish call and for the service to go idle.
        TestHost.runUntil("backup finished", () -> desktop.getLastFinished() != null && !SmsBackupService.isServiceWorking());
        shadowOf(Looper.getMainLooper()).idle(); // the states the finished task posted last
        return activity;
    }

    @Test
    public void sendLogRowSendsTheAppsLogToTheDesktop() throws Exception {
        ContactListActivity activity = backUp();
        // The row is shown under the desktop's settings as left by setUp.
        View sendLogRow = activity.findViewById(R.id.id_conversation_linearlayout_log);
        assertEquals(View.VISIBLE, sendLogRow.getVisibility());

        activity.findViewById(R.id.id_conversation_linearlayout_sendlog).performClick();
        runStartedService();
        // Waits for the service to go idle as well, so that the file is read only after the send
        // is over.
        TestHost.runUntil("log received", () -> desktop.logFile().exists() && !SmsBackupService.isServiceWorking());

        String log = new String(Files.readAllBytes(desktop.logFile().toPath()), StandardCharsets.UTF_8);
        // Entries from both screens show that the log covers the whole run.
        assertTrue(log, log.contains("MainActivity onCreate"));
        assertTrue(log, log.contains("ContactListActivity onCreate"));

        // What is logged after a send arrives with the next one.
        activity.findViewById(R.id.id_conversation_checkbox_selectall).performClick();
        activity.findViewById(R.id.id_conversation_linearlayout_sendlog).performClick();
        runStartedService();
        // Compares against the first log's byte length, so this waits until the file has grown.
        TestHost.runUntil("second log received", () -> desktop.logFile().length() > log.getBytes(StandardCharsets.UTF_8).length);
        // Cuts off the characters of the first log, which is the same decoded prefix, leaving only
        // the part added by the second send.
        String second = new String(Files.readAllBytes(desktop.logFile().toPath()), StandardCharsets.UTF_8).substring(log.length());
        // The select-all click came after the first send, so its entry appears only here.
        assertTrue(second, second.contains("ContactListActivity selectAll"));
    }

    @Test
    public void sendLogRowStaysHiddenWhenTheDesktopCannotTakeALog() {
        // Set before backUp, ahead of the app's connection to the desktop.
        desktop.setSupportSendLog(false);
        ContactListActivity activity = backUp();
        assertEquals(View.GONE, activity.findViewById(R.id.id_conversation_linearlayout_log).getVisibility());
    }
}
