/*
 * Holds a member's id, name and mobile number, all fixed at construction.
 */
package app.com.sml_etopup.model;

/**
 * One member of a group. A member id of "0" flags a member added here and not yet saved.
 */
public class GroupMemberItem {

    private String memberId;
    private String name;
    private String mobile;

    public GroupMemberItem(String memberId, String name, String mobile) {
        this.memberId = memberId;
        this.name = name;
        this.mobile = mobile;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * This returns the memberId field, so checking for "0" through either getter gives the same
     * result.
     */
    public String getFlag() {
        return memberId;
    }
}
