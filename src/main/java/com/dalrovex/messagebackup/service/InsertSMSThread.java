/*
 * Inserts one prepared row of SMS columns into the Telephony inbox on its own thread. Any
 * exception is logged and swallowed.
 */
package com.dalrovex.messagebackup.service;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Telephony;
import android.util.Log;

import com.dalrovex.messagebackup.activity.MainActivity;

public class InsertSMSThread extends Thread {
    /**
     * Static, so each constructor call replaces the context for every instance, and run uses
     * whichever context was assigned last.
     */
    public static Context context;
    protected ContentValues values;

    public InsertSMSThread(Context context, ContentValues values) {
        this.context = context;
        this.values = values;
    }

    public void run() {
        try {
            MainActivity.LogLog(Log.VERBOSE,"InsertSMSThread run: " + values.toString());
            // Runs on this thread, not the receiver's, so the broadcast callback does not wait for
            // the provider insert.
            context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        }catch (Exception e) {
            e.printStackTrace();
            MainActivity.LogLog(Log.ERROR,"InsertSMSThread quit IOException: " + e.toString());
        }
    }
}
