/*
 * Runs the main menu and the screens it opens (the web container, contact, FAQ and legal) against
 * local stub services. setUp starts a StubHost with the travel and ad services and creates an
 * AppDriver. openMenu then seeds a signed-up user through signedUp, which posts the sign-up calls
 * to the stub and writes the prefs those screens would leave. It launches the app and waits on the
 * menu until the agent refresh spinner is gone. Tests then tap tiles and links and check the URLs
 * loaded, the intents sent outside the app, the dialogs and the prefs. tile and follow stand in
 * for the user on web pages.
 */
package in.garrolia.tier3app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.ui.ContactUsActivity;
import in.garrolia.tier3app.ui.CountryAgentActivity;
import in.garrolia.tier3app.ui.FAQActivity;
import in.garrolia.tier3app.ui.FAQActivityAnswer;
import in.garrolia.tier3app.ui.GenericWebViewActivity;
import in.garrolia.tier3app.ui.LegalActivity;
import in.garrolia.tier3app.ui.MainMenuActivity;
import in.garrolia.tier3app.ui.SplashScreen;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubHost;
import stubs.ads.AdServer;
import stubs.travel.TravelService;

/** The main menu, its tiles, the web container, contact, FAQ and legal. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * Stub travel service: tests register users through it and read back what the app sent in
	 * plain HTTP.
	 */
	private TravelService travel;
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		StubHost host = StubHost.start();
		travel = TravelService.install(host);
		AdServer.install(host);
		driver = new AppDriver();
		// Called here too, so the first test of a run also starts from reset statics, not only the
		// tests after an @After.
		freshProcess();
	}

	/** The app's static state as a new process has it (the sandbox keeps classes between tests). */
	@After
	public void freshProcess() {
		// Logout sets this flag, so without the reset it would carry into the next test.
		Constants.isLoginProgress = false;
		GlobalItems.userLangauge = "en";
	}

	@Test
	public void menuRefreshesTheAgentAndShowsTheAdOfItsOffice() throws Exception {
		openMenu("+919800000102", 102, "BOMHH0102", "en");
		// Agent 102's menu has two pages, with one indicator dot for each.
		assertEquals(2, ((ViewPager) driver.view("viewPager")).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) driver.view("indicator")).getChildCount());
		ImageView ad = (ImageView) driver.view("tvAds");
		// The ad comes from the ad stub for this agent's office. Loaded, its bitmap is 320 wide.
		assertTrue(driver.settleUntil(() -> ad.getVisibility() == View.VISIBLE && imageWidth(ad) == 320, 15000));
		// The agent refresh stores this agent's hotel permission in prefs as false.
		assertEquals(false, prefs().getAll().get("KEY_IS_HOTEL_ALLOWED"));
		driver.click("tvAds");
		driver.settle(50);
		// Tapping the ad opens the offer URL in another app, caught in driver.outside.
		assertEquals("http://www.trips.example/offers/goa-weekend.htm", driver.outside.get(0).getDataString());
	}

	@Test
	public void premiumAgentShowsNoAd() throws Exception {
		openMenu("+919800000101", 101, "DELLT0101", "en");
		// Waits for the refresh to mark the agent premium. The further 1.5 s lets any delayed ad
		// post come due before the check.
		assertTrue(driver.settleUntil(() -> prefs().getBoolean("KEY_IS_PREMIUM_AGENT", false), 10000));
		driver.settle(1500);
		assertEquals(View.INVISIBLE, driver.view("tvAds").getVisibility());
	}

	@Test
	public void tilesOpenTheWebServicesForTheAgentAndLanguage() throws Exception {
		// A "fr" user gets "fr-FR" in the app's own web pages and plain "fr" in the booking and
		// transfer sites.
		int id = openMenu("+33612345678", 101, "DELLT0101", "fr");
		String web = "http://web.travelapp.example/";
		assertEquals(web + "FlightSearch.aspx?mobileUserId=" + id + "&preferredLanguageCode=fr-FR&agentId=101&os=1", tile("llFlight"));
		assertEquals("https://sp.booking.com/?aid=YOUR_BOOKING_AID&lang=fr&label=DELLT0101", tile("llHotel"));
		assertEquals("https://transferbookingengine.com/mobiletraveller?language=fr&officeId=DELLT0101", tile("llTaxi"));
		assertEquals(web + "CarParking.aspx?agentId=101&preferredLanguageCode=fr-FR", tile("llParking"));
		assertEquals(web + "ActivityLink.aspx?agentId=101&preferredLanguageCode=fr-FR", tile("llActivity"));
		// The stub's record of plain-HTTP calls holds no GetAgentDetail.
		assertFalse(travel.cleartext.contains("GetAgentDetail"));
	}

	@Test
	public void disallowedFlightsAndHotelsShowTheBlockedDialogs() throws Exception {
		// Agent 201 blocks flights, and a second user with agent 102 on a new menu instance is
		// blocked from hotels, staying on the menu.
		openMenu("+447700900201", 201, "LONTJ0201", "en");
		driver.click("llFlight");
		assertDialog(R.string.flight_blocked);
		signedUp(travel, prefs(), "+919800000102", 102, "BOMHH0102", "en");
		driver.start(new Intent(driver.app, MainMenuActivity.class), -1);
		driver.click("llHotel");
		assertDialog(R.string.hotel_blocked);
		assertTrue(driver.current() instanceof MainMenuActivity);
	}

	@Test
	public void inactiveAgentSendsTheUserBackToAgentSelection() throws Exception {
		// Agent 202 is inactive: a tile sends the user to agent selection, flagged as inactive.
		// The start screen pref drops from 2 to 1, and the agent pref is emptied.
		openMenu("+447700900202", 202, "MANNR0202", "en");
		driver.click("llTaxi");
		CountryAgentActivity agents = driver.waitFor(CountryAgentActivity.class, 10000);
		assertFalse(agents.getIntent().getBooleanExtra("IsAgentActive", true));
		assertEquals(1, prefs().getInt("KEY_START_SCREEN", 0));
		assertEquals("", prefs().getString("KEY_USER_AGENT", null));
	}

	@Test
	public void webContainerLoadsOtherPagesAndOpensBrochuresAndContact() throws Exception {
		openMenu("+919800000101", 101, "DELLT0101", "en");
		tile("llActivity");
		// Another page of the web service is loaded in the same WebView, so its URL is the last
		// one loaded.
		assertEquals("http://web.travelapp.example/Offers.aspx?City=Goa", follow("http://web.travelapp.example/Offers.aspx?City=Goa"));
		// A PDF link is sent out as ACTION_VIEW rather than loaded in the page.
		follow("http://media.travel.example/brochures/goa.pdf");
		driver.settle(50);
		assertEquals(Intent.ACTION_VIEW, driver.outside.get(0).getAction());
		assertEquals("http://media.travel.example/brochures/goa.pdf", driver.outside.get(0).getDataString());
		// ContactAgent.htm opens the native contact screen, which fills in the agent's name.
		follow("http://web.travelapp.example/ContactAgent.htm");
		driver.waitFor(ContactUsActivity.class, 5000);
		assertTrue(driver.settleUntil(() -> "Lotus Trails".equals(text("tvName")), 10000));
	}

	@Test
	public void webContainerRoutesMenuAgentListAndLogout() throws Exception {
		openMenu("+919800000101", 101, "DELLT0101", "en");
		tile("llParking");
		// The parking-not-available page returns to the menu, which then shows the
		// service_not_available dialog.
		follow("http://web.travelapp.example/pages/CarParkingNotAvailable.htm");
		driver.waitFor(MainMenuActivity.class, 5000);
		assertDialog(R.string.service_not_available);
		tile("llParking");
		follow("http://web.travelapp.example/Menu.htm");
		// Menu.htm returns to the menu without the parkingNotAllowed extra.
		assertFalse(driver.waitFor(MainMenuActivity.class, 5000).getIntent().hasExtra("parkingNotAllowed"));
		tile("llParking");
		follow("http://web.travelapp.example/AgentList.htm");
		driver.waitFor(CountryAgentActivity.class, 5000);
		assertEquals(1, prefs().getInt("KEY_START_SCREEN", 0));
		// A fresh web page is started directly, with a url extra, so Logout is followed from a
		// known page.
		driver.start(new Intent(driver.app, GenericWebViewActivity.class).putExtra("url", "http://web.travelapp.example/x.aspx"), -1);
		follow("http://web.travelapp.example/Logout.aspx");
		// Peeked, not taken: follow() does not step the driver, so the logout's start is still
		// queued and is only looked at here.
		Intent restart = shadowOf(driver.app).peekNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(Constants.isLoginProgress);
	}

	@Test
	public void contactShowsTheAgentAndItsLinks() throws Exception {
		openMenu("+919800000101", 101, "DELLT0101", "en");
		driver.click("llContact");
		driver.waitFor(ContactUsActivity.class, 10000);
		assertEquals("Lotus Trails", text("tvName"));
		assertEquals("+91 11 4055 0101", text("tvPhone"));
		// Each link is tapped in turn, and its intent lands in driver.outside in the same order as
		// the expected strings.
		for (String id : new String[] {"tvPhone", "tvEMail", "tvTC", "ivFacebook", "ivTwitter", "ivPin"}) {
			driver.click(id);
			driver.settle(50);
		}
		String[] sent = {"tel:+91 11 4055 0101", "mailto:desk@lotustrails.example", "http://www.trips.example/pages/terms.htm?agent=101",
				"https://www.facebook.example/lotustrails", "https://twitter.example/lotustrails",
				"http://maps.google.co.in/maps?q= 14 Janpath New Delhi India "};
		// Data strings come out encoded, so they are decoded first. The map query keeps its
		// spaces, including a leading and a trailing one.
		for (int i = 0; i < sent.length; i++) assertEquals(sent[i], Uri.decode(driver.outside.get(i).getDataString()));
		assertEquals(Intent.ACTION_DIAL, driver.outside.get(0).getAction());
		ImageView logo = (ImageView) driver.view("ivAboutUs");
		// The agent's logo loads to a 160-wide bitmap.
		assertTrue(driver.settleUntil(() -> imageWidth(logo) == 160, 10000));
	}

	@Test
	public void contactOfAgentWithoutLinksHidesThem() throws Exception {
		openMenu("+919800000102", 102, "BOMHH0102", "en");
		driver.click("llContact");
		driver.waitFor(ContactUsActivity.class, 10000);
		assertEquals("Harbour Holidays", text("tvName"));
		// With no terms or social links for agent 102, the terms line and the follow row are GONE.
		assertEquals(View.GONE, driver.view("tvTC").getVisibility());
		assertEquals(View.GONE, driver.view("rlFollow").getVisibility());
	}

	@Test
	public void faqOpensAnswersAndLegalShowsTheTerms() throws Exception {
		openMenu("+919800000101", 101, "DELLT0101", "en");
		((ViewPager) driver.view("viewPager")).setCurrentItem(1);
		// The FAQ tile is on the menu's second page, chosen just above.
		driver.click("llFAQ");
		driver.waitFor(FAQActivity.class, 5000);
		// Tapping the general-questions heading expands its group but stays on FAQActivity.
		driver.tap(driver.app.getString(R.string.general_ques));
		assertTrue(driver.current() instanceof FAQActivity);
		String[] questions = driver.app.getResources().getStringArray(R.array.faqs_questions);
		driver.tap(questions[2]);
		driver.waitFor(FAQActivityAnswer.class, 5000);
		// The answer screen repeats the question in tvAnswer and shows the answer rendered from
		// HTML in tvAnswer1.
		assertEquals(questions[2], text("tvAnswer"));
		assertEquals(Html.fromHtml(driver.app.getResources().getStringArray(R.array.ans_general)[2]).toString(), text("tvAnswer1"));
		driver.click("ivHome");
		driver.waitFor(MainMenuActivity.class, 5000);
		driver.click("llLegal");
		driver.waitFor(LegalActivity.class, 5000);
		assertEquals(driver.app.getString(R.string.terms_conditions), text("tvLegalHeader"));
		assertTrue(text("tvLegalText").startsWith("Terms of use"));
	}

	/** Taps a tile of the menu (after going back from the page open before) and gives the URL the page loads. */
	private String tile(String id) {
		// A back key on an open web page returns to the menu before the next tile is tapped.
		if (driver.current() instanceof GenericWebViewActivity)
			driver.current().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		driver.waitFor(MainMenuActivity.class, 5000);
		driver.click(id);
		// Gives the URL the tile's page loaded into its webPage view.
		WebView web = (WebView) driver.waitFor(GenericWebViewActivity.class, 10000).findViewById(R.id.webPage);
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The page asks to go to url: the WebView hands the request to the activity's client, and the driver follows what it starts. */
	private String follow(String url) {
		Activity page = driver.current();
		WebView web = (WebView) page.findViewById(R.id.webPage);
		// A request like a user's tap on a main-frame GET link goes straight to the activity's
		// client. What the client starts is left queued for the driver to follow.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
		});
		// When the client loads the URL in the same view, it comes back here. Otherwise the
		// earlier URL is returned.
		return shadowOf(web).getLastLoadedUrl();
	}

	/** A dialog shows this message (the test waits a while for it). */
	private void assertDialog(int message) {
		// The wait's result is ignored, so the assertEquals below reports the text actually shown.
		driver.settleUntil(() -> driver.app.getString(message).equals(dialogText()), 10000);
		assertEquals(driver.app.getString(message), dialogText());
	}

	private String dialogText() {
		// null while no dialog shows. A showing dialog must have a message view.
		return driver.dialog() == null ? null : ((TextView) driver.dialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** The width of the picture an image view shows, once loaded. */
	private static int imageWidth(ImageView view) {
		// 0 until the image view holds a bitmap.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
				? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	private String text(String id) {
		return ((TextView) driver.view(id)).getText().toString();
	}

	/**
	 * Returns the new user's id, which the flight URL carries as mobileUserId.
	 */
	private int openMenu(String number, int agentId, String officeId, String language) throws Exception {
		int id = signedUp(travel, prefs(), number, agentId, officeId, language);
		driver.launch();
		// The launch passes through the start screens, so the wait for the menu is up to 20 s.
		assertNotNull(driver.waitFor(MainMenuActivity.class, 20000));
		// the user waits for the agent refresh to end (its spinner goes)
		assertTrue(driver.settleUntil(() -> driver.view("rlProgress").getVisibility() == View.GONE, 10000));
		return id;
	}

	/** A user that signed up and chose an agent on an earlier run: the calls the sign-up screens send, and the prefs they leave. */
	static int signedUp(TravelService travel, SharedPreferences prefs, String number, int agentId, String officeId, String language) throws Exception {
		// The stub assigns the user id, so it is read back by number before the agent is set.
		post("AddMobileUser", "\"mobileno\":\"" + number + "\",\"platForm\":\"ANDROID\",\"deviceid\":\"d\"");
		int id = travel.userByNumber(number).id;
		post("ModifyMobileUser", "\"MobileUserId\":\"" + id + "\",\"agentId\":\"" + agentId + "\"");
		// KEY_START_SCREEN is written as 2, which the agent-selection paths turn into 1.
		prefs.edit().putInt("KEY_MOBILE_USER_ID", id).putString("KEY_MOBILE_NO", number).putString("KEY_SELECTED_LANG", language)
				.putString("KEY_USER_AGENT", "" + agentId).putString("KEY_AGENT_OID", officeId)
				.putBoolean("KEY_IS_PULSATE_REG", true).putInt("KEY_START_SCREEN", 2).commit();
		return id;
	}

	/** A call to the travel service as the app sends it. */
	static void post(String call, String fields) throws Exception {
		// The travel service's address, reached through the stub host.
		HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/API/TravelService.svc/" + call).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"securekey\":\"YOUR_SECURE_KEY\"," + fields + "}").getBytes(StandardCharsets.UTF_8));
		}
		// The stub must accept each call with 200, or the seeding fails the test.
		assertEquals(200, c.getResponseCode());
	}

	private SharedPreferences prefs() {
		// The app's prefs file. Mode 0 is Context.MODE_PRIVATE.
		return driver.app.getSharedPreferences("MobileTraveller", 0);
	}
}
