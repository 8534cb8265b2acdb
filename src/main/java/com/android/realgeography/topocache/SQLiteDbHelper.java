/*
 * Stores downloaded tile packages and saved bookmarks in two SQLite tables, both created by
 * onCreate and read back through getCursor sorted by name. Each write method opens the writable
 * database, runs one insert, update or delete, and closes it again. getCursor instead leaves the
 * database open for the cursor it returns. Every column except the key is TEXT, including sizes
 * and dates.
 */
package com.android.realgeography.topocache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDbHelper extends SQLiteOpenHelper {

    // version number
    private static final int DATABASE_VERSION = Constant.DB_VERSION;
    // database name
    private static final String DATABASE_NAME = Constant.DB_NAME;

    /**
     * _id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert that leaves out _id gets the
     * next id automatically.
     */
    private static final String CREATE_DOWNLOAD_TABLE = "CREATE TABLE map_download(_id INTEGER PRIMARY KEY,name TEXT,extent TEXT,file_path TEXT,file_size TEXT,download_date TEXT)";

    private static final String CREATE_BOOKMARK_TABLE = "CREATE TABLE map_bookmark(_id INTEGER PRIMARY KEY,name TEXT,lat TEXT,lng TEXT,date_stamp TEXT)";

    public SQLiteDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Called when the database is created
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DOWNLOAD_TABLE);
        db.execSQL(CREATE_BOOKMARK_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates map_bookmark only when upgrading from version 5 or lower, keeping the existing
        // map_download rows. An upgrade from any later version changes nothing.
        if (oldVersion <= 5) {
            db.execSQL(CREATE_BOOKMARK_TABLE);
        }
    }

//------------------------CUSTOM METHODS------------------------------//

    /*
     * methods for adding data
     */
    void addMapDownload(MapDownload mapDownload) {
        SQLiteDatabase db = this.getWritableDatabase();
        // create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put("name", mapDownload.getName());
        values.put("extent", mapDownload.getExtent());
        values.put("file_path", mapDownload.getFilePath());
        values.put("file_size", mapDownload.getFileSize());
        values.put("download_date", mapDownload.getDate());
        // insert row
        db.insert("map_download", null, values);
        // close db connection
        db.close();
    }

    void addBookmark(MapBookmark mapBookmark) {
        SQLiteDatabase db = this.getWritableDatabase();
        // create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put("name", mapBookmark.getName());
        values.put("lat", mapBookmark.getLat());
        values.put("lng", mapBookmark.getLng());
        values.put("date_stamp", mapBookmark.getDate());
        // insert row
        db.insert("map_bookmark", null, values);
        // close db connection
        db.close();
    }

    /*
     * methods for updating data
     */
    int updateMapDownloadName(String id, String newName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", newName);
        // Returns the number of rows renamed: 1 when id matches a row and 0 otherwise, since _id
        // is unique. A null id becomes the text "null" and matches nothing.
        int numUpdated = db.update("map_download", values, "_id = ?", new String[]{String.valueOf(id)});
        db.close();
        return numUpdated;
    }

    int updateBookmarkName(String id, String newName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", newName);
        int numUpdated = db.update("map_bookmark", values, "_id = ?", new String[]{String.valueOf(id)});
        db.close();
        return numUpdated;
    }

    /*
     * methods for deleting data
     */
    void deleteMapDownload(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("map_download", "_id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    void deleteBookmark(String bookmarkId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("map_bookmark", "_id = ?", new String[]{String.valueOf(bookmarkId)});
        db.close();
    }

    void deleteMapDownloadsNotIn(String tupleData) {
        SQLiteDatabase db = this.getWritableDatabase();
        // tupleData is appended as is after NOT IN, so it must be a parenthesized SQL list such as
        // Util.formatSqlIn builds. Rows whose file_path is in the list survive. With "()" SQLite
        // treats NOT IN as true and removes every row.
        db.delete("map_download", "file_path NOT IN " + tupleData, null);
        db.close();
    }

    void deleteAllMapDownloads() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("map_download", null, null);
        db.close();
    }

    /*
     * methods for fetching data
     */
    public Cursor getCursor(String tableName) {
        // rowid is aliased as _id so that code expecting an _id column, such as Android's
        // CursorAdapter, can use the result. The database stays open because the cursor still
        // reads from it, so the caller must close the cursor. tableName is concatenated into the
        // SQL and must be map_download or map_bookmark, the tables that have a name column to sort
        // by.
        String query = "SELECT  rowid _id, * FROM " + tableName + " ORDER BY name";
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery(query, null);
    }

    public void deleteTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes all rows from both tables but keeps the tables themselves.
        db.delete("map_download", null, null);
        db.delete("map_bookmark", null, null);
        db.close();
    }
}
