// Stand-in for the phone's message, contact and SIM providers (stubs/device).
package devicestandin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the phone's own message, contact and SIM providers (authorities sms, mms,
 * mms-sms, com.android.contacts and telephony) in Robolectric tests. It keeps no schema of its
 * own: every row inserted is stored in an in-memory SQLite table named after its URI (see
 * resolve), with the ContentValues' keys as columns, and each query runs the caller's projection,
 * selection, arguments and sort order on that table. A table nobody inserted into answers with no
 * rows.
 */
public class PhoneDataProvider extends ContentProvider {

    public static final String AUTHORITIES = "sms;mms;mms-sms;com.android.contacts;telephony";

    /* Table name prefix per served authority. */
    private static final Map<String, String> TABLE_PREFIXES = new HashMap<>();
    /* SMS box paths and the message type rows in them have (Telephony.TextBasedSmsColumns.TYPE). */
    private static final Map<String, Integer> SMS_BOXES = new HashMap<>();
    private static final Pattern NO_SUCH_COLUMN = Pattern.compile("no such column: ([A-Za-z_][A-Za-z0-9_]*)");

    static {
        TABLE_PREFIXES.put("sms", "sms");
        TABLE_PREFIXES.put("mms", "mms");
        TABLE_PREFIXES.put("mms-sms", "mms_sms");
        TABLE_PREFIXES.put("com.android.contacts", "contacts");
        TABLE_PREFIXES.put("telephony", "telephony");

        SMS_BOXES.put("inbox", 1);
        SMS_BOXES.put("sent", 2);
        SMS_BOXES.put("draft", 3);
        SMS_BOXES.put("outbox", 4);
        SMS_BOXES.put("failed", 5);
        SMS_BOXES.put("queued", 6);
    }

    private SQLiteDatabase database = null;

    /**
     * Creates a provider with an empty database and registers it with Robolectric for all of
     * AUTHORITIES. Call it in each test (Robolectric forgets registered providers between tests).
     */
    public static PhoneDataProvider register() {
        return Robolectric.buildContentProvider(PhoneDataProvider.class).create(AUTHORITIES).get();
    }

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        return true;
    }

    /**
     * The table a URI names, and the one column value the URI itself fixes (a row's _id, an SMS
     * box's type, or the msg_id of the MMS whose addresses are asked for); column is null when the
     * URI fixes none.
     */
    static class Target {
        final String table;
        final String column;
        final String value;

        Target(String table, String column, String value) {
            this.table = table;
            this.column = column;
            this.value = value;
        }
    }

    /**
     * The table name is the authority's prefix (sms, mms, mms_sms, contacts, telephony) followed
     * by the path's non-numeric segments, joined by '_' with '-' turned into '_'. A numeric last
     * segment selects that _id. For example content://com.android.contacts/raw_contacts is table
     * contacts_raw_contacts, content://mms/part/7 is row 7 of mms_part, content://sms/conversations
     * is sms_conversations. Three paths differ:
     * content://mms-sms/conversations?simple=true is table threads (without simple=true it is
     * mms_sms_conversations); content://sms/inbox, sent, draft, outbox, failed and queued are
     * table sms with type 1 to 6; content://mms/ID/addr is table mms_addr with msg_id ID.
     */
    static Target resolve(Uri uri) {
        String prefix = TABLE_PREFIXES.get(uri.getAuthority());
        if (prefix == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<String> segments = new ArrayList<>(uri.getPathSegments());
        String id = null;
        if (!segments.isEmpty() && isNumber(segments.get(segments.size() - 1))) {
            id = segments.remove(segments.size() - 1);
        }

        if (prefix.equals("mms") && segments.size() == 2 && isNumber(segments.get(0)) && segments.get(1).equals("addr")) {
            if (id != null) {
                return new Target("mms_addr", "_id", id);
            }
            return new Target("mms_addr", "msg_id", segments.get(0));
        }
        if (prefix.equals("sms") && segments.size() == 1 && SMS_BOXES.containsKey(segments.get(0))) {
            if (id != null) {
                return new Target("sms", "_id", id);
            }
            return new Target("sms", "type", String.valueOf(SMS_BOXES.get(segments.get(0))));
        }

        String table;
        if (prefix.equals("mms_sms") && segments.equals(Arrays.asList("conversations"))
                && "true".equals(uri.getQueryParameter("simple"))) {
            table = "threads";
        } else {
            StringBuilder name = new StringBuilder(prefix);
            for (String segment : segments) {
                if (isNumber(segment)) {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
                name.append('_').append(segment.replaceAll("[^A-Za-z0-9_]", "_"));
            }
            table = name.toString();
        }
        return new Target(table, id == null ? null : "_id", id);
    }

    private static boolean isNumber(String segment) {
        return segment.matches("[0-9]+");
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = resolve(uri);
        if (columnsOf(target.table).isEmpty()) {
            return new MatrixCursor(emptyCursorColumns(projection));
        }
        String where = whereOf(target, selection);
        for (int attempt = 0; ; attempt++) {
            try {
                return database.query(target.table, projection, where, selectionArgs, null, null, sortOrder);
            } catch (SQLiteException e) {
                // The phone's tables have every column, unset ones being null. A column the
                // caller names that no inserted row had is added here, and the query runs again.
                if (attempt >= 10 || !addMissingColumn(target.table, e)) {
                    throw e;
                }
            }
        }
    }

    /**
     * Stores values in the table the URI names, creating the table or adding columns as needed.
     * Returns the URI with the new row's _id appended to its path. A key _id in values gives the
     * row that id.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Target target = resolve(uri);
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        if (target.column != null) {
            row.put(target.column, Long.parseLong(target.value));
        }
        addColumns(target.table, row);
        long rowId = database.insertOrThrow(target.table, null, row);
        notifyChange(uri);
        // The query part stays, so content://mms-sms/conversations/3?simple=true names the row
        // in threads.
        Uri rowUri = "_id".equals(target.column) ? uri : ContentUris.withAppendedId(uri, rowId);
        String path = row.getAsString("_data");
        if (path != null) {
            serveFile(rowUri, path);
        }
        return rowUri;
    }

    /**
     * Makes openInputStream(rowUri) read the file at path, as the phone does for an MMS part
     * (content://mms/part/7) through its _data column. The stream is registered with Robolectric's
     * resolver rather than served by openFile, because closing a ParcelFileDescriptor under
     * Robolectric needs java.io opened to it on Java 17. A missing file gives FileNotFoundException.
     */
    private void serveFile(Uri rowUri, final String path) {
        Shadows.shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(rowUri, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                try {
                    return new FileInputStream(path);
                } catch (FileNotFoundException e) {
                    // null lets the resolver ask openFile, which this provider does not serve.
                    return null;
                }
            }
        });
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = resolve(uri);
        if (columnsOf(target.table).isEmpty() || values == null || values.size() == 0) {
            return 0;
        }
        addColumns(target.table, values);
        int count = database.update(target.table, values, whereOf(target, selection), selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = resolve(uri);
        if (columnsOf(target.table).isEmpty()) {
            return 0;
        }
        int count = database.delete(target.table, whereOf(target, selection), selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /* The caller's selection and the URI's own column value; that value is digits only. */
    private static String whereOf(Target target, String selection) {
        if (target.column == null) {
            return selection;
        }
        String own = target.column + " = " + target.value;
        if (selection == null || selection.length() == 0) {
            return own;
        }
        return "(" + selection + ") AND " + own;
    }

    /* The columns of an empty answer: each projection entry's name after "as", "*" left out. */
    private static String[] emptyCursorColumns(String[] projection) {
        List<String> names = new ArrayList<>();
        if (projection != null) {
            for (String column : projection) {
                String name = column.trim().replaceFirst("(?is).*\\sas\\s+", "");
                if (!name.equals("*")) {
                    names.add(name);
                }
            }
        }
        if (names.isEmpty()) {
            names.add("_id");
        }
        return names.toArray(new String[0]);
    }

    /* The table's column names; empty when the table does not exist. */
    private Set<String> columnsOf(String table) {
        Set<String> columns = new HashSet<>();
        try (Cursor cursor = database.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        }
        return columns;
    }

    /**
     * Creates the table with an _id key on first use, then adds each key of values it lacks. A new
     * column's type follows its first value (INTEGER, REAL, TEXT or BLOB), so a number given as
     * text in an INTEGER column is stored as a number, as on the phone.
     */
    private void addColumns(String table, ContentValues values) {
        Set<String> columns = columnsOf(table);
        if (columns.isEmpty()) {
            database.execSQL("CREATE TABLE \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            columns.add("_id");
        }
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                database.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + key + "\" " + sqlTypeOf(values.get(key)));
                columns.add(key);
            }
        }
    }

    private boolean addMissingColumn(String table, SQLiteException e) {
        Matcher matcher = NO_SUCH_COLUMN.matcher(String.valueOf(e.getMessage()));
        if (!matcher.find() || columnsOf(table).contains(matcher.group(1))) {
            return false;
        }
        database.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + matcher.group(1) + "\"");
        return true;
    }

    private static String sqlTypeOf(Object value) {
        if (value instanceof Long || value instanceof Integer || value instanceof Short
                || value instanceof Byte || value instanceof Boolean) {
            return "INTEGER";
        }
        if (value instanceof Double || value instanceof Float) {
            return "REAL";
        }
        if (value instanceof byte[]) {
            return "BLOB";
        }
        if (value instanceof String) {
            return "TEXT";
        }
        return "";
    }
}
