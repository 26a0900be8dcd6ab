/*
 * Holds one group member's mobile, amount and status as plain text, set once by the constructor
 * and returned unchanged by the getters, so a report row shows exactly the strings the caller
 * parsed.
 */
package app.com.sml_etopup.model;

/**
 * One member's top-up status in a group top-up, shown in the three texts of a report row.
 */
public class MemberStatusItem {

    private String mobile;
    private String amount;
    private String status;
    private String memberName;

    public MemberStatusItem(String mobile, String amount, String status,
                            String memberName) {
        this.mobile = mobile;
        this.amount = amount;
        this.status = status;
        this.memberName = memberName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
