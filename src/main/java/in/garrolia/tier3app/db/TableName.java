package in.garrolia.tier3app.db;

/**
 * Table names shared by the DBHelper queries and the create statement.
 */
public class TableName {
	
	// event table name
    public static final String TABLE_EVENT = "events";

}
