/*
 * Stores an incoming SMS in the inbox provider, but only when this app is not the current default
 * SMS app. It reads the PDUs from the broadcast extras and decodes each part. Bodies are joined in
 * order, and the sender and sent time are taken from the last decoded part. The resulting
 * ContentValues row goes to a new InsertSMSThread, so the insert runs off the receiver thread.
 */
package com.dalrovex.messagebackup.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.utils.DefaultSMSAppUtils;

/**
 *  compatible for non default app
 */
public class SNonDefaultReceiver extends BroadcastReceiver{
    /**
     * Holds only the most recently started thread. Each broadcast replaces the reference, and
     * earlier threads keep running on their own.
     */
    private static InsertSMSThread insertSMSThread;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The default SMS app gets SMS_DELIVER too, and SReceiver stores that one.
            if (context.getPackageName().equals(DefaultSMSAppUtils.getInstance().getCurrentDefaultSMSApp(context))) {
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Without a "subscription" extra the stored SUBSCRIPTION_ID is
                // INVALID_SUBSCRIPTION_ID.
                Integer subscriptionId = bundle.getInt("subscription", SubscriptionManager.INVALID_SUBSCRIPTION_ID);

                SmsMessage[] msgs = null;
                Object[] pdus = null;
                // From TIRAMISU the typed getSerializable overload is used; older levels use the
                // untyped call with a cast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pdus = bundle.getSerializable("pdus", Object[].class);
                } else {
                    pdus = (Object[]) bundle.getSerializable("pdus");
                }
                String sms_from = "";
                String messageBody = "";
                long msgDate = 0;

                if (pdus != null) {
                    msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < msgs.length; i++) {
                        // The decoding call that takes a format exists only from M on. On lower
                        // levels the slot stays null, and the null check below skips that part.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String format = bundle.getString("format");
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i],format);
                        }

                        if (msgs[i] != null) {
                            sms_from = msgs[i].getDisplayOriginatingAddress();
                            // Parts are joined in PDU order, so parts "Hel" and "lo" give "Hello".
                            // Sender and msgDate are overwritten by each part, so the last
                            // non-null part wins.
                            messageBody += msgs[i].getDisplayMessageBody();
                            msgDate = msgs[i].getTimestampMillis();
                        }
                    }
                    // Built whenever pdus is non-null, even if it is empty or no part decoded. In
                    // that case the address and body are empty and DATE_SENT is 0.
                    ContentValues values = new ContentValues();
                    // DATE is the device time at receipt, while DATE_SENT is the timestamp carried
                    // in the PDU.
                    values.put(Telephony.Sms.DATE, System.currentTimeMillis());
                    values.put(Telephony.Sms.ADDRESS, sms_from);
                    values.put(Telephony.Sms.BODY, messageBody);
                    values.put(Telephony.TextBasedSmsColumns.DATE_SENT, msgDate);

                    values.put(Telephony.TextBasedSmsColumns.SUBSCRIPTION_ID, subscriptionId);
                    // This creator value differs from the one SReceiver writes, so rows from the
                    // two receivers can be told apart.
                    values.put(Telephony.TextBasedSmsColumns.CREATOR, "com.dalrovex.messagebackup2");
                    insertSMSThread = new InsertSMSThread(context, values);
                    insertSMSThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MainActivity.LogLog(Log.ERROR,"SNonDefaultReceiver onReceive");
        }
    }
}
