/*
 * Reads a user name and, when the button is tapped, posts a send-code request. The request is
 * built by AppUtils.buildParams, then the typed name and designation type "5" replace the session
 * values. The reply returns through responseListener under the tag "SendCode" and is handled by
 * onSendCodeResponse. On success the name goes to the next screen in the "userName" extra. The
 * progress dialog, shown before the request is sent, is closed on both the reply path and the
 * error path.
 */
package app.com.sml_etopup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import es.dmoj.toasty.Toasty;
import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;
import com.android.volley.VolleyError;

import game.com.sml_etopup.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Takes the user name, asks for a forgot-password code as ForgotPasswordActivity.sendCode does,
 * and on a TRUE reply opens ForgotPasswordActivity for that user.
 */
public class RecoverPasswordOptionsActivity extends AppCompatActivity implements View.OnClickListener {

    EditText userNameInput;
    String userName;
    ProgressDialog progressDialog;
    ApiCallback responseListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password_options);

        // The listener must exist before onClick sends a request. Replies are routed by tag, and
        // only "SendCode" reaches onSendCodeResponse.
        responseListener = new ApiCallback() {
            @Override
            public void onResponse(String url, String response, String tag) {
                if (tag.equals("SendCode")) {
                    onSendCodeResponse(response);
                }
            }

            @Override
            public void onError(String url, VolleyError error) {
                Log.d("RecoverPassword", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
                Toasty.error(getApplicationContext(), getString(R.string.something_went_wrong)).show();
            }
        };

        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so the user cannot close it during a request; only the
        // reply or the error callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        userNameInput = findViewById(R.id.edtUserName);
        findViewById(R.id.btnSendCode).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The name is stored in a field so the reply handler forwards the name that was sent. Its
        // value is the one present at the last tap.
        userName = userNameInput.getText().toString();
        // There is no trim, so a name made only of spaces passes this check.
        if (userName.isEmpty()) {
            userNameInput.setError(getString(R.string.user_id_required));
            return;
        }
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params = AppUtils.buildParams(params, getApplicationContext());
        // These two puts must come after buildParams. Otherwise the session's user name and
        // designation type "3" would be sent instead.
        params.put("strUserName", userName);
        params.put("intDesignationType", "5");
        new ApiRequest(responseListener, this).sendRequest("POSTCALL", ApiUrls.SEND_CODE_URL, params, "SendCode");
    }

    private void onSendCodeResponse(String response) {
        try {
            progressDialog.dismiss();
            // The first non-blank text of the reply must equal "TRUE" exactly for the success
            // branch to run.
            ArrayList<String> textList = AppUtils.normalizeList(AppUtils.parseXmlTexts(response));
            if (textList.get(0).equals(AppUtils.STATUS_TRUE)) {
                Toasty.success(getApplicationContext(), getString(R.string.otp_has_been_sent)).show();
                Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
                intent.putExtra("userName", userName);
                startActivity(intent);
            } else {
                Toasty.error(getApplicationContext(), getString(R.string.something_went_wrong)).show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
