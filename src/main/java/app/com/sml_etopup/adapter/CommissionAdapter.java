/*
 * Shows a list of CommissionRow values in a RecyclerView, one my_commission_item row per entry,
 * with the operator name and the commission text side by side. onCreateViewHolder inflates a row
 * and stores its two TextViews in a holder, and onBindViewHolder copies one entry's values into
 * them. Rows have no click handling.
 */
package app.com.sml_etopup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.com.sml_etopup.model.CommissionRow;
import game.com.sml_etopup.R;

import java.util.ArrayList;

public class CommissionAdapter extends RecyclerView.Adapter<CommissionAdapter.CommissionViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so the caller's later changes appear only once
     * the caller notifies the adapter.
     */
    ArrayList<CommissionRow> items;
    Context context;

    public CommissionAdapter(Context context, ArrayList<CommissionRow> data) {
        this.items = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public CommissionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the layout's root params apply.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_commission_item, viewGroup, false);
        CommissionViewHolder commissionViewHolder = new CommissionViewHolder(v);
        return commissionViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CommissionViewHolder holder, int position) {
        final CommissionRow commission = items.get(position);
        holder.operatorNameText.setText(commission.getOperatorName());
        holder.commissionText.setText(commission.getCommission());
    }

    public class CommissionViewHolder extends RecyclerView.ViewHolder {

        TextView operatorNameText, commissionText;

        /**
         * Looks the views up once per holder, so binding on each scroll does not search the view
         * tree again.
         */
        public CommissionViewHolder(View view) {
            super(view);
            operatorNameText = view.findViewById(R.id.txtOperatorName);
            commissionText = view.findViewById(R.id.txtCommission);
        }
    }
}
