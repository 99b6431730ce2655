/*
 * Lists three notification categories; their ordinals follow declaration order.
 */
package in.garrolia.tier3app.classes;

public enum NotificationType {
    Flight,
    Hotel,
    Car;
}
