/*
 * Checks that a conversation dated today shows only its time, formatted by the device's 12- or
 * 24-hour setting, also under a locale whose 12-hour pattern differs from English.
 */
package com.dalrovex.messagebackup;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.model.Conversation;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationDateTest {

    /**
     * Writes the clock setting into the test app's system settings, then builds a conversation
     * stamped today at 14:05 and returns its date text.
     */
    private static String dateShownFor(String timeFormat) {
        MainActivity.applicationContext = TestHost.app();
        Settings.System.putString(TestHost.app().getContentResolver(), Settings.System.TIME_12_24, timeFormat);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 14);
        today.set(Calendar.MINUTE, 5);
        return new Conversation(1, today.getTimeInMillis(), false, false, false, "Hi", "", "", "1", 1).getDateString();
    }

    @Test
    public void todaysMessageShowsTheTimeInTheDevicesClockFormat() {
        // Newer formatters put a narrow no-break space before PM; replacing it with a plain space
        // keeps the expectation the same across them.
        assertEquals("2:05 PM", dateShownFor("12").replace('\u202f', ' '));
        assertEquals("14:05", dateShownFor("24"));
        // Croatian writes two-digit 12-hour hours ("hh:mm a").
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("hr", "HR"));
        try {
            assertEquals("14:05", dateShownFor("24"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
