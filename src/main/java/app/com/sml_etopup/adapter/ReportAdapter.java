/*
 * Shows a list of top-up records as cards and opens per-record dialogs from them. Each card shows
 * the mobile top-up, the amount and a coloured status. A tap opens a details dialog. For a pending
 * record, that dialog offers a check-status button that hands the record to statusListener. A long
 * press on a record whose status is the literal "Success" opens a dispute form instead, and that
 * form hands the record and the typed message to disputeListener. The dialogs keep no state of
 * their own; each record travels into its listeners through the click handlers' captured
 * variables.
 */
package app.com.sml_etopup.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.com.sml_etopup.AppUtils;
import app.com.sml_etopup.Marker;
import app.com.sml_etopup.ResponseListener;
import app.com.sml_etopup.ResultCallback;
import app.com.sml_etopup.model.ApiResponse;

import game.com.sml_etopup.R;

import java.util.ArrayList;

public class ReportAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so positions given to bindItem index straight into the
     * caller's list; after changing it, the caller must use RecyclerView's notify methods.
     */
    private ArrayList<ApiResponse> items;
    private Context context;
    /**
     * Called from the dispute form's raise button with the record and the message text.
     */
    public ResultCallback disputeListener;
    public Marker reportClickListener;
    /**
     * Called from the details dialog's check-status button with the record.
     */
    public ResponseListener statusListener;


    public ReportAdapter(Context context, ArrayList<ApiResponse> items, ResultCallback disputeListener, Marker reportClickListener, ResponseListener statusListener) {
        this.items = items;
        this.context = context;
        this.disputeListener = disputeListener;
        this.reportClickListener = reportClickListener;
        this.statusListener = statusListener;
    }

    /**
     * Builds a new non-cancelable dialog on every tap, so the back key and outside touches do not
     * close it; only the close icon or the check-status button dismiss it. Every text view is
     * filled from the record before any visibility or colour changes.
     */
    private void   showReportDetails(Context context, ApiResponse item) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.top_up_reports_details_dilog);
        ImageView img_cancel = dialog.findViewById(R.id.img_close);
        TextView txtStatusTitle = dialog.findViewById(R.id.txtStatusTitle);
        TextView txtTransactionNoTitle = dialog.findViewById(R.id.txtTransactionNoTitle);
        TextView txtUname = dialog.findViewById(R.id.txtUname);
        TextView txtFullName = dialog.findViewById(R.id.txtFullName);
        TextView txtOperator = dialog.findViewById(R.id.txtOperator);
        TextView txtMobile = dialog.findViewById(R.id.txtMobile);
        TextView txtMobileTopup = dialog.findViewById(R.id.txtMobileTopup);
        TextView txtTransDate = dialog.findViewById(R.id.txtTransDate);
        TextView txtTransactionNo = dialog.findViewById(R.id.txtTransactionNo);
        TextView txtAmount = dialog.findViewById(R.id.txtAmount);
        TextView txtDeductedAmnt = dialog.findViewById(R.id.txtDeductedAmnt);
        TextView txtProvince = dialog.findViewById(R.id.txtProvince);
        TextView txtMot = dialog.findViewById(R.id.txtMot);
        TextView txtOperatorTransId = dialog.findViewById(R.id.txtOperatorTransId);
        TextView txtApiType = dialog.findViewById(R.id.txtApiType);
        TextView txtComment = dialog.findViewById(R.id.txtComment);
        RelativeLayout relCheckStatus = dialog.findViewById(R.id.relCheckStatus);

        txtStatusTitle.setText(item.getStatus());
        txtTransactionNoTitle.setText(item.getTransactionNo());
        txtUname.setText(item.getUsername());
        txtFullName.setText(item.getFullName());
        txtOperator.setText(item.getOperator());
        txtMobile.setText(item.getMobile());
        txtMobileTopup.setText(item.getMobileTopup());
        txtTransDate.setText(item.getTransDate());
        txtTransactionNo.setText(item.getTransactionNo());
        txtDeductedAmnt.setText(item.getDeductedAmount());
        txtProvince.setText(item.getProvince());
        txtAmount.setText(item.getAmount());
        txtMot.setText(item.getMot());
        txtOperatorTransId.setText(item.getOperatorTransId());
        txtApiType.setText(item.getApiType());
        txtComment.setText(item.getComment());

        // Green only when the status equals AppUtils.STATUS_SUCCESS; every other status is red. A
        // null status would throw here, because equals is called on it.
        if (item.getStatus().equals(AppUtils.STATUS_SUCCESS)) {
            txtStatusTitle.setTextColor(context.getResources().getColor(R.color.textGreen));
        } else {
            txtStatusTitle.setTextColor(context.getResources().getColor(R.color.textRed));

        }
        // Only the exact string "Pending" makes the button visible; for other statuses its
        // visibility stays as the layout sets it. The click listener below is attached either way.
        if (item.getStatus().equals("Pending")) {
            relCheckStatus.setVisibility(View.VISIBLE);
        }

        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Dismisses before notifying, so the listener's own work is not covered by this dialog.
        relCheckStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                statusListener.onResponse(item);
            }
        });
        dialog.show();
        // Applied to the already shown window: full screen width, height sized to the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * The dispute form shows the transaction number, date and amount. It can be closed by either
     * the close icon or the close button.
     */
    private void showDisputeDialog(Context context, ApiResponse item) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.raise_dispute_dilog);
        RelativeLayout relClose = dialog.findViewById(R.id.relClose);
        RelativeLayout relRaise = dialog.findViewById(R.id.relRaise);
        ImageView close = dialog.findViewById(R.id.img_close);
        TextView txtTranNo = dialog.findViewById(R.id.txtTranNo);
        TextView txtDateTime = dialog.findViewById(R.id.txtDateTime);
        TextView txtAmount = dialog.findViewById(R.id.txtAmount);
        EditText edtMsg = dialog.findViewById(R.id.edtMsg);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        relClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Sends whatever is in the message box, including an empty string, since nothing here
        // checks it.
        relRaise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The text is read at click time, so the listener gets what the user typed.
                disputeListener.onResult(item, edtMsg.getText().toString());
            }
        });
        txtTranNo.setText(item.getTransactionNo());
        txtDateTime.setText(item.getTransDate());
        txtAmount.setText(item.getAmount());

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public int getItemCount() {
        // Zero items gives an empty list and never calls bindItem.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a ReportViewHolder.
        bindItem((ReportViewHolder) holder, position);
    }

    /**
     * Runs on every bind, including recycled holders, so both listeners are replaced each time and
     * a reused card always acts on the record at its current position.
     */
    public void bindItem(ReportViewHolder holder, int position) {
        final ApiResponse item = items.get(position);
        holder.secondLabel.setText(item.getAmount());
        holder.firstLabel.setText(item.getMobileTopup());
        holder.thirdLabel.setText(item.getStatus());
        if (item.getStatus().equals(AppUtils.STATUS_SUCCESS)) {
            holder.thirdLabel.setTextColor(context.getResources().getColor(R.color.textGreen));
        } else {
            holder.thirdLabel.setTextColor(context.getResources().getColor(R.color.textRed));

        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportDetails(context, item);
            }
        });
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Compares with the literal "Success", not with the constant used for the colour.
                if (item.getStatus().equals("Success")) {
                    showDisputeDialog(context, item);
                    // Consumed, so the tap handler does not also open the details dialog over it.
                    return true;
                }

                // Unconsumed, so when the finger lifts the tap handler runs and the details dialog
                // opens instead.
                return false;
            }
        });


    }


    public ReportViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches the row itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_report_item, parent, false);
        return new ReportViewHolder(view);

    }

    /**
     * Looks up the row's views once, so binds can set them without searching again.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView firstLabel;
        TextView secondLabel;
        TextView thirdLabel;
        CardView card;

        public ReportViewHolder(View itemView) {
            super(itemView);
            firstLabel = itemView.findViewById(R.id.txtFirst);
            secondLabel = itemView.findViewById(R.id.txtSecond);
            thirdLabel = itemView.findViewById(R.id.txtThird);
            card = itemView.findViewById(R.id.cardMainLayout);
        }
    }


}
