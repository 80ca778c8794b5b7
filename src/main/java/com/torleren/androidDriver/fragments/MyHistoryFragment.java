/*
 * Fetches the driver's trip history and shows it as a list. onCreateView finds the list, the empty
 * placeholder and the loading gif on the inflated view, and onActivityCreated then sends the
 * request with the stored token. On success each element of "trips" becomes a MyHistoryModel, and
 * the finished list goes to MyHistoryAdapter, with gy_bos_liste set as the list's empty view.
 * Failed requests and unparsable responses call LoadingKapa on the gif and show an ErrorHelper
 * message or a toast.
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
import com.torleren.androidDriver.adapters.MyHistoryAdapter;
import com.torleren.androidDriver.entities.MyHistoryModel;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.RefreshHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHistoryFragment extends Fragment {
    RelativeLayout gif, gy_bos_liste;
    ListView gy_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_history, container, false);
        // Found on the inflated view, so these fields are set before onActivityCreated uses them.
        gif = (RelativeLayout) v.findViewById(R.id.gif);
        gy_list = (ListView) v.findViewById(R.id.gy_list);
        gy_bos_liste = (RelativeLayout) v.findViewById(R.id.gy_bos_liste);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The token is read from the context at request time, and the callbacks may run after the
        // fragment has left the screen.
        WebApiHelper.getMyHistory(TokenHelper.getToken(getContext()), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                try {
                    if (!response.getString("code").equals("0")) {
                        // A non-zero "code" is passed on to ErrorHelper as an integer. A
                        // non-numeric code throws NumberFormatException, which is not caught here.
                        // Once the screen is left there is no context, and no error is shown.
                        if (getContext() != null) {
                            ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                        }
                        if (gif != null) {
                            LoadingGifHelper.LoadingKapa(gif);
                        }
                    } else {
                        // The whole list is built before any adapter is set, so one bad element
                        // makes the inner catch show a toast and no rows appear.
                        ArrayList<MyHistoryModel> myHistoryModels = new ArrayList<>();
                        try {
                            // getJSONArray throws when "trips" is missing or is not an array; an
                            // empty array produces an empty list and the empty view.
                            JSONArray jsonArray = response.getJSONArray("trips");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                MyHistoryModel myHistoryModel = new MyHistoryModel();
                                myHistoryModel.routeImage = jsonObject.getString("routeImage");
                                myHistoryModel.Currency = jsonObject.getString("Currency");
                                myHistoryModel.alias = jsonObject.getString("Alias");
                                myHistoryModel.profileImage = jsonObject.getString("ProfileImage");
                                myHistoryModel.TotalPrice = jsonObject.getDouble("TotalPrice");
                                myHistoryModel.requestTime = jsonObject.getLong("RequestTime");
                                // Id and TripStatus are kept on each model for the adapter to use.
                                myHistoryModel.Id = jsonObject.getInt("Id");
                                myHistoryModel.TripStatus = jsonObject.getInt("TripStatus");
                                myHistoryModels.add(myHistoryModel);
                            }

                            // When RefreshHelper.isOkey returns false the list gets no adapter,
                            // yet the gif is still handled below.
                            if (RefreshHelper.isOkey(getActivity(), getContext())) {
                                MyHistoryAdapter myHistoryAdapter = new MyHistoryAdapter(getContext(), getActivity(), 0, myHistoryModels);
                                gy_list.setAdapter(myHistoryAdapter);
                                // ListView shows this view instead of rows whenever the adapter
                                // has no items.
                                gy_list.setEmptyView(getActivity().findViewById(R.id.gy_bos_liste));
                            }
                            // Called whether or not the isOkey check passed.
                            LoadingGifHelper.LoadingKapa(gif);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (gif != null) {
                                LoadingGifHelper.LoadingKapa(gif);
                            }
                            if (getContext() != null) {
                                Toast.makeText(getContext(), R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (gif != null) {
                        LoadingGifHelper.LoadingKapa(gif);
                    }
                    if (getContext() != null) {
                        Toast.makeText(getContext(), R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                    }
                }
            }

            // HTTP or connection failures with a text body reach ErrorHelper with code 0 and the
            // raw response text.
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                if (getContext() != null) {
                    ErrorHelper.getErrorString(getContext(), 0, responseString, true);
                }
                if (gif != null) {
                    LoadingGifHelper.LoadingKapa(gif);
                }
            }

            // A failure without a body, or with a JSON body, is handled as the one above.
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The cast to String picks the text-body overload, so ErrorHelper receives a null
                // body.
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });
    }
}
