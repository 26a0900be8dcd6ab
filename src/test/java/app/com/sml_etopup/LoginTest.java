/*
 * Tests LoginActivity's field checks, permission handling, server refusals and offline failure,
 * the two-screen password recovery flow, and exiting with a double back press. Each test builds
 * activities with Robolectric, types and clicks, then waits with Backend.waitFor for replies from
 * the backend started once for the class. READ_PHONE_STATE is granted or denied per test, since
 * login only sends its request once that permission is held. Results are read from toasts, field
 * errors, started intents and the PrefManager session.
 */
package app.com.sml_etopup;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import game.com.sml_etopup.R;

import static app.com.sml_etopup.Backend.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.restart();
    }

    /**
     * Builds a fresh activity on each call, so no error or dialog carries over from an earlier
     * attempt.
     */
    private static LoginActivity typeAndLogIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_id)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.card_log_in).performClick();
        return login;
    }

    private static CharSequence error(LoginActivity login, int id) {
        return ((EditText) login.findViewById(id)).getError();
    }

    @Test
    public void retailerLogsInAndSessionIsStored() throws Exception {
        // Backend.login hands back the intent the login started; it must name MainActivity.
        Intent main = Backend.login("retailer1", "secret123");

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        PrefManager session = new PrefManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        // retailer1 is user 4, which matches the upline dialog in MainActivityTest.
        assertEquals("4", session.getUserId());
        assertEquals("retailer1", session.getUsername());
        // retailer1 has group top-up on, unlike retailer2.
        assertTrue(session.getGroupTopUpStatus());
    }

    @Test
    public void inputChecksRunInOrderAndSendNothing() {
        // Granted so that only the input checks decide the outcome.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String required = RuntimeEnvironment.getApplication().getString(R.string.user_id_required);
        String password = RuntimeEnvironment.getApplication().getString(R.string.please_enter_your_password);

        // With both fields empty only the id is flagged; the password is not checked until an id
        // is present.
        LoginActivity login = typeAndLogIn("", "");
        assertEquals(required, String.valueOf(error(login, R.id.edt_id)));
        assertNull(error(login, R.id.edt_password));

        login = typeAndLogIn("retailer1", "");
        assertNull(error(login, R.id.edt_id));
        assertEquals(password, String.valueOf(error(login, R.id.edt_password)));

        // Five characters get the same message as an empty password, so a length rule applies too.
        login = typeAndLogIn("retailer1", "secre");
        assertEquals(password, String.valueOf(error(login, R.id.edt_password)));
        // Idles for a second so any posted request would have started; the hidden dialog and lack
        // of a new activity show that nothing was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(login.progressDialog.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void deniedPhoneStateShowsSnackbarWithSettings() throws Exception {
        // Denied, so the log-in click shows a snackbar instead of sending the request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = typeAndLogIn("retailer1", "secret123");
        Backend.waitFor(() -> login.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_action) != null);

        TextView text = login.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Phone State Permission is required..", text.getText().toString());
        TextView action = login.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Settings", action.getText().toString());
        // The snackbar action opens this app's details page in system settings.
        action.performClick();
        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + login.getPackageName(), settings.getDataString());
        assertFalse(login.progressDialog.isShowing());
    }

    @Test
    public void wrongPasswordAndWrongDesignationAreRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A wrong password gets the server's toast, and no activity is started.
        LoginActivity login = typeAndLogIn("retailer2", "secret999");
        Backend.waitFor(() -> !login.progressDialog.isShowing());
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Counting toasts lets the wait end on a new one even if its text matches an older toast.
        int toasts = ShadowToast.shownToastCount();
        // A distributor with a correct password is still refused: the activity stays open and no
        // session is stored.
        LoginActivity distributor = typeAndLogIn("dist1", "secret123");
        Backend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertNull(shadowOf(distributor).getNextStartedActivity());
        assertFalse(distributor.isFinishing());
        assertFalse(new PrefManager(distributor).isLoggedIn());
    }

    @Test
    public void failedLoginRequestClosesTheDialogWithAMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Backend.offline(() -> {
            LoginActivity login = typeAndLogIn("retailer1", "secret123");
            // The dialog is up right after the click and must close once the offline request
            // fails.
            assertTrue(login.progressDialog.isShowing());
            Backend.waitFor(() -> !login.progressDialog.isShowing());
            assertEquals(login.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void forgotPasswordSendsCodeAndVerifiesTypedOtp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtForgotPass).performClick();
        // Forgot password starts the options screen, which is built from that same intent.
        Intent options = shadowOf(login).getNextStartedActivity();
        RecoverPasswordOptionsActivity recover = Robolectric.buildActivity(RecoverPasswordOptionsActivity.class, options).setup().get();

        // Send code with an empty name only sets the field error.
        recover.findViewById(R.id.btnSendCode).performClick();
        EditText name = recover.findViewById(R.id.edtUserName);
        assertEquals(recover.getString(R.string.user_id_required), String.valueOf(name.getError()));
        name.setText("retailer2");
        recover.findViewById(R.id.btnSendCode).performClick();
        // peek leaves the intent in place so that it can be taken and checked next.
        Backend.waitFor(() -> shadowOf(recover).peekNextStartedActivity() != null);
        Intent forgot = shadowOf(recover).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        assertEquals("retailer2", forgot.getStringExtra("userName"));

        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.txtResend).performClick();
        Backend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(activity.getString(R.string.otp_has_been_sent), ShadowToast.getTextOfLatestToast());

        EditText otp = activity.findViewById(R.id.pin_view);
        // A code with a letter gets the generic failure toast and no navigation.
        otp.setText("12345x");
        activity.findViewById(R.id.cardSubmitCode).performClick();
        // toasts + 1 because the resend above already added one toast.
        Backend.waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // User 5 is the account behind retailer2, the name typed on the options screen.
        otp.setText(latestCode(5));
        activity.findViewById(R.id.cardSubmitCode).performClick();
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedRecoveryRequestsCloseTheDialogWithAMessage() throws Exception {
        String wrong = RuntimeEnvironment.getApplication().getString(R.string.something_went_wrong);
        RecoverPasswordOptionsActivity recover = Robolectric.buildActivity(RecoverPasswordOptionsActivity.class).setup().get();
        ((EditText) recover.findViewById(R.id.edtUserName)).setText("retailer2");
        // Built straight from an intent because, offline, the options screen never gets as far as
        // opening it.
        Intent forgot = new Intent(recover, ForgotPasswordActivity.class).putExtra("userName", "retailer2");
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
        Backend.offline(() -> {
            recover.findViewById(R.id.btnSendCode).performClick();
            Backend.waitFor(() -> !recover.progressDialog.isShowing());
            assertEquals(wrong, ShadowToast.getTextOfLatestToast());

            int toasts = ShadowToast.shownToastCount();
            activity.findViewById(R.id.txtResend).performClick();
            assertTrue(activity.progressDialog.isShowing());
            Backend.waitFor(() -> !activity.progressDialog.isShowing());
            // Exactly one new toast for one failed resend.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        });
    }

    /**
     * The newest unused forgot-password code for the user, by highest id.
     */
    private static String latestCode(int userId) throws Exception {
        return sql("SELECT code FROM otp_codes WHERE purpose = 'forgot_password'"
                + " AND used = 0 AND user_id = ? ORDER BY id DESC LIMIT 1", userId);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first press only shows the toast.
        login.onBackPressed();
        assertEquals("Please press BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Waiting 2.1 seconds lets the window lapse, so the next press counts as a first press
        // again; only the press right after it, within the window, finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        login.onBackPressed();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
