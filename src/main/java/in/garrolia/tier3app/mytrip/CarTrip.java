/*
 * Car-rental form of Trip: holds start and end dates as long values, start and end locations, a
 * trip type, a confirmation number, an agent id and the booking's CarDetails. Every accessor
 * stores or returns its field directly with no checks, so unset strings and details read back as
 * null and unset numbers as 0.
 */
package in.garrolia.tier3app.mytrip;

public class CarTrip implements Trip
{
	String tripType;
	long sDate;
	long eDate;
	String tripStartLoc;
	String tripEndLoc;
	CarDetails cDetails;
	String confirmationNo;
	int mTripAgentId;
	@Override
	public void setStartDate(long date)
	{
		sDate = date;
	}
	@Override
	public long getStartDate()
	{
		return sDate;
	}
	public void setEndDate(long date)
	{
		eDate = date;
	}
	public long getEndDate()
	{
		return eDate;
	}
	@Override
	public void setTripStartLoc(String loc)
	{
		tripStartLoc = loc;
	
	}
	@Override
	public String getTripStartLoc()
	{
		return tripStartLoc;
	}
	@Override
	public void setTripEndLoc(String place)
	{
		tripEndLoc = place;
	}
	@Override
	public String getTripEndLoc()
	{
		return tripEndLoc;
	}
	@Override
	public void setTripType(String type)
	{
		tripType = type;
	}
	@Override
	public String getTripType()
	{
		return tripType;
	}
	public String getConfirmationNo() {
		return confirmationNo;
	}
	public void setConfirmationNo(String cNo) {
		this.confirmationNo = cNo;
	}
	
	public void setmTripAgentId(int mTripAgentId) {
		this.mTripAgentId = mTripAgentId;
	}
	public int getmTripAgentId() {
		return mTripAgentId;
	}
	
	public CarDetails getCarDetails() {
		return cDetails;
	}
	public void setCarDetails(CarDetails details) {
		// The reference passed in is kept, so later changes to that CarDetails show through
		// getCarDetails.
		this.cDetails = details;
	}
	
}
