package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CalendarContract;

/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which belongs to the
 * device, not to the app. Events live in an in-memory SQLite table: inserts into Events.CONTENT_URI
 * store a row and answer events/<id>; queries of events[/<id>] read the rows; queries of
 * instances/when/<begin>/<end> answer one instance per event overlapping that window (columns event_id,
 * begin, end, title, description, eventLocation), filtered by the caller's selection. The start and
 * the tests register it with Robolectric.setupContentProvider, as a device has it installed.
 */
public class CalendarProvider extends ContentProvider {

    private static final int EVENTS = 1, EVENT_ID = 2, INSTANCES = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table Events (_id INTEGER primary key autoincrement, calendar_id INTEGER, title TEXT,"
                        + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String[] uriArgs;
        switch (MATCHER.match(uri)) {
            case EVENTS:
                builder.setTables("Events");
                uriArgs = new String[0];
                break;
            case EVENT_ID:
                builder.setTables("Events");
                builder.appendWhere("_id = ?");
                uriArgs = new String[] {uri.getLastPathSegment()};
                break;
            case INSTANCES:
                builder.setTables("(select _id as event_id, dtstart as begin, dtend as end, title, description, eventLocation"
                        + " from Events where dtstart <= ? and dtend >= ?)");
                uriArgs = new String[] {uri.getPathSegments().get(3), uri.getPathSegments().get(2)};
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // the URI's values come first in the statement: the window (inside the table) or the _id (first in WHERE)
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[uriArgs.length + n];
        System.arraycopy(uriArgs, 0, args, 0, uriArgs.length);
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, uriArgs.length, n);
        }
        String sql = builder.buildQuery(projection, selection, null, null, sortOrder, null);
        return helper.getReadableDatabase().rawQuery(sql, args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != EVENTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = helper.getWritableDatabase().insert("Events", null, values);
        return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
