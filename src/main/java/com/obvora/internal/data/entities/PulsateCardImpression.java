/*
 * Plain holder for one card impression: a guid, an action name and the time it occurred, all kept
 * as strings.
 */
package com.obvora.internal.data.entities;

public class PulsateCardImpression {
    public String guid;
    public String action;
    public String occurred_at;

    public PulsateCardImpression(){}

    public PulsateCardImpression(String guid, String action, String occurred_at){
        this.guid = guid;
        this.action = action;
        this.occurred_at = occurred_at;
    }
}
