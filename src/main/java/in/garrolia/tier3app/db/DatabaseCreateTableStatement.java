/*
 * Builds the events table's CREATE statement from the TableName and DatabaseColumnName constants.
 * Because id is declared INTEGER PRIMARY KEY, SQLite assigns it on insert when no value is given.
 */
package in.garrolia.tier3app.db;

public class DatabaseCreateTableStatement {
	
	//creating event table
	public static final String CREATE_TABLE_EVENT = "CREATE TABLE IF NOT EXISTS " + TableName.TABLE_EVENT+ "("
			+ DatabaseColumnName.KEY_ID + " INTEGER PRIMARY KEY," + DatabaseColumnName.KEY_EVENT_ID + " INTEGER,"
			+ DatabaseColumnName.KEY_FLIGHT_HOTEL_ID + " INTEGER,"+ DatabaseColumnName.KEY_EVENT_TYPE + " INTEGER,"
			+ DatabaseColumnName.KEY_CREATED_AT + " DATETIME," + DatabaseColumnName.KEY_UPDATED_AT + " DATETIME" + ")";

}
