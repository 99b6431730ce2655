/*
 * Runs sign-up under Robolectric against the stub TravelService: the number screen, the code
 * screen, then the country and agent screen. Each test checks what lands in the MobileTraveller
 * preferences and in the stub. KEY_START_SCREEN records progress: -1 before the code is verified,
 * 1 after it, and 2 once an active agent is stored. registered() skips the first two screens by
 * calling AddMobileUser directly and seeding the preferences, so the app opens at the agent
 * choice. Constants.isLoginProgress is reset before and after each test because the blocked-number
 * test leaves it set.
 */
package in.garrolia.tier3app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.ui.CountryAgentActivity;
import in.garrolia.tier3app.ui.MainMenuActivity;
import in.garrolia.tier3app.ui.MobileActivity;
import in.garrolia.tier3app.ui.VerificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubHost;
import stubs.travel.TravelService;

/** Sign-up: number, AddMobileUser and the code; then country and agent, ModifyMobileUser and GetAgentDetail. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
	private TravelService travel;
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		travel = TravelService.install(StubHost.start());
		driver = new AppDriver();
		// a fresh process: no logout or blocked user seen yet
		Constants.isLoginProgress = false;
	}

	@After
	public void tearDown() {
		Constants.isLoginProgress = false;
	}

	@Test
	public void registersTheNumberAndVerifiesTheCode() {
		enterNumber("India", "9876543210");
		assertNotNull(driver.waitFor(VerificationActivity.class, 20000));
		TravelService.User user = travel.userByNumber("+919876543210");
		// The AddMobileUser answer is stored before the code is typed: user id, the code to
		// expect, the country, and the device id the stub received.
		assertEquals(user.id, prefs().getInt("KEY_MOBILE_USER_ID", -1));
		assertEquals(user.otp, prefs().getString("KEY_OTP_CODE", ""));
		assertEquals("India", prefs().getString("KEY_USER_COUNTRY", ""));
		assertEquals(prefs().getString("KEY_DEVICE_ID", ""), user.deviceId);
		driver.type("etVerificationCode", user.otp);
		driver.click("btnVerify");
		// The right code leads to the agent choice with start screen 1 and the country carried
		// over.
		assertNotNull(driver.waitFor(CountryAgentActivity.class, 5000));
		assertEquals(1, prefs().getInt("KEY_START_SCREEN", -1));
		assertEquals("India", text("actvCountry"));
		// travel.cleartext stays empty for the whole flow.
		assertEquals("[]", travel.cleartext.toString());
	}

	@Test
	public void choosesAnAgentAndOpensTheMainMenu() throws Exception {
		int id = registered("+447700900123", "United Kingdom");
		driver.launch();
		driver.waitFor(CountryAgentActivity.class, 20000);
		driver.pick("actvAgent", "Thames Journeys");
		driver.click("btnProceed");
		assertNotNull(driver.waitFor(MainMenuActivity.class, 20000));
		// ModifyMobileUser sets agent 201 on the server; the agent's details then fill the
		// preferences, with hotels allowed and flights and premium off.
		assertTrue(driver.settleUntil(() -> travel.user(id).agentId == 201, 5000));
		assertEquals("201", prefs().getString("KEY_USER_AGENT", ""));
		assertEquals("LONTJ0201", prefs().getString("KEY_AGENT_OID", ""));
		assertEquals(2, prefs().getInt("KEY_START_SCREEN", -1));
		assertTrue(prefs().getBoolean("KEY_IS_HOTEL_ALLOWED", false));
		assertFalse(prefs().getBoolean("KEY_IS_FLIGHT_ALLOWED", true));
		assertFalse(prefs().getBoolean("KEY_IS_PREMIUM_AGENT", true));
	}

	@Test
	public void refusesAMissingCountryAndAnEmptyOrShortNumber() {
		// A null country only launches and types the empty number, so each check below clicks
		// Proceed itself.
		enterNumber(null, "");
		// A typed name that is not in the country list counts as no country.
		driver.type("actvCountry", "Atlantis");
		driver.click("btnProceed");
		assertEquals(driver.app.getString(R.string.select_country_error), ShadowToast.getTextOfLatestToast());
		// Picking a country sets its dialling code.
		driver.pick("actvCountry", "France");
		assertEquals("+33", text("tvCode"));
		driver.click("btnProceed");
		assertEquals(driver.app.getString(R.string.enter_mobile), ShadowToast.getTextOfLatestToast());
		// A number this short gets a different message from an empty one.
		driver.type("etMobileNumber", "123");
		driver.click("btnProceed");
		assertEquals(driver.app.getString(R.string.enter_correct_mobile), ShadowToast.getTextOfLatestToast());
		driver.settle(300);
		// After both refusals the number screen stays and the stub never received the number.
		assertTrue(driver.current() instanceof MobileActivity);
		assertNull(travel.userByNumber("+33123"));
	}

	@Test
	public void blockedNumberIsRefused() {
		// The stub refuses this number: the app shows the unauth_user dialog, sets isLoginProgress
		// and stores no code.
		enterNumber("United Kingdom", "7700900666");
		driver.settleUntil(() -> driver.dialog() != null, 20000);
		assertEquals(driver.app.getString(R.string.unauth_user),
				((TextView) driver.dialog().findViewById(android.R.id.message)).getText().toString());
		assertTrue(Constants.isLoginProgress);
		assertFalse(prefs().contains("KEY_OTP_CODE"));
		android.app.Activity mobile = driver.current();
		((AlertDialog) driver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.settle(300);
		assertTrue(mobile.isFinishing());
	}

	@Test
	public void wrongOrEmptyCodeIsRefused() {
		enterNumber("India", "9876543210");
		driver.waitFor(VerificationActivity.class, 20000);
		driver.click("btnVerify");
		// An empty code is refused before anything is compared.
		assertEquals(driver.app.getString(R.string.enter_verification_code), ShadowToast.getTextOfLatestToast());
		String otp = travel.userByNumber("+919876543210").otp;
		// Picks a code guaranteed to differ from the real one: if the real code is 0000, 1111 is
		// typed, otherwise 0000.
		driver.type("etVerificationCode", otp.equals("0000") ? "1111" : "0000");
		driver.click("btnVerify");
		assertEquals(driver.app.getString(R.string.wrong_verification_code), ShadowToast.getTextOfLatestToast());
		driver.settle(300);
		assertTrue(driver.current() instanceof VerificationActivity);
		// A refused code leaves the start screen at -1.
		assertEquals(-1, prefs().getInt("KEY_START_SCREEN", -1));
	}

	@Test
	public void knownUserWithAnAgentSkipsTheChoice() throws Exception {
		int id = addMobileUser("+919812345678");
		// an earlier sign-up chose this agent
		travel.user(id).agentId = 101;
		enterNumber("India", "9812345678");
		driver.waitFor(VerificationActivity.class, 20000);
		// The known agent is stored when the number is sent, before the code is verified.
		assertEquals("101", prefs().getString("KEY_USER_AGENT", ""));
		assertEquals("DELLT0101", prefs().getString("KEY_AGENT_OID", ""));
		driver.type("etVerificationCode", travel.user(id).otp);
		driver.click("btnVerify");
		// With the agent known, the right code goes straight to the main menu, with start screen
		// 2.
		assertNotNull(driver.waitFor(MainMenuActivity.class, 20000));
		assertEquals(2, prefs().getInt("KEY_START_SCREEN", -1));
	}

	@Test
	public void noAgentOrAnInactiveOneKeepsTheScreen() throws Exception {
		int id = registered("+447700900124", "United Kingdom");
		driver.launch();
		driver.waitFor(CountryAgentActivity.class, 20000);
		driver.click("btnProceed");
		// Proceed with no agent chosen is refused.
		assertEquals(driver.app.getString(R.string.select_agent_error), ShadowToast.getTextOfLatestToast());
		driver.pick("actvAgent", "Northern Rail Tours");
		driver.click("btnProceed");
		// This agent is saved on the server, but the app keeps start screen 1 and stores empty
		// agent and office ids, so the user stays on the agent choice.
		assertTrue(driver.settleUntil(() -> travel.user(id).agentId == 202 && prefs().getInt("KEY_START_SCREEN", -1) == 1, 20000));
		assertEquals("", prefs().getString("KEY_USER_AGENT", null));
		assertEquals("", prefs().getString("KEY_AGENT_OID", null));
		driver.settle(300);
		assertTrue(driver.current() instanceof CountryAgentActivity);
	}

	@Test
	public void inactiveAgentExtraAsksForAnotherAgent() throws Exception {
		registered("+447700900125", "United Kingdom");
		// as the menu opens it for an agent no longer active: the agent list comes afresh from GetAllAgent
		driver.start(new Intent(driver.app, CountryAgentActivity.class).putExtra("IsAgentActive", false), -1);
		// With the extra set to false, the screen's heading shows the inactive-agent message.
		assertEquals(driver.app.getString(R.string.agent_inactive_msg), text("tvName"));
		driver.pick("actvAgent", "Thames Journeys");
		driver.click("btnProceed");
		assertNotNull(driver.waitFor(MainMenuActivity.class, 20000));
		assertEquals("201", prefs().getString("KEY_USER_AGENT", ""));
	}

	/** From the splash to the number typed and sent; a null country keeps the one prefilled. */
	private void enterNumber(String country, String number) {
		driver.launch();
		driver.waitFor(MobileActivity.class, 20000);
		// With a null country there is no pick and no Proceed click, leaving the caller to drive
		// the checks.
		if (country != null) driver.pick("actvCountry", country);
		driver.type("etMobileNumber", number);
		if (country != null) driver.click("btnProceed");
	}

	/** A number that went through AddMobileUser and its code: the app starts at the agent choice. */
	private int registered(String number, String country) throws Exception {
		int id = addMobileUser(number);
		// The state verification leaves behind: user id, country and start screen 1.
		prefs().edit().putInt("KEY_MOBILE_USER_ID", id).putString("KEY_USER_COUNTRY", country).putInt("KEY_START_SCREEN", 1).commit();
		return id;
	}

	/** AddMobileUser as the app sends it. */
	private int addMobileUser(String number) throws Exception {
		// Calls the stub host directly over HTTP with the body the app sends, requires status 200,
		// and looks up the new id by number.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://api.example/API/Service.svc/AddMobileUser").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(("{\"securekey\":\"YOUR_SECURE_KEY\",\"mobileno\":\"" + number + "\",\"platForm\":\"ANDROID\",\"deviceid\":\"d\"}").getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		return travel.userByNumber(number).id;
	}

	private String text(String idName) {
		return ((TextView) driver.view(idName)).getText().toString();
	}

	private SharedPreferences prefs() {
		return driver.app.getSharedPreferences("MobileTraveller", 0);
	}
}
