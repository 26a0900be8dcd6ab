/*
 * Carries one notification's texts from a parsed reply to the list; the constructor fills every
 * field once and the getters return the title, body text and time stamp unchanged.
 */
package app.com.sml_etopup.model;

/**
 * One notification of the notification list.
 */
public class NotificationData {

    private String notificationId;
    private String title;
    private String data;
    private String dateTime;
    private String readStatus;

    public NotificationData(String notificationId, String title, String data, String dateTime,
                            String readStatus) {
        this.notificationId = notificationId;
        this.title = title;
        this.data = data;
        // dateTime stays a string, so its format is whatever the caller passes; nothing here
        // parses or orders it.
        this.dateTime = dateTime;
        this.readStatus = readStatus;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public String getDateTime() {
        return dateTime;
    }
}
