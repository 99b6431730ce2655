/*
 * Realm accessors for a user profile, with a get and a set for each of eight string fields.
 */
package io.realm;

public interface PulRealmUserEntitiesRealmProxyInterface {
    public String realmGet$lastName();
    public String realmGet$email();
    public String realmGet$guid();
    public String realmGet$avatar();
    public String realmGet$firstName();
    /**
     * age is a string like the other fields, so any numeric check needs a parse first, and an
     * unset age can be null.
     */
    public String realmGet$age();
    public String realmGet$gender();
    public String realmGet$alias();
    public void realmSet$lastName(String value);
    public void realmSet$email(String value);
    public void realmSet$guid(String value);
    public void realmSet$avatar(String value);
    public void realmSet$firstName(String value);
    public void realmSet$age(String value);
    public void realmSet$gender(String value);
    public void realmSet$alias(String value);
}
