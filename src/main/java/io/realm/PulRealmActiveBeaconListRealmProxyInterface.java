/*
 * Realm accessors for three string identifiers, id1 to id3, each with its own get and set.
 */
package io.realm;

public interface PulRealmActiveBeaconListRealmProxyInterface {
    public String realmGet$id1();
    public String realmGet$id2();
    public String realmGet$id3();
    public void realmSet$id1(String value);
    public void realmSet$id2(String value);
    public void realmSet$id3(String value);
}
