/*
 * Tests launch the app to its main screen, start an SDK session for alias 42, and check the in-app
 * popup that follows, found as Robolectric's latest popup window. shown() waits until that popup
 * is showing, visible and laid out, and returns its content view, which the other helpers read for
 * texts and vertical gravity. The tests that create events first close the session's welcome
 * popup, so that shown() waits for the event's popup rather than returning the one already
 * showing.
 */
package com.obvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvora.external.pulsate.listener.IPulsateRequestListener;
import com.obvora.external.pulsate.manager.IPulsateManager;
import com.obvora.internal.messaging.inbox.InboxActivity;

import in.garrolia.tier3app.AppDriver;
import in.garrolia.tier3app.NewProcessRunner;
import in.garrolia.tier3app.Tier3Application;
import in.garrolia.tier3app.ui.MobileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubHost;
import stubs.ads.AdServer;
import stubs.sdk.SdkServer;
import stubs.travel.TravelService;

/** In-app messages after a session start and after an event, over the current screen. */
@RunWith(NewProcessRunner.class)
public class InAppTest {
	private SdkServer sdk;
	private AppDriver driver;
	private IPulsateManager pulsate;

	@Before
	public void setUp() throws Exception {
		StubHost host = StubHost.start();
		TravelService.install(host);
		AdServer.install(host);
		sdk = SdkServer.install(host);
		driver = new AppDriver();
		// The manager is taken from the application object before launch, so it is the same
		// instance the app uses.
		pulsate = ((Tier3Application) driver.app).getPulsate();
		driver.launch();
		// Waits up to 20 s for the main activity, so sessions and popups start over it.
		driver.waitFor(MobileActivity.class, 20000);
	}

	@Test
	public void sessionStartShowsTheSmallPersonalMessageAtTheTopAndItsTapOpensTheInbox() {
		startSession();
		View message = shown();
		assertEquals("Priya Nair, Travel Desk", text(message, R.id.text_admin_title));
		assertEquals("Welcome back! Your trips are in the inbox.", text(message, R.id.text_message));
		assertEquals(Gravity.TOP, gravity(message));
		message.performClick();
		assertTrue(driver.waitFor(InboxActivity.class, 5000) != null);
		// Opening the inbox is expected to dismiss the popup.
		assertFalse(popup().isShowing());
	}

	@Test
	public void eventAnswerShowsTheBigMessageAndItsButtonOpensTheCard() {
		startSession();
		// Closes the welcome popup first, so that the next shown() finds the event's popup.
		shown().findViewById(R.id.image_close).performClick();
		pulsate.createEvent("offer_viewed");
		View message = shown();
		// The big message loads its content behind a progress view; its texts are read only once
		// that view is gone.
		driver.settleUntil(() -> message.findViewById(R.id.item_progress).getVisibility() == View.GONE, 5000);
		assertEquals("Lounge access at half price", text(message, R.id.item_text_header));
		assertEquals("Book a lounge at Bengaluru airport with your next flight.", text(message, R.id.item_text));
		assertEquals("Not now", text(message, R.id.button_inapp_left));
		assertEquals("Show offer", text(message, R.id.button_inapp_right));
		message.findViewById(R.id.button_inapp_right).performClick();
		InboxActivity inbox = driver.waitFor(InboxActivity.class, 5000);
		// The right button hands the campaign guid to the inbox under this extra.
		assertEquals("cmp-lounge", inbox.getIntent().getStringExtra("PulsateInboxActivityGuid"));
		assertFalse(popup().isShowing());
		// Two custom events are expected: the one created above and one recorded by the button.
		driver.settleUntil(() -> sdk.user("42").customEvents.size() == 2, 5000);
		assertEquals("lounge_offer_opened", sdk.user("42").customEvents.get(1).get("name").getAsString());
	}

	@Test
	public void smallCorporateMessageAtTheBottomSwipesAway() {
		startSession();
		shown().findViewById(R.id.image_close).performClick();
		pulsate.createEvent("checkin_viewed");
		View message = shown();
		assertEquals("Web check-in is open for your Delhi flight.", text(message, R.id.text_message));
		assertEquals(Gravity.BOTTOM, gravity(message));
		// All three touch events share one timestamp; the drag goes down from y 10 to 80 + height,
		// farther than the message is tall.
		long now = SystemClock.uptimeMillis();
		float height = message.getHeight();
		message.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		message.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 80 + height, 0));
		message.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 80 + height, 0));
		assertTrue(driver.settleUntil(() -> !popup().isShowing(), 3000));
		// After the swipe the main activity is still in front.
		assertTrue(driver.current() instanceof MobileActivity);
	}

	@Test
	public void disabledMessagesWaitForShowLast() {
		startSession();
		shown().findViewById(R.id.image_close).performClick();
		// The setting is the signed-in user's.
		pulsate.setInAppNotificationEnabled(false);
		pulsate.createEvent("offer_viewed");
		// With in-app messages off, the event still reaches the server; waiting for it and then
		// 500 ms more shows that no popup followed.
		driver.settleUntil(() -> sdk.user("42").customEvents.size() == 1, 5000);
		driver.settle(500);
		assertFalse(popup().isShowing());
		pulsate.setInAppNotificationEnabled(true);
		// After messages are turned back on, this brings back the offer that was held, read below
		// by its header.
		pulsate.showLastInAppNotification();
		assertEquals("Lounge access at half price", text(shown(), R.id.item_text_header));
	}

	private void startSession() {
		// A one-element array lets the anonymous listener set the flag, because captured locals
		// must be effectively final.
		final boolean[] started = {false};
		pulsate.startPulsateSessionForAlias("42", new IPulsateRequestListener() {
			public void onSucess() {
				started[0] = true;
			}

			// Errors are ignored here; a failed session shows up as the 10 s wait returning false
			// and the assertion failing.
			public void onError(Throwable e) {
			}
		});
		assertTrue(driver.settleUntil(() -> started[0], 10000));
	}

	private PopupWindow popup() {
		return shadowOf(driver.app).getLatestPopupWindow();
	}

	/** The content of the in-app popup once it shows, laid out. */
	private View shown() {
		// A height above zero means layout has run, so the returned view's sizes and children are
		// ready to read.
		assertTrue(driver.settleUntil(() -> popup() != null && popup().isShowing()
				&& popup().getContentView().getVisibility() == View.VISIBLE && popup().getContentView().getHeight() > 0, 10000));
		return popup().getContentView();
	}

	private static String text(View message, int id) {
		return ((TextView) message.findViewById(id)).getText().toString();
	}

	private static int gravity(View message) {
		// Masks off the horizontal bits, so that only TOP or BOTTOM is compared; the value comes
		// from the window layout params of the root view.
		return ((WindowManager.LayoutParams) message.getRootView().getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
	}
}
