/*
 * Declares an empty public class that adds no fields or behaviour.
 */
package in.garrolia.tier3app;

public class PulsateInit {

}
