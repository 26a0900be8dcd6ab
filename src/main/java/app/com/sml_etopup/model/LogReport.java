/*
 * Holds one log entry as fourteen strings fixed at construction, with no setters and no parsing.
 */
package app.com.sml_etopup.model;

/**
 * One entry of the log report; fields the report does not carry are empty.
 */
public class LogReport {

    private String uname;
    private String fullName;
    private String lastLoginIp;
    private String lastLoginDateTime;
    private String activityType;
    /**
     * oldValue and modifiedValue form a before-and-after pair for one activity. Entries that
     * record no change carry them as empty strings.
     */
    private String oldValue;
    private String modifiedValue;
    /**
     * The device fields sit next to each other, and callers read each one through its own getter.
     */
    private String osDetails;
    private String gcmId;
    private String imei;
    private String mac;
    private String appVersion;
    private String userType;
    private String desc;

    /**
     * All fourteen parameters are Strings in a fixed order, so swapping neighbours such as imei
     * and mac compiles without error. Every caller must follow this order.
     */
    public LogReport(String uname, String fullName, String lastLoginIp, String lastLoginDateTime,
                     String activityType, String oldValue, String modifiedValue, String osDetails,
                     String gcmId, String imei, String mac, String appVersion, String userType,
                     String desc) {
        this.uname = uname;
        this.fullName = fullName;
        this.lastLoginIp = lastLoginIp;
        this.lastLoginDateTime = lastLoginDateTime;
        this.activityType = activityType;
        this.oldValue = oldValue;
        this.modifiedValue = modifiedValue;
        this.osDetails = osDetails;
        this.gcmId = gcmId;
        this.imei = imei;
        this.mac = mac;
        this.appVersion = appVersion;
        this.userType = userType;
        this.desc = desc;
    }

    public String getUname() {
        return uname;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLastLoginIp() {
        return lastLoginIp;
    }

    public String getLastLoginDateTime() {
        return lastLoginDateTime;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getModifiedValue() {
        return modifiedValue;
    }

    public String getOsDetails() {
        return osDetails;
    }

    public String getGcmId() {
        return gcmId;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDesc() {
        return desc;
    }
}
