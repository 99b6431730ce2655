/*
 * Holds one car booking: type, PNR, pick-up and drop dates, a description, an id, and pick-up and
 * drop addresses of five parts each. The address and description setters ignore null and the text
 * "null" in any letter case, so the earlier value is kept. The address parts start as empty
 * strings and therefore never become null. getPickAddress and getDropAddress join the five parts
 * of each address with single spaces for display.
 */
package in.garrolia.tier3app.mytrip;

public class CarDetails {
	
	/**
	 * carType, carPNR, pickDate, pickTime and dropDate have no initializer and their setters do no
	 * filtering, so they read as null until set.
	 */
	String carType;
	String carPNR;
	String pickDate;
	String pickTime;
	String dropDate;
	/**
	 * Unlike the address parts, description starts as null, and getDescription returns null until
	 * a value other than "null" is set.
	 */
	String description;
	int carId;
	
	
	String pickAddressLine1 = "";
	String pickAddressLine2 = "";
	String pickAddressCity = "";
	String pickAddressCountry = "";
	String pickAddressZip = "";

	
	String dropAddressLine1 = "";
	String dropAddressLine2 = "";
	String dropAddressCity = "";
	String dropAddressCountry = "";
	
	String dropAddressZip = "";
	

	public int getCarId() {
		return carId;
	}
	public void setCarId(int cID) {
		carId = cID;
	}
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public String getCarPNR() {
		return carPNR;
	}
	public void setCarPNR(String carPNR) {
		this.carPNR = carPNR;
	}
	public String getPickDate() {
		return pickDate;
	}
	public void setPickDate(String pickDate) {
		this.pickDate = pickDate;
	}
	public String getPickTime() {
		return pickTime;
	}
	public void setPickTime(String pickTime) {
		this.pickTime = pickTime;
	}
	
	public String getPickAddressLine1() {
		return pickAddressLine1;
	}
	public void setPickAddressLine1(String pickAddressLine1) {
		// For example, passing null, "null" or "NULL" leaves the field at its previous value,
		// which is "" if it was never set.
		if(pickAddressLine1 == null || pickAddressLine1.equalsIgnoreCase("null"))
			return;
		this.pickAddressLine1 = pickAddressLine1;
	}
	public String getPickAddressLine2() {
		return pickAddressLine2;
	}
	public void setPickAddressLine2(String pickAddressLine2) {
		if(pickAddressLine2 == null || pickAddressLine2.equalsIgnoreCase("null"))
			return;
		this.pickAddressLine2 = pickAddressLine2;
	}
	public String getPickAddressCity() {
		return pickAddressCity;
	}
	public void setPickAddressCity(String pickAddressCity) {
		if(pickAddressCity == null || pickAddressCity.equalsIgnoreCase("null"))
			return;
		this.pickAddressCity = pickAddressCity;
	}
	public String getPickAddressCountry() {
		return pickAddressCountry;
	}
	public void setPickAddressCountry(String pickAddressCountry) {
		if(pickAddressCountry == null || pickAddressCountry.equalsIgnoreCase("null"))
			return;
		this.pickAddressCountry = pickAddressCountry;
	}
	public String getPickAddressZip() {
		return pickAddressZip;
	}
	public void setPickAddressZip(String pickAddressZip) {
		if(pickAddressZip == null || pickAddressZip.equalsIgnoreCase("null"))
			return;
		this.pickAddressZip = pickAddressZip;
	}
	
	public String getPickAddress()
	{
		// Empty parts still get their separator: if only line1 is set to "12 Main St", the result
		// is "12 Main St" followed by four spaces.
		return pickAddressLine1 + " " + pickAddressLine2 + " " + pickAddressCity+ " " + pickAddressCountry + " " + pickAddressZip; 
	}
	

	public String getDropAddressLine1() {
		return dropAddressLine1;
	}
	public void setDropAddressLine1(String dropAddressLine1) {
		if(dropAddressLine1 == null || dropAddressLine1.equalsIgnoreCase("null"))
			return;
		this.dropAddressLine1 = dropAddressLine1;
	}
	public String getDropAddressLine2() {
		return dropAddressLine2;
	}
	public void setDropAddressLine2(String dropAddressLine2) {
		if(dropAddressLine2 == null || dropAddressLine2.equalsIgnoreCase("null"))
			return;
		this.dropAddressLine2 = dropAddressLine2;
	}
	public String getDropAddressCity() {
		return dropAddressCity;
	}
	public void setDropAddressCity(String dropAddressCity) {
		if(dropAddressCity == null || dropAddressCity.equalsIgnoreCase("null"))
			return;
		this.dropAddressCity = dropAddressCity;
	}
	public String getDropAddressCountry() {
		return dropAddressCountry;
	}
	public void setDropAddressCountry(String dropAddressCountry) {
		if(dropAddressCountry == null || dropAddressCountry.equalsIgnoreCase("null"))
			return;
		this.dropAddressCountry = dropAddressCountry;
	}
	public String getDropAddressZip() {
		return dropAddressZip;
	}
	public void setDropAddressZip(String dropAddressZip) {
		if(dropAddressZip == null || dropAddressZip.equalsIgnoreCase("null"))
			return;
		this.dropAddressZip = dropAddressZip;
	}
	
public String getDropAddress()
{
	// Joins the drop fields the same way getPickAddress joins the pick-up fields, with the same
	// trailing spaces when parts are empty.
	return dropAddressLine1 + " " + dropAddressLine2 + " " + dropAddressCity+ " " + dropAddressCountry + " " + dropAddressZip; 
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		if(description == null || description.equalsIgnoreCase("null"))
			return;
		this.description = description;
	}
	public String getDropDate() {
		return dropDate;
	}
	public void setDropDate(String dropDate) {
		// dropDate is stored as given, with none of the "null" filtering the address setters
		// apply.
		this.dropDate = dropDate;
	}

	
}
