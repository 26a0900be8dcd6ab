/*
 * Keeps one reversed top-up's texts for a report row; the constructor stores all six values once
 * and the getters return mobile title, name, amount, time and status as given, with no parsing or
 * checks.
 */
package app.com.sml_etopup.model;

/**
 * One reversed top-up; the title is the topped-up mobile number.
 */
public class ReversedReport {

    private String transactionId;
    private String title;
    private String fullName;
    /**
     * Amount is text, so any number format passes through untouched; a caller doing arithmetic
     * must parse it itself.
     */
    private String amount;
    private String dateTime;
    private String status;

    public ReversedReport(String transactionId, String title, String fullName, String amount,
                          String dateTime, String status) {
        this.transactionId = transactionId;
        this.title = title;
        this.fullName = fullName;
        this.amount = amount;
        this.dateTime = dateTime;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAmount() {
        return amount;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getStatus() {
        return status;
    }
}
