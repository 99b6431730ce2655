package com.obvora;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import com.google.android.gms.location.Geofence;
import in.garrolia.tier3app.AppDriver;
import in.garrolia.tier3app.NewProcessRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.StubHost;
import stubs.device.PlayLocation;
import stubs.sdk.SdkServer;
import stubs.travel.TravelService;

@RunWith(NewProcessRunner.class)
public class TmpLocDebugTest {
	@Test
	public void run() throws Exception {
		StubHost host = StubHost.start();
		TravelService.install(host);
		SdkServer sdk = SdkServer.install(host);
		timber.log.Timber.plant(new timber.log.Timber.DebugTree());
		org.robolectric.shadows.ShadowLog.stream = System.out;
		AppDriver driver = new AppDriver();
		JobHost jobs = new JobHost(driver.app);
		driver.app.getSharedPreferences("MobileTraveller", 0).edit().putInt("KEY_MOBILE_USER_ID", 42).commit();
		driver.launch();
		driver.settleUntil(() -> driver.startServices() > 0, 20000);
		driver.settle(2000);
		shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		driver.settle(12000);
		jobs.runDue(60000);
		PlayLocation.fix(12.9750, 77.6060);
		driver.settle(300);
		System.out.println("DBG registered " + PlayLocation.registeredIds());
		PlayLocation.transition(driver.app, "gf-mgroad", Geofence.GEOFENCE_TRANSITION_ENTER);
		driver.settle(300);
		System.out.println("DBG ran " + jobs.runDue(60000));
		driver.settle(3000);
		System.out.println("DBG events " + sdk.user("42").geofenceEvents + " " + sdk.requests());
	}
}
