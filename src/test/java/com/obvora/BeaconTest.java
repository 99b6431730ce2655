/*
 * Tests start the app as a signed-up user, feed beacon sightings straight into the beacon
 * manager's range notifiers, and wait for the SDK server to record beacon events. Two clocks are
 * in play. The TestScheduler replaces RxJava's computation scheduler for the SDK's timed work.
 * ShadowSystemClock moves the device clock that the instrumented beacon package reads. setUp must
 * run first, so that the server, the scheduler hook, the location permission and the Bluetooth LE
 * feature are in place before the app starts.
 */
package com.obvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.obvora.external.pulsate.manager.IPulsateManager;

import in.garrolia.tier3app.AppDriver;
import in.garrolia.tier3app.NewProcessRunner;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.StubHost;
import stubs.device.PlayLocation;
import stubs.sdk.SdkServer;
import stubs.travel.TravelService;

/**
 * Ranging makes an enter for a new beacon and an exit once it is gone. The beacon manager's
 * package runs on the device's clock (Robolectric's), so its 30 s "last seen" limit can pass.
 */
@RunWith(NewProcessRunner.class)
@Config(instrumentedPackages = "com.obvora.internal.location.beacon")
public class BeaconTest {
	/**
	 * The id1 of the test beacon; the first test expects it back both as the ranged region's
	 * unique id and as the uuid of the sent event.
	 */
	private static final String UUID = "3c4d1e5a-7b2f-4c8e-9a61-2d5f8e0b7c19";
	private SdkServer sdk;
	private AppDriver driver;
	private JobHost jobs;
	private final TestScheduler clock = new TestScheduler();
	/**
	 * Built with major 7 and minor 12, which the enter event must echo as numbers.
	 */
	private final Beacon beacon = new Beacon.Builder().setId1(UUID).setId2("7").setId3("12").build();

	@Before
	public void setUp() throws Exception {
		StubHost host = StubHost.start();
		TravelService.install(host);
		sdk = SdkServer.install(host);
		// Every computation-scheduler lookup returns the test clock, so the SDK's timers fire only
		// when a test advances it.
		RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
		driver = new AppDriver();
		jobs = new JobHost(driver.app);
		shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(driver.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/** What the beacon scan reports to the range notifiers, for every region being ranged. */
	private void sight(Beacon... beacons) {
		BeaconManager manager = BeaconManager.getInstanceForApplication(driver.app);
		// Ranging exists only after the SDK has started ranging a region, so this waits up to 5 s
		// for one; with none, the loops below would report nothing.
		driver.settleUntil(() -> !manager.getRangedRegions().isEmpty(), 5000);
		// Each notifier hears the same beacon list for each ranged region, as one scan would
		// report it.
		for (Region region : manager.getRangedRegions())
			for (RangeNotifier notifier : manager.getRangingNotifiers()) notifier.didRangeBeaconsInRegion(Arrays.asList(beacons), region);
		// Lets the main looper run the work the callbacks queued before any assertion.
		driver.settle(300);
	}

	private List<JsonObject> deliver(int count) {
		// Reuses GeofenceTest's loop, which keeps running due jobs until user 42 has at least
		// count beacon events.
		GeofenceTest.until(driver, jobs, () -> sdk.user("42").beaconEvents.size() >= count);
		return sdk.user("42").beaconEvents;
	}

	@Test
	public void sightingSendsAnEnterWithTheLocationAndTheListenerHears() throws Exception {
		IPulsateManager pulsate = GeofenceTest.startSignedUp(driver, clock);
		List<String> heard = new ArrayList<>();
		// Records "regionId count", so one beacon in the UUID region gives UUID + " 1".
		pulsate.setBeaconRangeNotifier((beacons, region) -> heard.add(region.getUniqueId() + " " + beacons.size()));
		pulsate.sendLocationWithBeaconEvents(true);
		PlayLocation.fix(12.9750, 77.6060);
		sight(beacon);
		assertTrue(heard.contains(UUID + " 1"));
		JsonObject event = deliver(1).get(0);
		assertEquals("{\"uuid\":\"" + UUID + "\",\"major\":7,\"minor\":12,\"event\":\"enter\"}", event.get("beacon").toString());
		// The coordinates are those of the fix given before the sighting, serialized as a
		// two-element array.
		assertEquals("[12.975,77.606]", event.get("current_location").toString());
	}

	@Test
	public void beaconGoneForMoreThan30SecondsSendsAnExit() throws Exception {
		GeofenceTest.startSignedUp(driver, clock);
		sight(beacon);
		// The second sighting comes 20 s after the first, which keeps the beacon under the 30 s
		// limit.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		sight(beacon);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		// Advancing the scheduler lets the SDK's timed checks run; only 20 s have passed since the
		// last sighting, so only the enter is expected.
		clock.advanceTimeBy(5, TimeUnit.SECONDS);
		deliver(1);
		// Running due jobs again and settling shows that no exit has gone out yet: still one
		// event.
		jobs.runDue(60000);
		driver.settle(500);
		assertEquals(1, sdk.user("42").beaconEvents.size());
		// This makes 31 s since the last sighting, just past the 30 s limit, so the next timed
		// check should send the exit.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		clock.advanceTimeBy(5, TimeUnit.SECONDS);
		driver.settle(300);
		List<JsonObject> events = deliver(2);
		assertEquals("exit", events.get(1).getAsJsonObject("beacon").get("event").getAsString());
		// This test never turns on location sending, and the exit is expected to carry a JSON null
		// location.
		assertTrue(events.get(1).get("current_location").isJsonNull());
	}
}
