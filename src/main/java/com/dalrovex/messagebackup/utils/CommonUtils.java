package com.dalrovex.messagebackup.utils;

import android.content.Context;

/**
 * Access to the application context from code that has no context of its own, including worker
 * threads.
 */
public class CommonUtils {
    private static Context context = null;

    private CommonUtils() {
    }

    /**
     * Called once from App.onCreate; keeps the application context, never an activity.
     */
    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Null until App.onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * The app's text for a string resource id, in the current locale.
     */
    public static String getLanguage(int resId) {
        return context.getString(resId);
    }
}
