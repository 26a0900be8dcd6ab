/*
 * Shows the first page of the user's notifications, fetched when the view is built, and lets the
 * user empty the list on screen. The callback routes the NotificationList reply to
 * handleNotificationsResponse, which turns the parsed text values into NotificationData records
 * and sets a new adapter. Scrolling to the bottom of the list sends an update request whose reply
 * tag has no case in the callback, so that reply is only logged.
 */
package app.com.sml_etopup;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import app.com.sml_etopup.adapter.NotificationAdapter;
import app.com.sml_etopup.model.NotificationData;
import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;
import es.dmoj.toasty.Toasty;
import game.com.sml_etopup.R;

public class NotificationsFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, View.OnScrollChangeListener {

    ApiCallback callback = null;
    PrefManager session;
    ProgressDialog progressDialog;
    public ApiRequest apiRequest;
    private RecyclerView notificationList;
    private ArrayList<NotificationData> notifications;
    TextView clearButton;
    TextView placeholderView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.notifications_fragment, null);
        setupCallback();
        // setupCallback and initViews must run before fetchNotifications, since the request is
        // built with callback and shows the progress dialog that initViews creates.
        initViews(view);
        fetchNotifications();


        // Clearing only empties the local list and tells the adapter which range was removed, so
        // the animator can take the rows away; nothing is sent to the server.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // notifications is null until the first successful list reply.
                if (notifications == null)
                    return;
                // The size is read before clear, because afterwards the list is empty and the
                // removed range would have zero items.
                int size = notifications.size();
                notifications.clear();
                notificationList.getAdapter().notifyItemRangeRemoved(0, size);
            }
        });

        return view;

    }

    @Override
    public void onClick(View v) {

    }

    void setupCallback() {
        callback = new ApiCallback() {
            @Override
            public void onError(String url, VolleyError error) {
                Log.d("Notification", "Volley requester " + url);
                Log.d("Notification", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String url, String response, String tag) {

                Log.d("Notification", "Volley requester " + url);
                Log.d("Notification", "Volley JSON post" + response);
                switch (tag) {

                    case "NotificationList":
                        handleNotificationsResponse(response);
                        break;

                }

            }
        };
    }

    /**
     * Always asks for page 1 with an empty search and LIMIT_VALUE items per page; no later page is
     * requested in this class.
     */
    private void fetchNotifications() {
        progressDialog.show();
        apiRequest = new ApiRequest(callback, getContext());
        Log.e("Notification", "Notification List Called");
        HashMap<String, String> params = new HashMap<>();
        params = AppUtils.buildParams(params, getContext());
        params.put("PageSize", AppUtils.LIMIT_VALUE);
        params.put("intPage", "1");
        params.put("strSearch", "");
        apiRequest.sendRequest("POSTCALL", ApiUrls.NOTIFICATIONS_URL, params, "NotificationList");
    }

    /**
     * Posts only the common parameters and shows no progress dialog. Its UpdateNotifications reply
     * matches no case in the callback's switch.
     */
    private void updateNotifications() {
        apiRequest = new ApiRequest(callback, getContext());
        Log.e("Notification", "Notification Update Called");
        HashMap<String, String> params = new HashMap<>();
        params = AppUtils.buildParams(params, getContext());
        apiRequest.sendRequest("POSTCALL", ApiUrls.UPDATE_NOTIFICATIONS_URL, params, "UpdateNotifications");
    }

    private void initViews(View view) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        session = new PrefManager(getContext());
        clearButton = (TextView) view.findViewById(R.id.txt_clear_notifications);
        placeholderView = (TextView) view.findViewById(R.id.txt_clear_placeholder);
        notificationList = (RecyclerView) view.findViewById(R.id.recy_notificationCardList);
        notificationList.setOnScrollChangeListener(this);
        notificationList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notificationList.setLayoutManager(linearLayoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        notificationList.setItemAnimator(animator);

    }

    /**
     * The status is compared with AppUtils.STATUS_TRUE, and any other status shows the second
     * value as an error toast. An empty reply throws IndexOutOfBoundsException, which is caught
     * after the dialog is hidden.
     */
    private void handleNotificationsResponse(String response) {
        try {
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
            Log.e("ResponseList", String.valueOf(responseList.get(0)));
            if (responseList.get(0).equals(AppUtils.STATUS_TRUE)) {
                notifications = new ArrayList<NotificationData>();

                int parEnd;
                // The loop stops before the last two values, so they are never read as record
                // fields. For example, 13 values give parEnd 11, so i takes the values 1 and 6,
                // and two notifications are built from values 1 to 10.
                parEnd = responseList.size() - 2;

                // Records follow the status entry, five values per notification.
                for (int i = 1; i < parEnd; i += 5) {

                    notifications.add(new NotificationData(responseList.get(i), responseList.get(i + 1), responseList.get(i + 2), responseList.get(i + 3), responseList.get(i + 4)));
                }

                NotificationAdapter notificationAdapter = new NotificationAdapter(getContext(), notifications);
                notificationList.setAdapter(notificationAdapter);

            } else {
                Toasty.error(getContext(), responseList.get(1)).show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // canScrollVertically(1) is false once the list cannot move any further down, so every
        // scroll event at the bottom sends another update request.
        if (!notificationList.canScrollVertically(1)) {
            updateNotifications();
        }
    }
}
