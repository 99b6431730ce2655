package in.garrolia.tier3app.classes;

/**
 * A hotel of the HotelMaster table: its row id, the server's hotel id, name, city, address lines
 * and country ISO code.
 */
public class HotelMaster {
	int _id;
	String hId;
	String hName;
	String hCity;
	String hAdr1;
	String hAdr2;
	String hCountryIso;

	public void set_id(int _id) {
		this._id = _id;
	}

	public String gethId() {
		return hId;
	}

	public void sethId(String hId) {
		this.hId = hId;
	}

	public String gethName() {
		return hName;
	}

	public void sethName(String hName) {
		this.hName = hName;
	}

	public String gethCity() {
		return hCity;
	}

	public void sethCity(String hCity) {
		this.hCity = hCity;
	}

	public String gethAdr1() {
		return hAdr1;
	}

	public void sethAdr1(String hAdr1) {
		this.hAdr1 = hAdr1;
	}

	public String gethAdr2() {
		return hAdr2;
	}

	public void sethAdr2(String hAdr2) {
		this.hAdr2 = hAdr2;
	}

	public String gethCountryIso() {
		return hCountryIso;
	}

	public void sethCountryIso(String hCountryIso) {
		this.hCountryIso = hCountryIso;
	}
}
