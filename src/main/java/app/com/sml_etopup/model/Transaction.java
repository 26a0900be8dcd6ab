/*
 * Stores one wallet transaction's seven texts for the transaction report; the constructor sets
 * them once and each getter returns its value unchanged, so formatting and any amount arithmetic
 * stay with the caller.
 */
package app.com.sml_etopup.model;

/**
 * One wallet transaction of the transaction report.
 */
public class Transaction {

    private String transactionNo;
    private String fullName;
    private String username;
    private String amount;
    private String dateTime;
    /**
     * transactionType is free text; no values are checked or mapped here.
     */
    private String transactionType;
    private String description;

    /**
     * All seven parameters are strings in field order, so a swapped pair at a call site compiles
     * and only shows up as wrong columns on screen.
     */
    public Transaction(String transactionNo, String fullName, String username, String amount,
                       String dateTime, String transactionType, String description) {
        this.transactionNo = transactionNo;
        this.fullName = fullName;
        this.username = username;
        this.amount = amount;
        this.dateTime = dateTime;
        this.transactionType = transactionType;
        this.description = description;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUsername() {
        return username;
    }

    public String getAmount() {
        return amount;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getDescription() {
        return description;
    }
}
