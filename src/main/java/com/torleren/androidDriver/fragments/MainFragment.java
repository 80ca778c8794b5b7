/*
 * Shows the driver's home screen. Once the activity exists, it asks the server with the stored
 * token about the current request; depending on the returned status it opens the trip screen,
 * opens the rating screen, or loads the vehicle list. LoadVehicles fetches the vehicles and driver
 * data and fills the ListView through DriverVehicleAdapter. It also wires the edit text and the
 * list rows to open further fragments in R.id.fragmentMain. The views bound in onCreateView are
 * written by every server callback, and jsonObjectDriver, stored by a vehicle reply, is read later
 * by row clicks.
 */
package com.torleren.androidDriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.adapters.DriverVehicleAdapter;
import com.torleren.androidDriver.entities.DriverVehicleModel;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.RefreshHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
    MainActivity activity;
    Context context;
    RelativeLayout gif;
    /**
     * Holds the Status of the request from the last confirmation reply.
     */
    Integer statusMain = 0;
    /**
     * The user point from the confirmation reply; 0 when the field is absent, which is treated as
     * not yet rated.
     */
    double puanMain = 0;
    /**
     * Set only by a successful vehicle reply and read by row clicks to pass Rating and ReviewCount
     * on.
     */
    JSONObject jsonObjectDriver;

    ListView list_active_vehicles;
    RelativeLayout main_bos_liste;
    LinearLayout linear_main_caption;
    TextView txt_foto_ekle_duzenle_main;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);

        gif                             = (RelativeLayout) v.findViewById(R.id.gif);
        list_active_vehicles            = (ListView) v.findViewById(R.id.list_active_vehicles);
        main_bos_liste                  = (RelativeLayout) v.findViewById(R.id.main_bos_liste);
        linear_main_caption             = (LinearLayout) v.findViewById(R.id.linear_main_caption);
        txt_foto_ekle_duzenle_main      = (TextView) v.findViewById(R.id.txt_foto_ekle_duzenle_main);
        return v;

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity)getActivity();
        context = getContext();

        // Without a stored token no request is sent and the inflated layout stays as it is.
        if(TokenHelper.getToken(context) != null){
            WebApiHelper.ConfirmedResponse(TokenHelper.getToken(getContext()), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The screen may be gone by the time the reply comes
                    if (getActivity() == null)
                        return;

                    try {
                        // Code "0" goes on to the status checks, "1501" goes straight to the
                        // vehicle list, and any other code is handed to ErrorHelper.
                        if (response.getString("code").equals("0")) {
                            // getJSONObject and getInt throw JSONException if "request" or
                            // "Status" is missing, which lands in the catch below with no
                            // navigation.
                            statusMain = response.getJSONObject("request").getInt("Status");
                            puanMain = response.getJSONObject("ratings").optDouble("userPoint", 0);

                            // Statuses 1, 2 and 5 resume the trip screen
                            if (statusMain == 1 || statusMain == 2 || statusMain == 5) {
                                MainActivity.tripDriverFragment = new TripDriverFragment();
                                // Keeping the transaction on the back stack lets Back return to
                                // this fragment; the new instance is also kept in a static
                                // MainActivity field.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, MainActivity.tripDriverFragment).addToBackStack("tripDriverFragmentTag").commit();

                            } else if (statusMain == 6) {
                                // Status 6 with no rating given yet opens the rating screen
                                if (puanMain == 0) {
                                    MainActivity.rateTripFragment = new RateTripFragment();
                                    Bundle bundle = new Bundle();
                                    // RequestToken and Currency are read with getString, so a
                                    // missing one throws and the rating screen is never opened,
                                    // while the opt calls below fall back to defaults: TotalPrice
                                    // 0, Id 0, RequestType 1.
                                    bundle.putString("RequestToken", response.getJSONObject("request").getString("RequestToken"));
                                    bundle.putString("Currency", response.getJSONObject("request").getString("Currency"));
                                    bundle.putDouble("TotalPrice", response.getJSONObject("request").optDouble("TotalPrice", 0));
                                    bundle.putInt("gy_id", response.getJSONObject("request").optInt("Id"));
                                    bundle.putInt("RequestType", response.getJSONObject("request").optInt("RequestType", 1));
                                    MainActivity.rateTripFragment.setArguments(bundle);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, MainActivity.rateTripFragment).addToBackStack("rateTripFragmentTag").commit();

                                } else {
                                    // For example, status 6 with a userPoint of 4.5 ends up here
                                    // and shows the vehicle list.
                                    LoadVehicles();
                                }
                            } else {
                                // Every status other than 1, 2, 5 and 6, such as 3 or 4, shows the
                                // vehicle list.
                                LoadVehicles();
                            }


                        } else if (response.getString("code").equals("1501")) {
                            LoadVehicles();
                        } else {
                            ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // On a malformed reply the loading view is hidden and a generic error
                        // toast is shown.
                        if (gif != null) {
                            LoadingGifHelper.LoadingKapa(gif);
                        }

                        if (context!=null){
                            Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (gif != null) {
                        LoadingGifHelper.LoadingKapa(gif);
                    }
                    if (context!=null){
                        Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }



        }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onActivityCreated, so on first display LoadVehicles() may run twice: once
        // here and once from the confirmed-response branch.
        if(TokenHelper.getToken(context) != null){
            LoadVehicles();
        }
    }

    public void LoadVehicles(){
        // The request is asynchronous, so the listeners below are attached at once, before any
        // reply arrives.
        WebApiHelper.DriverVehicles(TokenHelper.getToken(context), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getString("code").equals("0")) {
                        ArrayList<DriverVehicleModel> driverVehicleModels = new ArrayList<>();

                        JSONArray jsonArray = response.getJSONArray("vehicles");
                        // A missing "driver" object throws here before any row is built, so the
                        // list stays unfilled and the catch shows the error toast.
                        jsonObjectDriver = response.getJSONObject("driver");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            DriverVehicleModel driverVehicleModel = new DriverVehicleModel();
                            // Missing fields fall back to an empty string or 0 rather than failing
                            // the whole list.
                            driverVehicleModel.Alias = jsonObject.optString("Alias", "");
                            driverVehicleModel.PlateNumber = jsonObject.optString("PlateNumber", "");
                            driverVehicleModel.VehicleId = jsonObject.optInt("VehicleId", 0);
                            driverVehicleModel.Id = jsonObject.optInt("Id", 0);

                            driverVehicleModels.add(driverVehicleModel);
                        }

                        // With zero vehicles the caption row is hidden.
                        if (jsonArray.length()==0){
                            linear_main_caption.setVisibility(View.GONE);
                        }

                        // The adapter is attached only when RefreshHelper.isOkey returns true;
                        // otherwise the parsed list is dropped, though the loading view is still
                        // hidden below.
                        if(RefreshHelper.isOkey(activity, context)){
                            DriverVehicleAdapter driverVehicleAdapter = new DriverVehicleAdapter(context, activity, 0, driverVehicleModels);
                            list_active_vehicles.setAdapter(driverVehicleAdapter);

                            // The ListView shows this layout in place of rows whenever the adapter
                            // has no items.
                            list_active_vehicles.setEmptyView(activity.findViewById(R.id.main_bos_liste));
                        }

                        LoadingGifHelper.LoadingKapa(gif);
                    } else {
                        // A non-zero code is passed to ErrorHelper as an integer, and the loading
                        // view is then hidden.
                        ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                        LoadingGifHelper.LoadingKapa(gif);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (gif != null) {
                        LoadingGifHelper.LoadingKapa(gif);
                    }
                    if(context != null){
                        Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (gif != null) {
                    LoadingGifHelper.LoadingKapa(gif);
                }
                if(context != null){
                    Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Each LoadVehicles call sets this listener again, which replaces the earlier one, so
        // repeated calls from onResume do not stack handlers.
        txt_foto_ekle_duzenle_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.vehicleEditFragment = new VehicleEditFragment();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, MainActivity.vehicleEditFragment).addToBackStack("vehicleEditFragmentTag").commit();
            }
        });


        list_active_vehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns the model for the tapped position, carrying the values
                // parsed from the vehicles array.
                DriverVehicleModel driverVehicleModel = (DriverVehicleModel) parent.getAdapter().getItem(position);

                MainActivity.offlineVehicleFragment = new OfflineVehicleFragment();

                Bundle bundle = new Bundle();

                bundle.putInt("VehicleId", driverVehicleModel.VehicleId);
                bundle.putString("Alias", driverVehicleModel.Alias);
                bundle.putString("PlateNumber", driverVehicleModel.PlateNumber);
                // Rows exist only after a reply has set jsonObjectDriver, because the adapter is
                // attached in the same block after that assignment; a missing Rating or
                // ReviewCount is sent as 0.
                bundle.putDouble("Rating", jsonObjectDriver.optDouble("Rating",0));
                bundle.putInt("ReviewCount", jsonObjectDriver.optInt("ReviewCount",0));

                MainActivity.offlineVehicleFragment.setArguments(bundle);

                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, MainActivity.offlineVehicleFragment).addToBackStack("offlineVehicleFragmentTag").commit();
            }
        }
        );

    }
}
