/*
 * Lists CommissionReportItem records as common_report_item rows showing operator, amount and
 * commission amount, and opens a detail dialog when a row's card is tapped. onBindViewHolder fills
 * the three slots and attaches a click listener that captures the bound item. showRequestDialog
 * then builds a title-less, non-cancelable dialog from commission_request_dialog, copies the
 * item's fields into it, and lets only the close icon dismiss it. The dialog is built with the
 * Context given to the constructor, so that Context must be able to host a window, such as an
 * Activity rather than the application context.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.com.sml_etopup.model.CommissionReportItem;
import game.com.sml_etopup.R;

import java.util.ArrayList;

public class CommissionRequestAdapter extends RecyclerView.Adapter<CommissionRequestAdapter.CommissionRequestViewHolder> {

    /**
     * Kept by reference; positions passed to onBindViewHolder index straight into it.
     */
    private ArrayList<CommissionReportItem> items;
    private Context context;

    public CommissionRequestAdapter(Context context, ArrayList<CommissionReportItem> data) {
        this.items = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public CommissionRequestViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_report_item, viewGroup, false);
        CommissionRequestViewHolder commissionRequestViewHolder = new CommissionRequestViewHolder(v);
        return commissionRequestViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CommissionRequestViewHolder holder, int position) {
        // final so the anonymous listener can capture it. Each bind sets a fresh listener on the
        // card, replacing the one a recycled row had, so a tap always opens the item shown in that
        // row.
        final CommissionReportItem comRequest = items.get(position);
        holder.primaryText.setText(comRequest.getOperator());
        holder.secondaryText.setText(comRequest.getAmount());
        holder.detailText.setText(comRequest.getCommissionAmount());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRequestDialog(context,comRequest);
            }
        });
    }

    /**
     * Every id looked up below must exist in commission_request_dialog; a missing one yields null,
     * and the setText call on it throws.
     */
    private void showRequestDialog(Context context, CommissionReportItem request) {
        final Dialog dialog = new Dialog(context);
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back press and outside touches are ignored, so the close icon's listener below is the
        // only way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.commission_request_dialog);

        ImageView img_close = dialog.findViewById(R.id.img_close);
        TextView txtCommissionAmountTitle = dialog.findViewById(R.id.txtCommissionAmountTitle);
        TextView txtFullName = dialog.findViewById(R.id.txtFullName);
        TextView txtMobile = dialog.findViewById(R.id.txtMobile);
        TextView txtUname = dialog.findViewById(R.id.txtUname);
        TextView txtUserType = dialog.findViewById(R.id.txtUserType);
        TextView txtAmount = dialog.findViewById(R.id.txtAmount);
        TextView txtOperator = dialog.findViewById(R.id.txtOperator);
        TextView txtCommissionAmount = dialog.findViewById(R.id.txtCommissionAmount);
        TextView txtDateTime = dialog.findViewById(R.id.txtDateTime);
        TextView txtDeductedAmount = dialog.findViewById(R.id.txtDeductedAmnt);

        // The commission amount appears twice, once as the dialog's heading and once in its own
        // field.
        txtCommissionAmountTitle.setText(request.getCommissionAmount());
        txtFullName.setText(request.getFullName());
        txtMobile.setText(request.getMobile());
        txtUname.setText(request.getUname());
        txtUserType.setText(request.getUserType());
        txtOperator.setText(request.getOperator());
        txtCommissionAmount.setText(request.getCommissionAmount());
        txtDateTime.setText(request.getDateTime());
        txtAmount.setText(request.getAmount());
        txtDeductedAmount.setText(request.getDeductedAmount());

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Runs after show() so the full-width, content-height size is applied to the window as
        // displayed.
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public class CommissionRequestViewHolder extends RecyclerView.ViewHolder {

        TextView primaryText,secondaryText,detailText;
        /**
         * The whole card is the click target; onBindViewHolder hangs the dialog listener on it.
         */
        CardView cardView;

        public CommissionRequestViewHolder(View view) {
            super(view);
            primaryText = view.findViewById(R.id.txtFirst);
            secondaryText = view.findViewById(R.id.txtSecond);
            detailText = view.findViewById(R.id.txtThird);
            cardView = view.findViewById(R.id.cardMainLayout);
        }
    }
}
