/*
 * Binds offer rows for a driver: a route map image, a rating, the duration in minutes, the
 * distance in km and the price with its currency. The map image height is set from the screen
 * width. The cancel button forwards its click to the enclosing ListView as an item click at the
 * row's position, so the list's item-click listener decides what cancelling does.
 */
package com.torleren.androidDriver.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.entities.OfferDriverModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TekliflerDriverAdapter extends ArrayAdapter<OfferDriverModel> {
    Context context;
    ArrayList<OfferDriverModel> offerDriverModels;
    Activity activity;
    ImageView img_teklif_dt;
    /**
     * These are overwritten on every getView call and hold the views of the row bound last.
     */
    TextView txt_teklif_d_oy_sayisi,txt_teklif_d_dk,txt_teklif_d_km,txt_teklif_d_fiyat;
    Button btn_teklif_iptal;

    public TekliflerDriverAdapter(Context context, Activity activity, int layoutResourceId,
                                  ArrayList<OfferDriverModel> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.offerDriverModels = data;
        this.activity = activity;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View row = convertView;

        if (row == null) {
            LayoutInflater layoutInflater = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = layoutInflater.inflate(R.layout.list_item_offer_driver, parent,
                    false);
        }

        img_teklif_dt = (ImageView) row.findViewById(R.id.img_teklif_dt);
        txt_teklif_d_oy_sayisi = (TextView) row.findViewById(R.id.txt_teklif_d_oy_sayisi);
        txt_teklif_d_dk = (TextView) row.findViewById(R.id.txt_teklif_d_dk);
        txt_teklif_d_km = (TextView) row.findViewById(R.id.txt_teklif_d_km);
        txt_teklif_d_fiyat = (TextView) row.findViewById(R.id.txt_teklif_d_fiyat);
        btn_teklif_iptal = (Button) row.findViewById(R.id.btn_teklif_iptal);

        DisplayMetrics displaymetrics = this.context.getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        // Integer math sets the height to 23/60 of the screen width, e.g. 1080 px wide gives
        // 1080*23/60 = 414 px; the width is left to the layout.
        img_teklif_dt.getLayoutParams().height = screenWidth * 23 / 60;

        OfferDriverModel offerDriverModel = offerDriverModels.get(position);
        // "#.#" keeps at most one decimal and drops a trailing zero, e.g. 4.0 shows as "4" and
        // 4.56 as "4.6".
        txt_teklif_d_oy_sayisi.setText(new DecimalFormat("#.#").format(offerDriverModel.txt_oy_dt));
        // The value is divided by 60 and rounded up, so 61 gives 2 and 60 gives 1.
        int durationMin = (int) Math.ceil(offerDriverModel.txt_dk_dt/60.0);
        txt_teklif_d_dk.setText( durationMin+ "");
        double distanceKm = offerDriverModel.txt_km_dt/1000.0;
        // "#.##" keeps at most two decimals, e.g. 1234 becomes 1.234 and is shown as "1.23".
        txt_teklif_d_km.setText(new DecimalFormat("#.##").format(distanceKm));
        txt_teklif_d_fiyat.setText(activity.getString(R.string.txt_cost, offerDriverModel.kur, offerDriverModel.txt_fiyat_dt));
        // gecmis_bg is shown while the route image loads, and bos_harita if the load fails.
        Glide.with(activity).load(offerDriverModel.img_route_dt)
                .error(R.drawable.bos_harita).crossFade().placeholder(R.drawable.gecmis_bg).into(img_teklif_dt);
        // The listener captures this bind's position. parent must be a ListView for the cast, and
        // the item id passed on is always 0.
        btn_teklif_iptal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);
            }
        });
        return row;
    }
}
