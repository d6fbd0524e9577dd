/*
 * Opens the version-1 SQLite file recharge.db, which holds a Recharge table of auto-numbered Id
 * rows. It offers reading every row and deleting one row by Id.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "recharge.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Recharge (Id INTEGER PRIMARY KEY AUTOINCREMENT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns a cursor over all columns and rows; the caller owns it and closes it.
     */
    public Cursor getAllRows() {
        return getReadableDatabase().query("Recharge", null, null, null, null, null, null);
    }

    /**
     * id is bound as an argument, so a value matching no Id deletes nothing.
     */
    public void deleteRow(String id) {
        getWritableDatabase().delete("Recharge", "Id = ?", new String[]{id});
    }
}
