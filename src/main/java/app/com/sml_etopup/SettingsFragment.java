/*
 * Runs the settings screen for a logged-in user: three collapsible sections, logout, a link to the
 * profile screen, password change, MPIN reset, and a dialog that updates or removes a mobile
 * number. Each action builds a parameter map, shows the shared progress dialog and sends a POST
 * through a new ApiRequest with a tag. The single ApiCallback made in onCreateView routes each
 * reply by that tag to a handler, which dismisses the progress dialog, flattens the reply into
 * non-empty trimmed strings and reads a status from the first entry. The update-mobile dialog
 * keeps state between taps: canRequestOtp switches its button between requesting and submitting an
 * OTP, and the old number and operator from a details lookup are sent with the update.
 * onCreateView must run before any request, because it creates the callback, progress dialog,
 * session and dialog that the other methods use.
 */
package app.com.sml_etopup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;
import es.dmoj.toasty.Toasty;
import game.com.sml_etopup.R;

/**
 * Settings screen. It has collapsible sections, password change, mobile update through an OTP,
 * alternate-number removal and MPIN reset. All requests share one callback that dispatches by
 * tag.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity's support fragment manager, set in onCreateView and used only to swap in
     * ProfileFragment.
     */
    FragmentManager fragmentManager;
    private PrefManager userSession;
    private ProgressDialog progressDialog;
    private ApiRequest apiRequest;
    /**
     * Mobile type from the last TRUE details lookup, taken from the fifth response entry and used
     * directly as the mobile-type spinner position.
     */
    String mobileTypeId;


    private LinearLayout pushNotificationsLayout, paymentNotificationLayout, changePassLayout;
    private RelativeLayout expandPushLayout, expandPaymentNotiLayout, expandChangePassLayout, profileLayout, updateMobileLayout, resetMpinLayout;
    /**
     * Scratch params object shared by the three layout listeners; each one writes height 0 into
     * the params of its own section.
     */
    private ViewGroup.LayoutParams layoutParams;
    private TextView logoutText, changePassText;
    private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;

    /**
     * Built once in onCreateView, so showUpdateMobileDialog finds the same views on every opening.
     * It is not cancelable, so in this code it closes only through the close icon or a successful
     * update.
     */
    Dialog updateMobileDialog;
    EditText contactNoEdit;
    Spinner operatorSpinner, mobileTypeSpinner;
    TextView otpOrSubmitText, removeAlternateText;
    EditText otpEdit;

    /**
     * Two-phase switch for the update-mobile button. True means the next tap requests an OTP;
     * false means it submits the OTP. It goes back to true when the dialog is closed, when the OTP
     * request is refused or fails, and after a successful update.
     */
    boolean canRequestOtp = true;
    /**
     * Recomputed by the update-mobile button before each request or submit. It is true only when
     * an operator is chosen and the number matches that operator's pattern.
     */
    boolean numberValidated= false;

    /**
     * "0" means no stored number has been loaded for the selected type. onMobileDetailsResponse
     * sets these, or resets them to "0" when the lookup is not TRUE or the alternate number is
     * removed, and verifyOtpAndUpdate sends them as the old number and operator.
     */
    String oldMobileNumber = "0";
    String oldOperatorId = "0";

    /**
     * Full heights captured on the first layout, used as the expand targets for each section; each
     * stays 0 until that layout runs.
     */
    private int pushHeight = 0;
    private int paymentNotiHeight = 0;
    private int changePassHeight = 0;


    /**
     * Shared by every request. createApiCallback fills it in, and it routes each response by its
     * tag.
     */
    private ApiCallback apiCallback = null;

    /**
     * strOperatorId is the operator spinner position + 1, as in the OTP request.
     */
    private void removeAlternateNumber(String strMobile, String strOperatorId) {
        // Dismissed by onRemoveAlternateResponse on a reply, or by the callback's onError on a
        // failure.
        progressDialog.show();
        // A new ApiRequest is made for each call, always with the shared callback, so the tag
        // passed to sendRequest alone decides which handler receives the reply.
        apiRequest = new ApiRequest(apiCallback, getContext());

        Log.e("Settings", "Remove alternate no api Called");

        String url = ApiUrls.REMOVE_ALTERNATE_NUMBER;
        HashMap<String, String> params = new HashMap<String, String>();
        // The common params from AppUtils.buildParams go in first, and the number and operator are
        // put on top; a common key with the same name would be overwritten.
        params = AppUtils.buildParams(params, getContext());
        params.put("strAlterMobile",strMobile );
        params.put("intOperID", strOperatorId);

        Log.e("params", String.valueOf(params));

        // The tag must match a case in createApiCallback, or the reply reaches no handler.
        apiRequest.sendRequest("POSTCALL", url, params, "removeAlternateNumber");

    }

    /**
     * Requests an OTP for a new number. strMobileType is "1" or "2" from the mobile-type spinner,
     * or "0" when position 0 is selected. strOperatorId is the operator position + 1, so position
     * 1 gives "2" and position 2 gives "3". The reply goes to onOtpResponse.
     */
    private void sendOtp(String strMobileNumber, String strMobileType, String strOperatorId) {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, getContext());

        Log.e("Settings", "Send Code Api Called");

        String url = ApiUrls.OTP_FOR_MOBILE_UPDATE;
        HashMap<String, String> params = new HashMap<String, String>();
        params = AppUtils.buildParams(params, getContext());
        params.put("strMobile", strMobileNumber);
        params.put("intOperaterID", strOperatorId);
        params.put("intMobType", strMobileType);

        Log.e("params", String.valueOf(params));

        apiRequest.sendRequest("POSTCALL", url, params, "OtpForMobileUpdate");
    }

    /**
     * Submits the OTP with both the old and the new number. The old values come from the last
     * details lookup, and the new operator id is "2" or "3" as set in the dialog's submit phase.
     * strOtp is trimmed here, and the dialog's six-character check depends on that.
     */
    private void verifyOtpAndUpdate(String newMobileNo, String newMobileType, String newOperatorId, String strOtp) {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, getContext());

        Log.e("Settings", "Call Expire Code Api Called");

        String url = ApiUrls.EXPIRE_MOBILE_UPDATE;
        HashMap<String, String> params = new HashMap<String, String>();
        params = AppUtils.buildParams(params, getContext());
        params.put("strOldMobileNumber", oldMobileNumber);
        params.put("intOldMobileID", oldOperatorId);
        params.put("strNewMobileNumber", newMobileNo);
        params.put("intNewOperaterID", newOperatorId);
        params.put("intMobileType", newMobileType);
        params.put("strOTP", strOtp.trim());

        // Only the keys are logged so the OTP does not end up in the log
        Log.e("params", String.valueOf(params.keySet()));

        apiRequest.sendRequest("POSTCALL", url, params, "ExpireMobileUpdate");
    }

    /**
     * Resets the MPIN using only the common params from AppUtils.buildParams, with no user input.
     * It is reached only after the confirmation dialog in onClick, and the reply goes to
     * onResetMpinResponse.
     */
    private void resetMpin() {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, getContext());

        Log.e("Settings", "Reset MPIN Api Called");

        String url = ApiUrls.RESET_MPIN;
        HashMap<String, String> params = new HashMap<String, String>();
        params = AppUtils.buildParams(params, getContext());

        Log.e("params", String.valueOf(params));

        apiRequest.sendRequest("POSTCALL", url, params, "ResetMpin");
    }

    /**
     * Wires the update-mobile dialog each time it opens, then shows it. The views belong to the
     * dialog built in onCreateView, so the listeners set here replace those from the last opening.
     * The fields contactNoEdit, the spinners and otpEdit point at the same views every time.
     */
    private void showUpdateMobileDialog(Context context) {
        ImageView closeImg;
        EditText userIdEdit;
        LinearLayout otpLayout;

        CardView otpOrSubmitCard;


        closeImg = (ImageView) updateMobileDialog.findViewById(R.id.img_close);
        userIdEdit = (EditText) updateMobileDialog.findViewById(R.id.edtUserID);
        contactNoEdit = (EditText) updateMobileDialog.findViewById(R.id.edtContactNo);
        otpEdit = (EditText) updateMobileDialog.findViewById(R.id.edtOTP);
        otpOrSubmitText = (TextView) updateMobileDialog.findViewById(R.id.txtOtpOrSubmitMobileType);
        removeAlternateText = (TextView) updateMobileDialog.findViewById(R.id.txtRemoveAlternateNo);

        operatorSpinner = (Spinner) updateMobileDialog.findViewById(R.id.spnOperator);
        mobileTypeSpinner = (Spinner) updateMobileDialog.findViewById(R.id.spnMobileType);
        otpLayout = (LinearLayout) updateMobileDialog.findViewById(R.id.lynOtpView);

        // The OTP field starts disabled on every opening; only a TRUE reply in onOtpResponse
        // enables it.
        otpEdit.setEnabled(false);

        // Keeps the button label in step with canRequestOtp when the dialog opens while still in
        // the submit phase.
        if (!canRequestOtp) otpOrSubmitText.setText(R.string.submit);

        userIdEdit.setText(userSession.getUsername());

        otpOrSubmitCard = (CardView) updateMobileDialog.findViewById(R.id.cardOtpOrUpdateMobile);

        // Position 0 means no type is chosen. Positions 1 and 2 each load the stored number for
        // that type, and only type 2 shows the remove-alternate link. onMobileDetailsResponse
        // hides the link again when no number is stored.
        mobileTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1){
                    requestMobileDetails("1");
                    removeAlternateText.setVisibility(View.GONE);
                }else  if (position == 2){
                    removeAlternateText.setVisibility(View.VISIBLE);
                    requestMobileDetails("2");
                }else  if (position == 0){
                    removeAlternateText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing drops any pending OTP: the flag and the label return to the request
                // phase, so the next opening starts over.
                updateMobileDialog.dismiss();
                canRequestOtp = true;
                otpOrSubmitText.setText(R.string.get_otp);

            }
        });

        removeAlternateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("test", "test");

                // Removal uses the number in the field, checked against the pattern for the
                // selected operator: position 1 uses MOBILE_PATTERN_78_73 and position 2 uses
                // MOBILE_PATTERN_79_72. At position 0 neither branch runs, and nothing happens and
                // no message is shown.
                if (operatorSpinner.getSelectedItemPosition() == 1){
                    if (!AppUtils.matchesPattern(AppUtils.MOBILE_PATTERN_78_73, contactNoEdit.getText().toString())) {
                        Toasty.error(getContext(), getString(R.string.regex_error_msg)).show();
                    } else {
                        // The operator id is the position + 1, here "2".
                        removeAlternateNumber(contactNoEdit.getText().toString(), String.valueOf(operatorSpinner.getSelectedItemPosition()+1 ));
                    }
                }else if (operatorSpinner.getSelectedItemPosition() == 2){
                    if (!AppUtils.matchesPattern(AppUtils.MOBILE_PATTERN_79_72, contactNoEdit.getText().toString())) {
                        Toasty.error(getContext(), getString(R.string.regex_error_msg)).show();
                    } else {
                        // The operator id is the position + 1, here "3".
                        removeAlternateNumber(contactNoEdit.getText().toString(), String.valueOf(operatorSpinner.getSelectedItemPosition()+1 ));
                    }
                }

            }
        });

        otpOrSubmitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both stay "0" when the matching spinner is at position 0; the operator id is
                // overwritten only in the submit phase.
                String intMobileType = "0";
                String intOperaterID = "0";


                // Request phase. Example: type position 2, operator position 1 and a number
                // matching MOBILE_PATTERN_78_73 send an OTP request with type "2" and operator
                // "2".
                if (canRequestOtp){
                    switch (mobileTypeSpinner.getSelectedItemPosition()){
                        case 1:
                            intMobileType = "1";
                            break;
                        case 2:
                            intMobileType = "2";
                            break;
                    }

                    // Reset before each check, so a pass from an earlier tap does not carry over.
                    // An operator at position 0 leaves it false and shows no message.
                    numberValidated = false;

                    if (operatorSpinner.getSelectedItemPosition() == 1 ) {
                        if (!AppUtils.matchesPattern(AppUtils.MOBILE_PATTERN_78_73, contactNoEdit.getText().toString())) {
                            Toasty.error(getActivity(), getString(R.string.regex_error_msg)).show();
                        } else {
                            numberValidated = true;
                        }
                    } else if (operatorSpinner.getSelectedItemPosition() == 2) {
                        if (!AppUtils.matchesPattern(AppUtils.MOBILE_PATTERN_79_72, contactNoEdit.getText().toString())) {
                            Toasty.error(getActivity(), getString(R.string.regex_error_msg)).show();
                        } else {
                            numberValidated = true;
                        }
                    }

                   if (numberValidated){
                       // The flag flips before the reply arrives, so a second tap while the
                       // request is pending runs the submit phase. onOtpResponse on a refusal, or
                       // onError on a failure, sets it back to true.
                       canRequestOtp = false;

                       sendOtp(contactNoEdit.getText().toString(), intMobileType.trim(), String.valueOf(operatorSpinner.getSelectedItemPosition()+1 ));

                    }


                }else {

                    // Submit phase. The fields stay editable after the OTP is requested, so the
                    // same type mapping and number check run again here.
                    switch (mobileTypeSpinner.getSelectedItemPosition()){
                        case 1:
                            intMobileType = "1";
                            break;
                        case 2:
                            intMobileType = "2";
                            break;
                    }

                    // As in the OTP phase, an invalid number leaves this false and nothing is sent.
                    numberValidated = false;
                    if (operatorSpinner.getSelectedItemPosition() == 1 ) {
                        if (!AppUtils.matchesPattern(AppUtils.MOBILE_PATTERN_78_73, contactNoEdit.getText().toString())) {
                            Toasty.error(getActivity(), getString(R.string.regex_error_msg)).show();
                        } else {
                            numberValidated = true;
                            // Same value as position + 1 in the request phase: position 1 gives
                            // "2" and position 2 gives "3".
                            intOperaterID = "2";
                        }
                    } else if (operatorSpinner.getSelectedItemPosition() == 2) {
                        if (!AppUtils.matchesPattern(AppUtils.MOBILE_PATTERN_79_72, contactNoEdit.getText().toString())) {
                            Toasty.error(getActivity(), getString(R.string.regex_error_msg)).show();
                        } else {
                            numberValidated = true;
                            intOperaterID = "3";
                        }
                    }
                    Log.e("length", String.valueOf(otpEdit.length()));
                    // A valid number with an OTP shorter than six characters shows invalid_otp. An
                    // invalid number has already shown the pattern error, so nothing more is
                    // shown.
                    if (numberValidated && otpEdit.length() >= 6) {

                        verifyOtpAndUpdate(contactNoEdit.getText().toString(), intMobileType.trim(), intOperaterID.trim(), otpEdit.getText().toString());

                    } else if (numberValidated) {
                        Toasty.error(getActivity(), getString(R.string.invalid_otp)).show();
                    }

                    // The field is reset to a single space after every submit attempt, whether or
                    // not anything was sent. A user typing 6 digits after it gives " 123456"
                    // (length 7), which passes the check above, and verifyOtpAndUpdate trims it to
                    // "123456".
                    otpEdit.setText(" ");
                }


            }
        });

        // The dialog is shown first; then its window is sized to full width and to the height of
        // its content.
        updateMobileDialog.show();
        updateMobileDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * strData is the comma-joined list from onClick: old and new password, user id, log id, then
     * the device info. It is AES-encrypted with the session's member key and salt and sent with
     * the username. Unlike the other requests, this map is not built by AppUtils.buildParams and
     * holds just these five keys.
     */
    private void updatePassword(String strData) {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, getContext());

        Log.e("Settings", "ChangePassWord Api Called");

        String url = ApiUrls.UPDATE_PASSWORD;
        Map<String, String> params = new HashMap<>();
        params.put("strUserName", userSession.getUsername());
        // The data is trimmed before encryption. The key is passed as a char array and the salt as
        // bytes from String.getBytes, which uses the platform default charset.
        params.put("strData", AppUtils.encryptAes(strData.trim(), userSession.getMemberKey().toCharArray(), userSession.getMemberSalt().getBytes()));
        params.put("intEType", "1");
        // intSource and intUType both receive AppUtils.SOURCE_TYPE.
        params.put("intSource", AppUtils.SOURCE_TYPE);
        params.put("intUType", AppUtils.SOURCE_TYPE);

        Log.e("params", String.valueOf(params));

        apiRequest.sendRequest("POSTCALL", url, params, "UpdatePassword");
    }

    /**
     * intType is "1" or "2", matching the mobile-type spinner position. The reply goes to
     * onMobileDetailsResponse, which fills the dialog fields and the old number and operator.
     */
    private void requestMobileDetails(String intType) {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, getContext());

        Log.e("Settings", "Mobile Details Api Called");

        String url = ApiUrls.MOBILE_DETAILS;
        HashMap<String, String> params = new HashMap<String, String>();
        params = AppUtils.buildParams(params, getContext());
        params.put("intType", intType);

        Log.e("params", String.valueOf(params));

        apiRequest.sendRequest("POSTCALL", url, params, "getMobileDetails");
    }


    /**
     * The handlers below share one parse step. Each entry from AppUtils.parseXmlTexts is trimmed,
     * runs of two or more whitespace characters become one space, and empty entries are dropped,
     * so indices count only non-empty entries. Example: [" TRUE ", "", "Password  changed"]
     * becomes ["TRUE", "Password changed"].
     */
    private void onUpdatePasswordResponse(String response) {
        try {
            // Dismissed first, so the progress dialog closes even when the parsing below throws.
            progressDialog.dismiss();
            Log.e("Response", response);

            ArrayList<String> arrayList = new ArrayList<>();
            ArrayList<String> RespArrayList = AppUtils.parseXmlTexts(response);
            for (int j = 0; j < RespArrayList.size(); j++) {
                String data = RespArrayList.get(j).toString().trim();
                data = data.replaceAll("\\s{2,}", " ");
                if (data.length() > 0) {
                    arrayList.add(data);
                }
            }

            // Index 0 is the status and index 1 the message. An empty list throws
            // IndexOutOfBoundsException here, which is caught below, so nothing is shown. On
            // success the user is logged out and sent to LoginActivity, as the logout in onClick
            // does.
            if (arrayList.get(0).equals(AppUtils.STATUS_TRUE)) {
                Toast.makeText(getContext(), arrayList.get(1), Toast.LENGTH_SHORT).show();
                userSession.logout();
                getActivity().finish();
                startActivity(new Intent(getContext(), LoginActivity.class));

            } else {
                Toast.makeText(getContext(), arrayList.get(1), Toast.LENGTH_SHORT).show();
            }

        } catch (NullPointerException e) {
            // Exceptions are only printed; the screen is left as it is.
            e.printStackTrace();

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the dialog from a TRUE reply, where entries 2, 3 and 4 are the stored number, operator
     * id and mobile type.
     */
    private void onMobileDetailsResponse(String response) {
        try {
            progressDialog.dismiss();
            Log.e("ResponseMobileDetails", response);

            ArrayList<String> arrayList = new ArrayList<>();
            ArrayList<String> RespArrayList = AppUtils.parseXmlTexts(response);
            for (int j = 0; j < RespArrayList.size(); j++) {
                String data = RespArrayList.get(j).toString().trim();
                data = data.replaceAll("\\s{2,}", " ");
                if (data.length() > 0) {
                    arrayList.add(data);
                }
            }

            if (arrayList.get(0).equals("TRUE")) {
                oldMobileNumber = arrayList.get(2);
                oldOperatorId = arrayList.get(3);
                mobileTypeId = arrayList.get(4);

                contactNoEdit.setText(oldMobileNumber);
                // The mobile type maps straight to a spinner position. The operator id minus one
                // gives the position, so "2" selects position 1 and "3" selects position 2, the
                // reverse of the + 1 used when sending.
                mobileTypeSpinner.setSelection(Integer.parseInt(mobileTypeId));
                operatorSpinner.setSelection(Integer.parseInt(oldOperatorId)-1);

            }else {
                // Any status other than TRUE clears the field and resets the old number and
                // operator to "0", so a later update sends "0" for both. The remove link is
                // hidden.
                contactNoEdit.setText("");
                oldMobileNumber = "0";
                oldOperatorId = "0";
                removeAlternateText.setVisibility(View.GONE);
            }



            Log.e("ResponseList", String.valueOf(arrayList));

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * On TRUE, the OTP field is enabled and the button label becomes Submit; canRequestOtp was
     * already set false before sending. On a refusal, the message at index 1 is shown and the flag
     * returns to true, so the next tap requests an OTP again.
     */
    private void onOtpResponse(String response) {
        try {
            progressDialog.dismiss();
            Log.e("Response", response);

            ArrayList<String> arrayList = new ArrayList<>();
            ArrayList<String> RespArrayList = AppUtils.parseXmlTexts(response);
            for (int j = 0; j < RespArrayList.size(); j++) {
                String data = RespArrayList.get(j).toString().trim();
                data = data.replaceAll("\\s{2,}", " ");
                if (data.length() > 0) {
                    arrayList.add(data);
                }
            }

            if (arrayList.get(0).equals("TRUE")) {
                otpEdit.setEnabled(true);
                otpOrSubmitText.setText(R.string.submit);

            }else {
                Toasty.error(getContext(), arrayList.get(1)).show();
                canRequestOtp = true;
            }

            Log.e("ResponseList", String.valueOf(arrayList));

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void onExpireMobileResponse(String response) {
        try {

            progressDialog.dismiss();
            Log.e("Response", response);

            ArrayList<String> arrayList = new ArrayList<>();
            ArrayList<String> RespArrayList = AppUtils.parseXmlTexts(response);
            for (int j = 0; j < RespArrayList.size(); j++) {
                String data = RespArrayList.get(j).toString().trim();
                data = data.replaceAll("\\s{2,}", " ");
                if (data.length() > 0) {
                    arrayList.add(data);
                }
            }

            Log.e("ResponseList", String.valueOf(arrayList));

            // Unlike the other handlers, this one checks for an empty list and shows
            // something_went_wrong instead of throwing.
            if (arrayList.size() > 0) {

                if (arrayList.get(0).equals(AppUtils.STATUS_TRUE)) {

                    // Success closes the dialog and resets the flag and label, so the next opening
                    // starts in the request phase. A failure keeps the dialog in the submit phase
                    // for another OTP attempt.
                    Toasty.success(getContext(), arrayList.get(1)).show();
                    updateMobileDialog.dismiss();
                    canRequestOtp = true;
                    otpOrSubmitText.setText(R.string.get_otp);


                }else {

                    Toasty.error(getContext(), arrayList.get(1)).show();

                }



            } else {
                Toasty.error(getContext(), getString(R.string.something_went_wrong)).show();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    private void onRemoveAlternateResponse(String response) {
        try {
            progressDialog.dismiss();
            Log.e("Response", response);

            ArrayList<String> arrayList = new ArrayList<>();
            ArrayList<String> RespArrayList = AppUtils.parseXmlTexts(response);
            for (int j = 0; j < RespArrayList.size(); j++) {
                String data = RespArrayList.get(j).toString().trim();
                data = data.replaceAll("\\s{2,}", " ");
                if (data.length() > 0) {
                    arrayList.add(data);
                }
            }

            // On TRUE, the field is cleared and the old number and operator go back to "0", the
            // same state left by a details lookup that finds nothing.
            if (arrayList.get(0).equals("TRUE")) {
                Toasty.success(getContext(), arrayList.get(1)).show();
                contactNoEdit.setText("");
                oldMobileNumber = "0";
                oldOperatorId = "0";

            }else {
                Toasty.error(getContext(), arrayList.get(1)).show();
            }

            Log.e("ResponseList", String.valueOf(arrayList));

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    private void onResetMpinResponse(String response) {
        try {
            progressDialog.dismiss();
            Log.e("ResetMpinResponse", response);

            ArrayList<String> arrayList = new ArrayList<>();
            ArrayList<String> RespArrayList = AppUtils.parseXmlTexts(response);
            for (int j = 0; j < RespArrayList.size(); j++) {
                String data = RespArrayList.get(j).toString().trim();
                data = data.replaceAll("\\s{2,}", " ");
                if (data.length() > 0) {
                    arrayList.add(data);
                }
            }

            // Shows the server's message from index 1 either way; nothing else on the screen
            // changes.
            if (arrayList.get(0).equals("TRUE")) {
                Toasty.success(getContext(), arrayList.get(1)).show();

            }else {
                Toasty.error(getContext(), arrayList.get(1)).show();
            }

            Log.e("ResponseList", String.valueOf(arrayList));

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets up what the other methods use, in order. The callback comes first, so every ApiRequest
     * built later receives a non-null one. Then come the session, the progress dialog and the
     * update-mobile dialog, and last the views and their listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.settings_fragment, null);

        createApiCallback();

        fragmentManager = getActivity().getSupportFragmentManager();
        userSession = new PrefManager(getContext());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));

        updateMobileDialog = new Dialog(getContext());
        updateMobileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateMobileDialog.setCancelable(false);
        // The dialog's content is set once per view creation; showUpdateMobileDialog only looks up
        // its views and wires them.
        updateMobileDialog.setContentView(R.layout.update_mobile_dilog);

        pushNotificationsLayout = (LinearLayout) view.findViewById(R.id.lay_push_notifications);
        expandPushLayout = (RelativeLayout) view.findViewById(R.id.lay_expand_push);

        paymentNotificationLayout = (LinearLayout) view.findViewById(R.id.lay_payment_noti);
        expandPaymentNotiLayout = (RelativeLayout) view.findViewById(R.id.lay_expand_pay_noti);

        changePassLayout = (LinearLayout) view.findViewById(R.id.lay_change_pass);
        expandChangePassLayout = (RelativeLayout) view.findViewById(R.id.lay_expand_change_pass);

        logoutText = (TextView) view.findViewById(R.id.txt_logout);
        changePassText = (TextView) view.findViewById(R.id.txt_change_pass);

        newPasswordEdit = (EditText) view.findViewById(R.id.edt_new_psd);
        oldPasswordEdit = (EditText) view.findViewById(R.id.edt_old_psd);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.edt_conf_psd);

        profileLayout = (RelativeLayout) view.findViewById(R.id.lay_profile);
        profileLayout.setOnClickListener(this);

        updateMobileLayout = (RelativeLayout) view.findViewById(R.id.lay_update_mobile);
        updateMobileLayout.setOnClickListener(this);

        resetMpinLayout = (RelativeLayout) view.findViewById(R.id.lay_rset_mpin);
        resetMpinLayout.setOnClickListener(this);

        // Remember each section's full height, then collapse it
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pushNotificationsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Stores the section's full laid-out height in pushHeight, then sets its height to
                // 0 so it starts collapsed; expandView later animates back to the stored value.
                pushHeight = pushNotificationsLayout.getHeight();
                layoutParams = pushNotificationsLayout.getLayoutParams();
                layoutParams.height = 0;
                pushNotificationsLayout.setLayoutParams(layoutParams);
            }
        });

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                paymentNotificationLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Same capture-then-collapse step for the payment section, kept in
                // paymentNotiHeight.
                paymentNotiHeight = paymentNotificationLayout.getHeight();
                layoutParams = paymentNotificationLayout.getLayoutParams();
                layoutParams.height = 0;
                paymentNotificationLayout.setLayoutParams(layoutParams);
            }
        });


        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                changePassLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.e("height", changePassLayout.getHeight() + "");

                // The stored target is the measured height plus 190 px; a measured 400 gives an
                // expand target of 590.
                changePassHeight = changePassLayout.getHeight() + 190;
                layoutParams = changePassLayout.getLayoutParams();
                layoutParams.height = 0;
                changePassLayout.setLayoutParams(layoutParams);
            }
        });


        expandPushLayout.setOnClickListener(this);
        expandPaymentNotiLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        expandChangePassLayout.setOnClickListener(this);
        changePassText.setOnClickListener(this);

        Log.e("fcm", AppUtils.getGcmId(getActivity()));
        return view;
    }

    /**
     * One anonymous callback serves every request. onResponse routes by the tag that was passed to
     * sendRequest, and a tag not listed here reaches no handler.
     */
    void createApiCallback() {

        apiCallback = new ApiCallback() {

            @Override
            public void onResponse(String url, String response, String tag) {
                Log.d("Settings", "Volley requester " + url);
                Log.d("Settings", "Volley JSON post" + response);
                switch (tag) {
                    case "UpdatePassword":
                        onUpdatePasswordResponse(response);
                        break;
                    case "getMobileDetails":
                        onMobileDetailsResponse(response);
                        break;
                    case "OtpForMobileUpdate":
                        onOtpResponse(response);
                        break;
                    case "ExpireMobileUpdate":
                        onExpireMobileResponse(response);
                        break;
                    case "removeAlternateNumber":
                        onRemoveAlternateResponse(response);
                        break;
                    case "ResetMpin":
                        onResetMpinResponse(response);
                        break;
                }
            }

            @Override
            public void onError(String url, VolleyError error) {
                Log.d("Settings", "Volley requester " + url);
                Log.d("Settings", "Volley JSON postThat didn't work!" + error);
                // Any failed request closes the progress dialog; no message is shown to the user.
                progressDialog.dismiss();
                // A failed OTP request lets the next tap request one again.
                if (ApiUrls.OTP_FOR_MOBILE_UPDATE.equals(url)) canRequestOtp = true;
            }

        };
    }



    /**
     * Animates the height from the current measured value to the target (AppUtils.animateViewHeight).
     * collapseView does the same and is called with target 0.
     */
    public void expandView(final int height, final View view) {
        AppUtils.animateViewHeight(height, view);
    }

    public void collapseView(final int height, final View view) {
        AppUtils.animateViewHeight(height, view);
    }


    /**
     * Handles taps on the section headers, logout, profile, update mobile, MPIN reset and the
     * save-password button.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.lay_expand_push:
                // A height of 200 px or more counts as open and collapses to 0; anything lower,
                // such as the 0 set after the first layout, expands to the recorded height.
                // Example: with 450 recorded, a height of 0 animates to 450 and a height of 450
                // animates to 0.
                if (pushNotificationsLayout.getHeight() >= 200) {
                    collapseView(0, pushNotificationsLayout);
                } else {
                    expandView(pushHeight, pushNotificationsLayout);
                }

                break;
            case R.id.lay_expand_pay_noti:
                if (paymentNotificationLayout.getHeight() >= 200) {
                    collapseView(0, paymentNotificationLayout);
                } else {
                    expandView(paymentNotiHeight, paymentNotificationLayout);
                }
                break;
            case R.id.lay_expand_change_pass:

                Log.e("lay_expand_pass", expandChangePassLayout.getHeight() + "");
                Log.e("height_chnage", changePassLayout.getHeight() + "");

                if (changePassLayout.getHeight() >= 200) {
                    collapseView(0, changePassLayout);
                } else {
                    expandView(changePassHeight, changePassLayout);
                }
                break;
            case R.id.txt_logout:
                // Confirming clears the session, finishes the host activity and opens
                // LoginActivity; choosing No only closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.logout))
                        .setMessage(getString(R.string.logout_msg))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with logout
                                userSession.logout();
                                getActivity().finish();
                                startActivity(new Intent(getContext(), LoginActivity.class));
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();


                break;
            case R.id.lay_profile:
                ProfileFragment profileFragment = new ProfileFragment();
                // Replaces the content of fragment_container with ProfileFragment and adds the
                // change to the back stack, so Back returns to this screen.
                fragmentManager.beginTransaction().replace(R.id.fragment_container, profileFragment).addToBackStack(null).commit();
                break;

            case R.id.lay_update_mobile:
                showUpdateMobileDialog(getContext());
                // Selects type 1 after the dialog is wired. When this changes the selection, the
                // listener set in showUpdateMobileDialog requests details for type "1".
                mobileTypeSpinner.setSelection(1);
                break;

            case R.id.lay_rset_mpin:
                // The reset request is sent only if the user confirms.
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.reset_m_pin))
                        .setMessage("Are you sure you want to reset M-Pin ?")
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with reset
                                resetMpin();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                break;

            case R.id.txt_change_pass:
                // Saving is refused only when all three sections are at height 0; a single open
                // section is enough to continue.
                if (changePassLayout.getHeight() <= 0 && pushNotificationsLayout.getHeight() <= 0 && paymentNotificationLayout.getHeight() <= 0) {
                    Toast.makeText(getContext(), R.string.nothing_to_save, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The old and the new password each need at least 6 characters, and the
                // confirmation must equal the new password exactly, untrimmed, although the values
                // sent are trimmed.
                if (newPasswordEdit.length() >= 6 && oldPasswordEdit.length() >= 6) {

                    if (confirmPasswordEdit.getText().toString().equals(newPasswordEdit.getText().toString())) {
                        // The order is old password, new password, user id, log id, then whatever
                        // AppUtils.appendDeviceInfo adds; updatePassword receives them joined with
                        // commas and encrypts the result.
                        ArrayList<String> arrayList = new ArrayList<>();

                        arrayList.add(oldPasswordEdit.getText().toString().trim());
                        arrayList.add(newPasswordEdit.getText().toString().trim());
                        arrayList.add(userSession.getUserId());
                        arrayList.add(userSession.getLogId());

                        arrayList = AppUtils.appendDeviceInfo(arrayList, getContext());

                        // The list holds the passwords, so only its size is logged
                        Log.e("arrayList", String.valueOf(arrayList.size()));
                        updatePassword(AppUtils.joinWithComma(arrayList).trim());

                    } else {
                        Toasty.error(getContext(), getString(R.string.new_pass_conf_pass_error)).show();

                    }

                } else {
                    Toasty.error(getContext(), getString(R.string.error_msg_for_passwords)).show();

                }

                break;

        }

    }
}
