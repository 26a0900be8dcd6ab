/*
 * Shows a support screen where the user raises a ticket under a chosen category and sees the
 * tickets already raised. onCreateView binds the views, builds one ApiCallback and starts two POST
 * requests, one for categories and one for tickets. Every reply comes back through that callback
 * and is routed by its identifier string to showCategories, showTickets or showRaiseTicketResult.
 * Each handler flattens the reply with AppUtils.parseXmlTexts, drops blank entries and reads
 * values by fixed position. The form is collapsed to zero height after its first layout and
 * toggled by tapping its header; any parsed reply to a submit collapses and clears it and reloads
 * the ticket list.
 */
package app.com.sml_etopup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import app.com.sml_etopup.adapter.SpinnerAdapter;
import app.com.sml_etopup.adapter.TicketAdapter;
import app.com.sml_etopup.model.CategoryItem;
import app.com.sml_etopup.model.Ticket;
import app.com.sml_etopup.network.ApiCallback;
import app.com.sml_etopup.network.ApiRequest;
import app.com.sml_etopup.network.ApiUrls;
import com.esafirm.imagepicker.model.Image;
import es.dmoj.toasty.Toasty;
import game.com.sml_etopup.R;

public class SupportFragment extends Fragment implements View.OnClickListener
{

    /**
     * Replaced by a new ApiRequest for every call; all of them report to the same
     * responseListener.
     */
    public ApiRequest apiRequest;
    /**
     * Set in onAttach only when the context is an Activity; the callbacks use it for toasts and
     * string resources.
     */
    Activity activity;
    PrefManager session;
    ProgressDialog progressDialog;
    ArrayList<Ticket> tickets;
    ArrayList<CategoryItem> categories;
    ImageView closeImage;
    LinearLayout supportLayout;
    RelativeLayout expandLayout;
    /**
     * Target height for the expand animation, captured once on first layout as the measured form
     * height plus 120; it stays 0 until that listener has run.
     */
    int supportLayoutHeight = 0;
    EditText subjectInput, messageInput;
    Spinner categorySpinner;
    TextView uploadReceiptText, attachmentText;
    /**
     * Base64 of the picked attachment; empty when there is none, and sent as strBase64Image with
     * every ticket.
     */
    String base64Image = "";
    RecyclerView ticketList;
    CardView cancelCard, submitCard;
    ViewGroup.LayoutParams layoutParams;
    /**
     * Stays null until createResponseListener runs.
     */
    ApiCallback responseListener = null;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)

    {
        final View view = inflater.inflate(R.layout.support, null);
        bindViews(view);
        // Must run before the two fetch calls, because each ApiRequest takes responseListener when
        // it is constructed and would otherwise be built with null.
        createResponseListener();
        // Both requests are sent without waiting, so their replies may arrive in either order;
        // each handler touches only its own views.
        fetchCategories();
        fetchTickets();
        return view;
    }


    void createResponseListener()
    {
        responseListener = new ApiCallback()
        {
            // Errors are logged, close the progress dialog and tell the user.
            @Override
            public void onError(String url, VolleyError error)
            {
                Log.d("SupportFragment", "Volley requester " + url);
                Log.d("SupportFragment", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
                Toasty.error(activity, activity.getString(R.string.something_went_wrong)).show();
            }

            @Override
            public void onResponse(String url, String response, String identifier)
            {
                Log.d("SupportFragment", "Volley requester " + url);
                Log.d("SupportFragment", "Volley JSON post" + response);
                // The identifier is the fourth argument given to sendRequest; a reply with any
                // other identifier is ignored.
                switch (identifier)
                {
                    case "GetCategories":
                    {
                        showCategories(response);
                    }
                    break;
                    case "GetTickets":
                    {
                        showTickets(response);
                    }
                    break;
                    case "RaiseTicket":
                    {
                        showRaiseTicketResult(response);
                    }
                    break;

                }
            }
        };

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // shouldHandle picks out the picker's own result; any other result goes on to super
        // unchanged.
        if (com.esafirm.imagepicker.features.ImagePicker.shouldHandle(requestCode, resultCode, data))
        {
            Image image = com.esafirm.imagepicker.features.ImagePicker.getFirstImageOrNull(data);

            // The whole file is encoded at once and held in memory until clearForm runs or another
            // image is picked.
            base64Image = AppUtils.encodeFileToBase64(image.getPath());
            closeImage.setVisibility(View.VISIBLE);
            attachmentText.setText(image.getName());
            attachmentText.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof Activity)
            activity = (Activity) context;
    }

    public void fetchCategories()
    {
        apiRequest = new ApiRequest(responseListener, getContext());
        HashMap<String, String> temp = new HashMap<>();
        temp.put("intusertype", AppUtils.SOURCE_TYPE);
        apiRequest.sendRequest("POSTCALL", ApiUrls.GET_CATEGORIES, temp, "GetCategories");
    }

    public void raiseTicket()
    {
        // Dismissed by showRaiseTicketResult, or by onError if the request fails.
        progressDialog.show();
        apiRequest = new ApiRequest(responseListener, getContext());
        HashMap<String, String> temp = new HashMap<>();
        temp.put("intUserID", session.getUserId());
        // The category id is looked up by spinner position in the same list the adapter shows;
        // onClick has already rejected position 0, so the placeholder id is never sent.
        temp.put("intCategory", categories.get(categorySpinner.getSelectedItemPosition()).getId());
        temp.put("strPreority", "high");
        temp.put("strSub", subjectInput.getText().toString());
        temp.put("strMsg", messageInput.getText().toString());
        temp.put("strBase64Image", base64Image);
        apiRequest.sendRequest("POSTCALL", ApiUrls.RAISE_TICKET, temp, "RaiseTicket");
    }

    public void fetchTickets()
    {
        apiRequest = new ApiRequest(responseListener, getContext());
        HashMap<String, String> temp = new HashMap<>();
        // The user id comes from PrefManager on every call, so the list always belongs to the
        // stored user.
        temp.put("intUserID", session.getUserId());
        temp.put("intUserType", "5");
        temp.put("strSearch", "");
        temp.put("strOrderby", "a.userid");
        apiRequest.sendRequest("POSTCALL", ApiUrls.GET_TICKETS, temp, "GetTickets");
    }

    public void openImagePicker()
    {
        // The chosen image comes back through onActivityResult(int, int, Intent).
        com.esafirm.imagepicker.features.ImagePicker.create(this)
                .limit(1)
                .showCamera(true)
                .start();
    }

    private void bindViews(View view)
    {
        session = new PrefManager(getContext());
        progressDialog = new ProgressDialog(getContext());
        // Not cancelable, so the dialog stays up until a reply handler or onError dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        categorySpinner = (Spinner) view.findViewById(R.id.spnCat);
        supportLayout = (LinearLayout) view.findViewById(R.id.lin_support);
        expandLayout = (RelativeLayout) view.findViewById(R.id.lay_expand_support);
        messageInput = (EditText) view.findViewById(R.id.edtMsg);
        subjectInput = (EditText) view.findViewById(R.id.edtSubject);
        uploadReceiptText = (TextView) view.findViewById(R.id.txtUploadReceipt);
        uploadReceiptText.setOnClickListener(this);
        attachmentText = (TextView) view.findViewById(R.id.txtAttchment);
        closeImage = (ImageView) view.findViewById(R.id.close);
        ticketList = (RecyclerView) view.findViewById(R.id.recyTicketList);

        // The RecyclerView's own size does not depend on how many tickets the adapter holds.
        ticketList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        ticketList.setLayoutManager(llm);

        // Remember the full height of the form, then collapse it until the user expands it
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removed on the first call so it fires once; left in place, each later layout
                // pass would zero the form height again.
                supportLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.e("height", "" + supportLayout.getHeight());
                // Example: a form laid out at 600 px gives a target of 720 px for the expand
                // animation.
                supportLayoutHeight = supportLayout.getHeight() + 120;
                layoutParams = supportLayout.getLayoutParams();
                // Height 0 hides the form while keeping it in the layout, so it can be animated
                // open later.
                layoutParams.height = 0;
                supportLayout.setLayoutParams(layoutParams);
            }
        });


        submitCard = (CardView) view.findViewById(R.id.cardSubmit);
        cancelCard = (CardView) view.findViewById(R.id.cardCancel);


        submitCard.setOnClickListener(this);
        cancelCard.setOnClickListener(this);
        expandLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cardSubmit:
            {
                // Checks run in order (category, message, subject), and only the first failure is
                // reported. Position 0 is the placeholder added in showCategories; a spinner left
                // without categories (failed request) reports an invalid position, below 0.
                if (categorySpinner.getSelectedItemPosition() <= 0)
                    Toasty.error(activity, getString(R.string.valid_category_msg)).show();

                else if (messageInput.length() <= 0)
                    messageInput.setError(getString(R.string.invalid_msg));
                else if (subjectInput.length() <= 0)
                    subjectInput.setError(getString(R.string.invalid_subject));
                else
                    raiseTicket();

            }

            break;

            case R.id.txtUploadReceipt:
            {
                openImagePicker();
            }

            break;

            case R.id.cardCancel:
            {
                clearForm();
            }

            break;

            case R.id.lay_expand_support:
            {
                // Heights below 150 px count as closed. Example: at 0 the form animates to
                // supportLayoutHeight, and at 720 it animates back to 0.
                if (supportLayout.getHeight() < 150)
                {
                    AppUtils.animateViewHeight(supportLayoutHeight, supportLayout);
                }
                else
                    AppUtils.animateViewHeight(0, supportLayout);

            }
            break;
        }
    }

    public void clearForm()
    {
        // The spinner selection and the visibility of attachmentText are left as they are.
        messageInput.setText("");
        subjectInput.setText("");
        attachmentText.setText("");
        closeImage.setVisibility(View.GONE);
        base64Image = "";
    }

    private void showCategories(String response)
    {
        try
        {
            Log.e("CategoriesResponse", response);

            ArrayList<String> rawArray = new ArrayList<>();

            ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(response);

            for (int i = 0; i < responseArrayList.size(); i++)
            {
                // Trims and collapses runs of two or more whitespace characters to one space, so "
                // Top   up " becomes "Top up"; blank results are skipped, so positions count only
                // non-empty values.
                String result = responseArrayList.get(i).toString().trim().replaceAll("\\s{2,}", " ");

                if (result.length() > 0)
                    rawArray.add(result);
            }

            categories = new ArrayList<>();
            // The placeholder with id "0" sits at position 0, so spinner positions match list
            // indices and onClick can reject position 0.
            categories.add(new CategoryItem("0", activity.getResources().getString(R.string.select_support_category)));

            // Categories follow the status value as id/name pairs
            for (int i = 1; i < rawArray.size(); i = i + 2)
            {
                // Example: values [status, "3", "Billing", "7", "Refund"] give items (3, Billing)
                // and (7, Refund). The status value is not checked. An odd trailing value makes i
                // + 1 overrun the list; the exception is caught below and the adapter is not set.
                categories.add(new CategoryItem(rawArray.get(i), rawArray.get(i + 1)));
            }
            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(activity, R.layout.spin_item, R.id.txt_name, categories);
            categorySpinner.setAdapter(spinnerAdapter);
        }
        catch (NullPointerException e)
        {
            // Parse errors are only printed, so the spinner keeps whatever adapter it had before.
            e.printStackTrace();
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
    }


    private void showTickets(String response)
    {
        try
        {
            // Dismissed first, so the dialog closes even when parsing throws.
            progressDialog.dismiss();
            Log.e("Response", response);
            ArrayList<String> rawArray = new ArrayList<>();

            ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(response);

            for (int i = 0; i < responseArrayList.size(); i++)
            {
                String result = responseArrayList.get(i).toString().trim().replaceAll("\\s{2,}", " ");

                if (result.length() > 0)
                    rawArray.add(result);
            }

            Log.e("responseList", String.valueOf(rawArray));

            // A reply holding only a status, or nothing, leaves the list on screen unchanged and
            // shows no message.
            if (rawArray.size() > 1)
            {
                if (rawArray.get(0).equals(AppUtils.STATUS_TRUE))
                {
                    tickets = new ArrayList<>();

                    // Each ticket takes 15 consecutive values after the status
                    for (int i = 1; i < rawArray.size(); i = i + 15)
                    {
                        // Example: the first ticket at i = 1 reads indexes 1, 4, 5, 6, 7, 8, 9, 10
                        // and 13, and the next starts at 16; offsets 1, 2, 10, 11, 13 and 14 are
                        // skipped. A trailing partial group throws, is caught below, and no new
                        // adapter is set.
                        tickets.add(new Ticket(rawArray.get(i), rawArray.get(i + 3), rawArray.get(i + 4), rawArray.get(i + 5),
                                rawArray.get(i + 6), rawArray.get(i + 7), rawArray.get(i + 8), rawArray.get(i + 9),
                                rawArray.get(i + 12)));
                    }

                    TicketAdapter ticketAdapter = new TicketAdapter(getContext(), tickets);
                    ticketList.setAdapter(ticketAdapter);

                }
                else
                    Toasty.error(activity, rawArray.get(1)).show();

            }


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

    private void showRaiseTicketResult(String response)
    {
        try
        {
            progressDialog.dismiss();
            Log.e("TicketResponse", response);

            ArrayList<String> rawArray = new ArrayList<>();

            ArrayList<String> responseArrayList = AppUtils.parseXmlTexts(response);

            for (int i = 0; i < responseArrayList.size(); i++)
            {
                String result = responseArrayList.get(i).toString().trim().replaceAll("\\s{2,}", " ");

                if (result.length() > 0)
                    rawArray.add(result);
            }

            // Runs without checking the reply status, so the form collapses, clears and the ticket
            // list reloads on any reply that parses.
            AppUtils.animateViewHeight(0, supportLayout);
            clearForm();
            fetchTickets();

            // The first value is shown as the result; an empty reply throws here after the form
            // has already been reset.
            Toast.makeText(getContext(), rawArray.get(0), Toast.LENGTH_SHORT).show();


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
}
