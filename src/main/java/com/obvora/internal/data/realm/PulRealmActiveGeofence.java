/*
 * Realm row holding a guid, an integer transition and a long time value. All three are required,
 * and each is exposed through a getter and setter.
 */
package com.obvora.internal.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class PulRealmActiveGeofence extends RealmObject {
    @Required
    private String guid;
    @Required
    private Integer transition;
    @Required
    private Long time;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Integer getTransition() {
        return transition;
    }

    public void setTransition(Integer transition) {
        this.transition = transition;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
