/*
 * Runs the home screen for mobile top-ups: it shows the balance and a commission summary from a
 * dashboard call, lets the user pick one of five operators and send a verified top-up, and lets
 * them request wallet money with an optional receipt image. onCreateView creates the single
 * ApiCallback first and then starts the operator and dashboard requests. Each request is built on
 * a fresh ApiRequest bound to that callback, and each reply comes back with a tag that routes it
 * to one handler. Every handler flattens the XML reply into a list of nonblank, trimmed texts and
 * reads fields by position. The top-up flow is stateful: an operator tap sets selectedOperator,
 * the input checks and that operator's mobile pattern must pass before the verify panel opens, and
 * the confirm card sends what that panel shows. Top-up and wallet payloads are joined with commas
 * and AES-encrypted with the member key and salt held in PrefManager.
 */
package app.com.sml_etopup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;
import es.dmoj.toasty.Toasty;
import game.com.sml_etopup.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from field 1 of a successful dashboard reply. Because it is static, it keeps the last
     * balance across fragment instances and other classes can read it without holding this one.
     */
    public static String totalBalance = "";
    PrefManager userSession;
    /**
     * A new ApiRequest replaces this on every call, and every instance shares listener. Only the
     * latest one is kept.
     */
    public ApiRequest requester;
    /**
     * Stays null until initApiCallback runs. onCreateView calls that before any request, so each
     * ApiRequest is built with the real callback.
     */
    ApiCallback listener = null;
    ProgressDialog loadingDialog;
    private CardView submitRequestCard, verifyConfirmCard, topupProceedCard;
    LinearLayout topUpLayout, requestMoneyLayout, expandTopUpLayout, expandRequestMoneyLayout, verifyDetailsLayout;
    RelativeLayout operator1Layout, operator2Layout, operator3Layout, operator4Layout, operator5Layout;
    ImageView verifyBackButton, closeButton, selectedOperatorImage;
    TextView confirmMobileText, confirmAmountText, totalBalanceText, operatorNameText, refreshText, uploadReceiptText, attachmentText;
    EditText mobileInput, amountInput, requestAmountInput, referenceInput, commentInput;
    private List<String> groupTitles;
    private List<String> groupValues;
    /**
     * Filled by buildOperatorGroups from a dashboard reply. Insertion order fixes the order of the
     * groups in the list, and groupTitles and groupValues line up with it by position.
     */
    private LinkedHashMap<String, List<String>> groupedDetails;
    private ExpandableListAdapter expandableAdapter;
    ExpandableListView expandableListView;
    RadioGroup paymentModeGroup;
    /**
     * Operator numbers "1" to "5", read from the session at the end of bindViews. When this is
     * null, every operator layout stays as it is when the top-up section opens.
     */
    ArrayList<String> enabledOperators;
    /**
     * "0" means no operator is chosen; otherwise it holds "1" to "5". An operator tap sets it and
     * resetForm clears it.
     */
    String selectedOperator = "0";
    /**
     * Base64 of the picked receipt image, or empty when none is attached. Wallet requests send it
     * as strBase64Image in both cases.
     */
    String receiptBase64 = "";
    /**
     * Holds 1 for the cash radio button and 2 for bank transfer. It starts at 1, and any other
     * checked id leaves it unchanged.
     */
    int paymentMode = 1;
    /**
     * Kept from onAttach(Context) for string lookups in buildOperatorGroups.
     */
    Context hostContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment, null);
        userSession = new PrefManager(getContext());

        // Must come before the first request, because each ApiRequest takes the current listener
        // when it is built.
        initApiCallback();
        // The reply to this request only updates the session's list of enabled operators.
        // bindViews reads whatever list the session holds at that moment.
        fetchAvailableOperators();
        // bindViews also starts the dashboard request, after it creates the loading dialog that
        // request shows.
        bindViews(rootView);

        return rootView;
    }

    private void bindViews(View rootView) {
        // Created here, so fetchAvailableOperators, which runs earlier, never shows it. It stays
        // non-cancelable, so only a response or error handler hides it.
        loadingDialog = new ProgressDialog(getContext());
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading....");
        submitRequestCard = rootView.findViewById(R.id.cardSubmitRequest);
        submitRequestCard.setOnClickListener(this);
        verifyConfirmCard = rootView.findViewById(R.id.cardVerifyConfirm);
        verifyConfirmCard.setOnClickListener(this);
        verifyBackButton = rootView.findViewById(R.id.verifyBack);
        verifyBackButton.setOnClickListener(this);
        verifyDetailsLayout = rootView.findViewById(R.id.lay_verify_details);
        topupProceedCard = rootView.findViewById(R.id.cardTopupProceed);
        topupProceedCard.setOnClickListener(this);
        topUpLayout = rootView.findViewById(R.id.lay_makeTopUp);
        topUpLayout.setOnClickListener(this);
        requestMoneyLayout = rootView.findViewById(R.id.lay_requestMoney);
        requestMoneyLayout.setOnClickListener(this);
        expandTopUpLayout = rootView.findViewById(R.id.lay_expand_topup);
        expandRequestMoneyLayout = rootView.findViewById(R.id.lay_expand_requestMoney);
        expandableListView = rootView.findViewById(R.id.expandableListView);

        operator1Layout = rootView.findViewById(R.id.lay_operator1);
        operator2Layout = rootView.findViewById(R.id.lay_operator2);
        operator3Layout = rootView.findViewById(R.id.lay_operator3);
        operator4Layout = rootView.findViewById(R.id.lay_operator4);
        operator5Layout = rootView.findViewById(R.id.lay_operator5);
        operator1Layout.setOnClickListener(this);
        operator2Layout.setOnClickListener(this);
        operator3Layout.setOnClickListener(this);
        operator4Layout.setOnClickListener(this);
        operator5Layout.setOnClickListener(this);
        mobileInput = rootView.findViewById(R.id.edtMobile);
        amountInput = rootView.findViewById(R.id.edtAmount);
        requestAmountInput = rootView.findViewById(R.id.edtRequestAmount);
        referenceInput = rootView.findViewById(R.id.edtReferenceNo);
        commentInput = rootView.findViewById(R.id.edtComment);

        confirmAmountText = rootView.findViewById(R.id.txtConfirmAmount);
        confirmMobileText = rootView.findViewById(R.id.txtConfirmMobile);
        totalBalanceText = rootView.findViewById(R.id.txtTotalBal);
        operatorNameText = rootView.findViewById(R.id.txtOperatorName);
        refreshText = rootView.findViewById(R.id.txtRefresh);
        refreshText.setOnClickListener(this);
        uploadReceiptText = rootView.findViewById(R.id.txtUploadReceipt);
        uploadReceiptText.setOnClickListener(this);
        attachmentText = rootView.findViewById(R.id.txtAttchment);
        closeButton = rootView.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        selectedOperatorImage = rootView.findViewById(R.id.imgSelectedOperator);

        paymentModeGroup = rootView.findViewById(R.id.radioGrpPaymentMode);
        paymentModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.cash:
                        paymentMode = 1;
                        break;
                    case R.id.bankTranfer:
                        paymentMode = 2;
                        break;

                }
            }
        });

        // Has to follow the dialog setup above, because fetchDashboard calls show() on
        // loadingDialog.
        fetchDashboard();
        // Read only here, so a later change to the stored list reaches this field only when the
        // view is built again.
        enabledOperators = userSession.getOperatorsAvailable();

    }

    /**
     * Shows the non-cancelable dialog, which only handleDashboardResponse or onError hides. It
     * sends the user name, the user id and device details under the tag "DashBoard". The refresh
     * label also calls it.
     */
    private void fetchDashboard() {
        loadingDialog.show();
        requester = new ApiRequest(listener, getContext());
        Log.e("Home", "TopUp Api Called");
        Map<String, String> params = new HashMap<String, String>();
        params.put("strUserName", userSession.getUsername());
        params.put("intUserID", userSession.getUserId());
        params.put("strIPAddress", AppUtils.getIpAddress());
        params.put("intDesignationType", AppUtils.SOURCE_TYPE);
        params.put("strMacAddress", AppUtils.getMacAddress2(getContext()));
        params.put("strOSDetails", AppUtils.getOsDetails());
        params.put("strIMEINo", AppUtils.getImei(getContext()));
        params.put("strGcmID", AppUtils.getGcmId(getContext()));
        params.put("strAPPVersion", AppUtils.getAppVersion(getContext()));
        params.put("intSource", AppUtils.SOURCE_TYPE);
        params.put("intCreatedByType", AppUtils.SOURCE_TYPE);
        Log.e("callingUrl", ApiUrls.DASHBOARD_URL);
        Log.e("params", String.valueOf(params));
        requester.sendRequest("POSTCALL", ApiUrls.DASHBOARD_URL, params, "DashBoard");
    }

    /**
     * Requests the operator list with an empty search, page 1 and page size 15, under the tag
     * "availableoperator". It shows no dialog, and its handler dismisses none.
     */
    private void fetchAvailableOperators() {
        requester = new ApiRequest(listener, getContext());
        Log.e("Home", "TopUp Api Called");
        Map<String, String> params = new HashMap<String, String>();
        params.put("strUserName", userSession.getUsername());
        params.put("intUserID", userSession.getUserId());
        params.put("strSearch", "");
        params.put("intPage", "1");
        params.put("PageSize", "15");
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
        requester.sendRequest("POSTCALL", ApiUrls.AVAILABLE_OPERATOR_URL, params, "availableoperator");
    }

    /**
     * Called after every wallet reply, whatever its status, to empty the request form and drop the
     * attached receipt. The attachment label loses its text but keeps its visibility, and the
     * close button becomes INVISIBLE rather than GONE.
     */
    public void clearReceiptFields() {
        requestAmountInput.setText("");
        referenceInput.setText("");
        commentInput.setText("");
        attachmentText.setText("");
        receiptBase64 = "";
        closeButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // shouldHandle screens out results meant for other request codes, so only the picker's
        // result is read here. The picker is limited to one image, so the first image is the only
        // one.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);
            // The whole file stays in memory as a Base64 string until the close button or
            // clearReceiptFields clears it.
            receiptBase64 = AppUtils.encodeFileToBase64(image.getPath());
            closeButton.setVisibility(View.VISIBLE);
            attachmentText.setText(image.getName());
            attachmentText.setVisibility(View.VISIBLE);
        }
        // super runs for every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the picker. Its result comes back through onActivityResult(int, int, Intent).
     */
    public void openImagePicker() {
        ImagePicker.create(this)
                .limit(1)
                .showCamera(true)
                .start();
    }

    /**
     * Regroups dashboard fields by position into three titled lists: total commissions from fields
     * 8 to 11, commission by carrier from 3 to 7, and total top-ups from 12 to 15. The reply needs
     * at least 16 nonblank fields, and hostContext must already be set by onAttach for the titles
     * to resolve.
     */
    public LinkedHashMap<String, List<String>> buildOperatorGroups(ArrayList<String> responseData) {
        LinkedHashMap<String, List<String>> groups = new LinkedHashMap<>();

        List<String> topUps = new ArrayList<>();
        topUps.add(responseData.get(12));
        topUps.add(responseData.get(13));
        topUps.add(responseData.get(14));
        topUps.add(responseData.get(15));

        List<String> topUpsCommissions = new ArrayList<>();
        topUpsCommissions.add(responseData.get(3));
        topUpsCommissions.add(responseData.get(4));
        topUpsCommissions.add(responseData.get(5));
        topUpsCommissions.add(responseData.get(6));
        topUpsCommissions.add(responseData.get(7));

        List<String> totalCommissions = new ArrayList<>();
        totalCommissions.add(responseData.get(8));
        totalCommissions.add(responseData.get(9));
        totalCommissions.add(responseData.get(10));
        totalCommissions.add(responseData.get(11));

        // The insertion order here is the display order. handleDashboardResponse pairs its
        // groupValues with these groups by position.
        groups.put(hostContext.getString(R.string.total_commision), totalCommissions);
        groups.put(hostContext.getString(R.string.commission_by_carrier), topUpsCommissions);
        groups.put(hostContext.getString(R.string.total_topups), topUps);

        return groups;
    }

    /**
     * Tags must match the last argument of each sendRequest call exactly, case included. A
     * response with any other tag is ignored. Errors are logged and close the loading dialog.
     */
    void initApiCallback() {

        listener = new ApiCallback() {
            @Override
            public void onError(String url, VolleyError error) {
                Log.d("Home", "Volley requester " + url);
                Log.d("Home", "Volley JSON postThat didn't work!" + error);
                // An error shows nothing to the user; only the loading dialog closes.
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String url, String response, String requestTag) {
                Log.d("Home", "Volley requester " + url);
                Log.d("Home", "Volley JSON post" + response);
                switch (requestTag) {
                    case "TopUp":
                        handleTopUpResponse(response);
                        break;
                    case "DashBoard":
                        handleDashboardResponse(response);
                        break;
                    case "PurchaseWallet":
                        handlePurchaseResponse(response);
                        break;
                    case "availableoperator":
                        handleOperatorsResponse(response);
                        break;
                }
            }
        };
    }

    /**
     * parameters is the comma-joined list built by the confirm card. It is sent encrypted under
     * the tag "TopUp", and the loading dialog shown here stays until handleTopUpResponse or
     * onError closes it.
     */
    private void httpPostRequest(String parameters) {  //TopUp

        loadingDialog.show();
        requester = new ApiRequest(listener, getContext());
        Log.e("Home", "TopUp Api Called");

        Map<String, String> params = new HashMap<String, String>();
        params.put("strUserName", userSession.getUsername());
        // getBytes() with no charset uses the platform default, so the salt bytes depend on it.
        // The key is passed as a char array.
        params.put("strData", AppUtils.encryptAes(parameters, userSession.getMemberKey().toCharArray(), userSession.getMemberSalt().getBytes()));
        params.put("intEUserType", AppUtils.SOURCE_TYPE);
        params.put("intType", "1");
        params.put("intSource", AppUtils.SOURCE_TYPE);
        Log.e("callingUrl", ApiUrls.TOPUP_URL);
        Log.e("params", String.valueOf(params));
        requester.sendRequest("POSTCALL", ApiUrls.TOPUP_URL, params, "TopUp");
    }

    /**
     * Follows the same pattern as httpPostRequest for wallet money requests, under the tag
     * "PurchaseWallet". The receipt goes beside the encrypted payload as a separate, unencrypted
     * field.
     */
    private void httpWalletPostRequest(String parameters) {

        loadingDialog.show();
        requester = new ApiRequest(listener, getContext());
        Log.e("Home", "Purchase Api Called");

        Map<String, String> params = new HashMap<String, String>();
        params.put("strUserName", userSession.getUsername());
        params.put("strData", AppUtils.encryptAes(parameters, userSession.getMemberKey().toCharArray(), userSession.getMemberSalt().getBytes()));
        params.put("intType", "1");
        params.put("intSource", AppUtils.SOURCE_TYPE);
        params.put("strBase64Image", receiptBase64);
        params.put("intUtype", AppUtils.SOURCE_TYPE);

        Log.e("callingUrl", ApiUrls.PURCHASE_WALLET_URL);
        Log.e("strData", AppUtils.encryptAes(parameters, userSession.getMemberKey().toCharArray(), userSession.getMemberSalt().getBytes()));
        requester.sendRequest("POSTCALL", ApiUrls.PURCHASE_WALLET_URL, params, "PurchaseWallet");
    }

    /**
     * Field 0 is the status and field 1 is the message. Every outcome resets the top-up form.
     */
    private void handleTopUpResponse(String response) {
        try {
            // The dialog closes before any parsing, so it is gone even when the reply turns out
            // too short.
            loadingDialog.dismiss();
            Log.e("Response", response);
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> temp = AppUtils.parseXmlTexts(response);
            // Each text is trimmed and every run of two or more whitespace characters becomes one
            // space. Blank texts are dropped, so indexes count only nonblank values. For example,
            // texts "A", "   " and " B  C " give the list [A, B C].
            for (int i = 0; i < temp.size(); i++) {
                String singleValue = temp.get(i).toString();
                String trim = singleValue.trim().replaceAll("\\s{2,}", " ");
                if (trim.length() > 0) {
                    responseList.add(trim);
                }
            }
            Log.e("ResponseList", String.valueOf(responseList));

            // The status must equal STATUS_TRUE exactly, case included. Otherwise field 1 is
            // compared with the localized pending text; if it differs, it is shown as the error
            // message.
            if (responseList.get(0).equals(AppUtils.STATUS_TRUE)) {
                resetForm();
                // The dialog's OK button detaches and re-attaches this fragment. That rebuilds the
                // view and so runs the operator and dashboard requests again.
                showSuccessDialog(getActivity());
            } else if (responseList.get(1).equals(getString(R.string.pending))) {
                showPendingDialog(getActivity());
                resetForm();
            } else {
                resetForm();
                Toasty.error(getContext(), responseList.get(1)).show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a dashboard reply: the balance, the summary list, the group top-up flag, a logout
     * flag and the notification count, each read from a fixed position up to field 21. The same
     * flattening as in handleTopUpResponse comes first.
     */
    private void handleDashboardResponse(String response) {
        try {
            loadingDialog.dismiss();
            Log.e("Response", response);
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> temp = AppUtils.parseXmlTexts(response);
            for (int i = 0; i < temp.size(); i++) {
                String singleValue = temp.get(i).toString();
                String trim = singleValue.trim().replaceAll("\\s{2,}", " ");
                if (trim.length() > 0) {
                    responseList.add(trim);
                }
            }
            Log.e("ResponseList", String.valueOf(responseList));
            Log.e("ResponseList", String.valueOf(responseList.get(0)));
            if (responseList.get(0).equals(AppUtils.STATUS_TRUE)) {
                // The static balance and the label are updated together.
                totalBalance = responseList.get(1);
                totalBalanceText.setText(responseList.get(1));
                groupedDetails = buildOperatorGroups(responseList);
                groupTitles = new ArrayList<>(groupedDetails.keySet());

                // Holds one header value per group, in title order: field 2 for both commission
                // groups, and field 15, which is also the last top-up entry, for the top-ups
                // group.
                groupValues = new ArrayList<>();
                groupValues.add(responseList.get(2));
                groupValues.add(responseList.get(2));
                groupValues.add(responseList.get(15));
                expandableAdapter = new SummaryExpandableAdapter(getContext(), groupTitles, groupedDetails, groupValues);
                expandableListView.setAdapter(expandableAdapter);


                // "0" in field 19 stores false; any other value stores true.
                if(responseList.get(19).equals("0")){
                    userSession.setGroupTopUpStatus(false);
                }else {
                    userSession.setGroupTopUpStatus(true);
                }

                // Only the exact text "1" in field 20 calls logout on the session. The rest of
                // this handler still runs afterwards.
                if(responseList.get(20).equals("1")){
                    userSession.logout();
                }

               // For example, "120" shows as "99+" and "7" as "7". A non-numeric value throws
               // NumberFormatException, which the last catch block logs; the count stays as it was.
               if(Integer.parseInt(responseList.get(21))>99){
                   // The count goes straight to MainActivity's static notification label.
                   MainActivity.notificationText.setText("99+");
               }else {
                   MainActivity.notificationText.setText(responseList.get(21));
               }

            } else {
                // When the status does not match, the balance and the list keep what they showed
                // before.
                Toasty.error(getContext(), getString(R.string.something_went_wrong)).show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every reply, whatever its status, clears the request form and shows field 0 as a short
     * toast. No status is checked.
     */
    private void handlePurchaseResponse(String response) {
        try {
            loadingDialog.dismiss();
            Log.e("Response", response);
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> temp = AppUtils.parseXmlTexts(response);
            for (int i = 0; i < temp.size(); i++) {
                String singleValue = temp.get(i).toString();
                String trim = singleValue.trim().replaceAll("\\s{2,}", " ");
                if (trim.length() > 0) {
                    responseList.add(trim);
                }
            }
            Log.e("ResponseList", String.valueOf(responseList));
            Log.e("ResponseList", String.valueOf(responseList.get(0)));

            // A reply with no fields throws at the get(0) log above, before this point. In that
            // case the form keeps its contents and only the stack trace is logged.
            clearReceiptFields();
            Toast.makeText(getContext(), responseList.get(0), Toast.LENGTH_SHORT).show();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the five flags after the status into a list of enabled operator numbers and saves it
     * in the session. Here the status is compared ignoring case, unlike the other handlers.
     */
    private void handleOperatorsResponse(String response) {
        try {
            Log.e("Response", response);
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> temp = AppUtils.parseXmlTexts(response);
            for (int i = 0; i < temp.size(); i++) {
                String singleValue = temp.get(i).toString();
                String trim = singleValue.trim().replaceAll("\\s{2,}", " ");
                if (trim.length() > 0) {
                    responseList.add(trim);
                }
            }
            Log.e("ResponseList operator", String.valueOf(responseList));
            if (responseList.get(0).equalsIgnoreCase(AppUtils.STATUS_TRUE)) {
                // This local list shadows the field of the same name, so the field is not touched.
                // The new list reaches the screen only through the session.
                ArrayList<String> enabledOperators = new ArrayList<>();
                if (responseList.size() >= 5) {
                    // A flag in field n adds operator "n" when its text is "1", ignoring case. For
                    // example, a status followed by "1", "0", "1", "0", "1" stores ["1", "3",
                    // "5"].
                    if (responseList.get(1).equalsIgnoreCase("1")) {
                        enabledOperators.add("1");
                    }
                    if (responseList.get(2).equalsIgnoreCase("1")) {
                        enabledOperators.add("2");
                    }
                    if (responseList.get(3).equalsIgnoreCase("1")) {
                        enabledOperators.add("3");
                    }
                    if (responseList.get(4).equalsIgnoreCase("1")) {
                        enabledOperators.add("4");
                    }
                    if (responseList.get(5).equalsIgnoreCase("1")) {
                        enabledOperators.add("5");
                    }
                    userSession.setOperatorsAvailable(enabledOperators);
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is non-cancelable, so only OK closes it, and OK then rebuilds this fragment's
     * view through getFragmentManager.
     */
    private void showSuccessDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.success_dilog_box);
        CardView okay = dialog.findViewById(R.id.cardOkay);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getFragmentManager().beginTransaction().detach(HomeFragment.this).attach(HomeFragment.this).commit();
            }
        });
        dialog.show();
        // Spreads the dialog to full width with content height once it is showing.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Works the same way as showSuccessDialog, using the pending layout.
     */
    private void showPendingDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pending_dilog_box);
        CardView okay = dialog.findViewById(R.id.cardOkay);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getFragmentManager().beginTransaction().detach(HomeFragment.this).attach(HomeFragment.this).commit();
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Clears the inputs, the highlights and selectedOperator, so a new top-up needs a new choice.
     */
    private void resetForm() {
        amountInput.setText("");
        mobileInput.setText("");
        operator1Layout.setBackgroundColor(Color.TRANSPARENT);
        operator2Layout.setBackgroundColor(Color.TRANSPARENT);
        operator3Layout.setBackgroundColor(Color.TRANSPARENT);
        operator4Layout.setBackgroundColor(Color.TRANSPARENT);
        operator5Layout.setBackgroundColor(Color.TRANSPARENT);
        selectedOperator = "0";

    }

    /**
     * Copies the current inputs and the selected operator into the verify panel and shows that
     * panel in place of the top-up form. The confirm card sends the text shown here, not the raw
     * inputs.
     */
    public void showVerifyDetails() {
        expandTopUpLayout.setVisibility(View.GONE);
        verifyDetailsLayout.setVisibility(View.VISIBLE);
        confirmMobileText.setText(mobileInput.getText().toString());

        confirmAmountText.setText(amountInput.getText().toString());
        // Any value other than "1" to "5" leaves the operator name and logo as they were last
        // shown.
        switch (selectedOperator) {
            case "1":
                operatorNameText.setText(getString(R.string.operator_1));
                selectedOperatorImage.setImageDrawable(getContext().getDrawable(R.drawable.salaam_logo));
                break;
            case "2":
                operatorNameText.setText(getString(R.string.operator_2));
                selectedOperatorImage.setImageDrawable(getContext().getDrawable(R.drawable.etistat_logo));
                break;
            case "3":
                operatorNameText.setText(getString(R.string.operator_3));
                selectedOperatorImage.setImageDrawable(getContext().getDrawable(R.drawable.roshan_logo));
                break;
            case "4":
                operatorNameText.setText(getString(R.string.operator_4));
                selectedOperatorImage.setImageDrawable(getContext().getDrawable(R.drawable.mtn_logo));
                break;
            case "5":
                operatorNameText.setText(getString(R.string.operator_5));
                selectedOperatorImage.setImageDrawable(getContext().getDrawable(R.drawable.awcc_logo));
                break;
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_makeTopUp:
                // Opening either section hides the other one, and collapsing it brings the other
                // back.
                if (expandTopUpLayout.getVisibility() == View.VISIBLE) {
                    ViewSlideUtils.collapse(expandTopUpLayout);
                    requestMoneyLayout.setVisibility(View.VISIBLE);
                } else {
                    ViewSlideUtils.expand(expandTopUpLayout);
                    requestMoneyLayout.setVisibility(View.GONE);
                    // Operators missing from the list are set to GONE, and nothing here makes them
                    // visible again, so they stay hidden for the life of this view.
                    if (enabledOperators != null) {
                        if (!enabledOperators.contains("1")) {
                            operator1Layout.setVisibility(View.GONE);
                        }
                        if (!enabledOperators.contains("2")) {
                            operator2Layout.setVisibility(View.GONE);
                        }
                        if (!enabledOperators.contains("3")) {
                            operator3Layout.setVisibility(View.GONE);
                        }
                        if (!enabledOperators.contains("4")) {
                            operator4Layout.setVisibility(View.GONE);
                        }
                        if (!enabledOperators.contains("5")) {
                            operator5Layout.setVisibility(View.GONE);
                        }

                    }
                    // Closes any open verify panel so the plain form shows.
                    verifyDetailsLayout.setVisibility(View.GONE);
                }

                break;
            case R.id.lay_requestMoney:
                if (expandRequestMoneyLayout.getVisibility() == View.VISIBLE) {
                    ViewSlideUtils.collapse(expandRequestMoneyLayout);
                    topUpLayout.setVisibility(View.VISIBLE);
                } else {
                    ViewSlideUtils.expand(expandRequestMoneyLayout);
                    topUpLayout.setVisibility(View.GONE);
                }
                break;
            // The inputs keep their text, so the user can edit them and verify again.
            case R.id.verifyBack:
                verifyDetailsLayout.setVisibility(View.GONE);
                expandTopUpLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.cardSubmitRequest:
                // Only an empty amount is refused. The reference, the comment and the receipt may
                // all be empty.
                if (requestAmountInput.length() > 0) {
                    // The payload is positional: user id, amount, payment mode, reference, a fixed
                    // "0", comment, then the device info added by appendDeviceInfo and a trailing
                    // "2".
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(userSession.getUserId());             //macking comma separated array for encryption
                    arrayList.add(requestAmountInput.getText().toString());
                    arrayList.add(paymentMode + "");
                    arrayList.add(referenceInput.getText().toString());
                    arrayList.add("0");
                    arrayList.add(commentInput.getText().toString());
                    ArrayList<String> parameterList = AppUtils.appendDeviceInfo(arrayList, getContext()); //contains Device information
                    parameterList.add("2"); // type;
                    Log.e("arrayList", String.valueOf(parameterList));
                    httpWalletPostRequest(AppUtils.joinWithComma(parameterList));
                } else {
                    requestAmountInput.setError(getString(R.string.invalid_amount));
                }
                break;
            case R.id.cardTopupProceed:
                Log.e("selectedOperators", selectedOperator);
                Log.e("lenght", amountInput.length() + "");
                // The checks compare text lengths, not values. Operator "2" needs an amount of at
                // least 1 character; every other operator needs at least 2. The mobile must have
                // at least 9 characters. A missing operator is reported only once the lengths
                // pass. For example, operator "3" with mobile "123456789" and amount "5" passes
                // the first four checks and stops at the amount error.
                if (selectedOperator.equals("2") && amountInput.getText().length() < 1) {
                    amountInput.setError("please enter valid amount..");
                } else if (selectedOperator.equals("2") && mobileInput.getText().length() < 9) {
                    mobileInput.setError("please enter valid mobile..");
                } else if (amountInput.getText().length() < 2 && mobileInput.getText().length() < 9 && !selectedOperator.equals("2")) {
                    mobileInput.setError("please enter valid mobile..");
                    amountInput.setError("please enter valid amount..");
                } else if (mobileInput.getText().length() < 9) {
                    mobileInput.setError("please enter valid mobile..");
                } else if (amountInput.getText().length() < 2 && !selectedOperator.equals("2")) {
                    amountInput.setError("please enter valid amount..");
                } else if (selectedOperator.equals("0")) {
                    Toast.makeText(getContext(), "Please select operator..", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the amount error is cleared; a mobile error set earlier may still show.
                    amountInput.setError(null);
                    String phoneMatchRegx;
                    // Each operator has its own mobile pattern in AppUtils. The default case
                    // returns without opening the verify panel.
                    switch (selectedOperator) {
                        case "1":
                            phoneMatchRegx = AppUtils.MOBILE_PATTERN_74;
                            break;
                        case "2":
                            phoneMatchRegx = AppUtils.MOBILE_PATTERN_78_73;
                            break;
                        case "3":
                            phoneMatchRegx = AppUtils.MOBILE_PATTERN_79_72;
                            break;
                        case "4":
                            phoneMatchRegx = AppUtils.MOBILE_PATTERN_77_76;
                            break;
                        case "5":
                            phoneMatchRegx = AppUtils.MOBILE_PATTERN_70_71;
                            break;
                        default:
                            return;
                    }
                    validateMobileAndShow(phoneMatchRegx);
                }
                break;
            case R.id.cardVerifyConfirm:
                // Builds the payload from user id, operator, and the mobile and amount taken from
                // the verify labels, then device info and SOURCE_TYPE. The values are joined with
                // commas and encrypted in httpPostRequest. Nothing is validated here; the values
                // are whatever showVerifyDetails last put in those labels.
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(userSession.getUserId());             //macking comma separated array for encryption
                arrayList.add(selectedOperator);
                arrayList.add(confirmMobileText.getText().toString());
                arrayList.add(confirmAmountText.getText().toString());

                ArrayList<String> parameterList = AppUtils.appendDeviceInfo(arrayList, getContext()); //contains Device information
                parameterList.add(AppUtils.SOURCE_TYPE);
                Log.e("arrayList", String.valueOf(parameterList));
                httpPostRequest(AppUtils.joinWithComma(parameterList));
                break;
            case R.id.lay_operator1:
                // The highlight changes first and then the selection is stored. Each tap replaces
                // the previous choice.
                highlightOperator(1);
                selectedOperator = "1";
                break;
            case R.id.lay_operator2:
                highlightOperator(2);
                selectedOperator = "2";
                break;
            case R.id.lay_operator3:
                highlightOperator(3);
                selectedOperator = "3";
                break;
            case R.id.lay_operator4:
                highlightOperator(4);
                selectedOperator = "4";
                break;
            case R.id.lay_operator5:
                highlightOperator(5);
                selectedOperator = "5";
                break;
            case R.id.txtUploadReceipt:
                openImagePicker();

                break;
            case R.id.txtRefresh:
                // Shows the loading dialog again and reloads the balance and the summary.
                fetchDashboard();
                break;
            // Hides the attachment label and the button, and drops the picked image.
            case R.id.close:
                receiptBase64 = "";
                closeButton.setVisibility(View.GONE);
                attachmentText.setText("");
                attachmentText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Draws the border on the chosen layout and makes the other four transparent. A number outside
     * 1 to 5 changes nothing. The caller stores the selection itself.
     */
    void highlightOperator(int operatorSno) {
        switch (operatorSno) {
            case 1:
                operator1Layout.setBackground(getResources().getDrawable(R.drawable.operator_border));
                operator2Layout.setBackgroundColor(Color.TRANSPARENT);
                operator3Layout.setBackgroundColor(Color.TRANSPARENT);
                operator4Layout.setBackgroundColor(Color.TRANSPARENT);
                operator5Layout.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 2:
                operator2Layout.setBackground(getResources().getDrawable(R.drawable.operator_border));
                operator1Layout.setBackgroundColor(Color.TRANSPARENT);
                operator3Layout.setBackgroundColor(Color.TRANSPARENT);
                operator4Layout.setBackgroundColor(Color.TRANSPARENT);
                operator5Layout.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 3:
                operator3Layout.setBackground(getResources().getDrawable(R.drawable.operator_border));
                operator1Layout.setBackgroundColor(Color.TRANSPARENT);
                operator2Layout.setBackgroundColor(Color.TRANSPARENT);
                operator4Layout.setBackgroundColor(Color.TRANSPARENT);
                operator5Layout.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 4:
                operator4Layout.setBackground(getResources().getDrawable(R.drawable.operator_border));
                operator1Layout.setBackgroundColor(Color.TRANSPARENT);
                operator2Layout.setBackgroundColor(Color.TRANSPARENT);
                operator3Layout.setBackgroundColor(Color.TRANSPARENT);
                operator5Layout.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 5:
                operator5Layout.setBackground(getResources().getDrawable(R.drawable.operator_border));
                operator1Layout.setBackgroundColor(Color.TRANSPARENT);
                operator2Layout.setBackgroundColor(Color.TRANSPARENT);
                operator3Layout.setBackgroundColor(Color.TRANSPARENT);
                operator4Layout.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
    }

    /**
     * The regex comes from onClick's per-operator switch. A match opens the verify panel; a
     * mismatch shows an error toast and leaves the form as it is.
     */
    public void validateMobileAndShow(String regex) {
        if (AppUtils.matchesPattern(regex, mobileInput.getText().toString())) {

            showVerifyDetails();
        } else {
            Toasty.error(getContext(), getString(R.string.regex_error_msg)).show();
        }
    }

}
