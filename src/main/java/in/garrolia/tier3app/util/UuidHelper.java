package in.garrolia.tier3app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives the id that identifies this installation to the server. It is made once, at random, and
 * kept in its own preferences file, so that clearing the app's preferences on logout keeps it.
 */
public class UuidHelper {

	private static final String PREFS_NAME = "UuidHelper";
	private static final String KEY_UNIQUE_ID = "KEY_UNIQUE_ID";

	private final Context mContext;

	public UuidHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	public synchronized String getUniqueID() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uniqueId = prefs.getString(KEY_UNIQUE_ID, null);
		if (uniqueId == null) {
			uniqueId = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_UNIQUE_ID, uniqueId).commit();
		}
		return uniqueId;
	}
}
