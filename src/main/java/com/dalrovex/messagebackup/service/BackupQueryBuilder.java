/*
 * Turns a backup data type, two flags and an optional list of thread ids into a Query record
 * holding a provider URI, projection, selection, selection arguments and sort order.
 * buildQueryForDataType stores both flags in instance fields and then dispatches by type to a
 * private helper that reads them. The helpers therefore see the right flags only when reached
 * through that entry point. Most helpers share one selection recipe: a no-match condition when the
 * permission flag is set, otherwise an optional id-list filter, then an "_id > startTableID" bound
 * when the start id is positive.
 */
package com.dalrovex.messagebackup.service;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dalrovex.messagebackup.Consts;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.mail.DataType;

/**
 * Holds per-call flags as mutable state, so one instance reflects only the flags of its most
 * recent buildQueryForDataType call.
 */
class BackupQueryBuilder {

    /**
     * When true, helpers replace any thread filter with the no-match condition, so the query
     * reaches the provider but selects no rows.
     */
    private boolean invokePermissionDialog;
    /**
     * When true, the chat and file-transfer helpers skip the thread filter and request an extra
     * aggregate column instead of the default projection.
     */
    private boolean toContactList;

    /**
     * Null is passed both as the projection and as the selection arguments, so no column list and
     * no bound arguments are supplied to the query.
     */
    final String[] defaultProjection = null;
    final String defaultString = null;
    /**
     * A condition that is false for every row; a bound may still be appended to it, as in "1=0 and
     * _id > 5", and the query still matches nothing.
     */
    final String invokePermissionDialogSelectionString = "1=0";
    final String readTestSortOrderString = "";

    /**
     * Build the query for the given data type. Returns null for unsupported
     * types or on error.
     */
    public Query buildQueryForDataType(final DataType dataType, boolean invokePermissionDialog, boolean toContactList, String threadArrayString) {
        try {
            // The flags must be stored before the switch because every helper reads these fields
            // rather than taking them as parameters.
            this.invokePermissionDialog = invokePermissionDialog;
            this.toContactList = toContactList;

            // Each case passes the type's own startTableID, so a type whose start id is positive
            // is queried only for rows with a larger _id.
            switch (dataType) {
                case SMS:
                    return getQueryForSMS(threadArrayString, dataType.startTableID);
                case MMS:
                    return getQueryForMMS(threadArrayString, dataType.startTableID);
                case PART:
                    return getQueryForPART(dataType.startTableID);
                case PENDING:
                    return getQueryForPENDING(dataType.startTableID);
                case THREADS:
                    return getQueryForTHREADS(threadArrayString, dataType.startTableID);
                case THREADS2:
                    return getQueryForTHREADS2(threadArrayString, dataType.startTableID);
                case THREADSSMS:
                    return getQueryForTHREADSSMS(threadArrayString, dataType.startTableID);
                case SETTINGS:
                    return getQueryForSETTINGS();
                case CONTACTS:
                    return getQueryForCONTACTS(dataType.startTableID);
                case RAWCONTACTS:
                    return getQueryForRAWCONTACTS(dataType.startTableID);
                case DATA:
                    return getQueryForDATA(dataType.startTableID);
                case CANONICALADDRESSES:
                    return getQueryForCANONICALADDRESSES(dataType.startTableID);
                case GROUPS:
                    return getQueryForGROUPS(dataType.startTableID);
                case SIMINFO:
                    return getQueryForSimInfo(dataType.startTableID);
                case IMFT:
                    return getQueryForIMFT(threadArrayString, dataType.startTableID);
                case IMCHATS:
                    return getQueryForIMCHATS(threadArrayString, dataType.startTableID);
                case IMTHREADS:
                    return getQueryForIMTHREADS(threadArrayString, dataType.startTableID);

                // Types with no case here, like any helper that returns null, give the caller a
                // null Query.
                default:
                    return null;
            }
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "buildQueryForDataType Exception: " + e.toString());
            return null;
        }
    }

    /**
     * Immutable holder of the five query parts; the arrays are stored as given, with no copy.
     */
    static class Query {
        /**
         * The query URI
         */
        final Uri uri;
        /**
         * The columns selection
         */
        final String[] projection;
        /**
         * The rows filter
         */
        final String selection;
        /**
         * Stays null in every helper shown, so selections never contain placeholders.
         */
        final String[] selectionArgs;
        /**
         * Null or the default null string in every helper shown, so row order is left to the
         * provider.
         */
        final String sortOrder;

        Query(Uri uri, String[] projection,
              String selection, String[] selectionArgs, String sortOrder) {
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
        }
    }

    /**
     * For a thread list "3,7" and startTableID 120, the selection becomes "thread_id in (3,7) and
     * _id > 120"; with no list and start 0 it stays null.
     */
    private Query getQueryForSMS(String threadArrayString, long startTableID) {
        String selection = defaultString;
        if (invokePermissionDialog)
            selection = invokePermissionDialogSelectionString;
        else {
            // The id list is inserted verbatim between parentheses, so it must already be a
            // comma-separated list of ids; a null or empty string leaves the selection unfiltered.
            if (threadArrayString != null && threadArrayString.length() > 0) {
                selection = "thread_id in (" + threadArrayString + ")";
            }
        }
        // The length check decides between appending with " and " and starting a fresh condition,
        // so a null selection never turns into a leading "and".
        if (startTableID > 0) {
            if (selection != null && selection.length() > 0)
                selection += " and _id > " + startTableID;
            else
                selection = "_id > " + startTableID;
        }
        // The selection is built with the same steps as getQueryForSMS; only the provider URI
        // differs.
        return new Query(Consts.SMS_PROVIDER,
                defaultProjection, selection, defaultProjection, defaultString);
    }

    private Query getQueryForMMS(String threadArrayString, long startTableID) {
        String selection = defaultString;
        if (invokePermissionDialog)
            selection = invokePermissionDialogSelectionString;
        else {
            if (threadArrayString != null && threadArrayString.length() > 0) {
                selection = "thread_id in (" + threadArrayString + ")";
            }
        }
        if (startTableID > 0) {
            if (selection != null && selection.length() > 0)
                selection += " and _id > " + startTableID;
            else
                selection = "_id > " + startTableID;
        }
        return new Query(Consts.MMS_PROVIDER,
                defaultProjection, selection, defaultProjection, defaultString);
    }

    /**
     * PART has no thread filter, so only the permission condition and the start bound can restrict
     * it; with start 40 and no flag the selection is "_id > 40".
     */
    private Query getQueryForPART(long startTableID) {
        String selection = defaultString;
        if (invokePermissionDialog)
            selection = invokePermissionDialogSelectionString;
        if (startTableID > 0) {
            if (selection != null && selection.length() > 0)
                selection += " and _id > " + startTableID;
            else
                selection = "_id > " + startTableID;
        }
        return new Query(Consts.PART_PROVIDER,
                defaultProjection, selection, defaultProjection, defaultString);
    }

    /**
     * PENDING uses the same two-step selection as PART, against its own provider.
     */
    private Query getQueryForPENDING(long startTableID) {
        String selection = defaultString;
        if (invokePermissionDialog)
            selection = invokePermissionDialogSelectionString;
        if (startTableID > 0) {
            if (selection != null && selection.length() > 0)
                selection += " and _id > " + startTableID;
            else
                selection = "_id > " + startTableID;
        }
        return new Query(Consts.PENDING_PROVIDER,
                defaultProjection, selection, defaultProjection,
                defaultString);
    }

    /**
     * No start bound is applied here, so settings are always read in full unless the permission
     * flag yields the no-match condition.
     */
    private Query getQueryForSETTINGS() {
        return new Query(Consts.SETTINGS_PROVIDER, defaultProjection,
                invokePermissionDialog ? invokePermissionDialogSelectionString : null, defaultProjection,
                null);
    }

    /**
     * Here the thread list filters on _id itself, so with list "3,7" and start 5 the selection
     * reads "_id in (3,7) and _id > 5", which keeps only 7.
     */
    private Query getQueryForTHREADS(String threadArrayString, long startTableID) {
        String selection = defaultString;
        if (invokePermissionDialog)
            selection = invokePermissionDialogSelectionString;
        else {
            if (threadArrayString != null && threadArrayString.length() > 0) {
                selection = "_id in (" + threadArrayString + ")";
            }
        }
        if (startTableID > 0) {
            if (selection != null && selection.length() > 0)
                selection += " and _id > " + startTableID;
            else
                selection = "_id > " + startTableID;
        }
        return new Query(Consts.THREADS_PROVIDER,
                defaultProjection, selection, defaultProjection,
                defaultString);
    }

    /**
     * Same recipe as SMS, filtering on thread_id, against its own provider URI.
     */
    private Query getQueryForTHREADS2(String threadArrayString, long startTableID) {
        String selection = defaultString;
        if (invokePermissionDialog)
            selection = invokePermissionDialogSelectionString;
        else {
            if (threadArrayString != null && threadArrayString.length() > 0) {
                selection = "thread_id in (" + threadArrayString + ")";
            }
        }
        if (startTableID > 0) {
            if (selection != null && selection.length() > 0)
                selection += " and _id > " + startTableID;
            else
                selection = "_id > " + startTableID;
        }
        return new Query(Consts.THREADS2_PROVIDER,
                defaultProjection, selection, defaultProjection,
                defaultString);
    }

    /**
     * Unlike THREADS2, no start bound is appended, so every row of the selected threads is
     * returned on each call.
     */
    private Query getQueryForTHREADSSMS(String threadArrayString, long startTableID) {
        String selection = defaultString;
        if (invokePermissionDialog)
            selection = invokePermissionDialogSelectionString;
        else {
            if (threadArrayString != null && threadArrayString.length() > 0) {
                selection = "thread_id in (" + threadArrayString + ")";
            }
        }
        return new Query(Consts.THREADSSMS_PROVIDER,
                defaultProjection, selection, defaultProjection,
                defaultString);
    }

    /**
     * Every part except the URI is null, so this query has no filter, no projection and no sort
     * order.
     */
    private Query getQueryForDraft() {
        return new Query(Consts.DRAFT_PROVIDER,
                defaultProjection, defaultString, defaultProjection,
                defaultString);
    }

    /**
     * DATA, CONTACTS, RAWCONTACTS, CANONICALADDRESSES and GROUPS all use the PART recipe:
     * permission condition, then the optional start bound.
     */
    private Query getQueryForDATA(long startTableID) {
        String selection = defaultString;
        if (invokePermissionDialog)
            selection = invokePermissionDialogSelectionString;
        if (startTableID > 0) {
            if (selection != null && selection.length() > 0)
                selection += " and _id > " + startTableID;
            else
                selection = "_id > " + startTableID;
        }
        return new Query(Consts.DATA_PROVIDER,
                defaultProjection, selection, defaultProjection,
                defaultString);
    }

    private Query getQueryForCONTACTS(long startTableID) {
        String selection = defaultString;
        if (invokePermissionDialog)
            selection = invokePermissionDialogSelectionString;
        if (startTableID > 0) {
            if (selection != null && selection.length() > 0)
                selection += " and _id > " + startTableID;
            else
                selection = "_id > " + startTableID;
        }
        return new Query(Consts.CONTACTS_PROVIDER,
                defaultProjection, selection, defaultProjection,
                defaultString);
    }

    private Query getQueryForRAWCONTACTS(long startTableID) {
        String selection = defaultString;
        if (invokePermissionDialog)
            selection = invokePermissionDialogSelectionString;
        if (startTableID > 0) {
            if (selection != null && selection.length() > 0)
                selection += " and _id > " + startTableID;
            else
                selection = "_id > " + startTableID;
        }
        return new Query(Consts.RAWCONTACTS_PROVIDER,
                defaultProjection, selection, defaultProjection,
                defaultString);
    }

    private Query getQueryForCANONICALADDRESSES(long startTableID) {
        String selection = defaultString;
        if (invokePermissionDialog)
            selection = invokePermissionDialogSelectionString;
        if (startTableID > 0) {
            if (selection != null && selection.length() > 0)
                selection += " and _id > " + startTableID;
            else
                selection = "_id > " + startTableID;
        }
        return new Query(Consts.CANONICALADDRESSES_PROVIDER,
                defaultProjection, selection, defaultProjection,
                defaultString);
    }

    private Query getQueryForGROUPS(long startTableID) {
        String selection = defaultString;
        if (invokePermissionDialog)
            selection = invokePermissionDialogSelectionString;
        if (startTableID > 0) {
            if (selection != null && selection.length() > 0)
                selection += " and _id > " + startTableID;
            else
                selection = "_id > " + startTableID;
        }
        return new Query(Consts.GROUPS_PROVIDER,
                defaultProjection, selection, defaultProjection,
                defaultString);
    }

    private Query getQueryForSimInfo(long startTableID) {
        // On Android 10 (API 29) and newer this returns null, so SIMINFO yields no Query there,
        // just like an unsupported type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return null;
        String selection = defaultString;
        if (invokePermissionDialog)
            selection = invokePermissionDialogSelectionString;
        if (startTableID > 0) {
            if (selection != null && selection.length() > 0)
                selection += " and _id > " + startTableID;
            else
                selection = "_id > " + startTableID;
        }
        return new Query(Consts.SIMINFO_PROVIDER,
                defaultProjection, selection, defaultProjection,
                defaultString);
    }

    /**
     * The flag alone picks between the no-match condition and a null selection; no thread list or
     * start bound is involved.
     */
    private Query getQueryForIMFTTHUMBNAIL() {
        try {
            return new Query(Consts.IM_FT_THUMBNAIL_PROVIDER,
                    defaultProjection, invokePermissionDialog ? invokePermissionDialogSelectionString : defaultString, defaultProjection,
                    defaultString);
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "getQueryForIMFTTHUMBNAIL Exception: " + e.toString());
            return null;
        }
    }

    private Query getQueryForIMFTFILE() {
        try {
            return new Query(Consts.IM_FT_FILE_PROVIDER,
                    defaultProjection, invokePermissionDialog ? invokePermissionDialogSelectionString : defaultString, defaultProjection,
                    defaultString);
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "getQueryForIMFTFILE Exception: " + e.toString());
            return null;
        }
    }

    /**
     * The thread list and start id are accepted but not read; only the permission flag shapes the
     * selection.
     */
    private Query getQueryForTEST(String threadArrayString, long startTableID) {
        try {
            return new Query(Consts.TEST_PROVIDER,
                    defaultProjection, invokePermissionDialog ? invokePermissionDialogSelectionString : defaultString, defaultProjection,
                    defaultString);
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "getQueryForTEST Exception: " + e.toString());
            return null;
        }
    }


    /**
     * For a thread list "4" and start 9, with both flags false, the selection is "thread_id in (4)
     * and _id > 9".
     */
    private Query getQueryForIMCHATS(String threadArrayString, long startTableID) {
        try {
            String selection = defaultString;
            if (invokePermissionDialog)
                selection = invokePermissionDialogSelectionString;
            else if (!toContactList) {
                if (threadArrayString != null && threadArrayString.length() > 0) {
                    selection = "thread_id in (" + threadArrayString + ")";
                }
            }
            if (startTableID > 0) {
                if (selection != null && selection.length() > 0)
                    selection += " and _id > " + startTableID;
                else
                    selection = "_id > " + startTableID;
            }

            // The contact-list projection asks for all columns plus the largest date, aliased as
            // max_date.
            return new Query(Consts.IM_CHATS_PROVIDER,
                    toContactList ? new String[]{"*", "max(date) as max_date"} : defaultProjection, selection, defaultProjection,
                    defaultString);
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "getQueryForIMCHATS Exception: " + e.toString());
            return null;
        }
    }

    /**
     * Builds its selection and projection exactly as getQueryForIMCHATS does, against the
     * file-transfer provider.
     */
    private Query getQueryForIMFT(String threadArrayString, long startTableID) {
        try {
            String selection = defaultString;
            if (invokePermissionDialog)
                selection = invokePermissionDialogSelectionString;
            else if (!toContactList) {
                if (threadArrayString != null && threadArrayString.length() > 0) {
                    selection = "thread_id in (" + threadArrayString + ")";
                }
            }
            if (startTableID > 0) {
                if (selection != null && selection.length() > 0)
                    selection += " and _id > " + startTableID;
                else
                    selection = "_id > " + startTableID;
            }

            return new Query(Consts.IM_FT_PROVIDER,
                    toContactList ? new String[]{"*", "max(date) as max_date"} : defaultProjection, selection, defaultProjection,
                    defaultString);
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "getQueryForIMFT Exception: " + e.toString());
            return null;
        }
    }

    private Query getQueryForIMTHREADS(String threadArrayString, long startTableID) {
        String selection = defaultString;
        if (invokePermissionDialog)
            selection = invokePermissionDialogSelectionString;
        else {
            if (threadArrayString != null && threadArrayString.length() > 0) {
                // IM threads are matched by normal_thread_id, so the list carries the same thread
                // ids used by the other types.
                selection = "normal_thread_id in (" + threadArrayString + ")";
            }
        }
        if (startTableID > 0) {
            if (selection != null && selection.length() > 0)
                selection += " and _id > " + startTableID;
            else
                selection = "_id > " + startTableID;
        }
        // Only the Query construction is guarded; an error there is logged and gives null, like
        // the other IM helpers.
        try {
            return new Query(Consts.IM_THREADS_PROVIDER,
                    defaultProjection, selection, defaultProjection,
                    defaultString);
        } catch (Exception e) {
            MainActivity.LogLog(Log.ERROR, "getQueryForIMTHREADS Exception: " + e.toString());
            return null;
        }
    }


}
