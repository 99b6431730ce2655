/*
 * Tests the Settings screen for a user of agent 101, reached from the main menu in setUp. setUp
 * waits for the menu's progress view to go, then for the agent field to be filled, before any test
 * runs. confirm() checks that the dialog's message matches the expected question and then answers
 * yes. freshProcess resets the static flags the app keeps, both before setup and after each test.
 */
package in.garrolia.tier3app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.ui.MainMenuActivity;
import in.garrolia.tier3app.ui.MobileActivity;
import in.garrolia.tier3app.ui.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubHost;
import stubs.ads.AdServer;
import stubs.sdk.SdkServer;
import stubs.travel.TravelService;

/** Settings show the version, change the language or the agent, and log the user out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private TravelService travel;
	private SdkServer sdk;
	private AppDriver driver;
	private int userId;

	@Before
	public void setUp() throws Exception {
		StubHost host = StubHost.start();
		travel = TravelService.install(host);
		AdServer.install(host);
		sdk = SdkServer.install(host);
		driver = new AppDriver();
		// Resetting before setup as well covers statics left by any other test class run in the
		// same sandbox.
		freshProcess();
		userId = MainMenuTest.signedUp(travel, prefs(), "+919800000101", 101, "DELLT0101", "en");
		driver.launch();
		driver.waitFor(MainMenuActivity.class, 20000);
		// The menu must finish loading before its Settings tile is tapped.
		assertTrue(driver.settleUntil(() -> driver.view("rlProgress").getVisibility() == View.GONE, 10000));
		driver.click("llSettings");
		driver.waitFor(SettingsActivity.class, 10000);
		// The agent name in the field shows that the settings data has loaded.
		assertTrue(driver.settleUntil(() -> "Lotus Trails".equals(text("actvAgent")), 10000));
	}

	/** The app's static state as a new process has it (the sandbox keeps classes between tests). */
	@After
	public void freshProcess() {
		Constants.isLoginProgress = false;
		GlobalItems.userLangauge = "en";
	}

	@Test
	public void showsTheVersionAndChangesTheLanguage() {
		assertEquals("Version 13.0", text("tvVersion"));
		// The build text as shown ends with a space.
		assertEquals("Build 20190627 ", text("tvBuild"));
		assertEquals("English", text("actvLanguage"));
		driver.pick("actvLanguage", "French");
		confirm("btnUpdate", R.string.update_settings);
		// The new language reaches the server and the preferences, while the agent stays 101.
		assertTrue(driver.settleUntil(() -> "fr".equals(travel.user(userId).language), 10000));
		assertEquals("fr", prefs().getString("KEY_SELECTED_LANG", null));
		assertEquals(101, travel.user(userId).agentId);
		assertNotNull(driver.waitFor(MainMenuActivity.class, 5000));
	}

	@Test
	public void changesTheAgentAndStoresItsDetails() {
		assertEquals("India", text("actvCountry"));
		// The country comes first, because the agent chosen next belongs to the new country's
		// list.
		driver.pick("actvCountry", "United Kingdom");
		driver.pick("actvAgent", "Thames Journeys");
		confirm("btnUpdate", R.string.update_settings);
		assertNotNull(driver.waitFor(MainMenuActivity.class, 10000));
		// The new agent's id, office id and flags are stored; this agent has flights and premium
		// turned off.
		assertEquals("201", prefs().getString("KEY_USER_AGENT", null));
		assertEquals("LONTJ0201", prefs().getString("KEY_AGENT_OID", null));
		assertFalse(prefs().getBoolean("KEY_IS_FLIGHT_ALLOWED", true));
		assertFalse(prefs().getBoolean("KEY_IS_PREMIUM_AGENT", true));
		assertTrue(driver.settleUntil(() -> travel.user(userId).agentId == 201, 10000));
	}

	@Test
	public void logoutClearsTheUserAndStartsOver() {
		confirm("btnLogout", R.string.sure_logout);
		// Logout saves the user id under KEY_OLD_MUID, removes the user, agent and start-screen
		// keys, deletes the app database, and ends at the number screen with an SDK logout call.
		assertEquals(userId, prefs().getInt("KEY_OLD_MUID", 0));
		assertFalse(prefs().contains("KEY_MOBILE_USER_ID") || prefs().contains("KEY_USER_AGENT") || prefs().contains("KEY_START_SCREEN"));
		assertFalse(driver.app.getDatabasePath("MobileTraveller.db").exists());
		assertTrue(driver.settleUntil(() -> travel.user(userId).pulsate, 10000));
		assertNotNull(driver.waitFor(MobileActivity.class, 20000));
		assertTrue(driver.settleUntil(() -> sdk.requests().stream().anyMatch(r -> r.endsWith("users/logout")), 10000));
	}

	/** Taps the button and answers yes to the dialog it asks. */
	private void confirm(String button, int question) {
		driver.click(button);
		// The dialog's message must equal the question's string resource before yes is tapped.
		assertEquals(driver.app.getString(question), ((TextView) driver.dialog().findViewById(android.R.id.message)).getText().toString());
		driver.click("button1");
	}

	private String text(String id) {
		return ((TextView) driver.view(id)).getText().toString();
	}

	private SharedPreferences prefs() {
		return driver.app.getSharedPreferences("MobileTraveller", 0);
	}
}
