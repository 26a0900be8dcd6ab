/*
 * Shows a menu of eight report cards and opens the chosen report. onCreateView inflates the
 * layout, and bindCards makes this fragment the click listener of each card. onClick maps the
 * clicked card's id to an endpoint URL and a label. openReport hands both to a fresh
 * SingleReportFragment, which replaces the content of the activity's fragment_container. The
 * change is added to the back stack, so pressing back returns to this menu.
 */
package app.com.sml_etopup;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import game.com.sml_etopup.R;

import static app.com.sml_etopup.network.ApiUrls.GET_COMMISSION_REPORT;
import static app.com.sml_etopup.network.ApiUrls.GET_FUND_RECEIVED;
import static app.com.sml_etopup.network.ApiUrls.GET_GROUP_TOPUP_REPORT;
import static app.com.sml_etopup.network.ApiUrls.GET_LOG_REPORT;
import static app.com.sml_etopup.network.ApiUrls.GET_REVERSED_TRANSACTION_REPORT;
import static app.com.sml_etopup.network.ApiUrls.GET_TOP_UP_REPORT;
import static app.com.sml_etopup.network.ApiUrls.GET_TRANSACTION_REPORT;
import static app.com.sml_etopup.network.ApiUrls.GET_WALLET_REQUEST_REPORT;

public class ReportsFragment extends Fragment implements View.OnClickListener {

    CardView topUpReportCard, logReportCard, walletRequestCard, commissionCard, transactionCard,
            fundReceiveCard, groupTopUpCard, reversedTransactionCard;
    /**
     * Taken from the host activity in bindCards, so it is set only once the view has been created.
     */
    androidx.fragment.app.FragmentManager fragmentManager;

    /**
     * Every card shares this fragment as its listener; onClick tells them apart by view id.
     */
    private void bindCards(View v) {
        // getActivity is non-null here because bindCards runs from onCreateView, while the
        // fragment is attached.
        fragmentManager = getActivity().getSupportFragmentManager();

        topUpReportCard = (CardView) v.findViewById(R.id.card_top_up_report);
        topUpReportCard.setOnClickListener(this);

        logReportCard = (CardView) v.findViewById(R.id.card_log_report);
        logReportCard.setOnClickListener(this);

        walletRequestCard = (CardView) v.findViewById(R.id.card_wallet_request);
        walletRequestCard.setOnClickListener(this);

        commissionCard = (CardView) v.findViewById(R.id.card_commission);
        commissionCard.setOnClickListener(this);

        transactionCard = (CardView) v.findViewById(R.id.card_transaction);
        transactionCard.setOnClickListener(this);

        fundReceiveCard = (CardView) v.findViewById(R.id.card_fund_receive);
        fundReceiveCard.setOnClickListener(this);

        groupTopUpCard = (CardView) v.findViewById(R.id.card_group_topup);
        groupTopUpCard.setOnClickListener(this);

        reversedTransactionCard = (CardView) v.findViewById(R.id.card_reversed_transaction_reports);
        reversedTransactionCard.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reports_fragment, null);
        bindCards(v);
        return v;
    }

    /**
     * The url and label go to a new SingleReportFragment in a bundle under "reportUrl" and
     * "label", passed through setArguments. Each call creates a fresh fragment instance.
     */
    public void openReport(String url, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("reportUrl", url);
        bundle.putString("label", label);
        Log.e("url", url);
        Log.e("label", label);
        SingleReportFragment reportFragment = new SingleReportFragment();
        reportFragment.setArguments(bundle);
        // replace removes whatever fragment the container holds. addToBackStack(null) records the
        // change without a name, so a back press restores the menu.
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, reportFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Every listed card sets both values. Only the default path leaves them null, and it
        // returns before openReport, so openReport always receives a URL and a label.
        String url = null;
        String label = null;
        switch (v.getId()) {
            case R.id.card_group_topup:
                url = GET_GROUP_TOPUP_REPORT;
                label = "GroupTopUpReport";
                break;
            case R.id.card_fund_receive:
                url = GET_FUND_RECEIVED;
                label = "FundReceived";
                break;
            case R.id.card_transaction:
                url = GET_TRANSACTION_REPORT;
                label = "TransctionReport";
                break;
            case R.id.card_commission:
                url = GET_COMMISSION_REPORT;
                label = "CommissionReport";
                break;
            case R.id.card_wallet_request:
                url = GET_WALLET_REQUEST_REPORT;
                label = "WalletRequestReport";
                break;
            case R.id.card_log_report:
                url = GET_LOG_REPORT;
                label = "LogReport";
                break;
            case R.id.card_top_up_report:
                url = GET_TOP_UP_REPORT;
                label = "ETopUpReport";
                break;
            case R.id.card_reversed_transaction_reports:
                Log.e("rollbackReport",GET_REVERSED_TRANSACTION_REPORT);
                url = GET_REVERSED_TRANSACTION_REPORT;
                label = "ReversedTransactionReport";
                break;
            default:
                return;
        }

        // Each label string is passed verbatim under "label", so code reading that argument must
        // match these exact values.
        openReport(url, label);
    }
}
