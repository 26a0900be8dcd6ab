/*
 * Carries one message as eight strings fixed at construction; there are no setters.
 */
package app.com.sml_etopup.model;

/**
 * One message of a ticket chat. A sent text of "0" marks a message received from support.
 */
public class ChatMessage {

    private String senderId;
    private String receivedText;
    /**
     * Text and link are stored separately for each direction. A reader uses sentText to decide the
     * direction and then reads that side's pair.
     */
    private String sentText;
    private String name;
    private String time;
    private String sentLink;
    private String receivedLink;
    /**
     * imageUrl is kept separately from the two link fields and has its own getter.
     */
    private String imageUrl;

    public ChatMessage(String senderId, String receivedText, String sentText, String name,
                       String time, String sentLink, String receivedLink, String imageUrl) {
        this.senderId = senderId;
        this.receivedText = receivedText;
        this.sentText = sentText;
        this.name = name;
        this.time = time;
        this.sentLink = sentLink;
        this.receivedLink = receivedLink;
        this.imageUrl = imageUrl;
    }

    public String getReceivedText() {
        return receivedText;
    }

    public String getSentText() {
        return sentText;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getSentLink() {
        return sentLink;
    }

    public String getReceivedLink() {
        return receivedLink;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
