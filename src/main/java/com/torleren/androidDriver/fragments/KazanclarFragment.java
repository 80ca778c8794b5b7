/*
 * Fetches the driver's earnings once the host activity exists and shows them as a list.
 * onCreateView only binds the loading overlay, the list and its empty-state view.
 * onActivityCreated then sends the stored token to WebApiHelper.DriverEarning, turns each row of
 * the reply into a KazanclarModel and hands the list to KazanclarAdapter. The overlay is closed
 * once the reply has been handled, whatever its outcome.
 */
package com.torleren.androidDriver.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.adapters.KazanclarAdapter;
import com.torleren.androidDriver.entities.KazanclarModel;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.RefreshHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the driver's earnings per trip, fetched with the stored token, through KazanclarAdapter.
 * Opened from the drawer when the profile's showEarningMenu is true.
 */
public class KazanclarFragment extends Fragment {
    /**
     * gif is the loading overlay that is closed when the reply is handled; kazanc_bos_liste is
     * what the list shows when it has no rows.
     */
    RelativeLayout gif, kazanc_bos_liste;
    ListView kazanc_list;

    public KazanclarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_kazanclar, container, false);
        gif = (RelativeLayout) v.findViewById(R.id.gif);
        kazanc_list = (ListView) v.findViewById(R.id.kazanc_list);
        kazanc_bos_liste = (RelativeLayout) v.findViewById(R.id.kazanc_bos_liste);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so the views the callbacks use are already bound. It runs
        // again each time the view is created, so the earnings are fetched afresh whenever the
        // screen is rebuilt.
        WebApiHelper.DriverEarning(TokenHelper.getToken(getContext()), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                try {
                    // The reply's code is a string, and "0" means success. Any other value is
                    // parsed as a number and passed to ErrorHelper, and the list is left as it
                    // was.
                    if (!response.getString("code").equals("0")) {
                        ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                    } else {
                        // Every field is required: one incomplete row drops the whole list and
                        // shows the generic error toast.
                        ArrayList<KazanclarModel> kazanclarModels = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("earnings");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            KazanclarModel kazanclarModel = new KazanclarModel();
                            kazanclarModel.Id = jsonObject.getInt("Id");
                            kazanclarModel.kur = jsonObject.getString("Currency");
                            kazanclarModel.toplamFiyat = jsonObject.getDouble("TotalPrice");
                            kazanclarModel.marka = jsonObject.getString("Brand");
                            kazanclarModel.plaka = jsonObject.getString("PlateNumber");
                            // Unix seconds, metres and minutes, as KazanclarAdapter shows them.
                            kazanclarModel.tarih = jsonObject.getLong("RequestTime");
                            kazanclarModel.mesafe = jsonObject.getInt("TotalDistance");
                            kazanclarModel.sure = jsonObject.getInt("TotalTripTime");
                            kazanclarModels.add(kazanclarModel);
                        }

                        // The adapter is set only when RefreshHelper.isOkey accepts the current
                        // activity and context; otherwise the parsed rows are dropped.
                        if (RefreshHelper.isOkey(getActivity(), getContext())) {
                            KazanclarAdapter kazanclarAdapter = new KazanclarAdapter(getContext(), getActivity(), 0, kazanclarModels);
                            kazanc_list.setAdapter(kazanclarAdapter);
                            // With an empty earnings array the loop adds nothing, so the adapter
                            // has no rows and the ListView shows kazanc_bos_liste in their place.
                            kazanc_list.setEmptyView(kazanc_bos_liste);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The reply may arrive after the fragment has left its activity, when
                    // getContext() is null and no Toast can be made.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                    }
                } finally {
                    // finally closes the overlay alike on success, on a server error code and
                    // after a parse error.
                    if (gif != null) {
                        LoadingGifHelper.LoadingKapa(gif);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                // This path carries no server code, so ErrorHelper gets code 0 with the raw
                // response text instead.
                ErrorHelper.getErrorString(getContext(), 0, responseString, true);
                if (gif != null) {
                    LoadingGifHelper.LoadingKapa(gif);
                }
            }
        });
    }
}
