/*
 * Opens the app's SQLite database, creates its tables when the database file is first created, and
 * stores and looks up rows in the events table, each keyed by a flight or hotel id and an event
 * type. getHelper hands out one shared instance per process. Each instance also opens a writable
 * connection while it is being built, so the framework runs onCreate on that first open.
 * createEvent calls readEvent first to find an existing row with the same id and type, deletes any
 * such rows, and then inserts the new row.
 */
package in.garrolia.tier3app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.garrolia.tier3app.util.Logging;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "sulabh";

	/**
	 * Field initializers run after the superclass constructor returns, so the name and version are
	 * already set here; opening the database at this point runs onCreate on a fresh install, and
	 * createEvent's delete uses this connection.
	 */
	SQLiteDatabase db = getWritableDatabase();
	/**
	 * Cached by getHelper; the public constructors can still build further instances, each with
	 * its own db field.
	 */
	private static DBHelper instance;

	public DBHelper(Context mContext) {

		// The file name and schema version are fixed, and a null CursorFactory selects the default
		// cursor.
		super(mContext, "MobileTraveller.db", null, 1);
	}

	/**
	 * The name and version arguments are ignored; the fixed database name and
	 * version are always used.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, "MobileTraveller.db", factory, 1);
	}

	/**
	 * Synchronized so that two threads arriving together cannot both see null and build two
	 * helpers. The application context is stored so the cached helper is not tied to the lifetime
	 * of the caller's context.
	 */
	public synchronized static DBHelper getHelper(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS on every statement means running these again against an existing file
		// leaves the existing tables and data alone.
		Logging.VERBOSE(TAG, Log.VERBOSE, "About to create tables..");
		String createAgentAddressTable = 
						" create table IF NOT EXISTS AgentAddress ( "
						+"_id INTEGER primary key autoincrement, "
						+"line1 TEXT, "
						+"line2 TEXT, "
						+"city TEXT, "
						+"state TEXT, "
						+"pincode TEXT, "
						+"phone TEXT, "
						+"mobile TEXT, "
						+"email TEXT , "
						+"twitter_link TEXT, "
						+"facebook_link TEXT "
					+") ";
		Logging.VERBOSE(TAG, Log.VERBOSE, createAgentAddressTable);
		String createAgentsTable = 
						"create table IF NOT EXISTS Agents ( "
						+"_id INTEGER primary key autoincrement, "
						+"agent_name TEXT, "
						+"agent_id TEXT, "
						+"address_id INTEGER, "
						+"agent_country TEXT "
					+")";
		Logging.VERBOSE(TAG, Log.VERBOSE, createAgentsTable);
		String createCountryTable = 
						"create table IF NOT EXISTS Countries ( "
						+"_id INTEGER primary key autoincrement, "
						+"country_iso_code TEXT, "
						+"country_name TEXT, "
						+"country_isd_code TEXT"
					+")";
		Logging.VERBOSE(TAG, Log.VERBOSE, createCountryTable);
		String createFlightDetailsTable = 
						"create table IF NOT EXISTS FlightDetails ( "
						+"_id INTEGER primary key autoincrement, "
						+"flightNumber TEXT, "
						+"airline_iata_code TEXT, "
						+"airline_name TEXT, "
						+"pnr TEXT, "
						+"departure_city TEXT, "
						+"departure_time TEXT, "
						+"departure_gate TEXT, "
						+"departure_terminal TEXT, "
						+"departure_code TEXT, "
						+"departure_airport_code TEXT, "
						+"departure_airport_name TEXT, "
						+"arrival_city TEXT, "
						+"arrival_time TEXT, "
						+"arrival_gate TEXT, "
						+"arrival_terminal TEXT, "
						+"arrival_code TEXT, "
						+"arrival_airport_code TEXT, "
						+"arrival_airport_name TEXT, "
						+"booking_class TEXT, "
						+"flight_duration  INTEGER, "
						+"flight_stat_flight_id INTEGER,"
						+"server_flight_id INTEGER, "
						+"is_refundable INTEGER "
					+")";
		Logging.VERBOSE(TAG, Log.VERBOSE, createFlightDetailsTable);
		String createFlightMappingTable = 
						"create table IF NOT EXISTS FlightMapping ( "
						+"_id INTEGER primary key autoincrement, "
						+"trip_id INTEGER, "
						+"flight_detail_id INTEGER "
					+")";
		Logging.VERBOSE(TAG, Log.VERBOSE, createFlightMappingTable);
		String createMyTripsTable = 
						"create table IF NOT EXISTS MyTrips ( "
						+"_id INTEGER primary key autoincrement, "
						+"trip_type TEXT, "
						+"trip_date TEXT, "
						+"is_manual INTEGER, "
						+"agent_id INTEGER,"
						+ "is_trip_sync INTEGER "
					+")";
		Logging.VERBOSE(TAG, Log.VERBOSE, createMyTripsTable);
		String createHotelMasterTable = 
						"create table IF NOT EXISTS HotelMaster("
						+"_id INTEGER primary key autoincrement, "
						+"server_hotel_id TEXT , "
						+ "hotel_name TEXT , "
						+ "hotel_city TEXT ,"
						+ "hotel_adr1 TEXT ,"
						+ "hotel_adr2 TEXT ,"
						+ "hotel_country_iso TEXT )";
		Logging.VERBOSE(TAG, Log.VERBOSE, createHotelMasterTable);
		String createHotelTripTable = 
						"create table IF NOT EXISTS HotelTrip("
						+ "_id INTEGER primary key autoincrement, "
						+ "hotel_book_id TEXT , "
						+ "hotel_id TEXT , "
						+ "check_in TEXT , "
						+ "check_out TEXT )";
		Logging.VERBOSE(TAG, Log.VERBOSE, createHotelTripTable);
		String createCititesTable = 
						"create table IF NOT EXISTS Cities ( "
						+"_id INTEGER primary key autoincrement, "
						+"city_name TEXT, "
						+"city_country_code TEXT ) ";
		Logging.VERBOSE(TAG, Log.VERBOSE, createCititesTable);
		// The order does not matter because no table declares a foreign key. Links such as
		// Agents.address_id, FlightMapping.trip_id and MyTrips.agent_id are plain integers that
		// the database does not check.
		db.execSQL(createAgentAddressTable);
		db.execSQL(createCititesTable);
		db.execSQL(createCountryTable);
		db.execSQL(createFlightDetailsTable);
		db.execSQL(createAgentsTable);
		db.execSQL(createFlightMappingTable);
		db.execSQL(createMyTripsTable);
		db.execSQL(createHotelMasterTable);
		db.execSQL(createHotelTripTable);
		// The events schema comes from the shared constant, so its column names match those used
		// by createEvent and readEvent.
		db.execSQL(DatabaseCreateTableStatement.CREATE_TABLE_EVENT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// create a event, replacing any existing event of the same type for the flight/hotel
	public long createEvent(long eventid, int type, long flightHotelId) {
		// readEvent returns the EventId of a matching row, or 0 when no row matches.
		long dupfligth = readEvent(flightHotelId,type );
		if (dupfligth != 0) {
			// Both values are numeric, so the built SQL reads like "delete from events WHERE
			// flight_hotel_id = 42 AND EventType = 3"; every matching row is removed, not just
			// one.
			String deleteEventCmd = "delete from " + TableName.TABLE_EVENT
					+ " WHERE " + DatabaseColumnName.KEY_FLIGHT_HOTEL_ID + " = "
					+ flightHotelId + " AND " + DatabaseColumnName.KEY_EVENT_TYPE
					+ " = " + type;
			db.execSQL(deleteEventCmd);

		}
		
		long event_id = 0;

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(DatabaseColumnName.KEY_EVENT_ID, eventid);
		values.put(DatabaseColumnName.KEY_EVENT_TYPE, type);
		values.put(DatabaseColumnName.KEY_FLIGHT_HOTEL_ID, flightHotelId);

		// insert row
		try {
			// insert returns the new row's id from the id column, not the eventid argument, and
			// returns -1 if SQLite rejects the row; event_id stays 0 only if an exception escapes
			// insert.
			event_id = db.insert(TableName.TABLE_EVENT, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return event_id;
	}

	// reading a single event
	public long readEvent(long flightHotelId, int EventType) {
		long event_id = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		// The WHERE clause spells out "events.flight_hotel_id" and "events.EventType" literally,
		// so these strings must stay in step with TableName and DatabaseColumnName.
		String selectQuery = "SELECT " + TableName.TABLE_EVENT + ".*  FROM "
				+ TableName.TABLE_EVENT
				+ " WHERE events.flight_hotel_id =  " + flightHotelId + " AND "
				+ "events.EventType" + " =  " + EventType;
		
		Log.d(TAG, selectQuery);

		Cursor c = db.rawQuery(selectQuery, null);

		// With several matching rows, the loop keeps overwriting event_id, so the EventId of the
		// last row returned is the result. With no rows, 0 is returned.
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				do {
					event_id = c.getInt((c.getColumnIndex(DatabaseColumnName.KEY_EVENT_ID)));
				} while (c.moveToNext());
			}
		} else {
			// The cursor is closed on both the empty and non-empty paths before returning.
			c.close();
			return event_id;
		}
		c.close();
		return event_id;
	}

}
