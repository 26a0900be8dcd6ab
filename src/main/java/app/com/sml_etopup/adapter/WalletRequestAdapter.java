/*
 * Lists wallet top-up requests as cards showing the amount and a status coloured green or red.
 * Tapping a card opens a details dialog with the requester's contact data, the payment mode, the
 * comment and a link to the uploaded receipt image. The card and the dialog use the same colour
 * rule, comparing the status with AppUtils.STATUS_SUCCESS.
 */
package app.com.sml_etopup.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.com.sml_etopup.AppUtils;
import app.com.sml_etopup.model.WalletRequest;

import game.com.sml_etopup.R;

import java.util.ArrayList;

public class WalletRequestAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference; the caller mutates it and notifies the adapter.
     */
    private ArrayList<WalletRequest> walletRequests;
    private Context context;

    public WalletRequestAdapter(Context context, ArrayList<WalletRequest> walletRequests) {
        this.walletRequests = walletRequests;
        this.context = context;
    }


    /**
     * A new dialog per tap. It is non-cancelable, so only the close icon dismisses it.
     */
    private void showWalletRequestDetails(Context context, WalletRequest walletRequest) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.wallet_request_dialog);
        ImageView img_cancel = dialog.findViewById(R.id.img_close);
        TextView txtAmountTitle = dialog.findViewById(R.id.txtAmountTitle);
        TextView txtFullName = dialog.findViewById(R.id.txtFullName);
        TextView txtMobile = dialog.findViewById(R.id.txtMobile);
        TextView txtEmail = dialog.findViewById(R.id.txtEmail);
        TextView txtComment = dialog.findViewById(R.id.txtComment);
        TextView txtAmount = dialog.findViewById(R.id.txtAmount);
        TextView txtReceiptUrl = dialog.findViewById(R.id.txtReceiptUrl);
        TextView txtStatus = dialog.findViewById(R.id.txtStatus);
        TextView txtPaymentMode = dialog.findViewById(R.id.txtPaymentMode);


        // The amount appears twice, as the title and in the amount row.
        txtAmountTitle.setText(walletRequest.getAmount());
        txtFullName.setText(walletRequest.getFullName());
        txtMobile.setText(walletRequest.getMobile());
        txtEmail.setText(walletRequest.getEmail());
        txtComment.setText(walletRequest.getComment());
        txtStatus.setText(walletRequest.getStatus());
        txtPaymentMode.setText(walletRequest.getPaymentMode());
        txtAmount.setText(walletRequest.getAmount());
        // Unlike the ticket dialog, the link is built for every request without checking the
        // receipt value; the image name is appended to a fixed path. LinkMovementMethod makes the
        // anchor respond to taps.
        txtReceiptUrl.setText(Html.fromHtml("<a href=http://portal.example/PurchaseWalletRequestImage/" + walletRequest.getReceiptImage() + ">Receipt Url"));
        txtReceiptUrl.setMovementMethod(LinkMovementMethod.getInstance());


        // Only a status equal to the success constant is green; every other value is red. A null
        // status would throw.
        if (walletRequest.getStatus().equals(AppUtils.STATUS_SUCCESS)) {
            txtStatus.setTextColor(context.getResources().getColor(R.color.textGreen));
        } else {
            txtStatus.setTextColor(context.getResources().getColor(R.color.textRed));

        }
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The layout is applied after show so the window spans the full width and fits its
        // content's height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public int getItemCount() {
        return walletRequests.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because holders come only from inflateViewHolder.
        bindItem((WalletRequestViewHolder) holder, position);
    }

    /**
     * The amount goes in the first label and the status in the third; the second label is not set
     * here.
     */
    public void bindItem(WalletRequestViewHolder holder, int position) {
        final WalletRequest walletRequest = walletRequests.get(position);
        holder.firstLabel.setText(walletRequest.getAmount());
        holder.thirdLabel.setText(walletRequest.getStatus());
        // Same colour rule as the details dialog, so the card and the dialog agree for each
        // request.
        if (walletRequest.getStatus().equals(AppUtils.STATUS_SUCCESS)) {
            holder.thirdLabel.setTextColor(context.getResources().getColor(R.color.textGreen));
        } else {
            holder.thirdLabel.setTextColor(context.getResources().getColor(R.color.textRed));

        }
        // Set again on every bind, so a recycled card opens the request now at its position.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWalletRequestDetails(context, walletRequest);
            }
        });
    }


    public WalletRequestViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_report_item, parent, false);
        return new WalletRequestViewHolder(view);

    }

    public class WalletRequestViewHolder extends RecyclerView.ViewHolder {
        TextView firstLabel;
        TextView secondLabel;
        TextView thirdLabel;
        CardView card;

        public WalletRequestViewHolder(View itemView) {
            super(itemView);
            firstLabel = itemView.findViewById(R.id.txtFirst);
            secondLabel = itemView.findViewById(R.id.txtSecond);
            thirdLabel = itemView.findViewById(R.id.txtThird);
            card = itemView.findViewById(R.id.cardMainLayout);
        }
    }

}
