package com.dalrovex.messagebackup.service;

import android.database.Cursor;
import android.util.Log;

import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.mail.DataType;

import java.util.EnumSet;

public class BulkFetcher {

    private BackupItemsFetcher itemsFetcher;

    public BulkFetcher(final BackupItemsFetcher itemsFetcher) {
        this.itemsFetcher = itemsFetcher;
    }

    /**
     * Requests one cursor per type in EnumSet order, which follows the enum's declaration order. A
     * type whose cursor is null is left out. If anything throws, the cursors opened so far are
     * closed and the method returns null instead of a partial set.
     */
    public BackupCursors fetch(EnumSet<DataType> dataTypes,
                                              boolean invokePermissionDialog, boolean toContactList, String fetcherThreadIdListString) {
        BackupCursors cursors = new BackupCursors();
        try {

            for (DataType dataType : dataTypes) {
                MainActivity.LogLog(Log.VERBOSE, "BackupCursors fetch: " + dataType.toString());
                Cursor c = itemsFetcher.getItemsForDataType(dataType, invokePermissionDialog, toContactList, fetcherThreadIdListString);
                if (c == null) continue;

                cursors.add(dataType, c);
            }

            return cursors;
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "BackupCursors Exception: " + e.toString());
            cursors.close();
            return null;
        }
    }
}
