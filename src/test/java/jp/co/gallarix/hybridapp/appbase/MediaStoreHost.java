/*
 * Page registers this provider under MediaStore.AUTHORITY, so the app's media-store inserts,
 * updates and file opens land here, where tests read rows and file(id) back. An entry's id is its
 * place in rows counted from 1. insert hands the id out, update uses it to find the row, and
 * openFile uses it to name the file. Queries, types and deletes answer nothing.
 */
package jp.co.gallarix.hybridapp.appbase;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** Plays the system's media store: keeps each inserted entry's values, and its bytes in a file. */
public final class MediaStoreHost extends ContentProvider {
    public final List<ContentValues> rows = new ArrayList<>();

    /** The bytes of the entry numbered id (from 1). */
    public File file(long id) {
        return new File(getContext().getCacheDir(), "media-" + id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copied so that later changes to the caller's values leave the row unchanged.
        rows.add(new ContentValues(values));
        // The new size is the id, so the first insert returns the URI ending in /1.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Merges the values into the row with that id; an id with no row throws.
        rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string is turned into ParcelFileDescriptor flags, so a write mode can create
        // the cache file.
        return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
