/*
 * Binds offer rows, each showing a driver's name, vehicle alias, plate, rating, favourite mark,
 * photo and a distance and ETA line, plus either the offered price or a status text. Rows whose
 * OfferedPrice equals 0.0 are faded and ignore taps. A tap on a priced row opens
 * OfferDetailFragment in fragmentMain. The offer's fields, along with the row's displayed price
 * and distance texts, are passed to it in a Bundle. The transaction goes on the back stack, so
 * Back returns to the list.
 */
package com.torleren.androidDriver.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.entities.TekliflerModel;
import com.torleren.androidDriver.fragments.OfferDetailFragment;

import java.util.ArrayList;

public class TekliflerAdapter extends ArrayAdapter<TekliflerModel> {
    Context context;
    ArrayList<TekliflerModel> tekliflerModels;
    Activity activity;
    /**
     * These are overwritten on every getView call, so after binding they refer to the last bound
     * row's views.
     */
    ImageView imgDriverPP,img_teklif_favori_sofor;
    SimpleRatingBar ratingDriver;
    TextView txt_teklif_isim,txt_teklif_marka,txt_teklif_plaka,txt_teklif_durum,txt_teklif_sure_mesafe,txt_teklif_fiyat;

    public TekliflerAdapter(Context context, Activity activity, int layoutResourceId,
                            ArrayList<TekliflerModel> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.tekliflerModels = data;
        this.activity = activity;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;

        if (row == null) {
            LayoutInflater layoutInflater = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = layoutInflater.inflate(R.layout.list_item_offers, parent,
                    false);
        }
        imgDriverPP = (ImageView)row.findViewById(R.id.imgDriverPP);
        img_teklif_favori_sofor = (ImageView)row.findViewById(R.id.img_teklif_favori_sofor);
        ratingDriver = (SimpleRatingBar)row.findViewById(R.id.ratingDriver);
        txt_teklif_isim = (TextView)row.findViewById(R.id.txt_teklif_isim);
        txt_teklif_marka = (TextView)row.findViewById(R.id.txt_teklif_marka);
        txt_teklif_plaka = (TextView)row.findViewById(R.id.txt_teklif_plaka);
        txt_teklif_durum = (TextView)row.findViewById(R.id.txt_teklif_durum);
        txt_teklif_sure_mesafe = (TextView)row.findViewById(R.id.txt_teklif_sure_mesafe);
        txt_teklif_fiyat = (TextView)row.findViewById(R.id.txt_teklif_fiyat);
        final TekliflerModel tekTeklifModel = tekliflerModels.get(position);
        txt_teklif_isim.setText(tekTeklifModel.NameSurname);
        txt_teklif_marka.setText(tekTeklifModel.Alias);
        txt_teklif_plaka.setText(tekTeklifModel.PlateNumber);
        // ETA is divided by 60 and rounded up, so any partial minute counts as a whole one: 125
        // gives 3, while 120 gives 2.
        int durationMin = (int) Math.ceil(tekTeklifModel.ETA.intValue()/60.0);
        // Dividing by 1000.0 keeps the fraction, so a DistanceToUser of 2500 becomes 2.5 for the
        // txt_distance format.
        double distanceKm = tekTeklifModel.DistanceToUser.intValue()/1000.0;
        // The two formatted strings are joined as "distance (eta)"; the click handler later reads
        // this text back from the row.
        txt_teklif_sure_mesafe.setText(row.getResources().getString(R.string.txt_distance, distanceKm)+ " (" +row.getResources().getString(R.string.txt_eta,  durationMin) + ")");
        // This compares with Double.equals against a boxed 0.0, so only an exact zero counts as
        // having no price. Such a row shows the status text instead of a price and is faded to 30%
        // opacity.
        if (tekTeklifModel.OfferedPrice.equals(0.0)) {
            txt_teklif_durum.setVisibility(View.VISIBLE);
            txt_teklif_fiyat.setVisibility(View.GONE);
            row.setAlpha(0.3f);
            row.setClickable(true);
        }else
        {
            txt_teklif_durum.setVisibility(View.GONE);
            txt_teklif_fiyat.setVisibility(View.VISIBLE);
            txt_teklif_fiyat.setText(row.getResources().getString(R.string.txt_cost, tekTeklifModel.Currency, tekTeklifModel.OfferedPrice));
            // Opacity is reset to full because a recycled row may have been faded for a zero-price
            // offer.
            row.setAlpha(1f);
            row.setClickable(false);
        }
        // Resource 0 clears the image, so a recycled row doesn't keep a previous favourite mark.
        if (tekTeklifModel.IsFavorited)
            img_teklif_favori_sofor.setImageResource(R.drawable.favori1);
        else
            img_teklif_favori_sofor.setImageResource(0);
        // The photo is loaded at 250x250 and cropped to fill. profil_yok is shown when the load
        // fails, and crossFade fades the image in.
        Glide.with(activity).load(tekTeklifModel.DriverProfileImage).override(250,250).centerCrop().error(R.drawable.profil_yok)
                .crossFade().into(imgDriverPP);
        ratingDriver.setRating((float)tekTeklifModel.Rating);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price is checked again when the row is clicked, so tapping a zero-price row
                // does nothing.
                if (!tekTeklifModel.OfferedPrice.equals(0.0)) {
                    OfferDetailFragment offerDetailFragment = new OfferDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("Id", tekTeklifModel.Id);
                    bundle.putString("DriverProfileImage", tekTeklifModel.DriverProfileImage);
                    bundle.putString("NameSurname", tekTeklifModel.NameSurname);
                    bundle.putString("Alias", tekTeklifModel.Alias);
                    bundle.putString("PlateNumber", tekTeklifModel.PlateNumber);
                    bundle.putDouble("Rating", tekTeklifModel.Rating);
                    // read the texts from the clicked row, the fields hold the last bound row
                    bundle.putString("fiyat", String.valueOf(((TextView) v.findViewById(R.id.txt_teklif_fiyat)).getText()));
                    bundle.putString("sure_mesafe", String.valueOf(((TextView) v.findViewById(R.id.txt_teklif_sure_mesafe)).getText()));
                    // context must be a FragmentActivity for the cast below. replace swaps out
                    // whatever is in fragmentMain, and the "offerDetail" back stack entry lets
                    // Back return to the offers.
                    offerDetailFragment.setArguments(bundle);
                    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, offerDetailFragment).addToBackStack("offerDetail").commit();
                }
            }
        });
        return row;
    }
}
