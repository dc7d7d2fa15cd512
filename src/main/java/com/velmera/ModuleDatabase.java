package com.velmera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velmera.core.shell.db.ShellDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton over the "module" table. All public methods are synchronized on it, so
 * calls run one at a time.
 */
public class ModuleDatabase {
    private static ModuleDatabase instance;
    private final ShellDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private final boolean readOnly = false;

    private ModuleDatabase(Context context) {
        dbHelper = new ShellDatabaseHelper(context);
    }

    /**
     * Keeps the context from the first call; later contexts are ignored.
     */
    public static synchronized ModuleDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleDatabase(context);
        }
        return instance;
    }

    /**
     * Asks the helper on every call; the field only keeps the latest handle.
     */
    private synchronized SQLiteDatabase getWritableDatabase2() {
        database = dbHelper.getWritableDatabase();
        return database;
    }

    private synchronized void onOperationEnd() {
    }

    /**
     * Column names differ from AdapterConfig properties. This mapping must mirror readModuleInfo,
     * e.g. getDexPath goes to "md5", getTimeoutMs to "small", and getPriority to "id". replace
     * overwrites a row that conflicts on a unique key instead of failing.
     */
    public synchronized void saveModule(AdapterConfig module) {
        SQLiteDatabase db = this.getWritableDatabase2();
        if(db == null || module == null) return;
        try {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("id", module.getPriority());
            values.put("moduleName", module.getClassName());
            values.put("version", module.getVersion());
            values.put("md5", module.getDexPath());
            values.put("className", module.getEntryName());
            values.put("downloadUrl", module.getApkPath());
            // The Boolean is stored as 1 or 0, so a module with isEnabled false is the one
            // findNonDynamicModule matches.
            values.put("isDynamic", module.isEnabled());
            values.put("currentSwitch", module.getMinVersion());
            values.put("small",module.getTimeoutMs());
            values.put("medium",module.getRetryCount());
            values.put("sized",module.getSortOrder());

            db.replace("module", null, values);
            db.setTransactionSuccessful();
        } finally {
            // Ending without setTransactionSuccessful rolls back, so a failed replace leaves the
            // table unchanged.
            db.endTransaction();
            this.onOperationEnd();
        }
    }

    public synchronized List<AdapterConfig> getAllModules() {
        List<AdapterConfig> result = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase2();
        if(db == null) return result;
        // Sorted by moduleName, then by the timeout, retry and sort-order columns, all descending.
        try (Cursor cursor = db.rawQuery("select * from module order by moduleName desc, small desc, medium desc, sized desc", null)) {
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                result.add(this.readModuleInfo(cursor));
            }
            return result;
        } finally {
            this.onOperationEnd();
        }
    }

    public synchronized AdapterConfig findModuleByNameAndVersion(String moduleName, String versionCode) {
        SQLiteDatabase db = this.getWritableDatabase2();
        if(db == null) return null;
        // LIMIT 1 without ORDER BY: if several rows match, which one comes back is not defined.
        try (Cursor cursor = db.rawQuery("select * from module where moduleName =? and version = ? LIMIT 1",
                new String[]{moduleName, versionCode})) {
            if (cursor != null && cursor.moveToFirst()) {
                return this.readModuleInfo(cursor);
            }
            return null;
        } finally {
            this.onOperationEnd();
        }
    }

    public synchronized AdapterConfig findNonDynamicModule(String moduleName) {
        SQLiteDatabase db = this.getWritableDatabase2();
        if(db == null) return null;
        try (Cursor cursor = db.rawQuery("select * from module where moduleName = ? and isDynamic = 0 LIMIT 1",
                new String[]{moduleName})) {
            if (cursor != null && cursor.moveToFirst()) {
                return this.readModuleInfo(cursor);
            }
            return null;
        } finally {
            this.onOperationEnd();
        }
    }

    /**
     * Inverse of the mapping in saveModule; each column must land in the setter it was written
     * from.
     */
    private AdapterConfig readModuleInfo(Cursor cursor) {
        AdapterConfig module = new AdapterConfig();
        module.setPriority(cursor.getInt(cursor.getColumnIndex("id")));
        module.setDexPath(cursor.getString(cursor.getColumnIndex("md5")));
        module.setEntryName(cursor.getString(cursor.getColumnIndex("className")));
        module.setApkPath(cursor.getString(cursor.getColumnIndex("downloadUrl")));
        module.setEnabled(module.isAdxType(cursor.getInt(cursor.getColumnIndex("isDynamic"))));
        module.setClassName(cursor.getString(cursor.getColumnIndex("moduleName")));
        module.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        module.setMinVersion(cursor.getInt(cursor.getColumnIndex("currentSwitch")));
        module.setTimeoutMs(cursor.getInt(cursor.getColumnIndex("small")));
        module.setRetryCount(cursor.getInt(cursor.getColumnIndex("medium")));
        module.setSortOrder(cursor.getInt(cursor.getColumnIndex("sized")));
        return module;
    }

    /**
     * id is the value saved from getPriority. A null id throws NullPointerException before any
     * delete.
     */
    public synchronized void deleteModule(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase2();
        if(db == null) return;
        try {
            db.delete("module", "id = ?", new String[]{id.toString()});
        } finally {
            this.onOperationEnd();
        }
    }

}
