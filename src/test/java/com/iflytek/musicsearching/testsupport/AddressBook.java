/*
 * Serves a fake phone-number table under ContactsContract's authority for Robolectric tests.
 * install registers one instance and fills its in-memory rows, and query answers any URI with all
 * rows, shaped to the caller's projection; selection, arguments and sort order are ignored.
 */
package com.iflytek.musicsearching.testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone's address book as ContactsContract's Phone table serves it: name, number, contact id. */
public class AddressBook extends ContentProvider {
    /**
     * Each row is {name, number, id}, and the id is the row's 1-based position when it was added:
     * the second pair gets id 2.
     */
    private final List<Object[]> rows = new ArrayList<>();

    /** Installs an address book holding these entries: name, number, name, number, ... */
    public static void install(String... namesAndNumbers) {
        // Registering under ContactsContract.AUTHORITY makes the app's ContentResolver queries for
        // contacts land on this instance.
        AddressBook book = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // Entries are read two at a time, so an odd count makes namesAndNumbers[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            book.rows.add(new Object[]{namesAndNumbers[i], namesAndNumbers[i + 1], book.rows.size() + 1});
        }
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            Object[] out = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Any column other than name or number, such as Phone.CONTACT_ID, gets the row id.
                out[i] = Phone.DISPLAY_NAME.equals(projection[i]) ? row[0]
                        : Phone.NUMBER.equals(projection[i]) ? row[1] : row[2];
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
