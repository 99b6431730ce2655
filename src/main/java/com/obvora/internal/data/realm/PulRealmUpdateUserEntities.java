package com.obvora.internal.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Realm entity storing a pending update of a user property.
 * @see #key <b>The Name</b> of the property, one row per name
 * @see #type <b>The Update Type</b>, sent as the action
 * @see #valueType <b>The Type</b> of the value
 * @see #occuredAt <b>The Time</b> of the update, in seconds
 */

public class PulRealmUpdateUserEntities extends RealmObject {

    @PrimaryKey
    @Required
    private String key;
    private String type;
    private String valueType;
    private String value;
    private long occuredAt;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setOccuredAt(long occuredAt) {
        this.occuredAt = occuredAt;
    }
}
