/*
 * Lets the driver adjust a rating passed in as "oy", add a comment and choose whether to be named,
 * then sends it with the same rateRider call that RateTripFragment uses. onCreate reads the
 * arguments before onCreateView preloads the stars. The tick button in the action bar checks the
 * rating and calls RateDriver, whose callbacks hide the loading view and then either clear the
 * back stack on success or show an error.
 */
package com.torleren.androidDriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.helpers.ActionbarHelper;
import com.torleren.androidDriver.helpers.AlertHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewTripFragment extends Fragment {

    String requestToken;
    /**
     * Boxed rating from the arguments, preloaded into the rating bar so the driver starts from the
     * earlier choice.
     */
    Float oy;
    MainActivity activity;
    Context context;

    SimpleRatingBar tripRateRatingDriver;
    RelativeLayout gif;
    EditText txt_yorum;
    Switch switch_adim_gorunsun;

    public ReviewTripFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            oy = bundle.getFloat("oy");
            requestToken = bundle.getString("RequestToken");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_review_trip, container, false);

        activity = (MainActivity) getActivity();
        context = getContext();

        tripRateRatingDriver = (SimpleRatingBar) v.findViewById(R.id.tripRateRatingDriver);
        gif = (RelativeLayout) v.findViewById(R.id.gif);
        txt_yorum = (EditText) v.findViewById(R.id.txt_yorum);
        switch_adim_gorunsun = (Switch) v.findViewById(R.id.switch_adim_gorunsun);
        tripRateRatingDriver.setRating(oy);

        ActionbarHelper.setActionButton(R.drawable.actionbar_action_tick, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingGifHelper.LoadingAc(gif);
                // Zero stars is refused with an alert and nothing is sent; unlike
                // RateTripFragment, this screen offers no skip.
                if (tripRateRatingDriver.getRating() == 0) {
                    LoadingGifHelper.LoadingKapa(gif);
                    AlertHelper.alert(context, R.string.dikkat, R.string.en_az_1_oy);
                } else {
                    // A checked switch means the name should be shown, so anonymous is its
                    // negation; the rating is truncated, so 4.5 is sent as 4.
                    RateDriver((int) tripRateRatingDriver.getRating(), !switch_adim_gorunsun.isChecked(), String.valueOf(txt_yorum.getText()));
                }
            }
        });
        return v;
    }

    public void RateDriver(Integer point, Boolean anonymous, String yorum) {
        WebApiHelper.rateRider(TokenHelper.getToken(context), requestToken, anonymous, yorum, point, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The code is compared as a string: any value but "0" goes to ErrorHelper, and
                    // "0" shows thanks, then pops every back stack entry.
                    if (!response.getString("code").equals("0")) {
                        ErrorHelper.getErrorString(activity, Integer.valueOf(response.getString("code")), null, true);
                    } else {
                        Toast.makeText(context, context.getString(R.string.gorusunuz_alinmistir), Toast.LENGTH_LONG).show();
                        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without a readable code also gets the generic error toast. The null
                    // checks on context and gif cover the case where onCreateView never assigned
                    // them.
                    if (context != null) Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                } finally {
                    if (gif != null) LoadingGifHelper.LoadingKapa(gif);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A network or HTTP failure hides the loading view and shows the same generic
                // error, leaving the screen open for another try.
                if (gif != null) LoadingGifHelper.LoadingKapa(gif);
                if (context != null) Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A reply that is not JSON, such as an error page, ends the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }
}
