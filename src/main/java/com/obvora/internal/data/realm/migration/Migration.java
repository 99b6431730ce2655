/*
 * Upgrades the Realm schema one step at a time. Each block runs only when oldVersion equals its
 * step and then increments oldVersion, so a database at version 0 passes through all three blocks
 * in one call. Step 0 adds a table of three required string ids, step 1 turns occurredAt on action
 * entities from a long into a String, and step 2 adds a geofence table with a required guid,
 * transition and time. newVersion is never read.
 */
package com.obvora.internal.data.realm.migration;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Realm schema migration, applied step by step from the stored version.
 */
public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();

        if (oldVersion == 0) {
            schema.create("PulRealmActiveBeaconList")
                .addField("id1", String.class, FieldAttribute.REQUIRED)
                .addField("id2", String.class, FieldAttribute.REQUIRED)
                .addField("id3", String.class, FieldAttribute.REQUIRED);
            // Incrementing here lets the next if-block run within the same call.
            oldVersion++;
        }

        if (oldVersion == 1)
        {


            // occurredAt changes from long to String
            schema.get("PulRealmActionEntities")
                .addField("occuredAtTemp", String.class)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        // Copies the long as its decimal text, e.g. 1500 becomes "1500"; the old
                        // field is then removed and occuredAtTemp is renamed to take its place.
                        obj.set("occuredAtTemp", ""+ obj.getLong("occurredAt"));
                    }
                })
                .removeField("occurredAt")
                .renameField("occuredAtTemp", "occurredAt");
            oldVersion++;

        }

        if (oldVersion == 2) {

            schema.create("PulRealmActiveGeofence")
                .addField("guid", String.class, FieldAttribute.REQUIRED)
                .addField("transition", Integer.class, FieldAttribute.REQUIRED)
                .addField("time", Long.class, FieldAttribute.REQUIRED);
            oldVersion++;
        }
    }

}
