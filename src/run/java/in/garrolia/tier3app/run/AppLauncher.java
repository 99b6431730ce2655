package in.garrolia.tier3app.run;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import in.garrolia.tier3app.AppDriver;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubHost;
import stubs.ads.AdServer;
import stubs.sdk.SdkServer;
import stubs.travel.TravelService;

/**
 * Not a unit test: starts the app for a person (mvn -Prun test). The stand-ins answer for the travel
 * service, the ad server and the SDK's server; Robolectric creates the application from the manifest
 * and launches its LAUNCHER activity. -Drun.steps drives it as a user would, steps separated by ';':
 * "type ID TEXT" (the field tapped, then typed in), "pick ID ENTRY" (an autocomplete field's list), "click ID" (the app's ids, or the system's:
 * button1 is a dialog's OK), "tap TEXT" (what shows that text: a tab, a list row, an in-app message), "allow" (the system's
 * permission dialog: the permissions the screen asked for are granted), "date DAYS" (the date dialog turned to
 * today + DAYS, then "click button1"), "back" (on the main menu the app quits and the run ends), "wait SECONDS", "restart" (the
 * user opens the app again from the launcher), "push KEY=VALUE,..." (an FCM data message reaches the SDK),
 * "notification GUID" (the user taps the SDK's notification for that campaign or thread), "feed" (the app opens
 * the SDK's inbox: IPulsateManager.showFeed()), "location" (the user
 * allows the app location in the system settings), "fix LAT LNG" (the device's location), "geofence GUID
 * enter|exit" (Play services reports crossing that fence), "beacon UUID MAJOR MINOR" (a Bluetooth scan sees that
 * beacon; the device has Bluetooth LE), "link URL" (the page in the web view on screen links to URL and the user taps
 * it), "open URL" (a link tapped in another app: the system sends ACTION_VIEW for it), "sdk METHOD [ARG...]" (the
 * app calls that method of its IPulsateManager, arguments converted to String, int, float or boolean, the first
 * overload that fits; a listener parameter gets one that prints each call it hears). The device has a mail and a
 * messages app that take text/plain shares. The services the app starts are run, and its due jobs, as the device does. After the
 * splash and after each step it prints the screen (activity, views with ids and texts, dialog, popup, the toast
 * shown since the last step, the URL the web view on screen last loaded, intents sent
 * outside the app, the SMS the phone received: the code the travel service issued for the app's number) and
 * writes target/run/screen-N.png, and what the SDK's server holds for the signed-up user's alias when it
 * changes. When the app has no screen open any more, it says so and the run ends. In a TEXT, {sms} stands for the code of the last SMS, as the user reads it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
	private int shot;
	private TravelService travel;
	private String sms = "";
	private SdkServer sdk;
	private String sdkState = "", sdkAlias = "";
	private String posted = "";
	private int toasts;

	@Test
	public void start() throws Exception {
		StubHost host = StubHost.start();
		travel = TravelService.install(host);
		AdServer.install(host);
		sdk = SdkServer.install(host);
		AppDriver driver = new AppDriver();
		com.obvora.JobHost jobs = new com.obvora.JobHost(driver.app);
		shadowOf(driver.app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
		for (String[] app : new String[][] {{"com.example.mail", "Mail"}, {"com.example.messages", "Messages"}}) shareApp(driver, app[0], app[1]);
		driver.launch();
		driver.settleUntil(() -> !(driver.current() instanceof in.garrolia.tier3app.ui.SplashScreen) || driver.dialog() != null, 20000);
		driver.startServices();
		driver.settle(1000);
		show(driver, "start");
		for (String step : System.getProperty("run.steps", "").split(";")) {
			String[] w = step.trim().split(" ", 3);
			if (w[0].isEmpty()) continue;
			if (w[0].equals("type")) driver.type(w[1], w.length > 2 ? w[2].replace("{sms}", sms) : "");
			else if (w[0].equals("pick")) driver.pick(w[1], w[2]);
			else if (w[0].equals("click")) driver.click(w[1]);
			else if (w[0].equals("tap")) driver.tap(step.trim().substring(4));
			else if (w[0].equals("date")) {
				java.util.Calendar c = java.util.Calendar.getInstance();
				c.add(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(w[1]));
				((android.app.DatePickerDialog) driver.dialog()).updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
			}
			else if (w[0].equals("push")) push(driver, step.trim().substring(5));
			else if (w[0].equals("notification")) {
				// The system sends the tapped notification's content intent and takes an auto-cancel one away.
				notification(driver, w[1]).contentIntent.send();
				if ((notification(driver, w[1]).flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) notifications(driver).cancel("PULSATE", w[1].hashCode());
			}
			else if (w[0].equals("allow")) shadowOf(driver.app).grantPermissions(shadowOf(driver.current()).getLastRequestedPermission().requestedPermissions);
			else if (w[0].equals("back") && !back(driver)) return;
			else if (w[0].equals("wait")) driver.settle((long) (Double.parseDouble(w[1]) * 1000));
			else if (w[0].equals("restart")) driver.launch();
			else if (w[0].equals("feed")) ((in.garrolia.tier3app.Tier3Application) driver.app).getPulsate().showFeed();
			else if (w[0].equals("location")) shadowOf(driver.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
			else if (w[0].equals("fix")) stubs.device.PlayLocation.fix(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
			else if (w[0].equals("geofence")) stubs.device.PlayLocation.transition(driver.app, w[1], w[2].equals("exit")
					? com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT : com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER);
			else if (w[0].equals("beacon")) beacon(driver, step.trim().split(" "));
			else if (w[0].equals("link")) link(driver, w[1]);
			else if (w[0].equals("open")) driver.open(w[1]);
			else if (w[0].equals("sdk")) sdk(driver, step.trim().split(" "));
			driver.startServices();
			driver.settle(300);
			jobs.runDue(60000);
			driver.settle(1500);
			if (!show(driver, step.trim())) return;
		}
	}

	/**
	 * "back": the user presses Back. On the main menu the app quits with System.exit; a security manager
	 * that allows all else turns that exit into an exception, and the run reports the quit and ends (false).
	 * It is removed after the step: left in place, it would also stop surefire's own exit.
	 */
	private static boolean back(AppDriver driver) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			driver.current().onBackPressed();
			return true;
		} catch (SecurityException quit) {
			System.out.println("[run] the app quit: " + quit.getMessage());
			return false;
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** An app on the device that takes text/plain shares (ACTION_SEND), under its label. */
	private static void shareApp(AppDriver driver, String packageName, String label) throws Exception {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(driver.app.getPackageManager()).installPackage(info);
		android.content.ComponentName send = new android.content.ComponentName(packageName, packageName + ".Share");
		shadowOf(driver.app.getPackageManager()).addActivityIfNotPresent(send);
		shadowOf(driver.app.getPackageManager()).addIntentFilterForActivity(send, new android.content.IntentFilter(android.content.Intent.ACTION_SEND, "text/plain"));
	}

	/** "link URL": the user taps a link to URL on the page in the web view; the view asks its client, and loads it when the client leaves it. */
	private static void link(AppDriver driver, String url) {
		android.webkit.WebView web = webView(driver.current().getWindow().getDecorView());
		if (web == null) throw new IllegalStateException("no web view on " + driver.current());
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
	}

	private static android.webkit.WebView webView(View v) {
		return (android.webkit.WebView) AppDriver.find(v, android.webkit.WebView.class::isInstance);
	}

	/**
	 * "sdk METHOD [ARG...]": the app calls that method of its IPulsateManager, with the arguments converted to the
	 * parameters' types; overloads are tried boolean, int, float before String, the first that fits is called.
	 */
	private static void sdk(AppDriver driver, String[] w) throws Exception {
		java.util.List<java.lang.reflect.Method> methods = new java.util.ArrayList<>();
		for (java.lang.reflect.Method m : com.obvora.external.pulsate.manager.IPulsateManager.class.getMethods()) if (m.getName().equals(w[1])) methods.add(m);
		methods.sort(java.util.Comparator.comparingInt(m -> java.util.Arrays.stream(m.getParameterTypes()).mapToInt(AppLauncher::rank).sum()));
		for (java.lang.reflect.Method m : methods) {
			Class<?>[] types = m.getParameterTypes();
			Object[] args = new Object[types.length];
			int given = 2;
			try {
				for (int i = 0; i < types.length; i++) args[i] = types[i].getSimpleName().endsWith("Listener") ? listener(types[i]) : value(types[i], w[given++]);
			} catch (RuntimeException doesNotFit) {
				continue;
			}
			if (given != w.length) continue;
			Object returned = m.invoke(((in.garrolia.tier3app.Tier3Application) driver.app).getPulsate(), args);
			if (m.getReturnType() != void.class) System.out.println("[run] sdk " + w[1] + " returned " + returned);
			return;
		}
		throw new IllegalArgumentException("no IPulsateManager." + w[1] + " takes " + java.util.Arrays.asList(w).subList(2, w.length));
	}

	private static int rank(Class<?> type) {
		return type == boolean.class ? 0 : type == int.class ? 1 : type == float.class ? 2 : 3;
	}

	private static Object value(Class<?> type, String arg) {
		if (type == String.class) return arg;
		if (type == int.class) return Integer.parseInt(arg);
		if (type == float.class) return Float.parseFloat(arg);
		if (type == boolean.class && (arg.equals("true") || arg.equals("false"))) return Boolean.parseBoolean(arg);
		throw new IllegalArgumentException(arg + " is no " + type);
	}

	/** A listener that prints each call it hears. */
	private static Object listener(Class<?> type) {
		return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0]
					: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
			System.out.println("[run] " + type.getSimpleName() + "." + method.getName() + (args == null ? "()" : java.util.Arrays.asList(args).toString()));
			return method.getReturnType() == boolean.class ? false : null;
		});
	}

	/** "push KEY=VALUE,...": FCM hands the SDK's messaging service a data message, as the SDK's server sent it. */
	private void push(AppDriver driver, String data) {
		com.google.firebase.messaging.RemoteMessage.Builder message = new com.google.firebase.messaging.RemoteMessage.Builder("sdk@fcm.googleapis.com");
		for (String pair : data.split(",")) message.addData(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1));
		org.robolectric.Robolectric.buildService(com.obvora.internal.messaging.fcm.PulsateFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
	}

	/** "beacon UUID MAJOR MINOR": the scan's result reaches the range notifiers of every region being ranged, as the beacon library does. */
	private static void beacon(AppDriver driver, String[] w) {
		org.altbeacon.beacon.Beacon beacon = new org.altbeacon.beacon.Beacon.Builder().setId1(w[1]).setId2(w[2]).setId3(w[3]).build();
		org.altbeacon.beacon.BeaconManager manager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(driver.app);
		for (org.altbeacon.beacon.Region region : manager.getRangedRegions())
			for (org.altbeacon.beacon.RangeNotifier notifier : manager.getRangingNotifiers()) notifier.didRangeBeaconsInRegion(java.util.Collections.singletonList(beacon), region);
	}

	/** The notification the SDK posted for this campaign or thread guid ("notification GUID" taps it). */
	private static android.app.Notification notification(AppDriver driver, String guid) {
		return shadowOf(notifications(driver)).getNotification("PULSATE", guid.hashCode());
	}

	private static android.app.NotificationManager notifications(AppDriver driver) {
		return (android.app.NotificationManager) driver.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}

	/** Prints what the user and the servers see now; false when the app has no screen open. */
	private boolean show(AppDriver driver, String step) throws Exception {
		System.out.println("[run] after: " + step);
		if (driver.current() != null) System.out.print(driver.screen());
		else System.out.println("[run] the app has no screen open");
		if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
			toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
			System.out.println("[run] toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		android.webkit.WebView web = driver.current() == null ? null : webView(driver.current().getWindow().getDecorView());
		if (web != null) System.out.println("[run] web page: " + shadowOf(web).getLastLoadedUrl());
		String posted = "";
		for (android.app.Notification n : shadowOf(notifications(driver)).getAllNotifications()) {
			posted += "[run] notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
			for (int i = 0; n.actions != null && i < n.actions.length; i++) posted += " [" + n.actions[i].title + "]";
			posted += "\n";
		}
		if (!posted.equals(this.posted)) System.out.print(this.posted = posted);
		for (android.content.Intent i : driver.outside) System.out.println("[run] sent outside the app: " + i + " " + i.getExtras());
		driver.outside.clear();
		int userId = driver.app.getSharedPreferences("MobileTraveller", 0).getInt("KEY_MOBILE_USER_ID", -1);
		if (userId != -1) sdkAlias = "" + userId;
		SdkServer.User sdkUser = sdk.user(sdkAlias);
		String state = sdkUser == null ? "" : "[run] SDK server, alias " + sdkUser.alias + ": sessions started " + sdkUser.sessionsStarted
				+ ", ended " + sdkUser.sessionsEnded + ", logged out " + sdkUser.loggedOut + ", user " + sdkUser.fields + ", tags " + sdkUser.tags
				+ ", geofence events " + sdkUser.geofenceEvents + ", beacon events " + sdkUser.beaconEvents + ", the user's messages " + messages(sdkUser);
		if (!state.equals(sdkState)) System.out.println(sdkState = state);
		TravelService.User user = travel.userByNumber(driver.app.getSharedPreferences("MobileTraveller", 0).getString("KEY_MOBILE_NO", ""));
		if (user != null && user.otp != null && !user.otp.equals(sms)) System.out.println("[run] SMS to " + user.mobileNo + ": code " + (sms = user.otp));
		if (driver.current() == null) return false;
		View root = driver.dialog() != null ? driver.dialog().getWindow().getDecorView() : driver.current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/run/screen-" + (++shot) + ".png").getAbsoluteFile();
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("[run] screen written to " + out);
		return true;
	}

	/** What the user wrote in each inbox item's conversation (a talk's or a card's), by the item's guid. */
	private static java.util.Map<String, java.util.List<String>> messages(SdkServer.User user) {
		java.util.Map<String, java.util.List<String>> sent = new java.util.LinkedHashMap<>();
		for (String guid : user.inboxGuids()) {
			com.google.gson.JsonObject item;
			try {
				item = user.item("talk", guid);
			} catch (RuntimeException notATalk) {
				item = user.item("campaign", guid);
			}
			if (!item.has("thread") || !item.get("thread").isJsonObject()) continue;
			for (com.google.gson.JsonElement m : item.getAsJsonObject("thread").getAsJsonArray("messages"))
				if ("user".equals(m.getAsJsonObject().get("sender").getAsString())) sent.computeIfAbsent(guid, g -> new java.util.ArrayList<>()).add(m.getAsJsonObject().get("content").getAsString());
		}
		return sent;
	}
}
