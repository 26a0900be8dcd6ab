/*
 * Lists group top-up reports and, when one is tapped, fetches and shows each member's status for
 * that group. The row tap calls requestMemberStatus with the group id, and the response returns
 * through the callback built in createHolder under the tag "GroupTopMembersStatus".
 * handleMemberStatusResponse fills the shared members field and only then opens the dialog, which
 * hands that list to a SimpleReportAdapter. Each row's status text is green when it equals
 * AppUtils.STATUS_COMPLETED and red otherwise.
 */
package app.com.sml_etopup.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.com.sml_etopup.AppUtils;
import app.com.sml_etopup.PrefManager;
import app.com.sml_etopup.model.GroupTopUpReportItem;
import app.com.sml_etopup.model.MemberStatusItem;
import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;
import es.dmoj.toasty.Toasty;

import com.android.volley.VolleyError;

import game.com.sml_etopup.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupTopUpReportAdapter extends RecyclerView.Adapter {

    private ArrayList<GroupTopUpReportItem> reports;
    private Context context;
    public ApiRequest apiClient;
    ApiCallback callback = null;
    PrefManager prefs;
    ProgressDialog progressDialog;
    /**
     * Replaced on every status response; the dialog reads it, so it must be filled before
     * showMemberStatusDialog runs.
     */
    ArrayList<MemberStatusItem> members;

    public GroupTopUpReportAdapter(Context context, ArrayList<GroupTopUpReportItem> reports) {
        this.reports = reports;
        this.context = context;
    }

    /**
     * Not cancelable, so only the close icon closes it. The title view is looked up but not filled
     * here.
     */
    private void showMemberStatusDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.group_top_up_reports_details_dilog);

        ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
        TextView txtAmountTitle = (TextView) dialog.findViewById(R.id.txtAmountTitle);
        RecyclerView recyMemberStatus = (RecyclerView) dialog.findViewById(R.id.recyMemberStatus);

        recyMemberStatus.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyMemberStatus.setLayoutManager(layoutManager);
        // Binds whatever the members field holds at this moment, which is the list just built from
        // the latest response.
        SimpleReportAdapter adapter = new SimpleReportAdapter(context, members);
        recyMemberStatus.setAdapter(adapter);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The progress dialog shown here is dismissed when the response is handled or the request fails. The last
     * argument tags the request, and it must match the case in createCallback for the response to
     * reach its handler.
     */
    private void requestMemberStatus(String intGroupID) {

        progressDialog.show();
        apiClient = new ApiRequest(callback, context);
        Log.e("GroupTopUpReportAdapter", "Member Status Api Called..");
        HashMap<String, String> params = new HashMap<String, String>();

        Log.e("callingUrl", ApiUrls.MEMBER_STATUS_URL);

        // The shared parameters are built first and the group id is added after, so intGroupID
        // holds the tapped group's id.
        params = AppUtils.buildParams(params, context);

        params.put("intGroupID", intGroupID);

        Log.e("params", String.valueOf(params));
        apiClient.sendRequest("POSTCALL", ApiUrls.MEMBER_STATUS_URL, params, "GroupTopMembersStatus");
    }

    /**
     * The progress dialog is dismissed first, so it closes on both the success path and the
     * failure path.
     */
    private void handleMemberStatusResponse(String response) {
        Log.e("MemberStatusResponse", response);
        progressDialog.dismiss();
        ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(response);
        responseArrayList = AppUtils.normalizeList(responseArrayList);
        Log.e("responseArrayList", String.valueOf(responseArrayList));
        members = new ArrayList<>();
        // Entry 0 is the status. When it is not AppUtils.STATUS_TRUE, entry 1 is shown as the
        // message.
        if (responseArrayList.get(0).equals(AppUtils.STATUS_TRUE)) {

            // each member takes four consecutive entries after the status
            for (int i = 1; i < responseArrayList.size(); i += 4) {
                // The second and third entries of each block are passed to the constructor in
                // swapped order. For example, with a status plus eight entries (size 9), i takes 1
                // and 5, giving two members built from entries 1–4 and 5–8.
                members.add(new MemberStatusItem(responseArrayList.get(i), responseArrayList.get(i + 2), responseArrayList.get(i + 1), responseArrayList.get(i + 3)));
            }
            showMemberStatusDialog(context);
        } else {
            Toast.makeText(context, responseArrayList.get(1), Toast.LENGTH_SHORT).show();
        }

    }


    private void createCallback() {
        // Interface Methods Implementation
        callback = new ApiCallback() {
            @Override
            public void onError(String url, VolleyError error) {
                Log.d("GroupTopUpReportAdapter", "Volley requester " + url);
                Log.d("GroupTopUpReportAdapter", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
                Toasty.error(context, context.getString(R.string.something_went_wrong)).show();

            }

            @Override
            public void onResponse(String url, String response, String tag) {
                Log.d("GroupTopUpReportAdapter", "Volley requester " + url);
                Log.d("GroupTopUpReportAdapter", "Volley JSON post" + response);

                // Only the "GroupTopMembersStatus" tag is handled; any other tag is logged and
                // ignored.
                switch (tag) {

                    case "GroupTopMembersStatus":
                        handleMemberStatusResponse(response);
                        break;


                }


            }
        };
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        GroupTopUpReportViewHolder mHolder = (GroupTopUpReportViewHolder) holder;
        bindHolder(mHolder, position);
    }

    /**
     * The text colour is set on both branches, so a recycled row never keeps the previous report's
     * colour.
     */
    public void bindHolder(GroupTopUpReportViewHolder holder, int position) {

        final GroupTopUpReportItem report = reports.get(position);

        holder.secondText.setText(report.getOperatorName());
        holder.firstText.setText(report.getGroupName());
        holder.thirdText.setText(report.getStatus());
        // Only an exact match with AppUtils.STATUS_COMPLETED is green; every other status,
        // including an empty one, is red.
        if (report.getStatus().equals(AppUtils.STATUS_COMPLETED)) {
            holder.thirdText.setTextColor(context.getResources().getColor(R.color.textGreen));
        } else {
            holder.thirdText.setTextColor(context.getResources().getColor(R.color.textRed));
        }

        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Call API to Load Member Status
                requestMemberStatus(report.getGroupId());
            }
        });


    }

    /**
     * Also creates the callback and progress dialog that requestMemberStatus uses. Because this
     * runs for each new holder, those are replaced each time.
     */
    public GroupTopUpReportViewHolder createHolder(ViewGroup parent, int viewType) {
        View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_report_item, parent, false);
        createCallback();
        prefs = new PrefManager(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        return new GroupTopUpReportViewHolder(viewHeader);
    }

    /**
     * Reuses the shared report row layout: first shows the group name, second the operator and
     * third the status.
     */
    public class GroupTopUpReportViewHolder extends RecyclerView.ViewHolder {

        TextView firstText, secondText, thirdText;
        CardView cardLayout;

        public GroupTopUpReportViewHolder(View itemView) {
            super(itemView);
            firstText = (TextView) itemView.findViewById(R.id.txtFirst);
            secondText = (TextView) itemView.findViewById(R.id.txtSecond);
            thirdText = (TextView) itemView.findViewById(R.id.txtThird);
            cardLayout = (CardView) itemView.findViewById(R.id.cardMainLayout);
        }
    }
}
