/*
 * Serves media store calls from an in-memory SQLite database. Every call picks its table from the
 * collection segment of the URI and, for a URI naming one row, limits the work to that row id.
 * insert returns the new row's URI, and openFile maps that URI to a file of its own, unrelated to
 * the row's _data column.
 */
package com.jalbebex.viemodel;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's media store, which Robolectric lacks: one table a collection (images, video,
 * audio) of content://media/<volume>/<collection>/media, files kept in the cache folder, and
 * RELATIVE_PATH ended with "/" as the platform stores it.
 */
public class TestMediaStore extends ContentProvider {

    private static final String[] COLLECTIONS = {"images", "video", "audio"};
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        for (String c : COLLECTIONS) {
            mDb.execSQL("CREATE TABLE " + c + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " relative_path TEXT, mime_type TEXT, _size INTEGER, width INTEGER, height INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, is_pending INTEGER)");
        }
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static String where(Uri uri, String selection) {
        // A collection URI has three segments; a fourth is the row id, which parseId reads from
        // the last segment.
        if (uri.getPathSegments().size() < 4) return selection;
        String byId = "_id = " + ContentUris.parseId(uri);
        // The caller's selection is put in parentheses so an OR inside it cannot widen the match
        // past this id.
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString("relative_path");
        // Without the trailing slash, a lookup by relative_path written as the platform stores it
        // would miss this row.
        if (path != null && !path.endsWith("/")) values.put("relative_path", path + "/");
        // mDb.insert returns -1 when the row cannot be added, and that -1 then ends up as the id
        // in the returned URI.
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return mDb.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // One file per table and row id, for example media-video-1, opened with the mode string
        // parsed to flags.
        File file = new File(getContext().getCacheDir(), "media-" + table(uri) + "-" + ContentUris.parseId(uri));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
