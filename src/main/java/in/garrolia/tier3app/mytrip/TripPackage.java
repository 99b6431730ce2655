package in.garrolia.tier3app.mytrip;

import java.util.ArrayList;

/**
 * One trip of the GetTrips answer: its id, dates and places as the server sends them, and the
 * flight, hotel and car bookings it is made of, in the order they were added.
 */
public class TripPackage {
	int tripId;
	String startDate;
	String endDate;
	String fromLoc;
	String toLoc;
	ArrayList<Trip> alPackage = new ArrayList<Trip>();

	public void setTripId(int tripId) {
		this.tripId = tripId;
	}

	/**
	 * Kept as the server's "MM-dd-yyyy HH:mm" text.
	 */
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getFromLoc() {
		return fromLoc;
	}

	public void setFromLoc(String fromLoc) {
		this.fromLoc = fromLoc;
	}

	public String getToLoc() {
		return toLoc;
	}

	public void setToLoc(String toLoc) {
		this.toLoc = toLoc;
	}

	public void addTrips(Trip trip) {
		alPackage.add(trip);
	}

	public ArrayList<Trip> getAlPackage() {
		return alPackage;
	}
}
