/*
 * Realm accessors for a beacon record: a uuid string plus major, minor and proximity as primitive
 * ints, which cannot be null.
 */
package io.realm;

public interface PulRealmBeaconEntitiesRealmProxyInterface {
    public String realmGet$uuid();
    public int realmGet$major();
    public int realmGet$minor();
    public int realmGet$proximity();
    public void realmSet$uuid(String value);
    public void realmSet$major(int value);
    public void realmSet$minor(int value);
    public void realmSet$proximity(int value);
}
