/*
 * Realm persists each private field through its getter and setter pair. guid is the primary key,
 * so a table holds at most one row per geofence, and writing a geofence whose guid is already
 * stored either fails or replaces the row, depending on the Realm insert call used.
 */
package com.obvora.internal.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Realm entity storing a geofence received from the server. Latitude and longitude are kept as
 * text.
 */

public class PulRealmGeoFenceEntities extends RealmObject {

    @PrimaryKey
    @Required
    private String guid;
    private String name;
    /**
     * Stored as text, so a malformed coordinate is not caught when the row is saved.
     */
    private String lat;
    private String lng;
    private String type;
    /**
     * Primitive int, so a geofence saved without a radius reads back as 0.
     */
    private int radius;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
