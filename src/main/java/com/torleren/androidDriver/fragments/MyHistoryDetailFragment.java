/*
 * Shows the details of one past trip: it reads a trip id from the fragment arguments, fetches that
 * trip from the web API, fills the detail views from the returned "trip" object, loads the profile
 * and route images with Glide, and wires two buttons. Views are looked up through the host
 * activity rather than the inflated view, so the lookups must wait until onActivityCreated, and
 * most text views are found only inside the success callback. LoadingGifHelper.LoadingKapa is
 * called on gif15 when a request or parse fails and, on success, once the route image has loaded
 * or failed. The help button passes a bundle built from the trip JSON and the filled text views to
 * a SupportFragment. The resend button asks the server to mail the trip details again.
 */
package com.torleren.androidDriver.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.helpers.AlertHelper;
import com.torleren.androidDriver.helpers.AnimateHelper;
import com.torleren.androidDriver.helpers.DateConvertHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.RefreshHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state beyond view references, so every visit re-fetches the trip from the server.
 */
public class MyHistoryDetailFragment extends Fragment {

    /**
     * Assigned only inside the trip-request success callback, so they stay null until that
     * callback runs and passes the RefreshHelper check.
     */
    TextView txt_gyd_plaka, txt_gyd_sofor_adi, txt_gyd_tutar, txt_net_kazanc, txt_gy_tarih_detay, txt_gy_baslangic, txt_gy_bitis, txt_sure, txt_mesafe, txt_gy_iptal_detay;
    ImageView img_gy_detay_route, img_gy_detay_sofor_profil;
    Button btn_yardim, btn_tekrar_mail;
    /**
     * Handed to LoadingGifHelper: LoadingAc when a resend starts, LoadingKapa when a request
     * finishes or fails.
     */
    RelativeLayout gif15;
    SimpleRatingBar myHistoryDetailRatingDriver;
    LinearLayout layout_puan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_my_history_detail, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Found through the activity, which works because the fragment's layout is attached to the
        // activity by the time onActivityCreated runs.
        gif15 = (RelativeLayout) getActivity().findViewById(R.id.gif15);
        btn_yardim = (Button) getActivity().findViewById(R.id.btn_yardim);
        btn_tekrar_mail = (Button) getActivity().findViewById(R.id.btn_tekrar_mail);

        img_gy_detay_route = (ImageView) getActivity().findViewById(R.id.img_gy_detay_route);

        // The image height follows the screen width; the multiplication comes before the division
        // so that less is lost to integer truncation.
        DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
        final int width = displaymetrics.widthPixels;

        if (img_gy_detay_route != null) {
            // Example: a 1000 px wide screen gives 23000 / 60 = 383 px, while dividing first would
            // give 16 * 23 = 368 px.
            img_gy_detay_route.setMinimumHeight((width * 23) / 60);
        }

        // With no arguments nothing is fetched and the else branch below reports an error.
        Bundle bundle = getArguments();
        if (bundle != null) {

            final Integer gelen_tripId;
            // Bundle.getInt returns 0 when "gy_id" is absent, so a missing key sends a request for
            // trip 0. The variable is final so the callbacks and click listeners below can capture
            // it.
            gelen_tripId = bundle.getInt("gy_id");


            // The callbacks run after the network round trip, possibly after the fragment has left
            // the screen, which is why getContext is checked before each message.
            WebApiHelper.getTripHistoryById(gelen_tripId, TokenHelper.getToken(getContext()), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    try {
                        // The server reports success as the string "0"; any other code is
                        // converted to an int and passed to ErrorHelper.
                        if (!response.getString("code").equals("0")) {
                            // Once the screen is left there is no context, and no error is shown.
                            if (getContext() != null) {
                                ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                            }
                            if (gif15 != null) {
                                LoadingGifHelper.LoadingKapa(gif15);
                            }
                        } else {
                            // When RefreshHelper.isOkey returns false the views are left unfilled
                            // and no further call is made on gif15 here.
                            if (RefreshHelper.isOkey(getActivity(), getContext())) {
                                final JSONObject jsonObject = response.getJSONObject("trip");

                                txt_gyd_plaka = (TextView) getActivity().findViewById(R.id.txt_gyd_plaka);
                                txt_net_kazanc = (TextView) getActivity().findViewById(R.id.txt_net_kazanc);
                                txt_gyd_sofor_adi = (TextView) getActivity().findViewById(R.id.txt_gyd_sofor_adi);
                                txt_gyd_tutar = (TextView) getActivity().findViewById(R.id.txt_gyd_tutar);
                                txt_gy_tarih_detay = (TextView) getActivity().findViewById(R.id.txt_gy_tarih_detay);
                                txt_gy_baslangic = (TextView) getActivity().findViewById(R.id.txt_gy_baslangic);
                                txt_gy_bitis = (TextView) getActivity().findViewById(R.id.txt_gy_bitis);
                                txt_sure = (TextView) getActivity().findViewById(R.id.txt_sure);
                                txt_mesafe = (TextView) getActivity().findViewById(R.id.txt_mesafe);
                                txt_gy_iptal_detay = (TextView) getActivity().findViewById(R.id.txt_gy_iptal_detay);
                                layout_puan = (LinearLayout) getActivity().findViewById(R.id.layout_puan);
                                img_gy_detay_sofor_profil = (ImageView) getActivity().findViewById(R.id.img_gy_detay_sofor_profil);
                                myHistoryDetailRatingDriver = (SimpleRatingBar) getActivity().findViewById(R.id.myHistoryDetailRatingDriver);


                                // Repeats the width-based sizing from above, now that the request
                                // has succeeded.
                                DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
                                int width = displaymetrics.widthPixels;
                                img_gy_detay_route.setMinimumHeight((width * 23) / 60);


                                txt_gyd_plaka.setText(jsonObject.getString("PlateNumber"));
                                txt_gyd_sofor_adi.setText(jsonObject.getString("DriverNameSurname"));
                                // The double is appended in Java's default form, so a price of 25
                                // with currency "EUR" shows as "25.0 EUR".
                                txt_gyd_tutar.setText(jsonObject.getDouble("TotalPrice") + " " + jsonObject.getString("Currency"));
                                // optDouble falls back to 0 when "DriverProfit" is absent, giving
                                // "0.0 EUR", but a missing "Currency" still throws and ends in the
                                // outer catch.
                                txt_net_kazanc.setText(jsonObject.optDouble("DriverProfit", 0) + " " + jsonObject.getString("Currency"));
                                try {
                                    // formatUnixTime declares InterruptedException; if it is
                                    // thrown, the date text is left unset and filling continues.
                                    txt_gy_tarih_detay.setText(DateConvertHelper.formatUnixTime(null, jsonObject.getLong("RequestTime")));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                txt_gy_baslangic.setText(jsonObject.getString("FromAddress"));
                                txt_gy_bitis.setText(jsonObject.getString("ToAddress"));
                                // Meters become kilometers by double division, so 12345 shows as
                                // "12.345 km".
                                txt_mesafe.setText(jsonObject.getDouble("TotalDistance") / 1000 + " km");

                                // TripStatus 4 shows txt_gy_iptal_detay and leaves both the
                                // duration and the resend button as they are; any other status
                                // fills TotalTripTime in minutes and shows btn_tekrar_mail.
                                if (jsonObject.getInt("TripStatus") == 4) {
                                    txt_gy_iptal_detay.setVisibility(View.VISIBLE);
                                } else {
                                    txt_sure.setText(jsonObject.getInt("TotalTripTime") + " min");
                                    btn_tekrar_mail.setVisibility(View.VISIBLE);
                                }
                                // optInt returns 0 when "Point" is absent, and 0 leaves
                                // layout_puan at its layout-defined visibility.
                                Integer point = jsonObject.optInt("Point", 0);
                                if (!point.equals(0)){
                                    layout_puan.setVisibility(View.VISIBLE);
                                    myHistoryDetailRatingDriver.setRating(point);
                                }

                                // The profile image is requested at 150x150 and center-cropped
                                // into the view.
                                Glide.with(getActivity()).load(jsonObject.getString("ProfileImage")).override(150, 150).centerCrop().crossFade().into(img_gy_detay_sofor_profil);

                                // The listener returns false in both cases, so Glide still places
                                // the loaded image or handles the error itself; the loading gif is
                                // thus tied to the route image, not the profile image.
                                Glide.with(getActivity())
                                        .load(jsonObject.getString("routeImage")).placeholder(R.drawable.gecmis_bg).listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        LoadingGifHelper.LoadingKapa(gif15);
                                        return false;
                                    }
                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        LoadingGifHelper.LoadingKapa(gif15);
                                        return false;
                                    }
                                }).into(img_gy_detay_route);


                                // Set only after a successful fetch, because the bundle it builds
                                // reads jsonObject and the text views filled above.
                                btn_yardim.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        AnimateHelper.buttonEffect(btn_yardim, Color.parseColor("#e0f47521"));
                                        AnimateHelper.buttonFadeEffect(v);

                                        // The new fragment is stored in the static
                                        // MainActivity.supportFragment before it is shown.
                                        MainActivity.supportFragment = new SupportFragment();
                                        Bundle bundle = new Bundle();

                                        try {
                                            // Date, price and addresses are taken from the filled
                                            // text views, so the support screen receives the
                                            // formatted strings rather than raw JSON values.
                                            bundle.putInt("gy_id", gelen_tripId);
                                            bundle.putString("harita", jsonObject.getString("routeImage"));
                                            bundle.putString("sofor", jsonObject.getString("ProfileImage"));
                                            bundle.putString("tarih", String.valueOf(txt_gy_tarih_detay.getText()));
                                            bundle.putString("marka", jsonObject.getString("Alias"));
                                            bundle.putString("fiyat", String.valueOf(txt_gyd_tutar.getText()));
                                            bundle.putString("baslangic", String.valueOf(txt_gy_baslangic.getText()));
                                            bundle.putString("bitis", String.valueOf(txt_gy_bitis.getText()));
                                            bundle.putInt("kaynak", 1);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            if (gif15 != null) {
                                                LoadingGifHelper.LoadingKapa(gif15);
                                            }
                                            if (getContext() != null) {
                                                Toast.makeText(getContext(), R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        MainActivity.supportFragment.setArguments(bundle);
                                        // Replaces the content of fragmentMain and adds the
                                        // transaction to the back stack, so Back returns to this
                                        // detail screen.
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, MainActivity.supportFragment).addToBackStack("supportFragmentTag").commit();
                                    }
                                });

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (gif15 != null) {
                            LoadingGifHelper.LoadingKapa(gif15);
                        }
                        if (getContext() != null) {
                            Toast.makeText(getContext(), R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                // HTTP or connection failures with a text body reach ErrorHelper with code 0 and
                // the raw response text.
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    if (getContext() != null) {
                        ErrorHelper.getErrorString(getContext(), 0, responseString, true);
                    }
                    if (gif15 != null) {
                        LoadingGifHelper.LoadingKapa(gif15);
                    }
                }

                // A failure without a body, or with a JSON body, is handled as the one above.
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // The cast to String picks the text-body overload, so ErrorHelper receives a
                    // null body.
                    onFailure(statusCode, headers, (String) null, throwable);
                }
            });

            // Attached as soon as the fetch starts and independent of its result; it reuses the
            // trip id from the arguments.
            btn_tekrar_mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadingGifHelper.LoadingAc(gif15);
                    WebApiHelper.sendMailAgain(gelen_tripId, TokenHelper.getToken(getContext()), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                            // The base handler is called before the response is examined.
                            super.onSuccess(statusCode, headers, response);

                            try {
                                if (!response.getString("code").equals("0")) {
                                    if (getContext() != null) {
                                        ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                                    }
                                } else if (getContext() != null) {
                                    AlertHelper.alert(getContext(), R.string.basarili, R.string.yolculuk_detayi_gonderildi);
                                }
                                // Called after both a zero and a non-zero code, once the message
                                // has been shown.
                                if (gif15 != null) {
                                    LoadingGifHelper.LoadingKapa(gif15);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (gif15 != null) {
                                    LoadingGifHelper.LoadingKapa(gif15);
                                }
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                            if (getContext() != null) {
                                ErrorHelper.getErrorString(getContext(), 0, responseString, true);
                            }
                            if (gif15 != null) {
                                LoadingGifHelper.LoadingKapa(gif15);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            onFailure(statusCode, headers, (String) null, throwable);
                        }
                    });
                }
            });


        } else {

            // Reached only when the fragment has no arguments, so no request is sent.
            if (gif15 != null) {
                LoadingGifHelper.LoadingKapa(gif15);
            }
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
            }
        }
    }
}
