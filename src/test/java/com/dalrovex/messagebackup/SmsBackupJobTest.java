/*
 * Runs the SMS backup end to end under Robolectric on a tall screen, with an anonymous
 * DesktopStandIn subclass that can hold, fail or drop a transfer on cue. setUp seeds three
 * threads, five SMS, two MMS with pictures, and a contact with a photo. openContactList walks
 * through the home screen, the permission answers and the role grant to the filled list. One
 * SmsBackupService instance is kept across runStartedService calls, and each call gets a rising
 * start id. The stored helper reads sorted column values back from the desktop's table files, so
 * that results can be compared regardless of arrival order.
 */
package com.dalrovex.messagebackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrovex.messagebackup.activity.ContactListActivity;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.service.SmsBackupService;
import com.dalrovex.messagebackup.thift.ETableType;
import com.dalrovex.messagebackup.thift.SResult;
import com.dalrovex.messagebackup.thift.STableCell;

import desktopstandin.DesktopStandIn;
import devicestandin.PhoneDataProvider;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

/**
 * The SMS backup as its user runs it: the connected home screen, the permissions and the default
 * SMS role, the conversation list, the backup to the desktop stand-in, the role handed back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SmsBackupJobTest {
    /**
     * Package of the default SMS app before the backup; its label, "Messages", appears in the
     * restore note.
     */
    private static final String MESSAGES_APP = "com.example.messages";

    private DesktopStandIn desktop;
    private ActivityController<MainActivity> main;
    private ActivityController<ContactListActivity> contactList;
    /**
     * Built on the first runStartedService call and reused afterwards; tearDown destroys it first.
     */
    private ServiceController<SmsBackupService> service;
    /**
     * Incremented before each startCommand, so every start gets a new id.
     */
    private int startId = 0;
    /**
     * One-shot hook run inside the desktop's first SMS batch. It is volatile because the test
     * thread writes it while the desktop's calls read and clear it.
     */
    private volatile Runnable atFirstMessages = null;
    /**
     * One-shot flag that makes the first MMS picture chunk fail the connection.
     */
    private volatile boolean pictureLost = false;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.connectWifi();
        // Only the common permissions are granted, so Backup SMS asks first for the contact
        // permissions and then for the SMS permissions, as openContactList answers.
        TestHost.grant(MainActivity.permissionsCommon);
        PhoneDataProvider.register();
        // Alice's phone number matches thread 1's address, so that row shows "Alice" while threads
        // 2 and 3 show bare numbers.
        TestHost.insert("content://com.android.contacts/contacts", "_id", 1, "display_name", "Alice");
        TestHost.insert("content://com.android.contacts/data", "_id", 1, "contact_id", 1, "raw_contact_id", 1,
                "mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "+15550001", "data2", "2", "display_name", "Alice");
        // Canonical addresses 1 to 3 become +15550001 to +15550003, one per thread.
        for (int thread = 1; thread <= 3; thread++) {
            TestHost.insert("content://mms-sms/canonical-addresses", "_id", thread, "address", "+1555000" + thread);
        }
        // Dates 3000, 2000 and 1000 set the list order Alice, Bob, Carol. The message counts match
        // the sms rows: thread 1 holds ids 1 and 4, thread 2 holds 2 and 5, and thread 3 holds 3.
        TestHost.insert("content://mms-sms/conversations?simple=true", "_id", 1, "date", 3000, "snippet", "Alice again", "recipient_ids", "1", "message_count", 2);
        TestHost.insert("content://mms-sms/conversations?simple=true", "_id", 2, "date", 2000, "snippet", "Bob again", "recipient_ids", "2", "message_count", 2);
        TestHost.insert("content://mms-sms/conversations?simple=true", "_id", 3, "date", 1000, "snippet", "Carol here", "recipient_ids", "3", "message_count", 1);
        sms(1, 1, "Hi Alice");
        sms(2, 2, "Hello Bob");
        sms(3, 3, "Carol here");
        sms(4, 1, "Alice again");
        sms(5, 2, "Bob again");
        // MMS 1 sits in thread 1 and MMS 2 in thread 2, each with one png part whose file holds
        // "picture 1" or "picture 2".
        for (int mms = 1; mms <= 2; mms++) {
            TestHost.insert("content://mms", "_id", mms, "thread_id", mms, "date", 10 * mms, "msg_box", 1);
            TestHost.insert("content://mms/" + mms + "/addr", "address", "+1555000" + mms, "type", 137, "charset", 106);
            TestHost.insert("content://mms/part", "_id", mms, "mid", mms, "ct", "image/png", "_data", file("picture " + mms));
        }
        // Photo of contact 1, linked through a photo data row to its display_photo URI.
        TestHost.insert("content://com.android.contacts/display_photo", "_id", 1, "_data", file("photo of Alice"));
        TestHost.insert("content://com.android.contacts/data", "_id", 2, "contact_id", 1, "raw_contact_id", 1,
                "mimetype", ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, "photo_uri", "content://com.android.contacts/display_photo/1");
        installMessagesApp();
        // A nanoTime-named directory gives each test an empty desktop store.
        desktop = new DesktopStandIn(new File("target/desktop/sms-" + System.nanoTime())) {
            /** Runs atFirstMessages, if set, when the first batch of messages arrives. */
            @Override
            public synchronized SResult SendTableRows(Map<Integer, Map<Integer, STableCell>> rows) {
                // Reads the field once, so the check and the run use the same hook.
                Runnable hook = atFirstMessages;
                // A body column in the first row marks a batch of SMS rows.
                if (hook != null && rows.get(0).values().stream().anyMatch(cell -> cell.ColName.equals("body"))) {
                    // Cleared before running, so the hook fires once even when it throws.
                    atFirstMessages = null;
                    hook.run();
                }
                // The batch reaches super only after the hook returns. Because the method is
                // synchronized, a blocking hook holds the desktop's lock until then.
                return super.SendTableRows(rows);
            }

            /** Drops the connection, as a desktop program that goes away, at the first MMS picture if pictureLost. */
            @Override
            public synchronized SResult SendFileChunk(String fileName, int chunkIndex, int chunkCount, ByteBuffer data) throws TException {
                if (pictureLost && fileName.startsWith("content://mms/part/")) {
                    pictureLost = false;
                    throw new TTransportException("connection lost");
                }
                return super.SendFileChunk(fileName, chunkIndex, chunkCount, data);
            }
        };
        desktop.start();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        // A non-null contactList means openContactList already paused and stopped main, so main
        // only needs destroy.
        if (contactList != null) {
            contactList.pause().stop().destroy();
            main.destroy();
        } else if (main != null) {
            main.pause().stop().destroy();
        }
        TestHost.reset();
        // backupMMS is static, so it is set back to true before the next test.
        ContactListActivity.backupMMS = true;
        desktop.stop();
    }

    @Test
    public void backsUpTheSelectedConversationsAndHandsTheRoleBack() throws Exception {
        ContactListActivity activity = openContactList();
        // Newest thread first. Alice's contact name replaces her number, while the others keep
        // theirs.
        assertEquals(Arrays.asList("Alice|Alice again", "+15550002|Bob again", "+15550003|Carol here"), rows(activity));

        // All rows start selected, so tapping row 1 deselects Bob's conversation.
        clickRow(activity, 1);
        click(activity, R.id.id_conversation_button_startbackup);
        runStartedService();
        TestHost.runUntil("the restore offer", () -> label(activity).equals(activity.getString(R.string.ui_button_label_restoredefaultsmsappfromq)));

        // Sorted bodies: Alice's two and Carol's one, with Bob's messages left out.
        assertEquals(Arrays.asList("Alice again", "Carol here", "Hi Alice"), stored(ETableType.ETT_M_SMS, "body"));
        assertEquals(Arrays.asList("1", "3"), stored(ETableType.ETT_M_THREADS, "_id"));
        // Only MMS 1, from Alice's thread; MMS 2 and its picture stay on the phone with Bob's
        // thread.
        assertEquals(Arrays.asList("1"), stored(ETableType.ETT_M_PDU, "_id"));
        assertEquals(Arrays.asList("1"), stored(ETableType.ETT_M_PART, "_id"));
        assertEquals("picture 1", read(desktop.storedFile("content://mms/part/1")));
        assertFalse(desktop.storedFile("content://mms/part/2").exists());
        assertEquals("photo of Alice", read(desktop.storedFile("content://com.android.contacts/display_photo/1")));
        assertEquals(Boolean.TRUE, desktop.getLastFinished());
        assertEquals(activity.getString(R.string.status_backup_done_details2), TestHost.text(activity, R.id.id_conversation_textview_status));
        // The note names the earlier default SMS app by its installed label.
        assertEquals(activity.getString(R.string.ui_status_label_restoredefaultsmsapp_fromq_desc, "Messages"), TestHost.text(activity, R.id.id_conversation_textview_note));

        click(activity, R.id.id_conversation_button_backuping);
        // The first tap opens the Messages launcher so that the user can make it the default
        // again.
        assertEquals(MESSAGES_APP, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // The user has made Messages the default, so the next tap moves the screen to the finished
        // state.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(MESSAGES_APP);
        click(activity, R.id.id_conversation_button_backuping);
        TestHost.runUntil("the finished state", () -> label(activity).equals(activity.getString(R.string.ui_button_label_backup_finish)));
        assertEquals(activity.getString(R.string.status_backup_done_details2), TestHost.text(activity, R.id.id_conversation_textview_status));
    }

    @Test
    public void refusedPermissionsShowTheirToolButtons() {
        MainActivity home = openHome();
        click(home, R.id.id_main_linearlayout_backupsmstopc);
        // The contact permissions are refused, and both the status and the tool button name them.
        answerPermissions(home, false);
        assertEquals(home.getString(R.string.ui_textview_missingpermission_contact), TestHost.text(home, R.id.id_textview_statusvalue));
        assertEquals(home.getString(R.string.ui_button_label_missingpermission_contact), TestHost.text(home, R.id.id_main_textview_tool));

        // Kept so the test can check that the tool button makes a new request instead of leaving
        // the refused one.
        Object refused = shadowOf(home).getLastRequestedPermission();
        click(home, R.id.id_main_linearlayout_tool);
        assertNotSame(refused, shadowOf(home).getLastRequestedPermission());
        answerPermissions(home, true);
        // Granting contacts leads to the SMS request, which is refused in turn.
        assertEquals(Arrays.asList(MainActivity.permissionsSMS), answerPermissions(home, false));
        assertEquals(home.getString(R.string.ui_textview_missingpermission_sms), TestHost.text(home, R.id.id_textview_statusvalue));
        assertEquals(home.getString(R.string.ui_button_label_missingpermission_sms_2), TestHost.text(home, R.id.id_main_textview_tool));

        // After the SMS refusal, the tool button opens the app's details in Settings.
        click(home, R.id.id_main_linearlayout_tool);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void showsTheDesktopsRefusal() throws Exception {
        desktop.setRefusal("Another backup is running");
        ContactListActivity activity = openContactList();
        click(activity, R.id.id_conversation_button_startbackup);
        runStartedService();
        // The desktop's refusal text is shown as it is, and no rows are sent.
        TestHost.runUntil("the refusal", () -> TestHost.text(activity, R.id.id_conversation_textview_status).equals("Another backup is running"));
        assertEquals(0, desktop.getRowsReceived());
    }

    @Test
    public void stopsARunningBackup() throws Exception {
        // The hook blocks the first SMS batch until the stop tap has happened, so the stop lands
        // mid-transfer.
        CountDownLatch stopPressed = new CountDownLatch(1);
        atFirstMessages = () -> {
            try {
                stopPressed.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        };
        ContactListActivity activity = openContactList();
        click(activity, R.id.id_conversation_button_startbackup);
        runStartedService();
        TestHost.runUntil("the stop button", () -> label(activity).equals(activity.getString(R.string.ui_button_label_backuping)));
        click(activity, R.id.id_conversation_button_backuping);
        // Released only after the tap, so the backup goes on with the stop already requested.
        stopPressed.countDown();

        TestHost.runUntil("the restore offer", () -> label(activity).equals(activity.getString(R.string.ui_button_label_restoredefaultsmsappfromq)));
        assertEquals(activity.getString(R.string.ui_sync_details_label_cancel_backup), TestHost.text(activity, R.id.id_conversation_textview_status));
        // The desktop is told the backup did not finish, and no MMS part table was written.
        assertEquals(Boolean.FALSE, desktop.getLastFinished());
        assertFalse(desktop.tableFile(ETableType.ETT_M_PART).exists());
    }

    @Test
    public void retriesAnInterruptedBackupWithEveryMessageOnce() throws Exception {
        // The throw happens before super, so the first SMS batch is lost and the Retry must send
        // it.
        atFirstMessages = () -> {
            throw new IllegalStateException("connection lost");
        };
        backUpTwoConversationsAndRetry();
        // Each body appears once, so the retry neither loses nor repeats a message.
        assertEquals(Arrays.asList("Alice again", "Carol here", "Hi Alice"), stored(ETableType.ETT_M_SMS, "body"));
        assertEquals(Boolean.TRUE, desktop.getLastFinished());
    }

    @Test
    public void retriesABackupInterruptedAtAnMmsPictureWithThePartsAndPicture() throws Exception {
        pictureLost = true;
        backUpTwoConversationsAndRetry();
        // One part row and a whole picture file after the retry, even though the first attempt
        // broke on that picture.
        assertEquals(Arrays.asList("1"), stored(ETableType.ETT_M_PART, "_id"));
        assertEquals("picture 1", read(desktop.storedFile("content://mms/part/1")));
        assertEquals(Arrays.asList("Alice again", "Carol here", "Hi Alice"), stored(ETableType.ETT_M_SMS, "body"));
    }

    @Test
    public void backsUpNoMessagesWhenNoConversationIsSelected() throws Exception {
        ContactListActivity activity = openContactList();
        // All rows start selected, so Select all clears them and the start button turns disabled.
        click(activity, R.id.id_conversation_checkbox_selectall);
        assertFalse(activity.findViewById(R.id.id_conversation_button_startbackup).isEnabled());
        // Two taps select row 0 and deselect it again, so nothing is selected when the backup
        // starts.
        clickRow(activity, 0);
        clickRow(activity, 0);
        click(activity, R.id.id_conversation_button_startbackup);
        runStartedService();
        TestHost.runUntil("the restore offer", () -> label(activity).equals(activity.getString(R.string.ui_button_label_restoredefaultsmsappfromq)));
        // An empty list also covers a table file that was never written.
        assertEquals(Collections.emptyList(), stored(ETableType.ETT_M_SMS, "body"));
        assertEquals(Collections.emptyList(), stored(ETableType.ETT_M_THREADS, "_id"));
    }

    /** A backup with the MMS, then the list opened again and a backup without: only the second one's rows stay. */
    @Test
    public void leavesTheMmsOutWhenItsBoxIsUnticked() throws Exception {
        ContactListActivity first = openContactList();
        click(first, R.id.id_conversation_button_startbackup);
        runStartedService();
        TestHost.runUntil("the restore offer", () -> label(first).equals(first.getString(R.string.ui_button_label_restoredefaultsmsappfromq)));
        assertTrue(desktop.tableFile(ETableType.ETT_M_PDU).exists());

        // The first list and home are closed fully before the home screen is built again.
        contactList.pause().stop().destroy();
        main.destroy();
        MainActivity home = openHome();
        click(home, R.id.id_main_linearlayout_backupsmstopc);
        // The permissions from the first pass still hold, so only the role request comes.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        main.pause().stop();
        ContactListActivity activity = showContactList(shadowOf(home).getNextStartedActivity());
        // Unticks the MMS box, which starts out ticked.
        click(activity, R.id.id_conversation_checkbox_mms);
        click(activity, R.id.id_conversation_button_startbackup);
        runStartedService();
        TestHost.runUntil("the restore offer", () -> label(activity).equals(activity.getString(R.string.ui_button_label_restoredefaultsmsappfromq)));
        // 5 and not 10: the second backup's SMS rows replace the first's.
        assertEquals(5, stored(ETableType.ETT_M_SMS, "body").size());
        assertFalse(desktop.tableFile(ETableType.ETT_M_PDU).exists());
        assertFalse(desktop.tableFile(ETableType.ETT_M_PART).exists());
    }

    /** The service runs one job at a time: an intent that comes while a backup runs is dropped. */
    @Test
    public void dropsAnIntentThatComesWhileABackupRuns() throws Exception {
        ContactListActivity activity = openContactList();
        Thread first;
        synchronized (desktop) {
            // The desktop stand-in answers nothing while this lock is held, so the backup stays at work.
            click(activity, R.id.id_conversation_button_startbackup);
            runStartedService();
            // The thread running the current job.
            first = SmsBackupService.backupTask;
            // A second backup intent reaches the same service while the first job waits on the
            // desktop's lock.
            service.withIntent(new Intent(activity, SmsBackupService.class).setAction("com.dalrovex.messagebackup.action.backupsmstopc"))
                    .startCommand(0, ++startId);
            // The same live thread shows that the second intent started no job.
            assertSame(first, SmsBackupService.backupTask);
            assertTrue(first.isAlive());
        }
        TestHost.runUntil("the restore offer", () -> label(activity).equals(activity.getString(R.string.ui_button_label_restoredefaultsmsappfromq)));
        // All five bodies appear once each, so the dropped intent added no copies.
        assertEquals(Arrays.asList("Alice again", "Bob again", "Carol here", "Hello Bob", "Hi Alice"), stored(ETableType.ETT_M_SMS, "body"));
    }

    /**
     * From the connected home screen through the permission and role requests, each granted, to
     * the conversation list filled by the service.
     */
    private ContactListActivity openContactList() {
        MainActivity home = openHome();
        click(home, R.id.id_main_linearlayout_backupsmstopc);
        // The order is checked: the contact permissions are requested before the SMS permissions.
        assertEquals(Arrays.asList(MainActivity.permissionsContact), answerPermissions(home, true));
        assertEquals(Arrays.asList(MainActivity.permissionsSMS), answerPermissions(home, true));
        // Grants the SMS role request.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The phone now reports this app as the default SMS app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(TestHost.app().getPackageName());

        main.pause().stop();
        return showContactList(shadowOf(home).getNextStartedActivity());
    }

    /** The conversation list the intent opens, filled by the service. */
    private ContactListActivity showContactList(Intent intent) {
        contactList = Robolectric.buildActivity(ContactListActivity.class, intent).setup();
        ContactListActivity activity = contactList.get();
        runStartedService();
        // Waits for rows on screen and for the service to go idle, so that later starts are not
        // dropped while a job runs.
        TestHost.runUntil("the conversation list", () -> list(activity).getChildCount() > 0 && !SmsBackupService.isServiceWorking());
        return activity;
    }

    /** Backs up the conversations of Alice and Carol, which the desktop interrupts, then taps Retry and waits for the end. */
    private void backUpTwoConversationsAndRetry() {
        ContactListActivity activity = openContactList();
        // Deselects Bob, leaving Alice's and Carol's conversations.
        clickRow(activity, 1);
        click(activity, R.id.id_conversation_button_startbackup);
        runStartedService();
        // The desktop's failure turns the button into the interrupted label.
        TestHost.runUntil("the retry offer", () -> label(activity).equals(activity.getString(R.string.ui_button_label_backup_interrupted)));

        // The same button now retries, which starts the service again.
        click(activity, R.id.id_conversation_button_backuping);
        runStartedService();
        TestHost.runUntil("the restore offer", () -> label(activity).equals(activity.getString(R.string.ui_button_label_restoredefaultsmsappfromq)));
    }

    /** The home screen connected to the desktop stand-in, with another app as the default SMS app. */
    private MainActivity openHome() {
        shadowOf(TestHost.app().getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_SMS);
        // Another app is the default SMS app, so the backup must request the role.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(MESSAGES_APP);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = main.get();
        // Waits for both sides to see the connection: the desktop's flag and the app's status
        // text.
        TestHost.runUntil("connected state", () -> desktop.isDeviceConnected()
                && TestHost.text(home, R.id.id_textview_statusvalue).equals(home.getString(R.string.ui_sync_details_label_server_connect)));
        return home;
    }

    /** The user answers the permission request the screen has just made; returns what it asked for. */
    private static List<String> answerPermissions(Activity activity, boolean granted) {
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            // Granted permissions are recorded before the callback, so checks made inside it see
            // them.
            TestHost.grant(permissions);
        }
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions, results);
        return Arrays.asList(permissions);
    }

    /** Starts the intent the app has just sent to SmsBackupService, on the one service instance. */
    private void runStartedService() {
        Intent intent = shadowOf(TestHost.app()).getNextStartedService();
        // Created once, so later intents reach the same service instance.
        if (service == null) {
            service = Robolectric.buildService(SmsBackupService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    /** The default SMS app before the backup: installed, with a launcher activity. */
    private static void installMessagesApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = MESSAGES_APP;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MESSAGES_APP;
        // The label that the restore note shows.
        info.applicationInfo.nonLocalizedLabel = "Messages";
        shadowOf(TestHost.app().getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(MESSAGES_APP, MESSAGES_APP + ".Main");
        shadowOf(TestHost.app().getPackageManager()).addActivityIfNotPresent(launcher);
        // A MAIN/LAUNCHER filter, so the app can find and open Messages' launcher activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(TestHost.app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private static void sms(int id, int thread, String body) {
        // Date 1000 times the id: ids 4 and 5 are newer than 1 and 2 in their threads, and each
        // message is received (type 1).
        TestHost.insert("content://sms", "_id", id, "thread_id", thread, "address", "+1555000" + thread, "body", body, "date", 1000 * id, "type", 1);
    }

    /** A file on the phone holding the text. */
    private static String file(String text) throws IOException {
        // Deleted on exit; the returned path serves as the row's _data.
        File file = File.createTempFile("phone", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The sorted values of one column in the rows the desktop stand-in stored for a table. */
    private List<String> stored(ETableType table, String column) throws IOException {
        List<String> values = new ArrayList<>();
        // A table the desktop never wrote reads as an empty list.
        if (desktop.tableFile(table).exists()) {
            for (String line : Files.readAllLines(desktop.tableFile(table).toPath())) {
                // Each line holds tab-separated cells of the form column=value.
                for (String cell : line.split("\t")) {
                    if (cell.startsWith(column + "=")) {
                        values.add(cell.substring(column.length() + 1));
                    }
                }
            }
        }
        // Sorting makes the checks independent of the order in which rows arrived.
        Collections.sort(values);
        return values;
    }

    private static RecyclerView list(ContactListActivity activity) {
        return activity.findViewById(R.id.id_conversation_recyclerview_contactlist);
    }

    /** Each listed conversation as "title|snippet", in list order. */
    private static List<String> rows(ContactListActivity activity) {
        List<String> rows = new ArrayList<>();
        // Reads only the laid-out children, in screen order.
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            View row = list(activity).getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.id_conversation_contactname)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.id_conversation_snippet)).getText());
        }
        return rows;
    }

    private static void clickRow(ContactListActivity activity, int position) {
        // Waits until the adapter has bound a view for that position.
        TestHost.runUntil("row " + position, () -> list(activity).findViewHolderForAdapterPosition(position) != null);
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The label of the button below the progress, "" while it is hidden. */
    private static String label(ContactListActivity activity) {
        View button = activity.findViewById(R.id.id_conversation_button_backuping);
        // A hidden button reads as "", which never matches any label that the waits expect.
        return button.getVisibility() == View.VISIBLE ? TestHost.text(activity, R.id.id_conversation_button_backuping) : "";
    }
}
