/*
 * Shows the details of an offline vehicle, passed in as fragment arguments, and lets the driver
 * either go back to pick another vehicle or go online with this one. Views are bound in
 * onCreateView and filled in onActivityCreated, which runs after it, so the view fields are set by
 * then. Going online creates a new OnlineFragment on the host activity, copies the same argument
 * keys into it, and swaps it into the main container with a back stack entry.
 */
package com.torleren.androidDriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.helpers.AnimateHelper;

public class OfflineVehicleFragment extends Fragment {

    MainActivity activity;
    Context context;

    RelativeLayout gif;
    Button btn_arac_degistir, btn_cevirimici_ol;
    TextView txt_offline_arac_marka, txt_offline_arac_plaka, txt_offline_arac_oylama_sayisi;
    SimpleRatingBar offlineVehicleRatingDriver;
    /**
     * Read from the arguments once and reused when the online screen's arguments are built; it
     * stays null if no arguments were given.
     */
    Integer VehicleId;


    public OfflineVehicleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offline_vehicle, container, false);

        txt_offline_arac_marka = (TextView) v.findViewById(R.id.txt_offline_arac_marka);
        gif = (RelativeLayout)v.findViewById(R.id.gif);
        txt_offline_arac_plaka = (TextView) v.findViewById(R.id.txt_offline_arac_plaka);
        txt_offline_arac_oylama_sayisi = (TextView) v.findViewById(R.id.txt_offline_arac_oylama_sayisi);
        offlineVehicleRatingDriver = (SimpleRatingBar) v.findViewById(R.id.offlineVehicleRatingDriver);
        btn_arac_degistir = (Button) v.findViewById(R.id.btn_arac_degistir);
        btn_cevirimici_ol = (Button) v.findViewById(R.id.btn_cevirimici_ol);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both button handlers and the review count text below use this cast reference, so the
        // fragment expects to be hosted by MainActivity.
        activity=(MainActivity)getActivity();
        context=getContext();

        // online fragment'taki yolcu listesini temizle
        if (OnlineFragment.riders!=null)
            OnlineFragment.riders.clear();

        // Kept final so the online button's listener can read these same arguments later; a
        // missing int or double key comes back as 0.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            VehicleId = bundle.getInt("VehicleId");
            txt_offline_arac_marka.setText(bundle.getString("Alias"));
            txt_offline_arac_plaka.setText(bundle.getString("PlateNumber"));
            // For a ReviewCount of 12 this shows "(12 " followed by the localized word from
            // R.string.oylama and ")".
            txt_offline_arac_oylama_sayisi.setText("(" + bundle.getInt("ReviewCount") + " " + (activity.getResources().getString(R.string.oylama)) + ")");
            offlineVehicleRatingDriver.setRating((float) bundle.getDouble("Rating"));
        }

        btn_arac_degistir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateHelper.buttonEffect(btn_arac_degistir, 0xe0f47521);
                AnimateHelper.buttonFadeEffect(v);
                // Leaves the same way the system back button would, returning to whichever screen
                // added this one.
                activity.onBackPressed();
            }
        });

        btn_cevirimici_ol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnimateHelper.buttonEffect(btn_cevirimici_ol, 0xe0f47521);
                AnimateHelper.buttonFadeEffect(v);

                // Stored on the activity, so the activity can reach the current online screen;
                // each tap makes a fresh instance.
                activity.onlineFragment = new OnlineFragment();
                // Without arguments the online screen gets none; with them it gets the same five
                // keys, with VehicleId taken from the field read earlier.
                if (bundle != null) {
                    Bundle bnd = new Bundle();
                    bnd.putInt("VehicleId", VehicleId);
                    bnd.putString("Alias", bundle.getString("Alias"));
                    bnd.putString("PlateNumber", bundle.getString("PlateNumber"));
                    bnd.putDouble("Rating", bundle.getDouble("Rating"));
                    bnd.putInt("ReviewCount", bundle.getInt("ReviewCount"));
                    activity.onlineFragment.setArguments(bnd);
                }

                // replace swaps this fragment out, and addToBackStack records the change, so
                // pressing Back on the online screen returns here.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentMain, activity.onlineFragment)
                        .addToBackStack("onlineVehicleFragmentTag")
                        .commit();
            }
        });
    }
}
