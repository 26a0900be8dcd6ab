/*
 * Displays MemberStatusItem entries as read-only rows, putting mobile, amount and status in the
 * first, second and third slots of common_report_item. onCreateViewHolder inflates the row and
 * caches its text views, and onBindViewHolder copies the three getters into them unchanged, with
 * no colouring.
 */
package app.com.sml_etopup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.com.sml_etopup.model.MemberStatusItem;
import game.com.sml_etopup.R;

import java.util.ArrayList;

/**
 * Fills the three text slots of common_report_item from a MemberStatusItem. Rows have no click
 * handling.
 */
public class SimpleReportAdapter extends RecyclerView.Adapter<SimpleReportAdapter.SimpleReportViewHolder> {

    /**
     * The caller's list, held by reference.
     */
    private ArrayList<MemberStatusItem> items;
    private Context context;

    public SimpleReportAdapter(Context context, ArrayList<MemberStatusItem> data) {
        this.items = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public SimpleReportViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed only so the layout's root params apply; RecyclerView attaches the
        // row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_report_item, viewGroup,false);
        SimpleReportViewHolder simpleReportViewHolder = new SimpleReportViewHolder(v);
        return simpleReportViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleReportViewHolder holder, int position) {
        // All three slots are overwritten on each bind, so a recycled row shows nothing from an
        // earlier entry.
        final MemberStatusItem report = items.get(position);
        holder.firstText.setText(report.getMobile());
        holder.secondText.setText(report.getAmount());
        holder.thirdText.setText(report.getStatus());
    }

    public class SimpleReportViewHolder extends RecyclerView.ViewHolder {

        TextView firstText,secondText, thirdText ;

        /**
         * The views are found once per holder instead of on every bind.
         */
        public SimpleReportViewHolder(View view) {
            super(view);
            firstText = view.findViewById(R.id.txtFirst);
            secondText = view.findViewById(R.id.txtSecond);
            thirdText = view.findViewById(R.id.txtThird);
        }
    }
}
