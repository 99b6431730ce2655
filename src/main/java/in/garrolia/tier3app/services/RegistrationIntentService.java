/*
 * An IntentService that MyInstanceIDListenerService starts when the token is refreshed. Intents
 * are handled one at a time on the worker thread; each one opens the private MobileTraveller
 * preferences and an editor, but no value is written.
 */
package in.garrolia.tier3app.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "TripApp";
	private GoogleCloudMessaging gcm;
	InputStream inputStream = null;
	String result = "";
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor edit;

	public RegistrationIntentService() {
		super("");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		sharedPreferences = getSharedPreferences(
				"MobileTraveller", Context.MODE_PRIVATE);
		edit = sharedPreferences.edit();
	}
}
