/*
 * Loads the user's commission per operator from the server when the view is built and lists it, or
 * shows placeholder text when there is nothing to list. fetchCommissions sends the request with
 * the designation type, and the shared callback routes the GetCommissionPerOperator reply to
 * handleCommissionResponse. That handler reads JSON from the first text value, keeps only the rows
 * for operators available in the session, and switches between the card holding the list and the
 * placeholder.
 */
package app.com.sml_etopup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.com.sml_etopup.adapter.CommissionAdapter;
import app.com.sml_etopup.model.CommissionItem;
import app.com.sml_etopup.model.CommissionRow;
import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;
import game.com.sml_etopup.R;

public class MyCommissionFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    PrefManager session;
    ProgressDialog progressDialog;
    CardView cardView;
    TextView noSlabView;
    ApiCallback callback = null;
    Context context;
    private RecyclerView slabList;
    private ArrayList<CommissionRow> slabItems;
    public ApiRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_commission_fragment, null);
        // setupCallback and initViews must both run before fetchCommissions, since the request is
        // built with callback and uses the progress dialog and session that initViews creates.
        setupCallback();
        initViews(view);
        fetchCommissions();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {

    }

    private void setupCallback() {
        callback = new ApiCallback() {
            @Override
            public void onError(String url, VolleyError error) {
                Log.d("createSlab", "Volley requester " + url);
                Log.d("createSlab", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String url, String response, String tag) {

                Log.d("createSlab", "Volley requester " + url);
                Log.d("createSlab", "Volley JSON post" + response);
                // Only the commission tag is handled; a reply with any other tag is logged and
                // dropped.
                switch (tag) {


                    case "GetCommissionPerOperator":
                        handleCommissionResponse(response);
                        break;

                }


            }
        };
    }

    /**
     * Shows the non-cancelable progress dialog, which the commission handler or onError hides, and
     * posts the common parameters plus intDesignationType.
     */
    private void fetchCommissions() {

        progressDialog.show();
        request = new ApiRequest(callback, getContext());
        Log.e("createSlab", "callGetCommissionPerOperator Api Called");
        HashMap<String, String> params = new HashMap<>();
        params = AppUtils.buildParams(params, getContext());
        params.put("intDesignationType", AppUtils.DESIGNATION_TYPE);
        Log.e("callingURL", ApiUrls.COMMISSION_URL);
        Log.e("params", String.valueOf(params));
        request.sendRequest("POSTCALL", ApiUrls.COMMISSION_URL, params, "GetCommissionPerOperator");


    }

    /**
     * The layout manager is set here once, so each reply only has to set a new adapter.
     */
    private void initViews(View view) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        cardView = (CardView) view.findViewById(R.id.cvLayout);
        noSlabView = (TextView) view.findViewById(R.id.tvNoslab);
        session = new PrefManager(getContext());
        slabList = (RecyclerView) view.findViewById(R.id.recy_my_commission);
        slabList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        slabList.setLayoutManager(linearLayoutManager);


    }

    /**
     * The reply's XML text values are trimmed, whitespace runs collapsed and empty texts dropped,
     * and only the first value is used, as a JSON document. That document needs an error object
     * whose status is 1 and an er_android_MySlab array, which Gson maps to CommissionItem objects.
     */
    private void handleCommissionResponse(String response) {

        Log.e("response", response);
        progressDialog.dismiss();
        Log.e("Response", response);
        ArrayList<String> responseList = new ArrayList<String>();
        ArrayList<String> parsedText = AppUtils.parseXmlTexts(response);
        for (int i = 0; i < parsedText.size(); i++) {
            String tempResponse = parsedText.get(i).toString().trim();
            tempResponse = tempResponse.replaceAll("\\s{2,}", " ");
            if (tempResponse.length() > 0) {
                responseList.add(tempResponse);
            }
        }
        Log.e("ResponseList", String.valueOf(responseList));
        try {

            if (responseList.size() > 0) {
                JSONObject object = new JSONObject(responseList.get(0));
                JSONObject jsonObject = object.optJSONObject("error");
                // A missing error object or slab array returns without touching the card or the
                // placeholder, so they keep whatever visibility they had before.
                if (jsonObject == null)
                    return;
                if (jsonObject.optString("status").equals("1")) {
                    JSONArray jsonArray = object.optJSONArray("er_android_MySlab");
                    if (jsonArray == null)
                        return;
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<CommissionItem>>() {
                    }.getType();
                    ArrayList<CommissionItem> slabs = gson.fromJson(jsonArray.toString(), type);
                    ArrayList<String> operators = session.getOperatorsAvailable();
                    if (slabs.size() > 0) {
                        cardView.setVisibility(View.VISIBLE);
                        noSlabView.setVisibility(View.GONE);
                        slabItems = new ArrayList<CommissionRow>();
                        for (int i = 0; i < slabs.size(); i++) {
                            // Slabs for operators that are missing from the session are skipped,
                            // and when the session has no operator list every slab is skipped.
                            if (operators != null && operators.contains(slabs.get(i).getOperatorId())) {
                                // The third field is the commission with a percent sign appended,
                                // so a commission of 2.5 is shown as 2.5%.
                                slabItems.add(new CommissionRow(slabs.get(i).getOperatorName(), slabs.get(i).getCommission(), slabs.get(i).getCommission() + "%"));
                            }
                        }
                        // When no slab matches an operator, the placeholder shows instead.
                        if (slabItems.size() > 0) {
                            CommissionAdapter commissionAdapter = new CommissionAdapter(getContext(), slabItems);
                            slabList.setAdapter(commissionAdapter);
                        } else {
                            cardView.setVisibility(View.GONE);
                            noSlabView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cardView.setVisibility(View.GONE);
                        noSlabView.setVisibility(View.VISIBLE);
                    }
                } else {
                    cardView.setVisibility(View.GONE);
                    noSlabView.setVisibility(View.VISIBLE);
                }
            } else {
                cardView.setVisibility(View.GONE);
                noSlabView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // Malformed JSON shows the placeholder, while the other caught exceptions are only
            // logged and leave the views as they were.
            e.printStackTrace();
            cardView.setVisibility(View.GONE);
            noSlabView.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
