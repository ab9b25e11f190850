/*
 * Serves fixed contacts or call-log rows to the app through Robolectric's content resolver. The
 * factory picks the authority and the columns, and the constructor makes a one-table in-memory
 * database from them and registers the provider, so it answers as soon as the factory returns. add
 * fills rows in column order, and query runs the caller's arguments against that table whatever
 * the Uri, copying the result out as strings.
 */
package com.lanritor.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's part, for the tests and the run: a contacts or call-log provider over an in-memory
 * SQLite table. It applies the caller's selection and sort order and hands rows back in a
 * MatrixCursor, which, like a phone's cross-process cursor, matches column names ignoring case.
 */
public class PhoneProvider extends ContentProvider {

	/**
	 * A null path gives an in-memory database, one per provider, gone with it.
	 */
	private final SQLiteDatabase db = SQLiteDatabase.create(null);
	private final String[] columns;

	private PhoneProvider(String authority, String... columns) {
		this.columns = columns;
		// No column has a declared type, so values keep the text form that add stores.
		db.execSQL("CREATE TABLE rows (" + String.join(", ", columns) + ")");
		ShadowContentResolver.registerProviderInternal(authority, this);
	}

	/** Rows: _id, display_name, number, contact_id, photo_id, lookup. */
	public static PhoneProvider contacts() {
		return new PhoneProvider(ContactsContract.AUTHORITY, Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.LOOKUP_KEY);
	}

	/** Rows: date, number, type, name, _id. */
	public static PhoneProvider callLog() {
		return new PhoneProvider(CallLog.AUTHORITY, CallLog.Calls.DATE, CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls._ID);
	}

	/** Adds a row, one value a column in the order above. */
	public PhoneProvider add(Object... values) {
		ContentValues row = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			// More values than columns throws ArrayIndexOutOfBoundsException; fewer leaves the
			// remaining columns NULL.
			row.put(columns[i], String.valueOf(values[i]));
		}
		db.insert("rows", null, row);
		return this;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// A null projection returns every column; the SQLite cursor is closed after copying, so
		// the returned MatrixCursor stands alone.
		try (Cursor rows = db.query("rows", projection, selection, selectionArgs, null, null, sortOrder)) {
			MatrixCursor cursor = new MatrixCursor(rows.getColumnNames());
			while (rows.moveToNext()) {
				Object[] row = new Object[rows.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					// MatrixCursor's getInt and getLong parse these strings, so a stored "2" still
					// reads as 2.
					row[i] = rows.getString(i);
				}
				cursor.addRow(row);
			}
			return cursor;
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
