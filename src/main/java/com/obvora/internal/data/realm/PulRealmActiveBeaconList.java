/*
 * Realm row holding three required string identifiers, id1 to id3. Each is read and written
 * through its own getter and setter.
 */
package com.obvora.internal.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class PulRealmActiveBeaconList extends RealmObject{

    @Required
    private String id1;
    @Required
    private String id2;
    @Required
    private String id3;

    public String getId1() {
        return id1;
    }

    public void setId1(String id1) {
        this.id1 = id1;
    }

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public String getId3() {
        return id3;
    }

    public void setId3(String id3) {
        this.id3 = id3;
    }
}
