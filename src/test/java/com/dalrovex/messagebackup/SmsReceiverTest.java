/*
 * Checks that an incoming SMS broadcast built from one fixed 3gpp PDU ends up as a row in the
 * phone's SMS inbox, read back through the app's content resolver. PhoneDataProvider.register()
 * runs before each test. Each test polls with TestHost.runUntil, which idles the main looper,
 * instead of asserting right after onReceive. The second test changes the default SMS package to
 * check which of the two receivers writes the row.
 */
package com.dalrovex.messagebackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;

import com.dalrovex.messagebackup.service.SNonDefaultReceiver;
import com.dalrovex.messagebackup.service.SReceiver;

import devicestandin.PhoneDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
    /**
     * A GSM SMS-DELIVER as the radio hands it over: service centre +31624000000, sender
     * +31641600986, 7-bit text "How are you?", centre time stamp 02-08-26 19:37:41 (zone 0).
     */
    private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    @Before
    public void setUp() {
        PhoneDataProvider.register();
    }

    @Test
    public void addsADeliveredMessageToTheInbox() {
        // The intent carries the PDU under the "pdus" extra with format "3gpp", the extras the
        // platform's SMS broadcasts use.
        new SReceiver().onReceive(TestHost.app(), message(Telephony.Sms.Intents.SMS_DELIVER_ACTION));

        // Waits for exactly one row. If the message were stored twice, the count would pass 1 and
        // the wait would time out after 20 seconds.
        TestHost.runUntil("the inbox row", () -> inboxCount() == 1);
        try (Cursor inbox = TestHost.app().getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, null, null, null, null)) {
            assertTrue(inbox.moveToFirst());
            assertEquals("+31641600986", inbox.getString(inbox.getColumnIndexOrThrow(Telephony.Sms.ADDRESS)));
            assertEquals("How are you?", inbox.getString(inbox.getColumnIndexOrThrow(Telephony.Sms.BODY)));
            assertEquals("+31624000000", inbox.getString(inbox.getColumnIndexOrThrow(Telephony.Sms.SERVICE_CENTER)));
            // A fixed value, so DATE_SENT must come from the PDU's time stamp and not from the
            // time of reception.
            assertEquals(1030390661000L, inbox.getLong(inbox.getColumnIndexOrThrow(Telephony.Sms.DATE_SENT)));
        }
    }

    /** SMS_RECEIVED reaches every app that may receive SMS; the default one stores only SMS_DELIVER. */
    @Test
    public void theReceivedBroadcastStoresTheMessageOnlyWhileTheAppIsNotTheDefault() throws Exception {
        // With this app as the default, SNonDefaultReceiver must store nothing and SReceiver must
        // store the single row.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(TestHost.app().getPackageName());
        new SNonDefaultReceiver().onReceive(TestHost.app(), message(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        new SReceiver().onReceive(TestHost.app(), message(Telephony.Sms.Intents.SMS_DELIVER_ACTION));
        TestHost.runUntil("the inbox row", () -> inboxCount() > 0);
        // Gives a late second insert time to appear; without the pause the check for exactly one
        // row could pass before a duplicate lands.
        Thread.sleep(300);
        assertEquals(1, inboxCount());

        // Another package is now the default, so the SMS_RECEIVED copy is the one this app must
        // store, giving the second row.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.messages");
        new SNonDefaultReceiver().onReceive(TestHost.app(), message(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        TestHost.runUntil("the second inbox row", () -> inboxCount() == 2);
    }

    /**
     * The pdus extra is an Object[] of byte arrays, one per PDU; a single-part message needs only
     * one.
     */
    private static Intent message(String action) {
        return new Intent(action).putExtra("pdus", new Object[] {bytes(PDU)}).putExtra("format", "3gpp");
    }

    private static int inboxCount() {
        try (Cursor inbox = TestHost.app().getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, null, null, null, null)) {
            return inbox.getCount();
        }
    }

    /**
     * Two hex digits make one byte. For "07F0", i=0 parses "07" to 7, and i=1 parses "F0" to 240,
     * which the cast stores as -16. A string of odd length drops its last digit.
     */
    private static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
