/*
 * Realm accessors for guid, time and transition; the boxed Long and Integer types allow null
 * values.
 */
package io.realm;

public interface PulRealmActiveGeofenceRealmProxyInterface {
    public String realmGet$guid();
    public Long realmGet$time();
    public Integer realmGet$transition();
    public void realmSet$guid(String value);
    public void realmSet$time(Long value);
    public void realmSet$transition(Integer value);
}
