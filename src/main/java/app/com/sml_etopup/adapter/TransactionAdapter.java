/*
 * Lists wallet transactions as cards showing the transaction number, the amount and the type. A
 * tap opens a dialog with the full details, and the close icon is the only way to dismiss it. The
 * dialog reads the same Transaction object the card was bound with, so it shows the values held at
 * bind time.
 */
package app.com.sml_etopup.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.com.sml_etopup.model.Transaction;

import game.com.sml_etopup.R;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter {
    /**
     * Read by reference; after changing it, the caller must use the notify methods so the row
     * count stays in line.
     */
    private ArrayList<Transaction> transactions;
    private Context context;

    public TransactionAdapter(Context context, ArrayList<Transaction> transactions) {
        this.transactions = transactions;
        this.context = context;
    }


    /**
     * Back and outside touches are disabled, so the close icon handles all dismissal.
     */
    private void showTransactionDetails(Context context, Transaction transaction) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.transaction_dialog);
        ImageView img_cancel = dialog.findViewById(R.id.img_close);
        TextView txtTransactionNoTitle = dialog.findViewById(R.id.txtTransactionNoTitle);
        TextView txtFullName = dialog.findViewById(R.id.txtFullName);
        TextView txtUname = dialog.findViewById(R.id.txtUname);
        TextView txtAmount = dialog.findViewById(R.id.txtAmount);
        TextView txtTransactionNo = dialog.findViewById(R.id.txtTransactionNo);
        TextView txtDateTime = dialog.findViewById(R.id.txtDateTime);
        TextView txtDesc = dialog.findViewById(R.id.txtDesc);
        TextView txtTransactionType = dialog.findViewById(R.id.txtTransactionType);

        // The transaction number appears twice, as the title and in the body.
        txtTransactionNoTitle.setText(transaction.getTransactionNo());
        txtFullName.setText(transaction.getFullName());
        txtUname.setText(transaction.getUsername());
        txtAmount.setText(transaction.getAmount());
        txtTransactionNo.setText(transaction.getTransactionNo());
        txtDateTime.setText(transaction.getDateTime());
        txtTransactionType.setText(transaction.getTransactionType());
        txtDesc.setText(transaction.getDescription());
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Sized after show: full width, height wrapping the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on inflateViewHolder always creating a TransactionViewHolder.
        bindItem((TransactionViewHolder) holder, position);
    }

    /**
     * Unlike the report list, rows here react only to taps; no long-press action is set.
     */
    public void bindItem(TransactionViewHolder holder, int position) {
        final Transaction transaction = transactions.get(position);
        holder.firstLabel.setText(transaction.getTransactionNo());
        holder.secondLabel.setText(transaction.getAmount());
        holder.thirdLabel.setText(transaction.getTransactionType());
        // Replaced on each bind so that recycled cards open the transaction at their current
        // position.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTransactionDetails(context, transaction);
            }
        });

    }


    public TransactionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Shares the common_report_item row with the report and wallet lists, so all three holders
        // look up the same view ids.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_report_item, parent, false);
        return new TransactionViewHolder(view);

    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        TextView firstLabel;
        TextView secondLabel;
        TextView thirdLabel;
        CardView card;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            firstLabel = itemView.findViewById(R.id.txtFirst);
            secondLabel = itemView.findViewById(R.id.txtSecond);
            thirdLabel = itemView.findViewById(R.id.txtThird);
            card = itemView.findViewById(R.id.cardMainLayout);
        }
    }

}
