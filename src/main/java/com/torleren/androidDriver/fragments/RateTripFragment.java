/*
 * Closes a trip by showing the fare and collecting a star rating for the rider, or by sending a
 * skip once the driver confirms leaving without rating. onCreate reads the arguments before
 * onCreateView uses Currency, TotalPrice and RequestType to fill the views. The done button with
 * zero stars, the action bar back button and the hardware Back key all lead to
 * CancelRateTripByConfirm. A successful server reply clears the whole fragment back stack, while
 * the help button pushes a support screen on top that carries the trip id.
 */
package com.torleren.androidDriver.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.helpers.ActionbarHelper;
import com.torleren.androidDriver.helpers.AlertHelper;
import com.torleren.androidDriver.helpers.AnimateHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RateTripFragment extends Fragment {

    /**
     * Filled from the arguments; if none were passed they stay null or 0, and the fare line shows
     * those defaults.
     */
    String requestToken, Currency;
    double TotalPrice;
    int RequestType, tripId;
    MainActivity activity;
    Context context;

    Button btn_yardim_rate, btn_tamam;
    TextView txt_rate_fiyat;
    LinearLayout rate_bilgiler, rate_linear_header;
    SimpleRatingBar tripRateRatingDriver;
    RelativeLayout gif;


    public RateTripFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            requestToken = bundle.getString("RequestToken");
            Currency = bundle.getString("Currency");
            TotalPrice = bundle.getDouble("TotalPrice");
            // The trip id arrives under "gy_id" and goes to the support screen under the same key.
            tripId = bundle.getInt("gy_id");
            RequestType = bundle.getInt("RequestType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rate_trip, container, false);

        activity=(MainActivity)getActivity();
        context=getContext();

        tripRateRatingDriver = (SimpleRatingBar) v.findViewById(R.id.tripRateRatingDriver);
        txt_rate_fiyat = (TextView) v.findViewById(R.id.txt_rate_fiyat);
        btn_yardim_rate = (Button) v.findViewById(R.id.btn_yardim_rate);
        btn_tamam = (Button) v.findViewById(R.id.btn_tamam);
        gif = (RelativeLayout) v.findViewById(R.id.gif);
        rate_bilgiler = (LinearLayout) v.findViewById(R.id.rate_bilgiler);
        rate_linear_header = (LinearLayout) v.findViewById(R.id.rate_linear_header);

        // txt_cost is a format string that takes the currency and the total price as its two
        // arguments.
        txt_rate_fiyat.setText(activity.getString(R.string.txt_cost,Currency,TotalPrice)) ;

        // Only RequestType 1 makes the header and info blocks visible; any other value leaves them
        // as the layout defines them.
        if (RequestType==1){
            rate_linear_header.setVisibility(View.VISIBLE);
            rate_bilgiler.setVisibility(View.VISIBLE);
        }

        btn_yardim_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateHelper.buttonEffect(btn_yardim_rate, 0xe0f47521);
                AnimateHelper.buttonFadeEffect(v);

                activity.supportFragment = new SupportFragment();
                Bundle bnd = new Bundle();
                bnd.putInt("gy_id", tripId);
                // The support screen gets the trip id plus the fixed value 2 under "kaynak".
                bnd.putInt("kaynak", 2);
                activity.supportFragment.setArguments(bnd);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentMain, activity.supportFragment)
                        .addToBackStack("supportFragmentTag")
                        .commit();
            }
        });


        btn_tamam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateHelper.buttonFadeEffect(v);
                // The loading view is shown first. The zero-star path hides it again at once,
                // because only a dialog follows, while the rating path leaves it up until
                // RateRider's callback hides it.
                LoadingGifHelper.LoadingAc(gif);

                if (tripRateRatingDriver.getRating() == 0) {
                    LoadingGifHelper.LoadingKapa(gif);

                    CancelRateTripByConfirm();
                } else {
                    // The cast truncates, so a bar value of 3.5 is sent as 3.
                    RateRider((int) tripRateRatingDriver.getRating());
                }
            }
        });

        return v;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionbarHelper.setActionBarBackButtonWithConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelRateTripByConfirm();
            }
        });

        // A view receives key events only while it holds focus, so it is made focusable and given
        // focus before the key listener can see Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the ACTION_DOWN event of Back opens the dialog and is consumed, so one
                // press opens one dialog, not one for each event.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                        CancelRateTripByConfirm();
                        return true;
                    }
                }
                return false;
            }
        });

    }




    /**
     * Shows a confirm dialog. Only its positive choice shows the loading view and sends a rating
     * of -1, which RateRider treats as a skip; any other choice leaves the screen as it is.
     */
    public void CancelRateTripByConfirm() {
        AlertHelper.confirm(context,R.string.dikkat,R.string.oylama_yapmadan,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LoadingGifHelper.LoadingAc(gif);
                RateRider(-1);
            }
        });
    }

    /**
     * Always sends true and an empty comment, the two values that ReviewTripFragment fills from
     * its switch and text box. The reply's "code" is compared as a string: any value but "0" goes
     * to ErrorHelper, and "0" pops every back stack entry, because a null name with
     * POP_BACK_STACK_INCLUSIVE means all of them.
     */
    public void RateRider(final Integer point) {
        WebApiHelper.rateRider(TokenHelper.getToken(context), requestToken, true, "", point, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (!response.getString("code").equals("0")) {
                        ErrorHelper.getErrorString(activity,Integer.valueOf(response.getString("code")),null,true);
                    }else{
                        // A point of -1 marks a skipped rating, so no thanks message is shown.
                        if (!point.equals(-1))
                        Toast.makeText(context, getResources().getString(R.string.gorusunuz_alinmistir), Toast.LENGTH_LONG).show();
                        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }finally{
                    // Runs whether the code matched, did not match, or the reply had no readable
                    // code, so the loading view never stays up after a reply.
                    LoadingGifHelper.LoadingKapa(gif);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A network or HTTP failure only hides the loading view; the screen stays, so the
                // driver can press done again.
                LoadingGifHelper.LoadingKapa(gif);
            }
        });
    }
}
