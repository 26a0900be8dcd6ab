/*
 * Robolectric tests for the reports tab, where every report card fills the same RecyclerView,
 * recy_reportList, whose rows open a details dialog on click and, for top-ups, a dispute dialog on
 * long click. The helpers chain together: open goes to the tab and card and waits for an adapter,
 * search presses the filter button and waits for the adapter object to be replaced, tap waits for
 * a new dialog that is not a progress dialog, and pickDate sets a date through the platform
 * DatePickerDialog. Paging is driven by scrolling to the last row and waiting for the item count
 * to grow, and a further scroll at the end expects a "No record found" toast. Because search sees
 * a reload only as a new adapter instance, the report screens are expected to install a fresh
 * adapter on every search.
 */
package app.com.sml_etopup;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import game.com.sml_etopup.R;

import static app.com.sml_etopup.Backend.openMain;
import static app.com.sml_etopup.Backend.row;
import static app.com.sml_etopup.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reports, their paging, filters, disputes, pending checks and member statuses. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Runs once for the class; apart from the apostrophe test's finally block nothing restarts the
     * backend, so disputes raised and statuses changed by one test remain for the others.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.restart();
    }

    /**
     * Always goes through the reports tab first so the card is on screen, then waits in three
     * steps: the card, the list view, and its adapter. Every card uses the same list id, so the
     * returned view holds whichever report was opened last.
     */
    private static RecyclerView open(MainActivity main, int card) throws Exception {
        main.findViewById(R.id.lay_bottom_2).performClick();
        Backend.waitFor(() -> main.findViewById(card) != null);
        main.findViewById(card).performClick();
        Backend.waitFor(() -> main.findViewById(R.id.recy_reportList) != null);
        RecyclerView list = main.findViewById(R.id.recy_reportList);
        Backend.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Reads the txtFirst cell of a row, which holds each report's leading value, e.g. the mobile
     * number for top-ups or "Login Success" for the log report.
     */
    private static String first(RecyclerView list, int position) throws Exception {
        return text(row(list, position), R.id.txtFirst);
    }

    /**
     * Remembers the latest dialog before the click and waits for a different one that is showing
     * and is not a ProgressDialog, so a loading dialog shown first is skipped and the details
     * dialog is returned.
     */
    private static Dialog tap(View view) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search of a view tree for a TextView whose whole text equals the string; partial
     * matches do not count, so "1000" does not match "10000".
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Expects the filter fields to be filled before the call. The adapter captured before the
     * click is compared by identity, and the view returned is the same one passed in, now backed
     * by the new adapter.
     */
    private static RecyclerView search(MainActivity main, RecyclerView list) throws Exception {
        RecyclerView.Adapter before = list.getAdapter();
        main.findViewById(R.id.fabFilter).performClick();
        main.findViewById(R.id.cardFilterSearch).performClick();
        Backend.waitFor(() -> list.getAdapter() != before);
        return list;
    }

    /**
     * Takes a 1-based month and converts it to DatePickerDialog's 0-based month, so pickDate(main,
     * field, 2024, 5, 5) sets 5 May. The positive button applies the date, and the wait makes sure
     * the dialog has closed before the next field is set.
     */
    private static void pickDate(MainActivity main, int field, int year, int month, int day) throws Exception {
        main.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> !picker.isShowing());
    }

    @Test
    public void eachReportCardListsRowsAndOpensARowsDetails() throws Exception {
        MainActivity main = openMain("retailer1", "secret123");
        // Each entry holds a card id, a minimum row count, the expected txtFirst of row 0, and a
        // text that must appear somewhere in that row's details dialog.
        Object[][] reports = {
                {R.id.card_top_up_report, 6, "0701234567", "TX00000006"},
                {R.id.card_log_report, 10, "Login Success", "retailer1"},
                {R.id.card_wallet_request, 2, "1000", "Cash at office"},
                {R.id.card_commission, 4, "Etisalat", "0732222222"},
                {R.id.card_transaction, 8, "TR000008", "Adjustment"},
                {R.id.card_fund_receive, 2, "5000", "Herat Sub Distribution"},
                {R.id.card_group_topup, 1, "Office staff", "0781111111"},
                {R.id.card_reversed_transaction_reports, 1, "0701234567", "Ahmad Mobile Shop"},
        };
        for (Object[] report : reports) {
            RecyclerView list = open(main, (Integer) report[0]);
            // A lower bound rather than an exact count, since a page may hold more rows than the
            // floor; the message names the value of the report that failed.
            assertTrue(report[2].toString(), list.getAdapter().getItemCount() >= (Integer) report[1]);
            assertEquals(report[2], first(list, 0));
            Dialog details = tap(row(list, 0).findViewById(R.id.cardMainLayout));
            // Waits because the details can be filled in after the dialog appears, and shows
            // searches the whole decor view so the value may sit in any field.
            Backend.waitFor(() -> shows(details.getWindow().getDecorView(), report[3].toString()));
            details.findViewById(R.id.img_close).performClick();
            // The close icon must dismiss the dialog at once; no wait is used here.
            assertFalse(details.isShowing());
        }
    }

    @Test
    public void groupTopUpRowShowsEachMembersStatus() throws Exception {
        RecyclerView list = open(openMain("retailer1", "secret123"), R.id.card_group_topup);
        assertEquals("Completed", text(row(list, 0), R.id.txtThird));
        Dialog members = tap(row(list, 0).findViewById(R.id.cardMainLayout));
        RecyclerView statuses = members.findViewById(R.id.recyMemberStatus);
        // Waits for two drawn rows because the member statuses arrive after the dialog has opened.
        Backend.waitFor(() -> statuses.getChildCount() == 2);
        String[][] expected = {{"0781111111", "50", "Success"}, {"0732222222", "50", "Success"}};
        for (int i = 0; i < expected.length; i++) {
            View member = row(statuses, i);
            assertEquals(expected[i][0], text(member, R.id.txtFirst));
            assertEquals(expected[i][1], text(member, R.id.txtSecond));
            assertEquals(expected[i][2], text(member, R.id.txtThird));
        }
    }

    @Test
    public void logReportPagesOnScrollAndStopsAtTheEnd() throws Exception {
        RecyclerView list = open(openMain("retailer1", "secret123"), R.id.card_log_report);
        // The first page must hold at least 10 rows; scrolling to the last one asks for the next
        // page.
        Backend.waitFor(() -> list.getAdapter().getItemCount() >= 10);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 10);
        int all = list.getAdapter().getItemCount();
        // Bounds the total to a second, partial page: more than 12 and fewer than 20 rows.
        assertTrue(all > 12 && all < 20);
        Dialog oldest = tap(row(list, all - 1).findViewById(R.id.cardMainLayout));
        // The last row holds the oldest login, 1 May 2024, so the log is listed newest first.
        assertEquals("2024-05-01 08:10:00", text(oldest, R.id.txtLastLoginDateTime));
        oldest.findViewById(R.id.img_close).performClick();
        // Clears toasts so the end-of-list message checked below can only come from this scroll.
        ShadowToast.reset();
        // Scrolling up one pixel first makes the following scrollToPosition a real movement, so
        // reaching the end is reported again.
        list.scrollBy(0, -1);
        list.scrollToPosition(all - 1);
        Backend.waitFor(() -> "No record found".equals(ShadowToast.getTextOfLatestToast()));
        // At the end no rows are added; the count stays as it was.
        assertEquals(all, list.getAdapter().getItemCount());
    }

    @Test
    public void filtersNarrowRowsFromPageOneAndRefuseDatesOutOfOrder() throws Exception {
        MainActivity main = openMain("retailer1", "secret123");
        RecyclerView list = open(main, R.id.card_top_up_report);
        ((EditText) main.findViewById(R.id.edtContactNo)).setText("0799876543");
        // The contact-number filter leaves a single row whose details show TX00000002.
        search(main, list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("TX00000002", text(tap(row(list, 0).findViewById(R.id.cardMainLayout)), R.id.txtTransactionNo));
        // Dismissed directly since the details dialog is not needed further.
        ShadowDialog.getLatestDialog().dismiss();

        // Opening the wallet-request card gives a fresh filter panel; status position 1 is
        // expected to leave only the one Pending request.
        list = open(main, R.id.card_wallet_request);
        ((Spinner) main.findViewById(R.id.spnStatus)).setSelection(1);
        search(main, list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Pending", text(row(list, 0), R.id.txtThird));

        // The log is loaded past page one before filtering, so the filtered search must restart
        // from page one instead of appending to the loaded rows.
        RecyclerView log = open(main, R.id.card_log_report);
        Backend.waitFor(() -> log.getAdapter().getItemCount() >= 10);
        log.scrollToPosition(log.getAdapter().getItemCount() - 1);
        Backend.waitFor(() -> log.getAdapter().getItemCount() > 10);
        // Today in the same yyyy-MM-dd format the date fields display, taken from the device
        // clock.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        pickDate(main, R.id.edtFromDate, 2024, 5, 5);
        // A To date earlier than From is refused with date_not_valid, and the To field shows today
        // instead.
        pickDate(main, R.id.edtToDate, 2024, 5, 4);
        assertEquals(main.getString(R.string.date_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(main, R.id.edtToDate));
        // A From date in the future is likewise replaced by today.
        pickDate(main, R.id.edtFromDate, 2099, 1, 1);
        assertEquals(today, text(main, R.id.edtFromDate));
        pickDate(main, R.id.edtFromDate, 2024, 5, 5);
        pickDate(main, R.id.edtToDate, 2024, 5, 6);
        assertEquals("2024-05-05", text(main, R.id.edtFromDate));
        // The 5 to 6 May range yields two rows, newest first, so row 0 is the 6 May 08:30 login.
        search(main, log);
        assertEquals(2, log.getAdapter().getItemCount());
        Dialog details = tap(row(log, 0).findViewById(R.id.cardMainLayout));
        assertEquals("2024-05-06 08:30:00", text(details, R.id.txtLastLoginDateTime));
    }

    @Test
    public void topUpDisputeOnceForSuccessAndPendingCheckReloads() throws Exception {
        MainActivity main = openMain("retailer1", "secret123");
        RecyclerView list = open(main, R.id.card_top_up_report);
        // Finds both rows by mobile number rather than position; each index stays -1 if its number
        // is not listed.
        int success = -1, pending = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            success = "0799876543".equals(first(list, i)) ? i : success;
            pending = "0771231234".equals(first(list, i)) ? i : pending;
        }
        // The same long click and raise runs twice: the first raises dispute 1, the second must be
        // refused because a dispute is already open for TX00000002.
        for (String reply : new String[]{"Dispute 1 raised for TX00000002", "A dispute is already open for TX00000002"}) {
            // The previous dialog is captured so each long click must show a new one.
            Dialog before = ShadowDialog.getLatestDialog();
            row(list, success).findViewById(R.id.cardMainLayout).performLongClick();
            Dialog dispute = ShadowDialog.getLatestDialog();
            assertTrue(dispute != before && dispute.isShowing());
            assertEquals("TX00000002", text(dispute, R.id.txtTranNo));
            ((EditText) dispute.findViewById(R.id.edtMsg)).setText("Customer got nothing");
            ShadowToast.reset();
            dispute.findViewById(R.id.relRaise).performClick();
            Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(reply, ShadowToast.getTextOfLatestToast());
        }
        // A long click on the pending row must show either no new dialog or one without a raise
        // button, so only the successful top-up can be disputed.
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, pending).findViewById(R.id.cardMainLayout).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() == before || ShadowDialog.getLatestDialog().findViewById(R.id.relRaise) == null);

        // The check-status control is hidden for the successful row and shown for the pending one.
        Dialog details = tap(row(list, success).findViewById(R.id.cardMainLayout));
        assertEquals(View.GONE, details.findViewById(R.id.relCheckStatus).getVisibility());
        details.findViewById(R.id.img_close).performClick();
        View check = tap(row(list, pending).findViewById(R.id.cardMainLayout)).findViewById(R.id.relCheckStatus);
        assertTrue(check.isShown());
        // Checking status reloads the list, seen as a new adapter; the toast names TX00000003 as
        // Success and the pending row then reads Success.
        RecyclerView.Adapter old = list.getAdapter();
        ShadowToast.reset();
        check.performClick();
        Backend.waitFor(() -> list.getAdapter() != old);
        assertEquals("Transaction TX00000003 is Success", ShadowToast.getTextOfLatestToast());
        assertEquals("Success", text(row(list, pending), R.id.txtThird));
    }

    @Test
    public void nextPagesOfAFilteredListKeepTheFilter() throws Exception {
        MainActivity main = openMain("retailer1", "secret123");
        RecyclerView log = open(main, R.id.card_log_report);
        // The 1 to 11 May range holds 11 logins: page one shows 10, and scrolling to position 9
        // must ask for page two with the same dates, adding exactly the oldest row, 1 May.
        pickDate(main, R.id.edtFromDate, 2024, 5, 1);
        pickDate(main, R.id.edtToDate, 2024, 5, 11);
        search(main, log);
        assertEquals(10, log.getAdapter().getItemCount());
        log.scrollToPosition(9);
        Backend.waitFor(() -> log.getAdapter().getItemCount() > 10);
        assertEquals(11, log.getAdapter().getItemCount());
        assertEquals("2024-05-01 08:10:00", text(tap(row(log, 10).findViewById(R.id.cardMainLayout)), R.id.txtLastLoginDateTime));
    }

    @Test
    public void transactionFilterMatchesAUserIdWithAnApostrophe() throws Exception {
        // Renames retailer2 so its user name contains an apostrophe; the finally block restarts
        // the backend so the rename does not reach the other tests.
        Backend.sql("UPDATE users SET user_name = ? WHERE user_name = ?", "O'Neil", "retailer2");
        try {
            MainActivity other = openMain("O'Neil", "secret456");
            RecyclerView own = open(other, R.id.card_transaction);
            ((EditText) other.findViewById(R.id.edtUserId)).setText("O'Neil");
            // Only a From date is set; filtering by the apostrophe name must still match exactly
            // one transaction, TR000009.
            pickDate(other, R.id.edtFromDate, 2024, 5, 1);
            search(other, own);
            assertEquals(1, own.getAdapter().getItemCount());
            assertEquals("TR000009", first(own, 0));
        } finally {
            Backend.restart();
        }
    }

    @Test
    public void failedRequestsCloseTheLoadingDialog() throws Exception {
        MainActivity main = openMain("retailer1", "secret123");
        RecyclerView list = open(main, R.id.card_group_topup);
        // Inside the block the details request is expected to fail: the progress dialog shows at
        // once, then closes and something_went_wrong is toasted.
        Backend.offline(() -> {
            row(list, 0).findViewById(R.id.cardMainLayout).performClick();
            Dialog members = ShadowDialog.getLatestDialog();
            assertTrue(members instanceof android.app.ProgressDialog && members.isShowing());
            Backend.waitFor(() -> !members.isShowing());
            assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());

            // Opening another report in the same state must also close its loading dialog; waiting
            // for a dialog other than members picks up that report's own progress dialog.
            main.findViewById(R.id.lay_bottom_2).performClick();
            Backend.waitFor(() -> main.findViewById(R.id.card_top_up_report) != null);
            main.findViewById(R.id.card_top_up_report).performClick();
            Backend.waitFor(() -> ShadowDialog.getLatestDialog() != members);
            Dialog report = ShadowDialog.getLatestDialog();
            Backend.waitFor(() -> !report.isShowing());
        });
    }
}
