/*
 * Common contract for flight and hotel trips: a start date, start and end places, and a trip type.
 */
package in.garrolia.tier3app.mytrip;

public interface Trip {
	public void setStartDate(long date);
	public long getStartDate();
	public void setTripStartLoc(String place);
	public String getTripStartLoc();
	public void setTripEndLoc(String place);
	public String getTripEndLoc();
	public void setTripType(String type);
	public String getTripType();
}
