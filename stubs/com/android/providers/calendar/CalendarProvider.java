// Stand-in for the device's calendar provider (authority com.android.calendar), a host program:
// calendars, events and reminders are rows of an in-memory SQLite database, each table's columns
// made as they are first written or asked for, and ids handed out as a provider does. The host
// registers it; it does no recurrence expansion, sync or alarms. Columns have numeric affinity, so
// numbers compare as numbers whether written or bound as text.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarProvider extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("calendars", "events", "reminders");

    private SQLiteDatabase db;
    private final Map<String, Set<String>> columnsByTable = new HashMap<>();

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        ensureColumns(table, projection == null ? new String[0] : projection);
        return db.query(table, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ensureColumns(table, values.keySet().toArray(new String[0]));
        long id = db.insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        ensureColumns(table, values.keySet().toArray(new String[0]));
        return db.update(table, values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any URI, where the device's calendar provider names a type for
        // its calendar, event and reminder URIs.
        return null;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    private static boolean hasId(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private static String where(Uri uri, String selection) {
        if (!hasId(uri)) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!hasId(uri)) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>(selectionArgs == null ? new ArrayList<>() : Arrays.asList(selectionArgs));
        args.add(uri.getPathSegments().get(1));
        return args.toArray(new String[0]);
    }

    private void ensureColumns(String table, String[] columns) {
        Set<String> known = columnsByTable.computeIfAbsent(table, t -> new HashSet<>(Arrays.asList("_id")));
        for (String column : columns) {
            if (!known.contains(column) && column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " NUMERIC");
                known.add(column);
            }
        }
    }
}
