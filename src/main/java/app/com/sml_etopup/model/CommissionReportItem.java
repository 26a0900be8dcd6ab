/*
 * Stores one commission report row as nine strings, set once in the constructor and read through
 * getters; no parsing is done here.
 */
package app.com.sml_etopup.model;

/**
 * One row of the commission report.
 */
public class CommissionReportItem {

    private String fullName;
    private String mobile;
    private String uname;
    private String userType;
    private String operator;
    /**
     * commissionAmount, amount and deductedAmount stay as text; totals or sorting need them parsed
     * first.
     */
    private String commissionAmount;
    private String dateTime;
    private String amount;
    private String deductedAmount;

    /**
     * All nine parameters are Strings in a fixed order, so a swapped pair, such as amount and
     * deductedAmount, compiles and only shows up as wrong values.
     */
    public CommissionReportItem(String fullName, String mobile, String uname, String userType,
                                String operator, String commissionAmount, String dateTime,
                                String amount, String deductedAmount) {
        this.fullName = fullName;
        this.mobile = mobile;
        this.uname = uname;
        this.userType = userType;
        this.operator = operator;
        this.commissionAmount = commissionAmount;
        this.dateTime = dateTime;
        this.amount = amount;
        this.deductedAmount = deductedAmount;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUname() {
        return uname;
    }

    public String getUserType() {
        return userType;
    }

    public String getOperator() {
        return operator;
    }

    public String getCommissionAmount() {
        return commissionAmount;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getAmount() {
        return amount;
    }

    public String getDeductedAmount() {
        return deductedAmount;
    }
}
