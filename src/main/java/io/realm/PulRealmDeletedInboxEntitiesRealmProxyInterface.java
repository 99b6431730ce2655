/*
 * Realm accessors for a deleted inbox entry, identified by type and guid strings.
 */
package io.realm;

public interface PulRealmDeletedInboxEntitiesRealmProxyInterface {
    public String realmGet$type();
    public String realmGet$guid();
    public void realmSet$type(String value);
    public void realmSet$guid(String value);
}
