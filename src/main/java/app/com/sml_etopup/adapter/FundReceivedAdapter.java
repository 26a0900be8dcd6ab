/*
 * Displays a list of received fund transfers and opens a detail dialog for the row that is tapped.
 * Each row shows the amount and the date-time from its item. Tapping a row's card shows a dialog
 * filled from that same item. The adapter reads the list it was given by index and holds no other
 * state, so rows follow that list directly.
 */
package app.com.sml_etopup.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.com.sml_etopup.model.FundReceivedItem;

import game.com.sml_etopup.R;

import java.util.ArrayList;

public class FundReceivedAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is stored as given and not copied, so the row count and the bound rows
     * follow whatever that list holds at bind time.
     */
    private ArrayList<FundReceivedItem> transactions;
    private Context context;

    public FundReceivedAdapter(Context context, ArrayList<FundReceivedItem> transactions) {
        this.transactions = transactions;
        this.context = context;
    }

    /**
     * The dialog is not cancelable, so back presses and outside taps do not close it and only the
     * close icon dismisses it. The amount is written to both the title field and the amount field.
     */
    private void showFundReceivedDialog(Context context, final FundReceivedItem item) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fund_received_dialog);

        ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
        TextView txtAmountTitle = (TextView) dialog.findViewById(R.id.txtAmountTitle);
        TextView txtSenderFullName = (TextView) dialog.findViewById(R.id.txtSenderFullName);
        TextView txtAmount = (TextView) dialog.findViewById(R.id.txtAmount);
        TextView txtSenderUsername = (TextView) dialog.findViewById(R.id.txtSenderUsername);
        TextView txtDateTime = (TextView) dialog.findViewById(R.id.txtDateTime);

        txtAmountTitle.setText(item.getAmount());
        txtSenderFullName.setText(item.getSenderFullName());
        txtAmount.setText(item.getAmount());
        txtSenderUsername.setText(item.getSenderUsername());
        txtDateTime.setText(item.getDateTime());

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The window is resized after show(), giving the dialog the full screen width and a height
        // that wraps its content.
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FundReceivedViewHolder mHolder = (FundReceivedViewHolder) holder;
        bindHolder(mHolder, position);
    }

    /**
     * Only the first and third text views are filled here; the second is left as the layout
     * defines it. The click listener captures this row's item, so the dialog shows the row that
     * was tapped.
     */
    public void bindHolder(FundReceivedViewHolder holder, int position) {

        final FundReceivedItem item = transactions.get(position);

        holder.firstText.setText(item.getAmount());
        holder.thirdText.setText(item.getDateTime());

        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFundReceivedDialog(context, item);
            }
        });

    }

    /**
     * Inflates the shared report row layout without attaching it to the parent; RecyclerView
     * attaches it itself.
     */
    public FundReceivedViewHolder createHolder(ViewGroup parent, int viewType) {

        View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_report_item, parent, false);

        return new FundReceivedViewHolder(viewHeader);
    }

    /**
     * Looks up the row's views once per inflated row so binding can reuse them.
     */
    public class FundReceivedViewHolder extends RecyclerView.ViewHolder {

        TextView firstText, secondText, thirdText;
        CardView cardLayout;

        public FundReceivedViewHolder(View itemView) {
            super(itemView);
            firstText = (TextView) itemView.findViewById(R.id.txtFirst);
            secondText = (TextView) itemView.findViewById(R.id.txtSecond);
            thirdText = (TextView) itemView.findViewById(R.id.txtThird);
            cardLayout = (CardView) itemView.findViewById(R.id.cardMainLayout);

        }
    }

}
