/*
 * Opens the SQLite database holding one row per loadable module and creates its module table the
 * first time the file is created.
 */
package com.velmera.core.shell.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShellDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, while onCreate runs
     * only when the database file does not exist yet.
     */
    static final int DB_VERSION = 1;
    static final String DB_NAME = "limo_shell_loader.db";

    public ShellDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase database) {
        // IF NOT EXISTS keeps the statement harmless if the table is already there; flags such as
        // isDynamic and currentSwitch are stored as integers because SQLite has no boolean type.
        database.execSQL("CREATE TABLE IF NOT EXISTS module(" +
                "id integer PRIMARY KEY AUTOINCREMENT, " +
                "moduleName TEXT, " +
                "version TEXT, " +
                "isDynamic integer, " +
                "downloadUrl TEXT, " +
                "md5 TEXT, " +
                "className TEXT, " +
                "methodName TEXT, " +
                "currentSwitch integer, " +
                "small integer, " +
                "medium integer, " +
                "sized integer);");
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
