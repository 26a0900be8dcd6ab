/*
 * Shows the message thread of one support ticket and lets the user reply, optionally with an
 * image. The ticket number comes from the ticketID argument; onCreateView binds views, builds the
 * shared ApiCallback and posts a GetChat request to the ticket chat endpoint. Replies are routed
 * by identifier to showChatMessages or onMessageSent. Loading and sending both go through
 * sendMessage and differ only in message, button value, image and identifier. After a send is
 * accepted, the new message is appended locally from the input fields rather than by reloading the
 * thread, and the input and attachment state are cleared.
 */
package app.com.sml_etopup;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.com.sml_etopup.adapter.MessageAdapter;
import app.com.sml_etopup.model.ChatMessage;
import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;
import com.esafirm.imagepicker.model.Image;
import game.com.sml_etopup.R;

public class TicketChatFragment extends Fragment implements View.OnClickListener
{

    EditText messageInput;
    ImageView attachImage, closeImage;
    /**
     * File Uri of the last picked image; it is put into a local message only when attachmentData
     * is non-empty.
     */
    Uri imageUri;
    private RecyclerView messageList;
    Button sendButton;
    TextView attachmentText, backText;
    PrefManager session;
    ProgressDialog progressDialog;
    public ApiRequest apiRequest;
    /**
     * ticketId stays null when no arguments were given and becomes "-1" when the bundle lacks the
     * key. attachmentData holds the Base64 image, filled after the media scan; empty means no
     * attachment.
     */
    String ticketId, attachmentData = "";
    /**
     * Replaced on each successful load; onMessageSent appends to it, and the current adapter is
     * built on this same list, so notifyDataSetChanged shows the new row.
     */
    ArrayList<ChatMessage> chatMessages;
    private MessageAdapter chatAdapter;
    ApiCallback responseListener = null;


    private void createResponseListener()
    {
        responseListener = new ApiCallback()
        {
            @Override
            public void onError(String url, VolleyError error)
            {
                Log.d("Ticket Chat System", "Volley requester " + url);
                Log.d("Ticket Chat System", "Volley JSON postThat didn't work!" + error);
                // Only closes the dialog; the user gets no message and the input keeps its text.
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String url, String response, String identifier)
            {
                Log.d("Ticket Chat System", "Volley requester " + url);
                Log.d("Ticket Chat System", "Volley JSON post" + response);

                switch (identifier)
                {
                    case "GetChat":
                    {
                        showChatMessages(response);
                    }
                    break;
                    case "SendMessage":
                    {
                        onMessageSent(response);
                    }
                    break;
                }
            }
        };


    }


    private void bindViews(View view)
    {

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));


        session = new PrefManager(getContext());
        messageInput = (EditText) view.findViewById(R.id.edtMsg);
        attachImage = (ImageView) view.findViewById(R.id.imgAttachment);
        sendButton = (Button) view.findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);

        attachImage.setOnClickListener(this);
        messageList = (RecyclerView) view.findViewById(R.id.reyclerview_message_list);
        // An empty chat until the load succeeds, so a send after a failed load still shows.
        chatMessages = new ArrayList<>();
        // Starts with the empty list, so the first appended message shows even if the load fails.
        chatAdapter = new MessageAdapter(getContext(), chatMessages);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        messageList.setAdapter(chatAdapter);
        closeImage = (ImageView) view.findViewById(R.id.close);
        closeImage.setOnClickListener(this);
        attachmentText = (TextView) view.findViewById(R.id.txtAttchment);

        backText = (TextView) view.findViewById(R.id.txt_back);
        backText.setOnClickListener(this);

    }

    private void showChatMessages(String response)
    {
        try
        {
            Log.e("reponse", response);
            progressDialog.dismiss();

            ArrayList<String> rawArray = AppUtils.parseXmlTexts(response);

            rawArray = AppUtils.normalizeList(rawArray);

            // If the status is not true, chatMessages keeps its earlier value (empty before the
            // first success) and the adapter is built from that.
            if (rawArray.get(0).equals(AppUtils.STATUS_TRUE))
            {
                chatMessages = new ArrayList<>();
                // Each message takes 11 consecutive values after the status
                for (int i = 1; i < rawArray.size(); i = i + 11)
                {
                    // Example: the message at i = 1 reads indexes 1, 5, 6, 4, 8, 10 and 9, and the
                    // next starts at 12. A trailing partial group throws before the adapter lines
                    // run, so the screen keeps its previous list.
                    chatMessages.add(new ChatMessage(rawArray.get(i), rawArray.get(i + 4), rawArray.get(i + 5), rawArray.get(i + 3),
                            rawArray.get(i + 7), rawArray.get(i + 9), rawArray.get(i + 8),""));

                }
            }

            // A new adapter is built on every load, and the list is then scrolled to its newest
            // item.
            chatAdapter = new MessageAdapter(getContext(), chatMessages);
            messageList.setLayoutManager(new LinearLayoutManager(getContext()));
            messageList.setAdapter(chatAdapter);
            messageList.scrollToPosition(chatAdapter.getItemCount() - 1);


            Log.e("responseArrayList", String.valueOf(rawArray));


        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
    }

    private void onMessageSent(String response)
    {
        try
        {
            Log.e("reponse", response);
            progressDialog.dismiss();

            ArrayList<String> rawArray = AppUtils.parseXmlTexts(response);

            rawArray = AppUtils.normalizeList(rawArray);

            // Only an accepted send is appended; otherwise the text and attachment stay so the
            // user can try again.
            if (rawArray.get(0).equals(AppUtils.STATUS_TRUE))
            {
                // The non-cancelable dialog blocks input during the request, so messageInput still
                // holds the text that was sent. With an attachment the row gets the file name
                // twice plus the image Uri; without one it gets "0" in place of the name.
                if(attachmentData.length()>0)
                chatMessages.add(new ChatMessage(session.getUserId(), "",
                        messageInput.getText().toString(),"", "just Now",
                        attachmentText.getText().toString(), attachmentText.getText().toString(),""+imageUri));
                else

                chatMessages.add(new ChatMessage(session.getUserId(), "",
                        messageInput.getText().toString(),"", "just Now", "0",
                        attachmentText.getText().toString(),""));

                chatAdapter.notifyDataSetChanged();

                messageList.scrollToPosition(chatAdapter.getItemCount() - 1);
                messageInput.setText("");
                closeImage.setVisibility(View.GONE);
                attachmentText.setText("");
                attachmentText.setVisibility(View.GONE);
                // Clearing attachmentData makes the next send go without an image.
                attachmentData = "";

            }

            Log.e("responseArrayList", String.valueOf(rawArray));

        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

    {
        View view = inflater.inflate(R.layout.activity_ticket_chat_system, null);

        Bundle bundle = getArguments();

        // A bundle without the key gives "-1"; no bundle leaves ticketId null, and that is what
        // the load request sends.
        if (bundle != null)
            ticketId = bundle.getString("ticketID", "-1");

        bindViews(view);
        createResponseListener();
        // The first load sends an empty message with button value "0" under identifier GetChat.
        sendMessage("", "0", "", "GetChat");
        return view;
    }


    public void openImagePicker()
    {
        com.esafirm.imagepicker.features.ImagePicker.create(this)
                .limit(1)
                .showCamera(true)
                .start();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (com.esafirm.imagepicker.features.ImagePicker.shouldHandle(requestCode, resultCode, data))
        {
            final Image image = com.esafirm.imagepicker.features.ImagePicker.getFirstImageOrNull(data);
            File file = new File(image.getPath());

            // Kept so a successful send can show the local image in the new row.
            imageUri = Uri.fromFile(file);

            // The scan runs asynchronously; attachmentData is filled only when this callback runs,
            // after onActivityResult has returned, and holds its earlier value until then.
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            ContentResolver cR = getContext().getContentResolver();
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            // A failed scan passes a null uri; the type is then null and the image goes as PNG.
                            String type = uri == null ? null : mime.getExtensionFromMimeType(cR.getType(uri));

                            Log.e("type", "" + type);
                            // The extension comes from the scanned file's MIME type; only "jpg" is
                            // encoded as JPEG, and anything else, including null, is encoded as
                            // PNG.
                            if("jpg".equals(type)||"jpg".equals(type))
                                attachmentData= AppUtils.encodeJpegToBase64(image.getPath());
                            else
                                attachmentData= AppUtils.encodePngToBase64(image.getPath());

                        }
                    });

            // The file name and close icon show at once, before the encoding has finished.
            closeImage.setVisibility(View.VISIBLE);
            attachmentText.setText(image.getName());
            attachmentText.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void sendMessage(String message, String buttonValue, String attachment, String identifier)
    {
        // Shown for both loads and sends; dismissed by whichever handler runs, or by onError.
        progressDialog.show();
        apiRequest = new ApiRequest(responseListener, getContext());
        HashMap<String, String> temp = new HashMap<>();
        temp.put("intUserType", AppUtils.SOURCE_TYPE);
        temp.put("intUserID", session.getUserId());
        temp.put("strTcktNo", ticketId);
        // The resolved status is always sent as "0" from this screen.
        temp.put("intResolvedStatus", "0");
        temp.put("intButtonValue", buttonValue);
        temp.put("strMsg", message);
        temp.put("strImg", attachment);
        Log.e("params", String.valueOf(temp));
        apiRequest.sendRequest("POSTCALL", ApiUrls.TICKET_CHAT, temp, identifier);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.btnSend:
            {
                // Rejects an empty input and the exact text "0"; a failure sets an error on the
                // field and sends nothing.
                if (messageInput.length() > 0 && !messageInput.getText().toString().equals("0"))
                {
                    // Both default to a single space; only the attachment value changes when an
                    // image is attached, so strImg is " " when there is none.
                    String attchment=" ", message=" ";

                    if(attachmentData.length()>0){
                        message=messageInput.getText().toString();
                        attchment=attachmentData;
                    }
                    else
                        message=messageInput.getText().toString();

                    sendMessage(message, "1", attchment, "SendMessage");
                }
                else
                    messageInput.setError(getString(R.string.type_something));
            }
            break;

            case R.id.imgAttachment:
            {
                openImagePicker();

            }
            break;

            case R.id.close:
            {
                closeImage.setVisibility(View.GONE);
                attachmentText.setText("");
                attachmentText.setVisibility(View.GONE);
                attachmentData = "";

            }
            break;

            case R.id.txt_back:
            {
                // Returns to the fragment that was on the back stack before this one.
                getActivity().getSupportFragmentManager().popBackStack();
            }
            break;

        }
    }
}
