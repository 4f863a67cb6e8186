package jp.talridex.apl.pictbook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Test stand-in for the host's media store: rows of _id, duration and _data, served for the
 * "_id=?" queries the editor makes on picked movies and sounds.
 */
public class FakeMediaProvider extends ContentProvider {

	private static final Map<String, Object[]> ROWS = new HashMap<String, Object[]>();

	/** Every cursor handed out, for tests that check the app closed them. */
	public static final List<Cursor> CURSORS = new ArrayList<Cursor>();

	/** @return the content uri the picker hands back for a video or an audio row */
	public static Uri add(String kind, long id, int durationMillis, String path) {
		ROWS.put(id + "", new Object[] { id, durationMillis, path });
		return Uri.parse("content://media/external/" + kind + "/media/" + id);
	}

	public static void clear() {
		ROWS.clear();
		CURSORS.clear();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Object[] row = selectionArgs == null ? null : ROWS.get(selectionArgs[0]);
		String[] columns = projection != null ? projection : new String[] { "_id", "duration", "_data" };
		MatrixCursor cursor = new MatrixCursor(columns);
		if (row != null) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = columns[i].equals("duration") ? row[1] : columns[i].equals("_data") ? row[2] : row[0];
			}
			cursor.addRow(values);
		}
		CURSORS.add(cursor);
		return cursor;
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
