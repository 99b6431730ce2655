/*
 * Realm accessors for a user-update record: key, type, value and valueType as strings, and
 * occuredAt as a primitive long that cannot be null.
 */
package io.realm;

public interface PulRealmUpdateUserEntitiesRealmProxyInterface {
    public String realmGet$key();
    public String realmGet$type();
    public String realmGet$valueType();
    public long realmGet$occuredAt();
    public String realmGet$value();
    public void realmSet$key(String value);
    public void realmSet$type(String value);
    public void realmSet$valueType(String value);
    public void realmSet$occuredAt(long value);
    public void realmSet$value(String value);
}
