/*
 * Shows one row per saved card with its number masked, and wires each row's Pay and Delete buttons
 * to the card bound to that row. Pay goes through a CVV dialog before anything leaves the adapter.
 * Delete starts a server request through DataManager, which answers this adapter through its
 * RetrofitServiceRedirection methods. Those methods close the progress dialog and either pass the
 * result up through the common callback or show the error.
 */
package com.prisavan.ground.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.interfaces.CommonCallBackInteface;
import com.prisavan.ground.interfaces.PaymentCallBackInterface;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.models.PaymentProfile;
import com.prisavan.ground.utils.Utility;

import java.util.List;

/**
 * Purpose - The customer's saved cards on the payment screen: the masked number, Pay and Delete.
 * Pay asks the card's CVV and hands the card and CVV to the payment callback. Delete removes the
 * card on the server; DataManager then holds the remaining cards in
 * AppInstance.getCustomerPaymentProfile and the common callback makes the screen show them.
 */
public class SavedCardsListingAdapter extends BaseAdapter implements RetrofitServiceRedirection {

    private Context mContext;
    private List<PaymentProfile> mCards;
    /**
     * Customer and location ids are not shown in any row; they are only copied into the delete
     * request.
     */
    private String mCustomerId;
    private String mLocationId;
    private String mTotalAmount;
    private CommonCallBackInteface mCommonCallBack;
    private PaymentCallBackInterface mPaymentCallBack;
    private Utility mUtility;
    private DataManager mDataManager;

    public SavedCardsListingAdapter(Context context, List<PaymentProfile> cards, String customerId, String locationId, String totalAmount, CommonCallBackInteface commonCallBack, PaymentCallBackInterface paymentCallBack) {
        this.mContext = context;
        this.mCards = cards;
        this.mCustomerId = customerId;
        this.mLocationId = locationId;
        this.mTotalAmount = totalAmount;
        this.mCommonCallBack = commonCallBack;
        this.mPaymentCallBack = paymentCallBack;
        this.mUtility = new Utility(context);
        // DataManager is given this adapter as its listener, so delete results land in
        // onSuccessRedirection and onFailureRedirection below, not in the hosting screen.
        this.mDataManager = new DataManager(context, SavedCardsListingAdapter.this);
    }

    @Override
    public int getCount() {
        // A null card list gives zero rows instead of throwing.
        return mCards != null ? mCards.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_saved_card, parent, false);
            holder = new ViewHolder();
            holder.tvCardNumber = (TextView) convertView.findViewById(R.id.tv_row_card_number);
            holder.bPay = (Button) convertView.findViewById(R.id.b_row_card_pay);
            holder.bDelete = (Button) convertView.findViewById(R.id.b_row_card_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listeners capture this row's card; they are set again on every bind,
        // so a recycled row never acts on the card it showed before.
        final PaymentProfile card = mCards.get(position);
        holder.tvCardNumber.setText(maskCardNumber(card.card_number));
        holder.bPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCvvPopup(card.payment_profile_id);
            }
        });
        holder.bDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCard(card.payment_profile_id);
            }
        });
        return convertView;
    }

    /**
     * Only the last four characters are shown, as "XXXX1234"; a number already masked that way
     * stays as it is.
     */
    private String maskCardNumber(String cardNumber) {
        // Trimmed first, so surrounding spaces count neither toward the length nor in the last
        // four characters.
        String number = mUtility.checkNullString(cardNumber).trim();
        // Four characters or fewer are returned unmasked, including an empty number; masking "123"
        // would only prepend Xs to the whole value.
        if (number.length() <= 4) {
            return number;
        }
        // For "4111111111111111" (16 characters) the substring starts at index 12, giving
        // "XXXX1111".
        return "XXXX" + number.substring(number.length() - 4);
    }

    /**
     * Asks the CVV (3 or 4 digits). A shorter entry keeps the popup open with an error on the field.
     */
    private void showCvvPopup(final String paymentProfileId) {
        final Dialog dialog = new Dialog(mContext);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.adapter_popup_card_cvv);

        final EditText etCvv = (EditText) dialog.findViewById(R.id.et_popup_cvv);
        Button bCancel = (Button) dialog.findViewById(R.id.b_popup_cvv_cancel);
        Button bOk = (Button) dialog.findViewById(R.id.b_popup_cvv_ok);

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cvv = etCvv.getText().toString().trim();
                // The whole trimmed entry must be three or four digits: "12", "12345" and "12a"
                // are all rejected, and the dialog stays open for a retry.
                if (!cvv.matches("\\d{3,4}")) {
                    etCvv.setError(mContext.getResources().getString(R.string.adapter_cvv_error));
                    return;
                }
                // The dialog is closed before the callback runs, so the payment step starts with
                // no popup still on screen.
                dialog.dismiss();
                mPaymentCallBack.onPaymentDataCallBack(paymentProfileId, cvv);
            }
        });
        dialog.show();
    }

    private void deleteCard(String paymentProfileId) {
        // Hidden again in whichever redirection method the request ends in, success or failure.
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "14";
        request.customer_id = mCustomerId;
        request.location_id = mLocationId;
        // The card is identified to the server only by its payment profile id, taken from the
        // tapped row.
        request.payment_profile_id = paymentProfileId;
        mDataManager.deleteCustomerPaymentProfile(request);
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        mUtility.hideProgressDialog();
        // Other task ids only close the progress dialog and are otherwise ignored.
        switch (taskID) {
            // delete payment profile task: the screen rebuilds the list from AppInstance
            case 144:
                mCommonCallBack.onCallBackResult(144);
                break;
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        mUtility.hideProgressDialog();
        // Any failure, whatever its message, is shown to the user in the error popup; no row is
        // removed.
        mUtility.errorPopup(mContext, errorMessage);
    }

    private static class ViewHolder {
        private TextView tvCardNumber;
        private Button bPay, bDelete;
    }
}
