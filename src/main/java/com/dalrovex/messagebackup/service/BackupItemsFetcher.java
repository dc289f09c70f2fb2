package com.dalrovex.messagebackup.service;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.mail.DataType;

/**
 * Runs the query BackupQueryBuilder builds for a data type on the content resolver.
 */
class BackupItemsFetcher {

    private final ContentResolver resolver;
    private final BackupQueryBuilder queryBuilder;

    BackupItemsFetcher(ContentResolver resolver, BackupQueryBuilder queryBuilder) {
        this.resolver = resolver;
        this.queryBuilder = queryBuilder;
    }

    ContentResolver getResolver() {
        return resolver;
    }

    /**
     * Null when the type has no query, or when the provider fails (missing or device-specific
     * providers, denied permission), so one failing type does not stop the others.
     */
    Cursor getItemsForDataType(DataType dataType, boolean invokePermissionDialog, boolean toContactList, String threadIds) {
        BackupQueryBuilder.Query query = queryBuilder.buildQueryForDataType(dataType, invokePermissionDialog, toContactList, threadIds);
        if (query == null) {
            return null;
        }
        try {
            return resolver.query(query.uri, query.projection, query.selection, query.selectionArgs, query.sortOrder);
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "getItemsForDataType " + dataType + " Exception: " + e.toString());
            return null;
        }
    }
}
