// Stand-in for SoulPermission's start-up provider (com.qw.soul.permission, not served): the library
// starts itself with the app through a manifest provider, so it knows which activity is showing.
// Manifest entry (application element): <provider android:name="com.qw.soul.permission.InitProvider"
//   android:authorities="<app package>.permission.provider" android:exported="false" />
// Under Robolectric, which installs no manifest providers by default, a test calls
// SoulPermission.init(application) instead.
package com.qw.soul.permission;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class InitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        SoulPermission.init((Application) getContext().getApplicationContext());
        return true;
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
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
