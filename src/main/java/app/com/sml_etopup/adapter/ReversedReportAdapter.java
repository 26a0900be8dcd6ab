/*
 * Lists ReversedReport records as common_report_item rows with title, amount and status, colours
 * the status, and opens a detail dialog for the tapped record. onBindViewHolder compares the
 * status with AppUtils.STATUS_SUCCESS to pick green or red, then attaches a card listener that
 * captures the record. showReversedDialog fills reversed_report_dialog with the record's amount,
 * name, date-time and status, using the constructor's Context, which must be able to show a
 * dialog. Only the close icon dismisses it.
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

import app.com.sml_etopup.AppUtils;
import app.com.sml_etopup.model.ReversedReport;
import game.com.sml_etopup.R;

import java.util.ArrayList;

public class ReversedReportAdapter extends RecyclerView.Adapter<ReversedReportAdapter.ReversedReportViewHolder> {

    /**
     * Held by reference; row positions index straight into it.
     */
    private ArrayList<ReversedReport> items;
    /**
     * Used both for colour lookups and to build the dialog.
     */
    private Context context;

    public ReversedReportAdapter(Context context, ArrayList<ReversedReport> data) {
        this.items = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ReversedReportViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_report_item, viewGroup, false);
        return new ReversedReportViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ReversedReportViewHolder holder, int position) {
        final ReversedReport report = items.get(position);
        holder.titleText.setText(report.getTitle());
        holder.amountText.setText(report.getAmount());
        holder.statusText.setText(report.getStatus());

        // Exact equals, so any other value, including one differing only in case, is coloured red.
        // Both branches set a colour, which a recycled holder needs so it does not keep the
        // previous row's colour. A null status throws here.
        if(report.getStatus().equals(AppUtils.STATUS_SUCCESS)){
            holder.statusText.setTextColor(context.getResources().getColor(R.color.textGreen));
        }else {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.textRed));
        }

        // Replaced on every bind, so a reused row opens the record it currently shows.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReversedDialog(context,report);
            }
        });
    }

    private void showReversedDialog(Context context,ReversedReport report) {
        final Dialog dialog = new Dialog(context);
        // Has to precede setContentView, since asking for a window feature after content is set
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches do not close it; the close icon's listener is the only exit.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.reversed_report_dialog);

        ImageView img_close = dialog.findViewById(R.id.img_close);
        TextView txtAmountTitle = dialog.findViewById(R.id.txtAmountTitle);
        TextView txtFullName = dialog.findViewById(R.id.txtFullName);
        TextView txtAmount = dialog.findViewById(R.id.txtAmount);
        TextView txtDateTime = dialog.findViewById(R.id.txtDateTime);
        TextView txtStatus = dialog.findViewById(R.id.txtStatus);

        // The amount fills both the heading and its own field.
        txtAmountTitle.setText(report.getAmount());
        txtFullName.setText(report.getFullName());
        txtAmount.setText(report.getAmount());
        txtDateTime.setText(report.getDateTime());
        txtStatus.setText(report.getStatus());

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        Window window = dialog.getWindow();
        // Runs after show() so the full-width, content-height size applies to the shown window.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public class ReversedReportViewHolder extends RecyclerView.ViewHolder {

        TextView titleText, amountText, statusText;
        CardView cardView;

        public ReversedReportViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.txtFirst);
            amountText = view.findViewById(R.id.txtSecond);
            statusText = view.findViewById(R.id.txtThird);
            cardView = view.findViewById(R.id.cardMainLayout);
        }
    }
}
