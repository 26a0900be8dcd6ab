package app.com.sml_etopup.model;

/**
 * One group top-up of the group top-up report: the group name is the first text and
 * the operator the second.
 */
public class GroupTopUpReportItem {

    private String groupId;
    private String firstText;
    private String secondText;
    private String status;

    public GroupTopUpReportItem(String groupId, String firstText, String secondText,
                                String status) {
        this.groupId = groupId;
        this.firstText = firstText;
        this.secondText = secondText;
        this.status = status;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getFirstText() {
        return firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public String getStatus() {
        return status;
    }
}
