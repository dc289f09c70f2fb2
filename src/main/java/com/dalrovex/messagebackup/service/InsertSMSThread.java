package com.dalrovex.messagebackup.service;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Log;

import com.dalrovex.messagebackup.activity.MainActivity;

public class InsertSMSThread extends Thread {
    public static Context context;
    protected ContentValues values;

    public InsertSMSThread(Context context, ContentValues value) {
        this.context = context;
        this.values = value;
    }

    public void run() {
        try {
            MainActivity.LogLog(Log.VERBOSE,"InsertSMSThread run: " + values.toString());
            Uri uri = Telephony.Sms.Inbox.CONTENT_URI ;
            context.getContentResolver().insert(uri, values);
        }catch (Exception e) {
            e.printStackTrace();
            MainActivity.LogLog(Log.ERROR,"InsertSMSThread quit IOException: " + e.toString());
        }
    }
}
