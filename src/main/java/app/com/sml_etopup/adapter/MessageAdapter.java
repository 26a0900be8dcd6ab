/*
 * Shows a chat thread in which each message uses either a sent layout or a received layout.
 * getItemViewType calls a message sent when its sent text is anything other than "0", and received
 * otherwise. onCreateViewHolder inflates item_message_sent or item_message_received for that type,
 * and onBindViewHolder casts the holder back by its view type and calls its bind. Both bind
 * methods can show an attachment as a clickable HTML link; the sent holder shows a Picasso-loaded
 * image preview in place of the link when an image URL is present.
 */
package app.com.sml_etopup.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.com.sml_etopup.AppUtils;
import app.com.sml_etopup.model.ChatMessage;
import game.com.sml_etopup.R;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two values only need to differ; they pass from getItemViewType to onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

    private Context context;
    private ArrayList<ChatMessage> messages;

    public MessageAdapter(Context context, ArrayList<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);
        // "0" marks a message with no sent text. For example, sent text "Hello" gives
        // VIEW_TYPE_MESSAGE_SENT and "0" gives VIEW_TYPE_MESSAGE_RECEIVED. A null sent text throws
        // here.
        if (!message.getSentText().equals("0")) {
            // If the current user is the sender of the message
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            // If some other user sent the message
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sent, parent, false);
            return new SentMessageViewHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_received, parent, false);
            return new ReceivedMessageViewHolder(view);
        }

        // Reached only for a type other than the two constants, which getItemViewType never
        // returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        // Switching on the holder's own type, not a fresh lookup, keeps each cast in line with the
        // class onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageViewHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageViewHolder) holder).bind(message);
        }
    }

    private class SentMessageViewHolder extends RecyclerView.ViewHolder {

        ImageView imagePreview;
        TextView bodyText, timeText, receiptUrlText;

        SentMessageViewHolder(View itemView) {
            super(itemView);
            bodyText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            receiptUrlText = itemView.findViewById(R.id.txtReceiptUrl);
            imagePreview = itemView.findViewById(R.id.imgPreview);
        }

        /**
         * Each branch below sets visibility either way, because a recycled holder would otherwise
         * keep the link or preview of an earlier message.
         */
        void bind(ChatMessage message) {
            bodyText.setText(message.getSentText());
            timeText.setText(message.getTime());

            String sentLink = message.getSentLink();
            Log.e("Clink", sentLink);
            Log.e("Message", message.getSentText());
            // The link is shown unless it equals AppUtils.SUPPORT_URL, "NA" or "0". For example,
            // "NA" hides it, and any other URL shows it.
            if (!message.getSentLink().equals(AppUtils.SUPPORT_URL) && !message.getSentLink().equals("NA") && !message.getSentLink().equals("0")) {
                receiptUrlText.setVisibility(View.VISIBLE);
                // Html.fromHtml turns the anchor into a span labelled Attachment;
                // LinkMovementMethod is what makes tapping it open the URL.
                String link = "<a href=" + message.getSentLink() + ">" + "Attachment";
                receiptUrlText.setText(Html.fromHtml(link));
                receiptUrlText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            else
                receiptUrlText.setVisibility(View.GONE);
            // A non-empty image URL overrides the link: the preview is shown and the link hidden
            // even if the check above showed it. An empty URL hides the preview and leaves the
            // link as set above.
            if (message.getImageUrl().length() > 0) {
                imagePreview.setVisibility(View.VISIBLE);
                Picasso.get().load(message.getImageUrl()).into(imagePreview);
                receiptUrlText.setVisibility(View.GONE);
            }
            else
                imagePreview.setVisibility(View.GONE);
        }
    }

    private class ReceivedMessageViewHolder extends RecyclerView.ViewHolder {

        TextView bodyText, nameText, receiptUrlText, timeText;

        ReceivedMessageViewHolder(View itemView) {
            super(itemView);

            bodyText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            nameText = itemView.findViewById(R.id.text_name);
            receiptUrlText = itemView.findViewById(R.id.txtReceiptUrl);
        }

        /**
         * Shows the received text and the sender's name. The link is visible for any received link
         * other than exactly "NA", and is always reset so recycled rows do not keep an old link.
         */
        void bind(ChatMessage message) {
            bodyText.setText(message.getReceivedText());
            timeText.setText(message.getTime());
            nameText.setText(message.getName());
            String sentLink = message.getSentLink();
            Log.e("LinkLength", sentLink.length() + "okay");
            Log.e("Link", sentLink + "okay");

            if (!message.getReceivedLink().equals("NA")) {
                receiptUrlText.setVisibility(View.VISIBLE);
                String link = "<a href=" + message.getReceivedLink() + ">" + "Attachment";
                // Same anchor building as the sent side, made clickable by LinkMovementMethod.
                receiptUrlText.setText(Html.fromHtml(link));
                receiptUrlText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            else
                receiptUrlText.setVisibility(View.GONE);
        }
    }
}
