/*
 * Binds read-only payment card rows from payment_card_item2, each showing the card number and a
 * brand icon. There is no delete button and no web call; getView only inflates or reuses a row and
 * fills it from the card at that position.
 */
package com.torleren.androidDriver.adapters;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.entities.PaymentCardModel;

import java.util.ArrayList;

public class MyPaymentCardAdapter2 extends ArrayAdapter<PaymentCardModel> {
    Context context;
    ArrayList<PaymentCardModel> paymentCardModels;
    Activity activity;
    /**
     * These are overwritten on every getView call and hold the views of the row bound last.
     */
    ImageView img_kart_item_tip;
    TextView txt_kart_item_kartNo;

    public MyPaymentCardAdapter2(Context context, Activity activity, int layoutResourceId,
                      ArrayList<PaymentCardModel> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.paymentCardModels = data;
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // payment_card_item2 is inflated only when no recycled row is offered. A recycled row
        // keeps what it showed until it is rebound below.
        if (row == null) {
            LayoutInflater layoutInflater = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = layoutInflater.inflate(R.layout.payment_card_item2, parent,
                    false);
        }
        img_kart_item_tip = (ImageView) row.findViewById(R.id.img_kart_item_tip);
        txt_kart_item_kartNo = (TextView) row.findViewById(R.id.txt_kart_item_kartNo);
        final PaymentCardModel paymentCardModel = paymentCardModels.get(position);
        // The card number is shown after the fixed "PERSONAL " label.
        txt_kart_item_kartNo.setText("PERSONAL " + paymentCardModel.cardNumber);
        String kartAdi = paymentCardModel.cardAssociation;
        // A null cardAssociation throws here. A brand other than VISA, AMERICAN_EXPRESS or
        // MASTER_CARD leaves the icon untouched, so a recycled row keeps its previous image.
        if (kartAdi.equals("VISA")) {
            Glide.with(activity).load(R.drawable.visa_card).override(SIZE_ORIGINAL, SIZE_ORIGINAL).into(img_kart_item_tip);
        } else if (kartAdi.equals("AMERICAN_EXPRESS")) {
            Glide.with(activity).load(R.drawable.american_card).override(SIZE_ORIGINAL, SIZE_ORIGINAL).into(img_kart_item_tip);
        } else if (kartAdi.equals("MASTER_CARD")) {
            Glide.with(activity).load(R.drawable.master_card).override(SIZE_ORIGINAL, SIZE_ORIGINAL).into(img_kart_item_tip);
        }
        return row;
    }
}
