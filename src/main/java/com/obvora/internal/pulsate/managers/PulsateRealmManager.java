/*
 * Reads and writes the SDK's local Realm data: pending user property updates and card actions, the
 * set of currently visible beacons, recent geofence transitions, and the stored beacon and
 * geofence definitions. Every method opens its own Realm from the configuration supplied by
 * PulsateInjector and closes it before returning, so reads copy each managed row into a plain
 * object first. Card actions keep their timestamps as one comma-joined string, which
 * addCardImpression extends and getUserActionList splits apart. Visible beacons are written as a
 * whole set by saveActiveBeaconList and consumed by createVisibleBeaconsList, which deletes them
 * after reading.
 */
package com.obvora.internal.pulsate.managers;

import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.entities.PulsateCardImpression;
import com.obvora.internal.data.entities.location.PulsateBeacon;
import com.obvora.internal.data.entities.location.PulsateGeofence;
import com.obvora.internal.data.network.entities.request.updateuser.PulsateUpdatePropertyBody;
import com.obvora.internal.data.network.entities.request.updateuser.PulsateUserActionBody;
import com.obvora.internal.data.realm.PulRealmActionEntities;
import com.obvora.internal.data.realm.PulRealmActiveBeaconList;
import com.obvora.internal.data.realm.PulRealmActiveGeofence;
import com.obvora.internal.data.realm.PulRealmBeaconEntities;
import com.obvora.internal.data.realm.PulRealmGeoFenceEntities;
import com.obvora.internal.data.realm.PulRealmUpdateUserEntities;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;

/**
 * This class contains the logic for reading from and writing to the local Realm database
 */
public class PulsateRealmManager {

    /**
     * This class is a singleton.
     * The constructor is private so this class can't be instantiated directly
     */

    private static PulsateRealmManager ourInstance = new PulsateRealmManager();

    private PulsateRealmManager() {
    }

    /**
     * Returns the one instance created when the class loads; ourInstance is the only field, so all
     * data lives in Realm.
     */
    public static PulsateRealmManager getInstance() {
        return ourInstance;
    }


    /**
     * Saves a user property update to the local database, replacing any stored entry with the same key.
     *
     * @param updateType Type of the update
     * @param key Name of the property
     * @param value Value of the property
     * @param valueType Type of the value
     */

    public void saveProperty(String updateType, String key, String value, String valueType){

        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());

        PulRealmUpdateUserEntities updateUserEntities = new PulRealmUpdateUserEntities();
        updateUserEntities.setKey(key);
        updateUserEntities.setType(updateType);
        updateUserEntities.setValue(value);
        updateUserEntities.setValueType(valueType);
        // The timestamp is in whole seconds, so 12,345 ms becomes 12.
        updateUserEntities.setOccuredAt(System.currentTimeMillis() / 1000L);

        realm.beginTransaction();

        // The object is built before the transaction, so it is unmanaged; copyToRealmOrUpdate
        // writes a managed copy inside the transaction.
        realm.copyToRealmOrUpdate(updateUserEntities);

        realm.commitTransaction();

        realm.close();
    }

    /**
     * Saves a new user action to the local database
     *
     * @param guid - Guid of the card
     * @param occured_at - Time the action occurred
     * @param action - The action

     */
    public void saveUserAction(String guid, String occured_at, String action){

        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());

        realm.beginTransaction();

        // createObject makes a managed row directly, so it must run inside the open transaction;
        // it adds a new row without looking for an existing one, unlike addCardImpression.
        PulRealmActionEntities actionEntities = realm.createObject(PulRealmActionEntities.class);
        actionEntities.setGuid(guid);
        // occured_at is stored as given; getUserActionList later splits it on commas.
        actionEntities.setOccurredAt(occured_at);
        actionEntities.setAction(action);

        realm.commitTransaction();

        realm.close();

    }

    /**
     * This method grabs all the saved property updates
     * and returns them as a List of request bodies
     */

    public List<PulsateUpdatePropertyBody> getUpdatePropertyList(){

        List<PulsateUpdatePropertyBody> updatePropertyList = new ArrayList<>();

        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());

        // Rows are read but not removed, so the same updates are returned again on the next call.
        final RealmResults<PulRealmUpdateUserEntities> pulsateRealmUpdateUserRealmResults = realm.where(PulRealmUpdateUserEntities.class).findAll();

        for (PulRealmUpdateUserEntities updateUserentity : pulsateRealmUpdateUserRealmResults) {

            PulsateUpdatePropertyBody updateProperty = new PulsateUpdatePropertyBody();

            updateProperty.key = updateUserentity.getKey();
            updateProperty.value = updateUserentity.getValue();
            // The entity's value type becomes the body's type, and the entity's update type
            // becomes the body's action.
            updateProperty.type = updateUserentity.getValueType();
            updateProperty.action = updateUserentity.getType();

            updatePropertyList.add(updateProperty);
        }

        // Closing comes after the loop because managed rows can't be read once their Realm is
        // closed.
        realm.close();

        return updatePropertyList;

    }

    /**
     * Gets the user's list of card actions from Realm
     *
     * @return - List of the action object
     */

    public List<PulsateUserActionBody> getUserActionList() {

        List<PulsateUserActionBody> userActionList = new ArrayList<>();

        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());

        // An empty table gives an empty list; the rows stay in Realm after reading.
        final RealmResults<PulRealmActionEntities> pulActionEntitiesList = realm.where(PulRealmActionEntities.class).findAll();

        for (PulRealmActionEntities userActionEntity : pulActionEntitiesList) {

            PulsateUserActionBody userAction = new PulsateUserActionBody();

            userAction.action = userActionEntity.getAction();
            userAction.guid = userActionEntity.getGuid();

            // The stored string holds timestamps joined by commas, so "100,200" becomes the list
            // ["100", "200"] and a lone "100" becomes a one-item list.
            String occuredAtArray[] = userActionEntity.getOccurredAt().split(",");

            userAction.occurred_at_array = Arrays.asList(occuredAtArray);

            userActionList.add(userAction);
        }

        realm.close();

        return userActionList;

    }

    /**
     * Rebuilds each stored visible beacon from its three identifiers, then deletes every stored
     * entry, so a second call with no saveActiveBeaconList in between returns an empty list.
     */
    public List<Beacon> createVisibleBeaconsList(){

        List<Beacon> pulBeaconEventEntityList = new ArrayList<>();

        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());

        final RealmResults<PulRealmActiveBeaconList> visibleBeaconsList = realm.where(PulRealmActiveBeaconList.class).findAll();

        for(PulRealmActiveBeaconList beaconList : visibleBeaconsList){

            Beacon newBeacon = new Beacon.Builder()
                    .setId1(beaconList.getId1())
                    .setId2(beaconList.getId2())
                    .setId3(beaconList.getId3())
                    .build();

            pulBeaconEventEntityList.add(newBeacon);
        }

        // The delete runs after the loop because deleting the rows invalidates the results being
        // iterated.
        realm.beginTransaction();
        // Delete all matches
        visibleBeaconsList.deleteAllFromRealm();
        realm.commitTransaction();


        realm.close();

        return pulBeaconEventEntityList;

    }

    /**
     * Replaces the stored visible set with the map's keys; only each key's three identifiers are
     * kept, as strings, and an empty map just clears the table.
     */
    public void saveActiveBeaconList(HashMap<Beacon, Long> visibleBeacons) {

        List<PulRealmActiveBeaconList> activeBeaconLists = new ArrayList<>();

        // The unmanaged entities are built before the Realm is opened, so no transaction is held
        // while identifiers are converted.
        for ( Map.Entry<Beacon, Long> beaconLongEntry : visibleBeacons.entrySet()) {

                PulRealmActiveBeaconList activeBeacon = new PulRealmActiveBeaconList();

                activeBeacon.setId1(beaconLongEntry.getKey().getId1().toString());
                activeBeacon.setId2(beaconLongEntry.getKey().getId2().toString());
                activeBeacon.setId3(beaconLongEntry.getKey().getId3().toString());

                activeBeaconLists.add(activeBeacon);

        }

        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());

        final RealmResults<PulRealmActiveBeaconList> oldBeaconEntitiesList = realm.where(PulRealmActiveBeaconList.class).findAll();

        // Delete and insert share one transaction, so the old set and the new set are swapped
        // together.
        realm.beginTransaction();
        // Delete all matches
        oldBeaconEntitiesList.deleteAllFromRealm();
        realm.copyToRealm(activeBeaconLists);

        realm.commitTransaction();

        realm.close();

    }

    /**
     * Active means a record exists for this guid and transition that is at most one day
     * (86,400 s) older than time, in seconds. For example, 100,000 minus a stored 10,000 is
     * 90,000, which is more than one day, so the result is false.
     */
    public boolean isActiveGeofence(String guid, int transType, Long time) {

        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());

        // Matches both guid and transition; if several rows match, only the first is checked.
        final RealmResults<PulRealmActiveGeofence> oldActiveGeofences = realm.where(PulRealmActiveGeofence.class).equalTo("guid", guid).equalTo("transition", transType).findAll();

        // With no record for this guid and transition, the geofence is treated as inactive.
        if(oldActiveGeofences.isEmpty()){
            realm.close();
            return false;
        }

        PulRealmActiveGeofence oldActiveGeofence = oldActiveGeofences.first();

        // The comparison is strict, so a difference of exactly 86,400 s still counts as active.
        if((time - oldActiveGeofence.getTime()) > TimeUnit.DAYS.toSeconds( 1 )){
            realm.close();
            return false;
        }

        realm.close();
        return true;
    }

    /**
     * Keeps one record per guid: all rows for the guid are deleted whatever their transition, so
     * after saving transition 1, isActiveGeofence for transition 2 of the same guid returns false.
     */
    public void saveActiveGeofence(String guid, int transition, Long time) {

        PulRealmActiveGeofence pulRealmActiveGeofence = new PulRealmActiveGeofence();
        pulRealmActiveGeofence.setGuid(guid);
        pulRealmActiveGeofence.setTransition(transition);
        pulRealmActiveGeofence.setTime(time);

        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());

        final RealmResults<PulRealmActiveGeofence> oldActiveGeofence = realm.where(PulRealmActiveGeofence.class).equalTo("guid", guid).findAll();

        realm.beginTransaction();
        // Delete all matches
        oldActiveGeofence.deleteAllFromRealm();
        realm.copyToRealm(pulRealmActiveGeofence);
        realm.commitTransaction();

        realm.close();

    }

    /**
     * Replaces all stored beacon definitions: old rows are removed in one transaction and new ones
     * inserted in a second, so the table is empty between them. Only each beacon's uuid is stored.
     */
    public void updateBeacons(List<PulsateBeacon> beacons) {
        PulsateRealmManager.getInstance().deleteClassFromRealm(PulRealmBeaconEntities.class);
        List<PulRealmBeaconEntities> newBeacons = new ArrayList<>();
        for(PulsateBeacon beacon : beacons){
            PulRealmBeaconEntities realmBeaconEntity = new PulRealmBeaconEntities();
            realmBeaconEntity.setUuid(beacon.uuid);
            newBeacons.add(realmBeaconEntity);
        }

        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());
        realm.beginTransaction();
        realm.copyToRealm(newBeacons);
        realm.commitTransaction();
        realm.close();

    }

    /**
     * Rebuilds beacons from stored uuids only; an empty table yields an empty list.
     */
    public List<PulsateBeacon> getBeaconList() {

        List<PulsateBeacon> pulsateBeaconList = new ArrayList<>();

        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());

        List<PulRealmBeaconEntities> pulBeaconEntitiesList = realm.where(PulRealmBeaconEntities.class).findAll();

        for(PulRealmBeaconEntities beaconData : pulBeaconEntitiesList){

            String uuid = beaconData.getUuid();
            PulsateBeacon pulsateBeacon = new PulsateBeacon(uuid);

            pulsateBeaconList.add(pulsateBeacon);
        }

        realm.close();

        return pulsateBeaconList;

    }

    /**
     * Parses the latitude and longitude that updateGeofences stored as strings back into doubles,
     * so "51.5" becomes 51.5.
     */
    public List<PulsateGeofence> getGeofenceList() {
        List<PulsateGeofence> geoFenceEntityList = new ArrayList<>();
        PulsateGeofence pulGeoFenceEvent;

        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());

        final RealmResults<PulRealmGeoFenceEntities> geofenceRealmList = realm.where(PulRealmGeoFenceEntities.class).findAll();

        for(PulRealmGeoFenceEntities realmGeofence : geofenceRealmList){

            String guid = realmGeofence.getGuid();
            double lat = Double.parseDouble(realmGeofence.getLat());
            double lng = Double.parseDouble(realmGeofence.getLng());
            String name = realmGeofence.getName();
            int radius = realmGeofence.getRadius();
            String type = realmGeofence.getType();

            pulGeoFenceEvent = new PulsateGeofence( guid, type, name, radius, lat, lng, 0.0);

            geoFenceEntityList.add(pulGeoFenceEvent);

        }

        realm.close();

        return geoFenceEntityList;

    }

    /**
     * Records card impressions once per guid and action: the first creates a row, and later ones
     * append their timestamp, so "100" followed by "200" becomes "100,200".
     */
    public void addCardImpression(PulsateCardImpression cardImpressionEntity) {

        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());

        final RealmResults<PulRealmActionEntities> pulActionEntitiesList = realm.where(PulRealmActionEntities.class).equalTo("guid", cardImpressionEntity.guid).equalTo("action", cardImpressionEntity.action).findAll();

        if(pulActionEntitiesList.isEmpty()) {
            // The new row starts with the single timestamp that later impressions extend.
            realm.executeTransaction(realm1 -> {

                PulRealmActionEntities pulRealmActionEntities = realm1.createObject(PulRealmActionEntities.class);

                pulRealmActionEntities.setGuid(cardImpressionEntity.guid);
                pulRealmActionEntities.setOccurredAt(cardImpressionEntity.occurred_at);
                pulRealmActionEntities.setAction(cardImpressionEntity.action);

            });
        }
        else {

            // Append the new timestamp to the existing entry's occurred at list
            realm.executeTransaction(realm12 -> {

                // If more than one row matches, only the first is extended.
                PulRealmActionEntities pulRealmActionEntities = pulActionEntitiesList.first();

                pulRealmActionEntities.setOccurredAt(pulRealmActionEntities.getOccurredAt() + "," +  cardImpressionEntity.occurred_at);

            });

        }

        realm.close();

    }

    /**
     * Removes every stored object of the given class in a single transaction; updateBeacons and
     * updateGeofences call it before inserting the new set.
     */
    public <E extends RealmModel> void deleteClassFromRealm(final Class<E> clazz) {
        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());
        realm.executeTransaction(bgRealm -> {
            bgRealm.delete(clazz);
        });

        realm.close();
    }

    /**
     * Replaces the stored geofences in two transactions, as updateBeacons does.
     */
    public void updateGeofences(List<PulsateGeofence> geofences) {

        PulsateRealmManager.getInstance().deleteClassFromRealm(PulRealmGeoFenceEntities.class);

        List<PulRealmGeoFenceEntities> newGeofences = new ArrayList<>();
        for(PulsateGeofence geofence : geofences){
            PulRealmGeoFenceEntities geofenceRealm = new PulRealmGeoFenceEntities();
            geofenceRealm.setGuid(geofence.guid);
            // Coordinates are stored in their string form, so 51.5 becomes "51.5", which
            // getGeofenceList parses back.
            geofenceRealm.setLat("" + geofence.lat);
            geofenceRealm.setLng("" + geofence.lng);
            geofenceRealm.setName(geofence.name);
            // If the radius has a fraction, intValue drops it, so 12.9 is stored as 12.
            geofenceRealm.setRadius(Math.round(geofence.radius.intValue()));
            geofenceRealm.setType(geofence.type);
            newGeofences.add(geofenceRealm);
        }

        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(newGeofences);
        realm.commitTransaction();
        realm.close();

    }


}
