/*
 * Models one hotel stay as a Trip: the shared location, type and start-date fields plus an end
 * date, a confirmation number, an agent id and a single HotelDetails record. The end date,
 * confirmation number and agent id are not part of the Trip interface, so callers need the
 * HotelTrip type to reach them.
 */
package in.garrolia.tier3app.mytrip;

public class HotelTrip implements Trip {

	String tripStartLoc;
	String tripEndLoc;
	String tripType;
	long   sDate;
	long   eDate;
	String confirmationNo;
	int mTripAgentId;

	/**
	 * Starts as a blank record, so getHotelDetails returns non-null unless setHotelDetails is
	 * given null; the setter stores the caller's object itself.
	 */
	HotelDetails hotelDetails = new HotelDetails();
	
	public int getmTripAgentId() {
		return mTripAgentId;
	}

	public void setmTripAgentId(int mTripAgentId) {
		this.mTripAgentId = mTripAgentId;
	}
	
	public void setHotelDetails(HotelDetails hDetails)
	{
		hotelDetails =hDetails;
	}
	
	public HotelDetails getHotelDetails()
	{
		return hotelDetails;
	}
	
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

	public String getConfirmationNo() {
		return confirmationNo;
	}

	public void setConfirmationNo(String confirmationNo) {
		this.confirmationNo = confirmationNo;
	}
}
