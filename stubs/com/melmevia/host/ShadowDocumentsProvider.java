// Stand-in (stubs/, see README): part of the phone's storage, passing Robolectric's queries on to DocumentsProvider.
package com.melmevia.host;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Part of the phone-storage stand-in. Robolectric hands a content resolver's query to a provider
 * in the pre-O form, which DocumentsProvider refuses on SDK 35; this shadow passes it on in the
 * Bundle form, as the platform's resolver does.
 */
@Implements(DocumentsProvider.class)
public class ShadowDocumentsProvider {
    @RealObject private DocumentsProvider realProvider;

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder, CancellationSignal signal) {
        return realProvider.query(uri, projection,
                ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), signal);
    }
}
