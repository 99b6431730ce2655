package in.garrolia.tier3app.classes;

public class Agents {
    int _id;
    int agentId;
    String agentName;
    String agentCountry;
    String agentState;
    String agentCity;
    String agentAdr1;
    String agentAdr2;
    String agentPhone;
    String agentMobile;
    String agentPincode;
    String agentEMail;
    String agentFB;
    String agentTW;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getAgentId() {
        return agentId;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    /**
     * Returns null when no name is stored. Otherwise it trims again, which also covers values
     * written straight to the package-private field.
     */
    public String getAgentName() {
        if (agentName == null)
            return null;
        else
            return agentName.trim();
    }

    /**
     * For example, " Asha " is stored as "Asha". A null argument leaves the previous name in
     * place.
     */
    public void setAgentName(String agentName) {
        if (agentName != null)
            this.agentName = agentName.trim();
    }

    public String getAgentCountry() {
        if (agentCountry == null)
            return null;
        else
            return agentCountry.trim();
    }

    public void setAgentCountry(String agentCountry) {
        if (agentCountry != null)
            this.agentCountry = agentCountry.trim();
    }

    /**
     * Returns the stored value unchanged. Trimming happens only when the value is set.
     */
    public String getAgentState() {
        return agentState;
    }

    public void setAgentState(String agentState) {
        if (agentState != null)
            this.agentState = agentState.trim();
    }

    public String getAgentCity() {
        return agentCity;
    }

    public void setAgentCity(String agentCity) {
        if (agentCity != null)
            this.agentCity = agentCity.trim();
    }

    public String getAgentAdr1() {
        return agentAdr1;
    }

    /**
     * Stores the value exactly as given, without trimming.
     */
    public void setAgentAdr1(String agentAdr1) {
        if (agentAdr1 != null)
            this.agentAdr1 = agentAdr1;
    }

    public String getAgentAdr2() {
        return agentAdr2;
    }

    public void setAgentAdr2(String agentAdr2) {
        if (agentAdr2 != null)
            this.agentAdr2 = agentAdr2.trim();
    }

    public String getAgentPhone() {
        return agentPhone;
    }

    public void setAgentPhone(String agentPhone) {
        if (agentPhone != null)
            this.agentPhone = agentPhone.trim();
    }

    public String getAgentMobile() {
        return agentMobile;
    }

    public void setAgentMobile(String agentMobile) {
        // Stores the value exactly as given, without trimming.
        if (agentMobile != null)
            this.agentMobile = agentMobile;
    }

    public String getAgentPincode() {
        return agentPincode;
    }

    public void setAgentPincode(String agentPincode) {
        if (agentPincode != null)
            this.agentPincode = agentPincode.trim();
    }

    public String getAgentEMail() {
        return agentEMail;
    }

    public void setAgentEMail(String agentEMail) {
        if (agentEMail != null)
            this.agentEMail = agentEMail.trim();
    }

    public String getAgentFB() {
        return agentFB;
    }

    public void setAgentFB(String agentFB) {
        if (agentFB != null)
            this.agentFB = agentFB.trim();
    }

    public String getAgentTW() {
        return agentTW;
    }

    public void setAgentTW(String agentTW) {
        if (agentTW != null)
            this.agentTW = agentTW.trim();
    }

    /**
     * Expects a name to have been stored, because trim is called on agentName with no null check.
     */
    public String toString() {
        return agentName.trim();
    }
}
