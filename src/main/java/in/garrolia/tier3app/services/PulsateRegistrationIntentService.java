package in.garrolia.tier3app.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obvora.external.pulsate.factory.PulsateFactory;
import com.obvora.external.pulsate.listener.IPulsateRequestListener;
import com.obvora.external.pulsate.manager.IPulsateManager;

import in.garrolia.tier3app.util.Logging;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers a mobile user with Pulsate and reports the user id to the server. The id comes from
 * the "mobileUserId" int extra of each intent.
 */
public class PulsateRegistrationIntentService extends IntentService {

	private static final String TAG = "TripApp";
	private GoogleCloudMessaging gcm;
	InputStream inputStream = null;
	String result = "";
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor edit;

	IPulsateRequestListener iPulsateRequestListener;
	int mId = 0;

	Map<String, String> param = new HashMap<String, String>();

	public PulsateRegistrationIntentService() {
		super("");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		sharedPreferences = getSharedPreferences("MobileTraveller",
				Context.MODE_PRIVATE);
		edit = sharedPreferences.edit();
		Bundle bundle = intent.getExtras();
		// One Volley queue is shared by all intents. Volley delivers the response callbacks on
		// the main thread.
		if (queue == null)
			queue = Volley.newRequestQueue(getApplicationContext());
		try {
			if (bundle != null) {
				// Bundle.getInt gives 0 when the key is absent, so registration is skipped only
				// for an explicit -1.
				mId = bundle.getInt("mobileUserId");
				if (mId != -1)
					registerPulsate();
			} else
				Logging.VERBOSE(TAG, 0, "bundle is null");
		} catch (Exception e) {
			// Failures are only logged, and the intent is not retried.
			Log.d(TAG, "Failed to complete token refresh", e);
		}
	}

	// Starts a Pulsate session for the mobile user and reports the user id to the server.
	private void registerPulsate() {
		// This runs on an AsyncTask thread, so onHandleIntent returns before registration
		// finishes. The id is taken from mId now; param is read when the task runs.
		final int userId = mId;
		new AsyncTask<Object, Object, Integer>() {

			@Override
			protected Integer doInBackground(Object... params) {
				try {
					IPulsateManager pl = PulsateFactory.getInstance();
					// The alias is the id as a decimal string: 42 becomes "42".
					pl.startPulsateSessionForAlias("" + userId,
							iPulsateRequestListener);
					// The name is "Android_", the device manufacturer, "_" and the model, joined
					// with no spaces.
					pl.updateFirstName("Android_" + Build.MANUFACTURER + "_"
							+ Build.MODEL);
					pl.createAttribute("MobileUserId", userId);
					pl.createAttribute("isPushSend", false);
					pl.createAttribute("UserName", "9891");
					pl.createAttribute("ProductType", "Flight");
					pl.createAttribute("ProductId", 0);
					pl.createAttribute("SectorId", 0);
					pl.createAttribute("AirlineCode", "1");
					pl.createAttribute("MobNo", "9891");
					pl.createAttribute("FlightNo", "1");
					pl.createAttribute("IsNewBooking", false);
					pl.createAttribute("IsFlightDelay", false);
					pl.createAttribute("IsWebCheckIn", false);
					param.put("securekey",
							"SECURE_KEY_PLACEHOLDER");
					param.put("mobileUserId", "" + userId);

					// The body is param as JSON with string values, for example
					// {"mobileUserId":"42","securekey":...}.
					JsonObjectRequest jreq = new JsonObjectRequest(
							Request.Method.PUT,
							"https://api.example/API/AmadeusTierIIIService.svc/UpdateMobileUserForPulsate",
							new JSONObject(param), resJsonObj, errorListner);
					// This only queues the request. The outcome arrives later at resJsonObj or
					// errorListner.
					queue.add(jreq);

					// The flag is set in resJsonObj once the server replies successfully.
				} catch (Exception e) {
					Log.e(TAG, "Pulsate registration failed", e);
				}
				// Nothing reads this result, because the task has no onPostExecute.
				return 0;
			}

		}.execute(null, null, null);
	}

	/**
	 * This is set in onHandleIntent before registerPulsate runs, so the task sees it non-null.
	 */
	static RequestQueue queue;

	Response.Listener<JSONObject> resJsonObj = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// commit writes the flag synchronously.
			edit.putBoolean("KEY_IS_PULSATE_REG", true);
			edit.commit();
		}
	};

	/**
	 * This only logs the kind of error. Other VolleyError types pass silently, and the preference
	 * flag is not set on an error.
	 */
	Response.ErrorListener errorListner = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (error instanceof TimeoutError) {
				Logging.ERROR(TAG, 1, "Timeout error");
			} else if (error instanceof NetworkError) {
				Logging.ERROR(TAG, 1, "NetworkError");
			} else if (error instanceof NoConnectionError) {
				Logging.ERROR(TAG, 1, "NoConnectionError");
			} else if (error instanceof ServerError) {
				Logging.ERROR(TAG, 1, "ServerError");
			}
		}
	};
}
