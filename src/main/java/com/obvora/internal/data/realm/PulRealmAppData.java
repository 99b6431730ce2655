package com.obvora.internal.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.Required;

/**
 * Holds the app name last stored in the Realm Database
 */

public class PulRealmAppData extends RealmObject {
    /**
     * Realm rejects a null app name on save.
     */
    @Required
    private String appName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
