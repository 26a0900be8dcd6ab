/*
 * Lists LogReport entries as common_report_item rows that show only the description, and opens a
 * details dialog for the tapped entry. onBindViewHolder writes the first text slot and attaches a
 * card click listener that captures the bound entry. showDetailsDialog fills
 * log_reports_details_dilog with that entry's account, device and change fields, using the
 * constructor's Context, which must be one that can show a dialog. The dialog can only be closed
 * with its close icon.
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

import app.com.sml_etopup.model.LogReport;
import game.com.sml_etopup.R;

import java.util.ArrayList;

public class LogReportAdapter extends RecyclerView.Adapter<LogReportAdapter.LogReportViewHolder> {

    /**
     * The caller's list, held by reference.
     */
    private ArrayList<LogReport> items;
    private Context context;

    public LogReportAdapter(Context context, ArrayList<LogReport> data) {
        this.items = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public LogReportViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_report_item, viewGroup, false);
        LogReportViewHolder holder = new LogReportViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull LogReportViewHolder holder, int position) {
        // Captured by the listener below; each bind replaces the card's listener, so a recycled
        // row opens the entry it now shows.
        final LogReport report = items.get(position);
        // Only the first slot is written; the second and third keep the text the layout gives
        // them.
        holder.firstText.setText(report.getDesc());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetailsDialog(context, report);
            }
        });
    }

    /**
     * All fourteen text ids plus img_close must exist in log_reports_details_dilog, or the
     * matching setText or setOnClickListener call throws on null.
     */
    private void showDetailsDialog(Context context, LogReport log) {
        final Dialog dialog = new Dialog(context);
        // Has to come before setContentView; requesting a feature after content is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches do nothing, leaving the close icon as the only exit.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.log_reports_details_dilog);

        ImageView img_close = dialog.findViewById(R.id.img_close);
        TextView txtUnameTitle = dialog.findViewById(R.id.txtUnameTitle);
        TextView txtUname = dialog.findViewById(R.id.txtUname);
        TextView txtFullName = dialog.findViewById(R.id.txtFullName);
        TextView txtLastLoginIp = dialog.findViewById(R.id.txtLastLoginIp);
        TextView txtLastLoginDateTime = dialog.findViewById(R.id.txtLastLoginDateTime);
        TextView txtOsDetails = dialog.findViewById(R.id.txtOsDetails);
        TextView txtGcmId = dialog.findViewById(R.id.txtGcmId);
        TextView txtImei = dialog.findViewById(R.id.txtImei);
        TextView txtActivityType = dialog.findViewById(R.id.txtActivityType);
        TextView txtOldValue = dialog.findViewById(R.id.txtOldValue);
        TextView txtModifiedVal = dialog.findViewById(R.id.txtModifiedValue);
        TextView txtMac = dialog.findViewById(R.id.txtMac);
        TextView txtAppVersion = dialog.findViewById(R.id.txtAppVersion);
        TextView txtDesc = dialog.findViewById(R.id.txtDesc);

        // The username fills both the heading and its own field.
        txtUnameTitle.setText(log.getUname());
        txtUname.setText(log.getUname());
        txtFullName.setText(log.getFullName());
        txtLastLoginIp.setText(log.getLastLoginIp());
        txtLastLoginDateTime.setText(log.getLastLoginDateTime());
        txtOsDetails.setText(log.getOsDetails());
        txtGcmId.setText(log.getGcmId());
        txtImei.setText(log.getImei());
        txtActivityType.setText(log.getActivityType());
        txtOldValue.setText(log.getOldValue());
        txtModifiedVal.setText(log.getModifiedValue());
        txtMac.setText(log.getMac());
        txtAppVersion.setText(log.getAppVersion());
        txtDesc.setText(log.getDesc());

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        Window window = dialog.getWindow();
        // Applied after show() so the dialog spans the screen width and its height follows the
        // content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public class LogReportViewHolder extends RecyclerView.ViewHolder {

        TextView firstText, secondText,thirdText;
        /**
         * Tapping anywhere on the card opens the details dialog.
         */
        CardView cardView;

        public LogReportViewHolder(View view) {
            super(view);
            firstText =  view.findViewById(R.id.txtFirst);
            secondText = view.findViewById(R.id.txtSecond);
            thirdText = view.findViewById(R.id.txtThird);
            cardView = view.findViewById(R.id.cardMainLayout);
        }
    }
}
