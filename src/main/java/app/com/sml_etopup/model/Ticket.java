/*
 * Holds one support ticket as nine strings fixed at construction, each with a getter, so a ticket
 * list or detail view can show id, category, subject, message, status, priority, both times and
 * the receipt reference without conversion.
 */
package app.com.sml_etopup.model;

/**
 * One support ticket. A receipt of "0" means the ticket has no receipt.
 */
public class Ticket {

    private String ticketId;
    private String category;
    private String subject;
    private String message;
    private String status;
    private String priority;
    private String createdOn;
    /**
     * resolvedOn is stored exactly as passed; nothing here ties it to status.
     */
    private String resolvedOn;
    private String receipt;

    /**
     * Argument order matches field order; since every parameter is a String, two swapped arguments
     * at a call site still compile.
     */
    public Ticket(String ticketId, String category, String subject, String message, String status,
                  String priority, String createdOn, String resolvedOn, String receipt) {
        this.ticketId = ticketId;
        this.category = category;
        this.subject = subject;
        this.message = message;
        this.status = status;
        this.priority = priority;
        this.createdOn = createdOn;
        this.resolvedOn = resolvedOn;
        this.receipt = receipt;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getCategory() {
        return category;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getPriority() {
        return priority;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getResolvedOn() {
        return resolvedOn;
    }

    public String getReceipt() {
        return receipt;
    }
}
