/*
 * Drives the My Trips screens under Robolectric with the base class's stub host, signed-up user
 * and navigation helpers, and checks what the lists and detail screens show against the data the
 * stub TravelService serves. Most tests start from the splash through openTrips; the link test
 * signs up and then opens links with driver.open. Each detail screen must show its data without
 * the app sending that booking's detail call, which the tests check as absent from
 * travel.cleartext. Intents sent outside the app are read from driver.outside by position, so the
 * calendar and share steps depend on their order.
 */
package in.garrolia.tier3app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;

import in.garrolia.tier3app.ui.GenericWebViewActivity;
import in.garrolia.tier3app.ui.MyTripActivity;
import in.garrolia.tier3app.ui.MyTripCarDetails;
import in.garrolia.tier3app.ui.MyTripFlightDetails;
import in.garrolia.tier3app.ui.MyTripHotelDetails;
import in.garrolia.tier3app.ui.ShareDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The trip lists, the detail screens (calendar, share, delete, links) and a trip opened from a link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MyTripsTest extends MyTripsBase {
	@Test
	public void upcomingAndPreviousTripsAreListedByTrip() throws Exception {
		openTrips(USER);
		assertEquals(2, list().getExpandableListAdapter().getGroupCount());
		// Group 1 is the London trip tapped next; its four children include the hotel and the car
		// rental centre, found below as quoted text in driver.screen().
		assertEquals(4, list().getExpandableListAdapter().getChildrenCount(1));
		driver.tap("To London");
		assertTrue(list().isGroupExpanded(1));
		assertTrue(driver.screen().contains("\"Bankside Lodge\""));
		assertTrue(driver.screen().contains("\"Heathrow Terminal 4 Car rental centre\""));
		// tab() waits through loaded() again, because switching tabs starts a new load of the
		// list.
		tab("Previous");
		assertEquals(1, list().getExpandableListAdapter().getGroupCount());
		driver.tap("To Mumbai");
		assertTrue(driver.screen().contains("\"Sea Face Hotel\""));
	}

	@Test
	public void userWithoutTripsSeesTheEmptyText() throws Exception {
		// A number the stub holds no trips for: the empty text replaces the list rather than
		// showing an empty one.
		openTrips("+919800000001");
		assertEquals(View.VISIBLE, driver.view("tvNoTrips").getVisibility());
		assertEquals(View.GONE, list().getVisibility());
	}

	@Test
	public void linkNamingATripOpensItsDetails() throws Exception {
		signedUp(USER);
		// The link paths, expected texts and screen classes line up by index, so i selects all
		// three together.
		String[][] links = {{"flight/1004/10041", "Example Air"}, {"hotel/1002", "Bankside Lodge"}, {"car/1003", "RoadRunner Rentals"}};
		Class<?>[] screens = {MyTripFlightDetails.class, MyTripHotelDetails.class, MyTripCarDetails.class};
		for (int i = 0; i < 3; i++) {
			driver.open("https://www.trips.example/mytrip/" + links[i][0]);
			String text = links[i][1];
			Class<?> screen = screens[i];
			// Both conditions are needed because the screen can exist before its data has arrived;
			// the text doubles as the failure message, naming the link that failed.
			assertTrue(text, driver.settleUntil(() -> screen.isInstance(driver.current()) && driver.screen().contains(text), 10000));
			// Finishing twice, with a pause after each, closes the detail screen and the screen
			// left showing beneath it, so the next link starts without leftovers.
			driver.current().finish();
			driver.settle(300);
			driver.current().finish();
			driver.settle(300);
		}
	}

	@Test
	public void flightDetailsCheckInCalendarAndShare() throws Exception {
		openTrips(USER);
		driver.tap("To Mumbai");
		open("Example Air", MyTripFlightDetails.class);
		// The check-in button becoming visible marks the flight details as loaded.
		assertTrue(driver.settleUntil(() -> driver.view("tvCheckInOne").getVisibility() == View.VISIBLE, 10000));
		assertEquals("XA 101", text("tvFlightNo"));
		assertFalse(travel.cleartext.contains("GetFlightBookingDetailBySectorId"));
		assertEquals("14C", text("tvSeatNo"));
		assertEquals("Lotus Trails", text("tvAgentName"));
		assertEquals("Boarding closes 25 minutes before departure.", text("btnDelay"));
		// Delete stays hidden here, unlike the manually added car booking in
		// manualCarDetailsAndDelete.
		assertEquals(View.GONE, driver.view("ivDelete").getVisibility());

		// Without the calendar permission this first tap only requests it; nothing is written to
		// the calendar.
		driver.click("ivCalendar");
		driver.settle(100);
		// the user allows what the screen asks for, and taps again
		shadowOf(driver.app).grantPermissions(shadowOf(driver.current()).getLastRequestedPermission().requestedPermissions);
		// Emptying the captured intents makes index 0 below the first intent sent after the
		// permission is granted.
		driver.outside.clear();
		driver.click("ivCalendar");
		// The second tap writes the event itself and shows a toast rather than sending an intent.
		assertEquals(driver.app.getString(R.string.event_added), ShadowToast.getTextOfLatestToast());
		try (Cursor c = driver.app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Flight: New Delhi - Mumbai", c.getString(c.getColumnIndexOrThrow("title")));
			assertEquals(1, c.getCount());
		}
		// With the event now present, a third tap opens it with ACTION_VIEW on events/1 instead of
		// adding a second event.
		driver.click("ivCalendar");
		driver.settle(100);
		assertEquals(Intent.ACTION_VIEW, driver.outside.get(0).getAction());
		assertEquals("content://com.android.calendar/events/1", driver.outside.get(0).getDataString());

		// The share intent lands at index 1, after the calendar view; its subject is the share
		// title formatted with the destination city.
		driver.click("ivShare");
		driver.settle(100);
		assertEquals(Intent.ACTION_SEND, driver.outside.get(1).getAction());
		assertEquals(driver.app.getString(R.string.share_title, "Mumbai"), driver.outside.get(1).getStringExtra(Intent.EXTRA_SUBJECT));

		// Web check-in opens inside the app, with the airline's page in the url extra.
		driver.click("tvCheckInOne");
		assertEquals("https://checkin.exampleair.example/web-checkin",
				driver.waitFor(GenericWebViewActivity.class, 5000).getIntent().getStringExtra("url"));
	}

	@Test
	public void hotelDetailsShareThroughTheChooserAndTaxiLink() throws Exception {
		// A made-up mail app that handles text/plain ACTION_SEND, so the share list has an app to
		// offer.
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
		shadowOf(driver.app.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		shadowOf(driver.app.getPackageManager()).addIntentFilterForActivity(mail, send);
		openTrips(USER);
		driver.tap("To London");
		open("Bankside Lodge", MyTripHotelDetails.class);
		assertTrue(driver.settleUntil(() -> text("tvHotelName").equals("Bankside Lodge"), 10000));
		// trim() drops the whitespace around the address as the view shows it.
		assertEquals("40 Bankside Southwark London United Kingdom SE1 9DT", text("tvHotelAddr").trim());
		// The hotel screen shows its booking reference in the view with id tvCarTypeData.
		assertEquals("BL-88213", text("tvCarTypeData"));
		assertFalse(travel.cleartext.contains("GetHotelBookingDetail"));
		assertEquals(View.GONE, driver.view("ivDelete").getVisibility());

		// Sharing goes through ShareDialogActivity; tapping its first row sends the intent to that
		// app's package and returns to the hotel screen.
		driver.click("ivShare");
		ShareDialogActivity share = driver.waitFor(ShareDialogActivity.class, 5000);
		android.widget.ListView apps = share.findViewById(R.id.listShare);
		driver.settle(100);
		apps.getChildAt(0).performClick();
		driver.settleUntil(() -> driver.current() instanceof MyTripHotelDetails, 5000);
		Intent sent = driver.outside.get(0);
		assertEquals("com.example.mail", sent.getPackage());
		assertEquals(driver.app.getString(R.string.share_hotel, "Bankside Lodge"), sent.getStringExtra(Intent.EXTRA_TEXT));

		// The taxi link carries the office id from sign-up and the arrival city at the end of its
		// URL.
		driver.click("btnTaxiCross");
		assertTrue(driver.waitFor(GenericWebViewActivity.class, 5000).getIntent().getStringExtra("url")
				.endsWith("&officeId=DELLT0101&arrivalLocation=London"));
	}

	@Test
	public void manualCarDetailsAndDelete() throws Exception {
		// Posts a manual car booking straight to the stub before the app starts; the pick-up date
		// is day(20) and the drop-off day(22), both in the future, formatted MM-dd-yyyy.
		int id = signedUp(USER);
		MainMenuTest.post("AddManualCarBooking", "\"agentId\":\"-1\",\"MobileUserId\":\"" + id + "\",\"country\":\"United Kingdom\",\"pickUpDateTime\":\"" + day(20)
				+ " 09:00\",\"dropOffDateTime\":\"" + day(22) + " 18:00\",\"pickUpLocation\":\"London\",\"dropOffLocation\":\"Paris\","
				+ "\"confirmationNo\":\"CAR-1\",\"fromCity\":\"London\",\"toCity\":\"Roissy-en-France\"");
		openTrips(USER);
		// The manual booking adds a third upcoming group, titled after its toCity.
		assertEquals(3, list().getExpandableListAdapter().getGroupCount());
		driver.tap("To Roissy-en-France");
		// The row's text is the pick-up city followed by a space, and it is matched as it stands.
		open("London ", MyTripCarDetails.class);
		assertTrue(driver.settleUntil(() -> text("tvPnrData").equals("CAR-1"), 10000));
		// The drop-off address joins the drop-off location, toCity and country with two spaces
		// each.
		assertEquals("Paris  Roissy-en-France  United Kingdom", text("tvDropAddressData"));
		assertFalse(travel.cleartext.contains("GetCarBookingDetail"));

		// Here the permission is never granted, so the tap only requests WRITE_CALENDAR and the
		// calendar stays empty.
		driver.click("ivCalendar");
		assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(driver.current()).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(0, driver.app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());

		// button1 is the positive answer of the delete dialog; the list then reloads without the
		// deleted trip's group.
		driver.click("ivDelete");
		driver.click("button1");
		driver.waitFor(MyTripActivity.class, 10000);
		assertTrue(driver.settleUntil(() -> list().getExpandableListAdapter() != null && list().getExpandableListAdapter().getGroupCount() == 2, 10000));
	}
}
