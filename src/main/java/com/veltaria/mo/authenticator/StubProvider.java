package com.veltaria.mo.authenticator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

/**
 * Define an implementation of ContentProvider that stubs out
 * all methods
 */
public class StubProvider extends ContentProvider {
    /*
     * Always returns false; the stub has nothing to load.
     */
    @Override
    public boolean onCreate() {
        // Returning false reports that the provider did not load; no state is kept, so nothing
        // depends on it.
        return false;
    }
    /*
     * Return no type for MIME type
     */
    @Nullable
    @Override
    public String getType(Uri uri) {
        // With no MIME type reported, a caller cannot resolve any Uri of this provider to a type.
        return null;
    }
    /*
     * query() always returns no results
     *
     */
    @Nullable
    @Override
    public Cursor query(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {
        // Callers get null rather than an empty Cursor, so any consumer must check for null before
        // reading.
        return null;
    }
    /*
     * insert() always returns null (no URI)
     */
    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No row is ever stored, so the values are dropped and no new Uri exists to return.
        return null;
    }
    /*
     * delete() always returns "no rows affected" (0)
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
    /*
     * update() always returns "no rows affected" (0)
     */
    @Override
    public int update(
            Uri uri,
            ContentValues values,
            String selection,
            String[] selectionArgs) {
        return 0;
    }
}
