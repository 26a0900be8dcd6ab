/*
 * Has no constructor or setters. Gson sets the private fields by reflection, so renaming a field
 * leaves it null instead of failing.
 */
package app.com.sml_etopup.model;

/**
 * One operator's commission slab, read by Gson from the "er_android_MySlab" array; the field
 * names are the JSON keys.
 */
public class CommissionItem {

    private String operatorId;
    private String operatorName;
    private String commission;

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getCommission() {
        return commission;
    }
}
