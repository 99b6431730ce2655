package in.garrolia.tier3app.run;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import in.garrolia.tier3app.AppDriver;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubHost;
import stubs.ads.AdServer;
import stubs.sdk.SdkServer;
import stubs.travel.TravelService;

/**
 * Not a unit test: starts the app for a person (mvn -Prun test). The stand-ins answer for the travel
 * service, the ad server and the SDK's server; Robolectric creates the application from the manifest
 * and launches its LAUNCHER activity. -Drun.steps drives it as a user would, steps separated by ';':
 * "type ID TEXT", "pick ID ENTRY" (an autocomplete field's list), "click ID" (the app's ids, or the system's:
 * button1 is a dialog's OK), "tap TEXT" (what shows that text: a tab, a list row), "allow" (the system's
 * permission dialog: the permissions the screen asked for are granted), "back", "wait SECONDS". After the
 * splash and after each step it prints the screen (activity, views with ids and texts, dialog, intents sent
 * outside the app, the SMS the phone received: the code the travel service issued for the app's number) and
 * writes target/run/screen-N.png. In a TEXT, {sms} stands for the code of the last SMS, as the user reads it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
	private int shot;
	private TravelService travel;
	private String sms = "";

	@Test
	public void start() throws Exception {
		StubHost host = StubHost.start();
		travel = TravelService.install(host);
		AdServer.install(host);
		SdkServer.install(host);
		AppDriver driver = new AppDriver();
		driver.launch();
		driver.settleUntil(() -> !(driver.current() instanceof in.garrolia.tier3app.ui.SplashScreen) || driver.dialog() != null, 20000);
		driver.settle(1000);
		show(driver, "start");
		for (String step : System.getProperty("run.steps", "").split(";")) {
			String[] w = step.trim().split(" ", 3);
			if (w[0].isEmpty()) continue;
			if (w[0].equals("type")) driver.type(w[1], w.length > 2 ? w[2].replace("{sms}", sms) : "");
			else if (w[0].equals("pick")) driver.pick(w[1], w[2]);
			else if (w[0].equals("click")) driver.click(w[1]);
			else if (w[0].equals("tap")) driver.tap(step.trim().substring(4));
			else if (w[0].equals("allow")) shadowOf(driver.app).grantPermissions(shadowOf(driver.current()).getLastRequestedPermission().requestedPermissions);
			else if (w[0].equals("back")) driver.current().onBackPressed();
			else if (w[0].equals("wait")) driver.settle((long) (Double.parseDouble(w[1]) * 1000));
			driver.settle(1500);
			show(driver, step.trim());
		}
	}

	private void show(AppDriver driver, String step) throws Exception {
		System.out.println("[run] after: " + step);
		System.out.print(driver.screen());
		for (android.content.Intent i : driver.outside) System.out.println("[run] sent outside the app: " + i + " " + i.getExtras());
		driver.outside.clear();
		TravelService.User user = travel.userByNumber(driver.app.getSharedPreferences("MobileTraveller", 0).getString("KEY_MOBILE_NO", ""));
		if (user != null && user.otp != null && !user.otp.equals(sms)) System.out.println("[run] SMS to " + user.mobileNo + ": code " + (sms = user.otp));
		View root = driver.dialog() != null ? driver.dialog().getWindow().getDecorView() : driver.current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/run/screen-" + (++shot) + ".png").getAbsoluteFile();
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("[run] screen written to " + out);
	}
}
