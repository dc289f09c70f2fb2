package com.dalrovex.messagebackup.service;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * The intent that opens the package installer on a downloaded APK.
 */
class CompatInstallUtil {

    private CompatInstallUtil() {
    }

    /**
     * The caller sets the APK's uri and type, and may start the intent from a receiver, hence the
     * new task. The read grant lets the installer open a FileProvider uri.
     */
    static Intent getCompatInstallIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
