/*
 * Starts the shared host of the stand-in servers (StubHost) when the test run starts, before the app or the
 * SDK builds an HTTP client: a client built earlier keeps the trust it had then, and would refuse the stand-ins'
 * certificate. Named in the surefire configuration as a JUnit listener.
 */
package stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubHostListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StubHost.start();
    }
}
