/*
 * Lets a user, whose username arrives in the launching intent under "userName", ask for a one-time
 * code and then submit it, returning to the login screen on success. onCreate builds the shared
 * ApiCallback first, then initViews wires the submit card and the resend text to onClick, which
 * calls expireOtp or sendCode. Each request shows the shared progress dialog, builds a new
 * ApiRequest around responseListener and tags the call. The listener routes the reply by tag to
 * onExpireOtpResponse or onSendCodeResponse, which dismiss the dialog and read the reply's XML
 * text nodes.
 */
package app.com.sml_etopup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import es.dmoj.toasty.Toasty;
import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;
import com.android.volley.VolleyError;
import com.mukesh.OtpView;

import game.com.sml_etopup.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private OtpView otpView;
    CardView submitCard;
    TextView resendText;
    ProgressDialog progressDialog;
    public ApiRequest requester;
    ApiCallback responseListener = null;

    /**
     * Trims each XML text node, collapses runs of two or more whitespace characters into one space
     * and drops empty results. For example, nodes "  true ", "\n" and "Code  expired" become
     * ["true", "Code expired"]. If element 0 equals AppUtils.STATUS_TRUE, element 1 is shown as
     * the success message and the screen is replaced by LoginActivity.
     */
    private void onExpireOtpResponse(String response) {
        try {
            // Dismissed before parsing, so the dialog closes even when a later step throws.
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

            // An empty list raises IndexOutOfBoundsException here; it is caught below and only
            // printed.
            if (textList.get(0).equals(AppUtils.STATUS_TRUE)) {
                Toasty.success(getApplicationContext(), textList.get(1)).show();
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                // finish removes this screen, so pressing back on the login screen does not return
                // here.
                finish();
            } else {
                Toasty.error(getApplicationContext(), getString(R.string.something_went_wrong)).show();
            }

        } catch (NullPointerException ne) {
            ne.printStackTrace();

        } catch (
                IndexOutOfBoundsException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Parses the reply the same way as onExpireOtpResponse, but reads only element 0 and shows a
     * fixed string resource rather than any text from the server.
     */
    private void onSendCodeResponse(String response) {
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
                Toasty.success(getApplicationContext(), getString(R.string.otp_has_been_sent)).show();
            } else {
                Toasty.error(getApplicationContext(), getString(R.string.something_went_wrong)).show();
            }

        } catch (NullPointerException ne) {
            ne.printStackTrace();

        } catch (
                IndexOutOfBoundsException ie) {
            ie.printStackTrace();
        }
    }

    private void initViews() {

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays up until a response or error handler dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));

        otpView = findViewById(R.id.pin_view);
        submitCard = findViewById(R.id.cardSubmitCode);
        submitCard.setOnClickListener(this);
        resendText = findViewById(R.id.txtResend);
        resendText.setOnClickListener(this);
    }

    /**
     * Sends the common parameters from AppUtils.buildParams plus the username, designation type
     * "5" and the entered code. The tag "ExpireForgotPasswordOTP" must match the case in the
     * listener's switch.
     */
    private void expireOtp() {

        progressDialog.show();
        // The new ApiRequest receives responseListener as it is at this moment, so
        // initRequestListener must already have run.
        requester = new ApiRequest(responseListener, this);
        Log.e("ForgotPassword", "Call Expire Code Api Called");

        HashMap<String, String> params = new HashMap<>();
        params = AppUtils.buildParams(params, getApplicationContext());
        params.put("strUserName", getIntent().getStringExtra("userName"));
        params.put("intDesignationType", "5");
        params.put("strOTP", otpView.getText().toString());

        Log.e("params", String.valueOf(params));

        requester.sendRequest("POSTCALL", ApiUrls.EXPIRE_FORGOT_PASSWORD_OTP_URL, params, "ExpireForgotPasswordOTP");
    }

    /**
     * Same request shape as expireOtp but without strOTP; the reply is routed by the tag
     * "SendCode".
     */
    private void sendCode() {

        progressDialog.show();
        requester = new ApiRequest(responseListener, this);
        Log.e("ForgotPassword", "Send Code Api Called");

        HashMap<String, String> params = new HashMap<>();
        params = AppUtils.buildParams(params, getApplicationContext());
        params.put("strUserName", getIntent().getStringExtra("userName"));
        params.put("intDesignationType", "5");

        Log.e("params", String.valueOf(params));

        requester.sendRequest("POSTCALL", ApiUrls.SEND_CODE_URL, params, "SendCode");
    }

    /**
     * Replies are routed by the fourth sendRequest argument, which arrives as tag.
     * Unknown values are ignored.
     */
    void initRequestListener() {

        responseListener = new ApiCallback() {
            @Override
            public void onResponse(String url, String response, String tag) {
                Log.d("ForgotPassword", "Volley requester " + url);
                Log.d("ForgotPassword", "Volley JSON post" + response);
                switch (tag) {
                    case "ExpireForgotPasswordOTP":
                        onExpireOtpResponse(response);
                        break;
                    case "SendCode":
                        onSendCodeResponse(response);
                        break;
                }
            }

            @Override
            public void onError(String url, VolleyError volleyError) {
                Log.d("ForgotPassword", "Volley requester " + url);
                Log.d("ForgotPassword", "Volley JSON postThat didn't work!" + volleyError);
                // Every failed request, whichever it was, dismisses the dialog and shows the same
                // generic error.
                progressDialog.dismiss();
                Toasty.error(getApplicationContext(), getString(R.string.something_went_wrong)).show();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // initRequestListener runs before initViews, so no click can build an ApiRequest while the
        // listener is still null.
        initRequestListener();
        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cardSubmitCode:
                expireOtp();
                break;

            case R.id.txtResend:
                sendCode();
                break;
        }
    }
}
