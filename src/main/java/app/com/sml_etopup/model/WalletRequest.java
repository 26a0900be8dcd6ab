/*
 * Keeps one wallet top-up request's nine texts for the wallet request report; the constructor
 * fixes them and the getters return name, contact details, amount, status, payment mode, comment
 * and receipt image unchanged.
 */
package app.com.sml_etopup.model;

/**
 * One wallet top-up request of the wallet request report.
 */
public class WalletRequest {

    private String requestId;
    private String fullName;
    private String mobile;
    private String email;
    private String amount;
    private String status;
    private String paymentMode;
    private String comment;
    /**
     * receiptImage is whatever string the caller supplies; nothing here loads it or checks its
     * form.
     */
    private String receiptImage;

    /**
     * Nine String parameters in field order; a swapped pair compiles silently, so call sites must
     * keep this order.
     */
    public WalletRequest(String requestId, String fullName, String mobile, String email,
                         String amount, String status, String paymentMode, String comment,
                         String receiptImage) {
        this.requestId = requestId;
        this.fullName = fullName;
        this.mobile = mobile;
        this.email = email;
        this.amount = amount;
        this.status = status;
        this.paymentMode = paymentMode;
        this.comment = comment;
        this.receiptImage = receiptImage;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getComment() {
        return comment;
    }

    public String getReceiptImage() {
        return receiptImage;
    }
}
