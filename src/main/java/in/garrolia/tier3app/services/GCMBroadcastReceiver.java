/*
 * A BroadcastReceiver whose onReceive returns without using the context or intent it receives, so
 * delivered broadcasts have no effect.
 */
package in.garrolia.tier3app.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	
	private static final String TAG = "TripApp";
	private SharedPreferences myPref;
	private String numOfMissedMessages;
	
	Context mContext;
	Intent mIntent;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
