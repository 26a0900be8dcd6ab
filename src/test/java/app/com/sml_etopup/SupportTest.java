package app.com.sml_etopup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.com.sml_etopup.adapter.MessageAdapter;
import app.com.sml_etopup.model.ChatMessage;

import com.squareup.picasso.PicassoProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import game.com.sml_etopup.R;

import static app.com.sml_etopup.Backend.openMain;
import static app.com.sml_etopup.Backend.row;
import static app.com.sml_etopup.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Categories and tickets, raising a ticket, and the ticket chat. */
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

    @Test
    public void failedSupportRequestsCloseTheDialogAndSubmitNeedsACategory() throws Exception {
        MainActivity main = support("retailer2", "secret456");
        ((Spinner) main.findViewById(R.id.spnCat)).setSelection(2);
        ((EditText) main.findViewById(R.id.edtMsg)).setText("Balance not updated");
        ((EditText) main.findViewById(R.id.edtSubject)).setText("Balance");
        Backend.offline(() -> {
            main.findViewById(R.id.cardSubmit).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            Backend.waitFor(() -> !progress.isShowing());
            assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());

            // Reopened offline: no categories, yet a filled form must not be sent.
            int toasts = ShadowToast.shownToastCount();
            main.findViewById(R.id.lay_bottom_3).performClick();
            Backend.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
            ((EditText) main.findViewById(R.id.edtMsg)).setText("Balance not updated");
            ((EditText) main.findViewById(R.id.edtSubject)).setText("Balance");
            main.findViewById(R.id.cardSubmit).performClick();
            assertEquals(main.getString(R.string.valid_category_msg), ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void longPressOpensOnlyTheChat() throws Exception {
        MainActivity main = support("retailer1", "secret123");
        // A consumed long press keeps the lifted finger from also tapping the row (details dialog).
        assertTrue(row(tickets(main, 2), 1).performLongClick());
        Backend.waitFor(() -> main.findViewById(R.id.reyclerview_message_list) != null);
    }

    @Test
    public void chatAfterAFailedLoadClosesTheDialogAndShowsASentMessage() throws Exception {
        MainActivity main = support("retailer1", "secret123");
        RecyclerView list = tickets(main, 2);
        Backend.offline(() -> {
            row(list, 1).performLongClick();
            Backend.waitFor(() -> main.findViewById(R.id.reyclerview_message_list) != null);
            TicketChatFragment chat = (TicketChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            Backend.waitFor(() -> !chat.progressDialog.isShowing());
        });
        EditText message = main.findViewById(R.id.edtMsg);
        message.setText("Is anyone there?");
        main.findViewById(R.id.btnSend).performClick();
        Backend.waitFor(() -> message.length() == 0);
        RecyclerView messages = main.findViewById(R.id.reyclerview_message_list);
        assertEquals("Is anyone there?", text(row(messages, 0), R.id.text_message_body));
    }

    @Test
    public void recycledChatRowsHideTheEarlierAttachment() {
        Robolectric.setupContentProvider(PicassoProvider.class); // as a device does at app start
        Context app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        MessageAdapter adapter = new MessageAdapter(app, new ArrayList<>(Arrays.asList(
                new ChatMessage("7", "", "See the receipt", "", "now", "http://portal.example/r.jpg", "NA", ""),
                new ChatMessage("7", "", "And the photo", "", "now", "0", "0", "file:///tmp/photo.png"),
                new ChatMessage("7", "", "Thanks", "", "now", "NA", "NA", ""),
                new ChatMessage("0", "Here it is", "0", "Support", "now", "NA", "http://portal.example/a.jpg", ""),
                new ChatMessage("0", "Anything else?", "0", "Support", "now", "NA", "NA", ""))));
        // Rebinding a holder to another position is what the list does with a recycled row.
        RecyclerView.ViewHolder sent = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(sent, 0);
        assertEquals(View.VISIBLE, sent.itemView.findViewById(R.id.txtReceiptUrl).getVisibility());
        adapter.bindViewHolder(sent, 2);
        assertEquals(View.GONE, sent.itemView.findViewById(R.id.txtReceiptUrl).getVisibility());
        adapter.bindViewHolder(sent, 1);
        assertEquals(View.VISIBLE, sent.itemView.findViewById(R.id.imgPreview).getVisibility());
        adapter.bindViewHolder(sent, 2);
        assertEquals(View.GONE, sent.itemView.findViewById(R.id.imgPreview).getVisibility());
        RecyclerView.ViewHolder received = adapter.createViewHolder(list, adapter.getItemViewType(3));
        adapter.bindViewHolder(received, 3);
        adapter.bindViewHolder(received, 4);
        assertEquals(View.GONE, received.itemView.findViewById(R.id.txtReceiptUrl).getVisibility());
    }
}
