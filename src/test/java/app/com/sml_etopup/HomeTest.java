/*
 * Drives the Home tab of a logged-in MainActivity under Robolectric: the dashboard balance and
 * summary lists, which operator tiles appear, mobile top-up checks and confirmation, and wallet
 * money requests. Each test opens a session through openMain, clicks views, and uses
 * Backend.waitFor to let server replies land before asserting. The backend is started once for the
 * class, so every test sees the rows earlier tests left behind. For that reason balance checks
 * read the current value first, and the one test that edits user rows with sql puts them back in a
 * finally block. The helpers proceed, confirm, pick and request hold the click sequences that
 * repeat across tests.
 */
package app.com.sml_etopup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.com.sml_etopup.network.ApiUrls;
import game.com.sml_etopup.R;

import static app.com.sml_etopup.Backend.openMain;
import static app.com.sml_etopup.Backend.sql;
import static app.com.sml_etopup.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab's dashboard, operators, mobile top-up and wallet money request. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Tile ids in display order, so that OPERATORS[i] is reported as "operator i+1" and lines up
     * with own[i] in the prefix test.
     */
    private static final int[] OPERATORS = {R.id.lay_operator1, R.id.lay_operator2, R.id.lay_operator3,
            R.id.lay_operator4, R.id.lay_operator5};

    /**
     * Runs once per class, not per test, so database changes carry over between the tests below.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.restart();
    }

    @Test
    public void dashboardShowsBalanceSummaryAndFlagsAndRefreshReloads() throws Exception {
        MainActivity a = openMain("retailer2", "secret456");
        // retailer2 starts at 300 in the data this class relies on, which is the value the finally
        // block restores.
        assertEquals("300", text(a, R.id.txtTotalBal));
        // Flattens the adapter by asking it for every group view and then that group's child
        // views, with no parent or recycled view, so the list follows header-then-children order.
        ExpandableListAdapter summary = ((ExpandableListView) a.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < summary.getGroupCount(); g++) {
            texts(summary.getGroupView(g, true, null, null), shown);
            for (int c = 0; c < summary.getChildrenCount(g); c++) {
                texts(summary.getChildView(g, c, false, null, null), shown);
            }
        }
        // Three groups, each a header followed by its values; the order of the strings is part of
        // what is checked.
        assertEquals(Arrays.asList("Total commission", "2.4", "0", "0", "0", "2.4",
                "Commission by carrier", "2.4", "0", "2.4", "0", "0", "0",
                "Total top-ups", "80", "0", "0", "0", "80"), shown);

        // With group_topup off for this user, the Groups tab only shows the no-permission toast.
        a.findViewById(R.id.lay_bottom_1).performClick();
        assertEquals(a.getString(R.string.no_permission_available_msg), ShadowToast.getTextOfLatestToast());
        try {
            // Row 5 is the account these updates show on retailer2's screen; after Refresh both
            // the new balance and the group permission take effect without logging in again.
            sql("UPDATE users SET balance = 250, group_topup = '1' WHERE id = 5");
            a.findViewById(R.id.txtRefresh).performClick();
            Backend.waitFor(() -> "250".equals(text(a, R.id.txtTotalBal)));
            a.findViewById(R.id.lay_bottom_1).performClick();
            Backend.waitFor(() -> current(a) instanceof GroupsFragment);

            // With force_logout set, the next dashboard load from the Home tab must finish the
            // activity, open LoginActivity and clear the stored login.
            sql("UPDATE users SET force_logout = '1' WHERE id = 5");
            a.findViewById(R.id.lay_bottom_0).performClick();
            Backend.waitFor(a::isFinishing);
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertFalse(new PrefManager(a).isLoggedIn());
        } finally {
            // Runs even when an assertion fails, since other tests expect this user at 300 with
            // group top-up and forced logout off.
            sql("UPDATE users SET balance = 300, group_topup = '0', force_logout = '0' WHERE id = 5");
        }
    }

    @Test
    public void availableOperatorsDecideWhichOperatorsShow() throws Exception {
        MainActivity a = openMain("retailer2", "secret456");
        // Tile visibility comes from the stored operator list, so the test waits until it is saved
        // and then reloads Home.
        Backend.waitFor(() -> new PrefManager(a).getOperatorsAvailable() != null);
        a.findViewById(R.id.lay_bottom_0).performClick();
        Backend.waitFor(() -> !text(a, R.id.txtTotalBal).isEmpty());
        a.findViewById(R.id.lay_makeTopUp).performClick();
        // For retailer2 only operators 2 and 3 are offered; the others must be GONE, not merely
        // INVISIBLE.
        int[] expected = {View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < 5; i++) {
            assertEquals("operator " + (i + 1), expected[i], a.findViewById(OPERATORS[i]).getVisibility());
        }
    }

    @Test
    public void mobileTopUpSucceedsOrIsPendingAndTakesTheBalance() throws Exception {
        MainActivity a = openMain("retailer1", "secret123");
        // Read rather than fixed, because other tests in this class may already have spent from
        // retailer1.
        int balance = Integer.parseInt(text(a, R.id.txtTotalBal));
        a.findViewById(R.id.lay_makeTopUp).performClick();
        a.findViewById(R.id.lay_operator2).performClick();
        // Eight digits fail the mobile length check even with a valid amount and operator.
        proceed(a, "07812345", "50");
        assertEquals("please enter valid mobile..", error(a, R.id.edtMobile));

        // Ten digits pass, and the verify panel echoes the operator, number and amount before
        // anything is sent.
        proceed(a, "0781234567", "50");
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_verify_details).getVisibility());
        assertEquals("Etisalat", text(a, R.id.txtOperatorName));
        assertEquals("0781234567", text(a, R.id.txtConfirmMobile));
        assertEquals("50", text(a, R.id.txtConfirmAmount));
        Dialog success = confirm(a);
        assertTrue(texts(success.getWindow().getDecorView(), new ArrayList<>()).contains("Top-up successful."));
        success.findViewById(R.id.cardOkay).performClick();
        // Closing the result dialog reloads the balance; for a start of B it must read B - 50.
        Backend.waitFor(() -> String.valueOf(balance - 50).equals(text(a, R.id.txtTotalBal)));

        a.findViewById(R.id.lay_makeTopUp).performClick();
        a.findViewById(R.id.lay_operator4).performClick();
        proceed(a, "0771234567", "20");
        Dialog pending = confirm(a);
        assertTrue(texts(pending.getWindow().getDecorView(), new ArrayList<>()).contains("Top-up is pending."));
        // The form is cleared even when the reply says the top-up is only pending.
        assertEquals("", text(a, R.id.edtMobile));
        pending.findViewById(R.id.cardOkay).performClick();
        // A pending top-up is still charged: 50 + 20 gives B - 70.
        Backend.waitFor(() -> String.valueOf(balance - 70).equals(text(a, R.id.txtTotalBal)));
    }

    @Test
    public void serverRefusesTopUpAboveBalance() throws Exception {
        MainActivity a = openMain("retailer2", "secret456");
        String balance = text(a, R.id.txtTotalBal);
        a.findViewById(R.id.lay_makeTopUp).performClick();
        a.findViewById(R.id.lay_operator3).performClick();
        // Balance + 200 passes every check in the form, so the refusal must come from the server
        // reply.
        proceed(a, "0791234567", String.valueOf(Integer.parseInt(balance) + 200));
        // Cleared so that the wait below ends on this reply's toast and not an older one.
        ShadowToast.reset();
        a.findViewById(R.id.cardVerifyConfirm).performClick();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast());
        // After the refused top-up, a full refresh must show the same balance as before.
        a.findViewById(R.id.txtRefresh).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> !loading.isShowing());
        assertEquals(balance, text(a, R.id.txtTotalBal));
    }

    @Test
    public void topUpChecksLengthsInOrder() throws Exception {
        MainActivity a = openMain("retailer1", "secret123");
        a.findViewById(R.id.lay_makeTopUp).performClick();
        // With both fields empty, both errors are set at once, before any operator check.
        proceed(a, "", "");
        assertEquals("please enter valid mobile..", error(a, R.id.edtMobile));
        assertEquals("please enter valid amount..", error(a, R.id.edtAmount));
        ShadowToast.reset();
        // Valid fields with no operator chosen give a toast instead of a field error.
        proceed(a, "0781234567", "50");
        assertEquals("Please select operator..", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.lay_operator2).performClick();
        // With operator 2, an empty amount is flagged and the short mobile is not, so the amount
        // is checked first and stops the checks.
        proceed(a, "0781234", "");
        assertEquals("please enter valid amount..", error(a, R.id.edtAmount));
        assertNull(error(a, R.id.edtMobile));
        // Once an amount is given, the seven-digit mobile is caught next.
        proceed(a, "0781234", "5");
        assertEquals("please enter valid mobile..", error(a, R.id.edtMobile));
        // An amount of 5 is enough for operator 2.
        proceed(a, "0781234567", "5");
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_verify_details).getVisibility());
        a.findViewById(R.id.verifyBack).performClick();

        // The same amount is refused for operator 3 with a valid number, so the minimum amount
        // depends on the operator.
        a.findViewById(R.id.lay_operator3).performClick();
        proceed(a, "0791234567", "5");
        assertEquals("please enter valid amount..", error(a, R.id.edtAmount));
        assertNull(error(a, R.id.edtMobile));
        proceed(a, "0791234", "50");
        assertEquals("please enter valid mobile..", error(a, R.id.edtMobile));
        assertNull(error(a, R.id.edtAmount));
        // A failed check never opens the verify panel.
        assertEquals(View.GONE, a.findViewById(R.id.lay_verify_details).getVisibility());
    }

    @Test
    public void eachOperatorTakesOnlyItsOwnPrefixes() throws Exception {
        // Numbers each operator must accept; own[i] belongs to operator i+1.
        String[][] own = {{"0741234567"}, {"0781234567", "0731234567"}, {"0791234567", "0721234567"},
                {"0771234567", "0761234567"}, {"0701234567", "0711234567"}};
        MainActivity a = openMain("retailer1", "secret123");
        a.findViewById(R.id.lay_makeTopUp).performClick();
        // Numbers with the wrong prefix or length are refused with this toast, not with a field
        // error.
        String refused = a.getString(R.string.regex_error_msg);
        for (int i = 0; i < 5; i++) {
            a.findViewById(OPERATORS[i]).performClick();
            for (String mobile : own[i]) {
                proceed(a, mobile, "50");
                assertEquals(mobile, View.VISIBLE, a.findViewById(R.id.lay_verify_details).getVisibility());
                assertEquals(mobile, text(a, R.id.txtConfirmMobile));
                // Goes back to the form so the next number starts from the entry screen.
                a.findViewById(R.id.verifyBack).performClick();
            }
            // For each operator: the next operator's first number, the previous one's last ((i +
            // 4) % 5 is i - 1), its own first number cut to 9 digits, and that number with an
            // added digit to make 11. For i = 0 this gives 0781234567, 0711234567, 074123456 and
            // 07412345671.
            String[] others = {own[(i + 1) % 5][0], own[(i + 4) % 5][own[(i + 4) % 5].length - 1],
                    own[i][0].substring(0, 9), own[i][0] + "1"};
            for (String mobile : others) {
                // Reset per number so each assertion sees the toast from its own attempt.
                ShadowToast.reset();
                proceed(a, mobile, "50");
                assertEquals("operator " + (i + 1) + " " + mobile, refused, ShadowToast.getTextOfLatestToast());
                assertEquals(View.GONE, a.findViewById(R.id.lay_verify_details).getVisibility());
            }
        }
    }

    @Test
    public void walletRequestSendsTheFormWithOptionalReceiptAndClearsIt() throws Exception {
        MainActivity a = openMain("retailer1", "secret123");
        a.findViewById(R.id.lay_requestMoney).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_expand_requestMoney).getVisibility());
        // Submitting with no amount only sets a field error and sends nothing.
        a.findViewById(R.id.cardSubmitRequest).performClick();
        assertEquals(a.getString(R.string.invalid_amount), error(a, R.id.edtRequestAmount));

        // A small file with a .jpg name in the cache dir, handed back through the picker below.
        File receipt = new File(a.getCacheDir(), "receipt.jpg");
        Files.write(receipt.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        pick(a, receipt);
        // The attachment row shows the file's name and a close button.
        assertEquals("receipt.jpg", text(a, R.id.txtAttchment));
        assertEquals(View.VISIBLE, a.findViewById(R.id.close).getVisibility());
        // Closing the attachment hides both views and drops the file, so the next request stores
        // no receipt (trailing 0).
        a.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.txtAttchment).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.close).getVisibility());
        // Mode 1 is what the form sends before any mode is chosen.
        assertEquals("1|CASH-1|after close|0", request(a, "700", "CASH-1", "after close"));

        // Switching to bank transfer sends mode 2, and the re-picked receipt is stored (trailing
        // 1); the comma in the comment is stored as typed.
        a.findViewById(R.id.bankTranfer).performClick();
        pick(a, receipt);
        assertEquals("2|BNK-9|Stock, weekly|1", request(a, "1500", "BNK-9", "Stock, weekly"));
        // A successful request clears every field, including the attachment name.
        assertEquals("", text(a, R.id.edtRequestAmount));
        assertEquals("", text(a, R.id.edtReferenceNo));
        assertEquals("", text(a, R.id.edtComment));
        assertEquals("", text(a, R.id.txtAttchment));

        // The mode stays 2 after a request, and an empty reference is stored as empty.
        assertEquals("2||no receipt|0", request(a, "200", "", "no receipt"));
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.edtRequestAmount)).setText("0");
        a.findViewById(R.id.cardSubmitRequest).performClick();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid amount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDashboardRequestClosesTheLoadingDialog() throws Exception {
        MainActivity a = openMain("retailer1", "secret123");
        Backend.offline(() -> {
            a.findViewById(R.id.txtRefresh).performClick();
            // Refresh shows a loading dialog at once; with the backend offline it must still be
            // dismissed.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            Backend.waitFor(() -> !loading.isShowing());
        });
    }

    @Test
    public void dashboardReplyWithANonNumericNotificationCountIsStillShown() throws Exception {
        MainActivity a = openMain("retailer1", "secret123");
        // A reply built by hand: TRUE, the balance 123, zeros at positions 2 to 20, and a
        // non-numeric value at position 21, fed straight to the fragment's listener.
        StringBuilder reply = new StringBuilder("<Response><v>TRUE</v><v>123</v>");
        for (int i = 2; i < 21; i++) {
            reply.append("<v>0</v>");
        }
        reply.append("<v>n/a</v></Response>");
        ((HomeFragment) current(a)).listener.onResponse(ApiUrls.DASHBOARD_URL, reply.toString(), "DashBoard");
        // The balance is still shown, so the bad count does not stop the rest of the reply from
        // being applied.
        assertEquals("123", text(a, R.id.txtTotalBal));
    }

    /**
     * The fragment now in the main container, which the tabs replace.
     */
    private static Fragment current(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Null when no error is set, so tests can assert that a field was left alone.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Walks the tree depth first, adding text from any TextView subclass and recursing into
     * groups; other views add nothing. It returns out so a call can be used inline.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static void proceed(Activity a, String mobile, String amount) {
        EditText m = a.findViewById(R.id.edtMobile);
        EditText n = a.findViewById(R.id.edtAmount);
        m.setText(mobile);
        n.setText(amount);
        // Clears old errors before clicking, so that an error from an earlier call cannot satisfy
        // the next assertion.
        m.setError(null);
        n.setError(null);
        a.findViewById(R.id.cardTopupProceed).performClick();
    }

    /**
     * Records the latest dialog before clicking, then waits for a newer dialog that has cardOkay.
     * This skips any loading dialog shown in between.
     */
    private static Dialog confirm(Activity a) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.cardVerifyConfirm).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.cardOkay) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks "upload receipt" and hands the picked file back the way the system picker does. */
    private static void pick(MainActivity a, File file) {
        a.findViewById(R.id.txtUploadReceipt).performClick();
        // The upload click must have asked for a result with an image GET_CONTENT intent.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());
        // Feeds the file Uri back as a successful result, as the system picker would.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Submits a wallet request; returns the stored "mode|reference|comment|has receipt". */
    private static String request(Activity a, String amount, String reference, String comment) throws Exception {
        ((EditText) a.findViewById(R.id.edtRequestAmount)).setText(amount);
        ((EditText) a.findViewById(R.id.edtReferenceNo)).setText(reference);
        ((EditText) a.findViewById(R.id.edtComment)).setText(comment);
        // Cleared so the wait ends on this submission's toast.
        ShadowToast.reset();
        a.findViewById(R.id.cardSubmitRequest).performClick();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String reply = ShadowToast.getTextOfLatestToast();
        // The toast reads "Wallet request <id> of <amount> submitted", so word 2 after splitting
        // on spaces is the new row id.
        assertTrue(reply, reply.matches("Wallet request \\d+ of " + amount + " submitted"));
        // Builds the returned string in SQL; the last field is the comparison result, 1 when a
        // receipt was stored and 0 otherwise, as the asserted strings show.
        return sql("SELECT payment_mode || '|' || reference || '|' || comment || '|' || (receipt <> '') "
                + "FROM wallet_requests WHERE id = ?", reply.split(" ")[2]);
    }
}
