/*
 * Keeps ad log events in a single SQLite table, one row per event, each stored as AES-encrypted
 * JSON with an autoincrement id. The expected cycle is insert events, query the oldest batch, then
 * delete those ids once they have been handled. All three methods are synchronized on the single
 * shared instance, so the database calls do not interleave. Failures are logged and never thrown.
 */
package com.velmera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.velmera.media.AdLog;
import com.velmera.media.Logger;
import com.velmera.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 数据库存储类
 */
public class AdLogDatabase extends SQLiteOpenHelper implements AdLogDao {
    // 数据库日志事件
    private static final String DATABASE_NAME = "limo_velmera_logs.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "ad_event";
    private static AdLogDatabase instance;

    /**
     * Lazily creates one shared helper bound to the application context, so holding it does not
     * keep an activity alive.
     */
    public static synchronized AdLogDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AdLogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private AdLogDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表结构
        String createTable = "CREATE TABLE " + TABLE_NAME + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "event TEXT);";

        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, and every stored event is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    public synchronized void delete(List<Long> ids) {
        // A null or empty list returns early, which keeps an empty "IN ()" clause from reaching
        // SQL.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // For ids 3, 7 and 9 this builds "IN (3,7,9)", and the transaction removes them
            // together.
            String idRange = TextUtils.join(",", ids);
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE id IN (" + idRange + ")";
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TABLE_NAME, "delete error: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized List<AdLog> query(int limit) {
        List<AdLog> array = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by ascending id returns the oldest events first, up to the limit.
        String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY id ASC LIMIT " + limit;
        try {
            try (Cursor cursor = db.rawQuery(sql, null)) {
                if (cursor.moveToFirst()) {
                    do {
                        // Each row is decrypted and then parsed. An exception stops the loop, and
                        // the rows read before it are still returned.
                        String event = AesCipher.decrypt(cursor.getString(cursor.getColumnIndex("event")));
                        AdLog adLog = GsonUtils.fromJson(event, AdLog.class);
                        // The id is copied onto the event so a caller can pass it back to delete.
                        adLog.id = cursor.getLong(cursor.getColumnIndex("id"));
                        array.add(adLog);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.e(TABLE_NAME, "query error: " + e.getMessage());
        }
        return array;
    }

    @Override
    public synchronized void insert(AdLog adLog) {
        try {
            // The JSON is logged before encryption; only the encrypted form is stored.
            String s = GsonUtils.toJson(adLog);
            Logger.dInner(TABLE_NAME, "inset data: " + s);
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("event", AesCipher.encrypt(s));
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            Logger.e(TABLE_NAME, "inset error: " + e.getMessage());
        }
    }

}
