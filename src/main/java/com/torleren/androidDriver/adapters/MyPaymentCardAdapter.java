/*
 * Shows a user's saved payment cards as list rows, each with the card number, a brand icon and a
 * delete button. getView binds one row from the card list. Tapping delete asks for confirmation,
 * then calls the web API to remove the card by its id, sending the stored token. When the server
 * answers with code "0", the card is taken out of the same list object handed to the superclass
 * and the list is redrawn. Any other code goes to ErrorHelper, and the row stays.
 */
package com.torleren.androidDriver.adapters;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.entities.PaymentCardModel;
import com.torleren.androidDriver.helpers.AlertHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPaymentCardAdapter extends ArrayAdapter<PaymentCardModel> {
    Context context;
    /**
     * This is the same list object passed to the superclass, so removing from it here changes what
     * the adapter counts and shows.
     */
    ArrayList<PaymentCardModel> paymentCardModels;
    Activity activity;
    /**
     * These are overwritten on every getView call, so they point at the views of whichever row was
     * bound last; the click code below relies only on the captured model.
     */
    ImageView btn_kart_sil,img_kart_item_tip;
    TextView txt_kart_item_kartNo;

    public MyPaymentCardAdapter(Context context, Activity activity, int layoutResourceId,
                      ArrayList<PaymentCardModel> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.paymentCardModels = data;
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // A recycled row is reused as it is, and only a null convertView inflates a new item.
        // attachToRoot is false because the ListView adds the row itself.
        if (row == null) {
            LayoutInflater layoutInflater = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = layoutInflater.inflate(R.layout.payment_card_item, parent,
                    false);
        }
        btn_kart_sil = (ImageView) row.findViewById(R.id.btn_kart_sil);
        img_kart_item_tip = (ImageView) row.findViewById(R.id.img_kart_item_tip);
        txt_kart_item_kartNo = (TextView)row.findViewById(R.id.txt_kart_item_kartNo);
        final PaymentCardModel paymentCardModel = paymentCardModels.get(position);
        // The card number always follows the fixed "PERSONAL " label.
        txt_kart_item_kartNo.setText("PERSONAL " + paymentCardModel.cardNumber);
        String kartAdi = paymentCardModel.cardAssociation;
        // Throws if cardAssociation is null; any brand other than the three listed shows no icon,
        // not the recycled row's previous one.
        if (kartAdi.equals("VISA")) {
            // SIZE_ORIGINAL keeps the drawable at its own pixel size instead of scaling it to the
            // ImageView, and Glide.with(activity) ties the load to the activity's lifecycle.
            Glide.with(activity).load(R.drawable.visa_card).override(SIZE_ORIGINAL, SIZE_ORIGINAL).into(img_kart_item_tip);
        } else if (kartAdi.equals("AMERICAN_EXPRESS")) {
            Glide.with(activity).load(R.drawable.american_card).override(SIZE_ORIGINAL, SIZE_ORIGINAL).into(img_kart_item_tip);
        } else if (kartAdi.equals("MASTER_CARD")) {
            Glide.with(activity).load(R.drawable.master_card).override(SIZE_ORIGINAL, SIZE_ORIGINAL).into(img_kart_item_tip);
        } else {
            Glide.clear(img_kart_item_tip);
        }
        btn_kart_sil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the user confirms the dialog; cancelling leaves the card
                // and the list untouched.
                AlertHelper.confirm(context, R.string.kart_bilgileri_silinecek, R.string.bu_islemi_onayliyormusunuz, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The card, not its position at bind time, is removed on the reply, as the
                        // list can change before the server answers.
                        WebApiHelper.removeCard(TokenHelper.getToken(context), paymentCardModel.cardId, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    // The reply carries its code as a string. "0" means the card
                                    // was removed; any other value is turned into an int and
                                    // passed to ErrorHelper to report.
                                    if (!response.getString("code").equals("0"))
                                        ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                                    else {
                                        paymentCardModels.remove(paymentCardModel);
                                        // This makes the list call getView again for the remaining
                                        // cards, so the removed row disappears.
                                        notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
        return row;
    }
}
