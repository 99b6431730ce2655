/*
 * Launches the app against a stubbed host and travel service and checks what the splash screen
 * does in four starts: a first run, a newer published version, a blocked stored user and a service
 * that is down. setUp starts the host and installs the travel service before each test, and each
 * case sets up the service or the stored preferences before the app is launched.
 */
package in.garrolia.tier3app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import in.garrolia.tier3app.db.DataSource;
import in.garrolia.tier3app.ui.MobileActivity;
import in.garrolia.tier3app.ui.SplashScreen;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubHost;
import stubs.travel.TravelService;

/** The splash checks the version, stores countries and agents, and routes on KEY_START_SCREEN. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private StubHost host;
	private TravelService travel;
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		host = StubHost.start();
		travel = TravelService.install(host);
		driver = new AppDriver();
	}

	@After
	public void tearDown() throws Exception {
		// Each test ends with the host back up, since serviceDownAsksToCheckTheConnection sets it
		// down.
		host.setDown(false);
	}

	@Test
	public void firstStartStoresCountriesAndAgentsAndOpensSignUp() {
		driver.launch();
		// Reaching MobileActivity within 20000 ms shows the splash got through its start-up calls
		// and routed on.
		assertTrue(driver.waitFor(MobileActivity.class, 20000) != null);
		DataSource db = new DataSource(driver.app);
		assertTrue(db.getCountries().size() > 0);
		assertTrue(db.getAgentCountries().contains("India"));
		assertTrue(prefs().getBoolean("KEY_AGENT", false));
	}

	@Test
	public void newerVersionAsksForTheUpdateAndStays() {
		// Set before dialogMessage launches the app, so the splash's first check already sees this
		// version.
		travel.setLatestVersion("14.0");
		assertEquals(driver.app.getString(R.string.update_app), dialogMessage());
		// The extra wait shows the splash stays open after asking, instead of routing on.
		driver.settle(500);
		assertTrue(driver.current() instanceof SplashScreen);
	}

	@Test
	public void blockedUserIsWipedAndRefused() throws Exception {
		int id = signUp("+919812345678");
		travel.setBlocked("+919812345678", true);
		// Written before launch, as an earlier run would leave them, so the splash starts with a
		// stored user to check.
		prefs().edit().putInt("KEY_MOBILE_USER_ID", id).putBoolean("KEY_IS_PULSATE_REG", true).putInt("KEY_START_SCREEN", 2).commit();
		assertEquals(driver.app.getString(R.string.unauth_user), dialogMessage());
		assertFalse(prefs().contains("KEY_MOBILE_USER_ID"));
	}

	@Test
	public void serviceDownAsksToCheckTheConnection() throws Exception {
		host.setDown(true);
		assertEquals(driver.app.getString(R.string.check_internet), dialogMessage());
	}

	private String dialogMessage() {
		driver.launch();
		// Waits up to 20000 ms for any alert dialog, then reads the text of its standard message
		// view.
		driver.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE.
		return driver.app.getSharedPreferences("MobileTraveller", 0);
	}

	/** A user that signed up on an earlier run: AddMobileUser as the app sends it. */
	private int signUp(String number) throws Exception {
		// Posts the sign-up straight to the service without the UI, then looks the user up by
		// number for the id the service assigned.
		MainMenuTest.post("AddMobileUser", "\"mobileno\":\"" + number + "\",\"platForm\":\"ANDROID\",\"deviceid\":\"d\"");
		return travel.userByNumber(number).id;
	}
}
