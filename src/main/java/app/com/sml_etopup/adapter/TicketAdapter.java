/*
 * Shows support tickets as cards that list each ticket's id and subject. A tap opens a details
 * dialog, which turns a receipt value other than "0" into a clickable link. A long press opens a
 * chat screen instead. It puts a TicketChatFragment, carrying the ticket id, into
 * R.id.fragment_container through the hosting activity's fragment manager and adds it to the back
 * stack. The row's context must therefore be an AppCompatActivity.
 */
package app.com.sml_etopup.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.com.sml_etopup.TicketChatFragment;
import app.com.sml_etopup.model.Ticket;

import game.com.sml_etopup.R;

import java.util.ArrayList;

public class TicketAdapter extends RecyclerView.Adapter {
    /**
     * Used by reference, so changes by the caller need the usual notify calls.
     */
    private ArrayList<Ticket> tickets;
    private Context context;

    public TicketAdapter(Context context, ArrayList<Ticket> tickets) {
        this.tickets = tickets;
        this.context = context;
    }


    /**
     * The dialog cannot be cancelled by back or outside touches; the close icon is its only way
     * out.
     */
    private void showTicketDetails(Context context, Ticket ticket) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ticket_details_dilog);
        ImageView img_cancel = dialog.findViewById(R.id.img_close);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView txtTicketId = dialog.findViewById(R.id.txtTicketId);
        TextView txtCat = dialog.findViewById(R.id.txtCat);
        TextView txtSubject = dialog.findViewById(R.id.txtSubject);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        TextView txtStatus = dialog.findViewById(R.id.txtStatus);
        TextView txtPriority = dialog.findViewById(R.id.txtPriority);
        TextView txtCreatedOn = dialog.findViewById(R.id.txtCreatedOn);
        TextView txtResolveOn = dialog.findViewById(R.id.txtResolveOn);
        TextView txtReceiptUrl = dialog.findViewById(R.id.txtReceiptUrl);

        // The subject fills both the header and the subject row.
        txtTitle.setText(ticket.getSubject());
        txtTicketId.setText(ticket.getTicketId());
        txtCat.setText(ticket.getCategory());
        txtSubject.setText(ticket.getSubject());
        txtMessage.setText(ticket.getMessage());
        txtStatus.setText(ticket.getStatus());
        txtPriority.setText(ticket.getPriority());
        txtCreatedOn.setText(ticket.getCreatedOn());
        txtResolveOn.setText(ticket.getResolvedOn());
        // A receipt of "0" means no receipt, and the link view is made invisible, which still
        // keeps its space. A null receipt would throw here.
        if (ticket.getReceipt().equals("0")) {
            txtReceiptUrl.setVisibility(View.INVISIBLE);
        } else {
            // The receipt value is appended to a fixed path inside an anchor tag.
            // LinkMovementMethod on the next line is what makes the link respond to taps.
            txtReceiptUrl.setText(Html.fromHtml("<a href=http://portal.example/Support/" + ticket.getReceipt() + ">Receipt Url"));
            txtReceiptUrl.setMovementMethod(LinkMovementMethod.getInstance());
        }

        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe because inflateViewHolder is the only source of holders here.
        bindItem((TicketViewHolder) holder, position);
    }

    /**
     * Sets listeners anew on each bind so a recycled card opens the ticket now at its position.
     */
    public void bindItem(TicketViewHolder holder, int position) {
        final Ticket ticket = tickets.get(position);
        holder.firstLabel.setText(ticket.getTicketId());
        holder.thirdLabel.setText(ticket.getSubject());
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTicketDetails(context, ticket);
            }
        });
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("ticketID", ticket.getTicketId());
                // A fresh fragment per long press, given the ticket id under key "ticketID". The
                // statement after it casts the view's context to AppCompatActivity, replaces
                // whatever is in fragment_container, and adds the change to the back stack so back
                // returns to this list.
                TicketChatFragment chatFragment = new TicketChatFragment();
                chatFragment.setArguments(bundle);
                ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, chatFragment)
                        .addToBackStack(null)
                        .commit();
                // Returning true consumes the long press, so lifting the finger does not also
                // fire the tap handler.
                return true;
            }
        });
    }

    public TicketViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Uses a different row layout from the other adapters. It must still contain txtFirst,
        // txtSecond, txtThird and cardMainLayout for the holder to find them.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.direct_member_item, parent, false);
        return new TicketViewHolder(view);

    }

    public class TicketViewHolder extends RecyclerView.ViewHolder {
        TextView firstLabel;
        TextView secondLabel;
        TextView thirdLabel;
        CardView card;

        public TicketViewHolder(View itemView) {
            super(itemView);
            firstLabel = itemView.findViewById(R.id.txtFirst);
            secondLabel = itemView.findViewById(R.id.txtSecond);
            thirdLabel = itemView.findViewById(R.id.txtThird);
            card = itemView.findViewById(R.id.cardMainLayout);
        }
    }
}
