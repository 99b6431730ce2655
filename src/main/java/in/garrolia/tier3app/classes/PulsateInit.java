package in.garrolia.tier3app.classes;

import com.obvora.internal.PulsateApp;

/**
 * Application subclass extending PulsateApp so the Pulsate SDK can hook into the
 * Android application lifecycle.
 **/
public class PulsateInit extends PulsateApp {

}
