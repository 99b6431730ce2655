/*
 * Drives the Add Trip tab's three forms (flight, hotel and car) through the app's own screens and
 * checks their input rules. Each test signs in as USER through openAdd and opens one form. It
 * fills the form with the AppDriver calls a user's taps would make and, where a trip is saved,
 * checks the toast and the trip list back on MyTripActivity. Every network step is waited out by
 * running the looper until the spinner or the next screen shows.
 */
package in.garrolia.tier3app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import in.garrolia.tier3app.db.DataSource;
import in.garrolia.tier3app.ui.AddCarTrip;
import in.garrolia.tier3app.ui.AddFlightTrip;
import in.garrolia.tier3app.ui.AddHotelTrip;
import in.garrolia.tier3app.ui.MyTripActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Adding a flight, a hotel and a car from the Add Trip tab, and the input checks of those screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AddTripTest extends MyTripsBase {

	@Test
	public void addFlightFoundByNumberAndDate() throws Exception {
		openAdd("llFlight", AddFlightTrip.class);
		// With a flight number and a date chosen, Proceed searches and shows the second result
		// panel, whose legs run DEL to DXB to LHR.
		driver.type("etFlightNo", "XA-111");
		chooseDate("tvCarType", 10);
		driver.click("btnProceed");
		assertTrue(driver.settleUntil(() -> driver.view("rlFlightSearch2").getVisibility() == View.VISIBLE, 10000));
		assertEquals("Example Air", text("tvAirline"));
		assertTrue(text("tvDepartLoc1").endsWith(" DEL") && text("tvArriveLoc1").endsWith(" DXB") && text("tvArriveLoc2").endsWith(" LHR"));
		driver.click("btnAdd1");
		backToUpcoming(R.string.my_trip_flight_added);
		// After the add, the list's group at index 1 holds five rows.
		assertEquals(5, list().getExpandableListAdapter().getChildrenCount(1));
	}

	@Test
	public void flightSearchChecksItsInput() throws Exception {
		openAdd("llFlight", AddFlightTrip.class);
		// Proceed with nothing typed is refused on the flight number first. With a number but no
		// date, it is refused on the date.
		driver.click("btnProceed");
		assertEquals(driver.app.getString(R.string.enter_flight_number), ShadowToast.getTextOfLatestToast());
		driver.type("etFlightNo", "ZC305");
		driver.click("btnProceed");
		assertEquals(driver.app.getString(R.string.select_date_error), ShadowToast.getTextOfLatestToast());
		// The offset counts up from 1 (tomorrow) to the first Monday, so it ends between 1 and 7.
		// For example, if today is Saturday, offset 1 is Sunday and the loop stops at 2.
		int monday = 1;
		while (dayOfWeek(monday) != Calendar.MONDAY) monday++;
		chooseDate("tvCarType", monday);
		// A one-letter number is refused like an empty one, even with a date chosen.
		driver.type("etFlightNo", "Z");
		driver.click("btnProceed");
		assertEquals(driver.app.getString(R.string.enter_flight_number), ShadowToast.getTextOfLatestToast());
		driver.type("etFlightNo", "ZC305");
		driver.click("btnProceed");
		// The search for ZC305 on that Monday ends with the spinner gone and a dialog carrying
		// flight_no_info.
		assertTrue(driver.settleUntil(() -> driver.view("rlProgress").getVisibility() == View.GONE, 10000));
		assertEquals(driver.app.getString(R.string.flight_no_info), ((TextView) driver.dialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void addHotelFromCountryCityAndHotelLists() throws Exception {
		openAdd("llHotel", AddHotelTrip.class);
		driver.pick("actvHotelCountry", "India");
		assertTrue(driver.settleUntil(() -> driver.view("rlProgress").getVisibility() == View.GONE, 10000));
		// Picking the country fills the local database with that country's cities, which the city
		// field then offers.
		assertTrue(new DataSource(driver.app).getCityInCountry("IN").contains("Mumbai"));
		driver.pick("actvCity", "Mumbai");
		assertTrue(driver.settleUntil(() -> driver.view("rlProgress").getVisibility() == View.GONE, 10000));
		driver.pick("actvHotelName", "Bandra Bay Suites");
		chooseDate("tvCheckin", 20);
		chooseDate("tvCheckout", 23);
		driver.click("btnProceed");
		backToUpcoming(R.string.my_trip_hotel_Added);
		assertEquals(3, list().getExpandableListAdapter().getGroupCount());
		list().expandGroup(2);
		driver.settle(100);
		assertTrue(driver.screen().contains("\"Bandra Bay Suites\""));
	}

	@Test
	public void hotelFormChecksItsInput() throws Exception {
		openAdd("llHotel", AddHotelTrip.class);
		driver.click("btnProceed");
		assertEquals(driver.app.getString(R.string.select_country_error), ShadowToast.getTextOfLatestToast());
		driver.pick("actvHotelCountry", "United States");
		assertTrue(driver.settleUntil(() -> driver.view("rlProgress").getVisibility() == View.GONE, 10000));
		// A country with no results gives the no_result toast and clears the country field.
		assertEquals(driver.app.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		assertEquals("", text("actvHotelCountry"));
	}

	@Test
	public void hotelCheckOutComesAfterCheckIn() throws Exception {
		openAdd("llHotel", AddHotelTrip.class);
		driver.pick("actvHotelCountry", "India");
		assertTrue(driver.settleUntil(() -> driver.view("rlProgress").getVisibility() == View.GONE, 10000));
		driver.pick("actvCity", "Mumbai");
		assertTrue(driver.settleUntil(() -> driver.view("rlProgress").getVisibility() == View.GONE, 10000));
		// Before any check-in is chosen, the check-out dialog starts at day(1). It stays open, so
		// it is cancelled before the next date is chosen.
		assertEquals(day(1), earliestDate("tvCheckout"));
		driver.dialog().cancel();
		chooseDate("tvCheckin", 20);
		chooseDate("tvCheckout", 23);
		// Moving check-in past the chosen check-out (30 > 23) empties check-out, and the earliest
		// check-out becomes the day after check-in, day(31).
		chooseDate("tvCheckin", 30);
		assertEquals("", text("tvCheckout"));
		assertEquals(day(31), earliestDate("tvCheckout"));
	}

	@Test
	public void addCarWithPlacesFromThePicker() throws Exception {
		openAdd("llCar", AddCarTrip.class);
		driver.click("btnProceed");
		assertEquals(driver.app.getString(R.string.pickup_address), ShadowToast.getTextOfLatestToast());
		pickPlace("tvPickUp", "Heathrow");
		chooseDate("tvCheckin", 20, 9, 30);
		pickPlace("tvDropAddress", "Bankside");
		chooseDate("tvCheckout", 22, 18, 0);
		// The pickup field shows the picker's result as the city, "London", not the typed
		// "Heathrow".
		assertEquals("London", text("tvPickUp"));
		driver.type("etConfirmationNo", "CAR-77");
		driver.click("btnProceed");
		backToUpcoming(R.string.my_trip_car_added);
		assertEquals(3, list().getExpandableListAdapter().getGroupCount());
		list().expandGroup(2);
		driver.settle(100);
		// The saved car row shows the place with a trailing space.
		assertTrue(driver.screen().contains("\"London \""));
	}

	/**
	 * Common start of each test: open the trips screen as USER, switch to Add Trip, tap the form's
	 * tile and wait up to 5 s for its activity.
	 */
	private void openAdd(String tile, Class<? extends android.app.Activity> screen) throws Exception {
		openTrips(USER);
		tab("Add Trip");
		driver.click(tile);
		driver.waitFor(screen, 5000);
	}

	/**
	 * After a save: the app returns to MyTripActivity with the given toast, the list finishes
	 * loading, and the Upcoming tab ("tabUp") is the one showing.
	 */
	private void backToUpcoming(int toast) {
		driver.waitFor(MyTripActivity.class, 10000);
		assertEquals(driver.app.getString(toast), ShadowToast.getTextOfLatestToast());
		driver.settle(200);
		assertTrue(driver.settleUntil(this::loaded, 10000));
		assertEquals("tabUp", ((android.widget.TabHost) driver.view("tabhost")).getCurrentTabTag());
	}

	/** The place picker: its text box and OK button. */
	private void pickPlace(String field, String text) {
		// The picker is a separate activity. The screen is remembered so the helper can wait for
		// the picker to open and then for the return to this same screen.
		android.app.Activity screen = driver.current();
		driver.click(field);
		driver.settleUntil(() -> driver.current() != screen, 5000);
		// "edit" and "button1" resolve through AppDriver.view, which falls back to the android
		// package's ids when the app has none by that name.
		driver.type("edit", text);
		driver.click("button1");
		driver.settleUntil(() -> driver.current() == screen, 5000);
	}

	/** The first day the field's date dialog offers, in day()'s form; the dialog stays open. */
	private String earliestDate(String field) {
		driver.click(field);
		// Formats the date picker's minimum date as MM-dd-yyyy. The caller must close the dialog
		// before opening another.
		return new java.text.SimpleDateFormat("MM-dd-yyyy").format(((android.app.DatePickerDialog) driver.dialog()).getDatePicker().getMinDate());
	}

	/**
	 * Gives the Calendar weekday constant for the day fromToday days ahead of now; 0 gives today.
	 */
	private static int dayOfWeek(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return c.get(Calendar.DAY_OF_WEEK);
	}
}
