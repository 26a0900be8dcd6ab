/*
 * Drives the Groups tab end to end against the running backend and relies on its seeded data: four
 * groups in order, where row 0 "Office staff" has two members, row 1 "Family" has one member,
 * Karim, on Roshan, row 2 is empty and row 3 uses the deactivated AWCC operator. Each test logs in
 * again through main(), opens the list through groups() and waits on the looper after every click.
 * The server is restarted only once per class, so an added group, a rename or a debited balance
 * persists into later tests, and assertions compare with counts read at the start rather than
 * fixed totals.
 */
package app.com.sml_etopup;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.com.sml_etopup.adapter.GroupMemberAdapter;
import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiUrls;
import game.com.sml_etopup.R;

import static app.com.sml_etopup.Backend.openMain;
import static app.com.sml_etopup.Backend.row;
import static app.com.sml_etopup.Backend.sql;
import static app.com.sml_etopup.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The group list, group creation, group top-up and the group details screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.restart();
    }

    private static MainActivity main() throws Exception {
        // Seeded retailer credentials; the extra wait makes sure the available-operators reply is
        // stored in the session before any group dialog reads it.
        MainActivity main = openMain("retailer1", "secret123");
        Backend.waitFor(() -> new PrefManager(main).getOperatorsAvailable() != null);
        return main;
    }

    private static RecyclerView groups(MainActivity main) throws Exception {
        // lay_bottom_1 is the Groups tab; the list view and then its adapter appear only after the
        // screen loads and the group list reply arrives, hence the two waits.
        main.findViewById(R.id.lay_bottom_1).performClick();
        Backend.waitFor(() -> main.findViewById(R.id.recy_gropsCardList) != null);
        RecyclerView list = main.findViewById(R.id.recy_gropsCardList);
        Backend.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String toastAfter(View view) throws Exception {
        // Reset first, so a toast from an earlier step is not taken for this click's.
        ShadowToast.reset();
        view.performClick();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Dialog dialogAfter(View view) {
        // The click shows the dialog at once, so no looper wait is needed; comparing with the
        // previous latest dialog proves that a new one opened.
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != before && dialog.isShowing());
        return dialog;
    }

    @Test
    public void listsGroupsAndCreatesOneForASessionOperator() throws Exception {
        MainActivity main = main();
        RecyclerView list = groups(main);
        int count = list.getAdapter().getItemCount();
        // At least four: the seeded groups plus any that this class has already created.
        assertTrue(count >= 4);
        assertEquals("Office staff", text(row(list, 0), R.id.txt_group_title));
        assertEquals("Old AWCC list", text(row(list, 3), R.id.txt_group_title));

        Dialog create = dialogAfter(main.findViewById(R.id.txtCreateGroup));
        Spinner operators = create.findViewById(R.id.spn_operator);
        // The spinner lists the session's available operators; position 1, Etisalat, is the one
        // picked below.
        assertEquals(4, operators.getAdapter().getCount());
        assertEquals("Etisalat", operators.getAdapter().getItem(1));
        operators.setSelection(1);
        ((EditText) create.findViewById(R.id.edtGroupName)).setText("Drivers");
        // On success the dialog closes and the list reloads with the new group appended at index
        // count.
        assertEquals("Group added successfully...", toastAfter(create.findViewById(R.id.txtCreateGroup)));
        assertFalse(create.isShowing());
        Backend.waitFor(() -> list.getAdapter().getItemCount() == count + 1);
        View added = row(list, count);
        assertEquals("Drivers", text(added, R.id.txt_group_title));

        // Opening the new group shows its operator, which proves the selected spinner item was
        // sent with the create request.
        added.findViewById(R.id.card_group_item).performClick();
        Backend.waitFor(() -> main.findViewById(R.id.txtOperatorName) != null);
        assertEquals("Etisalat", text(main, R.id.txtOperatorName));
    }

    @Test
    public void createRefusesAnEmptyNameThenAMissingOperator() throws Exception {
        MainActivity main = main();
        // An empty operator list in the session leaves nothing to pick, so the operator check
        // fails once the name check passes.
        new PrefManager(main).setOperatorsAvailable(new ArrayList<>());
        RecyclerView list = groups(main);
        int count = list.getAdapter().getItemCount();

        Dialog create = dialogAfter(main.findViewById(R.id.txtCreateGroup));
        EditText name = create.findViewById(R.id.edtGroupName);
        ShadowToast.reset();
        // With an empty name the field gets an error and neither a toast nor a request follows:
        // the name is checked before the operator.
        create.findViewById(R.id.txtCreateGroup).performClick();
        assertEquals(main.getString(R.string.set_correct_group_name), name.getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        name.setText("Nobody's group");
        assertEquals(main.getString(R.string.please_select_operator), toastAfter(create.findViewById(R.id.txtCreateGroup)));
        // The dialog stays open and the list count is unchanged, so nothing was created.
        assertTrue(create.isShowing());
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void topUpRefusalsComeInOrderThenTheTransferDebitsEveryMember() throws Exception {
        MainActivity main = main();
        // Balance read before the transfer; the Home tab must later show it minus 100.
        double balance = Double.parseDouble(text(main, R.id.txtTotalBal));
        RecyclerView list = groups(main);
        String deactivated = "The AWCC operator is deactivated.";
        String empty = main.getString(R.string.pls_add_members_to_group);
        // A deactivated operator (row 3) and an empty group (row 2) are refused before any top-up
        // dialog opens.
        assertEquals(deactivated, toastAfter(row(list, 3).findViewById(R.id.img_topup)));
        assertEquals(empty, toastAfter(row(list, 2).findViewById(R.id.img_topup)));

        Dialog topUp = dialogAfter(row(list, 0).findViewById(R.id.img_topup));
        assertEquals("Office staff", text(topUp, R.id.txtGroupName));
        ((EditText) topUp.findViewById(R.id.edtAmount)).setText(".");
        // A lone dot is not a number, so the total shows 0 instead of failing; 50 for two members
        // then gives 100.0.
        assertEquals("0", text(topUp, R.id.txtTotalAmount));
        ((EditText) topUp.findViewById(R.id.edtAmount)).setText("50");
        assertEquals("100.0", text(topUp, R.id.txtTotalAmount));
        // The server's reply text is shown: 50 each times 2 members makes the total of 100.
        assertEquals("Group top-up of 50 each to 2 member(s) of Office staff successful (total 100)",
                toastAfter(topUp.findViewById(R.id.txtTransfer)));
        assertFalse(topUp.isShowing());

        main.findViewById(R.id.lay_bottom_0).performClick();
        // Going back to Home reloads the dashboard; the balance must read as a whole number, e.g.
        // a text of 1000 before the transfer must become 900.
        Backend.waitFor(() -> main.findViewById(R.id.txtTotalBal) != null && text(main, R.id.txtTotalBal).equals(String.valueOf((long) balance - 100)));

        list = groups(main);
        // With group top-up switched off in the session, the deactivated and empty refusals still
        // come first and only the valid group gets the no-permission message.
        new PrefManager(main).setGroupTopUpStatus(false);
        assertEquals(deactivated, toastAfter(row(list, 3).findViewById(R.id.img_topup)));
        assertEquals(empty, toastAfter(row(list, 2).findViewById(R.id.img_topup)));
        assertEquals(main.getString(R.string.no_permission_available_msg), toastAfter(row(list, 0).findViewById(R.id.img_topup)));
    }

    @Test
    public void detailsAddSaveRemoveAndRenameMembersThenGoBack() throws Exception {
        MainActivity main = main();
        row(groups(main), 1).findViewById(R.id.card_group_item).performClick();
        // The details screen has loaded once the member count reads Members (1/100).
        Backend.waitFor(() -> main.findViewById(R.id.txtMemberCount) != null && text(main, R.id.txtMemberCount).equals("Members (1/100)"));
        assertEquals("Roshan", text(main, R.id.txtOperatorName));
        RecyclerView members = main.findViewById(R.id.recy_grp_details);
        assertEquals("Karim", text(row(members, 0), R.id.txt_member_name));
        // Save with no pending additions is refused locally.
        assertEquals(main.getString(R.string.nothing_to_save), toastAfter(main.findViewById(R.id.txtSave)));

        Dialog add = dialogAfter(main.findViewById(R.id.txtAddMember));
        EditText name = add.findViewById(R.id.edtMemberName);
        EditText mobile = add.findViewById(R.id.edtMemberMobile);
        // With both fields empty, one click sets errors on both.
        add.findViewById(R.id.txtAddMember).performClick();
        assertEquals(main.getString(R.string.please_add_member_mobile), mobile.getError().toString());
        assertEquals(main.getString(R.string.please_add_member_name), name.getError().toString());
        // Errors are cleared by hand so the next assertions see only what the next click sets.
        mobile.setError(null);
        name.setError(null);
        name.setText("Lina");
        // A five-digit mobile fails the same field check as an empty one, while the name now
        // passes.
        mobile.setText("07912");
        add.findViewById(R.id.txtAddMember).performClick();
        assertEquals(main.getString(R.string.please_add_member_mobile), mobile.getError().toString());
        assertNull(name.getError());
        // A full-length number that the app's pattern rejects gets a toast instead of a field
        // error, and the dialog stays open.
        mobile.setText("0781234567");
        assertEquals(main.getString(R.string.regex_error_msg), toastAfter(add.findViewById(R.id.txtAddMember)));
        assertTrue(add.isShowing());
        mobile.setText("0721234567");
        // An accepted number closes the dialog and adds the member to the list locally; nothing is
        // sent until Save.
        add.findViewById(R.id.txtAddMember).performClick();
        assertFalse(add.isShowing());
        assertEquals(2, members.getAdapter().getItemCount());

        // Save sends only the pending member; the count becomes 2/100 and a second Save has
        // nothing left to send.
        assertEquals("1 member(s) added to Family", toastAfter(main.findViewById(R.id.txtSave)));
        Backend.waitFor(() -> text(main, R.id.txtMemberCount).equals("Members (2/100)"));
        assertEquals(main.getString(R.string.nothing_to_save), toastAfter(main.findViewById(R.id.txtSave)));

        // Tapping a member row opens the remove dialog filled with that member's name and mobile.
        Dialog remove = dialogAfter(row(members, 1).findViewById(R.id.layMain));
        assertEquals("Lina", text(remove, R.id.txtName));
        assertEquals("0721234567", text(remove, R.id.txtMobile));
        // Removal is sent at once, closes the dialog and drops the row.
        assertEquals("Group member removed successfully....", toastAfter(remove.findViewById(R.id.relDeleteMember)));
        assertFalse(remove.isShowing());
        assertEquals(1, members.getAdapter().getItemCount());

        EditText groupName = main.findViewById(R.id.edt_grp_name);
        // An empty group name is refused with a field error before any request.
        groupName.setText("");
        main.findViewById(R.id.txtSaveName).performClick();
        assertEquals(main.getString(R.string.set_correct_group_name), groupName.getError().toString());
        groupName.setText("Family 2");
        // After the rename, going back reloads the list, which must show the new name at the same
        // position.
        assertEquals(main.getString(R.string.group_name_updated_successly), toastAfter(main.findViewById(R.id.txtSaveName)));

        main.findViewById(R.id.txtBack).performClick();
        Backend.waitFor(() -> main.findViewById(R.id.recy_gropsCardList) != null);
        RecyclerView list = main.findViewById(R.id.recy_gropsCardList);
        Backend.waitFor(() -> list.getAdapter() != null);
        assertEquals("Family 2", text(row(list, 1), R.id.txt_group_title));
        row(list, 1).findViewById(R.id.card_group_item).performClick();
        // Reopening shows one member again, proving that the earlier removal reached the server.
        Backend.waitFor(() -> main.findViewById(R.id.txtMemberCount) != null && text(main, R.id.txtMemberCount).equals("Members (1/100)"));
    }

    @Test
    public void detailsListAMemberWithABlankNameAndAnEmptyRemoveReplyChangesNothing() throws Exception {
        MainActivity main = main();
        RecyclerView list = groups(main);
        // Adds a member with an empty name straight into the database for group 2, the group at
        // row 1; the finally deletes it so other tests still see one member there.
        sql("INSERT INTO group_members (group_id, name, mobile, created_at) VALUES (2, '', '0794444444', '2024-05-05 10:00:00')");
        try {
            row(list, 1).findViewById(R.id.card_group_item).performClick();
            Backend.waitFor(() -> main.findViewById(R.id.txtMemberCount) != null && text(main, R.id.txtMemberCount).equals("Members (2/100)"));
            RecyclerView members = main.findViewById(R.id.recy_grp_details);
            // A blank name is shown as empty text, not skipped, and its mobile still shows.
            assertEquals("", text(row(members, 1), R.id.txt_member_name));
            assertEquals("0794444444", text(row(members, 1), R.id.txt_member_mobile));

            Dialog remove = dialogAfter(row(members, 0).findViewById(R.id.layMain));
            // Reads the adapter's private callback by reflection to feed a reply by hand, without
            // a server round trip.
            Field callback = GroupMemberAdapter.class.getDeclaredField("callback");
            callback.setAccessible(true);
            ((ApiCallback) callback.get(members.getAdapter())).onResponse(ApiUrls.REMOVE_MEMBER_URL, "<Response><v> </v></Response>", "RemoveMember");
            // The hand-fed reply holds one blank value, which counts as a failure: a generic error
            // toast, the dialog left open and no row removed.
            assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
            assertTrue(remove.isShowing());
            assertEquals(2, members.getAdapter().getItemCount());
        } finally {
            sql("DELETE FROM group_members WHERE name = ''");
        }
    }

    @Test
    public void failedGroupRequestsCloseTheProgressDialog() throws Exception {
        MainActivity main = main();
        // The row view is taken while the server still runs; inside offline every request fails.
        View family = row(groups(main), 1);
        Backend.offline(() -> {
            Dialog before = ShadowDialog.getLatestDialog();
            // Opening details shows a progress dialog; the failed request must close it, otherwise
            // the wait times out.
            family.findViewById(R.id.card_group_item).performClick();
            Backend.waitFor(() -> ShadowDialog.getLatestDialog() != before);
            Dialog details = ShadowDialog.getLatestDialog();
            Backend.waitFor(() -> !details.isShowing());

            // Back reloads the group list, which opens another progress dialog that its failed
            // request must also close.
            main.findViewById(R.id.txtBack).performClick();
            Backend.waitFor(() -> ShadowDialog.getLatestDialog() != details);
            Dialog groups = ShadowDialog.getLatestDialog();
            // The list view still appears even though its data request failed.
            assertTrue(main.findViewById(R.id.recy_gropsCardList) != null);
            Backend.waitFor(() -> !groups.isShowing());
        });
    }
}
