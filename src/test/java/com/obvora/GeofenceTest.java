/*
 * Tests start the app as signed-up user 42, give location fixes and fence transitions through
 * PlayLocation, and check two things: what the geofence listener on the SDK manager hears, and
 * which geofence events the SDK server records. The static helpers startSignedUp and until are
 * also called from BeaconTest, so their user id, their minute of scheduler time and their 15 s
 * wait limit affect both classes. Each test depends on setUp installing the server and hooking the
 * TestScheduler into RxJava before the app is created.
 */
package com.obvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.JsonObject;
import com.obvora.external.pulsate.factory.PulsateFactory;
import com.obvora.external.pulsate.manager.IPulsateManager;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.realm.PulRealmActiveGeofence;
import com.obvora.internal.pulsate.managers.PulsateRealmManager;

import in.garrolia.tier3app.AppDriver;
import in.garrolia.tier3app.NewProcessRunner;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubHost;
import stubs.device.PlayLocation;
import stubs.sdk.SdkServer;
import stubs.travel.TravelService;

/** Location fixes register the nearest fences; transitions reach the listener and the SDK's server. */
@RunWith(NewProcessRunner.class)
public class GeofenceTest {
	private SdkServer sdk;
	private AppDriver driver;
	private JobHost jobs;
	/** The device's clock for the SDK's timers (RxJava's computation scheduler). */
	private final TestScheduler clock = new TestScheduler();
	/**
	 * Collects every event the geofence listener receives, in order, so tests can index the first
	 * one and count repeats.
	 */
	private final List<GeofencingEvent> heard = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		StubHost host = StubHost.start();
		TravelService.install(host);
		sdk = SdkServer.install(host);
		// SDK timers on the computation scheduler run only when a test advances this clock.
		RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
		driver = new AppDriver();
		jobs = new JobHost(driver.app);
		shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * A signed-up user (id 42) starts the app: the splash starts the SDK registration service, whose
	 * session start stores the stand-in's fences and beacons; then a minute passes, in which the SDK's
	 * location and beacon polls find the permission.
	 */
	static IPulsateManager startSignedUp(AppDriver driver, TestScheduler clock) {
		// The user id is written to the app's preferences before launch, so the app starts signed
		// up; 42 is the id that sdk.user("42") reads back.
		driver.app.getSharedPreferences("MobileTraveller", 0).edit().putInt("KEY_MOBILE_USER_ID", 42).commit();
		driver.launch();
		// Waits up to 20 s for the launch to start at least one service.
		driver.settleUntil(() -> driver.startServices() > 0, 20000);
		PulsateRealmManager store = PulsateRealmManager.getInstance();
		// Both the geofence list and the beacon list must be stored, because BeaconTest relies on
		// this same start for its beacons.
		driver.settleUntil(() -> !store.getGeofenceList().isEmpty() && !store.getBeaconList().isEmpty(), 20000);
		// The TestScheduler stays still until it is advanced, so without this minute none of the
		// SDK's scheduled polls would ever fire.
		clock.advanceTimeBy(60, TimeUnit.SECONDS);
		driver.settle(300);
		return PulsateFactory.getInstance();
	}

	/** Lets the device run (due jobs, the main looper) until the condition holds. */
	static boolean until(AppDriver driver, JobHost jobs, BooleanSupplier done) {
		return driver.settleUntil(() -> {
			// Each poll first runs due jobs through JobHost, so work queued by the SDK can reach
			// the server between checks. After 15000 ms the wait returns false; deliver ignores
			// that, and its callers then fail on the list index.
			jobs.runDue(60000);
			return done.getAsBoolean();
		}, 15000);
	}

	private List<JsonObject> deliver(int count) {
		until(driver, jobs, () -> sdk.user("42").geofenceEvents.size() >= count);
		return sdk.user("42").geofenceEvents;
	}

	private static String at(JsonObject event) {
		// Formats an event as "guid event", for example "gf-mgroad enter".
		return event.get("geofence_guid").getAsString() + " " + event.get("event").getAsString();
	}

	@Test
	public void fixRegistersTheNearestFencesAndTransitionsReachTheServer() throws Exception {
		IPulsateManager pulsate = startSignedUp(driver, clock);
		pulsate.setGeofenceListener(heard::add);
		Location fix = PlayLocation.fix(12.9750, 77.6060);
		driver.settle(300);
		// Each request id joins the fence guid and its name with a dot; both fences are expected
		// in this order.
		assertEquals(Arrays.asList("gf-mgroad.MG Road", "gf-cubbonpark.Cubbon Park"), PlayLocation.registeredIds());
		// The manager keeps the same Location object it was given as its last known location.
		assertEquals(fix, pulsate.getLastKnownLocation());

		PlayLocation.transition(driver.app, "gf-mgroad", Geofence.GEOFENCE_TRANSITION_ENTER);
		driver.settle(300);
		assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, heard.get(0).getGeofenceTransition());
		assertEquals("gf-mgroad.MG Road", heard.get(0).getTriggeringGeofences().get(0).getRequestId());
		List<JsonObject> events = deliver(1);
		assertEquals("gf-mgroad enter", at(events.get(0)));
		// The location is the earlier fix; 12.9750 is serialized as 12.975.
		assertEquals("[12.975,77.606]", events.get(0).get("current_location").toString());

		PlayLocation.transition(driver.app, "gf-mgroad", Geofence.GEOFENCE_TRANSITION_EXIT);
		driver.settle(300);
		assertEquals("gf-mgroad exit", at(deliver(2).get(1)));
	}

	@Test
	public void repeatedTransitionWithinTheWindowIsSentOnce() throws Exception {
		startSignedUp(driver, clock).setGeofenceListener(heard::add);
		PlayLocation.fix(12.9750, 77.6060);
		driver.settle(300);
		PlayLocation.transition(driver.app, "gf-cubbonpark", Geofence.GEOFENCE_TRANSITION_ENTER);
		// The same enter is given twice back to back: the listener hears both, but only one should
		// reach the server.
		PlayLocation.transition(driver.app, "gf-cubbonpark", Geofence.GEOFENCE_TRANSITION_ENTER);
		driver.settle(300);
		assertEquals(2, heard.size());
		deliver(1);
		// A further job run and one second of settling show that no second event was sent.
		jobs.runDue(60000);
		driver.settle(1000);
		assertEquals(1, sdk.user("42").geofenceEvents.size());

		// the same transition a day and a second after the first is sent again
		Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());
		realm.beginTransaction();
		// Takes the first stored active-geofence record, the one written for the earlier enter.
		PulRealmActiveGeofence first = realm.where(PulRealmActiveGeofence.class).findAll().first();
		// The time is kept in seconds, so it moves back 86400 + 1 = 86401 s.
		first.setTime(first.getTime() - TimeUnit.DAYS.toSeconds(1) - 1);
		realm.commitTransaction();
		realm.close();
		PlayLocation.transition(driver.app, "gf-cubbonpark", Geofence.GEOFENCE_TRANSITION_ENTER);
		driver.settle(300);
		assertEquals("gf-cubbonpark enter", at(deliver(2).get(1)));
	}

	@Test
	public void polygonEntryAndExitAreSentAsMicrofenceEvents() throws Exception {
		IPulsateManager pulsate = startSignedUp(driver, clock);
		// Microfencing is turned on before the fix; this test expects that fix to register the
		// polygon's request id.
		pulsate.setMicrofencingEnabled(true);
		PlayLocation.fix(12.9750, 77.6060);
		driver.settle(300);
		assertTrue(PlayLocation.registeredIds().contains("pg-brigaderoad.Brigade Road"));
		// the circle around the polygon is entered: high-accuracy updates test the polygon itself
		PlayLocation.transition(driver.app, "pg-brigaderoad", Geofence.GEOFENCE_TRANSITION_ENTER);
		driver.settle(300);
		// Entering the circle alone sends nothing to the server.
		assertTrue(sdk.user("42").geofenceEvents.isEmpty());
		// This fix is expected to lie inside the polygon and so produce the enter.
		PlayLocation.fix(12.9725, 77.6075);
		driver.settle(300);
		assertEquals("pg-brigaderoad enter", at(deliver(1).get(0)));
		// This fix is expected to lie outside the polygon.
		PlayLocation.fix(12.9690, 77.6075);
		// outside the polygon: the exit is sent once the 10 s of grace have passed
		until(driver, jobs, () -> {
			// Each poll advances the scheduler by one second while jobs also run, so the 10 s of
			// grace pass over about ten polls.
			clock.advanceTimeBy(1, TimeUnit.SECONDS);
			return sdk.user("42").geofenceEvents.size() == 2;
		});
		assertEquals("pg-brigaderoad exit", at(sdk.user("42").geofenceEvents.get(1)));
	}

	@Test
	public void serverRefusalTurnsLocationTrackingOff() throws Exception {
		IPulsateManager pulsate = startSignedUp(driver, clock);
		PlayLocation.fix(12.9750, 77.6060);
		driver.settle(300);
		// From now on the server answers that tracking is off for user 42.
		sdk.user("42").locationTracking = false;
		PlayLocation.transition(driver.app, "gf-mgroad", Geofence.GEOFENCE_TRANSITION_ENTER);
		until(driver, jobs, () -> !pulsate.isLocationUpdatesEnabled());
		// The geofence event was posted, but the refusal means the server recorded none.
		assertTrue(sdk.requests().contains("POST /api/mobile/v2/events/geofence_events"));
		assertTrue(sdk.user("42").geofenceEvents.isEmpty());
		assertFalse(pulsate.isLocationUpdatesEnabled());
		// tracking stopped: the anchor is gone and new fixes are not taken
		assertNull(pulsate.getLastKnownLocation());
		PlayLocation.fix(12.9760, 77.5950);
		driver.settle(300);
		// A later fix still leaves no last known location.
		assertNull(pulsate.getLastKnownLocation());
		// Turning tracking off is expected to end in a PUT to the location-tracking endpoint; this
		// waits for it while running due jobs.
		until(driver, jobs, () -> sdk.requests().contains("PUT /api/mobile/v2/users/location_tracking"));
		assertTrue(sdk.requests().contains("PUT /api/mobile/v2/users/location_tracking"));
	}
}
