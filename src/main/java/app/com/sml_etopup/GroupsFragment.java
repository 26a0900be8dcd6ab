/*
 * Shows the user's groups in a list, lets the user create a group for one of the operators stored
 * in the session, and starts a top-up for a group from its row. Every request is built with the
 * one ApiCallback from setupCallback, and each reply is routed by its tag to a handler. Each
 * handler reduces the XML reply to a list of text values, checks whether the first value is TRUE,
 * and hides the shared progress dialog. The list is requested when the view is built and again
 * after each successful group creation. Row taps come back through topUpListener, which builds the
 * top-up payload and hands it to topUp.
 */
package app.com.sml_etopup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.com.sml_etopup.adapter.GroupListAdapter;
import app.com.sml_etopup.model.Group;
import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;
import app.com.sml_etopup.util.Validator;
import es.dmoj.toasty.Toasty;
import game.com.sml_etopup.R;

public class GroupsFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Replaced with a new ApiRequest for every call; all of them share callback, so every reply
     * reaches the same tag switch.
     */
    public ApiRequest apiRequest;
    PrefManager session;
    /**
     * Created in setupListener and handed to each GroupListAdapter in showGroups, so it has to
     * exist before the first list reply arrives.
     */
    ResponseCallback topUpListener = null;
    ProgressDialog progressDialog;
    Spinner operatorSpinner;
    TextView createGroupView;
    TextView balanceView;
    /**
     * Operator id chosen in the create dialog's spinner. It starts empty, which blocks the create
     * button until onItemSelected fills it, and it keeps its last value across dialogs.
     */
    String selectedOperatorId = "";
    private ArrayList<Group> groups;
    private ArrayList<String> operatorNames;
    /**
     * Holds the session's operator ids in the same order as operatorNames, so one spinner position
     * indexes both lists.
     */
    private ArrayList<String> operatorIds;
    private RecyclerView groupList;
    ApiCallback callback = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.groups_fragment, null);
        // The call order matters here: setupCallback must run before fetchGroups because each
        // ApiRequest is built with callback, and initViews must run before fetchGroups and
        // loadOperatorNames because it creates the progress dialog, session and operatorNames that
        // they use.
        setupListener();
        setupCallback();
        initViews(view);
        fetchGroups();
        loadOperatorNames();
        return view;
    }

    void setupCallback() {
        callback = new ApiCallback() {
            @Override
            public void onError(String url, VolleyError error) {
                Log.d("GroupsFragment", "Volley requester " + url);
                Log.d("GroupsFragment", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String url, String response, String tag) {

                Log.d("GroupsFragment", "Volley requester " + url);
                Log.d("GroupsFragment", "Volley JSON post" + response);
                // Tags must match the last argument given to apiRequest.sendRequest; a reply with any
                // other tag is logged and dropped.
                switch (tag) {
                    case "GroupList":
                        handleGroupListResponse(response);
                        break;
                    case "CreateGroup":
                        handleCreateGroupResponse(response);
                        break;
                    case "GroupTopUp":
                        handleTopUpResponse(response);
                        break;
                }

            }
        };


    }

    /**
     * Sends the new group name and operator to the group endpoint with intAction 2. fetchGroups
     * uses the same endpoint with intAction 3, so the action code is what tells the two requests
     * apart. The reply comes back under the CreateGroup tag.
     */
    private void createGroup(String groupName, String operatorId) {

        progressDialog.show();
        apiRequest = new ApiRequest(callback, getContext());
        Log.e("GroupsFragment", "Group list Api Called");
        HashMap<String, String> params = new HashMap<>();
        Log.e("callingUrl", ApiUrls.CREATE_GROUP_URL);
        // The common parameters from AppUtils.buildParams go in first, so the group fields put
        // after them replace any value under the same key.
        params = AppUtils.buildParams(params, getContext());
        params.put("strGroup_name", groupName);
        params.put("intAction", "2");
        params.put("intGroupID", "1");
        params.put("intOperID", operatorId);
        params.put("intMobileDeleteID", "0");
        Log.e("params", String.valueOf(params));
        apiRequest.sendRequest("POSTCALL", ApiUrls.GROUP_URL, params, "CreateGroup");


    }

    /**
     * Builds one Group per four-value record, marks it deactivated when its operator id is not
     * among the session's available operators, and sets a new list adapter. For example, with nine
     * values (TRUE followed by two records), i takes the values 1 and 5. The first group is built
     * from values 2, 1, 4 and 3, and the second from 6, 5, 8 and 7.
     */
    private void showGroups(ArrayList<String> records) {

        ArrayList<String> availableOperatorsIds = session.getOperatorsAvailable();
        groups = new ArrayList<>();
        // Records follow the status entry, four values per group.
        for (int i = 1; i < records.size(); i = i + 4) {

            Group group = new Group(records.get(i + 1), records.get(i), records.get(i + 3), records.get(i + 2));
            // The operator's display name is chosen from its id, and an id other than 1 to 5
            // leaves the name unset.
            if (group.getOperatorId().equals("1"))
                group.setOperatorName("Salaam");
            else if (group.getOperatorId().equals("2"))
                group.setOperatorName("Etisalat");
            else if (group.getOperatorId().equals("3"))
                group.setOperatorName("Roshan");
            else if (group.getOperatorId().equals("4"))
                group.setOperatorName("MTN");
            else if (group.getOperatorId().equals("5"))
                group.setOperatorName("AWCC");

            if (availableOperatorsIds.contains(group.getOperatorId())) {
                group.setOperatorDeactivated(false);
            } else {
                group.setOperatorDeactivated(true);
            }
            groups.add(group);

        }

        // A new adapter is built on each reply, so a refresh after creating a group replaces the
        // whole list.
        GroupListAdapter groupListAdapter = new GroupListAdapter(getContext(), groups, topUpListener);
        groupList.setAdapter(groupListAdapter);


    }

    /**
     * Replaces operatorIds with the session's list and appends a display name for each id from 1
     * to 5, compared ignoring case. Names are appended without clearing, so this relies on running
     * once against the fresh operatorNames from initViews. The two lists stay aligned by position
     * only when every id is one of those five.
     */
    private void loadOperatorNames() {

        //retrieve operator ids from local session
        operatorIds = session.getOperatorsAvailable();
        if (operatorIds != null) {
            if (operatorIds.size() > 0) {

                for (int i = 0; i < operatorIds.size(); i++) {
                    //make operator names with respect to their operator ids.
                    if (operatorIds.get(i).equalsIgnoreCase("1"))
                        operatorNames.add("Salaam");
                    if (operatorIds.get(i).equalsIgnoreCase("2"))
                        operatorNames.add("Etisalat");
                    if (operatorIds.get(i).equalsIgnoreCase("3"))
                        operatorNames.add("Roshan");
                    if (operatorIds.get(i).equalsIgnoreCase("4"))
                        operatorNames.add("MTN");
                    if (operatorIds.get(i).equalsIgnoreCase("5"))
                        operatorNames.add("AWCC");

                }

            }
        }
    }

    /**
     * Asks for the group list with intAction 3 and shows the progress dialog, which
     * handleGroupListResponse or onError hides. With this action the group name, group id and
     * operator id are sent as fixed values.
     */
    private void fetchGroups() {

        progressDialog.show();
        apiRequest = new ApiRequest(callback, getContext());
        Log.e("GroupsFragment", "Group list Api Called");
        HashMap<String, String> params = new HashMap<>();
        Log.e("callingUrl", ApiUrls.GROUP_URL);
        Log.e("params", "" + AppUtils.buildParams(params, getContext()));
        params = AppUtils.buildParams(params, getContext());
        params.put("intAction", "3");
        params.put("strGroup_name", "abc");
        params.put("intGroupID", "1");
        params.put("intOperID", "1");
        params.put("intMobileDeleteID", "0");
        apiRequest.sendRequest("POSTCALL", ApiUrls.GROUP_URL, params, "GroupList");

    }

    /**
     * Called by a list row through topUpListener. The fields are joined with commas, so
     * position alone identifies them: user id, operator id, group id, amount, the device
     * fields, then SOURCE_TYPE. A comma inside any value shifts everything after it.
     */
    private void setupListener() {

        topUpListener = new ResponseCallback() {
            @Override
            public void onResponse(String groupId, String amount, String operatorId) {

                Log.e("grpID", groupId);
                Log.e("operatorID", operatorId);
                ArrayList<String> params = new ArrayList<>();
                params.add(session.getUserId());
                params.add(operatorId);
                params.add(groupId);
                params.add(amount);
                params = AppUtils.appendDeviceInfo(params, getContext());
                params.add(AppUtils.SOURCE_TYPE);
                topUp(AppUtils.joinWithComma(params));
            }
        };

    }

    /**
     * Builds a fresh dialog each time, with its own spinner stored in operatorSpinner. The spinner
     * gets an adapter only when operatorNames has entries. With no available operators nothing can
     * be selected, and the create button keeps showing the select-operator toast. On valid input
     * the dialog closes before createGroup runs.
     */
    private void showCreateGroupDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.create_group);
        final TextView txtCreateGroup = (TextView) dialog.findViewById(R.id.txtCreateGroup);
        final TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        operatorSpinner = (Spinner) dialog.findViewById(R.id.spn_operator);
        if (operatorNames.size() > 0) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, operatorNames);
            operatorSpinner.setAdapter(spinnerArrayAdapter);
        }

        operatorSpinner.setOnItemSelectedListener(this);

        final EditText edtGroupName = (EditText) dialog.findViewById(R.id.edtGroupName);
        Log.v("selected", selectedOperatorId);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        txtCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a fully empty name is rejected; a name made of spaces passes this check.
                if (edtGroupName.getText().toString().equals("")) {
                    edtGroupName.setError(getString(R.string.set_correct_group_name));
                } else if (Validator.isEmpty(selectedOperatorId)) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.please_select_operator), Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    createGroup(edtGroupName.getText().toString(), selectedOperatorId);
                }

            }
        });
        dialog.show();
        // The size is set after show so that the dialog spans the screen's width and is only as
        // tall as its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Creates the session, the progress dialog and both operator lists, and sends clicks on the
     * create button to this fragment's onClick. The balance comes from HomeFragment.totalBalance
     * as it stands when the view is built.
     */
    private void initViews(View view) {

        session = new PrefManager(getContext());
        progressDialog = new ProgressDialog(getContext());
        // Not cancelable, so it stays up until a response or error handler dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading....");
        operatorNames = new ArrayList<String>();
        operatorIds = new ArrayList<String>();
        groupList = (RecyclerView) view.findViewById(R.id.recy_gropsCardList);
        createGroupView = (TextView) view.findViewById(R.id.txtCreateGroup);
        createGroupView.setOnClickListener(this);
        balanceView = (TextView) view.findViewById(R.id.txtBal);
        balanceView.setText(HomeFragment.totalBalance);

    }

    /**
     * Hides the progress dialog and shows the server's message, the second parsed value, whether
     * or not the status is TRUE. Parsing trims each text, collapses each run of two or more
     * whitespace characters to one space and drops empty texts, so "  Top   up done " becomes "Top
     * up done". An empty or one-value reply throws IndexOutOfBoundsException, which is caught, so
     * no toast appears.
     */
    private void handleTopUpResponse(String response) {
        try {
            Log.e("response", response);
            progressDialog.dismiss();
            ArrayList<String> responseArrayList = new ArrayList<String>();
            ArrayList<String> parsedText = AppUtils.parseXmlTexts(response);
            for (int i = 0; i < parsedText.size(); i++) {
                String tempResponse = parsedText.get(i).toString().trim();
                tempResponse = tempResponse.replaceAll("\\s{2,}", " ");
                if (tempResponse.length() > 0) {
                    responseArrayList.add(tempResponse);
                }
            }
            if (responseArrayList.get(0).equals("TRUE")) {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * On TRUE it shows a success toast and calls fetchGroups, which reopens the progress dialog
     * and rebuilds the list. Any other status shows a generic failure toast, and the server's own
     * message text is not shown.
     */
    private void handleCreateGroupResponse(String response) {

        try {
            progressDialog.dismiss();
            ArrayList<String> responseArrayList = new ArrayList<String>();
            ArrayList<String> parsedText = AppUtils.parseXmlTexts(response);
            for (int i = 0; i < parsedText.size(); i++) {
                String tempResponse = parsedText.get(i).toString().trim();
                tempResponse = tempResponse.replaceAll("\\s{2,}", " ");
                if (tempResponse.length() > 0) {
                    responseArrayList.add(tempResponse);
                }
            }
            Log.e("responseArrayList", String.valueOf(responseArrayList));

            if (responseArrayList.get(0).equals("TRUE")) {
                Toasty.success(getContext(), "Group added successfully...", Toast.LENGTH_SHORT).show();
                fetchGroups();
            } else {
                Toast.makeText(getContext(), "Something went wrong...", Toast.LENGTH_SHORT).show();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * On TRUE it sets a vertical layout manager and passes the whole parsed list, status included,
     * to showGroups, which starts reading at index 1. Any other status shows the record-not-found
     * toast and leaves the current list as it was.
     */
    private void handleGroupListResponse(String response) {

        try {
            Log.e("response", response);
            progressDialog.dismiss();
            ArrayList<String> responseList = new ArrayList<String>();
            ArrayList<String> parsedText = AppUtils.parseXmlTexts(response);
            for (int i = 0; i < parsedText.size(); i++) {
                String tempResponse = parsedText.get(i).toString().trim();
                tempResponse = tempResponse.replaceAll("\\s{2,}", " ");
                if (tempResponse.length() > 0) {
                    responseList.add(tempResponse);
                }
            }
            Log.e("responseList", String.valueOf(responseList));

            if (responseList.get(0).equals("TRUE")) {
                groupList.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                groupList.setLayoutManager(linearLayoutManager);
                showGroups(responseList);

            } else {
                Toast.makeText(getContext(), R.string.record_not_found, Toast.LENGTH_SHORT).show();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the comma-joined top-up string through AppUtils.encryptAes, keyed with the session's
     * member key as characters and its salt as bytes. The username is sent alongside in plain
     * form. SOURCE_TYPE fills both intEUserType and intSource, and the reply arrives under the
     * GroupTopUp tag.
     */
    private void topUp(String strData) {
        progressDialog.show();
        apiRequest = new ApiRequest(callback, getContext());
        Log.e("GroupsFragment", "TopUp Api Called");
        Map<String, String> params = new HashMap<>();

        params.put("strUserName", session.getUsername());
        params.put("strData", AppUtils.encryptAes(strData, session.getMemberKey().toCharArray(), session.getMemberSalt().getBytes()));
        params.put("intEUserType", AppUtils.SOURCE_TYPE);
        params.put("intType", "1");
        params.put("intSource", AppUtils.SOURCE_TYPE);
        Log.e("callingUrl", ApiUrls.GROUP_TOP_UP_URL);
        Log.e("params", String.valueOf(params));
        apiRequest.sendRequest("POSTCALL", ApiUrls.GROUP_TOP_UP_URL, params, "GroupTopUp");

    }

    @Override
    public void onClick(View view) {

        // Only the create-group text view is registered with this listener, in initViews.
        if (view.getId() == R.id.txtCreateGroup) {
            showCreateGroupDialog(getActivity());

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The guard ignores selections when no names were loaded. Otherwise position indexes
        // operatorIds directly, which relies on the two lists lining up.
        if (operatorNames.size() > 0) {
            selectedOperatorId = operatorIds.get(position);
            String selectedOperatorName = operatorNames.get(position);
            Log.v("selected", selectedOperatorId + "\t" + selectedOperatorName);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
