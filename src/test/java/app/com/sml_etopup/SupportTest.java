package app.com.sml_etopup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import game.com.sml_etopup.R;

import static app.com.sml_etopup.Backend.openMain;
import static app.com.sml_etopup.Backend.row;
import static app.com.sml_etopup.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20-22: categories and tickets, raising a ticket, and the ticket chat. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.restart();
    }

    private static MainActivity support(String user, String password) throws Exception {
        MainActivity main = openMain(user, password);
        main.findViewById(R.id.lay_bottom_3).performClick();
        Backend.waitFor(() -> main.findViewById(R.id.spnCat) != null
                && ((Spinner) main.findViewById(R.id.spnCat)).getAdapter() != null);
        return main;
    }

    private static RecyclerView tickets(MainActivity main, int count) throws Exception {
        Backend.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.recyTicketList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        return main.findViewById(R.id.recyTicketList);
    }

    @Test
    public void categoriesTicketsAndDetails() throws Exception {
        MainActivity main = support("retailer1", "secret123");
        Spinner categories = main.findViewById(R.id.spnCat);
        assertEquals(6, categories.getAdapter().getCount());
        RecyclerView list = tickets(main, 2);
        assertEquals("2", text(row(list, 0), R.id.txtFirst));
        assertEquals("Top-up not received", text(row(list, 1), R.id.txtThird));

        row(list, 0).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertEquals("2", text(details.getWindow().getDecorView(), R.id.txtTicketId));
        assertEquals("Wallet and payment", text(details.getWindow().getDecorView(), R.id.txtCat));
        assertEquals("Resolved", text(details.getWindow().getDecorView(), R.id.txtStatus));
        assertEquals(View.INVISIBLE, details.findViewById(R.id.txtReceiptUrl).getVisibility());
    }

    @Test
    public void raiseTicketChecksInOrderThenReloads() throws Exception {
        MainActivity main = support("retailer2", "secret456");
        Spinner categories = main.findViewById(R.id.spnCat);
        EditText message = main.findViewById(R.id.edtMsg);
        EditText subject = main.findViewById(R.id.edtSubject);
        View submit = main.findViewById(R.id.cardSubmit);
        View form = main.findViewById(R.id.lin_support);
        main.findViewById(R.id.lay_expand_support).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(form.getHeight() > 150);

        submit.performClick();
        assertEquals(main.getString(R.string.valid_category_msg), ShadowToast.getTextOfLatestToast());
        categories.setSelection(3);
        submit.performClick();
        assertEquals(main.getString(R.string.invalid_msg), message.getError().toString());
        message.setText("Commission not shown");
        submit.performClick();
        assertEquals(main.getString(R.string.invalid_subject), subject.getError().toString());

        File image = new File(main.getCacheDir(), "receipt.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4, 5});
        main.findViewById(R.id.txtUploadReceipt).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals("receipt.jpg", text(main.getWindow().getDecorView(), R.id.txtAttchment));

        subject.setText("Commission for Roshan");
        submit.performClick();
        RecyclerView list = tickets(main, 1);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("raised successfully"));
        assertEquals("", message.getText().toString());
        assertEquals("", subject.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, form.getLayoutParams().height);
        assertEquals("Commission for Roshan", text(row(list, 0), R.id.txtThird));
        row(list, 0).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Commission", text(details.getWindow().getDecorView(), R.id.txtCat));
        assertEquals(View.VISIBLE, details.findViewById(R.id.txtReceiptUrl).getVisibility());
    }

    @Test
    public void ticketChatLoadsSendsAndGoesBack() throws Exception {
        MainActivity main = support("retailer1", "secret123");
        RecyclerView list = tickets(main, 2);
        row(list, 1).performLongClick();
        Backend.waitFor(() -> main.findViewById(R.id.reyclerview_message_list) != null);
        RecyclerView chat = main.findViewById(R.id.reyclerview_message_list);
        Backend.waitFor(() -> chat.getAdapter() != null && chat.getAdapter().getItemCount() == 2);

        EditText message = main.findViewById(R.id.edtMsg);
        main.findViewById(R.id.btnSend).performClick();
        assertEquals(main.getString(R.string.type_something), message.getError().toString());
        message.setText("0");
        message.setError(null);
        main.findViewById(R.id.btnSend).performClick();
        assertEquals(main.getString(R.string.type_something), message.getError().toString());

        message.setText("Any news from the operator?");
        main.findViewById(R.id.btnSend).performClick();
        Backend.waitFor(() -> chat.getAdapter().getItemCount() == 3);
        assertEquals("", message.getText().toString());

        main.findViewById(R.id.txt_back).performClick();
        RecyclerView reloaded = tickets(main, 2);
        row(reloaded, 1).performLongClick();
        Backend.waitFor(() -> main.findViewById(R.id.reyclerview_message_list) != null);
        RecyclerView again = main.findViewById(R.id.reyclerview_message_list);
        Backend.waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 3);
    }
}
