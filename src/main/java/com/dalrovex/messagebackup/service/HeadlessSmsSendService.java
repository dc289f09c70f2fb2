/*
 * Job service whose onHandleWork ignores the intent, so queued work ends without action.
 */
package com.dalrovex.messagebackup.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

public class HeadlessSmsSendService extends JobIntentService {

    @Override
    public void onHandleWork(Intent intent) {
    }
}
