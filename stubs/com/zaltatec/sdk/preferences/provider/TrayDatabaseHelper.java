/*
 * Stand-in for the key-value store library that the SDK carries under this package: the SQLite
 * database that holds every module's values in one table (module, key, value).
 */
package com.zaltatec.sdk.preferences.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TrayDatabaseHelper extends SQLiteOpenHelper {

    public TrayDatabaseHelper(Context context, boolean user) {
        super(context, user ? "tray.db" : "tray_device.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE TrayPreferences (module TEXT NOT NULL, key TEXT NOT NULL, value TEXT,"
                + " PRIMARY KEY (module, key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
