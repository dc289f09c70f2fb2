package com.dalrovex.messagebackup.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.dalrovex.messagebackup.App;
import com.dalrovex.messagebackup.activity.ContactListActivity;
import com.dalrovex.messagebackup.activity.MainActivity;
import com.dalrovex.messagebackup.model.AndroidPhoneData;
import com.dalrovex.messagebackup.service.state.BackupState;
import com.dalrovex.messagebackup.thift.STableCell;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.locks.Lock;

/**
 * Background thread that reads phone content-provider tables into cell maps and hands progress
 * states to the main thread through mainHandler.
 */
class BackupTask extends Thread {

    private BackupStatePostRunnable myRunnable = null;
    private Handler mainHandler;

    /**
     * Queue of states shared between this thread and the main thread. lock must be assigned before
     * either method runs, and both methods hold it for the whole queue access.
     */
    class BackupStatePostRunnable implements Runnable {
        private Queue<BackupState> states = null;
        public Lock lock = null;

        /**
         * Drains every queued state in one run, so a later post of the same runnable may find the
         * queue empty and do nothing. states is non-null here because post() always enqueues
         * before posting.
         */
        @Override
        public void run() {
            try {
                lock.lock();
                while (states.size() > 0) {
                    BackupState state = states.poll();

                    // A null element can only come from a direct addBackupState(null), since
                    // post() filters nulls out. It is logged and dropped rather than passed to
                    // App.post.
                    if (state != null) {
                        App.post(state);
                    }
                    else {
                        MainActivity.LogLog(2, "BackupTask BackupStatePostRunnable run error; " + String.valueOf(state) + "; " + String.valueOf(states.size()));
                    }
                }
            }
            finally {
                lock.unlock();
            }
        }

        /**
         * The queue is created lazily under the lock. A null state is logged but still enqueued,
         * because LinkedList accepts nulls; run() then discards it.
         */
        public void addBackupState(BackupState state) {
            try {
                lock.lock();

                if (states == null) {
                    states = new LinkedList<BackupState>();
                }
                if (state == null) {
                    MainActivity.LogLog(2, "BackupTask BackupStatePostRunnable addBackupState error; " + String.valueOf(state) );
                }
                states.offer(state);
            }
            finally {
                lock.unlock();
            }
        }
    }

    /**
     * Adds one cell per present column of every address row for message stringMsgID. Keys start at
     * TableRow and rise by one per added cell. Returns null when the query yields no cursor,
     * otherwise always "".
     */
    private String getMmsAddress(String stringMsgID, int TableRow, Integer TableID, Map<Integer,STableCell> A) {
        //URI:  content://mms/<id>/addr

        Uri AddrUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AddrUri = Telephony.Mms.Addr.getAddrUriForMessage(stringMsgID);
        }
        else {
            AddrUri = Uri.parse("content://mms/" + stringMsgID + "/addr");
        }

        try (Cursor cursor = MainActivity.applicationContext.getContentResolver().query(AddrUri, null, null, null, null)) {
            if (cursor == null) {
                MainActivity.LogLog(6, "getMmsAddress Null");
                return null;
            }

            // CursorIndex is appended to each column name, so the cells of the second address row
            // read "mmsaddress_type-1", "mmsaddress_address-1" and so on.
            int CursorIndex = 0;
            while (cursor.moveToNext()) {
                if (CursorIndex > 1) {
                    MainActivity.LogLog(2, "TableRow.size() cursorIndex > 0: ");
                }

                String md;

                int index = cursor.getColumnIndex("type");
                if (index > -1) {
                    long d = cursor.getInt(index);
                    // The type cell is always added, even when zero. Cell type 1 carries the value
                    // in the numeric field and 3 carries it in the string field.
                    STableCell tc = new STableCell(TableRow, TableID, 1, "mmsaddress_type-" + String.valueOf(CursorIndex), true, d, 0, "", null);

                    // An existing key is only logged; put then replaces that cell.
                    if (A.containsKey(TableRow)) {
                        MainActivity.LogLog(6, "TableRow.size()TableRow.size()TableRow.size()TableRow.size(): " + String.valueOf(A.size()) + ";" + String.valueOf(TableRow));
                    }
                    A.put(TableRow, tc);
                    // TableRow is a by-value parameter, so these increments never reach the
                    // caller.
                    TableRow++;
                }

                index = cursor.getColumnIndex("msg_id");
                if (index > -1) {
                    long d = cursor.getInt(index);
                    // msg_id, contact_id and charset are stored only when positive, so a zero or
                    // negative value leaves no cell and no row number is used.
                    if (d > 0) {
                        STableCell tc = new STableCell(TableRow, TableID, 1, "mmsaddress_msgid-" + String.valueOf(CursorIndex), true, d, 0, "", null);
                        A.put(TableRow, tc);
                        TableRow++;
                    }
                }

                index = cursor.getColumnIndex("contact_id");
                if (index > -1) {
                    long d = cursor.getInt(index);
                    if (d > 0) {
                        STableCell tc = new STableCell(TableRow, TableID, 1, "mmsaddress_contactid-" + String.valueOf(CursorIndex), true, d, 0, "", null);
                        A.put(TableRow, tc);
                        TableRow++;
                    }
                }

                index = cursor.getColumnIndex("address");
                if (index > -1) {
                    md = cursor.getString(index);
                    if (md != null) {
                        // Null and empty addresses are skipped.
                        if (md.length() > 0) {
                            STableCell tc = new STableCell(TableRow, TableID, 3, "mmsaddress_address-" + String.valueOf(CursorIndex), true, 0, 0, md, null);
                            A.put(TableRow, tc);
                            TableRow++;
                        }
                    }
                }

                index = cursor.getColumnIndex("charset");
                if (index > -1) {
                    long d = cursor.getInt(index);
                    if (d > 0) {
                        STableCell tc = new STableCell(TableRow, TableID, 1, "mmsaddress_charset-" + String.valueOf(CursorIndex), true, d, 0, "", null);
                        A.put(TableRow, tc);
                        TableRow++;
                    }
                }

                CursorIndex++;
            }
        }
        return "";
    }

    /**
     * Re-decodes the "sub" cell using the charset held in the "sub_cs" cell. If several cells
     * share a name, the last one in the map's iteration order wins.
     */
    private void dealWithContactListTableRow_MMS(Map<Integer,STableCell> A) {
        Set set = A.entrySet();
        Iterator iterator = set.iterator();
        Integer indexKey = 0;
        STableCell tableCellKey = null;

        int sub_cs = 0;
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("sub")) {
                indexKey = (Integer)mentry.getKey();
                tableCellKey = tableCell;
            }
            else if (tableCell.ColName.equals("sub_cs")) {
                sub_cs = (int) tableCell.DataInt;
            }
        }

        // Leaves the subject untouched when no charset is given, no subject cell exists, or the
        // subject is empty.
        if (sub_cs != 0 && tableCellKey != null) {
            if (tableCellKey.DataString.length() > 0) {
                byte[] bs;
                try {
                    // ISO-8859-1 maps each char 0–255 to exactly one byte, which turns the stored
                    // string back into its raw bytes before EncodedStringValue decodes them with
                    // sub_cs. Chars above 255 do not survive this step.
                    bs = tableCellKey.DataString.getBytes("iso-8859-1");
                } catch (UnsupportedEncodingException e) {
                    bs = new byte[0];
                }
                tableCellKey.DataString = new EncodedStringValue(sub_cs, bs).getString();
                // Writes back under the original key, so the map keeps the same ordering.
                A.put(indexKey, tableCellKey);
            }
        }
    }

    /**
     * Each of these row handlers takes the last cell with a matching column name. Any missing
     * column keeps its default of 0 or "".
     */
    private void dealWithContactListTableRow_THREADS(Map<Integer,STableCell> A) {
        long conversationID = 0;
        long date = 0;
        String snippet = "";
        String address = "";
        int count = 0;
        Set set = A.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("_id")) {
                conversationID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("date")) {
                date = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("snippet")) {
                snippet = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("recipient_ids")) {
                address = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("message_count")) {
                count = (int) tableCell.DataInt;
            }
        }

        ContactListActivity.addConversation(conversationID, date, snippet, address, count);
    }

    private void dealWithContactListTableRow_THREADSSMS(Map<Integer,STableCell> A) {
        long conversationID = 0;
        String snippet = "";
        String address = "";
        int count = 0;
        Set set = A.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("thread_id")) {
                conversationID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("snippet")) {
                snippet = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("msg_count")) {
                count = (int) tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("address")) {
                address = tableCell.DataString;
            }
        }

        ContactListActivity.addConversation(conversationID, snippet, address, count);
    }

    /**
     * For this row layout the message body stands in as the conversation snippet, and the nickname
     * is always empty.
     */
    private void dealWithContactListTableRow_THREADS2(Map<Integer,STableCell> A) {
        long conversationID = 0;
        long date = 0;
        String snippet = "";
        String address = "";
        int count = 0;
        Set set = A.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("thread_id")) {
                conversationID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("date")) {
                date = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("body")) {
                snippet = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("address")) {
                address = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("msg_count")) {
                count = (int) tableCell.DataInt;
            }
        }

        ContactListActivity.addConversation(conversationID, date, snippet, address, "", count);
    }

    private void dealWithContactListTableRow_CONTACTS(Map<Integer,STableCell> A) {
        AndroidPhoneData apd = AndroidPhoneData.getInstance();

        long contactID = 0;
        String contact_lookup = "";
        String display_name = "";

        Set set = A.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("_id")) {
                contactID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("display_name")) {
                display_name = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("photo_thumb_uri")) {
                contact_lookup = tableCell.DataString;
            }
        }

        apd.addContact(contactID, display_name, contact_lookup);
    }

    private void dealWithContactListTableRow_DATA(Map<Integer,STableCell> A) {
        AndroidPhoneData apd = AndroidPhoneData.getInstance();

        String mimetype = "";
        String data1 = "";
        String data2 = "";
        String data3 = "";
        String display_name = "";
        String photo_uri = "";

        String account_type_and_data_set = "";

        long data_id = 0;
        long rawContactID = 0;
        long contactID = 0;
        Set set = A.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("_id")) {
                data_id = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("data1")) {
                data1 = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("data2")) {
                data2 = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("data3")) {
                data3 = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("mimetype")) {
                mimetype = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("display_name")) {
                display_name = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("photo_uri")) {
                photo_uri = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("account_type_and_data_set")) {
                account_type_and_data_set = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("contact_id")) {
                contactID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("raw_contact_id")) {
                rawContactID = tableCell.DataInt;
            }
        }

        apd.addData(data_id, contactID, mimetype, data1, data2, data3, display_name, photo_uri, account_type_and_data_set);
    }

    /**
     * Every row counts as one message, so count stays 1 whatever the row holds.
     */
    private void dealWithContactListTableRow_IMCHATS(Map<Integer,STableCell> A) {
        long conversationID = 0;
        long date = 0;
        String snippet = "";
        String snippet_type = "";
        String address = "";
        String nickname = "";
        int count = 1;
        Set set = A.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("thread_id")) {
                conversationID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("date")) {
                date = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("body")) {
                snippet = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("content_type")) {
                snippet_type = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("address")) {
                address = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("recipients")) {
                nickname = tableCell.DataString;
            }
        }

        // Only plain-text bodies are shown as snippets. Any other content type, including a
        // missing one, gives an empty snippet.
        if (!snippet_type.contains("text/plain")) {
            snippet = "";
        }

        ContactListActivity.addConversation(conversationID, date, snippet, address, nickname, count);
    }

    private void dealWithContactListTableRow_IMFT(Map<Integer,STableCell> A) {
        long conversationID = 0;
        long date = 0;
        String snippet = "";
        String snippet_type = "";

        Set set = A.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            if (tableCell.ColName.equals("thread_id")) {
                conversationID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("date")) {
                date = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("content_type")) {
                snippet_type = tableCell.DataString;
            }
        }

        // Checked in this order, so a content type containing both "image" and "video" is labelled
        // Image. Types matching none of the three leave the snippet empty.
        if (snippet_type.contains("image")) {
            snippet = "Image";
        }
        else if (snippet_type.contains("audio")) {
            snippet = "Audio";
        }
        else if (snippet_type.contains("video")) {
            snippet = "Video";
        }

        // These rows have no address, so "" is passed with a count of 1.
        ContactListActivity.addConversation(conversationID, date, snippet, "", 1);
    }

    private void dealWithContactListTableRow_IMTHREADS(Map<Integer,STableCell> A) {
        long conversationID = 0;
        long date = 0;
        String snippet = "";
        String address = "";
        int count = 0;
        Set set = A.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry)iterator.next();

            STableCell tableCell = (STableCell)mentry.getValue();

            // normal_thread_id, not this table's own id, becomes the conversation id.
            if (tableCell.ColName.equals("normal_thread_id")) {
                conversationID = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("date")) {
                date = tableCell.DataInt;
            }
            else if (tableCell.ColName.equals("snippet")) {
                snippet = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("recipient_ids")) {
                address = tableCell.DataString;
            }
            else if (tableCell.ColName.equals("message_count")) {
                count = (int) tableCell.DataInt;
            }
        }

        ContactListActivity.addConversation(conversationID, date, snippet, address, count);
    }

    private void dealWithContactListTableRow_CANONICALADDRESSES(Map<Integer,STableCell> A) {
        AndroidPhoneData apd = AndroidPhoneData.getInstance();

        long channelID = 0;
        String phoneNumber = "";
        Set set = A.entrySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry) iterator.next();
            STableCell tableCell = (STableCell) mentry.getValue();

            if (tableCell.ColName.equals("_id")) {
                channelID = tableCell.DataInt;
            } else if (tableCell.ColName.equals("address")) {
                phoneNumber = tableCell.DataString;
            }
        }

        apd.addCanonicalAddresses(channelID, phoneNumber);
    }

    /**
     * Sorting runs once after all rows are added, not per row.
     */
    private void dealWithContactListTableRow_Finish() {
        ContactListActivity.conversationsAdapter.sortConversationAll();
    }


    /**
     * Calls a TelephonyManager method chosen by name that takes one int slot argument. Returns ""
     * when the call fails by any exception or returns null.
     */
    private static String getDeviceIdBySlot(Context context, String predictedMethodName, int slotId) {

        String imei = "";

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {

            // Looks the method up on the runtime class of the service object, so methods that are
            // absent from the declared TelephonyManager type can still be found.
            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());

            Method getSimID = telephonyClass.getMethod(predictedMethodName, int.class);

            Object ob_phone = getSimID.invoke(telephony, slotId);

            if (ob_phone != null) {
                imei = ob_phone.toString();
            }
        }
        catch (InvocationTargetException e) {
            // InvocationTargetException wraps whatever the invoked method threw; getCause()
            // reports that original exception.
            MainActivity.LogLog(6, "getDeviceIdBySlot InvocationTargetException: " + e.getCause().toString());
        } catch (NoSuchMethodException e) {
            MainActivity.LogLog(6, "getDeviceIdBySlot NoSuchMethodException: " + e.toString());
        } catch (Exception e) {
            MainActivity.LogLog(6, "getDeviceIdBySlot Exception: " + e.toString());
        }

        return imei;
    }

    /**
     * Null states are dropped here. Each non-null state is queued under the lock before the
     * runnable is posted, so the main thread sees it by the time the runnable runs. myRunnable and
     * mainHandler must be set first.
     */
    private void post(BackupState state) {
        if (state == null) {
           return;
        }

        myRunnable.addBackupState(state);
        mainHandler.post(myRunnable);
    }
}
