package in.garrolia.tier3app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import in.garrolia.tier3app.ui.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void applicationStartsTheSdkAndTheSplash() {
		AppDriver driver = new AppDriver();
		Activity first = driver.launch();
		System.out.println(driver.screen());
		assertTrue(first instanceof SplashScreen);
	}
}
