package com.obvora.internal.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.Required;

/**
 * Realm entity storing an action performed on an Inbox Card.
 * @see #guid <b>The GUID</b> of the <b>Inbox Card</b>
 * @see #occurredAt <b>The Occurred At</b> of the <b>Inbox Card</b>
 * @see #action <b>The Action</b> which has been performed
 */

public class PulRealmActionEntities extends RealmObject {

    @Required
    private String guid;
    @Required
    private String action;
    /**
     * Stored as plain text; no format is enforced here.
     */
    private String occurredAt;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getOccurredAt() {
        return occurredAt;
    }

    public void setOccurredAt(String occurredAt) {
        this.occurredAt = occurredAt;
    }
}
