/*
 * Shows one trip's summary (date, start and end addresses, vehicle alias, price, driver photo and
 * route map) above a fixed list of four feedback topics, and opens a detail screen for the tapped
 * topic. The trip values come from one of two places. When the "kaynak" argument is 1 they are
 * read straight from the arguments bundle. Otherwise a web request keyed by "gy_id" returns them,
 * and its callback fills the same views. In both paths the loading overlay gif15 is hidden once
 * data is shown or the load fails. The "gy_id" read from the arguments is later passed on to the
 * detail fragment when a row is tapped.
 */
package com.torleren.androidDriver.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.helpers.DateConvertHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.RefreshHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportFragment extends Fragment {

    ImageView img_sp_sofor_profil, img_sp_harita;
    TextView txt_sp_tarih, txt_sp_taksi_marka, txt_sp_fiyat, txt_sp_iptal, txt_sp_baslangic, txt_sp_bitis;
    ListView list_support_bildirimler;
    /**
     * kaynak picks the data source (1 means bundle, anything else means fetch), and gy_id is the
     * trip id used for the fetch and forwarded on taps; both stay null when the fragment has no
     * arguments.
     */
    Integer kaynak,gy_id;
    /**
     * Overlay shown while trip data loads; every finished path calls LoadingKapa on it.
     */
    RelativeLayout gif15;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support, container, false);
        img_sp_sofor_profil = (ImageView) v.findViewById(R.id.img_sp_sofor_profil);
        img_sp_harita = (ImageView) v.findViewById(R.id.img_sp_harita);
        txt_sp_tarih = (TextView) v.findViewById(R.id.txt_sp_tarih);
        txt_sp_taksi_marka = (TextView) v.findViewById(R.id.txt_sp_taksi_marka);
        txt_sp_fiyat = (TextView) v.findViewById(R.id.txt_sp_fiyat);
        txt_sp_iptal = (TextView) v.findViewById(R.id.txt_sp_iptal);
        txt_sp_baslangic = (TextView) v.findViewById(R.id.txt_sp_baslangic);
        txt_sp_bitis = (TextView) v.findViewById(R.id.txt_sp_bitis);
        list_support_bildirimler = (ListView) v.findViewById(R.id.list_support_bildirimler);
        gif15 = (RelativeLayout) v.findViewById(R.id.gif15);

        // The order of these strings fixes list positions 0 to 3, which the click handler turns
        // into detail indexes 5 to 8.
        final String[] bildirimler = new String[]{

                getResources().getString(R.string.kayip_esya),
                getResources().getString(R.string.Help_Title_Rider_Feedback),
                getResources().getString(R.string.Help_Title_App_Feedback),
                getResources().getString(R.string.Help_Title_Other_Feedback)

        };

        list_support_bildirimler = (ListView) v.findViewById(R.id.list_support_bildirimler);

        // simple_list_item_1 renders each string as a single text row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, bildirimler);

        list_support_bildirimler.setAdapter(adapter);

        // Without arguments neither branch runs, so the views keep their layout defaults and
        // LoadingKapa is never called for gif15.
        Bundle bundle=getArguments();
        if(bundle!=null){
            // getInt returns 0 for a missing key, so a bundle without "kaynak" takes the fetch
            // branch.
            gy_id=bundle.getInt("gy_id");
            kaynak=bundle.getInt("kaynak");

            // With kaynak 1 every value is already a string in the bundle, so the overlay is
            // hidden at once and no request is sent.
            if(kaynak==1){
                LoadingGifHelper.LoadingKapa(gif15);
                txt_sp_tarih.setText(bundle.getString("tarih"));
                txt_sp_baslangic.setText(bundle.getString("baslangic"));
                txt_sp_bitis.setText(bundle.getString("bitis"));
                txt_sp_taksi_marka.setText(bundle.getString("marka"));
                txt_sp_fiyat.setText(bundle.getString("fiyat"));
                // The driver photo is scaled to 150x150, center-cropped and cross-faded in, and
                // the map shows the gecmis_bg placeholder until its image arrives.
                Glide.with(getActivity()).load(bundle.getString("sofor")).override(150,150).centerCrop().crossFade().into(img_sp_sofor_profil);
                Glide.with(getActivity()).load(bundle.getString("harita")).placeholder(R.drawable.gecmis_bg).into(img_sp_harita);

            }else {
                // The request is asynchronous, so the callback can run after this method has
                // returned and the fragment has left the screen.
                WebApiHelper.getTripHistoryById(gy_id, TokenHelper.getToken(getContext()),new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {
                                    // A "code" of "0" marks success; any other value is treated as
                                    // a server error code.
                                    if (response.getString("code").equals("0")){

                                        // When isOkey returns false the callback stops here, so no
                                        // view is filled and the overlay is not hidden.
                                        if(!RefreshHelper.isOkey(getActivity(),getContext())){
                                            return;
                                        }


                                        JSONObject jsonTrip = response.getJSONObject("trip");

                                        // These views are found again through the activity's view
                                        // tree rather than the inflated v, so the lookups only
                                        // succeed while this fragment's layout is attached to the
                                        // activity.
                                        txt_sp_fiyat = (TextView) getActivity().findViewById(R.id.txt_sp_fiyat);
                                        txt_sp_tarih = (TextView) getActivity().findViewById(R.id.txt_sp_tarih);
                                        txt_sp_baslangic = (TextView) getActivity().findViewById(R.id.txt_sp_baslangic);
                                        txt_sp_bitis = (TextView) getActivity().findViewById(R.id.txt_sp_bitis);
                                        txt_sp_taksi_marka = (TextView) getActivity().findViewById(R.id.txt_sp_taksi_marka);
                                        img_sp_sofor_profil = (ImageView) getActivity().findViewById(R.id.img_sp_sofor_profil);
                                        img_sp_harita = (ImageView) getActivity().findViewById(R.id.img_sp_harita);
                                        DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
                                        int width = displaymetrics.widthPixels;
                                        // The map gets a minimum height of 23/60 of the screen
                                        // width. Multiplying first keeps integer division from
                                        // giving zero: a width of 1080 gives 24840 / 60 = 414 px.
                                        img_sp_harita.setMinimumHeight(width * 23/60);
                                        // The price is printed as a double followed by the
                                        // currency, so 25 with "TRY" shows as "25.0 TRY".
                                        txt_sp_fiyat.setText(jsonTrip.getDouble("TotalPrice") + " " + jsonTrip.getString("Currency"));
                                        try {
                                            // formatUnixTime declares InterruptedException; if it
                                            // is thrown, the trace is printed and the date text is
                                            // left as it was.
                                            txt_sp_tarih.setText(DateConvertHelper.formatUnixTime(null, jsonTrip.getLong("RequestTime")));
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        txt_sp_baslangic.setText(jsonTrip.getString("FromAddress"));
                                        txt_sp_bitis.setText(jsonTrip.getString("ToAddress"));
                                        txt_sp_taksi_marka.setText(jsonTrip.getString("Alias"));

                                        Glide.with(getActivity()).load(jsonTrip.getString("ProfileImage")).override(150,150).centerCrop().crossFade().into(img_sp_sofor_profil);

                                        // The overlay is hidden only when the route image has
                                        // loaded or failed, through this listener, so it covers
                                        // the screen until then.
                                        Glide.with(getActivity())
                                                .load(jsonTrip.getString("routeImage"))
                                                .placeholder(R.drawable.gecmis_bg)
                                                .listener(new RequestListener<String, GlideDrawable>() {
                                                    @Override
                                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                        LoadingGifHelper.LoadingKapa(gif15);
                                                        // Returning false lets Glide continue its normal
                                                        // handling, so the target still receives the error
                                                        // or the image.
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                        LoadingGifHelper.LoadingKapa(gif15);
                                                        return false;
                                                    }
                                                })
                                                .into(img_sp_harita);

                                    }else {

                                        // The non-zero server code is parsed to an int and shown
                                        // by ErrorHelper, and the overlay is hidden.
                                        // Once the screen is left there is no context, and no
                                        // error is shown.
                                        if (getContext() != null) {
                                            ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                                        }
                                        LoadingGifHelper.LoadingKapa(gif15);
                                    }

                                } catch (JSONException e) {
                                    // A missing or mistyped field stops filling at that point;
                                    // views already set keep their new text, and the overlay is
                                    // hidden.
                                    e.printStackTrace();
                                    LoadingGifHelper.LoadingKapa(gif15);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                if (getContext() != null) {
                                    // Network failures pass code 0 together with the raw response
                                    // text to ErrorHelper.
                                    ErrorHelper.getErrorString(getContext(),  0, responseString, true);
                                }
                                LoadingGifHelper.LoadingKapa(gif15);
                            }

                            // A failure without a body, or with a JSON body, is handled as the one
                            // above.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                onFailure(statusCode, headers, (String) null, throwable);
                            }
                        }
                );
            }
        }

        list_support_bildirimler.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The new detail fragment is kept in a static MainActivity field, which is
                // replaced on each tap.
                MainActivity.supportDetailFragment = new SupportDetailFragment();
                Bundle bundle = new Bundle();
                // Positions are shifted by 5, so the second row (position 1) opens index 6.
                bundle.putInt("index", position + 5);
                bundle.putInt("gy_id", gy_id);
                MainActivity.supportDetailFragment.setArguments(bundle);
                // The detail screen replaces fragmentMain and is added to the back stack, so Back
                // returns to this list.
                getActivity().getSupportFragmentManager().beginTransaction ().replace (R.id.fragmentMain, MainActivity.supportDetailFragment)
                        .addToBackStack ("supportDetailFragmentTag").commit();


            }
        });

        return v;
    }
}
