/*
 * Checks that launching the app registers a signed-up user with the SDK, using a stub SdkServer
 * that records users, sessions, fields and tags. The KEY_IS_PULSATE_REG preference decides whether
 * driver.startServices runs the registration service: with the flag removed one service runs, and
 * as MainMenuTest.signedUp leaves it, none runs and the SDK gets no request. NewProcessRunner
 * gives each test a fresh class loader, so the SDK's session state starts empty.
 */
package in.garrolia.tier3app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.SharedPreferences;

import com.obvora.JobHost;

import in.garrolia.tier3app.ui.MainMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubHost;
import stubs.ads.AdServer;
import stubs.sdk.SdkServer;
import stubs.travel.TravelService;

/** The splash registers a signed-up user with the SDK through PulsateRegistrationIntentService. */
@RunWith(NewProcessRunner.class)
public class PulsateRegistrationTest {
	private TravelService travel;
	private SdkServer sdk;
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		StubHost host = StubHost.start();
		travel = TravelService.install(host);
		AdServer.install(host);
		sdk = SdkServer.install(host);
		driver = new AppDriver();
	}

	@Test
	public void splashRegistersTheSignedUpUserUnderItsIdWithNameAndAttributes() throws Exception {
		int id = MainMenuTest.signedUp(travel, prefs(), "+919800000181", 101, "DELLT0101", "en");
		// Removing the flag makes the splash treat the user as not yet registered.
		prefs().edit().remove("KEY_IS_PULSATE_REG").commit();
		driver.launch();
		assertEquals(1, driver.startServices());
		// The SDK identifies the user by the app's user id written as a string.
		String alias = "" + id;
		// the session counts as started once the app has the server's answer, not when the server has the call
		assertTrue(driver.settleUntil(() -> sdk.user(alias) != null && travel.user(id).pulsate
				&& com.obvora.internal.pulsate.managers.PulsateSessionManager.getInstance().getSessionState(), 15000));
		// Exactly one session was started, and the flag is now saved as true.
		assertEquals(1, sdk.user(alias).sessionsStarted);
		assertTrue(prefs().getBoolean("KEY_IS_PULSATE_REG", false));
		driver.waitFor(MainMenuActivity.class, 10000);

		// the name and attributes were queued; they reach the server when the session ends
		driver.app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		// Hiding the UI through onTrimMemory queues the session end as a job; runStartNow runs the
		// one job queued, which ends the session and sends the queued data.
		assertEquals(1, new JobHost(driver.app).runStartNow());
		SdkServer.User user = sdk.user(alias);
		assertTrue(driver.settleUntil(() -> user.sessionsEnded == 1, 10000));
		assertTrue(user.fields.get("firstName").startsWith("Android_"));
		assertEquals(alias, user.tags.get("MobileUserId"));
		assertEquals("Flight", user.tags.get("ProductType"));
		assertEquals("false", user.tags.get("IsWebCheckIn"));
		// Twelve tags arrive in all, of which three are checked by value.
		assertEquals(12, user.tags.size());
	}

	@Test
	public void aRegisteredUserIsNotRegisteredAgain() throws Exception {
		MainMenuTest.signedUp(travel, prefs(), "+919800000182", 101, "DELLT0101", "en");
		driver.launch();
		driver.waitFor(MainMenuActivity.class, 20000);
		// With the flag left in place, no service starts and the SDK server sees no request.
		assertEquals(0, driver.startServices());
		assertTrue(sdk.requests().isEmpty());
	}

	private SharedPreferences prefs() {
		return driver.app.getSharedPreferences("MobileTraveller", 0);
	}
}
