/*
 * Persists resource records in a one-table SQLite database, one row per DBResource, covering its
 * file key, resource id, type ordinal, status, local path and validity period. Every public
 * operation opens the writable database, does its work and closes it again. Rows are found through
 * identifiers in order: file key, then resource id, then row id. query uses the first non-empty
 * one, while update and both deletes move on to the next whenever the previous one changed no
 * rows. insert works as an upsert by calling query and then either update or insertResource.
 * Exceptions are logged and swallowed, so callers see null, 0 or no effect.
 */
package com.garbelix.operations.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.garbelix.operations.database.IDataBase;
import com.garbelix.operations.database.dao.bean.DBResource;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.resourcestorage.bean.OPSUploadType;

import java.util.List;

public class OPSResourceDao extends SQLiteOpenHelper implements IDataBase<DBResource> {

    private static final String TAG = "OPSResourceDao";

    public static final String DB_NAME = "OPS_RESOURCE_STORAGE";
    /**
     * SQLiteOpenHelper compares this version with the stored one. onUpgrade is empty, so raising
     * it runs no migration.
     */
    private static final int versionDB = 1;
    public static final String TABLE_NAME = "OPS_RESOURCE";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_FILE_KEY = "key";
    private static final String COLUMN_RESOURCE_ID = "resource_id";
    private static final String COLUMN_PHOTO_TYPE = "photo_type";
    private static final String COLUMN_FILEPATH = "file_path";
    private static final String COLUMN_VALIDITY_PERIOD = "validity_period";
    private static final String COLUMN_P1 = "p1";
    private static final String COLUMN_P2 = "p2";
    private static final String COLUMN_P3 = "p3";
    private static final String COLUMN_P4 = "p4";
    private static final String COLUMN_P5 = "p5";

    public OPSResourceDao(Context context) {
        // SQLiteOpenHelper opens the file lazily and calls onCreate the first time
        // getWritableDatabase finds no database.
        super(context, DB_NAME, null, versionDB);
    }

    @Override
    public String getDBName() {
        return DB_NAME;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is written as the literal "id", which must stay equal to COLUMN_ID. SQLite
        // gives varchar columns text affinity and does not enforce their lengths. The integer
        // ordinal written to photo_type is therefore stored as text, and getInt in query converts
        // it back.
        StringBuilder sqlBuffer = new StringBuilder();
        sqlBuffer.append("create table ");
        sqlBuffer.append(TABLE_NAME);
        sqlBuffer.append("( id integer primary key autoincrement,");
        sqlBuffer.append(COLUMN_STATUS);
        sqlBuffer.append(" varchar(10),");
        sqlBuffer.append(COLUMN_FILE_KEY);
        sqlBuffer.append(" varchar(50),");
        sqlBuffer.append(COLUMN_RESOURCE_ID);
        sqlBuffer.append(" varchar(30),");
        sqlBuffer.append(COLUMN_PHOTO_TYPE);
        sqlBuffer.append(" varchar(10),");
        sqlBuffer.append(COLUMN_VALIDITY_PERIOD);
        sqlBuffer.append(" varchar(15),");
        sqlBuffer.append(COLUMN_P1);
        sqlBuffer.append(" varchar(10),");
        sqlBuffer.append(COLUMN_P2);
        sqlBuffer.append(" varchar(10),");
        sqlBuffer.append(COLUMN_P3);
        sqlBuffer.append(" varchar(10),");
        sqlBuffer.append(COLUMN_P4);
        sqlBuffer.append(" varchar(10),");
        sqlBuffer.append(COLUMN_P5);
        sqlBuffer.append(" varchar(10),");
        sqlBuffer.append(COLUMN_FILEPATH);
        sqlBuffer.append(" varchar(200))");
        LogUtils.d(TAG, "onCreate sql = " + sqlBuffer.toString());
        db.execSQL(sqlBuffer.toString());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Every field is written as given, except that type is skipped when null. The type is stored
     * as its enum ordinal, so reordering OPSUploadType changes the meaning of rows already stored.
     * SQLiteDatabase.insert returns -1 on failure, and that value is passed on to the caller.
     */
    private long insertResource(DBResource item) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_FILEPATH, item.getLocalPath());
        if (item.getType() != null) {
            values.put(COLUMN_PHOTO_TYPE, item.getType().ordinal());
        }
        values.put(COLUMN_RESOURCE_ID, item.getResourceId());
        values.put(COLUMN_STATUS, item.getStatusStr());
        values.put(COLUMN_FILE_KEY, item.getFileKey());
        values.put(COLUMN_VALIDITY_PERIOD, item.getValidityPeriod());
        long rowId = db.insert(TABLE_NAME, null, values);
        db.close();
        if (rowId < 0) {
            LogUtils.d(TAG, "insertResource error");
        }
        return rowId;
    }

    @Override
    public long insert(DBResource item) {
        // If query finds a row, the item is applied with update and the stored row id is parsed
        // and returned. Otherwise a new row is inserted. The result is 0 when anything throws, for
        // example when parsing fails. update never writes photo_type, so a matched row keeps its
        // old type.
        long rowId = 0;
        try {
            DBResource res = query(item);
            if (res == null) {
                rowId = insertResource(item);
            } else {
                update(item);
                rowId = Long.parseLong(res.getId());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return rowId;
    }

    @Override
    public DBResource query(DBResource item) {

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            Cursor cursor = null;
            // Only the first non-empty identifier is searched. An item with key "k1" and resource
            // id "r1" is looked up by "k1" alone, even if only "r1" exists in the table.
            if (!TextUtils.isEmpty(item.getFileKey())) {//根据key
                cursor = db.query(TABLE_NAME, null, COLUMN_FILE_KEY + "=?",
                        new String[]{item.getFileKey()}, null, null, null);
            } else if (!TextUtils.isEmpty(item.getResourceId())) {//根据resourceId
                cursor = db.query(TABLE_NAME, null, COLUMN_RESOURCE_ID + "=?",
                        new String[]{item.getResourceId()}, null, null, null);
            } else if (!TextUtils.isEmpty(item.getId())) {
                cursor = db.query(TABLE_NAME, null, COLUMN_ID + "=?",
                        new String[]{item.getId()}, null, null, null);
            } else {
                // With no identifier the method returns null, and the finally block still closes
                // the database.
                return null;
            }
            DBResource resource = null;
            LogUtils.d(TAG, "query db,cursor.count = " + cursor.getCount());
            // When several rows match, only the first is read.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                resource = new DBResource();
                int columnIndex = cursor.getColumnIndex(COLUMN_FILE_KEY);
                if (columnIndex >= 0) {
                    resource.setFileKey(cursor.getString(columnIndex));
                }
                columnIndex = cursor.getColumnIndex(COLUMN_RESOURCE_ID);
                if (columnIndex >= 0) {
                    resource.setResourceId(cursor.getString(columnIndex));
                }
                columnIndex = cursor.getColumnIndex(COLUMN_FILEPATH);
                if (columnIndex >= 0) {
                    resource.setLocalPath(cursor.getString(columnIndex));
                }
                columnIndex = cursor.getColumnIndex(COLUMN_STATUS);
                if (columnIndex >= 0) {
                    resource.setStatusStr(cursor.getString(columnIndex));
                }
                columnIndex = cursor.getColumnIndex(COLUMN_PHOTO_TYPE);
                // The null check keeps a missing type from reading as 0, which would map to the
                // first enum constant. A stored value outside the enum range leaves the type null.
                if (columnIndex >= 0 && !cursor.isNull(columnIndex)) {
                    int type = cursor.getInt(columnIndex);
                    OPSUploadType[] availableType = OPSUploadType.values();
                    if (type >= 0 && type < availableType.length) {//忽略超出当前枚举范围的值
                        resource.setType(availableType[type]);
                    }
                }
                columnIndex = cursor.getColumnIndex(COLUMN_ID);
                if (columnIndex >= 0) {
                    // The row id is read as a string, and insert later turns it back into a number
                    // with Long.parseLong.
                    resource.setId(cursor.getString(columnIndex));
                }
                columnIndex = cursor.getColumnIndex(COLUMN_VALIDITY_PERIOD);
                if (columnIndex >= 0) {
                    resource.setValidityPeriod(cursor.getString(columnIndex));
                }
            }
            cursor.close();
            return resource;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    @Override
    public void update(DBResource item) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            // Only non-empty fields go into the update, so blank values never overwrite stored
            // data. photo_type is never changed here.
            if (!TextUtils.isEmpty(item.getLocalPath())) {
                values.put(COLUMN_FILEPATH, item.getLocalPath());
            }
            if (!TextUtils.isEmpty(item.getResourceId())) {
                values.put(COLUMN_RESOURCE_ID, item.getResourceId());
            }
            if (!TextUtils.isEmpty(item.getStatusStr())) {
                values.put(COLUMN_STATUS, item.getStatusStr());
            }
            if (!TextUtils.isEmpty(item.getFileKey())) {
                values.put(COLUMN_FILE_KEY, item.getFileKey());
            }
            if (!TextUtils.isEmpty(item.getValidityPeriod())) {
                values.put(COLUMN_VALIDITY_PERIOD, item.getValidityPeriod());
            }
            int result = -1;
            // result starts at -1, and each later identifier is tried only when the one before
            // matched no rows. Suppose key "k1" matches nothing and resource id "r1" matches one
            // row. The second update then hits, and because the key is also in values, it writes
            // "k1" onto that row. The id step is skipped.
            if (!TextUtils.isEmpty(item.getFileKey())) {//根据key
                result = db.update(TABLE_NAME, values, COLUMN_FILE_KEY + "=?",
                        new String[]{item.getFileKey()});
            }
            if (result <= 0 && !TextUtils.isEmpty(item.getResourceId())) {//根据resourceId
                result = db.update(TABLE_NAME, values, COLUMN_RESOURCE_ID + "=?",
                        new String[]{item.getResourceId()});
            }
            if (result <= 0 && !TextUtils.isEmpty(item.getId())) {//根据数据库id
                result = db.update(TABLE_NAME, values, COLUMN_ID + "=?",
                        new String[]{item.getId()});
            }
            LogUtils.d(TAG, "update db,result = " + result);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public void delete(DBResource item) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            int result = -1;
            // Same identifier chain as update: each step runs only if the one before deleted
            // nothing.
            if (!TextUtils.isEmpty(item.getFileKey())) {//根据key
                result = db.delete(TABLE_NAME, COLUMN_FILE_KEY + "=?",
                        new String[]{item.getFileKey()});
            }
            if (result <= 0 && !TextUtils.isEmpty(item.getResourceId())) {//根据resourceId
                result = db.delete(TABLE_NAME, COLUMN_RESOURCE_ID + "=?",
                        new String[]{item.getResourceId()});
            }
            if (result <= 0 && !TextUtils.isEmpty(item.getId())) {//根据数据库id
                result = db.delete(TABLE_NAME, COLUMN_ID + "=?",
                        new String[]{item.getId()});
            }

            LogUtils.d(TAG, "delete db,result = " + result);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public void delete(List<DBResource> items) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // All deletions share one transaction. setTransactionSuccessful is reached only if no
            // exception was thrown, so one failure undoes every deletion in the list.
            // endTransaction has to run before close. An empty list commits nothing.
            db.beginTransaction();
            for (DBResource item : items) {
                int result = -1;
                if (!TextUtils.isEmpty(item.getFileKey())) {//根据key
                    result = db.delete(TABLE_NAME, COLUMN_FILE_KEY + "=?",
                            new String[]{item.getFileKey()});
                }
                if (result <= 0 && !TextUtils.isEmpty(item.getResourceId())) {//根据resourceId
                    result = db.delete(TABLE_NAME, COLUMN_RESOURCE_ID + "=?",
                            new String[]{item.getResourceId()});
                }
                if (result <= 0 && !TextUtils.isEmpty(item.getId())) {//根据数据库id
                    result = db.delete(TABLE_NAME, COLUMN_ID + "=?",
                            new String[]{item.getId()});
                }
                LogUtils.d(TAG, "delete db,result = " + result);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

}
