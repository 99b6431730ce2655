/*
 * Exercises the SDK manager the app installs: sessions with and without an alias, attribute and
 * counter sync, custom events, settings changes run as android-job jobs through JobHost, and the
 * authorization gate for the inbox. The app is launched before each test, and the manager is taken
 * from PulsateFactory afterwards. Most tests begin with start, which waits for the listener and
 * requires success. Results are checked on the server's user records, in the SDK's shared
 * preferences and in the lists held by PulsateRealmManager.
 */
package com.obvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentCallbacks2;

import com.obvora.external.pulsate.factory.PulsateFactory;
import com.obvora.external.pulsate.listener.IPulsateRequestListener;
import com.obvora.external.pulsate.manager.IPulsateManager;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.messaging.inbox.InboxActivity;
import com.obvora.internal.pulsate.managers.PulsateRealmManager;
import com.obvora.internal.util.AuthorizationData;

import in.garrolia.tier3app.AppDriver;
import in.garrolia.tier3app.NewProcessRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubHost;
import stubs.sdk.SdkServer;
import stubs.travel.TravelService;

/** The SDK's session, attributes, events, settings jobs and authorization gate, as the app installs it. */
@RunWith(NewProcessRunner.class)
public class SdkSessionTest {
	private SdkServer sdk;
	private AppDriver driver;
	private JobHost jobs;
	private IPulsateManager pulsate;
	/**
	 * Collects listener outcomes as "ok" or "error " plus the throwable, and also the unauthorized
	 * callback; it is cleared before each call whose outcome is checked.
	 */
	private final List<String> heard = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		StubHost host = StubHost.start();
		TravelService.install(host);
		sdk = SdkServer.install(host);
		driver = new AppDriver();
		// Runs the android-job work that Robolectric's JobScheduler only records.
		jobs = new JobHost(driver.app);
		driver.launch();
		pulsate = PulsateFactory.getInstance();
	}

	@Test
	public void sessionForAliasStoresSettingsFencesAndBeacons() {
		start("42");
		assertEquals(1, sdk.user("42").sessionsStarted);
		assertEquals("android", sdk.user("42").device.get("type").getAsString());
		// The first session stores the settings the server returns: the avatar preference, two
		// geofences and two beacons.
		assertEquals("https://images.example/avatars/anonymous.png", PulsateSharedPreferences.getInstance().getString("PulsateAvatar", true));
		assertEquals(2, PulsateRealmManager.getInstance().getGeofenceList().size());
		assertEquals(2, PulsateRealmManager.getInstance().getBeaconList().size());
		assertTrue(pulsate.isPushNotificationEnabled() && pulsate.isLocationUpdatesEnabled());

		// the user's settings changed on the server: the next session of that alias stores them
		sdk.user("42").pushOptedOut = true;
		sdk.user("42").locationTracking = false;
		start("43");
		start("42");
		assertFalse(pulsate.isPushNotificationEnabled() || pulsate.isLocationUpdatesEnabled());
	}

	@Test
	public void sessionWithoutAliasIsTheDevices() {
		heard.clear();
		// Without an alias, the server keys the user by the application GUID held in the SDK's
		// injected component.
		pulsate.startPulsateSession(listener());
		assertTrue(driver.settleUntil(() -> !heard.isEmpty(), 10000));
		assertEquals("[ok]", heard.toString());
		assertEquals(1, sdk.user(PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString()).sessionsStarted);
	}

	@Test
	public void attributesAndCountersSyncWhenForcedAndAtSessionEnd() {
		start("42");
		pulsate.updateFirstName("Asha");
		pulsate.createAttribute("ProductType", "Flight");
		pulsate.incrementCounter("Trips", 3);
		// The forced sync sends the queued changes, and the queue empties once they are sent. The
		// counter arrives as the string "3".
		pulsate.forceAttributeSync();
		driver.settleUntil(() -> PulsateRealmManager.getInstance().getUpdatePropertyList().isEmpty(), 10000);
		SdkServer.User user = sdk.user("42");
		assertEquals("Asha", user.fields.get("firstName"));
		assertEquals("Flight", user.tags.get("ProductType"));
		assertEquals("3", user.tags.get("Trips"));

		// the app leaves the screen: the session ends through the end-session job, with what is queued
		pulsate.decrementCounter("Trips", 1);
		// Hiding the UI ends the session through a job planted to start at once; runStartNow must
		// find and run exactly one. The queued decrement goes with it: 3 - 1 leaves 2.
		driver.app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		assertEquals(1, jobs.runStartNow());
		assertTrue(driver.settleUntil(() -> PulsateRealmManager.getInstance().getUpdatePropertyList().isEmpty(), 10000));
		assertEquals(1, user.sessionsEnded);
		assertEquals("2", user.tags.get("Trips"));
	}

	@Test
	public void anAliasChangeDropsTheQueuedChanges() {
		start("42");
		// Changing the alias empties the queue, so the later forced sync still sends an update but
		// neither user receives the tag.
		pulsate.createAttribute("IsNewBooking", true);
		start("43");
		assertTrue(PulsateRealmManager.getInstance().getUpdatePropertyList().isEmpty());
		pulsate.forceAttributeSync();
		driver.settleUntil(() -> sdk.requests().contains("PUT /api/mobile/v2/users/update"), 10000);
		assertTrue(sdk.user("43").tags.isEmpty());
		assertTrue(sdk.user("42").tags.isEmpty());
	}

	@Test
	public void logoutEndsTheSessionAndForgetsTheAlias() {
		start("42");
		pulsate.createAttribute("MobNo", "9891");
		heard.clear();
		// Logout sends the queued attribute to 42 before ending, marks the user logged out, and
		// leaves the stored alias empty.
		pulsate.logoutCurrentAlias(listener());
		assertTrue(driver.settleUntil(() -> !heard.isEmpty(), 10000));
		assertEquals("[ok]", heard.toString());
		assertTrue(sdk.user("42").loggedOut);
		assertEquals("9891", sdk.user("42").tags.get("MobNo"));
		assertEquals("", PulsateSharedPreferences.getInstance().getString("PulsateAlias", false));
	}

	@Test
	public void customEventIsAnsweredByItsInAppMessage() {
		start("42");
		// the user closes the session's welcome message
		assertTrue(driver.settleUntil(() -> shadowOf(driver.app).getLatestPopupWindow() != null, 5000));
		shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(R.id.image_close).performClick();
		pulsate.createEvents(Arrays.asList("offer_viewed", "search"));
		assertTrue(driver.settleUntil(() -> sdk.user("42").customEvents.size() == 2, 10000));
		assertEquals("offer_viewed", sdk.user("42").customEvents.get(0).get("name").getAsString());
		assertTrue(driver.settleUntil(() -> shadowOf(driver.app).getLatestPopupWindow().isShowing(), 5000));
		// texts gathers every TextView's text in the popup, so the message can be found wherever
		// it sits.
		assertTrue(texts(shadowOf(driver.app).getLatestPopupWindow().getContentView()).contains("Lounge access at half price"));
	}

	@Test
	public void privacyPushAndLocationGoThroughTheirJobs() {
		start("42");
		// Each of the three changes plants a job; runDue(1000) starts the one-off jobs whose
		// minimum latency is at most 1 s. Privacy 0 shows up on the server as unsubscribe.
		pulsate.setPrivacy(0);
		pulsate.setPushNotificationEnabled(false);
		pulsate.setLocationUpdatesEnabled(false);
		jobs.runDue(1000);
		SdkServer.User user = sdk.user("42");
		assertTrue(driver.settleUntil(() -> "unsubscribe".equals(user.privacy) && user.pushOptedOut && !user.locationTracking, 10000));
		assertEquals(0, pulsate.getPrivacy());
		assertFalse(pulsate.isPushNotificationEnabled());
	}

	@Test
	public void aFailedSettingsJobIsRescheduledForWhenConnected() {
		start("42");
		// The privacy endpoint returns 500, so its job plants a retry, which retry() finds by its
		// 60 s latency and required network.
		sdk.failWith("users/privacy", 500);
		pulsate.setPrivacy(0);
		jobs.runDue(1000);
		assertTrue(driver.settleUntil(() -> retry() != null, 10000));
		assertEquals(JobInfo.NETWORK_TYPE_ANY, retry().getNetworkType());
		// With the failure code set to 0, runDue(60000) covers the retry's latency; ids JobHost
		// already started are skipped, so only the new job runs.
		sdk.failWith("users/privacy", 0);
		jobs.runDue(60000);
		assertTrue(driver.settleUntil(() -> "unsubscribe".equals(sdk.user("42").privacy), 10000));
	}

	@Test
	public void anUnauthorizedUsersInboxClosesAndReopensLater() {
		// While the user is unauthorized, showFeed calls the listener and the inbox closes; after
		// authorization, showLastUnauthorizedMessage opens it again.
		pulsate.setUserAuthorized(false);
		pulsate.setUserUnauthorizedListener(() -> heard.add("unauthorized"));
		pulsate.showFeed();
		driver.settleUntil(() -> !heard.isEmpty() && !(driver.current() instanceof InboxActivity), 5000);
		assertEquals("[unauthorized]", heard.toString());
		assertFalse(driver.current() instanceof InboxActivity);
		pulsate.setUserAuthorized(true);
		pulsate.showLastUnauthorizedMessage();
		assertTrue(driver.waitFor(InboxActivity.class, 5000) != null);
	}

	@Test
	public void credentialsTheServerRefusesFailTheStartAndInvalidOnesGiveNoManager() {
		// Sixty-four k characters. Null authorization data, and a key whose first character is
		// replaced by a space, both give no manager; credentials the server does not accept give a
		// 401 error.
		String key = new String(new char[64]).replace('\0', 'k');
		assertNull(PulsateFactory.getInstance(null));
		assertNull(PulsateFactory.getInstance(new AuthorizationData(" " + key.substring(1), key)));
		sdk.setCredentials("other-app", "other-key");
		pulsate.startPulsateSessionForAlias("42", listener());
		assertTrue(driver.settleUntil(() -> !heard.isEmpty(), 10000));
		assertTrue(heard.toString(), heard.get(0).contains("401"));
	}

	private void start(String alias) {
		heard.clear();
		pulsate.startPulsateSessionForAlias(alias, listener());
		assertTrue(driver.settleUntil(() -> !heard.isEmpty(), 10000));
		assertEquals("[ok]", heard.toString());
	}

	/** The retry of a failed job: held back a minute, until connected. */
	private JobInfo retry() {
		for (JobInfo info : driver.app.getSystemService(JobScheduler.class).getAllPendingJobs())
			if (info.getMinLatencyMillis() == 60000 && info.getNetworkType() != JobInfo.NETWORK_TYPE_NONE) return info;
		return null;
	}

	/**
	 * Depth-first walk that returns each TextView's text followed by a newline, in child order;
	 * other leaf views add nothing.
	 */
	private static String texts(android.view.View v) {
		if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
			sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private IPulsateRequestListener listener() {
		return new IPulsateRequestListener() {
			@Override
			public void onSucess() {
				heard.add("ok");
			}

			@Override
			public void onError(Throwable e) {
				// The error text includes the throwable's string form, which the 401 check
				// searches.
				heard.add("error " + e);
			}
		};
	}
}
