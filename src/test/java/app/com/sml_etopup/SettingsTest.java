/*
 * Robolectric tests for the settings tab and the screens it opens: expandable sections, the
 * password form, logout, the profile form, the update-mobile dialog with its OTP step, and the
 * M-PIN reset. settings() logs in and switches to lay_bottom_4, and settle() advances the main
 * looper by one second so animations and posted work finish before heights or toasts are read. The
 * validation tests depend on each save click reporting only the first failing check, so type()
 * clears old errors and fields are corrected one at a time. LateProvinces wraps ProfileFragment's
 * callback to fail or hold back the province reply, letting tests decide the order in which the
 * two replies are handled.
 */
package app.com.sml_etopup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.VolleyError;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.com.sml_etopup.network.ApiCallback;
import game.com.sml_etopup.R;

import static app.com.sml_etopup.Backend.openMain;
import static app.com.sml_etopup.Backend.sql;
import static app.com.sml_etopup.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings sections, password change, logout, profile, mobile update and M-PIN reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Robolectric's default spinner fires onItemSelected on every setSelection, even to the
        // selected position; the update-mobile dialog would then reload its details endlessly.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Backend.restart();
    }

    /**
     * Clears the property set in startBackend so later test classes in the same JVM get the
     * default spinner behaviour.
     */
    @AfterClass
    public static void restoreSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Waits for the change-password body to exist, then settles so the section layout is finished
     * before a test reads heights or clicks.
     */
    private static MainActivity settings(String user, String password) throws Exception {
        MainActivity main = openMain(user, password);
        main.findViewById(R.id.lay_bottom_4).performClick();
        Backend.waitFor(() -> main.findViewById(R.id.lay_change_pass) != null);
        settle();
        return main;
    }

    /**
     * Runs main-looper tasks due within one simulated second; used after clicks that start
     * animations or post work, where there is no condition to wait on.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Waits for an exact toast text; an earlier toast with the same text would satisfy it at once,
     * which is why some tests reset toasts first.
     */
    private static void toast(String text) throws Exception {
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Clears any earlier error before typing so a later error() read reflects only the next save
     * click.
     */
    private static void type(View root, int id, String text) {
        EditText edit = root.findViewById(id);
        edit.setError(null);
        edit.setText(text);
    }

    /**
     * Returns null when the field has no error, letting tests assert that later fields were not
     * checked.
     */
    private static String error(View root, int id) {
        CharSequence error = ((EditText) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void openChangePassword(MainActivity main) {
        main.findViewById(R.id.lay_expand_change_pass).performClick();
        settle();
    }

    /**
     * Reads the fields from the window's decor view and clicks the change button without opening
     * the section, which the first check in passwordChecksInOrderAndWrongOldPassword relies on to
     * get nothing_to_save.
     */
    private static void changePassword(MainActivity main, String old, String neu, String confirm) {
        type(main.getWindow().getDecorView(), R.id.edt_old_psd, old);
        type(main.getWindow().getDecorView(), R.id.edt_new_psd, neu);
        type(main.getWindow().getDecorView(), R.id.edt_conf_psd, confirm);
        main.findViewById(R.id.txt_change_pass).performClick();
    }

    /**
     * Clicks the control, presses the given button on the newest AlertDialog, then settles so the
     * button's effect has run before any assertion.
     */
    private static void confirm(MainActivity main, int id, int button) {
        main.findViewById(id).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    @Test
    public void sectionsOpenAndClose() throws Exception {
        MainActivity main = settings("retailer1", "secret123");
        int[][] sections = {{R.id.lay_expand_push, R.id.lay_push_notifications},
                {R.id.lay_expand_pay_noti, R.id.lay_payment_noti}, {R.id.lay_expand_change_pass, R.id.lay_change_pass}};
        for (int[] section : sections) {
            View body = main.findViewById(section[1]);
            // A closed section has height 0; once opened it must be at least 200 pixels tall, and
            // closing must bring it back to 0.
            assertEquals(0, body.getHeight());
            main.findViewById(section[0]).performClick();
            settle();
            assertTrue(body.getHeight() >= 200);
            main.findViewById(section[0]).performClick();
            settle();
            assertEquals(0, body.getHeight());
        }
    }

    @Test
    public void passwordChecksInOrderAndWrongOldPassword() throws Exception {
        MainActivity main = settings("retailer1", "secret123");
        // With the section still closed, the button answers nothing_to_save rather than
        // validating.
        changePassword(main, "secret123", "newpass1", "newpass1");
        assertEquals(main.getString(R.string.nothing_to_save), ShadowToast.getTextOfLatestToast());

        openChangePassword(main);
        // Checks run in order: the five-character old password "short" and new password "new12"
        // both give error_msg_for_passwords, unlike the eight-character "newpass1", and then a
        // mismatched confirmation gives new_pass_conf_pass_error.
        changePassword(main, "short", "newpass1", "newpass1");
        assertEquals(main.getString(R.string.error_msg_for_passwords), ShadowToast.getTextOfLatestToast());
        changePassword(main, "secret123", "new12", "new12");
        assertEquals(main.getString(R.string.error_msg_for_passwords), ShadowToast.getTextOfLatestToast());
        changePassword(main, "secret123", "newpass1", "newpass2");
        assertEquals(main.getString(R.string.new_pass_conf_pass_error), ShadowToast.getTextOfLatestToast());

        // Input that passes the local checks but has the wrong old password reaches the server;
        // its message is toasted and the activity keeps running.
        changePassword(main, "wrongpass1", "newpass1", "newpass1");
        toast("Old password is incorrect");
        assertFalse(main.isFinishing());
    }

    @Test
    public void passwordChangeLogsOut() throws Exception {
        // Uses retailer2 so retailer1's password stays the same for the other tests, which share
        // one backend.
        MainActivity main = settings("retailer2", "secret456");
        openChangePassword(main);
        changePassword(main, "secret456", "newpass99", "newpass99");
        toast("Password changed successfully");
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new PrefManager(main).isLoggedIn());
        // The new password must be accepted by a fresh login.
        assertNotNull(Backend.login("retailer2", "newpass99"));
    }

    @Test
    public void logoutAfterConfirmation() throws Exception {
        MainActivity main = settings("retailer1", "secret123");
        // The negative button leaves the activity running and starts nothing; only the positive
        // one logs out.
        confirm(main, R.id.txt_logout, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).peekNextStartedActivity());

        confirm(main, R.id.txt_logout, AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new PrefManager(main).isLoggedIn());
    }

    /**
     * Waits until the operator spinner has moved to position 1, taken here as the sign that the
     * profile reply has filled the form.
     */
    private static View profile(MainActivity main) throws Exception {
        main.findViewById(R.id.lay_profile).performClick();
        Backend.waitFor(() -> main.findViewById(R.id.spn_operator) != null
                && ((Spinner) main.findViewById(R.id.spn_operator)).getSelectedItemPosition() == 1);
        return main.getWindow().getDecorView();
    }

    @Test
    public void profileFillsSavesAndGoesBack() throws Exception {
        MainActivity main = settings("retailer1", "secret123");
        View form = profile(main);
        assertEquals("Ahmad Mobile Shop", text(form, R.id.edt_full_name));
        assertEquals("retailer1@example.com", text(form, R.id.edt_email));
        assertEquals("0781234567", text(form, R.id.edt_mob));
        assertEquals("Kabul", text(form, R.id.edt_city));
        assertEquals("Shop 12; Shahr-e Naw", text(form, R.id.edt_address));
        // Eight provinces are listed, and gender position 1 comes from the stored profile.
        assertEquals(8, ((Spinner) form.findViewById(R.id.spn_province)).getCount());
        assertEquals(1, ((Spinner) form.findViewById(R.id.spn_gender)).getSelectedItemPosition());

        type(form, R.id.edt_full_name, "Ahmad Phone Shop");
        type(form, R.id.edt_address, "Shop 3, Darulaman Road");
        ((Spinner) form.findViewById(R.id.spn_province)).setSelection(2);
        type(form, R.id.edt_city, "Mazar");
        form.findViewById(R.id.cardSave).performClick();
        toast("Profile updated successfully");

        // Back must remove the profile form, seen by edt_full_name disappearing, and return to
        // settings before it is reopened.
        form.findViewById(R.id.txt_back).performClick();
        Backend.waitFor(() -> main.findViewById(R.id.lay_profile) != null && main.findViewById(R.id.edt_full_name) == null);
        View again = profile(main);
        assertEquals("Ahmad Phone Shop", text(again, R.id.edt_full_name));
        // Typed with a comma and read back with a semicolon, so saving replaces commas in the
        // address.
        assertEquals("Shop 3; Darulaman Road", text(again, R.id.edt_address));
        assertEquals("Mazar", text(again, R.id.edt_city));
        // Province position 2 chosen before saving comes back on reopen; the query below shows it
        // stored as province_id 3, one above the position.
        assertEquals(2, ((Spinner) again.findViewById(R.id.spn_province)).getSelectedItemPosition());

        // Commas typed in the name and city must not shift the later fields of the joined payload.
        type(again, R.id.edt_full_name, "Ahmad, Sons");
        type(again, R.id.edt_city, "Kabul, District 3");
        ShadowToast.reset();
        again.findViewById(R.id.cardSave).performClick();
        toast("Profile updated successfully");
        // The SQL joins the stored values with "|": each typed comma is now a semicolon, while
        // mobile and province are unchanged.
        assertEquals("Ahmad; Sons|Kabul; District 3|0781234567|3",
                sql("SELECT name || '|' || city || '|' || mobile || '|' || province_id FROM users WHERE user_name = 'retailer1'"));
    }

    /** A profile screen whose province request fails, or whose province reply is handled after the profile reply. */
    public static class LateProvinces extends ProfileFragment {
        /**
         * When true, every Province reply is turned into an error.
         */
        boolean fail;
        /**
         * A Province result kept back until the GetProfile reply has been handled.
         */
        String held;
        /**
         * Set once a GetProfile reply has passed through the wrapper.
         */
        boolean profiled;

        /**
         * Lets ProfileFragment build its callback first, then replaces it with a wrapper that
         * forwards to that original object, so the fragment's own handling still does the work.
         */
        @Override
        void initCallback() {
            super.initCallback();
            ApiCallback reply = callback;
            callback = new ApiCallback() {
                @Override
                public void onResponse(String url, String result, String tag) {
                    // A province reply while fail is set becomes a call to the original onError
                    // with a VolleyError, so the province spinner is never filled.
                    if (tag.equals("Province") && fail) {
                        reply.onError(url, new VolleyError("no network"));
                    } else if (tag.equals("Province") && !profiled) {
                        held = result;
                    } else {
                        reply.onResponse(url, result, tag);
                    }
                    // After GetProfile is handled, a held province result is delivered, so
                    // provinces that arrived first are applied after the profile.
                    if (tag.equals("GetProfile")) {
                        profiled = true;
                        if (held != null) {
                            reply.onResponse(url, held, "Province");
                        }
                    }
                }

                // Errors are forwarded unchanged.
                @Override
                public void onError(String url, VolleyError error) {
                    reply.onError(url, error);
                }
            };
        }
    }

    /**
     * Places LateProvinces in fragment_container with a back-stack entry and waits for the
     * operator spinner to reach position 1 and, unless provinces are failing, for the province
     * spinner to be filled.
     */
    private static ProfileFragment profile(MainActivity main, boolean failProvinces) throws Exception {
        LateProvinces fragment = new LateProvinces();
        fragment.fail = failProvinces;
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
        Backend.waitFor(() -> fragment.operatorSpinner != null && fragment.operatorSpinner.getSelectedItemPosition() == 1
                && (failProvinces || fragment.provinceSpinner.getCount() > 0));
        return fragment;
    }

    @Test
    public void profileSaveChecksInOrder() throws Exception {
        MainActivity main = settings("retailer1", "secret123");
        View form = profile(main);
        // The latest toast before any save; it must be the same at the end, so none of the refused
        // saves shows a toast.
        String before = ShadowToast.getTextOfLatestToast();
        type(form, R.id.edt_mob, "0781");
        type(form, R.id.edt_email, "not-an-email");
        type(form, R.id.edt_full_name, "");
        type(form, R.id.edt_address, "");
        type(form, R.id.edt_city, "");
        int[] fields = {R.id.edt_mob, R.id.edt_email, R.id.edt_full_name, R.id.edt_address, R.id.edt_city};
        int[] messages = {R.string.valid_mobile, R.string.email_id_not_valid, R.string.enter_full_name,
                R.string.enter_location_address, R.string.enter_city_name};
        String[] fixes = {"0781234567", "shop@example.com", "Ahmad", "Shop 1", "Kabul"};
        // Each pass clicks save, expects the error on field i with no error on any later field,
        // then types a valid value there: mobile "0781" fails first, then the email, then the
        // empty name, address and city, in that order.
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.cardSave).performClick();
            assertEquals(main.getString(messages[i]), error(form, fields[i]));
            for (int j = i + 1; j < fields.length; j++) {
                assertNull(error(form, fields[j]));
            }
            type(form, fields[i], fixes[i]);
        }
        // No save is clicked after the last field is corrected, so settling must show no new
        // toast.
        settle();
        assertEquals(before, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileProvinceSurvivesTheProfileReplyComingFirst() throws Exception {
        MainActivity main = settings("retailer1", "secret123");
        // Province id 4 must show as spinner position 3 even though the province list is applied
        // after the profile.
        sql("UPDATE users SET province_id = 4 WHERE user_name = 'retailer1'");
        ProfileFragment form = profile(main, false);
        assertEquals(3, form.provinceSpinner.getSelectedItemPosition());
    }

    @Test
    public void profileSaveWithoutProvincesAsksForOne() throws Exception {
        MainActivity main = settings("retailer1", "secret123");
        ProfileFragment form = profile(main, true);
        // With the province request failing, the spinner stays empty and save must stop at
        // please_select_province.
        assertEquals(0, form.provinceSpinner.getCount());
        form.saveCard.performClick();
        assertEquals(main.getString(R.string.please_select_province), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedProfileSaveClosesTheDialog() throws Exception {
        MainActivity main = settings("retailer1", "secret123");
        ProfileFragment form = profile(main, false);
        // Inside the block the save request is expected to fail; the progress dialog must show at
        // once and then close.
        Backend.offline(() -> {
            form.saveCard.performClick();
            assertTrue(form.progressDialog.isShowing());
            Backend.waitFor(() -> !form.progressDialog.isShowing());
        });
    }

    /**
     * Searches every shown dialog for one holding edtContactNo instead of taking the latest, and
     * fails the test if none is showing.
     */
    private static Dialog mobileDialog(MainActivity main) {
        main.findViewById(R.id.lay_update_mobile).performClick();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.edtContactNo) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no update mobile dialog");
    }

    /**
     * Changing the mobile type reloads the number for that type; the wait ends when edtContactNo
     * shows the expected value, e.g. 0781234567 at position 1 or an empty string when no alternate
     * exists.
     */
    private static void mobileType(Dialog dialog, int position, String number) throws Exception {
        ((Spinner) dialog.findViewById(R.id.spnMobileType)).setSelection(position);
        Backend.waitFor(() -> number.equals(text(dialog.getWindow().getDecorView(), R.id.edtContactNo)));
    }

    /**
     * Newest unused mobile-update code; used = 0 skips codes already consumed.
     */
    private static String otp() throws Exception {
        return sql("SELECT code FROM otp_codes WHERE purpose = 'mobile_update' AND used = 0 ORDER BY id DESC LIMIT 1");
    }

    @Test
    public void updateMobileWithOtpAndRemoveAlternate() throws Exception {
        MainActivity main = settings("retailer1", "secret123");
        Dialog dialog = mobileDialog(main);
        View view = dialog.getWindow().getDecorView();
        // Position 1 loads the primary number and position 2 the alternate 0791112233, which also
        // selects operator position 2 and shows the remove link.
        mobileType(dialog, 1, "0781234567");
        mobileType(dialog, 2, "0791112233");
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.spnOperator)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtRemoveAlternateNo).getVisibility());

        View button = dialog.findViewById(R.id.cardOtpOrUpdateMobile);
        // With the operator chosen for the 079 alternate, the 078 primary number is refused with
        // regex_error_msg before any OTP request, so edtOTP stays disabled.
        type(view, R.id.edtContactNo, "0781234567");
        button.performClick();
        assertEquals(main.getString(R.string.regex_error_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.findViewById(R.id.edtOTP).isEnabled());

        // A number matching the operator requests an OTP; success enables edtOTP and relabels the
        // button to submit.
        type(view, R.id.edtContactNo, "0795556677");
        button.performClick();
        Backend.waitFor(() -> dialog.findViewById(R.id.edtOTP).isEnabled());
        assertEquals(main.getString(R.string.submit), text(view, R.id.txtOtpOrSubmitMobileType));

        // A number failing the operator's pattern in the submit phase is refused and nothing is sent.
        Dialog progress = ShadowDialog.getLatestDialog();
        type(view, R.id.edtContactNo, "0781234567");
        type(view, R.id.edtOTP, otp());
        button.performClick();
        assertEquals(main.getString(R.string.regex_error_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        type(view, R.id.edtContactNo, "0795556677");

        // Dropping the first digit of the code gives a wrong OTP refused with invalid_otp; the
        // full code then updates the number and closes the dialog.
        type(view, R.id.edtOTP, otp().substring(1));
        button.performClick();
        assertEquals(main.getString(R.string.invalid_otp), ShadowToast.getTextOfLatestToast());
        type(view, R.id.edtOTP, otp());
        button.performClick();
        toast("Mobile number updated successfully");
        assertFalse(dialog.isShowing());

        // Reopening shows the new alternate 0795556677; removing it leaves position 2 empty and
        // hides the remove link.
        Dialog again = mobileDialog(main);
        mobileType(again, 1, "0781234567");
        mobileType(again, 2, "0795556677");
        again.findViewById(R.id.txtRemoveAlternateNo).performClick();
        toast("Alternate number removed");
        mobileType(again, 1, "0781234567");
        mobileType(again, 2, "");
        assertEquals(View.GONE, again.findViewById(R.id.txtRemoveAlternateNo).getVisibility());
    }

    @Test
    public void failedOtpRequestClosesTheDialogAndCanBeRepeated() throws Exception {
        MainActivity main = settings("retailer1", "secret123");
        Dialog dialog = mobileDialog(main);
        mobileType(dialog, 1, "0781234567");
        // A new number is typed so the click goes to the OTP request.
        type(dialog.getWindow().getDecorView(), R.id.edtContactNo, "0781112222");
        View button = dialog.findViewById(R.id.cardOtpOrUpdateMobile);
        // The first OTP request is expected to fail inside the block and its progress dialog must
        // close; the same button must then work again and enable edtOTP.
        Backend.offline(() -> {
            button.performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            Backend.waitFor(() -> !progress.isShowing());
        });
        button.performClick();
        Backend.waitFor(() -> dialog.findViewById(R.id.edtOTP).isEnabled());
    }

    @Test
    public void resetMpinAfterConfirmation() throws Exception {
        MainActivity main = settings("retailer1", "secret123");
        // Cancelling must leave the latest toast unchanged; confirming must toast a message
        // starting with "M-PIN reset successfully", and String.valueOf turns a missing toast into
        // "null" so startsWith does not throw.
        String before = ShadowToast.getTextOfLatestToast();
        confirm(main, R.id.lay_rset_mpin, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(before, ShadowToast.getTextOfLatestToast());

        confirm(main, R.id.lay_rset_mpin, AlertDialog.BUTTON_POSITIVE);
        Backend.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("M-PIN reset successfully"));
    }
}
