/*
 * Holds one hotel booking's id, name, city, check-in and check-out text, two address lines and
 * country code, each with a plain getter and setter.
 */
package in.garrolia.tier3app.mytrip;

public class HotelDetails {
	int htlId;
	String htlName;
	String htlCheckIn;
	String htlCheckOut;
	String htlCity;
	String htlAdr1;
	String htlAdr2;
	String htlCountryIso;

	
	public int getHtlId() {
		return htlId;
	}
	public void setHtlId(int htlId) {
		this.htlId = htlId;
	}
	public String getHtlName() {
		// The name, city, check-in and check-out getters return an empty string when the field is
		// unset, so callers can display them without a null check.
		if(htlName == null)
			return "";
		return htlName;
	}
	public void setHtlName(String htlName) {
		this.htlName = htlName;
	}
	public String getHtlCity() {
		if(htlCity == null)
			return "";
		return htlCity;
	}
	public void setHtlCity(String htlPlace) {
		this.htlCity = htlPlace;
	}
	public String getHtlCheckIn() {
		if(htlCheckIn == null)
			return "";
		return htlCheckIn;
	}
	public void setHtlCheckIn(String htlCheckIn) {
		this.htlCheckIn = htlCheckIn;
	}
	public String getHtlCheckOut() {
		if(htlCheckOut == null)
			return "";
		return htlCheckOut;
	}
	public void setHtlCheckOut(String htlChecklOut) {
		this.htlCheckOut = htlChecklOut;
	}
	/**
	 * Unlike the getters above, the address and country getters return null when the field is
	 * unset.
	 */
	public String getHtlAdr1() {
		return htlAdr1;
	}
	public void setHtlAdr1(String htlAdr1) {
		this.htlAdr1 = htlAdr1;
	}
	public String getHtlAdr2() {
		return htlAdr2;
	}
	public void setHtlAdr2(String htlAdr2) {
		this.htlAdr2 = htlAdr2;
	}
	public String getHtlCountryIso() {
		return htlCountryIso;
	}
	public void setHtlCountryIso(String htlCountryIso) {
		this.htlCountryIso = htlCountryIso;
	}
	
}
