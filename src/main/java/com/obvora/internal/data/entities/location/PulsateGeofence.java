/*
 * Models a circular geofence and picks the ones nearest the device. The two static methods write
 * each entity's distance from the current location, sort the list nearest first with the private
 * comparator, and cut it to its first 20 entries; getGeofenceList then turns those into Play
 * Services Geofence objects through toGeofence. The distance field is the shared state: the static
 * methods write it and the comparator reads it. Both methods change the list they are given
 * instead of building a new one.
 */
package com.obvora.internal.data.entities.location;

import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PulsateGeofence extends PulsateFence{

    @Expose
    @SerializedName("guid")
    public String guid;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("radius")
    public Integer radius;

    public double lat;

    public double lng;

    public double distance;


    public PulsateGeofence(String guid, String type, String name, int radius, double lat, double lng, double distance){
        this.guid = guid;
        this.type = type;
        this.name = name;
        this.radius = radius;
        this.lat = lat;
        this.lng = lng;
        this.distance = distance;
    }


    /**
     * Returns the very list it was given, now sorted nearest first and trimmed to at most 20
     * entries, so the caller's list must be mutable.
     */
    public static List<PulsateGeofence> getNearestPulsateGeofenceList(Location currentLocation, List<PulsateGeofence> pulsateGeofenceEntities){

        for (PulsateGeofence pulsateGeofenceEntity : pulsateGeofenceEntities){
            Location geofenceLocation = new Location("");
            geofenceLocation.setLatitude(pulsateGeofenceEntity.lat);
            geofenceLocation.setLongitude(pulsateGeofenceEntity.lng);
            pulsateGeofenceEntity.distance = currentLocation.distanceTo(geofenceLocation);
        }

        Collections.sort(pulsateGeofenceEntities, new DistanceComparator());

        // Clearing the sublist view drops every entry past index 19; for example, 25 sorted
        // entries lose the 5 farthest.
        if(pulsateGeofenceEntities.size() > 20){
            pulsateGeofenceEntities.subList(20, pulsateGeofenceEntities.size()).clear();
        }

        return pulsateGeofenceEntities;
    }

    /**
     * Repeats the distance, sort and trim steps on the caller's list, then maps the at most 20
     * remaining entries, nearest first, to Geofence objects.
     */
    public static List<Geofence> getGeofenceList(Location currentLocation, List<PulsateGeofence> pulsateGeofenceEntities){

        for (PulsateGeofence pulsateGeofenceEntity : pulsateGeofenceEntities){
            Location geofenceLocation = new Location("");
            geofenceLocation.setLatitude(pulsateGeofenceEntity.lat);
            geofenceLocation.setLongitude(pulsateGeofenceEntity.lng);
            pulsateGeofenceEntity.distance = currentLocation.distanceTo(geofenceLocation);
        }

        Collections.sort(pulsateGeofenceEntities, new DistanceComparator());

        if(pulsateGeofenceEntities.size() > 20){
            pulsateGeofenceEntities.subList(20, pulsateGeofenceEntities.size()).clear();
        }

        List<Geofence> geofenceList = new ArrayList<>();

        for(PulsateGeofence pulsateGeofenceEntity: pulsateGeofenceEntities){
            geofenceList.add(pulsateGeofenceEntity.toGeofence());
        }

        return geofenceList;
    }

    public Geofence toGeofence() {
        // Build a new Geofence object.
        int mTransitionType = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;
        // The request id joins guid and name with a dot, so guid g1 and name Shop give g1.Shop.
        // The region is a circle of radius meters around lat and lng that reports both entry and
        // exit.
        return new Geofence.Builder()
                .setRequestId(guid + "." + name)
                .setTransitionTypes(mTransitionType)
                .setCircularRegion(lat, lng, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    @Override
    public String toString(){
        return "NAME: " + name +
                "\nGUID: " + guid +
                "\nLAT: " + lat +
                "\nLNG: "+ lng +
                "\nRAD: "+ radius +
                "\nDIST: " + distance;

    }

    /**
     * Sorts ascending by the stored distance through Double.compare, so it only gives a useful
     * order after distances have been written.
     */
    private static class DistanceComparator implements Comparator<PulsateGeofence>
    {
        @Override
        public int compare(PulsateGeofence object1, PulsateGeofence object2) {
            double position1 = object1.distance;
            double position2 = object2.distance;

            return Double.compare(position1, position2);
        }
    }
}
