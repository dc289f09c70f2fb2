package com.dalrovex.messagebackup.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Telephony;

import java.util.List;

public class DefaultSMSAppUtils {
    /**
     * The default SMS app before this app asked for the role, and its label. MainActivity sets
     * them before the request; ContactListActivity hands the role back to this package.
     */
    public static String originalMessageAppPackageName = "";
    public static String originalMessageAppAppName = "";

    private DefaultSMSAppUtils() {
    }

    public static DefaultSMSAppUtils getInstance() {
        return DefaultSMSAppUtilsHolder.INSTANCE;
    }

    private static class DefaultSMSAppUtilsHolder {
        private static final DefaultSMSAppUtils INSTANCE = new DefaultSMSAppUtils();
    }

    /**
     * The package of the current default SMS app, or null when there is none.
     */
    public String getCurrentDefaultSMSApp(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    /**
     * Another installed app that can be the default SMS app, for when the current default is
     * unknown or is this app. A system app is preferred; "" when there is none.
     */
    public String getOriginalMessageAppPackageName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION), 0);
        String found = "";
        for (ResolveInfo info : receivers) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(context.getPackageName())) {
                continue;
            }
            if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return packageName;
            }
            if (found.length() == 0) {
                found = packageName;
            }
        }
        return found;
    }
}
