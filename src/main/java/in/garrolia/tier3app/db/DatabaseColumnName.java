/*
 * Column names for the events table, shared by its CREATE statement and by DBHelper's insert,
 * delete and select code.
 */
package in.garrolia.tier3app.db;

public class DatabaseColumnName {
	
	public static final String KEY_ID = "id";
	public static final String KEY_EVENT_ID = "EventId";
	public static final String KEY_EVENT_TYPE = "EventType";
	public static final String KEY_FLIGHT_HOTEL_ID = "flight_hotel_id";
	public static final String KEY_CREATED_AT = "created_at";
	public static final String KEY_UPDATED_AT = "updated_at";

}
