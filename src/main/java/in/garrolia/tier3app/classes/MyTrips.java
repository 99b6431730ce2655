/*
 * Links a trip id, a date and an agent id to a Trip object that holds the trip's details. Values
 * are stored as given.
 */
package in.garrolia.tier3app.classes;

import in.garrolia.tier3app.mytrip.Trip;

public class MyTrips {
    int mTripId;
    String mTripDate;
    int mAgentId;
    Trip tripDetails;

    public int getmTripId() {
        return mTripId;
    }

    public void setmTripId(int mTripId) {
        this.mTripId = mTripId;
    }

    public Trip getTripDetails() {
        return tripDetails;
    }

    public void setTripDetails(Trip tripDetails) {
        this.tripDetails = tripDetails;
    }

    /**
     * The date is a plain String, and no format is checked or parsed.
     */
    public String getmTripDate() {
        return mTripDate;
    }

    public void setmTripDate(String mTripDate) {
        this.mTripDate = mTripDate;
    }

    public int getmAgentId() {
        return mAgentId;
    }

    public void setmAgentId(int mAgentId) {
        this.mAgentId = mAgentId;
    }
}
