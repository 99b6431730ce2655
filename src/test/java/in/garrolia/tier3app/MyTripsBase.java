package in.garrolia.tier3app;

import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.ui.MainMenuActivity;
import in.garrolia.tier3app.ui.MyTripActivity;

import java.util.Calendar;

import org.junit.Before;

import stubs.StubHost;
import stubs.ads.AdServer;
import stubs.travel.TravelService;

/** What the My Trips tests share: a signed-up user of agent 101 and the way to the trip lists from the start. */
abstract class MyTripsBase {
	static final String USER = "+919876543210";
	TravelService travel;
	AppDriver driver;

	@Before
	public void setUp() throws Exception {
		StubHost host = StubHost.start();
		travel = TravelService.install(host);
		AdServer.install(host);
		driver = new AppDriver();
		Constants.isTripAdded = false;
	}

	int signedUp(String number) throws Exception {
		int id = MainMenuTest.signedUp(travel, prefs(), number, 101, "DELLT0101", "en");
		prefs().edit().putBoolean("KEY_IS_HOTEL_ALLOWED", true).commit();
		return id;
	}

	/** From the start: the splash, the main menu's My Trips tile, and the upcoming list loaded. */
	void openTrips(String number) throws Exception {
		signedUp(number);
		driver.launch();
		driver.waitFor(MainMenuActivity.class, 20000);
		driver.click("llMyTrips");
		driver.waitFor(MyTripActivity.class, 5000);
		assertTrue(driver.settleUntil(this::loaded, 10000));
	}

	/** The list shown and no load under way for a moment: the tab host may create the list's view twice, each loading. */
	boolean loaded() {
		for (int i = 0; i < 2; i++) {
			View progress = driver.view("rlProgress");
			if (progress != null && progress.getVisibility() == View.VISIBLE) return false;
			if (i == 0) driver.settle(300);
		}
		return true;
	}

	ExpandableListView list() {
		return (ExpandableListView) driver.view("tripList");
	}

	/** Taps a tab of My Trips and waits for its list. */
	void tab(String title) {
		driver.tap(title);
		driver.settle(100);
		assertTrue(driver.settleUntil(this::loaded, 10000));
	}

	/** Taps the list row (or button) showing this text and waits for the screen it opens. */
	void open(String text, Class<? extends android.app.Activity> screen) {
		driver.tap(text);
		driver.waitFor(screen, 5000);
	}

	/** Picks a day in the date dialog the field opens, then the time in the time dialog that follows, if any. */
	void chooseDate(String id, int daysFromToday, int... hourMinute) {
		driver.click(id);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		DatePickerDialog date = (DatePickerDialog) driver.dialog();
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.settle(50);
		if (hourMinute.length == 2) {
			TimePickerDialog time = (TimePickerDialog) driver.dialog();
			time.updateTime(hourMinute[0], hourMinute[1]);
			time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		driver.settle(50);
	}

	String text(String id) {
		return ((TextView) driver.view(id)).getText().toString();
	}

	static String day(int fromToday) {
		return new java.text.SimpleDateFormat("MM-dd-yyyy").format(new java.util.Date(System.currentTimeMillis() + fromToday * 86400000L));
	}

	SharedPreferences prefs() {
		return driver.app.getSharedPreferences("MobileTraveller", 0);
	}
}
