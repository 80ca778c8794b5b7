/*
 * Shows the driver's active offers. Once the host activity exists, it requests them with the
 * stored token, builds one model per entry and shows them sorted by response id. Tapping a row's
 * cancel button asks for confirmation and then sends a cancel request for that offer's id. On
 * success it drops the same position from OnlineFragment.riders, then either reloads this fragment
 * or goes back if that was the last offer. The views are bound in onCreateView, and both the
 * request and the click listener in onActivityCreated depend on them.
 */
package com.torleren.androidDriver.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.adapters.TekliflerDriverAdapter;
import com.torleren.androidDriver.entities.OfferDriverModel;
import com.torleren.androidDriver.helpers.AlertHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.RefreshHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersDriverFragment extends Fragment {

    /**
     * Loading overlay, handed to LoadingGifHelper.LoadingKapa when a request finishes or fails.
     */
    RelativeLayout gif;
    ListView list_driver_teklifler;
    /**
     * The host activity and context are cached in onActivityCreated so the asynchronous callbacks
     * below can use them after the request returns.
     */
    MainActivity activity;
    Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View v = inflater.inflate(R.layout.fragment_offers_driver, container, false);

        gif = (RelativeLayout) v.findViewById(R.id.gif);
        list_driver_teklifler = (ListView) v.findViewById(R.id.list_driver_teklifler);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        activity = ((MainActivity)getActivity());
        context = this.getContext();

        // The reply carries a string "code"; "0" means success and any other value is treated as
        // an error.
        WebApiHelper.ActiveResponses(TokenHelper.getToken(context), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A non-zero code is parsed to an integer for ErrorHelper, which reports the
                    // error, and the overlay is then hidden.
                    if (!response.getString("code").equals("0")) {
                        ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                        if (gif != null)
                            LoadingGifHelper.LoadingKapa(gif);
                    }
                    else {
                        ArrayList<OfferDriverModel> offerDriverModels = new ArrayList<>();
                        JSONArray responses = response.getJSONArray("responses");
                        // With no offers the fragment navigates back; the loop then does nothing
                        // and the overlay is still hidden below.
                        if(responses.length() == 0){
                            activity.onBackPressed();
                        }
                        for(int i = 0; i < responses.length(); i++){
                            // Each entry must hold both a "response" and a "request" object; if
                            // either is missing, getJSONObject throws and control goes to the
                            // catch block.
                            JSONObject offerResponse = responses.getJSONObject(i).getJSONObject("response");
                            JSONObject offerRequest = responses.getJSONObject(i).getJSONObject("request");
                            OfferDriverModel offerDriverModel = new OfferDriverModel();
                            // The opt getters fall back to 0 or an empty string, so a missing
                            // field yields a zero value in the row instead of an exception.
                            offerDriverModel.txt_dk_dt = offerResponse.optInt("ETA", 0);
                            offerDriverModel.txt_km_dt = offerResponse.optDouble("DistanceToUser", 0);
                            offerDriverModel.img_route_dt = offerRequest.optString("routeImage", "");
                            offerDriverModel.kur = offerRequest.optString("Currency", "");
                            offerDriverModel.txt_fiyat_dt = offerResponse.optDouble("OfferedPrice", 0);
                            offerDriverModel.txt_oy_dt = offerRequest.optDouble("UserRating", 0);
                            offerDriverModel.responseId = offerResponse.optInt("Id", 0);
                            offerDriverModels.add(offerDriverModel);


                            // A new adapter over the list built so far is created on each pass, so
                            // the last one set shows every entry. The adapter is set only while
                            // RefreshHelper.isOkey passes.
                            if(RefreshHelper.isOkey(getActivity(),getContext())){
                                TekliflerDriverAdapter tekliflerDriverAdapter = new TekliflerDriverAdapter(context,activity, 0, offerDriverModels);

                                // Rows are ordered by ascending response id; for example, ids 7,
                                // 3, 5 display as 3, 5, 7. Click positions refer to this order.
                                tekliflerDriverAdapter.sort(new Comparator<OfferDriverModel>() {
                                    @Override
                                    public int compare(OfferDriverModel t1, OfferDriverModel t2) {
                                        // Boxing to Integer and using compareTo gives the natural
                                        // ascending order without subtracting the two ids.
                                        Integer birinci = t1.responseId;
                                        Integer ikinci = t2.responseId;
                                        return birinci.compareTo(ikinci);
                                    }
                                });

                                list_driver_teklifler.setAdapter(tekliflerDriverAdapter);
                            }
                        }
                        // Runs after the loop, including the empty-response case.
                        LoadingGifHelper.LoadingKapa(gif);
                    }
                } catch (JSONException e) {
                    // Malformed JSON hides the overlay and shows a generic error toast; the null
                    // checks cover callbacks that arrive after the views or context are gone.
                    e.printStackTrace();
                    if(gif != null)
                        LoadingGifHelper.LoadingKapa(gif);
                    if(context != null)
                        Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                }
            }

            // Called for network errors and non-success HTTP statuses; it hides the overlay and
            // shows the same generic error toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if(gif != null)
                    LoadingGifHelper.LoadingKapa(gif);
                if(context != null)
                    Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
            }
        });


        list_driver_teklifler.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // The cancel flow only runs when the clicked view is the row's cancel button.
                if(view.getId() == R.id.btn_teklif_iptal){
                    // The cancel request is sent only from the dialog's confirm callback.
                    AlertHelper.confirm(context, R.string.teklif_silinecek1, R.string.teklif_silinecek2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The model is read from the adapter at the clicked position, so it is
                            // the offer at that place in the sorted list.
                            final OfferDriverModel offerDriverModel = (OfferDriverModel)parent.getAdapter().getItem(position);

                            // The server cancels the offer by its response id, using a freshly
                            // read token.
                            WebApiHelper.CancelActiveResponse(offerDriverModel.responseId, TokenHelper.getToken(getContext()), new JsonHttpResponseHandler(){
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    try {
                                        if (!response.getString("code").equals("0")) {
                                            ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                                            LoadingGifHelper.LoadingKapa(gif);
                                        }
                                        else {
                                            // OnlineFragment.riders is pruned by the same
                                            // position as the sorted offer list; this only lines
                                            // up if both lists share one order. If position is not
                                            // below the size, get throws
                                            // IndexOutOfBoundsException.
                                            if(OnlineFragment.riders.size() > 0){
                                                if(OnlineFragment.riders.get(position) != null){
                                                    OnlineFragment.riders.remove(position);
                                                }
                                            }
                                            // Logs the estimated price of every rider left after
                                            // the removal.
                                            for ( int i = 0; i < OnlineFragment.riders.size(); i++){
                                                Log.d("OffersDriverFragment",OnlineFragment.riders.get(i).EstimatedPrice + "\n");
                                            }
                                            // The count still includes the cancelled offer. With 2
                                            // or more rows, others remain and the fragment is
                                            // reloaded; with exactly 1, the list would be empty,
                                            // so it navigates back instead.
                                            if(list_driver_teklifler.getAdapter().getCount() > 1)
                                                RefreshHelper.RefreshFragment(activity,OffersDriverFragment.this);
                                            else
                                                activity.onBackPressed();
                                            // Confirms the cancellation to the driver, whichever
                                            // way the view was left.
                                            Toast.makeText(context, R.string.teklif_iptal_edildi, Toast.LENGTH_LONG).show();
                                            LoadingGifHelper.LoadingKapa(gif);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        if(gif != null)
                                            LoadingGifHelper.LoadingKapa(gif);
                                        if(context != null)
                                            Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                                    }
                                }

                                // A failed cancel request leaves the list and
                                // OnlineFragment.riders unchanged; it only hides the overlay and
                                // shows the generic error toast.
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    if(gif != null)
                                        LoadingGifHelper.LoadingKapa(gif);
                                    if(context != null)
                                        Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
