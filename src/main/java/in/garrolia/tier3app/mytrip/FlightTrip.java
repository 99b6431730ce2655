/*
 * Models one flight trip: the Trip fields (start and end places, trip type, start date) plus an
 * end date, an agent id and the flights that make up the trip, kept in the order addFlight is
 * called. The end date and agent id are not part of the Trip interface, so callers need the
 * FlightTrip type to reach them.
 */
package in.garrolia.tier3app.mytrip;

import java.util.ArrayList;

public class FlightTrip implements Trip{

	String tripStartLoc;
	String tripEndLoc;
	String tripType;
	long   sDate;
	long   eDate;
	int    mTripAgentId;

	/**
	 * getFlightTrip returns this same list, so any change a caller makes to it changes the trip.
	 */
	ArrayList<FlightDetails> flightTrip = new ArrayList<FlightDetails>();

	@Override
	public void setStartDate(long date) {
		sDate = date;
	}

	@Override
	public long getStartDate() {
		return sDate;
	}

	public void setEndDate(long date) {
		eDate = date;
	}

	public long getEndDate() {
		return eDate;
	}

	@Override
	public void setTripStartLoc(String loc) {
		tripStartLoc = loc;
	}

	@Override
	public String getTripStartLoc() {
		return tripStartLoc;
	}

	@Override
	public void setTripEndLoc(String place) {
		tripEndLoc = place;
	}

	@Override
	public String getTripEndLoc() {
		return tripEndLoc;
	}

	@Override
	public void setTripType(String type) {
		tripType = type;		
	}

	@Override
	public String getTripType() {
		return tripType;
	}

	public void addFlight(FlightDetails sf)
	{
		flightTrip.add(sf);
	}

	public ArrayList<FlightDetails> getFlightTrip()
	{
		return flightTrip;
	}

	public void setmTripAgentId(int mTripAgentId) {
		this.mTripAgentId = mTripAgentId;
	}

	public int getmTripAgentId() {
		return mTripAgentId;
	}
}
