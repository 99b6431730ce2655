/*
 * When the instance ID token is refreshed, starts RegistrationIntentService so that its work runs
 * on that service's worker thread.
 */
package in.garrolia.tier3app.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

	private static final String TAG = "MyInstanceID";

	@Override
	public void onTokenRefresh() {

		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
	}
}
