/*
 * Shows one server report in a paged list and lets the user filter it from a bottom sheet; the
 * "label" and "reportUrl" arguments choose which report. onCreateView reads them, binds the views
 * and shows that report's filter fields, creates the callbacks, then calls loadReport, which posts
 * the page number, page size and search clause. The shared ApiCallback routes each reply by
 * callback type to a handler. The handler splits the parsed XML texts into fixed-size records,
 * appends them to that report's list and refreshes its adapter. pageNumber, totalCount and
 * searchClause tie loading, the handlers, the filter search and the scroll listener together.
 */
package app.com.sml_etopup;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.com.sml_etopup.adapter.CommissionRequestAdapter;
import app.com.sml_etopup.adapter.FundReceivedAdapter;
import app.com.sml_etopup.adapter.GroupTopUpReportAdapter;
import app.com.sml_etopup.adapter.LogReportAdapter;
import app.com.sml_etopup.adapter.ReportAdapter;
import app.com.sml_etopup.adapter.ReversedReportAdapter;
import app.com.sml_etopup.adapter.TransactionAdapter;
import app.com.sml_etopup.adapter.WalletRequestAdapter;
import app.com.sml_etopup.model.ApiResponse;
import app.com.sml_etopup.model.CommissionReportItem;
import app.com.sml_etopup.model.FundReceivedItem;
import app.com.sml_etopup.model.GroupTopUpReportItem;
import app.com.sml_etopup.model.LogReport;
import app.com.sml_etopup.model.ReversedReport;
import app.com.sml_etopup.model.Transaction;
import app.com.sml_etopup.model.WalletRequest;
import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;
import es.dmoj.toasty.Toasty;
import game.com.sml_etopup.R;

import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The fragment is its own date-set, click and scroll listener, so onDateSet, onClick and
 * onScrollChange below get the events of the views wired in bindViews.
 */
public class SingleReportFragment extends Fragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener, View.OnScrollChangeListener {

    /**
     * The one callback given to every ApiRequest this fragment makes. It is null until
     * createResponseListener runs, so it has to be created before the first loadReport call.
     */
    ApiCallback responseListener = null;
    RecyclerView reportList;
    /**
     * Endpoint from the "reportUrl" argument. It stays empty when there are no arguments at all,
     * and becomes "-1" when the bundle lacks the key.
     */
    String reportUrl = "";
    /**
     * Report kind from the "label" argument. It picks the headers and filter rows in bindViews,
     * the extra request fields in loadReport and the clause builder in onClick. As the callback
     * type, it also picks the response handler.
     */
    String reportLabel = "";
    /**
     * pageNumber is the next page to request: it starts at 1, rises by one after each parsed
     * report reply, and is reset to 1 by a filter search or a successful status check. totalCount
     * is the number of items held for the current report after the last reply, summed over pages,
     * not a server total.
     */
    int pageNumber = 1, totalCount = 0;
    // The clause of the current list, so that its next pages keep the same filter
    String searchClause = "";
    PrefManager session;
    ProgressDialog progressDialog;
    TextView titleText, backButton;
    TextView headerTitle1, headerTitle2, headerTitle3;
    LinearLayout customDateRow, customTimeRow, amountRow, groupNameRow, nameRow;
    /**
     * Handed to ReportAdapter for top-up rows; it turns a row's dispute message into a
     * SubmitDispute request.
     */
    ResultCallback disputeListener = null;
    /**
     * Passed to ReportAdapter together with the dispute and pending-status listeners.
     */
    Marker itemActionListener = null;
    /**
     * Handed to ReportAdapter; it asks the server for the current status of a row's top-up.
     */
    ResponseListener pendingStatusListener = null;
    /**
     * One adapter per report kind. Only the one that matches reportLabel is ever created, on the
     * first page, and later pages call notifyDataSetChanged on it.
     */
    ReportAdapter topUpAdapter;
    LogReportAdapter logAdapter;
    WalletRequestAdapter walletRequestAdapter;
    CommissionRequestAdapter commissionAdapter;
    TransactionAdapter transactionAdapter;
    FundReceivedAdapter fundAdapter;
    ReversedReportAdapter reversedAdapter;
    GroupTopUpReportAdapter groupTopUpAdapter;
    FloatingActionButton filterButton;
    BottomSheetBehavior bottomSheet;
    LinearLayout bottomLayout;
    EditText fromDateInput, toDateInput, contactNoInput, amountInput, userIdInput, nameInput, emailInput, senderIdInput, senderNameInput, receiverIdInput, receiverNameInput, keywordsInput, groupNameInput;
    EditText fromTimeInput, toTimeInput;
    /**
     * Shared by both date pickers: onDateSet writes the picked day here and setPickedDate formats
     * it, so each picker opens on the last day picked in either field.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Set by the date field that opened the picker, so validateDateRange knows which field the
     * picked day belongs to.
     */
    boolean pickingFromDate = false;
    Spinner motSpinner, operatorSpinner, statusSpinner, userTypeSpinner, apiTypeSpinner, selectBySpinner, provinceSpinner, transactionTypeSpinner;
    CardView filterCard;
    LinearLayout contactNoRow, userIdRow, emailRow, senderNameRow, senderIdRow, receiverIdRow, keywordsRow, receiverNameRow;
    /**
     * One item list per report kind. Each handler appends to its list and the adapter holds that
     * same list. A list may only be replaced together with pageNumber = 1, which makes the handler
     * build a new adapter around the new list instead of notifying one bound to the old list.
     */
    private ArrayList<ApiResponse> topUpItems = new ArrayList<>();
    private ArrayList<WalletRequest> walletRequestItems = new ArrayList<>();
    private ArrayList<Transaction> transactionItems = new ArrayList<>();
    private ArrayList<CommissionReportItem> commissionItems = new ArrayList<>();
    private ArrayList<LogReport> logItems = new ArrayList<>();
    private ArrayList<FundReceivedItem> fundReceivedItems = new ArrayList<>();
    private ArrayList<GroupTopUpReportItem> groupTopUpItems = new ArrayList<>();
    private ArrayList<ReversedReport> reversedTransactionItems = new ArrayList<>();
    /**
     * Overwritten by each request method with a fresh ApiRequest bound to responseListener.
     */
    public ApiRequest reportApi;

    /**
     * Posts a dispute for one transaction. This is not a list request, so the paging fields are
     * sent as zero with an empty search. The reply comes back as "SubmitDispute" and is shown by
     * handleSubmitDisputeResponse, which also hides the progress dialog shown here.
     */
    private void submitDispute(String transactionId, String messageText) {
        progressDialog.show();
        reportApi = new ApiRequest(responseListener, getContext());
        String callingUrl = ApiUrls.DISPUTE_URL;
        HashMap<String, String> map = new HashMap<>();
        Log.e("callingUrl", callingUrl);
        // buildParams starts from an empty map here; the dispute fields are put into the map it
        // returns.
        HashMap<String, String> params = AppUtils.buildParams(map, getContext());
        params.put("PageSize", "0");
        params.put("intPage", "0");
        params.put("strSearch", "");
        params.put("strmsg", messageText);
        params.put("inRechrid", transactionId);
        Log.e("params", String.valueOf(params));
        reportApi.sendRequest("POSTCALL", callingUrl, params, "SubmitDispute");
    }

    /**
     * Builds the shared callback. A failure only logs and hides the progress dialog, so lists,
     * pageNumber and totalCount stay as they were. Replies are routed by the callback type given
     * to sendRequest. Report loads pass reportLabel, so each report case name here has to equal a
     * label passed in the arguments.
     */
    private void createResponseListener() {
        responseListener = new ApiCallback() {
            @Override
            public void onError(String url, VolleyError error) {
                Log.d("SingleReport", "Volley requester " + url);
                Log.d("SingleReport", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String url, String response, String callbackType) {

                Log.d("SingleReport", "Volley requester " + url);
                Log.d("SingleReport", "Volley JSON post" + response);

                // A callback type not listed here matches no case and is ignored, and then the
                // progress dialog stays shown.
                switch (callbackType) {

                    case "ETopUpReport":
                        handleETopUpReport(response);
                        break;

                    case "LogReport":
                        handleLogReport(response);
                        break;

                    case "WalletRequestReport":
                        handleWalletRequestReport(response);
                        break;

                    case "CommissionReport":
                        handleCommissionReport(response);
                        break;

                    case "TransctionReport":
                        handleTransactionReport(response);
                        break;

                    case "FundReceived":
                        handleFundReceivedReport(response);
                        break;

                    case "SubmitDispute":
                        handleSubmitDisputeResponse(response);
                        break;

                    case "GroupTopUpReport":
                        handleGroupTopUpReport(response);
                        break;

                    case "ReversedTransactionReport":
                        handleReversedTransactionReport(response);
                        break;

                    case "ReverseTop":
                        handleReverseTopUpResponse(response);
                        break;

                    case "GetStatusForPendingTopUp":
                        handleCheckStatusResponse(response);
                        break;
                }
            }
        };
    }

    private void createDisputeListener() {

        // Takes the transaction id from the row's ApiResponse and the message the user typed.
        disputeListener = new ResultCallback() {
            @Override
            public void onResult(ApiResponse apiResponseItem, String messageText) {
                submitDispute(apiResponseItem.getTransactionId(), messageText);
            }
        };
    }

    private void createItemActionListener() {

        // An anonymous Marker with no overrides, passed to ReportAdapter alongside the other row
        // listeners.
        itemActionListener = new Marker() {
        };
    }

    private void createPendingStatusListener() {

        // Passes only the row's transaction id on to checkPendingTopUpStatus.
        pendingStatusListener = new ResponseListener() {
            @Override
            public void onResponse(ApiResponse apiResponseItem) {
                checkPendingTopUpStatus(apiResponseItem.getTransactionId());
            }
        };
    }

    /**
     * Order matters here. The arguments must be read before bindViews, which switches on
     * reportLabel. All listeners must exist before loadReport: its request uses responseListener,
     * and the first top-up reply builds ReportAdapter with the three row listeners.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.single_reports_fragment, null);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The "-1" defaults match no label. A missing "label" therefore leaves the layout's
            // headers, shows no filter rows, and makes the filter search return without loading.
            reportUrl = bundle.getString("reportUrl", "-1");
            reportLabel = bundle.getString("label", "-1");
        }

        bindViews(rootView);
        createDisputeListener();
        createItemActionListener();
        createPendingStatusListener();
        createResponseListener();
        // The first load sends an empty search clause, that is, page 1 without a filter.
        loadReport("");

        return rootView;
    }

    /**
     * Creates the session and a non-cancelable progress dialog, finds every view, wires clicks to
     * onClick and scrolling to onScrollChange, and presets both date fields to today. Then, per
     * reportLabel, it sets the title and column headers and makes visible the filter rows that the
     * report's clause in onClick reads. Other rows keep the visibility the layout gives them.
     */
    private void bindViews(View view) {
        session = new PrefManager(getContext());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        reportList = (RecyclerView) view.findViewById(R.id.recy_reportList);
        reportList.setOnScrollChangeListener(this);
        titleText = (TextView) view.findViewById(R.id.txtTitle);
        backButton = (TextView) view.findViewById(R.id.txtBack);

        backButton.setOnClickListener(this);

        headerTitle1 = (TextView) view.findViewById(R.id.txtHeaderTitle1);
        headerTitle2 = (TextView) view.findViewById(R.id.txtHeaderTitle2);
        headerTitle3 = (TextView) view.findViewById(R.id.txtHeaderTitle3);

        filterButton = (FloatingActionButton) view.findViewById(R.id.fabFilter);
        filterButton.setOnClickListener(this);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottomLayout);

        bottomSheet = BottomSheetBehavior.from(bottomLayout);
        // Hides the keyboard as soon as the user starts dragging the sheet, so a keyboard opened
        // for a filter field does not stay over the list.
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View sheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    AppUtils.hideKeyboard(getActivity());
                }
            }

            @Override
            public void onSlide(View sheet, float slideOffset) {
            }
        });

        //Filter
        userIdInput = (EditText) view.findViewById(R.id.edtUserId);
        nameInput = (EditText) view.findViewById(R.id.edtName);
        emailInput = (EditText) view.findViewById(R.id.edtEmail);
        contactNoInput = (EditText) view.findViewById(R.id.edtContactNo);
        senderIdInput = (EditText) view.findViewById(R.id.edtSenderId);
        senderNameInput = (EditText) view.findViewById(R.id.edtSenderName);
        receiverIdInput = (EditText) view.findViewById(R.id.edtReciverID);
        receiverNameInput = (EditText) view.findViewById(R.id.edtReceiverName);
        keywordsInput = (EditText) view.findViewById(R.id.edtKeywords);
        fromDateInput = (EditText) view.findViewById(R.id.edtFromDate);
        toDateInput = (EditText) view.findViewById(R.id.edtToDate);

        fromTimeInput = (EditText) view.findViewById(R.id.edtFromTime);
        toTimeInput = (EditText) view.findViewById(R.id.edtToTime);
        amountInput = (EditText) view.findViewById(R.id.edtAmount);
        groupNameInput = (EditText) view.findViewById(R.id.edtGroupName);

        fromTimeInput.setOnClickListener(this);
        toTimeInput.setOnClickListener(this);
        fromDateInput.setOnClickListener(this);
        toDateInput.setOnClickListener(this);

        // Both ends start at today, so a date filter with no picking covers only the current day.
        fromDateInput.setText(getCurrentDate());
        toDateInput.setText(getCurrentDate());

        selectBySpinner = (Spinner) view.findViewById(R.id.spnSelectBy);
        operatorSpinner = (Spinner) view.findViewById(R.id.spnOperator);
        statusSpinner = (Spinner) view.findViewById(R.id.spnStatus);
        userTypeSpinner = (Spinner) view.findViewById(R.id.spnUserType);
        motSpinner = (Spinner) view.findViewById(R.id.spnMot);
        apiTypeSpinner = (Spinner) view.findViewById(R.id.spnApiType);
        provinceSpinner = (Spinner) view.findViewById(R.id.spnProvince);
        transactionTypeSpinner = (Spinner) view.findViewById(R.id.spnTransactionType);

        contactNoRow = (LinearLayout) view.findViewById(R.id.lynContactNo);
        userIdRow = (LinearLayout) view.findViewById(R.id.lynUserID);
        nameRow = (LinearLayout) view.findViewById(R.id.lynName);
        emailRow = (LinearLayout) view.findViewById(R.id.lynEmailID);
        senderIdRow = (LinearLayout) view.findViewById(R.id.lynSenderID);
        senderNameRow = (LinearLayout) view.findViewById(R.id.lynSenderName);
        receiverIdRow = (LinearLayout) view.findViewById(R.id.lynReceiverID);
        receiverNameRow = (LinearLayout) view.findViewById(R.id.lynReceiverName);
        keywordsRow = (LinearLayout) view.findViewById(R.id.lynKeywords);
        customTimeRow = (LinearLayout) view.findViewById(R.id.lynCustomeTime);
        customDateRow = (LinearLayout) view.findViewById(R.id.lynCustomDate);
        amountRow = (LinearLayout) view.findViewById(R.id.lynAmount);
        groupNameRow = (LinearLayout) view.findViewById(R.id.lynGroupName);
        filterCard = (CardView) view.findViewById(R.id.cardFilterSearch);
        filterCard.setOnClickListener(this);

        // A label that matches no case leaves the headers and filter rows as the layout has them.
        switch (reportLabel) {

            case "ETopUpReport":
                setHeaderTitles(R.string.topup_report, R.string.topup_mobile_no, R.string.amount, R.string.status);
                showViews(new View[]{contactNoRow, motSpinner, operatorSpinner});
                break;

            case "LogReport":
                // A 0 header id keeps that header's layout text; see setHeaderTitles.
                setHeaderTitles(R.string.log_report, R.string.description, 0, 0);
                showViews(new View[]{customDateRow});
                break;

            case "WalletRequestReport":
                setHeaderTitles(R.string.wallet_report, R.string.amount, 0, R.string.status);
                showViews(new View[]{statusSpinner, amountRow});
                break;

            case "CommissionReport":
                setHeaderTitles(R.string.my_commission, R.string.operator, R.string.amount, R.string.commission_amount);
                showViews(new View[]{operatorSpinner, customDateRow, contactNoRow});
                break;

            case "TransctionReport":
                setHeaderTitles(R.string.topup_report, R.string.transaction_no, R.string.amount, R.string.transaction_type);
                showViews(new View[]{userIdRow, customDateRow, transactionTypeSpinner});
                break;

            case "FundReceived":
                setHeaderTitles(R.string.fund_received_reports, R.string.amount, 0, R.string.date_time);
                showViews(new View[]{amountRow, customDateRow});
                break;

            case "ReversedTransactionReport":
                setHeaderTitles(R.string.reversed_transaction_reports, R.string.topup_mobile_no, R.string.amount, R.string.status);
                showViews(new View[]{amountRow, customDateRow, nameRow});
                break;

            case "GroupTopUpReport":
                setHeaderTitles(R.string.group_topup_report, R.string.group_name, R.string.operator, R.string.status);
                showViews(new View[]{amountRow, customDateRow, nameRow});
                break;
        }
    }

    /**
     * Shows element 1 of the parsed reply as a toast. A reply with fewer than two texts throws
     * IndexOutOfBoundsException, which is caught and only logged.
     */
    private void handleReverseTopUpResponse(String responseXml) {

        try {

            Log.e("Reverse Topup response", responseXml);
            progressDialog.dismiss();
            ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(AppUtils.parseXml(responseXml));
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
        } catch (NullPointerException nullException) {
            nullException.printStackTrace();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            indexOutOfBoundsException.printStackTrace();
        }
    }

    /**
     * After the status text at index 0, records are seven texts long. Only positions i, i+1, i+5
     * and i+2 are kept, in that argument order. Example: with 15 texts, records start at 1 and 8,
     * and the loop ends at i = 15. This handler also collapses the filter sheet if it is expanded.
     */
    private void handleGroupTopUpReport(String responseXml) {

        try {

            Log.e("GroupToppReorts", responseXml);
            progressDialog.dismiss();
            collapseBottomSheet();
            ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(AppUtils.parseXml(responseXml));
            Log.e("responseArrayList", String.valueOf(responseArrayList));

            if (responseArrayList.get(0).equals(AppUtils.STATUS_TRUE)) {

                // A trailing record shorter than seven texts throws IndexOutOfBoundsException. The
                // records added before it stay in the list, but the adapter step and pageNumber++
                // are skipped.
                for (int i = 1; i < responseArrayList.size(); i = i + 7) {
                    groupTopUpItems.add(new GroupTopUpReportItem(responseArrayList.get(i), responseArrayList.get(i + 1), responseArrayList.get(i + 5), responseArrayList.get(i + 2)));
                }
            } else {
                // When the status is not true, element 1 is the message. The list keeps its items
                // and the code below still runs, so pageNumber still advances.
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }

            // Counts every item held across pages; onScrollChange compares this with the page
            // size.
            totalCount = groupTopUpItems.size();

            // On the first page this sets up the layout manager and a new adapter bound to
            // groupTopUpItems. Later pages only notify, because the adapter already holds the very
            // list that was appended to.
            if (pageNumber == 1) {

                reportList.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                reportList.setLayoutManager(linearLayoutManager);
                groupTopUpAdapter = new GroupTopUpReportAdapter(getContext(), groupTopUpItems);
                reportList.setAdapter(groupTopUpAdapter);

            } else {
                groupTopUpAdapter.notifyDataSetChanged();
            }

            // Advances only after a reply parsed without an exception, whether or not it carried
            // records.
            pageNumber++;

        } catch (NullPointerException nullException) {
            nullException.printStackTrace();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            indexOutOfBoundsException.printStackTrace();
        }
    }

    /**
     * Same flow as handleGroupTopUpReport, including collapsing the filter sheet. Records are
     * again seven texts long; positions i to i+5 are kept in order and i+6 is dropped.
     */
    private void handleReversedTransactionReport(String responseXml) {

        try {

            Log.e("response", responseXml);
            progressDialog.dismiss();
            collapseBottomSheet();
            ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(AppUtils.parseXml(responseXml));
            Log.e("responseArrayList", String.valueOf(responseArrayList));

            if (responseArrayList.get(0).equals(AppUtils.STATUS_TRUE)) {

                // Example: with 22 texts, records start at 1, 8 and 15, and the loop ends at i =
                // 22.
                for (int i = 1; i < responseArrayList.size(); i = i + 7) {
                    reversedTransactionItems.add(new ReversedReport(responseArrayList.get(i), responseArrayList.get(i + 1), responseArrayList.get(i + 2), responseArrayList.get(i + 3), responseArrayList.get(i + 4), responseArrayList.get(i + 5)));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }

            totalCount = reversedTransactionItems.size();

            if (pageNumber == 1) {

                reportList.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                reportList.setLayoutManager(linearLayoutManager);
                reversedAdapter = new ReversedReportAdapter(getContext(), reversedTransactionItems);
                reportList.setAdapter(reversedAdapter);

            } else {
                reversedAdapter.notifyDataSetChanged();
            }

            pageNumber++;

        } catch (NullPointerException nullException) {
            nullException.printStackTrace();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            indexOutOfBoundsException.printStackTrace();
        }
    }

    /**
     * Records are five texts long; positions i to i+3 are kept and i+4 is dropped. Unlike the
     * group and reversed handlers, it leaves the filter sheet as it is.
     */
    private void handleFundReceivedReport(String responseXml) {

        try {

            Log.e("response", responseXml);
            progressDialog.dismiss();
            ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(AppUtils.parseXml(responseXml));
            Log.e("responseArrayList", String.valueOf(responseArrayList));

            if (responseArrayList.get(0).equals(AppUtils.STATUS_TRUE)) {

                // Example: with 11 texts, records start at 1 and 6, and the loop ends at i = 11.
                for (int i = 1; i < responseArrayList.size(); i = i + 5) {
                    fundReceivedItems.add(new FundReceivedItem(responseArrayList.get(i), responseArrayList.get(i + 1), responseArrayList.get(i + 2), responseArrayList.get(i + 3)));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }

            totalCount = fundReceivedItems.size();

            if (pageNumber == 1) {

                reportList.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                reportList.setLayoutManager(linearLayoutManager);
                fundAdapter = new FundReceivedAdapter(getContext(), fundReceivedItems);
                reportList.setAdapter(fundAdapter);

            } else {
                fundAdapter.notifyDataSetChanged();
            }

            pageNumber++;

        } catch (NullPointerException nullException) {
            nullException.printStackTrace();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            indexOutOfBoundsException.printStackTrace();
        }
    }

    /**
     * Records are nine texts long. The Transaction constructor gets i, i+1, i+2 and i+3, then i+6,
     * i+7 and i+5. Positions i+4 and i+8 are not used.
     */
    private void handleTransactionReport(String responseXml) {

        try {

            progressDialog.dismiss();
            ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(AppUtils.parseXml(responseXml));
            Log.e("responseArrayList", String.valueOf(responseArrayList));

            if (responseArrayList.get(0).equals(AppUtils.STATUS_TRUE)) {

                // Example: with 19 texts, records start at 1 and 10, and the loop ends at i = 19.
                for (int i = 1; i < responseArrayList.size(); i = i + 9) {
                    transactionItems.add(new Transaction(responseArrayList.get(i), responseArrayList.get(i + 1), responseArrayList.get(i + 2), responseArrayList.get(i + 3), responseArrayList.get(i + 6), responseArrayList.get(i + 7), responseArrayList.get(i + 5)));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }

            totalCount = transactionItems.size();

            if (pageNumber == 1) {

                reportList.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                reportList.setLayoutManager(linearLayoutManager);
                transactionAdapter = new TransactionAdapter(getContext(), transactionItems);
                reportList.setAdapter(transactionAdapter);

            } else {
                transactionAdapter.notifyDataSetChanged();
            }

            pageNumber++;

        } catch (NullPointerException nullException) {

            nullException.printStackTrace();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            indexOutOfBoundsException.printStackTrace();
        }
    }

    /**
     * Records are ten texts long; positions i to i+8 go to CommissionReportItem in order and i+9
     * is dropped. The first log line parses the XML a second time, only to log it.
     */
    private void handleCommissionReport(String responseXml) {

        try {

            progressDialog.dismiss();
            ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(AppUtils.parseXml(responseXml));
            Log.e("responseArrayList", String.valueOf(AppUtils.parseXml(responseXml)));
            Log.e("responseArrayList", String.valueOf(responseArrayList));

            if (responseArrayList.get(0).equals(AppUtils.STATUS_TRUE)) {

                // Example: with 21 texts, records start at 1 and 11, and the loop ends at i = 21.
                for (int i = 1; i < responseArrayList.size(); i = i + 10) {
                    commissionItems.add(new CommissionReportItem(responseArrayList.get(i), responseArrayList.get(i + 1), responseArrayList.get(i + 2), responseArrayList.get(i + 3), responseArrayList.get(i + 4), responseArrayList.get(i + 5), responseArrayList.get(i + 6), responseArrayList.get(i + 7), responseArrayList.get(i + 8)));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }

            totalCount = commissionItems.size();

            if (pageNumber == 1) {

                reportList.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                reportList.setLayoutManager(linearLayoutManager);
                commissionAdapter = new CommissionRequestAdapter(getContext(), commissionItems);
                reportList.setAdapter(commissionAdapter);

            } else {
                commissionAdapter.notifyDataSetChanged();
            }

            pageNumber++;

        } catch (NullPointerException nullException) {

            nullException.printStackTrace();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            indexOutOfBoundsException.printStackTrace();
        }
    }

    /**
     * Records are ten texts long. WalletRequest gets i to i+4, then i+8, then i+5 to i+7, and i+9
     * is not used.
     */
    private void handleWalletRequestReport(String responseXml) {

        try {

            Log.e("responseArrayList", responseXml);
            progressDialog.dismiss();
            ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(AppUtils.parseXml(responseXml));
            Log.e("responseArrayList", String.valueOf(responseArrayList));

            if (responseArrayList.get(0).equals(AppUtils.STATUS_TRUE)) {

                for (int i = 1; i < responseArrayList.size(); i = i + 10) {
                    walletRequestItems.add(new WalletRequest(responseArrayList.get(i), responseArrayList.get(i + 1), responseArrayList.get(i + 2), responseArrayList.get(i + 3), responseArrayList.get(i + 4), responseArrayList.get(i + 8), responseArrayList.get(i + 5), responseArrayList.get(i + 6), responseArrayList.get(i + 7)));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }

            totalCount = walletRequestItems.size();

            if (pageNumber == 1) {

                reportList.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                reportList.setLayoutManager(linearLayoutManager);
                walletRequestAdapter = new WalletRequestAdapter(getContext(), walletRequestItems);
                reportList.setAdapter(walletRequestAdapter);

            } else {
                walletRequestAdapter.notifyDataSetChanged();
            }

            pageNumber++;

        } catch (NullPointerException nullException) {

            nullException.printStackTrace();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            indexOutOfBoundsException.printStackTrace();
        }
    }

    /**
     * Records are seventeen texts long. ApiResponse takes i to i+7, then i+9 to i+11, an empty
     * string, i+12, i+13 and a final empty string; positions i+8 and i+14 to i+16 are not used.
     * The adapter also gets the dispute, action and pending-status listeners, so those must exist
     * before the first reply.
     */
    private void handleETopUpReport(String responseXml) {

        try {

            Log.e("size", "" + topUpItems.size());
            progressDialog.dismiss();
            ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(AppUtils.parseXml(responseXml));
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            Log.e("nextPage", "" + pageNumber);

            if (responseArrayList.get(0).equals(AppUtils.STATUS_TRUE)) {

                // Example: with 35 texts, records start at 1 and 18, and the loop ends at i = 35.
                for (int i = 1; i < responseArrayList.size(); i = i + 17) {

                    topUpItems.add(new ApiResponse(responseArrayList.get(i), responseArrayList.get(i + 1), responseArrayList.get(i + 2), responseArrayList.get(i + 3), responseArrayList.get(i + 4), responseArrayList.get(i + 5), responseArrayList.get(i + 6), responseArrayList.get(i + 7), responseArrayList.get(i + 9), responseArrayList.get(i + 10), responseArrayList.get(i + 11), "", responseArrayList.get(i + 12), responseArrayList.get(i + 13), ""));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }

            totalCount = topUpItems.size();

            if (pageNumber == 1) {

                reportList.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                reportList.setLayoutManager(linearLayoutManager);
                // Only the top-up adapter receives the row listeners; the other reports' adapters
                // get just the context and their list.
                topUpAdapter = new ReportAdapter(getContext(), topUpItems, disputeListener, itemActionListener, pendingStatusListener);
                reportList.setAdapter(topUpAdapter);

            } else {
                topUpAdapter.notifyDataSetChanged();
            }

            pageNumber++;

        } catch (NullPointerException nullException) {

            nullException.printStackTrace();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            indexOutOfBoundsException.printStackTrace();
        }
    }

    /**
     * Records are nine texts long. LogReport gets i to i+4, two empty strings, i+6, five empty
     * strings, and i+5 as the last argument. Positions i+7 and i+8 are not used.
     */
    private void handleLogReport(String responseXml) {

        try {

            progressDialog.dismiss();
            ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(AppUtils.parseXml(responseXml));
            Log.e("responseArrayList", String.valueOf(responseArrayList));

            if (responseArrayList.get(0).equals(AppUtils.STATUS_TRUE)) {

                for (int i = 1; i < responseArrayList.size(); i = i + 9) {
                    logItems.add(new LogReport(responseArrayList.get(i), responseArrayList.get(i + 1), responseArrayList.get(i + 2), responseArrayList.get(i + 3), responseArrayList.get(i + 4), "", "", responseArrayList.get(i + 6), "", "", "", "", "", responseArrayList.get(i + 5)));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }

            totalCount = logItems.size();

            if (pageNumber == 1) {

                reportList.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                reportList.setLayoutManager(linearLayoutManager);
                logAdapter = new LogReportAdapter(getContext(), logItems);
                reportList.setAdapter(logAdapter);

            } else {
                logAdapter.notifyDataSetChanged();
            }

            pageNumber++;

        } catch (NullPointerException nullException) {

            nullException.printStackTrace();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            indexOutOfBoundsException.printStackTrace();
        }
    }

    /**
     * Unlike the report handlers, this shows element 0 of the parsed reply rather than element 1,
     * and it touches no list or page state.
     */
    private void handleSubmitDisputeResponse(String responseXml) {

        try {

            Log.e("reponse", responseXml);
            progressDialog.dismiss();
            ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(AppUtils.parseXml(responseXml));
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            Toast.makeText(getContext(), responseArrayList.get(0), Toast.LENGTH_SHORT).show();
        } catch (NullPointerException nullException) {

            nullException.printStackTrace();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            indexOutOfBoundsException.printStackTrace();
        }
    }

    /**
     * Success means element 0 equals the literal "TRUE". On success, element 1 is shown as a
     * success toast and the top-up report reloads; otherwise element 1 is shown as a plain toast.
     */
    private void handleCheckStatusResponse(String responseXml) {

        try {

            Log.e("Check status response", responseXml);
            progressDialog.dismiss();
            ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(AppUtils.parseXml(responseXml));
            Log.e("responseArrayList", String.valueOf(responseArrayList));

            if (responseArrayList.get(0).equals("TRUE")) {
                Toasty.success(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
                // Resetting pageNumber and replacing topUpItems together makes handleETopUpReport
                // build a new adapter for the new list. The reload sends an empty clause, so an
                // active filter is not carried over.
                pageNumber = 1;
                topUpItems = new ArrayList<>();
                loadReport("");
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }
        } catch (NullPointerException nullException) {
            nullException.printStackTrace();
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            indexOutOfBoundsException.printStackTrace();
        }
    }

    /**
     * Requests page pageNumber of the current report, with clause as strSearch, and keeps the
     * clause in searchClause so that scroll paging repeats it. The callback type is reportLabel,
     * so the handler chosen in the response listener follows the label. pageNumber is not changed
     * here; the reply handler increments it.
     */
    private void loadReport(String clause) {
        progressDialog.show();
        searchClause = clause;

        reportApi = new ApiRequest(responseListener, getContext());
        String callingUrl = reportUrl;
        Log.e("SingleReport", "EtopUp Report  Api Called");

        HashMap<String, String> map = new HashMap<>();
        Log.e("callingUrl", callingUrl);
        HashMap<String, String> params = AppUtils.buildParams(map, getContext());
        // The page size is AppUtils.LIMIT_VALUE, the same value onScrollChange compares totalCount
        // with.
        params.put("PageSize", AppUtils.LIMIT_VALUE);
        params.put("intPage", "" + pageNumber);
        params.put("strSearch", clause);

        // These reports also send user type fields; the values are passed as given.
        if (reportLabel.equals("LogReport") || reportLabel.equals("GroupTopUpReport")) {

            params.put("intUserType", AppUtils.SOURCE_TYPE);
            params.put("usertype_id", "2");
        }

        if (reportLabel.equals("WalletRequestReport")) {
            params.put("intUserType", AppUtils.SOURCE_TYPE);
        }

        Log.e("params", String.valueOf(params));
        reportApi.sendRequest("POSTCALL", callingUrl, params, reportLabel);
    }

    /**
     * Unlike the report and dispute requests, which add their fields after buildParams, this puts
     * the transaction id into the map handed to buildParams. The reply comes back as
     * "GetStatusForPendingTopUp".
     */
    private void checkPendingTopUpStatus(String transactionId) {
        progressDialog.show();

        reportApi = new ApiRequest(responseListener, getContext());
        String callingUrl = ApiUrls.PENDING_STATUS_URL;
        Log.e("SingleReport", "CheckCallPendingTopupStatus Api Called");

        HashMap<String, String> map = new HashMap<>();
        map.put("strStrTransactionID", transactionId);
        HashMap<String, String> params = AppUtils.buildParams(map, getContext());
        Log.e("callingUrl", callingUrl);

        Log.e("params", String.valueOf(params));
        reportApi.sendRequest("POSTCALL", callingUrl, params, "GetStatusForPendingTopUp");
    }

    /**
     * Collapses only from the expanded state; a sheet in any other state is left alone.
     */
    public void collapseBottomSheet() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * For the second and third headers, 0 means keep the layout's text. The title and the first
     * header are always set, so they need real string ids.
     */
    public void setHeaderTitles(int title, int txtHeader1, int txtHeader2, int txtHeader3) {

        titleText.setText(title);
        headerTitle1.setText(txtHeader1);

        if (txtHeader2 != 0) {
            headerTitle2.setText(txtHeader2);
        }

        if (txtHeader3 != 0) {
            headerTitle3.setText(txtHeader3);
        }
    }

    /**
     * Only makes views visible and never hides any, so rows shown by one call stay visible.
     */
    public void showViews(View[] views) {

        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens at the device's current hour and minute in 12-hour mode (the false argument). Both
     * time fields open the same picker, and nothing here records which field opened it.
     */
    public void showTimePicker() {

        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                    }
                }, mHour, mMinute, false);
        timePickerDialog.setTitle(getString(R.string.select_time));
        timePickerDialog.show();
    }

    /**
     * Formats today as yyyy-MM-dd in the default locale, the same shape that validateDateRange
     * parses and the filter clauses send. It also prints the raw time to standard output.
     */
    public String getCurrentDate() {
        Date today = Calendar.getInstance().getTime();
        System.out.println("Current time => " + today);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(today);
    }

    /**
     * Writes the picked day into the field being edited, then checks the pair. If the to-date is
     * earlier than the from-date, a date_not_valid toast shows and the field just edited is reset
     * to today. Example: picking a from-day two days after the current to-day puts today in the
     * from field. A field that fails to parse only logs, leaving both texts as they are.
     */
    public void validateDateRange() {
        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            if (pickingFromDate) {
                setPickedDate(fromDateInput);

                // The pattern has no time part, so before and after compare whole days, and equal
                // dates pass.
                if (dateFormat.parse(toDateInput.getText().toString()).before(dateFormat.parse(fromDateInput.getText().toString()))) {
                    Toast.makeText(getContext(), R.string.date_not_valid, Toast.LENGTH_SHORT).show();
                    fromDateInput.setText(getCurrentDate());
                }
            } else {
                setPickedDate(toDateInput);

                if (dateFormat.parse(fromDateInput.getText().toString()).after(dateFormat.parse(toDateInput.getText().toString()))) {
                    Toast.makeText(getContext(), R.string.date_not_valid, Toast.LENGTH_SHORT).show();
                    toDateInput.setText(getCurrentDate());
                }
            }

        } catch (ParseException parseException) {
            Log.e("error", "parse exception");
        }
    }

    /**
     * Uses Locale.US so the date is written with ASCII digits whatever the device locale, keeping
     * it in the yyyy-MM-dd shape the checks and clauses expect.
     */
    private void setPickedDate(EditText textInput) {
        Locale locale = Locale.US;
        String pattern = "yyyy-MM-dd";
        textInput.setText(new SimpleDateFormat(pattern, locale)
                .format(calendar.getTime()));
    }

    /**
     * One handler covers the back text, the filter button, the date and time fields, and the
     * search card, switching on the clicked view's id.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {

            case R.id.txtBack:
                Log.e("tets", "123");
                // Goes back by popping the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.fabFilter:
                Log.e("test", "test");
                // Opens the filter sheet; the search card inside it triggers the filter search
                // below.
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;

            case R.id.edtFromDate:
                pickingFromDate = true;
                // The picker opens on the day held in calendar and reports back through onDateSet.
                DatePickerDialog datePicker = new DatePickerDialog(getContext(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
                break;

            case R.id.edtToDate:
                pickingFromDate = false;
                DatePickerDialog toPicker = new DatePickerDialog(getContext(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                toPicker.show();
                break;

            case R.id.edtFromTime:
            case R.id.edtToTime:
                showTimePicker();
                break;

            // Maps the report label to a clause builder, clears that report's list, and sets
            // pageNumber to 1 so the reply builds a fresh adapter. It then loads page 1 with the
            // clause.
            case R.id.cardFilterSearch:
                String filterClause = "";
                int filterByValue;
                pageNumber = 1;

                // Labels without a builder, such as GroupTopUpReport and
                // ReversedTransactionReport, get -1, and the default branch below returns without
                // loading.
                switch (reportLabel) {

                    case "ETopUpReport":
                        filterByValue = 0;
                        break;

                    case "LogReport":
                        filterByValue = 1;
                        break;

                    case "WalletRequestReport":
                        filterByValue = 2;
                        break;

                    case "FundReceived":
                        filterByValue = 5;
                        break;

                    case "TransctionReport":
                        filterByValue = 4;
                        break;

                    case "CommissionReport":
                        filterByValue = 3;
                        break;

                    default:
                        filterByValue = -1;
                        break;
                }

                // Builds the search clause the server receives as strSearch
                switch (filterByValue) {

                    // Every condition is added with a leading "and " and no space after its
                    // closing quote. Example: contact 12345 with operator position 2 gives "and
                    // l.mobile_number ='12345'and c.operator_id ='2'".
                    case 0:

                        topUpItems = new ArrayList<>();

                        if (contactNoInput.length() != 0) {
                            filterClause = filterClause + "and " + "l.mobile_number ='" + literal(contactNoInput) + "'";
                        }

                        // Position 0 means no filter. Other positions are sent shifted up by one,
                        // so position 2 sends '3'.
                        if (motSpinner.getSelectedItemPosition() != 0) {
                            filterClause = filterClause + "and " + "c.source ='" + (motSpinner.getSelectedItemPosition() + 1) + "'";
                        }

                        if (operatorSpinner.getSelectedItemPosition() != 0) {
                            // The operator's spinner position is sent as it is, so position 2
                            // sends '2'.
                            filterClause = filterClause + "and " + "c.operator_id ='" + operatorSpinner.getSelectedItemPosition() + "'";
                        }

                        break;

                    case 1:

                        logItems = new ArrayList<>();

                        // The date fields are preset to today, so this condition is added unless a
                        // field was emptied. When either field is empty, the log clause stays
                        // empty and the full report loads.
                        if (fromDateInput.length() != 0 && toDateInput.length() != 0) {
                            filterClause = filterClause + "AND DATE(l.last_login_datetime) BETWEEN \"" + fromDateInput.getText().toString() + "\" AND \"" + toDateInput.getText().toString() + "\"";
                        } else {
                            break;
                        }

                        break;

                    case 2:

                        walletRequestItems = new ArrayList<>();

                        if (amountInput.length() != 0) {
                            filterClause = filterClause + "and " + "w.request_amt ='" + literal(amountInput) + "'";
                        }

                        if (statusSpinner.getSelectedItemPosition() != 0) {
                            // Status positions are sent shifted down by one, so position 3 sends
                            // '2'.
                            filterClause = filterClause + "and " + "w.status ='" + (statusSpinner.getSelectedItemPosition()-1) + "'";
                        }

                        break;

                    case 3:

                        commissionItems = new ArrayList<>();

                        if (contactNoInput.length() != 0) {
                            filterClause = filterClause + "and " + "r.mobile_number ='" + literal(contactNoInput) + "'";
                        }

                        if (operatorSpinner.getSelectedItemPosition() != 0) {
                            filterClause = filterClause + "and " + "c.operator_id ='" + operatorSpinner.getSelectedItemPosition() + "'";
                        }

                        // An empty date field drops only the date condition; the contact and
                        // operator conditions already built stay in the clause.
                        if (fromDateInput.length() != 0 && toDateInput.length() != 0) {
                            filterClause = filterClause + " AND DATE(c.created_on) BETWEEN \"" + fromDateInput.getText().toString() + "\" AND \"" + toDateInput.getText().toString() + "\"";
                        } else {
                            break;
                        }

                        break;

                    case 4:

                        transactionItems = new ArrayList<>();

                        if (userIdInput.length() != 0) {
                            filterClause = filterClause + "and " + "l.username ='" + literal(userIdInput) + "'";
                        }
                        if (transactionTypeSpinner.getSelectedItemPosition() != 0) {
                            // The transaction type's spinner position is sent as it is.
                            filterClause = filterClause + "and " + "t.trans_type ='" + transactionTypeSpinner.getSelectedItemPosition() + "'";
                        }
                        if (fromDateInput.length() != 0 && toDateInput.length() != 0) {
                            filterClause = filterClause + "AND DATE(t.trans_date_time) BETWEEN \"" + fromDateInput.getText().toString() + "\" AND \"" + toDateInput.getText().toString() + "\"";
                        } else {
                            break;
                        }

                        break;

                    case 5:

                        fundReceivedItems = new ArrayList<>();

                        if (amountInput.length() != 0) {
                            filterClause = filterClause + "and " + "w.transfer_amt ='" + literal(amountInput) + "'";
                        }
                        // Name matches must be exact because the condition uses = rather than a
                        // pattern.
                        if (nameInput.length() != 0) {
                            filterClause = filterClause + "and " + "l.full_name ='" + literal(nameInput) + "'";
                        }
                        if (fromDateInput.length() != 0 && toDateInput.length() != 0) {
                            filterClause = filterClause + "AND DATE(w.created_on) BETWEEN \"" + fromDateInput.getText().toString() + "\" AND \"" + toDateInput.getText().toString() + "\"";
                        } else {
                            break;
                        }

                        break;

                    default:
                        // Returns before loadReport, so no request is sent and the lists stay as
                        // they were.
                        return;
                }

                // Loads page 1, since pageNumber was reset above; loadReport also keeps the clause
                // for scroll paging.
                loadReport(filterClause);

                break;
        }
    }

    /** The typed value with each quote doubled, as in an SQL literal, so that it cannot end its literal in the clause. */
    private static String literal(EditText input) {
        // Example: the text a'b becomes a''b; text without quotes comes back unchanged.
        return input.getText().toString().replace("'", "''");
    }

    /**
     * DatePicker reports the month zero-based, as Calendar.MONTH expects, so it is stored as is.
     * Only the date part of calendar changes; its time of day stays.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        validateDateRange();
    }

    /**
     * Fetches the next page with the saved clause when the list cannot scroll further down and the
     * items held reach the page size. Example: if LIMIT_VALUE were 20 and the first page brought
     * 12 items, totalCount 12 stops paging; 20 items would allow page 2.
     */
    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        if (!reportList.canScrollVertically(1) && totalCount >= Integer.parseInt(AppUtils.LIMIT_VALUE)) {
            loadReport(searchClause);
        }
    }
}
