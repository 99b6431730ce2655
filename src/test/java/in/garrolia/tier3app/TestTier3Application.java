package in.garrolia.tier3app;

import android.provider.Settings;

/**
 * The application of the manifest as Robolectric hosts it: a device gives every app an ANDROID_ID
 * (the SDK derives its device GUID from it); Robolectric's settings have none, so the host sets one
 * before the application starts.
 */
public class TestTier3Application extends Tier3Application {
	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
		super.onCreate();
	}
}
