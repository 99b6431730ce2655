/*
 * Declares a class with no fields, constructors or methods.
 */
package in.garrolia.tier3app.services;

public class CustomParseNotification {
}
