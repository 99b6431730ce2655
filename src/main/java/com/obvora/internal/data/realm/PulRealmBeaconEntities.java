/*
 * Realm row for a beacon keyed by its UUID, with integer major, minor and proximity values. Each
 * value has a plain getter and setter.
 */
package com.obvora.internal.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class PulRealmBeaconEntities extends RealmObject{

    /**
     * As the primary key, uuid is unique per row. Inserting a second row with the same uuid
     * conflicts with the first, unless it is written as an update.
     */
    @PrimaryKey
    @Required
    private String uuid;
    /**
     * Primitive ints, so an unset major, minor or proximity reads as 0 rather than null.
     */
    private int major;
    private int minor;
    private int proximity;

    /**
     * Realm needs a public no-argument constructor to create instances of its model classes.
     */
    public PulRealmBeaconEntities(){}

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getProximity() {
        return proximity;
    }

    public void setProximity(int proximity) {
        this.proximity = proximity;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }
}
