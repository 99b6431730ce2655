/*
 * Holds an airline's IATA code, name and phone number; the accessors store and return them
 * unchanged, and unset fields read as null.
 */
package in.garrolia.tier3app.flightstat;

public class FlightStatAirlines {

	String iataCode;
	String flightName;
	String phone;
	public String getIataCode() {
		return iataCode;
	}
	public void setIataCode(String iataCode) {
		this.iataCode = iataCode;
	}
	public String getFlightName() {
		return flightName;
	}
	public void setFlightName(String flightName) {
		this.flightName = flightName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
