/*
 * Holds one flight segment: flight number, airline name and IATA code, PNR, departure and arrival
 * details, booking class, refundability, duration, several numeric ids and a list of stops. The
 * departure and arrival details are city, time, gate, terminal, city code, airport code and
 * airport name. Most fields parallel the columns of the FlightDetails table that DBHelper creates.
 * Every String getter returns "" instead of null, so callers can display or concatenate values
 * without null checks. The setters store what they are given, except setmPnr, which filters, and
 * setmIsRefundable, which converts.
 */
package in.garrolia.tier3app.mytrip;

import java.util.ArrayList;

public class FlightDetails {

	String mFlightName;
	String mFlightNumber;
	String mFlightIataCode;
	String mPnr;
	String mDepartureTime;
	String mDepartureCity;
	String mArrivalTime;
	String mArrivalCity;
	String mDepartureGate;
	String mArrivalGate;
	String mDepartureTerminal;
	String mArrivalTerminal;
	String mBookingClass;
	/**
	 * The numeric ids are primitives, so an id that was never set reads as 0.
	 */
	long mFlightStatFlightId;
	boolean mIsRefundable;
	String mDepartureCityCode;
	String mDepartureAirportCode;
	String mArrivalCityCode;
	String mArrivalAirportCode;
	String mDepartureAirportName;
	String mArrivalAirportName;
	long mFlightDuration;
	long mServerFlightId;
	int _id;
	/**
	 * Starts as an empty list, so getStops returns a list that is not null unless setStops is
	 * given null.
	 */
	ArrayList<String> stops = new ArrayList<String>();
	
	long mSegmentId;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}
	
	public String getmFlightName() {
		// Each String getter in this class maps null to "" the same way.
		if (mFlightName == null)
			return "";
		else
			return mFlightName;
	}

	public void setmFlightName(String mFlightName) {
		this.mFlightName = mFlightName;
	}

	public String getmFlightNumber() {
		if (mFlightNumber == null)
			return "";
		else
			return mFlightNumber;
	}

	public void setmFlightNumber(String mFlightNumber) {
		this.mFlightNumber = mFlightNumber;
	}

	public String getmFlightIataCode() {
		if (mFlightIataCode == null)
			return "";
		else
			return mFlightIataCode;
	}

	public void setmFlightIataCode(String mFlightIataCode) {
		this.mFlightIataCode = mFlightIataCode;
	}

	public String getmPnr() {
		if (mPnr == null)
			return "";
		else
			return mPnr;
	}

	public void setmPnr(String mPnr) {
		// The argument must not be null, because trim is called on it. A value such as " NULL "
		// matches after trimming and is dropped, keeping the old PNR. Any other value is stored
		// untrimmed, so " AB12 " keeps its spaces.
		if(mPnr.trim().equalsIgnoreCase("null"))
			return;
		this.mPnr = mPnr;
	}

	public String getmDepartureCity() {
		if (mDepartureCity == null)
			return "";
		else
			return mDepartureCity;
	}

	public void setmDepartureCity(String mDepartureCity) {
		this.mDepartureCity = mDepartureCity;
	}

	public String getmDepartureTime() {
		if (mDepartureTime == null)
			return "";
		else
			return mDepartureTime;
	}

	public void setmDepartureTime(String mDepartureTime) {
		this.mDepartureTime = mDepartureTime;
	}

	public String getmArrivalCity() {
		if (mArrivalCity == null)
			return "";
		else
			return mArrivalCity;
	}

	public void setmArrivalCity(String mArrivalCity) {
		this.mArrivalCity = mArrivalCity;
	}

	public String getmArrivalTime() {
		if (mArrivalTime == null)
			return "";
		else
			return mArrivalTime;
	}

	public void setmArrivalTime(String mArrivalTime) {
		this.mArrivalTime = mArrivalTime;
	}

	public String getmDepartureGate() {
		if (mDepartureGate == null)
			return "";
		else
			return mDepartureGate;
	}

	public void setmDepartureGate(String mDepartureGate) {
		this.mDepartureGate = mDepartureGate;
	}

	public String getmArrivalGate() {

		if (mArrivalGate == null)
			return "";
		else
			return mArrivalGate;
	}

	public void setmArrivalGate(String mArrivalGate) {
		this.mArrivalGate = mArrivalGate;
	}

	public String getmDepartureTerminal() {
		if (mDepartureTerminal == null)
			return "";
		else
			return mDepartureTerminal;
	}

	public void setmDepartureTerminal(String mDepartureTerminal) {
		this.mDepartureTerminal = mDepartureTerminal;
	}

	public String getmArrivalTerminal() {
		if (mArrivalTerminal == null)
			return "";
		else
			return mArrivalTerminal;
	}

	public void setmArrivalTerminal(String mArrivalTerminal) {
		this.mArrivalTerminal = mArrivalTerminal;
	}

	public String getmBookingClass() {
		if (mBookingClass == null)
			return "";
		else
			return mBookingClass;
	}

	public void setmBookingClass(String mBookingClass) {
		this.mBookingClass = mBookingClass;
	}

	public boolean getmIsRefundable() {
		return mIsRefundable;
	}

	public void setmIsRefundable(int mIsRefundable) {
		// Any nonzero value counts as true: 0 gives false, while 1 or -1 gives true. The setter
		// takes an int in the same form as the INTEGER is_refundable column, while the getter
		// returns a boolean.
		if (mIsRefundable == 0)
			this.mIsRefundable = false;
		else
			this.mIsRefundable = true;
	}

	public String getmDepartureCityCode() {
		if (mDepartureCityCode == null)
			return "";
		else
			return mDepartureCityCode;
	}

	public void setmDepartureCityCode(String mDepartureCode) {
		// The parameter is named mDepartureCode, but the value is stored in mDepartureCityCode.
		this.mDepartureCityCode = mDepartureCode;
	}

	public String getmDepartureAirportCode() {
		if (mDepartureAirportCode == null)
			return "";
		else
			return mDepartureAirportCode;
	}

	public void setmDepartureAirportCode(String mDepartureAirportCode) {
		this.mDepartureAirportCode = mDepartureAirportCode;
	}

	public String getmArrivalCityCode() {

		if (mArrivalCityCode == null)
			return "";
		else
			return mArrivalCityCode;
	}

	public void setmArrivalCityCode(String mArrivalCode) {
		// The parameter is named mArrivalCode, but the value is stored in mArrivalCityCode.
		this.mArrivalCityCode = mArrivalCode;
	}

	public String getmArrivalAirportCode() {
		if (mArrivalAirportCode == null)
			return "";
		else
			return mArrivalAirportCode;
	}

	public void setmArrivalAirportCode(String mArrivalAirportCode) {
		this.mArrivalAirportCode = mArrivalAirportCode;
	}

	public String getmDepartureAirportName() {
		if (mDepartureAirportName == null)
			return "";
		else
			return mDepartureAirportName;
	}

	public void setmDepartureAirportName(String mDepartureAirportName) {
		this.mDepartureAirportName = mDepartureAirportName;
	}

	public String getmArrivalAirportName() {
		if (mArrivalAirportName == null)
			return "";
		else
			return mArrivalAirportName;
	}

	public void setmArrivalAirportName(String mArrivalAirportName) {
		this.mArrivalAirportName = mArrivalAirportName;
	}

	public long getmServerFlightId() {
		return mServerFlightId;
	}

	public void setmServerFlightId(long mServerFlightId) {
		this.mServerFlightId = mServerFlightId;
	}

	public long getmFlightStatFlightId() {
		return mFlightStatFlightId;
	}

	public void setmFlightStatFlightId(long mFlightStatFlightId) {
		this.mFlightStatFlightId = mFlightStatFlightId;
	}

	/**
	 * @return the mFlightDuration
	 */
	public long getmFlightDuration() {
		return mFlightDuration;
	}

	/**
	 * @param mFlightDuration
	 *            the mFlightDuration to set
	 */
	public void setmFlightDuration(long mFlightDuration) {
		this.mFlightDuration = mFlightDuration;
	}

	/**
	 * @return the stops
	 */
	public ArrayList<String> getStops() {
		// Returns the held list itself, so adding to the result changes this object's stops.
		return stops;
	}

	/**
	 * @param stops
	 *            the stops to set
	 */
	public void setStops(ArrayList<String> stops) {
		// The given list is kept by reference; passing null makes getStops return null.
		this.stops = stops;
	}

	/**
	 * @return the mSegmentId
	 */
	public long getmSegmentId() {
		return mSegmentId;
	}

	/**
	 * @param mSegmentId the mSegmentId to set
	 */
	public void setmSegmentId(long mSegmentId) {
		this.mSegmentId = mSegmentId;
	}

}
