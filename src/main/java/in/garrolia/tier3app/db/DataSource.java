/*
 * Stores and reads the app's reference data (countries, cities, agents with their addresses,
 * hotels) and the user's booked flight and hotel trips in a SQLite database. The constructor
 * builds a DBHelper, and each method gets a readable or writable handle from it, keeps that handle
 * in the shared database field, runs its statements and, in most methods, closes the handle before
 * returning. A trip is split across tables: a MyTrips row holds type, date and agent, and its _id
 * links either to FlightDetails rows through FlightMapping (trip_id, flight_detail_id) or to one
 * HotelTrip row through hotel_book_id. Hotel names are written with each apostrophe replaced by
 * '^', and most readers turn '^' back into an apostrophe. Only getMyTripData is synchronized.
 */
package in.garrolia.tier3app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import in.garrolia.tier3app.classes.Agents;
import in.garrolia.tier3app.classes.Countries;
import in.garrolia.tier3app.classes.HotelMaster;
import in.garrolia.tier3app.mytrip.FlightDetails;
import in.garrolia.tier3app.mytrip.FlightTrip;
import in.garrolia.tier3app.mytrip.HotelDetails;
import in.garrolia.tier3app.mytrip.HotelTrip;
import in.garrolia.tier3app.mytrip.Trip;
import in.garrolia.tier3app.util.CommonUtils;
import in.garrolia.tier3app.util.Logging;

import java.util.ArrayList;

public class DataSource {

	/**
	 * Every method reassigns this from myDB before using it, so its value between calls carries
	 * nothing a method can rely on.
	 */
	private SQLiteDatabase database;
	/**
	 * Opens the database for every method; created once per DataSource in the constructor.
	 */
	private DBHelper myDB;
	private static final String TAG = "DataSource";
	/**
	 * Kept for deleteDB, which removes the database file by name, and for the content resolver
	 * notification in deleteHotelTrip.
	 */
	private Context mContext;
	public DataSource(Context mAppContext) {
		myDB = new DBHelper(mAppContext);
		mContext = mAppContext;
	}

	/**
	 * Deletes the entire database 
	 */
 public void deleteDB(){
	// Dropping the file by name removes every table at once, including stored trips and agent
	// addresses, not just the downloaded reference data.
	mContext.deleteDatabase("MobileTraveller.db");	
 }
	/**
	 * inserts the country array to Sqlite
	 * @param alCountries
	 */
	public void insertCountries(ArrayList<Countries> alCountries) {
		// A null or empty list returns at once, so an empty download leaves the stored countries
		// in place instead of wiping them.
		if (alCountries != null && alCountries.size() > 0) {
			database = myDB.getWritableDatabase();
			// The condition "_id<>-1" matches every row whose _id is not -1, so the table is
			// cleared before the new list is written and countries are replaced rather than
			// duplicated.
			database.delete("Countries", "_id<>-1", null);
			for (int i = 0; i < alCountries.size(); i++) {
				Countries tempCountry = alCountries.get(i);
				ContentValues cv = new ContentValues();
				cv.put("country_name",
						tempCountry.getCntCountryName());
				cv.put("country_isd_code",
						tempCountry.getCntCountryIsdCode());
				cv.put("country_iso_code",
						tempCountry.getCntCountryIsoCode());
				database.insert("Countries", null, cv);
			}
			database.close();
		}

	}
	/**
	 * Replaces the whole Agents table with the given list. Name and country are trimmed so that
	 * checkAgent's exact match and the country look-ups compare without stray spaces; a null name
	 * or country throws on trim. Each agent starts with address_id -1, which checkAgent reads as
	 * having no address row yet.
	 */
	public void insertAgentCountry(ArrayList<Agents> alAgents) {
		if (alAgents != null && alAgents.size() > 0) {
			database = myDB.getWritableDatabase();
			// Same full-table clear as in insertCountries, done only when the list is non-empty.
			database.delete("Agents", "_id<>-1", null);
			for (int i = 0; i < alAgents.size(); i++) {
				Agents tempAgent = alAgents.get(i);
				ContentValues cv = new ContentValues();
				cv.put("agent_name",
						tempAgent.getAgentName().trim());
				cv.put("agent_country",
						tempAgent.getAgentCountry().trim());
				cv.put("address_id",-1);// -1: no address stored yet
				cv.put("agent_id",
						tempAgent.getAgentId());
				database.insert("Agents", null, cv);
				
			}
			database.close();
		}

	}
	/**
	 * Writes a hotel trip as two rows: a MyTrips row of type HOTEL, whose new row id becomes
	 * hotel_book_id in HotelTrip. getMyTripData and deleteHotelTrip find the hotel row through
	 * that id. Check-in and check-out must be numeric strings of epoch milliseconds;
	 * Long.parseLong throws NumberFormatException otherwise, after the MyTrips row has already
	 * been written.
	 */
	public void insertHotelTrip(HotelTrip ht){
		database = myDB.getWritableDatabase();
		ContentValues cvMyTrip = new ContentValues();
		cvMyTrip.put("trip_type", "HOTEL");
		cvMyTrip.put("agent_id", ht.getmTripAgentId());
		cvMyTrip.put("trip_date", ht.getStartDate());
		// insert returns the new MyTrips _id, or -1 if SQLite rejects the row; the value is stored
		// unchecked as hotel_book_id.
		long inserted = database.insert("MyTrips", null, cvMyTrip);
		
		HotelDetails hd = ht.getHotelDetails();
		ContentValues cvHotelTrip = new ContentValues();
		cvHotelTrip.put("hotel_id", hd.getHtlId());
		cvHotelTrip.put("hotel_book_id",inserted);
		cvHotelTrip.put("check_in", CommonUtils.getLongToDate(Long.parseLong(hd.getHtlCheckIn())));
		cvHotelTrip.put("check_out", CommonUtils.getLongToDate(Long.parseLong(hd.getHtlCheckOut())));
		
		database.insert("HotelTrip", null, cvHotelTrip);
		database.close();
	}
	/**
	 * Appends hotels without clearing HotelMaster first, unlike insertCountries, so storing the
	 * same list twice leaves duplicate rows. A null or empty list does nothing.
	 */
	public void insertHotelMaster(ArrayList<HotelMaster> alHotelList){
		if (alHotelList != null && alHotelList.size() > 0) {
			database = myDB.getWritableDatabase();
			for (int i = 0; i < alHotelList.size(); i++) {
				HotelMaster tempHotel = alHotelList.get(i);
				ContentValues cv = new ContentValues();
				cv.put("server_hotel_id",
						tempHotel.gethId());
				String name= tempHotel.gethName();
				// Apostrophes are stored as '^', for example "Ocean's Inn" is written as "Ocean^s
				// Inn". sethName also changes the caller's object, so after this call it holds the
				// '^' form.
				if(name.contains("'"))
				{	name=name.replace("'", "^");
					tempHotel.sethName(name);}
				cv.put("hotel_name",
						tempHotel.gethName());
				cv.put("hotel_city",
						tempHotel.gethCity());
				cv.put("hotel_adr1",
						tempHotel.gethAdr1());
				cv.put("hotel_adr2",
						tempHotel.gethAdr2());
				cv.put("hotel_country_iso",
						tempHotel.gethCountryIso());
				database.insert("HotelMaster", null, cv);
			}
			
			database.close();
		}
	}
	/**
	 * Single-hotel form of the list insert above, with the same '^' substitution and the same
	 * change to the caller's object; null is ignored.
	 */
	public void insertHotelMaster(HotelMaster tempHotel) {
		if (tempHotel != null) {
			database = myDB.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("server_hotel_id",
						tempHotel.gethId());
				String name= tempHotel.gethName();
				if(name.contains("'"))
				{	name=name.replace("'", "^");
					tempHotel.sethName(name);}
				cv.put("hotel_name",
						tempHotel.gethName());
				cv.put("hotel_city",
						tempHotel.gethCity());
				cv.put("hotel_adr1",
						tempHotel.gethAdr1());
				cv.put("hotel_adr2",
						tempHotel.gethAdr2());
				cv.put("hotel_country_iso",
						tempHotel.gethCountryIso());
				database.insert("HotelMaster", null, cv);
			database.close();
		}
	}

	/**
	 * Dispatches on the runtime type; a Trip that is neither a FlightTrip nor a HotelTrip is
	 * ignored without any error.
	 */
	public void insertMyTrip(Trip t) {
		if (t instanceof FlightTrip) {
			insertFlightTrip((FlightTrip) t);
		} else if (t instanceof HotelTrip) {
			insertHotelTrip((HotelTrip) t);
		}
	}

	/**
	 * Stores a flight trip with all its flights, unless a trip with the same
	 * PNR is already stored.
	 * 
	 * @param ft
	 */
	public void insertFlightTrip(FlightTrip ft) {
		database = myDB.getWritableDatabase();
		ArrayList<FlightDetails> alFlights = ft.getFlightTrip();
		// Only the first flight's PNR decides whether the trip is a duplicate; an empty flight
		// list makes get(0) throw before anything is written.
		FlightDetails tempFd = alFlights.get(0);
		String tempPnr = tempFd.getmPnr();
		String[] projTemp = { "pnr" };
		// An empty PNR skips the duplicate check, so trips without a PNR are inserted every time
		// they are passed in.
		if (!tempPnr.equals("")) {
			// Any stored FlightDetails row with this PNR, from any trip, stops the whole insert:
			// the cursor and database are closed and nothing is written.
			Cursor cTemp = database.query("FlightDetails",
					projTemp, "pnr = ?", new String[] { tempPnr }, null, null, null);
			cTemp.moveToFirst();
			if (cTemp.getCount() > 0) {
				// Not insert as a trip corresponding to this pnr
				// already present in DB
				Logging.VERBOSE(TAG, 1, "flight already present... count: "
						+ cTemp.getCount() + "  ");
				cTemp.close();
				database.close();
				return;
			}

			else {
				Logging.VERBOSE(TAG, 1, "new flight.. " + cTemp.getCount()
						+ " " + "for PNR:" + tempPnr + "  inserting");
				cTemp.close();
			}
		}
		/*
		 * FIRST INSERT TABLE FOR FLIGHT TRIP
		 */

		ContentValues cvFlightTrip = new ContentValues();
		cvFlightTrip.put("trip_type",
				"FLIGHT");
		cvFlightTrip.put("trip_date", ft.getStartDate());
		cvFlightTrip.put("agent_id",ft.getmTripAgentId());
		// The parent row is written first because its _id is needed for every FlightMapping row
		// written in the loop below.
		long _idMyTrip = database.insert("MyTrips", null, cvFlightTrip);

		/*
		 * NOW insert each flight details of this trip to flight details table
		 */
		for (int i = 0; i < alFlights.size(); i++) {
			FlightDetails tempFly = new FlightDetails();
			tempFly = alFlights.get(i);

			ContentValues cvFlightDetails = new ContentValues();
			cvFlightDetails.put("airline_name",
					tempFly.getmFlightName());
			cvFlightDetails.put("flightNumber",
					tempFly.getmFlightNumber());
			cvFlightDetails.put(
					"airline_iata_code",
					tempFly.getmFlightIataCode());
			cvFlightDetails.put("pnr",
					tempFly.getmPnr());
			cvFlightDetails.put("departure_city",
					tempFly.getmDepartureCity());
			cvFlightDetails.put("arrival_city",
					tempFly.getmArrivalCity());
			cvFlightDetails.put("departure_time",
					tempFly.getmDepartureTime());
			cvFlightDetails.put("arrival_time",
					tempFly.getmArrivalTime());
			cvFlightDetails.put("departure_gate",
					tempFly.getmDepartureGate());
			cvFlightDetails.put("arrival_gate",
					tempFly.getmArrivalGate());
			cvFlightDetails.put(
					"arrival_terminal",
					tempFly.getmArrivalTerminal());
			cvFlightDetails.put(
					"departure_terminal",
					tempFly.getmDepartureTerminal());
			cvFlightDetails.put("booking_class",
					tempFly.getmBookingClass());
			// The boolean is stored as 1 or 0 and read back with getInt in getMyTripData.
			cvFlightDetails.put("is_refundable",
					tempFly.getmIsRefundable() ? 1 : 0);
			cvFlightDetails.put(
					"departure_airport_code",
					tempFly.getmDepartureAirportCode());
			cvFlightDetails.put(
					"arrival_airport_code",
					tempFly.getmArrivalAirportCode());
			cvFlightDetails.put("departure_code",
					tempFly.getmDepartureCityCode());
			cvFlightDetails.put("arrival_code",
					tempFly.getmArrivalCityCode());
			cvFlightDetails.put(
					"arrival_airport_name",
					tempFly.getmArrivalAirportName());
			cvFlightDetails.put(
					"departure_airport_name",
					tempFly.getmDepartureAirportName());
			cvFlightDetails.put("server_flight_id",tempFly.getmServerFlightId());
			cvFlightDetails.put("flight_stat_flight_id",tempFly.getmFlightStatFlightId());
			cvFlightDetails.put("flight_duration",tempFly.getmFlightDuration());
			
			// insert the details into the database
			long _idFlightDetails = database.insert(
					"FlightDetails", null, cvFlightDetails);

			ContentValues cvFlightMapping = new ContentValues();
			cvFlightMapping.put("trip_id",
					_idMyTrip);
			cvFlightMapping.put("flight_detail_id",
					_idFlightDetails);
			database.insert("FlightMapping", null,
					cvFlightMapping);

		}
		database.close();

	}

	/**
	 * Appends one Cities row per name, with the name and ISO code trimmed. Existing rows are
	 * neither removed nor checked, so repeating a call stores duplicates, and a null list or null
	 * code throws.
	 */
	public void insertCitiesInCountry(ArrayList<String> alCities,
			String countryIso) {
		database = myDB.getWritableDatabase();
		for (int i = 0; i < alCities.size(); i++) {
			ContentValues cvCity = new ContentValues();
			cvCity.put("city_name", alCities.get(i).trim());
			cvCity.put("city_country_code", countryIso.trim());
			database.insert("Cities", null, cvCity);
		}
		database.close();
	}

	/**
	 * Get the details of the hotel matching the given name; the hotel is
	 * inserted when no stored hotel matches.
	 * @param hmValue
	 * @return
	 */
	public HotelMaster getHotel(HotelMaster hmValue) {
		
		HotelMaster hm = new HotelMaster();
		Cursor c = null;
		database = myDB.getReadableDatabase();

		String[] projHotel = { "_id","server_hotel_id",
				"hotel_name",
				"hotel_city",
				"hotel_adr1",
				"hotel_adr2",
				"hotel_country_iso" };

		try {
			String name= hmValue.gethName();
			// The search term is turned into the stored '^' form first, so a name containing an
			// apostrophe can match its stored row; the caller's object is changed as well.
			if(name.contains("'"))
			{	name=name.replace("'", "^");
				hmValue.sethName(name);}
			 // Substring match: the term is wrapped in '%', so "Inn" matches "Grand Inn Hotel". If
			 // several rows match, every pass of the loop overwrites hm, so the last row in cursor
			 // order is the one returned.
			 c = database.query("HotelMaster",
					projHotel, " hotel_name like ?", new String[] { "%" + hmValue.gethName() + "%" }, null,
					null, null);

			if (c.moveToFirst()) {
				do {
					Logging.VERBOSE(TAG, 2,c.getString(c
							.getColumnIndex("hotel_city")));
					Logging.VERBOSE(TAG, 2,c
							.getInt(c
									.getColumnIndex("server_hotel_id")));
					hm.sethId(c
							.getString(c
									.getColumnIndex("server_hotel_id")));
					hm.sethCity(c.getString(c.getColumnIndex("hotel_city")));
					String hName = c.getString(c.getColumnIndex("hotel_name"));
					// Restores the apostrophes that were written as '^'.
					if(hName.contains("^"))
					hName = hName.replace("^", "'");
					hm.sethName(hName);
					hm.sethAdr1(c.getString(c.getColumnIndex("hotel_adr1")));
					hm.sethAdr2(c.getString(c.getColumnIndex("hotel_adr2")));
					hm.sethCountryIso(c.getString(c.getColumnIndex("hotel_country_iso")));
					hm.set_id(c.getInt(c.getColumnIndex("_id")));
				} while (c.moveToNext());
			}
			else
			{
						// No match: the hotel is inserted with only name and city, empty address
						// and ISO fields and server_hotel_id -1. The caller's own object, given
						// the new row id, is returned instead of hm.
						database = myDB.getWritableDatabase();
						ContentValues cvHotelMaster = new ContentValues();
						cvHotelMaster.put("hotel_name", hmValue.gethName());
						cvHotelMaster.put("hotel_city", hmValue.gethCity());
						cvHotelMaster.put("hotel_adr1", "");
						cvHotelMaster.put("hotel_adr2", "");
						cvHotelMaster.put("hotel_country_iso", "");
						cvHotelMaster.put("server_hotel_id", -1);
						long _id = database.insert("HotelMaster", null, cvHotelMaster);
						hmValue.set_id((int) _id);
						hm= hmValue;	
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if (c != null && !c.isClosed()) {
				c.close();
			}
			database.close();
		}
		return hm;

	}

	/**
	 * Builds Trip objects from MyTrips: upcoming trips (trip_date at or after now, oldest first)
	 * or past trips (trip_date before now, newest first). trip_date is compared with
	 * System.currentTimeMillis(), so it must hold epoch milliseconds. Each FLIGHT row is joined to
	 * its FlightDetails through FlightMapping, and each HOTEL row to HotelTrip and HotelMaster; a
	 * trip with no linked detail rows is left out of the result, and any other trip_type is
	 * skipped.
	 */
	public synchronized ArrayList<Trip> getMyTripData(boolean isUpcoming) {
		ArrayList<Trip> myTrips = new ArrayList<Trip>();

		database = myDB.getReadableDatabase();

		String[] projMyTrip = { "_id",
				"trip_type", "trip_date" ,"agent_id","is_manual","is_trip_sync"};
		Cursor c = null;
		try {
			if(isUpcoming)
			c = database.query("MyTrips",
					projMyTrip, " trip_date >= "+ System.currentTimeMillis(), null, null, null,
					"trip_date");
			else
				c = database.query("MyTrips",
						projMyTrip, " trip_date < "+ System.currentTimeMillis(), null, null, null,
						"trip_date desc ");
			if (c.moveToFirst()) {
				do {
					if (c.getString(
							c.getColumnIndex("trip_type"))
							.equalsIgnoreCase("FLIGHT")) {
						FlightTrip ft = new FlightTrip();
						ft.setStartDate(c.getLong(c.getColumnIndex("trip_date")));
						ft.setmTripAgentId(c.getInt(c.getColumnIndex("agent_id")));
						// c.getInt(0) is the MyTrips _id, because _id is first in projMyTrip; the
						// id is concatenated into the SQL as a number.
						String strQuery = "SELECT * FROM "
								+ "FlightDetails" + " fd, "
								+ "FlightMapping" + " fm "
								+ "where fm."
								+ "flight_Detail_id"
								+ "=fd._id " + "and fm."
								+ "trip_id" + "="
								+ c.getInt(0) + " ";
						Cursor cQuery = database.rawQuery(strQuery, null);

						// The FlightTrip is added only after at least one linked flight has been
						// read; a MyTrips row with no mapped flights never reaches the list.
						if (cQuery.moveToFirst()) { // there is one row data
													// present
							do {
								FlightDetails fd = new FlightDetails();
								Logging.VERBOSE(TAG, 2," " + cQuery.getString(cQuery
										.getColumnIndex("pnr")));
								fd.set_id(cQuery.getInt(cQuery
										.getColumnIndex("_id")));
								fd.setmFlightNumber(cQuery.getString(cQuery
										.getColumnIndex("flightNumber")));
								fd.setmFlightName(cQuery.getString(cQuery
										.getColumnIndex("airline_name")));
								fd.setmFlightIataCode(cQuery
										.getString(cQuery
												.getColumnIndex("airline_iata_code")));
								fd.setmPnr(cQuery.getString(cQuery.getColumnIndex("pnr")));
								fd.setmDepartureCity(cQuery.getString(cQuery.getColumnIndex("departure_city")));
								fd.setmDepartureTime(cQuery.getString(cQuery.getColumnIndex("departure_time")));
								fd.setmDepartureGate(cQuery.getString(cQuery.getColumnIndex("departure_gate")));
								fd.setmDepartureTerminal(cQuery.getString(cQuery.getColumnIndex("departure_terminal")));
								fd.setmDepartureCityCode(cQuery.getString(cQuery.getColumnIndex("departure_code")));
								fd.setmDepartureAirportCode(cQuery.getString(cQuery.getColumnIndex("departure_airport_code")));
								fd.setmDepartureAirportName(cQuery.getString(cQuery.getColumnIndex("departure_airport_name")));
								fd.setmArrivalCity(cQuery.getString(cQuery.getColumnIndex("arrival_city")));
								fd.setmArrivalTime(cQuery.getString(cQuery.getColumnIndex("arrival_time")));
								fd.setmArrivalGate(cQuery.getString(cQuery.getColumnIndex("arrival_gate")));
								fd.setmArrivalTerminal(cQuery.getString(cQuery.getColumnIndex("arrival_terminal")));
								fd.setmBookingClass(cQuery.getString(cQuery.getColumnIndex("booking_class")));
								fd.setmArrivalCityCode(cQuery.getString(cQuery.getColumnIndex("arrival_code")));
								fd.setmArrivalAirportCode(cQuery.getString(cQuery.getColumnIndex("arrival_airport_code")));
								fd.setmArrivalAirportName(cQuery.getString(cQuery.getColumnIndex("arrival_airport_name")));
								// is_refundable comes back as the 1 or 0 written by
								// insertFlightTrip or updateFlightTrip.
								fd.setmIsRefundable(cQuery.getInt(cQuery.getColumnIndex("is_refundable")));
								fd.setmServerFlightId(cQuery.getInt(cQuery.getColumnIndex("server_flight_id")));
								fd.setmFlightStatFlightId(cQuery.getInt(cQuery.getColumnIndex("flight_stat_flight_id")));
								fd.setmFlightDuration(cQuery.getInt(cQuery.getColumnIndex("flight_duration")));
								ft.addFlight(fd);
							} while (cQuery.moveToNext());
							myTrips.add(ft);
							try
							{
								cQuery.close();
							}
							catch(Exception ex)
							{
								
							}
						} else {
							cQuery.close();
						}
					} else if (c.getString(
							c.getColumnIndex("trip_type"))
							.equalsIgnoreCase("HOTEL")) {
						HotelTrip ht = new HotelTrip();
						ht.setStartDate(c.getLong(c.getColumnIndex("trip_date")));
						ht.setmTripAgentId(c.getInt(c.getColumnIndex("agent_id")));
						HotelDetails hd = new HotelDetails();
						// "limit 1" allows at most one hotel per trip, so the do-while below runs
						// once and hd holds that single row.
						String strHotel = "SELECT * FROM " +"HotelTrip" + " ht, "+"HotelMaster" +" hm where hm."
								+"_id" +" = ht."+"hotel_id"+" and ht."
								+"hotel_book_id" +" = "+ c.getInt(0)+" limit 1";
						Cursor cHotels = database.rawQuery(strHotel, null);

						if (cHotels.moveToFirst()) { // there is one row data
													// present
							do {
								hd.setHtlCheckIn(cHotels.getString(cHotels.getColumnIndex("check_in")));
								hd.setHtlCheckOut(cHotels.getString(cHotels.getColumnIndex("check_out")));
								hd.setHtlCity(cHotels.getString(cHotels.getColumnIndex("hotel_city")));
								String hName	= cHotels.getString(cHotels.getColumnIndex("hotel_name"));
								// Restores apostrophes stored as '^'.
								if(hName.contains("^"))
									hName = hName.replace("^", "'");
								hd.setHtlName(hName);
								hd.setHtlAdr1(cHotels.getString(cHotels.getColumnIndex("hotel_adr1")));
								hd.setHtlAdr2(cHotels.getString(cHotels.getColumnIndex("hotel_adr2")));
								hd.setHtlCountryIso(cHotels.getString(cHotels.getColumnIndex("hotel_country_iso")));
								// The id given to the details is hotel_book_id, the MyTrips row
								// id, which is the value deleteHotelTrip expects, not the
								// HotelMaster id.
								hd.setHtlId(cHotels.getInt(cHotels.getColumnIndex("hotel_book_id")));
							} while (cHotels.moveToNext());
							ht.setHotelDetails(hd);
							myTrips.add(ht);
							try
							{
								cHotels.close();
							}catch(Exception e)
							{
								
							}
							 
						} else {
							cHotels.close();
						}
					}

				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try
			{
				// c is still null if the query itself threw; the empty catch absorbs the resulting
				// exception so that database.close still runs.
				c.close();	
			}catch(Exception e)
			{

			}
			
			database.close();
		}
		Logging.VERBOSE(TAG, 1, "Returning from Upcoming Trip call.. with entries: "+myTrips.size());
		return myTrips;
	}

	/**
	 * Returns every hotel ordered by stored name. Names are returned as stored, with '^' not
	 * converted back.
	 */
	public ArrayList<HotelMaster> getHotelList() {
		ArrayList<HotelMaster> alHotelMaster = new ArrayList<HotelMaster>();

		database = myDB.getReadableDatabase();

		String[] hotelProjection = { "_id",
				"server_hotel_id",
				"hotel_name",
				"hotel_city",
				"hotel_adr1",
				"hotel_adr2",
				"hotel_country_iso" };
		Cursor c = null;
		try {
			c = database.query("HotelMaster",
					hotelProjection, null, null, null, null,
					"hotel_name");

			if (c.moveToFirst()) {
				do {
					HotelMaster tempHotel = new HotelMaster();
					tempHotel.set_id(c.getInt(c
							.getColumnIndex("_id")));
					tempHotel.sethId(c.getString(c.getColumnIndex("server_hotel_id")));
					tempHotel.sethName(c.getString(c.getColumnIndex("hotel_name")));
					tempHotel.sethCity(c.getString(c.getColumnIndex("hotel_city")));
					tempHotel.sethAdr1(c.getString(c.getColumnIndex("hotel_adr1")));
					tempHotel.sethAdr2(c.getString(c.getColumnIndex("hotel_adr2")));
					tempHotel.sethCountryIso(c.getString(c.getColumnIndex("hotel_country_iso")));
					alHotelMaster.add(tempHotel);
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			database.close();
		}

		return alHotelMaster;
	}

	/**
	 * Columns are read by position, so these indexes depend on the order of countryProjection: 0
	 * _id, 1 ISD code, 2 ISO code, 3 name. Reordering the projection changes what each setter
	 * receives.
	 */
	public ArrayList<Countries> getCountries() {
		ArrayList<Countries> alCountries = new ArrayList<Countries>();

		database = myDB.getReadableDatabase();

		String[] countryProjection = { "_id",
				"country_isd_code",
				"country_iso_code",
				"country_name" };
		Cursor c = null;
		try {
			c = database
					.query("Countries", countryProjection, null,
							null, null, null, "country_name");

			if (c.moveToFirst()) {
				do {
					Countries tempCountry = new Countries();
					tempCountry.setcIds(c.getInt(0));
					tempCountry.setCntCountryIsdCode(c.getString(1));
					tempCountry.setCntCountryIsoCode(c.getString(2));
					tempCountry.setCntCountryName(c.getString(3));
					alCountries.add(tempCountry);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			database.close();
		}

		return alCountries;
	}

	/**
	 * Returns each distinct agent country once, sorted; the "" + prefix turns a null country into
	 * the text "null".
	 */
	public ArrayList<String> getAgentCountries() {
		ArrayList<String> alCountries = new ArrayList<String>();

		database = myDB.getReadableDatabase();

		String qryAgentCountry = "SELECT distinct("
				+ "agent_country" + ") FROM "
				+ "Agents" +" order by "+"agent_country";
		Cursor c = null;
		try {
			c = database.rawQuery(qryAgentCountry, null);

			if (c.moveToFirst()) {
				do {
					alCountries.add(""
							+ c.getString(c
									.getColumnIndex("agent_country")));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			database.close();
		}

		return alCountries;
	}

	/**
	 * "like" with no wildcards acts as an equality test that ignores ASCII case in SQLite, so "in"
	 * also matches "IN". String.valueOf turns a null code into the text "null".
	 */
	public ArrayList<String> getCityInCountry(String countryCode) {

		Logging.VERBOSE(TAG,2,"getCityInCOuntry:: " + countryCode);
		ArrayList<String> alCities = new ArrayList<String>();

		database = myDB.getReadableDatabase();

		String[] cityProjection = { "_id",
				"city_name",
				"city_country_code" };
		Cursor c = null;
		try {
			c = database.query("Cities", cityProjection,

			"city_country_code like ?",
					new String[] { String.valueOf(countryCode) }, null, null, "city_name");
			if (c.moveToFirst()) {
				do {
					alCities.add(""+ c.getString(c.getColumnIndex("city_name")));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			database.close();
		}
		Logging.VERBOSE(TAG, 2, "city size::" + alCities.size()
				+ " for country code:" + countryCode);
		return alCities;
	}

	/**
	 * Matches city and country ISO with LIKE, so both ignore ASCII case and any '%' or '_' in the
	 * arguments acts as a wildcard. Results are ordered by city, and '^' in names is turned back
	 * into an apostrophe.
	 */
	public ArrayList<HotelMaster> gethotelInCity(String cityName,
			String countryIso) {
		ArrayList<HotelMaster> alHotels = new ArrayList<HotelMaster>();

		database = myDB.getReadableDatabase();

		String[] hotelProjection = { "_id",
				"server_hotel_id",
				"hotel_name",
				"hotel_city",
				"hotel_adr1",
				"hotel_adr2",
				"hotel_country_iso" };
		Cursor c = null;
		try {
			c = database.query("HotelMaster", hotelProjection,

			"hotel_city like ?"
					+ " and " + "hotel_country_iso"
					+ " like ?",

			new String[] { String.valueOf(cityName), String.valueOf(countryIso) }, null, null, "hotel_city");
			if (c.moveToFirst()) {
				do {
					HotelMaster hm = new HotelMaster();
					hm.sethId(c
					
							.getString(c
									.getColumnIndex("server_hotel_id")));
					hm.sethAdr1(c.getString(c.getColumnIndex("hotel_adr1")));
					hm.sethAdr2(c.getString(c.getColumnIndex("hotel_adr2")));
					String hName = c.getString(c.getColumnIndex("hotel_name"));
					if(hName.contains("^"))
					hName = hName.replace("^", "'");
					hm.sethName(hName);
					hm.sethCountryIso(c.getString(c.getColumnIndex("hotel_country_iso")));
					hm.sethCity(c.getString(c.getColumnIndex("hotel_city")));

					alHotels.add(hm);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			database.close();
		}

		return alHotels;
	}

	/**
	 * Returns every Countries row ordered by name, exactly as getCountries does; the Agents table
	 * is not consulted.
	 */
	public ArrayList<Countries> getCountryIfAgent() {
		ArrayList<Countries> alCountries = new ArrayList<Countries>();

		database = myDB.getReadableDatabase();

		String[] countryProjection = { "_id",
				"country_isd_code",
				"country_iso_code",
				"country_name" };
		Cursor c = null;
		try {
			c = database
					.query("Countries", countryProjection, null,
							null, null, null, "country_name");

			if (c.moveToFirst()) {
				do {
					Countries tempCountry = new Countries();
					tempCountry.setcIds(c.getInt(0));
					tempCountry.setCntCountryIsdCode(c.getString(1));
					tempCountry.setCntCountryIsoCode(c.getString(2));
					tempCountry.setCntCountryName(c.getString(3));
					alCountries.add(tempCountry);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			database.close();
		}

		return alCountries;
	}

	/**
	 * Returns the first matching country name, or "" when no row matches the ISO code.
	 */
	public String getCountryFromIso(String isoCode) {
		String code = "";
		database = myDB.getReadableDatabase();
		Cursor c = database.query("Countries",
				new String[] { "country_name" },
				" country_iso_code like ?", new String[] { String.valueOf(isoCode) }, null, null, null);

		if (c.moveToFirst()) {
			code = c.getString(0);

		}
		c.close();
		database.close();
		return code;
	}

	/**
	 * Returns only the names of agents whose country matches the value with LIKE.
	 */
	public ArrayList<String> getAgentInCountry(String cnt) {
		database = myDB.getReadableDatabase();
		ArrayList<String> alAgents = new ArrayList<String>();
		Cursor c = database.query("Agents",
				new String[] { "agent_name" },
				" agent_country like ?",
				new String[] { String.valueOf(cnt) }, null, null, null,null);
		if (c.moveToFirst()) {
			do {
				alAgents.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		database.close();
		return alAgents;
	}
	/**
	 * Returns agent objects with agent_id, country and name filled in; the local _id and address
	 * fields are left unset.
	 */
	public ArrayList<Agents> getAgentArrayInCountry(String cnt) {
		database = myDB.getReadableDatabase();
		ArrayList<Agents> alAgents = new ArrayList<Agents>();
		String[] proj = { "agent_name","agent_id","address_id","agent_country" };
		
		Cursor c = database.query("Agents",proj,
				" agent_country like ?",
				new String[] { String.valueOf(cnt) }, null, null, "agent_country");
		if (c.moveToFirst()) {
			do {
				Agents a = new Agents();
				a.setAgentId(c.getInt(c.getColumnIndex("agent_id")));
				a.setAgentCountry(c.getString(c.getColumnIndex("agent_country")));
				a.setAgentName(c.getString(c.getColumnIndex("agent_name")));
				alAgents.add(a);
			} while (c.moveToNext());
		}
		c.close();
		database.close();
		return alAgents;
	}
	/**
	 * Looks up by the local Agents _id (not the server agent_id) and left-joins the address. With
	 * address_id -1 no address row joins and the address fields come back null. An empty Agents is
	 * returned when no row matches.
	 */
	public Agents getAgentDetails(long a_id)
	{
		database = myDB.getReadableDatabase();
		
		String qryAgent = "select * from " + "Agents" + " ag left outer join "+
						 "AgentAddress" + " aa" +
						" on ag."+"address_id"+" = aa."+"_id" +
						" where  ag."+"_id"+" = "+a_id;
		Logging.VERBOSE(TAG, 1, qryAgent);
		Agents ag = new Agents();
		Cursor cAgent = database.rawQuery(qryAgent, null);
		if(cAgent !=null && cAgent.moveToFirst())
		{
			do
			{
				ag.set_id(cAgent.getInt(cAgent.getColumnIndex("_id")));
				ag.setAgentName(cAgent.getString(cAgent.getColumnIndex("agent_name")));
				ag.setAgentAdr1(cAgent.getString(cAgent.getColumnIndex("line1")));
				ag.setAgentAdr2(cAgent.getString(cAgent.getColumnIndex("line2")));
				ag.setAgentCity(cAgent.getString(cAgent.getColumnIndex("city")));
				ag.setAgentCountry(cAgent.getString(cAgent.getColumnIndex("agent_country")));
				ag.setAgentEMail(cAgent.getString(cAgent.getColumnIndex("email")));
				ag.setAgentFB(cAgent.getString(cAgent.getColumnIndex("facebook_link")));
				ag.setAgentMobile(cAgent.getString(cAgent.getColumnIndex("mobile")));
				ag.setAgentPhone(cAgent.getString(cAgent.getColumnIndex("phone")));
				ag.setAgentPincode(cAgent.getString(cAgent.getColumnIndex("pincode")));
				ag.setAgentState(cAgent.getString(cAgent.getColumnIndex("state")));
				ag.setAgentTW(cAgent.getString(cAgent.getColumnIndex("twitter_link")));
			}while(cAgent.moveToNext());
		}
		if(cAgent != null)
			cAgent.close();
		database.close();
		return ag;
	}
	/**
	 * Looks up by the server agent_id and fills in only the local _id, agent_id, country and name,
	 * without address. If several rows share the agent_id, the last one wins; with none an empty
	 * Agents is returned.
	 */
	public Agents getAgentBasicDetails(long a_id)
	{
		database = myDB.getReadableDatabase();
		
		String[] proj = { "_id","agent_name","agent_id","address_id","agent_country" };
		Agents ag = new Agents();
		Cursor cAgent = database.query("Agents",
				proj,
				"agent_id = " + a_id, null, null, null, null);
		if(cAgent !=null && cAgent.moveToFirst())
		{
			do
			{
				ag.set_id(cAgent.getInt(cAgent.getColumnIndex("_id")));
				ag.setAgentId(cAgent.getInt(cAgent.getColumnIndex("agent_id")));
				ag.setAgentCountry(cAgent.getString(cAgent.getColumnIndex("agent_country")));
				ag.setAgentName(cAgent.getString(cAgent.getColumnIndex("agent_name")));
			}while(cAgent.moveToNext());
		}
		if(cAgent != null)
			cAgent.close();
		database.close();
		return ag;
	}
	/**
	 * For each mapping of the given FlightDetails row, deletes the owning MyTrips row and every
	 * FlightMapping row of that trip, but only this one FlightDetails row. Other flights of the
	 * same trip stay in FlightDetails with no mapping.
	 */
	public void deleteFlightTrip(long flightDetailsId)
	{
		database = myDB.getWritableDatabase();
		String[] proj = { "_id",
				"trip_id",
				"flight_detail_id"
		};
		Cursor c = database.query("FlightMapping", proj,
				" flight_detail_id=" + flightDetailsId, null, null, null, null);

		try {
			if (c.moveToFirst()) {
				do {
					Logging.VERBOSE(TAG, 2, " Mapping _id: " + c.getInt(c.getColumnIndex("_id")) + "  MyTripId:"+ c.getInt(c.getColumnIndex("trip_id")));
					database.delete("MyTrips", "_id=" + c.getInt(c.getColumnIndex("trip_id")), null);
					database.delete("FlightMapping", "trip_id=" + c.getInt(c.getColumnIndex("trip_id")), null);
					database.delete("FlightDetails", "_id=" + flightDetailsId, null);
				} while (c.moveToNext());
				}	

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			database.close();
		}

	}
	
	/**
	 * Finds the flight rows whose pnr matches with LIKE together with their trip ids. It deletes
	 * those flights in one statement, then deletes the mappings and the MyTrips row of cId, which
	 * holds the trip_id of the last cursor row.
	 */
	public void deleteFlightTripByPnr(String pnr)
	{
		database = myDB.getWritableDatabase();
		String qry = "SELECT trip_id,flight_detail_id " +
				" FROM " + "FlightDetails" + " fd, "
				+"FlightMapping" +" fm" +
		" where fd."+"_id" +"=fm."+"flight_detail_id" +
		" and fd."+"pnr"+ " like ?";
		Cursor c = database.rawQuery(qry,new String[] { String.valueOf(pnr) });
		try 
		{
			
			if (c.moveToFirst()) 
			{
				
				StringBuilder qryDeleteFlightDetails = new StringBuilder("DELETE FROM " + "FlightDetails" +" where "+"_id" +" in (");
				int cId;
				do {
					
					cId = c.getInt(c.getColumnIndex("trip_id"));
					Logging.VERBOSE(TAG, 2,"trip_id:  "+ c.getString(c.getColumnIndex("flight_detail_id")));
					// Builds the id list, for example ids 4 and 7 give "… in (4,7,"; the trailing
					// comma is removed below.
					qryDeleteFlightDetails.append(c.getString(c.getColumnIndex("flight_detail_id"))+",");
				
				} while (c.moveToNext());
				// Removes the comma after the last id before the closing parenthesis.
				qryDeleteFlightDetails.deleteCharAt(qryDeleteFlightDetails.length()-1);
				qryDeleteFlightDetails.append(")");
				database.execSQL(qryDeleteFlightDetails.toString());
				database.delete("FlightMapping", "trip_id=" + cId, null);
				database.delete("MyTrips", "_id=" + cId, null);
				
				}	

		} catch (Exception e) {
			e.printStackTrace();
		}

	
		c.close();
		database.close();
	}
	/**
	 * tripId is the MyTrips _id, which is also hotel_book_id in HotelTrip, so both rows go
	 * together. The HotelMaster row stays, and observers are notified through the content resolver
	 * with an empty Uri.
	 */
	public void deleteHotelTrip(int tripId)
	{
		database = myDB.getWritableDatabase();
		String[] proj = { "hotel_book_id"
		};

		Logging.VERBOSE(TAG, 2,  "MyTrip Id:::  "+ tripId);
		database.delete("MyTrips", "_id=" + tripId, null);
		database.delete("HotelTrip", "hotel_book_id=" + tripId, null);
		mContext.getContentResolver().notifyChange(Uri.parse(""), null);
	}
	
	/**
	 * Merges server flight data into stored trips. Each flight is matched by server_flight_id plus
	 * departure airport code; a match is overwritten and the trip id of its mapping is remembered,
	 * and a flight with no match is inserted and mapped to the trip id remembered so far. A new
	 * leg therefore joins the right trip only if an earlier leg in the list matched. Finally that
	 * trip is flagged is_trip_sync = 1.
	 */
	public void updateFlightTrip(FlightTrip ft) 
	{

		database = myDB.getWritableDatabase();

		ArrayList<FlightDetails> alFlights = ft.getFlightTrip();
		// An empty string means no stored flight has matched yet.
		String myTripId="";
		for (int i = 0; i < alFlights.size(); i++) 
		{
			FlightDetails tempFly = new FlightDetails();
			 tempFly = alFlights.get(i);
			long serverFid = tempFly.getmServerFlightId();
			// The server id is concatenated as a number, and the departure airport code is bound
			// as a parameter.
			String qryHaveflight = "select * from " + "FlightDetails" +" where "+ "server_flight_id" +" = "+serverFid +" and "+
								   "departure_airport_code" + " = ?";		
			ContentValues cvFlightDetails = new ContentValues();
			cvFlightDetails.put("airline_name",tempFly.getmFlightName());
			cvFlightDetails.put("flightNumber",tempFly.getmFlightNumber());
			cvFlightDetails.put("airline_iata_code",tempFly.getmFlightIataCode());
			cvFlightDetails.put("pnr",tempFly.getmPnr());
			cvFlightDetails.put("departure_city",tempFly.getmDepartureCity());
			cvFlightDetails.put("arrival_city",tempFly.getmArrivalCity());
			cvFlightDetails.put("departure_time",tempFly.getmDepartureTime());
			cvFlightDetails.put("arrival_time",tempFly.getmArrivalTime());
			cvFlightDetails.put("departure_gate",tempFly.getmDepartureGate());
			cvFlightDetails.put("arrival_gate",tempFly.getmArrivalGate());
			cvFlightDetails.put("arrival_terminal",tempFly.getmArrivalTerminal());
			cvFlightDetails.put("departure_terminal",tempFly.getmDepartureTerminal());
			cvFlightDetails.put("booking_class",tempFly.getmBookingClass());
			cvFlightDetails.put("is_refundable",tempFly.getmIsRefundable() ? 1 : 0);
			cvFlightDetails.put("departure_airport_code",tempFly.getmDepartureAirportCode());
			cvFlightDetails.put("arrival_airport_code",tempFly.getmArrivalAirportCode());
			cvFlightDetails.put("departure_code",tempFly.getmDepartureCityCode());
			cvFlightDetails.put("arrival_code",tempFly.getmArrivalCityCode());
			cvFlightDetails.put("arrival_airport_name",tempFly.getmArrivalAirportName());
			cvFlightDetails.put("departure_airport_name",tempFly.getmDepartureAirportName());
			cvFlightDetails.put("server_flight_id",tempFly.getmServerFlightId());
			cvFlightDetails.put("flight_stat_flight_id",tempFly.getmFlightStatFlightId());
			cvFlightDetails.put("flight_duration",tempFly.getmFlightDuration());
			Logging.VERBOSE(TAG,1,qryHaveflight);
			Cursor cHaveFlight = database.rawQuery(qryHaveflight, new String[] { String.valueOf(tempFly.getmDepartureAirportCode()) });
			if(cHaveFlight !=null)
			{
				if(cHaveFlight.getCount() > 0)
				{
					Logging.VERBOSE(TAG,1,"update the flight trip..");
					cHaveFlight.moveToFirst();
					int fId = cHaveFlight.getInt(cHaveFlight.getColumnIndex("_id"));
					String qryMapping = "select * from "+ "FlightMapping" +" where "+ "flight_detail_id" +" = "+ fId;
					
					Logging.VERBOSE(TAG,2,"inside update:: "+ qryMapping);
					Cursor cMapping = database.rawQuery(qryMapping,null);
					if(cMapping !=null)
					{
						if(cMapping.moveToFirst())
						{
							// The first mapping found gives the trip id used for the inserts of
							// later legs and for the sync flag.
							myTripId = cMapping.getString(cMapping.getColumnIndex("trip_id"));
							
						}	
					}
					if(cMapping !=null)
						cMapping.close();
					// The update filter uses server_flight_id together with the departure airport
					// code, as in the lookup above.
					database.update("FlightDetails", cvFlightDetails, "server_flight_id" +" = "+serverFid +" and "+ "departure_airport_code" + " = ?", new String[] { String.valueOf(tempFly.getmDepartureAirportCode()) });
				}
				else 
				{
					// Until some earlier leg has matched, myTripId is still "", and the new flight
					// is mapped with that empty trip_id.
					Logging.VERBOSE(TAG,1,"inserting the trip..mytripId:"+myTripId);
					long _idFlightDetails = database.insert(
							"FlightDetails", null, cvFlightDetails);

					ContentValues cvMapping = new ContentValues();
					cvMapping.put("trip_id",myTripId);
					cvMapping.put("flight_detail_id",_idFlightDetails);
					database.insert("FlightMapping", null,cvMapping);
				}
				cHaveFlight.close();
			}
			
		}
		//updating the is_sync in mytrips
		ContentValues cvSync = new ContentValues();
		cvSync.put("is_trip_sync", 1);
		Logging.VERBOSE(TAG, 1, " _id = "+myTripId);
		// If no flight matched a stored row, no MyTrips row is flagged as synced.
		if(!"".equals(myTripId))
			database.update("MyTrips", cvSync, " _id = "+myTripId,null);
		database.close();
	}
	/**
	 * Inserts or updates an agent by exact name and country and returns the local Agents _id. It
	 * returns -1 for a null agent, a blank name or the literal name "null". An existing agent gets
	 * a new address row if its address_id is negative, the -1 written by insertAgentCountry, or
	 * has its address row updated otherwise. A new agent gets an address row, then an Agents row
	 * pointing to it, with agent_id left unset.
	 */
	public long checkAgent(Agents a)
	{
		database = myDB.getWritableDatabase();
		if(a == null || a.getAgentName().trim().equals("") || a.getAgentName().equalsIgnoreCase("null"))
			return -1;
		String qryAgent = "select * from " + "Agents" + " ag left outer join "+
							 "AgentAddress" + " aa" +
							" on ag."+"address_id"+" = aa."+"_id" +
							" where "+"agent_name"+
							" = ?" +
							" AND "+"agent_country"+" = ?";
		Logging.VERBOSE(TAG, 1, qryAgent);
		Cursor cAgent = database.rawQuery(qryAgent, new String[] { a.getAgentName(), String.valueOf(a.getAgentCountry()) });
		if(cAgent !=null && cAgent.moveToFirst())
		{
			// Column 0 of the joined row is taken as the agent's row id; it is returned and used
			// to update Agents by _id.
			long a_id = cAgent.getLong(0);
			long adr_id = cAgent.getLong(cAgent.getColumnIndex("address_id"));
			// A negative address_id means no address row exists yet, so one is inserted and its
			// new id is written back to the agent.
			if(adr_id < 0)
			{// no address yet: insert one and link it to the agent
				
				ContentValues cvAgentAdr = new ContentValues();
				cvAgentAdr.put("line1", a.getAgentAdr1());
				cvAgentAdr.put("line2", a.getAgentAdr2());
				cvAgentAdr.put("city", a.getAgentCity());
				cvAgentAdr.put("state", a.getAgentState());
				cvAgentAdr.put("pincode", a.getAgentPincode());
				cvAgentAdr.put("phone", a.getAgentPhone());
				cvAgentAdr.put("mobile", a.getAgentMobile());
				cvAgentAdr.put("email", a.getAgentEMail());
				cvAgentAdr.put("twitter_link", a.getAgentTW());
				cvAgentAdr.put("facebook_link", a.getAgentFB());
				adr_id = database.insert("AgentAddress", null, cvAgentAdr);
				ContentValues cvAgentUpdate = new ContentValues();
				cvAgentUpdate.put("address_id", adr_id);
				database.update("Agents", cvAgentUpdate,"_id"+" = "+a_id,null);
			}
			else
			{
				ContentValues cvAgentAdr = new ContentValues();
				cvAgentAdr.put("line1", a.getAgentAdr1());
				cvAgentAdr.put("line2", a.getAgentAdr2());
				cvAgentAdr.put("city", a.getAgentCity());
				cvAgentAdr.put("state", a.getAgentState());
				cvAgentAdr.put("pincode", a.getAgentPincode());
				cvAgentAdr.put("phone", a.getAgentPhone());
				cvAgentAdr.put("mobile", a.getAgentMobile());
				cvAgentAdr.put("email", a.getAgentEMail());
				cvAgentAdr.put("twitter_link", a.getAgentTW());
				cvAgentAdr.put("facebook_link", a.getAgentFB());
				
				// Existing address: every field is overwritten with the agent's current values,
				// including nulls.
				database.update("AgentAddress", cvAgentAdr, "_id"+" = "+adr_id,null);
			}
			
			cAgent.close();
			database.close();
			return a_id;
		}
		else
		{
			//insert agent details into both table from here
			ContentValues cvAgentAdr = new ContentValues();
			cvAgentAdr.put("line1", a.getAgentAdr1());
			cvAgentAdr.put("line2", a.getAgentAdr2());
			cvAgentAdr.put("city", a.getAgentCity());
			cvAgentAdr.put("state", a.getAgentState());
			cvAgentAdr.put("pincode", a.getAgentPincode());
			cvAgentAdr.put("phone", a.getAgentPhone());
			cvAgentAdr.put("mobile", a.getAgentMobile());
			cvAgentAdr.put("email", a.getAgentEMail());
			cvAgentAdr.put("twitter_link", a.getAgentTW());
			cvAgentAdr.put("facebook_link", a.getAgentFB());
			long _id = database.insert("AgentAddress", null, cvAgentAdr);
			
			ContentValues agent = new ContentValues();
			agent.put("agent_name", a.getAgentName());
			agent.put("address_id",_id);
			agent.put("agent_country", a.getAgentCountry());
			long a_id = database.insert("Agents", null, agent);
			if(cAgent != null)
				cAgent.close();
			database.close();
			return a_id;
		}
	}
}
