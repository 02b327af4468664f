/*
 * Opens and manages the app's own SQLite database and wraps basic row operations on it. Because
 * _IS_SAVE_SDCARD is true, getWritableDatabase skips the default helper location. It opens
 * HLapp.db in external storage when mounted, or in the internal files directory otherwise, and
 * runs onCreate itself when the file is new or unversioned. The open database is cached in
 * mDatabase until close and shared by every method. The insert, replace, delete and update methods
 * hold dbLock around each change and return -1 or log on failure. The select methods return
 * cursors ordered by _id descending, or null on error.
 */
package com.evdazo.huilin.yiye.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.provider.BaseColumns;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.util.LogUtil;

import java.io.File;

public class DataBaseHelper extends SQLiteOpenHelper {
    // database setting

    static final private String DATABASE_NAME = "HLapp.db";
    static final private int DATABASE_VERSION = 1;
    /**
     * new String gives a distinct object rather than the interned literal, so only code referring
     * to this field shares the lock.
     */
    public static Object dbLock = new String("lock");
    // Table Setting
    static final private String PRIMARY_ID = BaseColumns._ID;
    /**
     * Selects the custom storage path in both getters; no shown code assigns it.
     */
    private static boolean _IS_SAVE_SDCARD = true;

    /**
     * The single cached connection; it is null until the first successful open and again after
     * close.
     */
    private SQLiteDatabase mDatabase;
    private Context context;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Reads share the one writable connection, so readers and writers use the same cached
        // instance.
        if (_IS_SAVE_SDCARD) {
            return getWritableDatabase();
        } else {
            return super.getReadableDatabase();
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (_IS_SAVE_SDCARD) {
            // 保存到sdcard
            try {
                // The opened instance is cached and returned until close(), so the storage
                // location is decided once per open.
                if (mDatabase != null) {
                    return mDatabase;
                }
                // The storage root is chosen on each real open; a cached connection skips this.
                File e = getAbsoluteFileDir();

                File path = new File(e.getPath() + "/" + DATABASE_NAME);
                boolean isNewCreate = false;
                synchronized (dbLock) {

                    if (!e.exists()) {
                        e.mkdirs();
                    }
                    // A file created here is flagged as new, so the schema is created even before
                    // SQLite writes any header.
                    if (!path.exists()) {
                        try {
                            path.createNewFile();
                        } catch (Exception e1) {
                            LogUtil.ex(e1);
                            e1.printStackTrace();
                        }
                        isNewCreate = true;
                    }

                    try {
                        // Any failure here is logged and leaves mDatabase null, which the method
                        // then returns.
                        mDatabase = SQLiteDatabase.openOrCreateDatabase(path,
                                null);
                        if (mDatabase != null) {
                            // A new file has version 0. onCreate builds the msg table and the
                            // version is set to 1, so later opens match DATABASE_VERSION and skip
                            // both branches.
                            if (isNewCreate || mDatabase.getVersion() == 0) {
                                onCreate(mDatabase);
                                mDatabase.setVersion(DATABASE_VERSION);
                            } else if (mDatabase.getVersion() < DATABASE_VERSION) {
                                // onUpgrade makes no changes, so a lower stored version is only
                                // passed through.
                                onUpgrade(mDatabase, mDatabase.getVersion(),
                                        DATABASE_VERSION);
                            }
                        }

                    } catch (Exception e1) {
                        LogUtil.ex(e1);
                    }
                }

            } catch (Exception e) {
                LogUtil.ex(e);
            }
        } else {
            // 使用默认数据库目录
            mDatabase = super.getWritableDatabase();
        }

        return mDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table Create

        String table_Msg = "CREATE TABLE msg ("
                + PRIMARY_ID + " INTEGER PRIMARY KEY,"
                + "msg_id INTEGER UNIQUE, msg_name"
                + " TEXT );";

        db.execSQL(table_Msg);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(String table, ContentValues cv) {
        long id = -1;
        // The connection is obtained before taking dbLock, because getWritableDatabase takes the
        // same lock while opening.
        SQLiteDatabase db = getWritableDatabase();
        synchronized (DataBaseHelper.dbLock) {
            try {
                if (mDatabase == null) {
                    mDatabase = db;
                }

                // Returns the new row id, or -1 when SQLite rejects the row or an exception is
                // caught.
                id = mDatabase.insert(table, null, cv);
            } catch (Exception e) {
                LogUtil.ex(e);
            }
        }
        return id;
    }

    public long replace(String table, ContentValues cv) {
        long id = -1;
        SQLiteDatabase db = getWritableDatabase();
        synchronized (DataBaseHelper.dbLock) {
            try {
                if (mDatabase == null) {
                    mDatabase = db;
                }

                // On a unique conflict, SQLite deletes the existing row and inserts this one,
                // giving it a new row id.
                id = mDatabase.replace(table, null, cv);
            } catch (Exception e) {
                LogUtil.ex(e);
            }
        }
        return id;
    }

    public void delete(String table, int id) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (DataBaseHelper.dbLock) {
            try {
                if (mDatabase == null) {
                    mDatabase = db;
                }
                // Deletes by _id only; the id is bound as a string argument rather than spliced
                // into the SQL.
                String delWhere = PRIMARY_ID + " = ?";
                String[] delWhereValues = {Integer.toString(id)};
                mDatabase.delete(table, delWhere, delWhereValues);
            } catch (Exception e) {
                LogUtil.ex(e);
            }
        }
    }

    public int deleteAll(String table) {
        int id = -1;
        SQLiteDatabase db = getWritableDatabase();
        synchronized (DataBaseHelper.dbLock) {
            try {
                if (mDatabase == null) {
                    mDatabase = db;
                }
                // Returns the number of rows removed, or -1 if an exception was caught.
                id = mDatabase.delete(table, null, null);
            } catch (Exception e) {
                LogUtil.ex(e);
            }
        }
        return id;
    }

    public void updateItem(String tableName, String where, String[] whereValue, ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (dbLock) {
            try {
                if (mDatabase == null) {
                    mDatabase = db;
                }
                // The where string uses ? placeholders filled from whereValue in order; the count
                // of updated rows is discarded.
                mDatabase.update(tableName, cv, where, whereValue);
            } catch (Exception e) {
                LogUtil.ex(e);
            }
        }
    }

    /**
     * Returns the newest rows first by _id, or null when the database cannot be opened. The
     * caller owns the cursor and must close it.
     */
    public Cursor select(String table) {
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = db.query(table, null, null, null, null, null, PRIMARY_ID
                + " DESC");
        return cursor;
    }

    public Cursor selectByColumnName(String table, String colName, String colValue) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The column name is concatenated into the SQL and only the value is bound. The cursor
            // is moved to its first row, and on an empty result it is still returned.
            cursor = db.query(table, null, colName + "=?",
                    new String[]{colValue}, null, null, PRIMARY_ID + " DESC");
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            cursor = null;
        }
        return cursor;
    }

    public Cursor selectByConditions(String table, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(table, null, selection, selectionArgs, null,
                    null, PRIMARY_ID + " DESC");
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            cursor = null;
        }

        return cursor;
    }

    public Cursor selectByConditions(String table, String[] columns, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Passing null for columns returns every column, as in the other overload.
            cursor = db.query(table, columns, selection, selectionArgs, null,
                    null, PRIMARY_ID + " DESC");
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            cursor = null;
        }
        return cursor;
    }

    public Cursor selectById(String table, int id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Ordering is irrelevant for a single _id match, but the same query shape is kept.
            cursor = db.query(table, null, PRIMARY_ID + "=?",
                    new String[]{Integer.toString(id)}, null, null, PRIMARY_ID + " DESC");
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            cursor = null;
        }

        return cursor;
    }

    // database close

    @Override
    public synchronized void close() {
        if (mDatabase != null) {
            // Clearing the field makes the next open rebuild the connection and re-check the
            // storage location.
            mDatabase.close();
            mDatabase = null;
        }
        super.close();
    }

    /**
     * Uses the external storage root when it is mounted, otherwise the app's internal files
     * directory. The choice is made each time the database is opened.
     */
    private File getAbsoluteFileDir() {
        String state = Environment.getExternalStorageState();
        File path;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // Constants.STORAGE_ROOT is used as the directory itself; the database file name is
            // appended by the caller.
            path = new File(Constants.STORAGE_ROOT);

        } else {
            path = context.getFilesDir();
        }
        return path;
    }
    public Cursor selectByConditionsAndOrder(String table, String selection, String[] selectionArgs,String orderBy){
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // 排序中没有_id时追加按_id倒序
            String order = orderBy + (orderBy != null && orderBy.contains("_id") ? "" :
                    "," + PRIMARY_ID + " DESC");
            cursor = db.query(table, null, selection, selectionArgs, null, null,
                    order);

            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            cursor = null;
        }
        return cursor;
    }
}
