/*
 * Lists groups and lets the user either open a group's details or start a group top-up from the
 * same row. Tapping the card puts the group's name, id and operator fields in a Bundle and swaps a
 * GroupDetailsFragment into the activity's fragment container. Tapping the top-up icon goes
 * through a chain of checks before a dialog opens. In that dialog, the typed amount times the
 * member count is shown as a live total, and on transfer the group id, amount text and operator id
 * go to the callback the caller supplied. The dialog does not submit anything over the network
 * itself.
 */
package app.com.sml_etopup.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.com.sml_etopup.GroupDetailsFragment;
import app.com.sml_etopup.PrefManager;
import app.com.sml_etopup.ResponseCallback;
import app.com.sml_etopup.model.Group;

import game.com.sml_etopup.R;

import java.util.ArrayList;

public class GroupListAdapter extends RecyclerView.Adapter {

    private ArrayList<Group> groups;
    private Context context;
    /**
     * Assigned in createHolder, so it exists by the time any row's top-up icon can be tapped.
     */
    PrefManager prefs;
    /**
     * Receives each confirmed transfer; this adapter only collects the input and hands it over.
     */
    ResponseCallback topUpHandler;

    public GroupListAdapter(Context context, ArrayList<Group> groups, ResponseCallback topUpHandler) {
        this.groups = groups;
        this.context = context;
        this.topUpHandler = topUpHandler;
    }

    /**
     * memberCount is a string that the total calculation parses as a number, so it must hold a
     * parseable value whenever an amount is typed.
     */
    private void showTopUpDialog(final Group group, Context context, final String groupName, final String memberCount) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.group_top_up);

        final EditText edtAmount = dialog.findViewById(R.id.edtAmount);
        TextView txtTransfer = dialog.findViewById(R.id.txtTransfer);
        TextView txtCancel = dialog.findViewById(R.id.txtCancel);
        TextView txtGroupName = dialog.findViewById(R.id.txtGroupName);
        TextView txtGroupMemberCount = dialog.findViewById(R.id.txtGroupMemberCount);
        final TextView txtTotalAmount = dialog.findViewById(R.id.txtTotalAmount);

        // The member count is appended straight after the label text, with no separator added
        // here.
        txtGroupMemberCount.setText(context.getString(R.string.members_count) + group.getMemberCount());
        txtGroupName.setText(group.getName());

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount field is cleared before the dialog closes on cancel.
                edtAmount.setText("");
                dialog.dismiss();
            }
        });

        txtTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The amount is passed as the raw typed text. The dialog closes right after the
                // hand-off without waiting for any result from the callback.
                topUpHandler.onResponse(group.getId(), edtAmount.getText().toString(), group.getOperatorId());

                dialog.dismiss();
            }
        });

        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Recomputed on every keystroke. For example, member count "3" and amount "10.5"
                // give 31.5, shown as "31.5", while "3" and "10" give "30.0" because a double is
                // turned into text. An empty field leaves "0".
                String total = "0";
                try {
                    if (edtAmount.length() != 0)
                        total = Double.parseDouble(memberCount) * Double.parseDouble(edtAmount.getText().toString()) + "";
                } catch (NumberFormatException e) {
                    // A lone "." or "-" is not a number yet, so the total stays "0".
                }

                txtTotalAmount.setText(total);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GroupListViewHolder mHolder = (GroupListViewHolder) holder;
        bindHolder(mHolder, position);
    }

    public void bindHolder(GroupListViewHolder holder, int position) {

        final Group group = groups.get(position);

        holder.titleText.setText(group.getName());

        // The checks run in a fixed order: a deactivated operator blocks everything, then an empty
        // group, then the missing top-up permission; the dialog opens only when all three pass.
        holder.topUpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!group.isOperatorDeactivated()) {
                    // Emptiness is tested by comparing the member count text with "0", not by
                    // parsing it.
                    if (group.getMemberCount().equals("0")) {
                        Toast.makeText(context, R.string.pls_add_members_to_group, Toast.LENGTH_SHORT).show();
                    } else if (prefs.getGroupTopUpStatus()) {
                        // show a dialog
                        showTopUpDialog(group, context, group.getName(), group.getMemberCount());
                    } else {
                        Toast.makeText(context, R.string.no_permission_available_msg, Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(context, "The " + group.getOperatorName() + " operator is deactivated.", Toast.LENGTH_SHORT).show();
            }
        });

        holder.groupCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The keys grpName, grpId, oprId and oprName are what the details fragment
                // receives as its arguments.
                Bundle bundle = new Bundle();
                bundle.putString("grpName", group.getName());
                bundle.putString("grpId", group.getId());
                bundle.putString("oprId", group.getOperatorId());
                bundle.putString("oprName", group.getOperatorName());

                GroupDetailsFragment groupDetailsFragment = new GroupDetailsFragment();
                // The context is cast to FragmentActivity, so this adapter must be built with an
                // activity context for card taps to work. addToBackStack lets the back button
                // return to this list.
                groupDetailsFragment.setArguments(bundle);

                ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, groupDetailsFragment)
                        .addToBackStack(null)
                        .commit();

            }
        });


    }

    /**
     * Also creates the preference manager that the top-up permission check reads.
     */
    public GroupListViewHolder createHolder(ViewGroup parent, int viewType) {
        View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.groups_item, parent, false);
        prefs = new PrefManager(context);
        return new GroupListViewHolder(viewHeader);
    }

    /**
     * Holds the title, top-up icon and card views that bindHolder wires for each group.
     */
    public class GroupListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleText;
        ImageView topUpIcon;
        CardView groupCard;

        public GroupListViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_group_title);
            topUpIcon = itemView.findViewById(R.id.img_topup);
            groupCard = itemView.findViewById(R.id.card_group_item);
        }

        @Override
        public void onClick(View view) {

        }
    }

}
