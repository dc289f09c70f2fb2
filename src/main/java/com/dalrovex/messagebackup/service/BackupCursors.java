package com.dalrovex.messagebackup.service;

import android.database.Cursor;

import com.dalrovex.messagebackup.mail.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The cursors of one run, read row by row: every row of the first cursor added, then every row of
 * the next, and so on.
 */
class BackupCursors {

    static class CursorAndType {
        final DataType type;
        final Cursor cursor;

        CursorAndType(DataType type, Cursor cursor) {
            this.type = type;
            this.cursor = cursor;
        }
    }

    private final List<CursorAndType> cursors = new ArrayList<>();
    private int current = 0;

    void add(DataType type, Cursor cursor) {
        cursors.add(new CursorAndType(type, cursor));
    }

    /**
     * Total rows of all cursors.
     */
    int count() {
        int total = 0;
        for (CursorAndType cursorAndType : cursors) {
            total += cursorAndType.cursor.getCount();
        }
        return total;
    }

    /**
     * Skips cursors whose rows are all read.
     */
    boolean hasNext() {
        while (current < cursors.size()) {
            Cursor cursor = cursors.get(current).cursor;
            if (cursor.getPosition() + 1 < cursor.getCount()) {
                return true;
            }
            current++;
        }
        return false;
    }

    /**
     * The cursor holding the next row, already moved to it, with its type.
     */
    CursorAndType next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        CursorAndType cursorAndType = cursors.get(current);
        cursorAndType.cursor.moveToNext();
        return cursorAndType;
    }

    void close() {
        for (CursorAndType cursorAndType : cursors) {
            cursorAndType.cursor.close();
        }
    }
}
