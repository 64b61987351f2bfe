package com.zennora.open.sec;

import android.database.Cursor;

/**
 * Reads a query's cursor, which is null when the query could not run.
 */
public interface CursorCallback<T> {
    T onCursor(Cursor cursor);
}
