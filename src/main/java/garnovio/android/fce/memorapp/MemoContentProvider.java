/*
 * Exposes a read-only view of the ITEMS table through content URIs: "resources/all" returns every
 * row, and "resources/<value>" filters by ROWID_CATEGORY. query always returns the columns ITEM,
 * MEANING, NOTE and ROWID_CATEGORY, unordered, while insert, update and delete throw
 * UnsupportedOperationException.
 */
package garnovio.android.fce.memorapp;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import garnovio.android.fce.memorapp.db.DataBaseHelper;

public class MemoContentProvider extends ContentProvider {
  // Used for the UriMatcher
  public static final int ALL = 10;
  private static final int CATEGORY_ID = 20;

  private static final String BASE_PATH = "resources";
  public static final Uri CONTENT_URI = Uri.parse("content://"
          + MemoContentProvider.AUTHORITY + "/" + BASE_PATH);

  public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
          + "/garnovio.android.fce.memorapp.all";
  public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
          + "/garnovio.android.fce.memorapp.one";
  public static final String AUTHORITY = "garnovio.android.fce.memorapp.auth";

  /**
   * Unmatched URIs map to NO_MATCH, which getType and query reject with IllegalArgumentException.
   */
  private static final UriMatcher sURIMatcher = new UriMatcher(
          UriMatcher.NO_MATCH);
  static {
    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/all", ALL);
    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/*", CATEGORY_ID);
  }
  static final String TAG="CONTENT";
  private DataBaseHelper database;
  @Override
  public boolean onCreate() {
	 // Only the helper is built here; the database itself opens on the first query.
	 database = new DataBaseHelper(getContext());
	 return true;
  }

  @Override
  public String getType(Uri uri) {
    switch (sURIMatcher.match(uri)) {
    case ALL:
    // Both patterns report the directory type.
    case CATEGORY_ID:
      return CONTENT_TYPE;
    default:
      throw new IllegalArgumentException("Unsupported URI: " + uri);
    }
  }

  @Override
public Uri insert(final Uri uri, final ContentValues values) {
    throw new UnsupportedOperationException();
  }

  @Override
public int update(final Uri uri, final ContentValues values, final String selection,
          final String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Cursor query(final Uri uri, final String[] projection,  final String selection, final
  String[] selectionArgs,
          final String sortOrder) {

    // Using SQLiteQueryBuilder instead of query() method
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

    // Set the table
		queryBuilder.setTables("ITEMS");

		final int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		case ALL:
			break;
		case CATEGORY_ID:
			// appendWhereEscapeString quotes the segment as an SQL string literal, so a segment
			// "3" becomes ROWID_CATEGORY='3'.
			queryBuilder.appendWhere("ROWID_CATEGORY=");
			queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// The caller's projection and sortOrder are ignored; selection and selectionArgs are
		// passed through and ANDed with the category filter.
		final String[] columns={"ITEM","MEANING","NOTE","ROWID_CATEGORY"};
		final SQLiteDatabase db = database.getWritableDatabase();
		final Cursor cursor = queryBuilder.query(db, columns, selection, selectionArgs,
				null, null, null);
		// Make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;

  }

}
