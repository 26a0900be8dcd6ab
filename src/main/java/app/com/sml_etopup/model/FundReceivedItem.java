/*
 * Keeps the sender's user name and full name with one transfer's amount and time, all as strings
 * fixed at construction.
 */
package app.com.sml_etopup.model;

/**
 * One fund transfer received from another user.
 */
public class FundReceivedItem {

    private String senderUsername;
    private String senderFullName;
    /**
     * amount and dateTime are not parsed here, so how they display follows the reply exactly.
     */
    private String amount;
    private String dateTime;

    public FundReceivedItem(String senderUsername, String senderFullName, String amount,
                            String dateTime) {
        this.senderUsername = senderUsername;
        this.senderFullName = senderFullName;
        this.amount = amount;
        this.dateTime = dateTime;
    }

    public String getSenderUsername() {
        return senderUsername;
    }

    public String getSenderFullName() {
        return senderFullName;
    }

    public String getAmount() {
        return amount;
    }

    public String getDateTime() {
        return dateTime;
    }
}
