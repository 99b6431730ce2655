package com.obvora;

import in.garrolia.tier3app.AppDriver;
import in.garrolia.tier3app.NewProcessRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NewProcessRunner.class)
public class SdkDebugTest {
	@org.greenrobot.eventbus.Subscribe
	public void on(com.obvora.internal.eventbus.inbox.PulsateConnectionErrorEvent e) { System.out.println("EVENT connected=" + e.isConnectedToTheInternet); }

	@Test
	public void probe() throws Exception {
		AppDriver driver = new AppDriver();
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
		com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork.observeNetworkConnectivity(driver.app).subscribe(c -> System.out.println("CONN " + c));
		long t = System.currentTimeMillis();
		try { System.out.println("CHECK " + com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork.checkInternetConnectivity().blockingGet() + " in " + (System.currentTimeMillis() - t)); } catch (Throwable e) { e.printStackTrace(System.out); }
		driver.settle(3000);
	}
}
