/*
 * Shows NotificationData entries in notification_item rows with a title, a data text and a
 * date-time. onCreateViewHolder inflates a row and keeps its three TextViews in a holder, and
 * onBindViewHolder copies the entry's three getters into them with no filtering or formatting.
 */
package app.com.sml_etopup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.com.sml_etopup.model.NotificationData;
import game.com.sml_etopup.R;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * The caller's list, held by reference; its size is the row count.
     */
    private ArrayList<NotificationData> items;
    private Context context;

    public NotificationAdapter(Context context, ArrayList<NotificationData> data) {
        this.items = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the root's layout params apply.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_item, viewGroup, false);
        NotificationViewHolder notificationViewHolder = new NotificationViewHolder(v);
        return notificationViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        // Binding always overwrites all three texts, so a recycled holder shows nothing from an
        // earlier entry.
        final NotificationData nData = items.get(position);
        holder.titleText.setText(nData.getTitle());
        holder.dataText.setText(nData.getData());
        holder.dateTimeText.setText(nData.getDateTime());
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleText, dataText, dateTimeText;

        /**
         * The views are looked up once per holder, not on every bind.
         */
        public NotificationViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.txt_noti_title);
            dataText = view.findViewById(R.id.txt_noti_data);
            dateTimeText = view.findViewById(R.id.txt_noti_date_time);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
