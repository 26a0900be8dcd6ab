/*
 * Stores one report entry as four strings fixed at construction.
 */
package app.com.sml_etopup.model;

/**
 * One group top-up of the group top-up report: its group name, operator and status.
 */
public class GroupTopUpReportItem {

    /**
     * The group id is kept alongside the display fields, so two entries with the same group name
     * still differ by id.
     */
    private String groupId;
    private String groupName;
    private String operatorName;
    /**
     * The status is raw reply text and is compared exactly as received.
     */
    private String status;

    public GroupTopUpReportItem(String groupId, String groupName, String operatorName,
                                String status) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.operatorName = operatorName;
        this.status = status;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getStatus() {
        return status;
    }
}
