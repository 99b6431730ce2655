/*
 * Feeds data messages to the SDK's messaging service under Robolectric and checks the
 * notifications it posts. Each test builds a RemoteMessage from key and value pairs. push adds the
 * sender value the SDK accepts, then looks the notification up under the SDK's tag and the hash
 * code of the card guid, or of the talk guid when there is no card guid. Tests then send the
 * notification's PendingIntents and check which fragment is resumed, which intents left the app,
 * and what reached the SDK server. setUp does not launch the app, so tests that need a running
 * activity or a session call driver.launch and startSession themselves.
 */
package com.obvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.obvora.external.pulsate.listener.IPulsateRequestListener;
import com.obvora.internal.messaging.fcm.PulsateFirebaseDismissBroadcastReceiver;
import com.obvora.internal.messaging.fcm.PulsateFirebaseInstanceIdService;
import com.obvora.internal.messaging.fcm.PulsateFirebaseMessagingService;
import com.obvora.internal.messaging.inbox.InboxActivity;
import com.obvora.internal.messaging.inbox.card.CardFrontFragment;
import com.obvora.internal.messaging.inbox.thread.CardThreadFragment;
import com.obvora.internal.messaging.inbox.thread.ThreadFragment;
import com.obvora.internal.util.PulsateHelperService;

import in.garrolia.tier3app.AppDriver;
import in.garrolia.tier3app.NewProcessRunner;
import in.garrolia.tier3app.Tier3Application;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.StubHost;
import stubs.ads.AdServer;
import stubs.sdk.SdkServer;
import stubs.travel.TravelService;

/** FCM data messages become notifications by kind; taps, buttons, reply, dismiss; the token reaches the server. */
@RunWith(NewProcessRunner.class)
public class PushTest {
	/**
	 * Sender id used in three places: the message's from address, the Firebase options, and the
	 * key of the stored token.
	 */
	private static final String SENDER = "1234567890";
	private SdkServer sdk;
	private AppDriver driver;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		StubHost host = StubHost.start();
		TravelService.install(host);
		AdServer.install(host);
		sdk = SdkServer.install(host);
		driver = new AppDriver();
		notifications = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void eachKindPostsItsNotification() {
		// The first message carries a title, text, a link and an image address. Its notification
		// shows the title and text with a picture and has no action buttons.
		Notification simple = push("dt", "url", "d", "example.com/offers", "cg", "cmp-news", "title", "Offers", "message", "Summer sale",
				"at", "png", "au", "https://images.example/campaigns/sale.png");
		assertEquals("Offers", simple.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Summer sale", simple.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(simple.extras.get(Notification.EXTRA_PICTURE));
		assertNull(simple.actions);

		// This card message has no title key, so the notification title is the app name. Its
		// one-button list plus a true ar value give two actions: the button label shown as an
		// emoji, and Reply.
		Notification card = push("cg", "cmp-monsoon", "ea", "0", "message", "Hotels from 999", "ar", "true",
				"b", "[{\"label\":\"EmojiLike\",\"destination_type\":\"thiscard\",\"destination\":\"\",\"in_app_events\":[]}]");
		assertEquals(driver.app.getString(R.string.app_name), card.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("\uD83D\uDE00", card.actions[0].title.toString());
		assertEquals("Reply", card.actions[1].title.toString());

		// The talk notification's title joins the two name values with a space, the avatar address
		// gives a large icon, and the first action takes typed input.
		Notification talk = push("tg", "talk-visa", "message", "Your visa is ready", "an", "Priya", "at", "Travel Desk",
				"aa", "https://images.example/admins/priya.png");
		assertEquals("Priya Travel Desk", talk.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(talk.getLargeIcon());
		assertEquals(1, talk.actions[0].getRemoteInputs().length);

		// With an empty second name value, the joined title keeps its trailing space.
		Notification cardTalk = push("tg", "talk-cmp-checkin", "cg", "cmp-checkin", "message", "Rooms left", "an", "Priya", "at", "");
		assertEquals("Priya ", cardTalk.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Rooms left", cardTalk.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Reply", cardTalk.actions[0].title.toString());

		// A message whose sender is not the SDK's value must post nothing under its guid.
		receive(message("sender", "Other", "cg", "cmp-other", "message", "x"));
		driver.settle(300);
		assertNull(shadowOf(notifications).getNotification("PULSATE", "cmp-other".hashCode()));
	}

	@Test
	public void tapsAndButtonsOpenTheCardTheThreadAndTheLink() throws Exception {
		// The app is launched first so that the taps open screens inside the running app.
		driver.launch();
		Notification card = push("cg", "cmp-lounge", "ea", "0", "message", "Lounge offer",
				"b", "[{\"label\":\"Open\",\"destination_type\":\"thiscard\",\"destination\":\"\",\"in_app_events\":[]}]");
		// The card's button action opens the card front for that guid and removes the
		// notification.
		tap(card.actions[0].actionIntent);
		assertEquals("cmp-lounge", shown(CardFrontFragment.class).getArguments().getString("guid"));
		assertNull(shadowOf(notifications).getNotification("PULSATE", "cmp-lounge".hashCode()));

		// Closes the inbox the first tap opened before the next tap is made.
		driver.current().finish();
		tap(push("cg", "cmp-checkin", "ea", "0", "title", "Check in", "message", "Web check-in is open").contentIntent);
		assertEquals("cmp-checkin", shown(CardFrontFragment.class).getArguments().getString("guid"));

		tap(push("tg", "talk-visa", "message", "Visa ready", "an", "Priya").contentIntent);
		assertEquals("talk-visa", shown(ThreadFragment.class).threadGuid);

		// A message with both a talk guid and a card guid opens the card's thread, and push keys
		// it by the card guid.
		tap(push("tg", "talk-cmp-monsoon", "cg", "cmp-monsoon", "message", "Rooms left").contentIntent);
		assertTrue(shown(CardThreadFragment.class) != null);

		// A link message opens outside the app. The address without a scheme comes out as an http
		// address, and that notification is removed too.
		tap(push("dt", "url", "d", "example.com/offers", "cg", "cmp-news", "message", "Summer sale").contentIntent);
		driver.settleUntil(() -> !driver.outside.isEmpty(), 10000);
		assertEquals("http://example.com/offers", driver.outside.get(0).getDataString());
		assertNull(shadowOf(notifications).getNotification("PULSATE", "cmp-news".hashCode()));
	}

	@Test
	public void expiredCardSaysSoOnTap() throws Exception {
		driver.launch();
		// Unlike the other card messages, this one sets ea to 1000, and tapping it shows a dialog
		// instead of the card.
		tap(push("cg", "cmp-checkin", "message", "Web check-in is open", "ea", "1000").contentIntent);
		driver.settleUntil(() -> driver.dialog() != null, 5000);
		assertEquals("This notification has expired.", ((TextView) driver.dialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void inlineReplyGoesToTheThreadAndDismissReachesItsReceiver() {
		driver.launch();
		// A started session lets the inline reply reach the server.
		startSession();
		Notification talk = push("tg", "talk-visa", "message", "Your visa is ready", "an", "Priya");
		Notification.Action reply = talk.actions[0];
		// Copies the reply action's saved intent and adds the typed text as RemoteInput results,
		// as the system does when a user answers inside the notification.
		Intent intent = new Intent(shadowOf(reply.actionIntent).getSavedIntent());
		Bundle typed = new Bundle();
		typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "Thanks, collecting it today");
		RemoteInput.addResultsToIntent(reply.getRemoteInputs(), intent, typed);
		// Delivers that intent to PulsateHelperService. The reply must then clear the talk's
		// notification and send create_message to the server.
		Robolectric.buildService(PulsateHelperService.class, intent).create().startCommand(0, 1);
		driver.settleUntil(() -> shadowOf(notifications).getNotification("PULSATE", "talk-visa".hashCode()) == null, 10000);
		assertTrue(sdk.requests().contains("POST /api/mobile/v2/messages/create_message"));

		Notification card = push("cg", "cmp-lounge", "ea", "0", "message", "Lounge offer");
		// The dismiss intent carries the card guid under the extra name the receiver reads.
		Intent deleted = shadowOf(card.deleteIntent).getSavedIntent();
		assertEquals("cmp-lounge", deleted.getStringExtra("pulsateDissmisedGuid"));
		// The system hands an explicit broadcast to a new instance of the receiver the manifest names.
		assertEquals(PulsateFirebaseDismissBroadcastReceiver.class.getName(),
				driver.app.getPackageManager().queryBroadcastReceivers(deleted, 0).get(0).activityInfo.name);
		// No assertion follows: the test passes if the receiver handles the intent without
		// throwing.
		new PulsateFirebaseDismissBroadcastReceiver().onReceive(driver.app, deleted);
	}

	@Test
	public void openThreadTakesItsPushInsteadOfANotification() {
		driver.launch();
		startSession();
		// Opens the inbox activity directly on the visa talk's thread screen.
		driver.start(InboxActivity.createIntent(driver.app, "ThreadActivity", "talk-visa", "0"), -1);
		shown(ThreadFragment.class);
		// The request-log size before the push lets the wait below count only get_messages calls
		// made after it. With the thread open, the push must cause a refetch and post no
		// notification.
		int before = sdk.requests().size();
		receive(message("sender", "Pulsate", "tg", "talk-visa", "message", "One more thing", "an", "Priya"));
		driver.settleUntil(() -> sdk.requests().contains("GET /api/mobile/v2/messages/get_messages")
				&& sdk.requests().lastIndexOf("GET /api/mobile/v2/messages/get_messages") >= before, 10000);
		assertNull(shadowOf(notifications).getNotification("PULSATE", "talk-visa".hashCode()));
	}

	@Test
	public void refreshedTokenIsSentOnTheNextSessionStart() throws Exception {
		// The device's side of FCM: Firebase set up with the project's values (google-services), and the token FCM
		// registered, where firebase-iid keeps it.
		FirebaseApp.clearInstancesForTest();
		FirebaseApp.initializeApp(driver.app, new FirebaseOptions.Builder().setApplicationId("1:" + SENDER + ":android:1")
				.setGcmSenderId(SENDER).setProjectId("tier3app").setApiKey("key").build());
		int version = driver.app.getPackageManager().getPackageInfo(driver.app.getPackageName(), 0).versionCode;
		// Writes the token entry under the key firebase-iid uses for this sender, with the app's
		// versionCode and the current time.
		driver.app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|" + SENDER + "|*",
				"{\"token\":\"fcm-token-1\",\"appVersion\":\"" + version + "\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
		// Running the service with the token-refresh action lets the SDK read the token and create
		// its notification channel.
		Robolectric.buildService(PulsateFirebaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
				.create().startCommand(0, 1);
		assertEquals("fcm-token-1", PulsateFirebaseInstanceIdService.getFcmToken());
		assertNotNull(notifications.getNotificationChannel("pulsate_messages"));
		driver.launch();
		startSession();
		// The token from the refresh reaches the server with the next session start.
		assertEquals("fcm-token-1", sdk.user("42").deviceToken);
	}

	private void startSession() {
		// One-element array so the listener can record success. onError records nothing, so a
		// failed start shows up as the timed-out assertion below.
		final boolean[] started = {false};
		((Tier3Application) driver.app).getPulsate().startPulsateSessionForAlias("42", new IPulsateRequestListener() {
			public void onSucess() {
				started[0] = true;
			}

			public void onError(Throwable e) {
			}
		});
		assertTrue(driver.settleUntil(() -> started[0], 10000));
	}

	private static RemoteMessage message(String... keysAndValues) {
		// The from address is the sender id at the FCM domain. Arguments alternate key, value,
		// key, value; an odd count throws at the last key.
		RemoteMessage.Builder builder = new RemoteMessage.Builder(SENDER + "@fcm.googleapis.com");
		for (int i = 0; i < keysAndValues.length; i += 2) builder.addData(keysAndValues[i], keysAndValues[i + 1]);
		return builder.build();
	}

	private void receive(RemoteMessage message) {
		Robolectric.buildService(PulsateFirebaseMessagingService.class).create().get().onMessageReceived(message);
	}

	/** A Pulsate data message; the notification it posts, under the guid it names. */
	private Notification push(String... keysAndValues) {
		// The sender pair goes in front, so the caller's pairs follow it and can still overwrite
		// it by repeating the key.
		String[] data = new String[keysAndValues.length + 2];
		data[0] = "sender";
		data[1] = "Pulsate";
		System.arraycopy(keysAndValues, 0, data, 2, keysAndValues.length);
		RemoteMessage message = message(data);
		// A card guid wins over a talk guid when both are present. A message with neither would
		// give null here and throw at hashCode.
		String guid = message.getData().containsKey("cg") ? message.getData().get("cg") : message.getData().get("tg");
		receive(message);
		driver.settleUntil(() -> shadowOf(notifications).getNotification("PULSATE", guid.hashCode()) != null, 10000);
		// Returns null if nothing was posted within the wait.
		return shadowOf(notifications).getNotification("PULSATE", guid.hashCode());
	}

	private void tap(PendingIntent intent) throws Exception {
		intent.send();
	}

	/**
	 * Waits up to 10 s for the fragment and may still return null afterwards.
	 */
	private <T extends Fragment> T shown(Class<T> type) {
		driver.settleUntil(() -> find(type) != null, 10000);
		return find(type);
	}

	private <T extends Fragment> T find(Class<T> type) {
		// Only resumed fragments of the current AppCompatActivity count, so a fragment that is
		// being replaced is not matched; the first match is returned.
		if (!(driver.current() instanceof AppCompatActivity)) return null;
		List<Fragment> fragments = ((AppCompatActivity) driver.current()).getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) if (type.isInstance(fragment) && fragment.isResumed()) return type.cast(fragment);
		return null;
	}
}
