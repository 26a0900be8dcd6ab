/*
 * Collects a user ID and password, makes sure READ_PHONE_STATE is granted, validates the input and
 * sends an AES-encrypted, comma-joined login record. On a successful reply it decrypts a
 * per-member key and salt, uses them to decrypt the role and the user ID, and stores the session
 * in PrefManager and opens MainActivity only when the role equals AppUtils.DESIGNATION_TYPE.
 * Control runs login card → requestPhonePermission → attemptLogin → sendLoginRequest, and the
 * reply comes back through responseListener with the tag "Login". Two back presses within two
 * seconds exit.
 */
package app.com.sml_etopup;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import es.dmoj.toasty.Toasty;
import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;
import app.com.sml_etopup.util.Validator;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import game.com.sml_etopup.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    ProgressDialog progressDialog;
    public ApiRequest requester;
    EditText userIdEdit, passwordEdit;
    LinearLayout containerView;
    CardView loginCard;
    TextView forgotPasswordText;
    ApiCallback responseListener = null;
    PrefManager sessionManager;
    boolean backPressedOnce = false;

    /**
     * The username goes out trimmed and unencrypted. stringData is encrypted with the app-wide
     * CIPHER_KEY and ENCODED_TAG, because the per-member key and salt are only set from the reply.
     */
    private void sendLoginRequest(String stringData) {

        progressDialog.show();
        requester = new ApiRequest(responseListener, this);
        Log.e("LoginActivity", "Login Api Called");

        // AppUtils.buildParams is not called here, so only these three fields are sent.
        Map<String, String> params = new HashMap<>();
        params.put("strUserName", userIdEdit.getText().toString().trim());
        params.put("strData", AppUtils.encryptAes(stringData, AppUtils.CIPHER_KEY.toCharArray(), AppUtils.ENCODED_TAG.getBytes()));
        params.put("intType", AppUtils.SOURCE_TYPE);

        Log.e("params", String.valueOf(params));

        requester.sendRequest("POSTCALL", ApiUrls.LOGIN_URL, params, "Login");
    }

    /**
     * Texts are cleaned as on the other screens: trimmed, whitespace runs collapsed and empties
     * dropped. The indexes below therefore count non-empty nodes only. As used here: 0 is the
     * status, 1 is the encrypted user ID (or the error message on failure), 3 is the encrypted
     * role, 6 the email, 7 the username, 8 and 9 the key and salt under the app-wide key, and 10
     * the group top-up flag.
     */
    private void onLoginResponse(String response) {
        try {
            progressDialog.dismiss();
            Log.e("Response", response);

            ArrayList<String> textList = new ArrayList<>();
            ArrayList<String> parsedList = AppUtils.parseXmlTexts(response);

            for (int i = 0; i < parsedList.size(); i++) {
                String trimmedAndSpaceRemoved = parsedList.get(i).trim().replaceAll("\\s{2,}", " ");
                if (trimmedAndSpaceRemoved.length() > 0) {
                    textList.add(trimmedAndSpaceRemoved);
                }
            }

            Log.e("ResponseList", String.valueOf(textList));

            if (textList.get(0).equals(AppUtils.STATUS_TRUE)) {
                // Key and salt are stored first because the decrypt calls below read them back
                // from sessionManager.
                sessionManager.setMemberKey(AppUtils.decryptAes(textList.get(8), AppUtils.CIPHER_KEY.toCharArray(), AppUtils.ENCODED_TAG.getBytes()));
                sessionManager.setMemberSalt(AppUtils.decryptAes(textList.get(9), AppUtils.CIPHER_KEY.toCharArray(), AppUtils.ENCODED_TAG.getBytes()));

                // A decrypted role other than DESIGNATION_TYPE gets the retailer-only message; the
                // key and salt stay stored either way.
                if (AppUtils.decryptAes(textList.get(3), sessionManager.getMemberKey().toCharArray(), sessionManager.getMemberSalt().getBytes()).equals(AppUtils.DESIGNATION_TYPE)) {
                    sessionManager.setUserId(AppUtils.decryptAes(textList.get(1), sessionManager.getMemberKey().toCharArray(), sessionManager.getMemberSalt().getBytes()));
                    sessionManager.setUsername(textList.get(7));
                    sessionManager.setUserEmail(textList.get(6));
                    // Any value other than "0" enables group top-up, which MainActivity checks
                    // before opening the groups tab.
                    sessionManager.setGroupTopUpStatus(!textList.get(10).equals("0"));

                    Log.e("userName", textList.get(7));
                    Log.e("userEmail", textList.get(6));
                    Log.e("userID", AppUtils.decryptAes(textList.get(1), sessionManager.getMemberKey().toCharArray(), sessionManager.getMemberSalt().getBytes()));

                    // Marked logged in only after every session field has been written.
                    sessionManager.setLoggedIn();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                } else {
                    Toasty.error(getApplicationContext(), getString(R.string.retailer_only_login)).show();
                }
            } else {
                // On a non-true status, element 1 is shown as the server's error text.
                Toasty.error(getApplicationContext(), textList.get(1)).show();
            }

        } catch (NullPointerException ne) {
            // Reached when a successful reply has fewer elements than the indexes above need
            // (index 10 is the highest), or when a null is dereferenced; either way the user gets
            // a generic error.
            ne.printStackTrace();
            Toasty.error(getApplicationContext(), getString(R.string.something_went_wrong)).show();

        } catch (IndexOutOfBoundsException ie) {
            ie.printStackTrace();
            Toasty.error(getApplicationContext(), getString(R.string.something_went_wrong)).show();
        }
    }

    private void initViews() {

        containerView = findViewById(R.id.ContainerView);
        sessionManager = new PrefManager(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        userIdEdit = findViewById(R.id.edt_id);
        passwordEdit = findViewById(R.id.edt_password);
        loginCard = findViewById(R.id.card_log_in);

        // The login card does not call attemptLogin directly; it runs only from the permission
        // handler's onGranted.
        loginCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPhonePermission();
            }
        });

        forgotPasswordText = findViewById(R.id.txtForgotPass);
        forgotPasswordText.setOnClickListener(this);
    }

    void initRequestListener() {

        responseListener = new ApiCallback() {
            @Override
            public void onResponse(String url, String response, String tag) {
                Log.d("LoginActivity", "Volley requester " + url);
                Log.d("LoginActivity", "Volley JSON post" + response);
                switch (tag) {
                    case "Login":
                        onLoginResponse(response);
                        break;
                }
            }

            @Override
            public void onError(String url, VolleyError volleyError) {
                Log.d("LoginActivity", "Volley requester " + url);
                Log.d("LoginActivity", "Volley JSON postThat didn't work!" + volleyError);
                progressDialog.dismiss();
                Toasty.error(getApplicationContext(), getString(R.string.something_went_wrong)).show();
            }
        };
    }

    /**
     * Checks run in order and stop at the first failure: empty user ID, empty password, then a
     * password under 6 characters, which reuses the empty-password message (for example "abcde"
     * fails here). Then ten fields are joined in a fixed order: user ID, password, IP, source
     * type, MAC, OS details, IMEI, push token, app version and source type again. That order is
     * the layout of the encrypted record.
     */
    private void attemptLogin() {
        if (Validator.isEmpty(userIdEdit.getText().toString())) {
            userIdEdit.requestFocus();
            userIdEdit.setError(getString(R.string.user_id_required));

        } else if (Validator.isEmpty(passwordEdit.getText().toString())) {
            passwordEdit.requestFocus();
            passwordEdit.setError(getString(R.string.please_enter_your_password));

        } else if (passwordEdit.getText().toString().length() < 6) {
            passwordEdit.requestFocus();
            passwordEdit.setError(getString(R.string.please_enter_your_password));
        } else {
            ArrayList<String> parametersList = new ArrayList<>();
            // The user ID goes in untrimmed here, while sendLoginRequest trims the copy it sends
            // as strUserName.
            parametersList.add(userIdEdit.getText().toString());
            parametersList.add(passwordEdit.getText().toString());
            parametersList.add(AppUtils.getIpAddress());
            parametersList.add(AppUtils.SOURCE_TYPE);
            parametersList.add(AppUtils.getMacAddress2(getApplicationContext()));
            parametersList.add(AppUtils.getOsDetails());
            parametersList.add(AppUtils.getImei(getApplicationContext()));
            // A push token equal to a single space is sent as "0"; getGcmId is called a second
            // time to get the value otherwise.
            parametersList.add(AppUtils.getGcmId(this).equals(" ") ? "0" : AppUtils.getGcmId(this));
            parametersList.add(AppUtils.getAppVersion(getApplicationContext()));
            parametersList.add(AppUtils.SOURCE_TYPE);

            sendLoginRequest(AppUtils.joinWithComma(parametersList));
        }
    }

    /**
     * Login goes on only through onGranted. On denial, a long snackbar on containerView offers a
     * Settings action that opens this app's system details page, where the permission can be
     * granted.
     */
    public void requestPhonePermission() {

        Permissions.check(this, Manifest.permission.READ_PHONE_STATE, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                attemptLogin();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                Snackbar.make(containerView, "Phone State Permission is required..", Snackbar.LENGTH_LONG)
                        .setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first press sets backPressedOnce and posts a 2000 ms task that clears it; only a
        // second press inside that window reaches super.onBackPressed.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The listener is built before the views, because sendLoginRequest hands responseListener
        // to ApiRequest.
        initRequestListener();
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Only the forgot-password text uses this handler; the login card has its own listener.
        switch (view.getId()) {
            case R.id.txtForgotPass:
                startActivity(new Intent(getApplicationContext(), RecoverPasswordOptionsActivity.class));
                break;
        }
    }
}
