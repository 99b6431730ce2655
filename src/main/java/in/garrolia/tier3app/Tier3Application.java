/*
 * Sets up process-wide services for the app: logging, Firebase Analytics, a static application
 * context and the Pulsate SDK. attachBaseContext installs MultiDex, and Android calls it before
 * onCreate.
 */
package in.garrolia.tier3app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvora.external.pulsate.factory.PulsateFactory;
import com.obvora.external.pulsate.manager.IPulsateManager;
import com.obvora.internal.Pulsate;

import in.garrolia.tier3app.util.Logging;

public class Tier3Application extends Application {
	private static Context mContext;
	public static FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate() {
		super.onCreate();
		Logging.setContext(this);
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mContext = getApplicationContext();
		Pulsate.install(this);
		// The return value is dropped; the call only fills and caches the manager field.
		getPulsate();
	}
	/**
	 * Returns null until onCreate has stored the context.
	 */
	public static Context getContext() {
		return mContext;
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here so classes in secondary dex files can load before onCreate runs.
		MultiDex.install(this);
	}


	IPulsateManager manager;

	public IPulsateManager getPulsate() {
		if (manager == null)
			manager = PulsateFactory.getInstance();
		return manager;
	}
}
