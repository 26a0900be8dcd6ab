/*
 * Shows one group's members for one operator, lets the user rename the group and add members, and
 * sends each change to the server through ApiRequest. onCreateView reads the group and operator
 * ids from its arguments and then calls fetchMembers. Every request carries a function tag, and
 * the shared apiListener uses that tag to route the reply to a handler. Each handler turns the XML
 * text nodes into a list whose first entry is the status. New members first go into the local
 * members list, and only the Save button sends them, in one request; after that the list is
 * fetched again. A single ProgressDialog is shown before each request and dismissed by the reply
 * handlers or by onError.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import app.com.sml_etopup.adapter.GroupMemberAdapter;
import app.com.sml_etopup.model.GroupMemberItem;
import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;
import es.dmoj.toasty.Toasty;
import game.com.sml_etopup.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupDetailsFragment extends Fragment implements View.OnClickListener {

    TextView saveNameButton, operatorNameView, memberCountView,saveButton,addMemberButton,backButton;

    EditText groupNameInput;

    RecyclerView memberList;
    /**
     * Holds the rows on screen. showMembers replaces it with a new list, and addLocalMember
     * appends to it. The Save button sends only the rows whose getFlag() is "0".
     */
    ArrayList<GroupMemberItem> members = new ArrayList<>();

    /**
     * adapter is bound once in initViews. memberAdapter is rebuilt and bound again after every
     * local add and every list refresh.
     */
    GroupMemberAdapter adapter,memberAdapter;


    /**
     * Holds the operator ids read from PrefManager. When it is null, onClick lets members be added
     * for any operator.
     */
    ArrayList<String> activeOperators;


    public ApiRequest apiRequest;
    /**
     * Built by createResponseListener. Every ApiRequest made in this fragment gets this one
     * instance, so all replies pass through its switch.
     */
    ApiCallback apiListener = null;

    private ProgressDialog progressDialog;

    /**
     * These "-1" defaults stay in place when no arguments bundle is passed, and they are then sent
     * as they are in every request.
     */
    String groupId = "-1", operatorId = "-1", operatorName = "-1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.group_details,null);

        // The order matters. apiListener must exist before fetchMembers passes it to ApiRequest,
        // and initViews must set groupNameInput and operatorNameView before the bundle block
        // writes to them.
        createResponseListener();
        initViews(root);
        activeOperators = new PrefManager(getActivity()).getOperatorsAvailable();

        // Getting passed data
        Bundle bundle = getArguments();
        if (bundle != null) {
            String groupName = bundle.getString("grpName","0");
            groupId = bundle.getString("grpId", "-1");
            groupNameInput.setText(groupName);
            operatorId = bundle.getString("oprId","-1");
            operatorName = bundle.getString("oprName"," ");
            operatorNameView.setText(operatorName);
            Log.e("groupName",groupName);
            Log.e("groupID",bundle.getString("grpId", "-1"));
        }

        // This uses the progressDialog that initViews created, so it has to run after initViews.
        fetchMembers();

        return root;
    }

    void createResponseListener() {
        // functionName is the last argument given to sendRequest, and a tag not listed below is
        // ignored.
        apiListener = new ApiCallback() {
            @Override
            public void onError(String url, VolleyError error) {
                Log.d("GroupsDetails", "Volley requester " + url);
                Log.d("GroupsDetails", "Volley JSON postThat didn't work!" + error);
                // The error path only closes the dialog. The user gets no message, and the list
                // stays as it was.
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String url, String response, String functionName) {
                Log.d("GroupsDetails", "Volley requester " + url);
                Log.d("GroupsDetails", "Volley JSON post" + response);

                switch (functionName) {
                    case "GetMemberList":
                        onMemberListResponse(response);
                        break;

                    case "AddMemberToGroup":
                        onAddMemberResponse(response);
                        break;

                    case "UpdateGroupName":
                        onUpdateNameResponse(response);
                        break;
                }
            }
        };
    }

    private void initViews(View root) {

        // One dialog is created here and reused by every request and handler in the fragment.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading....");

        groupNameInput = (EditText) root.findViewById(R.id.edt_grp_name);

        addMemberButton = (TextView) root.findViewById(R.id.txtAddMember);
        saveButton = (TextView) root.findViewById(R.id.txtSave);
        addMemberButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        backButton = (TextView) root.findViewById(R.id.txtBack);
        backButton.setOnClickListener(this);

        operatorNameView = (TextView) root.findViewById(R.id.txtOperatorName);

        saveNameButton = (TextView) root.findViewById(R.id.txtSaveName);
        saveNameButton.setOnClickListener(this);

        
        memberCountView = (TextView) root.findViewById(R.id.txtMemberCount);

        memberList = (RecyclerView)root.findViewById(R.id.recy_grp_details);
        memberList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberList.setLayoutManager(layoutManager);

        adapter = new GroupMemberAdapter(getContext(),members,groupId,operatorId);
        memberList.setAdapter(adapter);

    }

    /**
     * Asks for the member list with intAction "3" on GROUP_MEMBER_URL. The reply comes back tagged
     * "GetMemberList" and goes to onMemberListResponse.
     */
    private void fetchMembers() {
        progressDialog.show();
        // A new ApiRequest is made for each call, but all of them share apiListener.
        apiRequest = new ApiRequest(apiListener,getContext());
        Log.e("GroupsDetails","Get Member Api Called");
        HashMap params = new HashMap<>();

        params.put("intGroupID",groupId);
        params.put("intOperID",operatorId);
        params.put("intAction","3");
        params.put("intMemberTableID","0");
        params.put("strUserName",new PrefManager(getContext()).getUsername());
        params.put("strMobile","0000000000");
        params.put("strIPAddress", AppUtils.getIpAddress());
        params.put("intDesignationType", AppUtils.SOURCE_TYPE);
        params.put("strMacAddress", AppUtils.getMacAddress2(getContext()));
        params.put("strOSDetails", AppUtils.getOsDetails());
        params.put("strIMEINo", AppUtils.getImei(getContext()));
        params.put("strGcmID", AppUtils.getGcmId(getContext()));
        params.put("strAPPVersion", AppUtils.getAppVersion(getContext()));
        params.put("intSource", AppUtils.SOURCE_TYPE);
        params.put("intCreatedByType", AppUtils.SOURCE_TYPE);
        Log.e("params", String.valueOf(params));
        Log.e("url",ApiUrls.GROUP_MEMBER_URL);
        apiRequest.sendRequest("POSTCALL",ApiUrls.GROUP_MEMBER_URL,params,"GetMemberList");
    }

    /**
     * Adds a member to the local list only, and nothing reaches the server until Save is pressed.
     * If the mobile number does not match the pattern, the dialog stays open and an error toast is
     * shown.
     */
    public void addLocalMember(Dialog dialog,String name,String mobile, String pattern) {

        if (AppUtils.matchesPattern(pattern,mobile)) {
            members.add(new GroupMemberItem("0",name,mobile));
            // Binds a new adapter over the same members list, so the appended row appears.
            memberAdapter = new GroupMemberAdapter(getContext(),members,groupId,operatorId);
            memberList.setAdapter(memberAdapter);
            dialog.dismiss();
        } else {
            Toasty.error(getContext(),getString(R.string.regex_error_msg)).show();
        }

    }

    /**
     * memberEntries is a list rendered by ArrayList.toString, for example "[Ann:0771234567, Bob:0711234567]".
     */
    private void addMemberToGroup(String memberEntries) {
        progressDialog.show();
        apiRequest = new ApiRequest(apiListener,getContext());
        Log.e("GroupsDetails","Add Member Api Called");
        HashMap params = new HashMap<>();
        Log.e("Add Member ", ApiUrls.CALLING_URL);
        params.put("strUserName",new PrefManager(getContext()).getUsername());
        params.put("intGroupID",groupId);
        params.put("intOperID",operatorId);
        // Strips the brackets, so "[Ann:0771234567, Bob:0711234567]" is sent as "Ann:0771234567,
        // Bob:0711234567".
        params.put("strMobile",memberEntries.replaceAll("\\[","").replaceAll("\\]","").trim());
        params.put("strIPAddress", AppUtils.getIpAddress());
        params.put("intDesignationType", AppUtils.SOURCE_TYPE);
        params.put("strMacAddress", AppUtils.getMacAddress2(getContext()));
        params.put("strOSDetails", AppUtils.getOsDetails());
        params.put("strIMEINo", AppUtils.getImei(getContext()));
        params.put("strGcmID", AppUtils.getGcmId(getContext()));
        params.put("strAPPVersion", AppUtils.getAppVersion(getContext()));
        params.put("intSource", AppUtils.SOURCE_TYPE);
        params.put("intCreatedByType", AppUtils.SOURCE_TYPE);
        // Uses the same URL as fetchMembers, which sends intAction "3" instead of "2".
        params.put("intAction","2");
        params.put("intMemberTableID","0");
        Log.e("params", String.valueOf(params));
        apiRequest.sendRequest("POSTCALL",ApiUrls.GROUP_MEMBER_URL, params,"AddMemberToGroup");
    }

    /**
     * Parses the reply to an add request. The first non-empty text must equal
     * AppUtils.STATUS_TRUE, and the second text is shown as a toast. On success the list is
     * fetched again, which replaces the local rows with the server's rows.
     */
    private void onAddMemberResponse(String response) {
        try {
            Log.e("responseAddMember",response);
            // The dialog is dismissed before parsing, so it closes even when parsing throws.
            progressDialog.dismiss();

            ArrayList<String> temp = new ArrayList<>();
            ArrayList xmlTempArray = AppUtils.parseXmlTexts(response);
            for (int i=0;i<xmlTempArray.size();i++) {
                // Trims the text and collapses any run of two or more whitespace characters into
                // one space, so "  Member   added \n" becomes "Member added".
                String tempString = xmlTempArray.get(i).toString().trim().replaceAll("\\s{2,}"," ");
                // Blank text nodes are dropped, so index 0 is the first real value, the status.
                if (tempString.length()>0) temp.add(tempString);
            }

            // An empty reply throws IndexOutOfBoundsException here, and the catch below reports
            // it.
            if (temp.get(0).equals(AppUtils.STATUS_TRUE)) {
                // This needs a second entry. A reply that holds only the status falls into the
                // IndexOutOfBoundsException handler and shows the failure toast.
                Toast.makeText(getContext(), temp.get(1),Toast.LENGTH_SHORT).show();
                fetchMembers();
            } else {
                Toast.makeText(getContext(), "Something went wrong...",Toast.LENGTH_SHORT).show();
            }

        } catch (NullPointerException e) {
            // A NullPointerException is only logged, and the user sees no message.
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Something went wrong...",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses the member-list reply with the same text cleanup as onAddMemberResponse, then hands
     * the entries to showMembers.
     */
    private void onMemberListResponse(String response) {
        try {
            Log.e("responseMemberList",response);
            progressDialog.dismiss();

            ArrayList<String> temp = new ArrayList<>();
            ArrayList xmlTempArray = AppUtils.parseXmlTexts(response);
            for (int i = 0; i < xmlTempArray.size(); i++) {
                String tempString = xmlTempArray.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (tempString.length() > 0) temp.add(tempString);
            }


            // This compares against the literal "TRUE". Any other status leaves the current list
            // and count unchanged, and so does an empty reply, which is caught below.
            if (temp.get(0).equals("TRUE")) {
                showMembers(temp);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the members list from the parsed entries, then updates the count and binds a new
     * adapter.
     */
    private void showMembers(ArrayList<String> temp) {

        memberList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberList.setLayoutManager(layoutManager);

        // Uses a new list rather than clearing the old one, so any unsaved local rows are dropped.
        // The old adapter keeps the old list until it is replaced below.
        members = new ArrayList<>();
        String tempMember;
        // The first entry is the status; the rest are colon-separated member records
        for (int i = 0; i < temp.size(); i++) {
            if (i != 0) {
                tempMember = temp.get(i);
                // Each record needs at least three colon-separated fields, and extra fields are
                // ignored. For example, "12:Ann:0771234567" gives ("12", "Ann", "0771234567").
                // Empty fields are kept, so "12::0771234567" gives ("12", "", "0771234567").
                String[] parsedData = tempMember.split(":", -1);
                // A record with fewer than three fields, such as "12:Ann", throws
                // ArrayIndexOutOfBoundsException. That exception is caught in
                // onMemberListResponse, and the whole refresh is abandoned, count included.
                members.add(new GroupMemberItem(parsedData[0], parsedData[1], parsedData[2]));

            }
        }

        // For three records this shows "Members (3/100)". The 100 is only display text and is not
        // enforced here.
        memberCountView.setText("Members ("+ members.size()+"/100)");

        memberAdapter = new GroupMemberAdapter(getContext(), members,groupId,operatorId);
        memberList.setAdapter(memberAdapter);
    }

    /**
     * Handles the rename reply: it dismisses the dialog, parses the status and shows a success or
     * failure toast.
     */
    private void onUpdateNameResponse(String response) {

        try {
            Log.e("responseMemberList",response);
            progressDialog.dismiss();

            ArrayList<String> temp = new ArrayList<>();
            ArrayList xmlTempArray = AppUtils.parseXmlTexts(response);
            for (int i = 0; i < xmlTempArray.size(); i++) {
                String tempString = xmlTempArray.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (tempString.length() > 0) temp.add(tempString);
            }

            // Status "TRUE" gives the success toast, and any other status gives the generic
            // failure toast. An empty reply goes to the catch below and shows no toast.
            Toast toast = temp.get(0).equals("TRUE") ?
                    Toasty.success(getContext(),getString(R.string.group_name_updated_successly),Toast.LENGTH_SHORT) :
                    Toast.makeText(getContext(), getString(R.string.something_went_wrong),Toast.LENGTH_SHORT);

            toast.show();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current text of groupNameInput as the new name with intAction "4" to
     * UPDATE_GROUP_URL. The common fields come from AppUtils.buildParams and are not listed one by
     * one.
     */
    private void updateGroupName() {
        progressDialog.show();
        apiRequest = new ApiRequest(apiListener,getContext());
        Log.e("GroupsDetails","Group Name chnage Api Called");
        HashMap<String, String> p = new HashMap<>();
        Log.e("callingUrl",ApiUrls.CALLING_URL);
        HashMap<String, String> params = AppUtils.buildParams(p,getContext());
        params.put("strGroup_name", groupNameInput.getText().toString());
        params.put("intAction","4");
        params.put("intGroupID",groupId);
        params.put("intOperID",operatorId);
        params.put("intMobileDeleteID","0");
        Log.e("params", String.valueOf(params));
        apiRequest.sendRequest("POSTCALL",ApiUrls.UPDATE_GROUP_URL, params,"UpdateGroupName");
    }

    @Override
    public void onClick(View v) {

        // The fragment listens to four views, wired in initViews: add member, save, save name and
        // back.
        switch (v.getId()) {
            case R.id.txtAddMember:
                // When the operator list is null, the dialog opens without the active-operator
                // check.
                if (activeOperators != null) {
                    if (activeOperators.contains(operatorId)) {
                        showAddMemberDialog(getActivity());
                    } else {
                        Toast.makeText(getActivity(),"The "+operatorName+" operator is deactivated.",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showAddMemberDialog(getActivity());
                }
                break;

            case R.id.txtSave:
                // Collects the unsaved rows as "name:mobile" strings.
                ArrayList<String> temp = new ArrayList<>();
                for (GroupMemberItem item : members) {
                    if (item.getFlag().equals("0")) temp.add(item.getName()+":"+item.getMobile());
                }
                if (temp.size()>0) {
                    // Appending "" uses ArrayList.toString, so ["Ann:0771234567",
                    // "Bob:0711234567"] becomes "[Ann:0771234567, Bob:0711234567]".
                    addMemberToGroup(temp+"");
                } else {
                    Toast.makeText(getContext(),R.string.nothing_to_save,Toast.LENGTH_SHORT).show();
                }
                Log.e("temp", String.valueOf(temp));
                break;

            case R.id.txtSaveName:
                // length() counts characters, so a name made only of spaces still passes.
                if (groupNameInput.length() > 0) {
                    updateGroupName();
                } else {
                    groupNameInput.setError(getString(R.string.set_correct_group_name));
                }
                break;

            case R.id.txtBack:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }


    /**
     * Builds a fresh dialog on each call. Its add button checks the inputs and then calls
     * addLocalMember with the operator's mobile pattern. The dialog closes only on a successful
     * add or on cancel.
     */
    private void showAddMemberDialog(final Activity activity) {

        final TextView addMember, cancel;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.add_member_to_group);

         addMember = (TextView) dialog.findViewById(R.id.txtAddMember);
         cancel = (TextView) dialog.findViewById(R.id.txtCancel);

        final EditText mobileNo = (EditText) dialog.findViewById(R.id.edtMemberMobile);
        final EditText name = (EditText) dialog.findViewById(R.id.edtMemberName);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });


        addMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order. A 10-character number with a name passes all three, and
                // the operator switch then runs.
                if (mobileNo.length() <= 9 && name.getText().toString().equals("")) {
                    mobileNo.setError(getContext().getResources().getString(R.string.please_add_member_mobile));
                    name.setError(getContext().getResources().getString(R.string.please_add_member_name));
                } else if (mobileNo.length() < 9) {
                    mobileNo.setError(getContext().getResources().getString(R.string.please_add_member_mobile));
                } else if (name.getText().toString().equals("")) {
                    name.setError(getContext().getResources().getString(R.string.please_add_member_name));
                } else {
                    // The mobile number pattern depends on the operator
                    switch (operatorId) {
                        case "1":
                            addLocalMember(dialog,name.getText().toString(),mobileNo.getText().toString(),AppUtils.MOBILE_PATTERN_74);
                            break;
                        case "2":
                            addLocalMember(dialog,name.getText().toString(),mobileNo.getText().toString(),AppUtils.MOBILE_PATTERN_78_73);
                            break;
                        case "3":
                            addLocalMember(dialog,name.getText().toString(),mobileNo.getText().toString(), AppUtils.MOBILE_PATTERN_79_72);
                            break;
                        case "4":
                            addLocalMember(dialog,name.getText().toString(),mobileNo.getText().toString(), AppUtils.MOBILE_PATTERN_77_76);
                            break;
                        case "5":
                            addLocalMember(dialog,name.getText().toString(),mobileNo.getText().toString(), AppUtils.MOBILE_PATTERN_70_71);
                            break;
                    }
                }
            }
        });

        dialog.show();

        // The layout is set after show() and makes the dialog span the full width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
