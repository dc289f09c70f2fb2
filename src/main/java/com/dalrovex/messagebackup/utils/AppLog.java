package com.dalrovex.messagebackup.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The app's log file in its external files folder, the file that "send log to PC" reads. Each
 * opening adds to the lines already in the file.
 */
public class AppLog {
    public static final String FILE_NAME = "tanseesmsbackup.log";
    private PrintWriter writer = null;

    public AppLog(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        try {
            if (externalFilesDir != null) {
                writer = new PrintWriter(new FileWriter(new File(externalFilesDir, FILE_NAME), true));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void write(String message) {
        if (writer != null) {
            writer.println(message);
            writer.flush();
        }
    }

    public synchronized void close() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }
}
