/*
 * Shows the signed-in user's profile as an editable form, fills it from the server and sends edits
 * back. onCreateView builds the shared ApiCallback, then init binds the views and fires the
 * province and profile requests. The callback routes each reply by its tag to a handler, which
 * turns the XML text nodes into a trimmed list and reads fields by position. The profile handler
 * then asks for mobile details. The save button runs validation, then posts a comma-joined record
 * passed through encryptAes. provincePosition is shared by the profile and province handlers
 * because their replies can arrive in either order.
 */
package app.com.sml_etopup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;

import app.com.sml_etopup.adapter.SpinnerAdapter;
import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.model.CategoryItem;
import app.com.sml_etopup.util.Validator;
import es.dmoj.toasty.Toasty;
import game.com.sml_etopup.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static app.com.sml_etopup.AppUtils.SOURCE_TYPE;
import static app.com.sml_etopup.AppUtils.appendDeviceInfo;
import static app.com.sml_etopup.AppUtils.buildParams;
import static app.com.sml_etopup.AppUtils.encryptAes;
import static app.com.sml_etopup.AppUtils.getAppVersion;
import static app.com.sml_etopup.AppUtils.getGcmId;
import static app.com.sml_etopup.AppUtils.getImei;
import static app.com.sml_etopup.AppUtils.getIpAddress;
import static app.com.sml_etopup.AppUtils.getMacAddress2;
import static app.com.sml_etopup.AppUtils.getOsDetails;
import static app.com.sml_etopup.AppUtils.joinWithComma;
import static app.com.sml_etopup.network.ApiUrls.GET_MOBILE_DETAILS;
import static app.com.sml_etopup.network.ApiUrls.GET_PROVINCE;
import static app.com.sml_etopup.network.ApiUrls.GET_USER_PROFILE;
import static app.com.sml_etopup.network.ApiUrls.UPDATE_PROFILE;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    CardView saveCard;

    ProgressDialog progressDialog;
    /**
     * Replaced by a new ApiRequest on every call; all of them report to the one callback field.
     */
    public ApiRequest apiRequest;
    ApiCallback callback = null;
    EditText fullNameField, emailField, mobileField, cityField, addressField, uidField, altMobileField;
    Spinner genderSpinner, provinceSpinner, operatorSpinner, altOperatorSpinner;
    PrefManager prefs;
    /**
     * Set in onAttach, which runs before onCreateView, so init and every request can use it. It
     * stays null if the host is not an Activity.
     */
    Context context;
    Activity activity;
    /**
     * Filled only by onProvinceResponse, in server order. Province spinner positions index
     * straight into this list when the update record is built.
     */
    ArrayList<CategoryItem> provinces = new ArrayList<CategoryItem>();
    ArrayList<String> mobileDetails = new ArrayList<>();
    // The profile's province position, selected again once the province adapter is set, since the
    // profile reply may come first.
    int provincePosition;
    TextView backText;

    /**
     * True only for non-empty text that matches Android's built-in email address pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.profile_fragment, null);
        // The callback must exist before init, because init starts requests that hand this
        // callback to ApiRequest.
        initCallback();
        init(V);
        return V;
    }

    void initCallback() {
        callback = new ApiCallback() {
            @Override
            public void onResponse(String url, String result, String tag) {
                Log.d("ProfileFragment", "Volley requester " + url);
                Log.d("ProfileFragment", "Volley JSON post" + result);
                // Each tag is the one its fetch or send method passes to sendRequest; a reply with
                // any other tag is ignored.
                switch (tag) {
                    case "GetProfile":
                        onProfileResponse(result);
                        break;
                    case "Province":
                        onProvinceResponse(result);
                        break;
                    case "UpdateProfile":
                        onUpdateResponse(result);
                        break;
                    case "GetMobileDetails":
                        onMobileDetailsResponse(result);
                        break;
                }

            }

            // Failures are logged and close the progress dialog; no response handler runs.
            @Override
            public void onError(String url, VolleyError error) {
                Log.d("ProfileFragment", "Volley requester " + url);
                Log.d("ProfileFragment", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }
        };
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
            this.context = context;
        }



    }

    /**
     * Checks run in order and stop at the first failure, which focuses that field and shows its
     * error. The record is built only when every check passes. Its fields are joined with commas,
     * which is why commas in free text are replaced first.
     */
    private void validateAndSubmit() {
        String fullName = fullNameField.getText().toString();
        String mobile = mobileField.getText().toString();
        String location = addressField.getText().toString();
        String city = cityField.getText().toString();

        if (Validator.isEmpty(fullName)) {
            fullNameField.requestFocus();
            fullNameField.setError(getString(R.string.enter_full_name));
        } else if (Validator.isEmpty(mobile)) {
            mobileField.requestFocus();
            mobileField.setError(getString(R.string.enter_phone_no));
        } else if (mobileField.getText().toString().length() < 9) {
            mobileField.requestFocus();
            mobileField.setError(getString(R.string.invalid_phone));
        } else if (Validator.isEmpty(location)) {
            addressField.requestFocus();
            addressField.setError(getString(R.string.enter_location_address));
        } else if (Validator.isEmpty(city)) {
            cityField.requestFocus();
            cityField.setError(getString(R.string.enter_city_name));
        } else if (provinceSpinner.getSelectedItemPosition() < 0) {
            // No provinces were loaded, so there is none to send.
            Toasty.error(context, getString(R.string.please_select_province)).show();
        } else {
            String gender;
            // Field order in the record: user id, name, email or "NA", gender code, mobile,
            // province id and name, city, address, SOURCE_TYPE, the device fields added by
            // appendDeviceInfo, then six zeros.
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(prefs.getUserId());
            // Like the address below, a comma in the name or city is sent as ";".
            arrayList.add(fullName.replaceAll(",", ";"));
            arrayList.add(emailField.length() <= 0 ? "NA" : emailField.getText().toString());
            // Spinner positions 0, 1 and 2 are sent as the same digits; any other position adds no
            // gender entry at all.
            switch (genderSpinner.getSelectedItemPosition()) {
                case 0:
                    gender = "0";
                    arrayList.add(gender);
                    break;
                case 1:
                    gender = "1";
                    arrayList.add(gender);
                    break;
                case 2:
                    gender = "2";
                    arrayList.add(gender);
                    break;
            }
            arrayList.add(mobileField.getText().toString());
            // Reached only with a non-negative position, which the branch above checks. The
            // position lines up with provinces because the adapter was built from that list.
            CategoryItem item = provinces.get(provinceSpinner.getSelectedItemPosition());
            arrayList.add(item.getId());
            arrayList.add(item.getName());
            arrayList.add(cityField.getText().toString().replaceAll(",", ";"));
            arrayList.add(addressField.getText().toString().replaceAll(",", ";"));
            arrayList.add(SOURCE_TYPE);
            // appendDeviceInfo returns the list to keep using, so the result is reassigned before
            // the trailing zeros are added.
            arrayList = appendDeviceInfo(arrayList, context);

            arrayList.add("0");
            arrayList.add("0");
            arrayList.add("0");
            arrayList.add("0");
            arrayList.add("0");
            arrayList.add("0");

            Log.e("arrayList", String.valueOf(arrayList));
            sendProfileUpdate(joinWithComma(arrayList));
        }
    }

    /**
     * Shows the blocking dialog, which onProfileResponse or onError dismisses. The reply is tagged
     * "GetProfile".
     */
    private void fetchProfile() {
        progressDialog.show();
        apiRequest = new ApiRequest(callback, context);
        Log.e("ProfileFragment", "get Profile Api Called");
        Map<String, String> params = new HashMap<String, String>();
        params.put("strUserName", prefs.getUsername());
        params.put("intUserId", prefs.getUserId());
        params.put("intType", "1");
        params.put("strIPAddress", getIpAddress());
        params.put("intDesignationType", SOURCE_TYPE);
        params.put("strMacAddress", getMacAddress2(context));
        params.put("strOSDetails", getOsDetails());
        params.put("strIMEINo", getImei(context));
        params.put("strGcmID", getGcmId(context));
        params.put("strAPPVersion", getAppVersion(context));
        params.put("intSource", SOURCE_TYPE);
        params.put("intCreatedByType", SOURCE_TYPE);
        Log.e("params", String.valueOf(params));
        Log.e("callingUrl", GET_USER_PROFILE);
        apiRequest.sendRequest("POSTCALL", GET_USER_PROFILE, params, "GetProfile");
    }

    /**
     * Sends no parameters and shows no dialog of its own. It runs alongside fetchProfile while the
     * profile request's dialog is up.
     */
    private void fetchProvinces() {
        apiRequest = new ApiRequest(callback, context);
        Log.e("ProfileFragment", "GetProvince Api Called");
        HashMap<String, String> params = new HashMap<String, String>();
        apiRequest.sendRequest("POSTCALL", GET_PROVINCE, params, "Province");
    }

    private void fetchMobileDetails() {
        progressDialog.show();
        apiRequest = new ApiRequest(callback, context);
        Log.e("ProfileFragment", "get Mobile Details Api Called");
        // buildParams fills the shared request parameters into the new map; intType is then added
        // on top.
        HashMap<String, String> params = buildParams(new HashMap<String, String>(), context);
        params.put("intType", "1");
        Log.e("params", String.valueOf(params));
        Log.e("callingUrl", GET_MOBILE_DETAILS);
        apiRequest.sendRequest("POSTCALL", GET_MOBILE_DETAILS, params, "GetMobileDetails");
    }

    /**
     * prefs and the dialog need the context stored by onAttach. fetchProvinces is sent first, but
     * the two replies can arrive in either order.
     */
    private void init(View V) {
        prefs = new PrefManager(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        backText = (TextView) V.findViewById(R.id.txt_back);
        backText.setOnClickListener(this);

        fullNameField = (EditText) V.findViewById(R.id.edt_full_name);
        emailField = (EditText) V.findViewById(R.id.edt_email);
        mobileField = (EditText) V.findViewById(R.id.edt_mob);

        cityField = (EditText) V.findViewById(R.id.edt_city);
        addressField = (EditText) V.findViewById(R.id.edt_address);
        uidField = (EditText) V.findViewById(R.id.edt_uid);
        altMobileField = (EditText) V.findViewById(R.id.edtAlternateMob);

        genderSpinner = (Spinner) V.findViewById(R.id.spn_gender);
        provinceSpinner = (Spinner) V.findViewById(R.id.spn_province);
        operatorSpinner = (Spinner) V.findViewById(R.id.spn_operator);
        altOperatorSpinner = (Spinner) V.findViewById(R.id.spnAlternateOperator);
        saveCard = (CardView) V.findViewById(R.id.cardSave);
        saveCard.setOnClickListener(this);

        fetchProvinces();
        fetchProfile();
    }

    private void onUpdateResponse(String response) {
        try {
            Log.e("response", response);
            progressDialog.dismiss();
            ArrayList<String> responseList = new ArrayList<>();
            String tempString;
            // Each text node is trimmed, runs of two or more whitespace characters become one
            // space, and blank nodes are dropped. For example, "  Profile   updated " becomes
            // "Profile updated". The other handlers clean their replies the same way.
            ArrayList<String> rawTexts = AppUtils.parseXmlTexts(response);
            for (int i = 0; i < rawTexts.size(); i++) {
                tempString = rawTexts.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (tempString.length() > 0) {
                    responseList.add(tempString);
                }
            }
            Log.e("temp", String.valueOf(rawTexts));
            // Element 0 equal to "TRUE" selects Toasty.success, anything else Toasty.error; both show element 1.
            if (responseList.get(0).equals("TRUE")) {
                Toasty.success(context, responseList.get(1)).show();
            } else {
                Toasty.error(context, responseList.get(1)).show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void onProvinceResponse(String response) {
        try {
            Log.e("ProvinceResponse", response);
            ArrayList<String> responseList = new ArrayList<>();
            String tempString;
            ArrayList<String> tempList = AppUtils.parseXmlTexts(response);
            for (int i = 0; i < tempList.size(); i++) {
                tempString = tempList.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (tempString.length() > 0) {
                    responseList.add(tempString);
                }
            }
            // Entries alternate between id and name, so each even index is paired with the entry
            // after it. For example, [1, North, 2, South, 3] yields two items, and the unpaired 3
            // is dropped.
            for (int i = 0; i < responseList.size(); i++) {
                if (i % 2 == 0) {
                    String id = responseList.get(i);
                    if (i < responseList.size() - 1) {
                        String name = responseList.get(i + 1);
                        provinces.add(new CategoryItem(id, name));
                    }
                }
            }
            SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), R.layout.spin_item,
                                                        R.id.txt_name, provinces);
            provinceSpinner.setAdapter(adapter);
            // Reapplies the position saved by onProfileResponse. If the profile has not arrived
            // yet, the position is still 0, and the profile handler's own setSelection applies the
            // real one later.
            provinceSpinner.setSelection(provincePosition);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    private void onProfileResponse(String response) {
        try {
            progressDialog.dismiss();
            ArrayList<String> responseList = new ArrayList<>();
            String tempString;
            ArrayList<String> rawTexts = AppUtils.parseXmlTexts(response);
            for (int i = 0; i < rawTexts.size(); i++) {
                tempString = rawTexts.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (tempString.length() > 0) {
                    responseList.add(tempString);
                }
            }
            Log.e("ResponseList", String.valueOf(responseList));
            // Positions in the reply: 0 email, 1 mobile, 2 full name, 4 province number, 6 city, 7
            // address, 8 uid, 9 gender position. An email ending in "NA" is shown as empty.
            if (responseList.get(0).endsWith("NA")) {
                emailField.setText("");
            } else {
                emailField.setText(responseList.get(0));
            }
            uidField.setText(responseList.get(8));
            mobileField.setText(responseList.get(1));
            fullNameField.setText(responseList.get(2));
            // The server's province number is 1-based, so "3" selects spinner position 2.
            provincePosition = Integer.parseInt(responseList.get(4)) - 1;
            provinceSpinner.setSelection(provincePosition);
            cityField.setText(responseList.get(6));
            addressField.setText(responseList.get(7));
            genderSpinner.setSelection(Integer.parseInt(responseList.get(9)));
            // Mobile details are requested only after the profile fields are set. An exception
            // earlier in this method skips this request.
            fetchMobileDetails();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    private void onMobileDetailsResponse(String response) {
        try {
            progressDialog.dismiss();
            ArrayList<String> responseList = new ArrayList<>();
            String tempString;
            ArrayList<String> rawTexts = AppUtils.parseXmlTexts(response);
            for (int i = 0; i < rawTexts.size(); i++) {
                tempString = rawTexts.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (tempString.length() > 0) {
                    responseList.add(tempString);
                }
            }
            // Kept in the field for later use; the view updates below read the local list.
            mobileDetails = responseList;
            Log.e("repoListMobileDetails", "" + responseList);
            // Entry 0 must be "TRUE". Entry 2 is the mobile number and entry 3 the 1-based
            // operator, so "2" selects position 1. With more than five entries, entries 6 and 7
            // give the alternate number and its operator in the same form.
            if (responseList.get(0).equals("TRUE")) {
                mobileField.setText(responseList.get(2));
                operatorSpinner.setSelection(Integer.parseInt(responseList.get(3)) - 1);
                if (responseList.size() > 5) {
                    altMobileField.setText(responseList.get(6));
                    altOperatorSpinner.setSelection(Integer.parseInt(responseList.get(7)) - 1);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void sendProfileUpdate(String stringToPass) {
        //SEND PROFILE UPDATE
        progressDialog.show();
        apiRequest = new ApiRequest(callback, context);
        Log.e("ProfileFragment", "Update Profile Api Called");
        Map<String, String> params = new HashMap<String, String>();
        params.put("strUserName", prefs.getUsername());
        // The joined record is passed to encryptAes with the stored member key as chars and the
        // salt as bytes. The result is trimmed before it goes into strData.
        params.put("strData", encryptAes(stringToPass, prefs.getMemberKey().toCharArray(), prefs.getMemberSalt().getBytes()).trim());
        params.put("intType", "1");
        params.put("intSource", SOURCE_TYPE);
        Log.e("callingUrl", UPDATE_PROFILE);
        Log.e("params", String.valueOf(params));
        apiRequest.sendRequest("POSTCALL", UPDATE_PROFILE, params, "UpdateProfile");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cardSave:
                // The save button requires a mobile of at least 9 characters and a valid email
                // before validateAndSubmit runs its own checks.
                if (mobileField.length() < 9) {
                    mobileField.setError(getString(R.string.valid_mobile));
                } else if (emailField.length() <= 0 || !isValidEmail(emailField.getText().toString())) {
                    emailField.setError(getString(R.string.email_id_not_valid));
                } else {
                    validateAndSubmit();

                }
                break;
            case R.id.txt_back:
                Log.e("back", "test");
                // Pops the top entry of the host activity's back stack, returning to the screen
                // shown before this fragment.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
