/*
 * Broadcast receiver that only writes a verbose log line for each broadcast it receives.
 */
package com.dalrovex.messagebackup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrovex.messagebackup.activity.MainActivity;

public class MReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.LogLog(Log.VERBOSE,"MReceiver onReceive");
    }
}
