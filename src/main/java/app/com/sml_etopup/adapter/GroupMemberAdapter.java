/*
 * Lists a group's members and lets the user remove one through a confirmation dialog and a POST
 * request. Tapping a row records its position in selectedPosition, opens the delete dialog, and
 * the delete action calls removeMember with the row's member id. The response comes back through
 * the callback built in createHolder and, tagged "RemoveMember", reaches handleRemoveResponse.
 * There the recorded position is removed from the list and the stored delete dialog is closed.
 * selectedPosition and deleteDialog are shared between the click and the response, so the response
 * applies to the last row tapped.
 */
package app.com.sml_etopup.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.com.sml_etopup.AppUtils;
import app.com.sml_etopup.PrefManager;
import app.com.sml_etopup.model.GroupMemberItem;
import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;

import com.android.volley.VolleyError;

import game.com.sml_etopup.R;

import java.util.ArrayList;
import java.util.HashMap;

import es.dmoj.toasty.Toasty;

public class GroupMemberAdapter extends RecyclerView.Adapter {

    private ArrayList<GroupMemberItem> members;
    private Context context;
    /**
     * Replaced on each removal request; it is built with the callback that exists at that moment.
     */
    public ApiRequest apiClient;
    ApiCallback callback = null;
    PrefManager prefs;
    ProgressDialog progressDialog;
    /**
     * Kept as a field so the response handler can close the dialog after a successful removal.
     */
    Dialog deleteDialog;
    String groupId, operatorId;
    /**
     * Holds -1 until a row is tapped; a successful response removes the list entry at this index.
     */
    int selectedPosition = -1;


    public GroupMemberAdapter(Context context, ArrayList<GroupMemberItem> members, String groupId, String operatorId) {
        this.members = members;
        this.context = context;
        this.groupId = groupId;
        this.operatorId = operatorId;
    }

    /**
     * Succeeds only when the first cleaned-up entry is exactly "TRUE". On any other result the
     * item stays in the list and the delete dialog stays open.
     */
    private void handleRemoveResponse(String response) {
        Log.e("responseMemberList", response);
        progressDialog.dismiss();
        final ArrayList<String> filteredList = new ArrayList<>();
        ArrayList<String> splitList = AppUtils.parseXmlTexts(response);
        // collapse repeated whitespace and skip empty entries
        for (int i = 0; i < splitList.size(); i++) {
            // For example, "  group   one  " becomes "group one", and whitespace-only entries
            // become empty and are dropped, so index 0 is the first real entry.
            String replace = splitList.get(i).toString().trim().replaceAll("\\s{2,}", " ");
            if (replace.length() > 0)
                filteredList.add(replace);
        }

        if (!filteredList.isEmpty() && filteredList.get(0).equals("TRUE")) {
            // Uses the position recorded at click time, not the member id, to choose which entry
            // to drop.
            members.remove(selectedPosition);
            notifyDataSetChanged();
            deleteDialog.dismiss();
            Toasty.success(context, "Group member removed successfully....", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Not cancelable, so the dialog closes only through the close icon or after a successful
     * removal.
     */
    private void showDeleteDialog(String memberMobile, String memberName, String memberId) {
        deleteDialog = new Dialog(context);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setCancelable(false);
        deleteDialog.setContentView(R.layout.delete_member_dilog);

        ImageView img_close = (ImageView) deleteDialog.findViewById(R.id.img_close);
        TextView txtMobile = (TextView) deleteDialog.findViewById(R.id.txtMobile);
        TextView txtName = (TextView) deleteDialog.findViewById(R.id.txtName);
        RelativeLayout relDeleteMember = (RelativeLayout) deleteDialog.findViewById(R.id.relDeleteMember);

        txtMobile.setText(memberMobile);
        txtName.setText(memberName);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        relDeleteMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group and operator ids come from the adapter's constructor, not from the
                // member row.
                removeMember(memberId, groupId, operatorId);
            }
        });

        deleteDialog.show();
        Window window = deleteDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the progress dialog before sending; both the success handler and onError dismiss it.
     */
    private void removeMember(String memberId, String groupId, String operatorId) {

        progressDialog.show();
        apiClient = new ApiRequest(callback, context);
        Log.e("GroupDetails", "Delete Member Api Called");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("intGroupID", groupId);
        params.put("intOperID", operatorId);
        // The action code and mobile are fixed values here; the member is identified only by
        // intMemberTableID.
        params.put("intAction", "1");
        params.put("intMemberTableID", memberId);
        params.put("strUserName", new PrefManager(context).getUsername());
        params.put("strMobile", "0000000000");
        params.put("strIPAddress", AppUtils.getIpAddress());
        params.put("intDesignationType", AppUtils.SOURCE_TYPE);
        params.put("strMacAddress", AppUtils.getMacAddress2(context));
        params.put("strOSDetails", AppUtils.getOsDetails());
        params.put("strIMEINo", AppUtils.getImei(context));
        params.put("strGcmID", AppUtils.getGcmId(context));
        params.put("strAPPVersion", AppUtils.getAppVersion(context));
        params.put("intSource", AppUtils.SOURCE_TYPE);
        params.put("intCreatedByType", AppUtils.SOURCE_TYPE);


        Log.e("params", String.valueOf(params));
        Log.e("url", ApiUrls.REMOVE_MEMBER_URL);

        // The "RemoveMember" tag must match the case in createCallback, or the response is logged
        // and then ignored.
        apiClient.sendRequest("POSTCALL", ApiUrls.REMOVE_MEMBER_URL, params, "RemoveMember");

    }

    /**
     * Called for each new holder, so the callback is rebuilt each time; requests use whichever was
     * built last.
     */
    private void createCallback() {
        // Interface Methods Implementation
        callback = new ApiCallback() {
            @Override
            public void onError(String url, VolleyError error) {
                Log.d("GroupDetails", "Volley requester " + url);
                Log.d("GroupDetails", "Volley JSON postThat didn't work!" + error);
                // The delete dialog stays open, so the user can retry or close it.
                progressDialog.dismiss();
                Toasty.error(context, context.getString(R.string.something_went_wrong)).show();

            }

            @Override
            public void onResponse(String url, String response, String tag) {
                Log.d("GroupDetails", "Volley requester " + url);
                Log.d("GroupDetails", "Volley JSON post" + response);

                // Only the "RemoveMember" tag is handled; responses with any other tag are logged
                // and dropped.
                switch (tag) {

                    case "RemoveMember":
                        handleRemoveResponse(response);
                        break;


                }


            }
        };
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GroupMemberViewHolder mHolder = (GroupMemberViewHolder) holder;
        bindHolder(mHolder, position);
    }

    /**
     * The listener captures this bind's position and member, so a tap refers to the row as it was
     * last bound.
     */
    public void bindHolder(GroupMemberViewHolder holder, final int position) {

        final GroupMemberItem member = members.get(position);

        // A recycled row may still carry the accent colour, so every row starts from the default.
        holder.mobileText.setTextColor(holder.defaultColors);
        holder.nameText.setTextColor(holder.defaultColors);
        // Members whose id is "0" are drawn in the accent colour; all others keep the colour
        // captured when the holder was made.
        if (member.getMemberId().equals("0")) {
            holder.mobileText.setTextColor(context.getResources().getColor(R.color.colorAccent));
            holder.nameText.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }

        holder.nameText.setText(member.getName());
        holder.mobileText.setText(member.getMobile());


        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Recorded before the dialog opens, so a later successful response removes this
                // row.
                selectedPosition = position;
                showDeleteDialog(member.getMobile(), member.getName(), member.getMemberId());
            }
        });


    }

    /**
     * Sets up the callback, preferences and progress dialog as well; removeMember needs all three
     * before any row can be tapped.
     */
    public GroupMemberViewHolder createHolder(ViewGroup parent, int viewType) {
        View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_details_item, parent, false);
        createCallback();
        prefs = new PrefManager(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        return new GroupMemberViewHolder(viewHeader);
    }

    public class GroupMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText, mobileText;
        RelativeLayout cardBackground;
        CardView cardLayout;
        ColorStateList defaultColors;

        public GroupMemberViewHolder(View itemView) {
            super(itemView);
            cardBackground = itemView.findViewById(R.id.details_card_bg);
            nameText = itemView.findViewById(R.id.txt_member_name);
            mobileText = itemView.findViewById(R.id.txt_member_mobile);
            // Read before any bind changes the text colour, so it is the layout's own colour and
            // can be restored on reuse.
            defaultColors = nameText.getTextColors();
            cardLayout = itemView.findViewById(R.id.layMain);
        }

        @Override
        public void onClick(View view) {

        }
    }

}
