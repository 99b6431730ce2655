/*
 * Realm accessors for an action record whose action, occurrence time and guid are all stored as
 * strings.
 */
package io.realm;

public interface PulRealmActionEntitiesRealmProxyInterface {
    public String realmGet$action();
    public String realmGet$occurredAt();
    public String realmGet$guid();
    public void realmSet$action(String value);
    public void realmSet$occurredAt(String value);
    public void realmSet$guid(String value);
}
