/*
 * Hosts the signed-in screens. Five bottom tabs and two header icons swap fragments into
 * fragment_container, the call icon opens the dialer, and the upline icon fetches the chain of
 * accounts above this user and shows it in a dialog. onCreate colours the status bar, builds the
 * response listener, then calls initViews, which finds the tab layouts by generated id names,
 * highlights tab 0 and shows HomeFragment. The upline request goes out tagged "UplineDetails" and
 * its reply fills the dialog. The groups tab opens only when the group top-up status saved at
 * login is true.
 */
package app.com.sml_etopup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;
import com.android.volley.VolleyError;

import game.com.sml_etopup.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds lay_bottom_0 to lay_bottom_4 in index order; its length bounds the loops in initViews
     * and selectBottomTab.
     */
    LinearLayout[] bottomLayouts = new LinearLayout[5];
    ImageView notificationIcon, commissionIcon, callIcon, uplineIcon;
    ProgressDialog progressDialog;
    PrefManager sessionManager;
    /**
     * Static, so it is reachable without an activity reference. It is reassigned every time
     * initViews runs, and cleared in onDestroy so that it does not keep a destroyed activity.
     */
    public static TextView notificationText;
    /**
     * Obtained once when the activity object is built and reused for every fragment transaction.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();
    boolean backPressedOnce = false;
    public ApiRequest requester;
    ApiCallback responseListener = null;

    /**
     * Fills eight text views with the admin, distributor, sub-distributor and retailer IDs and
     * usernames, in parameter order. The dialog is not cancelable, so the close icon is the only
     * way to dismiss it.
     */
    private void showUplineDialog(final Context context, String adminUid, String adminUserName, final String distUid, String distUserName, final String subDistUid, String subDistUserName, final String retailerUid, String retailerUserName) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.upline_details_dilog);

        ImageView imageViewClose = dialog.findViewById(R.id.img_close);

        TextView txtAdminUid = dialog.findViewById(R.id.txtAdminUid);
        TextView txtAdminUserName = dialog.findViewById(R.id.txtAdminUserName);
        TextView txtDistUid = dialog.findViewById(R.id.txtDistUid);
        TextView txtDistUserName = dialog.findViewById(R.id.txtDistUserName);
        TextView txtSubDistUid = dialog.findViewById(R.id.txtSubDistUid);
        TextView txtSubDistUserName = dialog.findViewById(R.id.txtSubDistUserName);
        TextView txtRetailerUid = dialog.findViewById(R.id.txtRetailerUid);
        TextView txtRetailerUserName = dialog.findViewById(R.id.txtRetailerUserName);

        txtAdminUid.setText(adminUid);
        txtAdminUserName.setText(adminUserName);
        txtDistUid.setText(distUid);
        txtDistUserName.setText(distUserName);
        txtSubDistUid.setText(subDistUid);
        txtSubDistUserName.setText(subDistUserName);
        txtRetailerUid.setText(retailerUid);
        txtRetailerUserName.setText(retailerUserName);

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Set after show().
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void onUplineResponse(String response) {
        try {
            Log.e("Response", response);
            Log.e("response", response);
            // Dismissed after the two log calls, so an exception thrown there would leave the
            // dialog showing.
            progressDialog.dismiss();

            // Unlike the other screens, cleanup of the parsed texts is handed to
            // AppUtils.normalizeList.
            ArrayList<String> responseArrayList = AppUtils.normalizeList(AppUtils.parseXmlTexts(response));

            Log.e("responseArrayList", String.valueOf(responseArrayList));

            // Items 1 to 8 map to the four ID and username pairs. A false status shows nothing; a
            // list shorter than nine elements throws and is caught below.
            if (responseArrayList.get(0).equals(AppUtils.STATUS_TRUE)) {
                showUplineDialog(MainActivity.this, responseArrayList.get(1), responseArrayList.get(2), responseArrayList.get(3), responseArrayList.get(4),
                        responseArrayList.get(5), responseArrayList.get(6), responseArrayList.get(7), responseArrayList.get(8));
            }

        } catch (NullPointerException ne) {
            ne.printStackTrace();

        } catch (IndexOutOfBoundsException ie) {
            ie.printStackTrace();
        }
    }

    private void initViews() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.upline_details_loading));
        sessionManager = new PrefManager(this);

        for (int i = 0; i < bottomLayouts.length; i++) {

            // Resolves "lay_bottom_0" through "lay_bottom_4" by name at runtime. If the layout
            // lacks one of them, getIdentifier returns 0, findViewById returns null and
            // setOnClickListener throws.
            int resId = getResources().getIdentifier("lay_bottom_" + i, "id", getPackageName());
            bottomLayouts[i] = (LinearLayout) findViewById(resId);
            bottomLayouts[i].setOnClickListener(this);
        }

        notificationIcon = findViewById(R.id.img_notification);
        notificationIcon.setOnClickListener(this);

        commissionIcon = findViewById(R.id.img_my_commission);
        commissionIcon.setOnClickListener(this);

        callIcon = findViewById(R.id.img_call);
        callIcon.setOnClickListener(this);

        uplineIcon = findViewById(R.id.img_upline);
        uplineIcon.setOnClickListener(this);

        notificationText = findViewById(R.id.txtNotification);
        selectBottomTab(0);
        // HomeFragment matches tab 0, which was just highlighted.
        fragmentManager.beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commit();
    }

    private void initRequestListener() {

        responseListener = new ApiCallback() {
            @Override
            public void onResponse(String url, String response, String tag) {
                Log.d("MainActivity", "Volley requester " + url);
                Log.d("MainActivity", "Volley JSON post" + response);
                switch (tag) {
                    case "UplineDetails":
                        onUplineResponse(response);
                        break;
                }
            }

            @Override
            public void onError(String url, VolleyError volleyError) {
                Log.d("MainActivity", "Volley requester " + url);
                Log.d("MainActivity", "Volley JSON postThat didn't work!" + volleyError);
                // Failures only dismiss the dialog; unlike the login screens, no message is shown.
                progressDialog.dismiss();
            }
        };
    }

    private void requestUplineDetails() {

        progressDialog.show();
        // Built with the application context, while the login and password screens pass the
        // activity.
        requester = new ApiRequest(responseListener, getApplicationContext());

        HashMap<String, String> params = new HashMap<>();
        // Only the common parameters from buildParams are sent; no field is added here.
        params = AppUtils.buildParams(params, getApplicationContext());

        Log.e("params", String.valueOf(params));
        requester.sendRequest("POSTCALL", ApiUrls.UPLINE_DETAILS_URL, params, "UplineDetails");
    }

    /**
     * Clears the background of every tab except i, then highlights i. i must be 0 to 4, or the
     * array access throws.
     */
    void selectBottomTab(int i) {
        for (int j = 0; j < bottomLayouts.length; j++) {
            if (i != j)
                bottomLayouts[j].setBackgroundColor(Color.TRANSPARENT);
        }

        bottomLayouts[i].setBackgroundColor(getResources().getColor(R.color.semiTransparentWhite));
    }

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View view) {
        FragmentTransaction transaction = null;
        int id = view.getId();

        // lay_bottom_2, img_call and img_upline are handled before the switch; every other id goes
        // through it.
        if (id == R.id.lay_bottom_2) {
            selectBottomTab(2);
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, new ReportsFragment()).commit();
        } else if (id == R.id.img_call) {
            // The dialer opens with the number filled in, without placing the call; the
            // highlighted tab stays unchanged.
            Intent intentCallUs = new Intent(Intent.ACTION_DIAL);
            intentCallUs.setData(Uri.parse("tel:" + "0700 000 000"));
            startActivity(intentCallUs);
        } else if (id == R.id.img_upline) {
            requestUplineDetails();
        } else {
            switch (id) {
                case R.id.lay_bottom_0:
                    selectBottomTab(0);
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, new HomeFragment()).commit();
                    break;
                case R.id.lay_bottom_1:

                    Log.e("groupTopUpStatus", String.valueOf(sessionManager.getGroupTopUpStatus()));
                    // When the flag is false, tab 1 is not highlighted and the current fragment
                    // stays in place.
                    if (sessionManager.getGroupTopUpStatus()) {
                        selectBottomTab(1);
                        transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.fragment_container, new GroupsFragment()).commit();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.no_permission_available_msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.lay_bottom_3:
                    selectBottomTab(3);
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, new SupportFragment()).commit();
                    break;
                case R.id.lay_bottom_4:
                    selectBottomTab(4);
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, new SettingsFragment()).commit();
                    break;
                // The notification and commission icons replace the fragment without changing the
                // highlight, so the previous tab stays highlighted.
                case R.id.img_notification:
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, new NotificationsFragment()).commit();
                    break;
                case R.id.img_my_commission:
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, new MyCommissionFragment()).commit();
                    break;

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        setContentView(R.layout.activity_main);

        initRequestListener();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        notificationText = null;
    }
}
