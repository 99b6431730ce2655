/*
 * Realm accessors for one stored string field, appName.
 */
package io.realm;

public interface PulRealmAppDataRealmProxyInterface {
    public String realmGet$appName();
    public void realmSet$appName(String value);
}
