/*
 * Holds an operator name, a rate and a commission, all fixed in the constructor.
 */
package app.com.sml_etopup.model;

/**
 * One operator's row of the commission list; the commission is shown with its "%".
 */
public class CommissionRow {

    private String operatorName;
    private String rate;
    private String commission;

    /**
     * Arguments go in name, rate, commission order. All three are Strings, so a swap still
     * compiles.
     */
    public CommissionRow(String operatorName, String rate, String commission) {
        this.operatorName = operatorName;
        this.rate = rate;
        this.commission = commission;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getCommission() {
        return commission;
    }
}
