/*
 * Holds a group's id, name, operator id and member count from construction, plus two mutable
 * fields that callers fill in afterwards.
 */
package app.com.sml_etopup.model;

/**
 * One group of members topped up together. The operator name is set after construction from the
 * operator id, and a group whose operator the session does not list is marked deactivated.
 */
public class Group {

    private String id;
    private String name;
    private String operatorId;
    /**
     * The member count is a string, so it must be parsed before any arithmetic.
     */
    private String memberCount;
    /**
     * This stays null until setOperatorName is called; code that reads it earlier gets null.
     */
    private String operatorName;
    /**
     * A boolean field defaults to false, so a group counts as active until
     * setOperatorDeactivated(true) is called.
     */
    private boolean operatorDeactivated;

    public Group(String id, String name, String operatorId, String memberCount) {
        this.id = id;
        this.name = name;
        this.operatorId = operatorId;
        this.memberCount = memberCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public boolean isOperatorDeactivated() {
        return operatorDeactivated;
    }

    public void setOperatorDeactivated(boolean operatorDeactivated) {
        this.operatorDeactivated = operatorDeactivated;
    }
}
