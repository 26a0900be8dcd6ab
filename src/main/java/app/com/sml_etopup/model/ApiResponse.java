/*
 * Holds one report row as fifteen strings, passed through as received with no conversion or checks
 * and never changed afterwards, since there are no setters.
 */
package app.com.sml_etopup.model;

/**
 * One row of the top-up report. The transaction id is also the transaction number shown
 * to the user, and the dispute and pending-status requests send it back.
 */
public class ApiResponse {

    private String transactionId;
    private String username;
    private String fullName;
    private String operator;
    private String mobile;
    private String mobileTopup;
    private String transDate;
    /**
     * amount and deductedAmount are kept as text, so any arithmetic or comparison has to parse
     * them first; a value that is not a number fails there, not here.
     */
    private String amount;
    private String deductedAmount;
    private String province;
    private String mot;
    private String operatorTransId;
    /**
     * status is the server's raw text and is compared as given, so its case and spelling come from
     * the reply.
     */
    private String status;
    private String apiType;
    private String comment;

    /**
     * All fifteen parameters are Strings, so two swapped arguments still compile and only show up
     * as wrong values on screen. Callers must follow this exact order.
     */
    public ApiResponse(String transactionId, String username, String fullName, String operator,
                       String mobile, String mobileTopup, String transDate, String amount,
                       String deductedAmount, String province, String mot, String operatorTransId,
                       String status, String apiType, String comment) {
        this.transactionId = transactionId;
        this.username = username;
        this.fullName = fullName;
        this.operator = operator;
        this.mobile = mobile;
        this.mobileTopup = mobileTopup;
        this.transDate = transDate;
        this.amount = amount;
        this.deductedAmount = deductedAmount;
        this.province = province;
        this.mot = mot;
        this.operatorTransId = operatorTransId;
        this.status = status;
        this.apiType = apiType;
        this.comment = comment;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getOperator() {
        return operator;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobileTopup() {
        return mobileTopup;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getDeductedAmount() {
        return deductedAmount;
    }

    public String getProvince() {
        return province;
    }

    public String getMot() {
        return mot;
    }

    public String getOperatorTransId() {
        return operatorTransId;
    }

    public String getStatus() {
        return status;
    }

    public String getApiType() {
        return apiType;
    }

    public String getComment() {
        return comment;
    }

    /**
     * This returns the same field as getTransactionId, so the two getters always agree.
     */
    public String getTransactionNo() {
        return transactionId;
    }
}
