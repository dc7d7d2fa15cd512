/*
 * Stores module records in the SQLite table "module" and reads them back as AdapterConfig objects,
 * through one process-wide instance built on ShellDatabaseHelper. Each public method is
 * synchronized on that instance and asks the helper for a writable database before its single
 * statement. saveModule writes a row and readModuleInfo turns a cursor row back into an
 * AdapterConfig, so the two must list the same columns. After each statement, onOperationEnd runs
 * in a finally block.
 */
package com.velmera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velmera.core.shell.db.ShellDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ModuleDatabase {
    /**
     * Created lazily by getInstance, so only the Context from the first call ever reaches the
     * helper; later Context arguments are ignored.
     */
    private static ModuleDatabase instance;
    private final ShellDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private final boolean readOnly = false;

    private ModuleDatabase(Context context) {
        dbHelper = new ShellDatabaseHelper(context);
    }

    public static synchronized ModuleDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleDatabase(context);
        }
        return instance;
    }

    private synchronized SQLiteDatabase getWritableDatabase() {
        // Each operation asks the helper again rather than reusing an earlier handle, and stores
        // the result in the database field.
        database = dbHelper.getWritableDatabase();
        return database;
    }

    private synchronized void onOperationEnd() {
    }

    /**
     * Some column names differ from AdapterConfig properties. This mapping must mirror readModuleInfo,
     * e.g. getState goes to "currentSwitch", getMajor to "small", and getClassName to "className". replace
     * overwrites a row that conflicts on a unique key instead of failing.
     */
    public synchronized void saveModule(AdapterConfig module) {
        SQLiteDatabase db = this.getWritableDatabase();
        // This returns before the try block, so no transaction is begun or ended and
        // onOperationEnd is not called for a null module or database.
        if(db == null || module == null) return;
        try {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("id", module.getId());
            values.put("moduleName", module.getModuleName());
            values.put("version", module.getVersion());
            values.put("md5", module.getMd5());
            values.put("className", module.getClassName());
            values.put("downloadUrl", module.getDownloadUrl());
            // The Boolean is stored as 1 or 0, so a module with isDynamic false is the one
            // findNonDynamicModule matches.
            values.put("isDynamic", module.isDynamic());
            values.put("currentSwitch", module.getState());
            values.put("small",module.getMajor());
            values.put("medium",module.getMinor());
            values.put("sized",module.getPatch());

            db.replace("module", null, values);
            // endTransaction in the finally block commits only if this line was reached; an
            // exception thrown after beginTransaction rolls the write back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            this.onOperationEnd();
        }
    }

    public synchronized List<AdapterConfig> getAllModules() {
        List<AdapterConfig> result = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // A null database gives an empty list rather than null, so callers can always iterate the
        // result.
        if(db == null) return result;
        // Sorted by moduleName, then by the major, minor and patch columns, all descending.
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
        SQLiteDatabase db = this.getWritableDatabase();
        if(db == null) return null;
        // Both the name and the version string must match exactly; a missing row gives null, not
        // an exception.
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
        SQLiteDatabase db = this.getWritableDatabase();
        if(db == null) return null;
        // LIMIT 1 with no ORDER BY, so if several non-dynamic rows share the name, whichever row
        // SQLite yields first is returned.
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
     * Columns are found by name, so row order does not matter, but renaming a column here also
     * requires the same change in saveModule. The stored isDynamic integer is turned back into a
     * boolean through module.isDynamicFlag.
     */
    private AdapterConfig readModuleInfo(Cursor cursor) {
        AdapterConfig module = new AdapterConfig();
        module.setId(cursor.getInt(cursor.getColumnIndex("id")));
        module.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        module.setClassName(cursor.getString(cursor.getColumnIndex("className")));
        module.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
        module.setDynamic(module.isDynamicFlag(cursor.getInt(cursor.getColumnIndex("isDynamic"))));
        module.setModuleName(cursor.getString(cursor.getColumnIndex("moduleName")));
        module.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        module.setState(cursor.getInt(cursor.getColumnIndex("currentSwitch")));
        module.setMajor(cursor.getInt(cursor.getColumnIndex("small")));
        module.setMinor(cursor.getInt(cursor.getColumnIndex("medium")));
        module.setPatch(cursor.getInt(cursor.getColumnIndex("sized")));
        return module;
    }

    /**
     * id is the value saved from getId. A null id throws NullPointerException before any
     * delete.
     */
    public synchronized void deleteModule(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        if(db == null) return;
        try {
            // The id is bound as a string parameter; if no row has that id, nothing is deleted and
            // no error is raised.
            db.delete("module", "id = ?", new String[]{id.toString()});
        } finally {
            this.onOperationEnd();
        }
    }

}
