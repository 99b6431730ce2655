/*
 * Realm accessors for a geofence whose guid, name, type, lat and lng are strings and whose radius
 * is a primitive int; the coordinates must be parsed before any numeric use.
 */
package io.realm;

public interface PulRealmGeoFenceEntitiesRealmProxyInterface {
    public String realmGet$guid();
    public String realmGet$name();
    public String realmGet$lng();
    public String realmGet$lat();
    public String realmGet$type();
    public int realmGet$radius();
    public void realmSet$guid(String value);
    public void realmSet$name(String value);
    public void realmSet$lng(String value);
    public void realmSet$lat(String value);
    public void realmSet$type(String value);
    public void realmSet$radius(int value);
}
