/*
 * Stores album lists in a local SQLite table so that single albums can be looked up by id or by
 * name. saveAlbums replaces the whole table in one transaction and writes each album's image list
 * as a JSON string. query reads the first matching row back and decodes that JSON. One shared
 * instance is created lazily on the application context.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Album;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The site's photo albums (GET /site/{site}/albums) in a local table.
 */
public class DBAlbumsManager extends SQLiteOpenHelper {

    private static final String TABLE = "albums";
    private static DBAlbumsManager INSTANCE;

    private final Gson m_gson = new Gson();

    private DBAlbumsManager() {
        // Opens the database file albums.db at schema version 1; raising the version makes
        // onUpgrade drop and recreate the table, which loses the stored albums.
        super(SlitteApp.getAppContext(), "albums.db", null, 1);
    }

    public static synchronized DBAlbumsManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBAlbumsManager();
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, images TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Replaces the stored albums. */
    public void saveAlbums(List<Album> albums) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so a throw before
            // setTransactionSuccessful rolls back the delete as well and leaves the old albums in
            // place.
            db.delete(TABLE, null, null);
            for (Album album : albums) {
                ContentValues values = new ContentValues();
                // id is the primary key, so a second album with the same id makes db.insert fail;
                // insert reports this by returning -1 rather than throwing.
                values.put("id", album.getId());
                values.put("name", album.getName());
                values.put("images", m_gson.toJson(album.getImages()));
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Album getAlbum(long id) {
        return query("id = ?", String.valueOf(id));
    }

    public Album getAlbum(String name) {
        return query("name = ?", name);
    }

    private Album query(String selection, String arg) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "name", "images"}, selection,
                new String[]{arg}, null, null, null)) {
            // No matching row gives null. Names are not unique in the table, so when several rows
            // match, the first row the cursor returns wins.
            if (!c.moveToFirst()) {
                return null;
            }
            // Turns the stored JSON array back into a list of strings; a row saved with null
            // images holds the text "null", which Gson reads back as null.
            List<String> images = m_gson.fromJson(c.getString(2), new TypeToken<List<String>>() { }.getType());
            return new Album(c.getLong(0), c.getString(1), images);
        }
    }
}
