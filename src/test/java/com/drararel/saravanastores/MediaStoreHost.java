/*
 * Content provider for media items in tests. insert hands out a new item uri backed by its own
 * file in the app's files directory, and query reports that file's path through the DATA column.
 * update and delete only check or drop the uri mapping. All calls share the files map, so a uri is
 * known only between its insert and its delete.
 */
package com.drararel.saravanastores;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric's host lacks: each
 * inserted item is a file of its own, written through the resolver's output stream and named by its
 * DATA column.
 */
public class MediaStoreHost extends ContentProvider {
    private final Map<Uri, File> files = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids count from 1 while file names count from 0: the first insert gives id 1 and
        // media0.jpg.
        final Uri item = ContentUris.withAppendedId(uri, files.size() + 1);
        final File file = new File(getContext().getFilesDir(), "media" + files.size() + ".jpg");
        files.put(item, file);
        // Written through a plain stream: the host's file descriptors can't be closed under JDK 17.
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
            // The supplier can't throw a checked exception, so a missing directory surfaces as
            // IllegalStateException when the stream is opened.
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return item;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection gets _ID and DATA; any other requested column stays null in the row,
        // and an unknown uri gives an empty cursor.
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        File file = files.get(uri);
        if (file != null) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals(MediaStore.MediaColumns.DATA)) row[i] = file.getPath();
                else if (columns[i].equals(MediaStore.MediaColumns._ID)) row[i] = ContentUris.parseId(uri);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is stored from values; update only reports 1 for a known uri.
        return files.containsKey(uri) ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete drops the mapping but leaves the file on disk.
        return files.remove(uri) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
