/*
 * Runs the WhatsApp backup as a user does. The home screen connects to the desktop object, and its
 * WhatsApp button opens WATypeListActivity, which lists the backup files found in the phone's
 * shared storage. The start button hands the chosen file and key to SmsBackupService, which sends
 * them to the desktop. Started activities and services are not run by themselves here: open()
 * builds each started screen on the screens stack, and deliverServiceIntent() passes each started
 * service intent to a single service instance. setUp grants the permissions and all-files access
 * and adds one contact. The tests then check the files the desktop stored and the calls it logged.
 */
package com.dalrovex.messagebackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.activity.WATypeListActivity;
import com.dalrovex.messagebackup.activity.WATypeNoneActivity;
import com.dalrovex.messagebackup.service.ServerWaitingThread;
import com.dalrovex.messagebackup.service.SmsBackupService;
import com.dalrovex.messagebackup.thift.ETableType;

import desktopstandin.DesktopStandIn;
import devicestandin.PhoneDataProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Backing up the phone's WhatsApp backup files to the desktop program, as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppBackupJobTest {
    /**
     * 64 hex characters, the key length the app checks.
     */
    private static final String KEY = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    /** 64 characters, as the app checks, that the desktop does not take for a key. */
    private static final String WRONG_KEY = KEY.replace('a', 'x');

    private DesktopStandIn desktop;
    /**
     * Activities in the order they were opened; the last one is on top.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ServiceController<SmsBackupService> service;
    /**
     * Rises with each delivered intent, since every onStartCommand gets a new start id.
     */
    private int startId = 0;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.connectWifi();
        TestHost.grant(MainActivity.permissionsCommon);
        TestHost.grant(MainActivity.permissionsContact);
        TestHost.grantAllFilesAccess();
        PhoneDataProvider.register();
        ContentValues contact = new ContentValues();
        // One contact, so the contacts table sent to the desktop can be searched for this name.
        contact.put("_id", 1);
        contact.put("display_name", "Ann Lee");
        TestHost.app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        desktop = TestHost.startDesktop("whatsapp");
    }

    @After
    public void tearDown() {
        // Every test opens at least the home screen, so the list has a last element. Only the top
        // screen is still resumed, because open() paused and stopped the ones below it, so the top
        // one is stopped before all are destroyed.
        ActivityController<?> top = screens.get(screens.size() - 1);
        top.pause().stop();
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        if (service != null) {
            service.destroy();
        }
        TestHost.reset();
        desktop.stop();
    }

    /** A file of the phone's WhatsApp folder (Android/media/com.whatsapp/WhatsApp/...). */
    private File whatsAppFile(String path, String content, long modified) throws Exception {
        // Under getExternalStorageDirectory(), which grantAllFilesAccess has pointed at a
        // temporary folder.
        File file = new File(Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp/WhatsApp/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // The modified time is set explicitly so that a test can make one database newer than
        // another.
        file.setLastModified(modified);
        return file;
    }

    /** Opens the screen an intent asks for, over the one shown, as the system does. */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails the test if the app started a different screen from the one expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<?> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null) {
            // The screen below is paused before the new one is set up and stopped after it, in the
            // order the platform uses when one activity covers another.
            below.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        if (below != null) {
            below.stop();
        }
        return controller.get();
    }

    /** Hands the service the intent the screen started it with, as the system does. */
    private void deliverServiceIntent() {
        // Waits until the previous command has finished, so the intents are handled one after
        // another.
        TestHost.runUntil("service idle", () -> !SmsBackupService.isServiceWorking());
        Intent intent = shadowOf(TestHost.app()).getNextStartedService();
        // Created once and then reused, so later intents reach the same instance, as they do with
        // a running service.
        if (service == null) {
            service = Robolectric.buildService(SmsBackupService.class, intent).create();
        }
        service.get().onStartCommand(intent, 0, ++startId);
    }

    private WATypeListActivity openBackupList() {
        MainActivity home = open(MainActivity.class, new Intent(TestHost.app(), MainActivity.class));
        // The wait covers both the desktop seeing the phone and the WhatsApp button becoming
        // visible.
        TestHost.runUntil("connected", () -> desktop.isDeviceConnected()
                && home.findViewById(R.id.id_main_linearlayout_backupwhatsapptopc).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.id_main_linearlayout_backupwhatsapptopc).performClick();
        WATypeListActivity list = open(WATypeListActivity.class, shadowOf(home).getNextStartedActivity());
        // The list screen started the service when it opened, so that intent is delivered here.
        deliverServiceIntent();
        return list;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private void startBackup(WATypeListActivity list, String key) {
        ((TextView) list.findViewById(R.id.id_watypelist_edittext_key)).setText(key);
        list.findViewById(R.id.id_watypelist_button_startbackup).performClick();
        deliverServiceIntent();
    }

    private void waitForRows(WATypeListActivity list, int count) {
        RecyclerView rows = list.findViewById(R.id.id_watypelist_recyclerview_watypelist);
        // The RecyclerView's child count is the number of rows laid out, which the tests take as
        // the number of backups listed.
        TestHost.runUntil(count + " backups listed", () -> rows.getChildCount() == count);
    }

    private void waitForButton(WATypeListActivity list, int label) {
        TestHost.runUntil(list.getString(label), () -> TestHost.text(list, R.id.id_watypelist_button_backuping).equals(list.getString(label)));
    }

    @Test
    public void backsUpThePickedWhatsAppBackupWithItsFolderToTheDesktop() throws Exception {
        // The newest database, an older one that the user picks, and a media file. The picked
        // database and the Media folder must reach the desktop, and the newest database must not.
        whatsAppFile("Databases/msgstore.db.crypt15", "newest database", 2_000_000_000_000L);
        File picked = whatsAppFile("Databases/msgstore-2024-05-01.1.db.crypt15", "older database", 1_700_000_000_000L);
        whatsAppFile("Media/IMG-0001.jpg", "picture bytes", 1_700_000_000_000L);
        WATypeListActivity list = openBackupList();
        // Two rows for the two databases; the media file is not listed as a backup.
        waitForRows(list, 2);

        ((RecyclerView) list.findViewById(R.id.id_watypelist_recyclerview_watypelist)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 1 is the older database, as the logged start call below confirms.
        startBackup(list, KEY);
        waitForButton(list, R.string.ui_button_label_backup_finish);

        assertEquals(list.getString(R.string.status_backup_done_details2), TestHost.text(list, R.id.id_watypelist_textview_status));
        // The stored name ends in .krypt15 where the phone's file ends in .crypt15.
        assertEquals("older database", read(desktop.storedFile("/WhatsApp/Databases/msgstore-2024-05-01.1.db.krypt15")));
        assertEquals("picture bytes", read(desktop.storedFile("/WhatsApp/Media/IMG-0001.jpg")));
        assertFalse(desktop.storedFile("/WhatsApp/Databases/msgstore.db.krypt15").exists());
        assertTrue(read(desktop.tableFile(ETableType.ETT_C_CONTACTS)).contains("Ann Lee"));
        List<String> calls = Files.readAllLines(desktop.backupFile().toPath());
        // The start call carries the type, the key and the picked file's absolute path as first.
        assertTrue(calls.toString(), calls.contains("BackupStartWhatsapp type=2 key=" + KEY + " first=" + picked.getAbsolutePath()));
        assertEquals("BackupFinishWhatsapp true key=valid", calls.get(calls.size() - 1));
    }

    @Test
    public void aFolderThatCannotBeListedLeavesTheOtherBackupsListed() throws Exception {
        whatsAppFile("Databases/msgstore.db.crypt15", "database", 1_700_000_000_000L);
        // A plain file where a folder is expected, so File.listFiles() on it returns null. The
        // other two databases, one of them in the Business folder, must still be listed.
        File unlistable = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Databases");
        unlistable.getParentFile().mkdirs();
        assertTrue(unlistable.createNewFile());
        File business = new File(Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp.w4b/WhatsApp Business/Databases/msgstore.db.crypt15");
        business.getParentFile().mkdirs();
        Files.write(business.toPath(), "business database".getBytes(StandardCharsets.UTF_8));

        waitForRows(openBackupList(), 2);
    }

    @Test
    public void withoutABackupTheGuideOpensAndItsButtonChecksAgain() throws Exception {
        WATypeListActivity list = openBackupList();
        // The guide opens only after the search finds nothing, so the test waits for the started
        // activity before taking it.
        TestHost.runUntil("the guide", () -> shadowOf(list).peekNextStartedActivity() != null);
        WATypeNoneActivity guide = open(WATypeNoneActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals(guide.getString(R.string.ui_watypenone_nobackupdetected), ShadowToast.getTextOfLatestToast());
        assertEquals(guide.getString(R.string.ui_label_watypenone_title1), TestHost.text(guide, R.id.id_watypenone_textview_content));

        // A database now appears while the guide is open, so its check button reopens the list,
        // which finds one row.
        whatsAppFile("Databases/msgstore.db.crypt15", "database", 1_700_000_000_000L);
        guide.findViewById(R.id.id_watypenone_button_checkwhatsappbackup).performClick();
        WATypeListActivity again = open(WATypeListActivity.class, shadowOf(guide).getNextStartedActivity());
        deliverServiceIntent();
        waitForRows(again, 1);
    }

    @Test
    public void aWrongKeyAsksForAnotherAndTheRetryWithTheRightKeyFinishes() throws Exception {
        whatsAppFile("Databases/msgstore.db.crypt15", "database", 1_700_000_000_000L);
        WATypeListActivity list = openBackupList();
        waitForRows(list, 1);

        // WRONG_KEY has 64 characters, so it passes the app's length check and is refused by the
        // desktop.
        startBackup(list, WRONG_KEY);
        waitForButton(list, R.string.ui_button_label_backup_64digitkeyinvalid);
        assertEquals(View.VISIBLE, list.findViewById(R.id.id_watypelist_cardview_key2).getVisibility());
        assertEquals(list.getString(R.string.status_backup_64digitkeyinvalid), TestHost.text(list, R.id.id_watypelist_textview_status));

        ((TextView) list.findViewById(R.id.id_watypelist_edittext_key2)).setText(KEY);
        // The button that shows the invalid-key label also starts the retry, with the key from the
        // second field.
        list.findViewById(R.id.id_watypelist_button_backuping).performClick();
        deliverServiceIntent();
        waitForButton(list, R.string.ui_button_label_backup_finish);
        assertEquals(list.getString(R.string.status_backup_done_details2), TestHost.text(list, R.id.id_watypelist_textview_status));
        List<String> calls = Files.readAllLines(desktop.backupFile().toPath());
        assertEquals("BackupFinishWhatsapp true key=valid", calls.get(calls.size() - 1));
        // The desktop keeps the corrected key from the retry.
        assertEquals(KEY, desktop.getWhatsappKey());
    }

    @Test
    public void aDeniedContactsPermissionIsAskedForAgainByItsButton() throws Exception {
        // Denied before the list opens, so the start button asks for the contacts permissions.
        shadowOf(TestHost.app()).denyPermissions(MainActivity.permissionsContact);
        whatsAppFile("Databases/msgstore.db.crypt15", "database", 1_700_000_000_000L);
        WATypeListActivity list = openBackupList();
        waitForRows(list, 1);
        ((TextView) list.findViewById(R.id.id_watypelist_edittext_key)).setText(KEY);
        list.findViewById(R.id.id_watypelist_button_startbackup).performClick();
        ShadowActivity.PermissionsRequest refused = shadowOf(list).getLastRequestedPermission();
        // The result is delivered by hand, as the user's refusal of the request.
        list.onRequestPermissionsResult(refused.requestCode, refused.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitForButton(list, R.string.ui_button_label_missingpermission_contact);

        list.findViewById(R.id.id_watypelist_button_backuping).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(list).getLastRequestedPermission();
        // A new request object shows that the button asks again instead of reusing the refused
        // result.
        assertNotSame(refused, again);
        list.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once both are granted, the backup reaches the service and finishes.
        deliverServiceIntent();
        waitForButton(list, R.string.ui_button_label_backup_finish);
    }

    @Test
    public void aKeyRetryAfterTheDesktopClosedShowsAnError() throws Exception {
        whatsAppFile("Databases/msgstore.db.crypt15", "database", 1_700_000_000_000L);
        WATypeListActivity list = openBackupList();
        waitForRows(list, 1);
        startBackup(list, WRONG_KEY);
        waitForButton(list, R.string.ui_button_label_backup_64digitkeyinvalid);

        desktop.stop();
        // The test waits until the app has cleared the desktop's address before retrying the key.
        TestHost.runUntil("desktop gone", () -> ServerWaitingThread.serverIP.isEmpty());
        ((TextView) list.findViewById(R.id.id_watypelist_edittext_key2)).setText(KEY);
        list.findViewById(R.id.id_watypelist_button_backuping).performClick();
        deliverServiceIntent();
        // A retry with no desktop ends in this status text.
        TestHost.runUntil("the error", () -> TestHost.text(list, R.id.id_watypelist_textview_status).equals("Examplesoft program on computer is out of date"));
    }

    @Test
    public void aRefusalOfTheDesktopIsShown() throws Exception {
        whatsAppFile("Databases/msgstore.db.crypt15", "database", 1_700_000_000_000L);
        // Set before the list opens; the desktop's refusal text must reach the status line
        // unchanged.
        desktop.setRefusal("The desktop program is busy");
        WATypeListActivity list = openBackupList();
        waitForRows(list, 1);

        startBackup(list, KEY);
        TestHost.runUntil("the refusal", () -> TestHost.text(list, R.id.id_watypelist_textview_status).equals("The desktop program is busy"));
        // The backing-up panel stays visible, showing the refusal.
        assertEquals(View.VISIBLE, list.findViewById(R.id.id_watypelist_relativelayout_backuping).getVisibility());
    }
}
