package in.garrolia.tier3app.flightstat;

/**
 * A flight found by GetTripDetail, held until the user adds it as a manual booking. Dates are the
 * server's text; the flight id is the airline code and the flight number is the airline code
 * followed by the number.
 */
public class AddFlightManual {

	String arrivalAirportFsCode;
	String arrivalAirportName;
	String arrivalDate;
	String departureAirportFsCode;
	String departureAirportName;
	String departureDate;
	String flightId;
	String flightNumber;
	String airlineName;
	public String getArrivalAirportFsCode() {
		return arrivalAirportFsCode;
	}
	public void setArrivalAirportFsCode(String arrivalAirportFsCode) {
		this.arrivalAirportFsCode = arrivalAirportFsCode;
	}
	public String getArrivalAirportName() {
		return arrivalAirportName;
	}
	public void setArrivalAirportName(String arrivalAirportName) {
		this.arrivalAirportName = arrivalAirportName;
	}
	public String getArrivalDate() {
		return arrivalDate;
	}
	public void setArrivalDate(String arrivalDate) {
		this.arrivalDate = arrivalDate;
	}
	public String getDepartureAirportFsCode() {
		return departureAirportFsCode;
	}
	public void setDepartureAirportFsCode(String departureAirportFsCode) {
		this.departureAirportFsCode = departureAirportFsCode;
	}
	public String getDepartureAirportName() {
		return departureAirportName;
	}
	public void setDepartureAirportName(String departureAirportName) {
		this.departureAirportName = departureAirportName;
	}
	public String getDepartureDate() {
		return departureDate;
	}
	public void setDepartureDate(String departureDate) {
		this.departureDate = departureDate;
	}
	public String getFlightId() {
		return flightId;
	}
	public void setFlightId(String flightId) {
		this.flightId = flightId;
	}
	public String getFlightNumber() {
		return flightNumber;
	}
	public void setFlightNumber(String flightNumber) {
		this.flightNumber = flightNumber;
	}
	public String getAirlineName() {
		return airlineName;
	}
	public void setAirlineName(String airlineName) {
		this.airlineName = airlineName;
	}
}
