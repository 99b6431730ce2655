/*
 * Holds a country's numeric id, ISO code, ISD code and name. The setters store values unchanged,
 * null included.
 */
package in.garrolia.tier3app.classes;

public class Countries {
    int cntIds;
    String cntCountryIsoCode;
    String cntCountryIsdCode;
    String cntCountryName;

    /**
     * The getter and setter pair named cIds reads and writes the field cntIds.
     */
    public int getcIds() {
        return cntIds;
    }

    public void setcIds(int cIds) {
        this.cntIds = cIds;
    }

    public String getCntCountryName() {
        return cntCountryName;
    }

    public void setCntCountryName(String cntCountryName) {
        this.cntCountryName = cntCountryName;
    }

    public String getCntCountryIsdCode() {
        return cntCountryIsdCode;
    }

    public void setCntCountryIsdCode(String cntCountryIsdCode) {
        this.cntCountryIsdCode = cntCountryIsdCode;
    }

    public String getCntCountryIsoCode() {
        return cntCountryIsoCode;
    }

    public void setCntCountryIsoCode(String cntCountryIsoCode) {
        this.cntCountryIsoCode = cntCountryIsoCode;
    }

    /**
     * Returns only the name, or null if no name was set.
     */
    @Override
    public String toString() {
        return cntCountryName;
    }
}
