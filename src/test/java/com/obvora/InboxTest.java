/*
 * Drives the app's inbox screen end to end under Robolectric, checking both what the screen shows
 * and what the SDK server stored or received. Before each test, a local host is started with the
 * travel and SDK servers, the app is launched, and an SDK session is started for alias 42; setUp
 * then waits until the server has recorded that session. Tests open the feed, read the adapter's
 * items as guids, tap or swipe item views, and type into thread screens. Time moves only inside
 * until and pass, which idle the main looper in 50 ms steps, so animations, paging and network
 * callbacks advance only while one of those helpers runs. createTalk and put change server state
 * directly through authenticated HTTP calls.
 */
package com.obvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvora.external.pulsate.manager.IPulsateManager;
import com.obvora.internal.messaging.inbox.InboxActivity;
import com.obvora.internal.messaging.inbox.InboxRecyclerAdapter;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxItemResponse;

import in.garrolia.tier3app.AppDriver;
import in.garrolia.tier3app.NewProcessRunner;
import in.garrolia.tier3app.Tier3Application;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubHost;
import stubs.sdk.SdkServer;
import stubs.travel.TravelService;

/** The SDK's inbox (showFeed), its cards front and back, and its conversations, against the SDK-server stand-in. */
@RunWith(NewProcessRunner.class)
public class InboxTest {
	/**
	 * Server installed on the shared host; tests read its per-user records (sessions, items,
	 * custom events, actions), read its request log, and make single endpoints fail.
	 */
	private SdkServer sdk;
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		StubHost host = StubHost.start();
		TravelService.install(host);
		sdk = SdkServer.install(host);
		driver = new AppDriver();
		driver.launch();
		// as PulsateRegistrationIntentService does for the signed-up user 42
		pulsate().startPulsateSessionForAlias("42", null);
		// Both checks matter: the user record must exist, and the session start itself must have
		// arrived. Without this wait, a test could open the inbox before the server knows user 42.
		// The 20 second limit covers the first network round trip after launch.
		assertTrue(until(() -> sdk.user("42") != null && sdk.user("42").sessionsStarted > 0, 20000));
	}

	@Test
	public void feedListsNewestFirstAndReportsTheUnreadCountOnClose() {
		// One-element array so the lambda can write the reported count; -1 means nothing has been
		// reported yet.
		int[] unread = {-1};
		pulsate().setUnreadCountUpdateListener(count -> unread[0] = count);
		// The listener is set before the inbox opens; the test then expects the toolbar's right
		// button to be visible.
		pulsate().setOnInboxRightButtonClickListener(v -> { });
		openInbox();
		// The four seeded items in the order the server returns them: the monsoon card, the visa
		// talk, then the check-in and lounge cards.
		assertEquals(Arrays.asList("card-monsoon", "talk-visa", "card-checkin", "card-lounge"), listed());
		assertTrue(driver.screen().contains("\"Monsoon hotel deals\""));
		assertEquals(View.VISIBLE, driver.view("aif_toolbar_right_button").getVisibility());
		assertEquals(View.VISIBLE, driver.view("aif_create_thread_button").getVisibility());
		// Reset so that only a report made after the back button is pressed can satisfy the wait
		// for 3 below.
		unread[0] = -1;
		driver.click("aif_toolbar_back_button");
		assertTrue(until(() -> unread[0] == 3, 10000));
		assertFalse(driver.current() instanceof InboxActivity);
	}

	@Test
	public void pagingLoadsTheNextPageAndStopsAtTheEnd() throws Exception {
		// Seven new talks plus the four seeded items make eleven. For example, the first load
		// shows 10, and one scroll to the end fetches the remaining 1.
		for (int i = 0; i < 7; i++) createTalk("Question " + i);
		openInbox();
		assertEquals(10, listed().size());
		scrollToEnd();
		assertTrue(until(() -> listed().size() == 11, 10000));
		scrollToEnd();
		// The second scroll finds nothing more, and the list shows its end marker view instead of
		// loading.
		assertTrue(until(() -> driver.view("text_inbox_end") != null, 10000));
		// The count of get_inbox requests is taken once the end is shown; one more scroll and 1.5
		// s of looper time must not add a request.
		int requests = inboxRequests();
		scrollToEnd();
		pass(1500);
		assertEquals(requests, inboxRequests());
	}

	@Test
	public void emptyInboxWithoutNewThreadButtonThenPullToRefresh() throws Exception {
		pulsate().setNewThreadButtonEnabled(false);
		// Archives every seeded item for this user (the talk guid and the three campaign guids),
		// so the first load comes back empty. The body names the user's server guid and alias, as
		// the SDK's own requests do.
		put("general/archive", "{\"talks_guids\":[\"talk-visa\"],\"campaigns_guids\":[\"cmp-monsoon\",\"cmp-checkin\",\"cmp-lounge\"],\"guid\":\"" + sdk.user("42").guid + "\",\"alias\":\"42\"}");
		openInbox();
		assertEquals(View.VISIBLE, driver.view("aie_layout").getVisibility());
		assertEquals("", ((TextView) driver.view("aie_text_empty_feed2")).getText().toString());
		// The new-thread button follows the setting disabled at the top of this test.
		assertEquals(View.GONE, driver.view("aif_create_thread_button").getVisibility());
		// The talk is created only after the empty state is shown. onRefresh is then called
		// directly on the fragment in the inbox container, as a pull-to-refresh gesture would call
		// it, so the list must then hold just that one talk.
		createTalk("Seat upgrade");
		((SwipeRefreshLayout.OnRefreshListener) ((InboxActivity) driver.current()).getSupportFragmentManager()
				.findFragmentById(R.id.inbox_fragment_container)).onRefresh();
		assertTrue(until(() -> listed().size() == 1, 10000));
		assertTrue(driver.screen().contains("Seat upgrade"));
	}

	@Test
	public void cardFlipsToItsBackWhoseButtonsAct() {
		openInbox();
		// btn_yes on the front flips the monsoon card. Its back shows the city and discount
		// separated by five non-breaking spaces, which is why the expected screen text spells them
		// out.
		click(item("card-monsoon"), R.id.btn_yes);
		assertTrue(until(() -> driver.screen().contains("\"Mysuru\u00a0\u00a0\u00a0\u00a0\u00a020% off\""), 10000));
		// Lets the flip animation finish before the back's buttons are read.
		pass(1000);
		assertEquals("Book now", ((TextView) driver.view("button_left")).getText().toString());
		driver.click("button_left");
		pass(500);
		// driver.outside holds the intents the app sent out of itself, in order; the left button's
		// link is the first.
		assertEquals("https://www.garrolia.example/hotels/monsoon", driver.outside.get(0).getDataString());
		// The same tap also reports a custom event and marks the campaign read on the server; both
		// arrive asynchronously, so each is awaited.
		assertTrue(until(() -> sdk.user("42").customEvents.size() == 1, 10000));
		assertEquals("monsoon_book", sdk.user("42").customEvents.get(0).get("name").getAsString());
		assertTrue(until(() -> !sdk.user("42").item("card", "cmp-monsoon").get("is_campaign_unread").getAsBoolean(), 10000));
		// The current inbox is kept so the check below can tell a newly started InboxActivity from
		// this one.
		InboxActivity inbox = (InboxActivity) driver.current();
		driver.click("button_right");
		assertTrue(until(() -> driver.current() != inbox && driver.current() instanceof InboxActivity, 10000));
	}

	@Test
	public void frontLinkAndDeeplinkFireTheirIntents() {
		openInbox();
		// The lounge card's front button opens a web link, and the check-in card's opens an app
		// deep link. Just over a second of looper time separates the two taps.
		click(item("card-lounge"), R.id.btn_yes_no);
		pass(1100);
		click(item("card-checkin"), R.id.btn_yes_no);
		// Outside intents are listed in tap order: web address first, deep link second.
		assertEquals(Arrays.asList("http://www.garrolia.example/lounge", "tier3app://mytrips"),
				Arrays.asList(driver.outside.get(0).getDataString(), driver.outside.get(1).getDataString()));
		assertEquals(Intent.ACTION_VIEW, driver.outside.get(1).getAction());
		// The server receives exactly one custom event from the two taps, named offer_viewed.
		assertTrue(until(() -> sdk.user("42").customEvents.size() == 1, 10000));
		assertEquals("offer_viewed", sdk.user("42").customEvents.get(0).get("name").getAsString());
	}

	@Test
	public void replyInATalkLandsOnTheServerAndSyncsImpressions() {
		openInbox();
		// Tapping the talk's card view opens its thread. The toolbar title fills in only after the
		// thread loads, so the test waits for non-empty text before comparing it.
		click(item("talk-visa"), R.id.card_view);
		assertTrue(until(() -> ((TextView) driver.view("atf_toolbar_title")).getText().length() > 0, 10000));
		assertEquals("Visa for Singapore", ((TextView) driver.view("atf_toolbar_title")).getText().toString());
		send("Please go ahead");
		// The sending label is set at once by the send tap, before any looper time passes.
		assertEquals("Sending…", ((TextView) driver.view("sending_textview")).getText().toString());
		assertTrue(until(() -> "Message sent".equals(((TextView) driver.view("sending_status")).getText().toString()), 10000));
		assertEquals("Please go ahead", lastMessage("talk", "talk-visa").get("content").getAsString());
		assertTrue(driver.screen().contains("\"Please go ahead\""));
		// Impression sync is checked on the server's action log: a campaign_impression for the
		// monsoon campaign and a talk action for the opened talk.
		assertTrue(until(() -> actions("campaign_impression").contains("cmp-monsoon") && actions("talk").contains("talk-visa"), 10000));
	}

	@Test
	public void replyInACardThreadLandsOnTheServer() {
		openInbox();
		// btn_no on the monsoon front opens the card's own thread, identified here by the admin
		// text it shows.
		click(item("card-monsoon"), R.id.btn_no);
		assertTrue(until(() -> driver.screen().contains("Reply here if you want us to hold a room for you."), 10000));
		send("Hold one in Goa");
		assertTrue(until(() -> "Message sent".equals(((TextView) driver.view("sending_status")).getText().toString()), 10000));
		// On the server, the card thread is looked up by its campaign guid, cmp-monsoon, not by
		// the list guid card-monsoon.
		JsonObject message = lastMessage("card", "cmp-monsoon");
		assertEquals("Hold one in Goa", message.get("content").getAsString());
		assertEquals("user", message.get("sender").getAsString());
	}

	@Test
	public void newThreadWithACategoryLandsAndListsFirst() {
		openInbox();
		driver.click("aif_create_thread_button");
		// The new-thread screen shows a category spinner. setSelection(1, false) picks the second
		// entry without animation, and the pass lets the selection take effect; the server then
		// expects category booking with subject Booking.
		assertTrue(until(() -> driver.view("category_spinner") != null, 10000));
		((Spinner) driver.view("category_spinner")).setSelection(1, false);
		pass(500);
		send("Can I change my hotel dates?");
		// The server's inbox grows from the four seeded items to 5, and index 0 holds the newest
		// thread.
		assertTrue(until(() -> sdk.user("42").inboxGuids().size() == 5, 10000));
		String guid = sdk.user("42").inboxGuids().get(0);
		JsonObject thread = sdk.user("42").item("talk", guid).getAsJsonObject("thread");
		assertEquals("booking", thread.get("category").getAsString());
		assertEquals("Booking", thread.get("subject").getAsString());
		assertTrue(until(() -> driver.screen().contains("\"Can I change my hotel dates?\""), 10000));
		// Back from the new thread returns to the inbox, which must list five items with the new
		// thread first.
		driver.current().onBackPressed();
		assertTrue(until(() -> listed().size() == 5 && listed().get(0).equals(guid), 10000));
	}

	@Test
	public void swipeShowsTheDeleteButtonThatArchivesTheCard() {
		openInbox();
		// The item view is kept: the swipe moves its inner card_view left, and the delete button
		// sits in the same item.
		View card = item("card-monsoon");
		swipeLeft(card);
		assertTrue(card.findViewById(R.id.card_view).getTranslationX() < 0);
		click(card, R.id.image_button_delete);
		// The list drops the card as soon as the click has settled, while the server's removal
		// arrives later and is awaited.
		assertFalse(listed().contains("card-monsoon"));
		assertTrue(until(() -> !sdk.user("42").inboxGuids().contains("card-monsoon"), 10000));
		// Four seeded items minus the archived card leave 3.
		assertEquals(3, sdk.user("42").inboxGuids().size());
	}

	@Test
	public void failedSendShowsNotSentAndGivesTheTextBack() {
		// From here on, every create_message call returns 500.
		sdk.failWith("messages/create_message", 500);
		openInbox();
		click(item("talk-visa"), R.id.card_view);
		assertTrue(until(() -> ((TextView) driver.view("atf_toolbar_title")).getText().length() > 0, 10000));
		send("Are you there?");
		assertTrue(until(() -> "Message not sent".equals(((TextView) driver.view("sending_status")).getText().toString()), 10000));
		// After the failure, the typed text is put back into the message field.
		assertTrue(until(() -> "Are you there?".equals(((TextView) driver.view("message_text")).getText().toString()), 5000));
		// The server's thread still holds three messages, because the failed message never reached
		// it.
		assertEquals(3, sdk.user("42").item("talk", "talk-visa").getAsJsonObject("thread").getAsJsonArray("messages").size());
	}

	@Test
	public void deletedUserGets410AndAnEmptyInbox() {
		// get_inbox answers 410, and the SDK responds with a "no longer exists" message over the
		// empty-inbox layout.
		sdk.failWith("messages/get_inbox", 410);
		openInbox();
		assertTrue(until(() -> driver.screen().contains("This user no longer exists."), 10000));
		assertEquals(View.VISIBLE, driver.view("aie_layout").getVisibility());
	}

	private IPulsateManager pulsate() {
		return ((Tier3Application) driver.app).getPulsate();
	}

	/**
	 * showFeed starts InboxActivity. The test waits for the activity and then, for up to 30 s, for
	 * the recycler view to become visible, because callers read the list right after this.
	 */
	private void openInbox() {
		pulsate().showFeed();
		driver.waitFor(InboxActivity.class, 10000);
		assertTrue(until(() -> driver.view("aic_recycler_view").getVisibility() == View.VISIBLE, 30000));
	}

	private RecyclerView list() {
		return (RecyclerView) driver.view("aic_recycler_view");
	}

	/** Guids of the cards and talks the list holds, in order. */
	private List<String> listed() {
		List<String> guids = new ArrayList<>();
		// Adapter entries without a guid are left out, so the result holds only cards and talks,
		// in adapter order.
		for (PulsateInboxItemResponse item : ((InboxRecyclerAdapter) list().getAdapter()).getInboxObjects()) {
			if (item.guid != null) guids.add(item.guid);
		}
		return guids;
	}

	private View item(String guid) {
		// The guid must be listed; otherwise indexOf gives -1 and there is no view holder to
		// return.
		int i = listed().indexOf(guid);
		list().scrollToPosition(i);
		// Looper time after scrolling lets the list lay out and bind the holder before it is
		// looked up.
		pass(300);
		return list().findViewHolderForAdapterPosition(i).itemView;
	}

	private void click(View item, int id) {
		item.findViewById(id).performClick();
		driver.settle(300);
	}

	/** A finger drags the item to the left and lets go; the device draws a frame after each move. */
	private void swipeLeft(View item) {
		// Six events 50 ms apart share one down time: down at x 300, moves to 264, 228, 192 and
		// 156, then up at 120, so the finger travels 180 px left. The y value stays at the item's
		// vertical middle.
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i < 6; i++) {
			touch(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 300 - i * 36, item.getTop() + item.getHeight() / 2);
			pass(60);
			// Drawing the list into an off-screen bitmap after each step does the drawing a device
			// frame would do, so any updates made while drawing the swiped item happen as on
			// screen.
			list().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(list().getWidth(), list().getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		}
		pass(500);
	}

	/** Shows the end of the list, then drags it up a little, as a finger does at the bottom. */
	private void scrollToEnd() {
		// Jumps to the last adapter position, then drags upward at x 100 from y 300 to 100 in 40
		// px steps (300, 260, 220, 180, 140, 100), as a finger pulling past the bottom would.
		list().scrollToPosition(list().getAdapter().getItemCount() - 1);
		pass(800);
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i < 6; i++) touch(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 300 - i * 40);
		// 1.5 s of looper time for any page request and its result to land.
		pass(1500);
	}

	private void touch(long down, long time, int action, int x, int y) {
		// Every event of one gesture passes the same down time. Each event is recycled after
		// dispatch because MotionEvent.obtain takes it from a pool.
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		list().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Runs the looper while the clock moves on (animations and scrolling go by frames) until the condition holds. */
	private boolean until(java.util.function.BooleanSupplier done, long ms) {
		// The deadline is wall-clock time, not looper time. Each turn moves the main looper's
		// clock on by 50 ms and then checks the condition through the driver. The method returns
		// true as soon as the condition holds and false once the real time has run out.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (driver.settleUntil(done, 20)) return true;
		}
		return false;
	}

	private void pass(long ms) {
		// The condition is never true, so the looper runs for the whole time and the result is
		// dropped.
		until(() -> false, ms);
	}

	/** Taps the message field, types and taps send. (Robolectric's activity reports the focused view only when told.) */
	private void send(String text) {
		View field = driver.view("message_text");
		field.requestFocus();
		// Besides requesting focus, the shadow activity is told which view is focused; typing then
		// goes to the message field.
		shadowOf(driver.current()).setCurrentFocus(field);
		driver.type("message_text", text);
		driver.click("send_btn");
	}

	private int inboxRequests() {
		// Counts exact matches of this method-and-path entry in the server's request log.
		return Collections.frequency(sdk.requests(), "GET /api/mobile/v2/messages/get_inbox");
	}

	private JsonObject lastMessage(String type, String guid) {
		JsonArray messages = sdk.user("42").item(type, guid).getAsJsonObject("thread").getAsJsonArray("messages");
		// The newest message is the last one in the thread's array; an empty array would throw
		// here.
		return messages.get(messages.size() - 1).getAsJsonObject();
	}

	/** Guids of the user actions of this kind the server received. */
	private List<String> actions(String action) {
		List<String> guids = new ArrayList<>();
		for (JsonObject entry : sdk.user("42").actions) {
			// Keeps the server's order and any duplicates, so a caller can check that a guid
			// appears at least once.
			if (action.equals(entry.get("action").getAsString())) guids.add(entry.get("guid").getAsString());
		}
		return guids;
	}

	/** A talk the user started earlier (another device), as the SDK sends it. */
	private void createTalk(String subject) throws Exception {
		// Builds the same create_talk body the SDK sends: the user's guid and alias, an empty
		// campaign guid, category other, and first-message content equal to the subject plus a
		// question mark. The subject goes into the JSON as is, so it must not contain quotes or
		// backslashes.
		send("POST", "messages/create_talk", "{\"guid\":\"" + sdk.user("42").guid + "\",\"alias\":\"42\",\"talk\":{\"campaign_guid\":\"\",\"category\":\"other\",\"subject\":\""
				+ subject + "\",\"message_attributes\":{\"content\":\"" + subject + "?\"}}}");
	}

	private void put(String path, String body) throws Exception {
		send("PUT", path, body);
	}

	private void send(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://" + SdkServer.HOST + "/api/mobile/v2/" + path).openConnection();
		c.setRequestMethod(method);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		StringBuilder token = new StringBuilder();
		// The Authorization token is the lowercase hex SHA-256 of the app id and key written one
		// after the other, which gives 64 characters.
		for (byte b : MessageDigest.getInstance("SHA-256").digest("tier3app-sdk-app-idtier3app-sdk-app-key".getBytes(StandardCharsets.UTF_8))) token.append(String.format("%02x", b));
		c.setRequestProperty("Authorization", "Token token=" + token);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code completes the request; any status but 200 fails the test.
		assertEquals(200, c.getResponseCode());
	}
}
