/*
 * Fetches the driver's vehicles from the web API, lists them through DriverVehicleEditAdapter, and
 * opens a photo screen for the tapped vehicle. onCreateView only inflates the layout and finds the
 * overlay and list. The request starts in onViewCreated, which first stores the activity and
 * context in fields that the asynchronous callbacks and the click handler use later. The overlay
 * is hidden on success, on a server error code, on a parse failure and on a network failure.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.adapters.DriverVehicleEditAdapter;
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

public class VehicleEditFragment extends Fragment {

    RelativeLayout gif;
    ListView list_active_vehicles;
    /**
     * Kept from onViewCreated so the callbacks and the click handler reuse the same activity and
     * context after the request returns.
     */
    MainActivity activity;
    Context context;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vehicle_edit, container, false);

        gif = (RelativeLayout)v.findViewById(R.id.gif);
        list_active_vehicles = (ListView) v.findViewById(R.id.list_active_vehicles);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity)getActivity();
        context = getContext();

        // The response arrives asynchronously, after onViewCreated has already attached the click
        // listener below.
        WebApiHelper.DriverVehicles(TokenHelper.getToken(context), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // "0" means success; any other code is parsed to an int and shown through
                    // ErrorHelper.
                    if (response.getString("code").equals("0")){

                        ArrayList<DriverVehicleModel> vehicleModelList = new ArrayList<>();
                        DriverVehicleModel driverVehicleModel;
                        JSONObject vehicleObject;
                        JSONArray vehicleArray = response.getJSONArray("vehicles");
                        // Each array entry becomes one model. Missing fields fall back to "" or 0
                        // through optString and optInt, so an entry without "Id" is still listed
                        // with Id 0. An entry that is not an object throws JSONException.
                        for (int i=0; i<vehicleArray.length(); i++){
                            vehicleObject = vehicleArray.getJSONObject(i);
                            driverVehicleModel = new DriverVehicleModel();
                            driverVehicleModel.Alias = vehicleObject.optString("Alias", "");
                            driverVehicleModel.PlateNumber = vehicleObject.optString("PlateNumber", "");
                            driverVehicleModel.VehicleId = vehicleObject.optInt("VehicleId", 0);
                            driverVehicleModel.Id = vehicleObject.optInt("Id", 0);
                            vehicleModelList.add(driverVehicleModel);
                        }



                        // The adapter is set only when isOkey returns true, but the overlay below
                        // is hidden either way.
                        if(RefreshHelper.isOkey(activity,context)) {

                            DriverVehicleEditAdapter driverVehicleEditAdapter = new DriverVehicleEditAdapter(context, activity, 0, vehicleModelList);
                            list_active_vehicles.setAdapter(driverVehicleEditAdapter);

                        }

                        LoadingGifHelper.LoadingKapa(gif);


                    }else {

                        // A code that is not numeric makes Integer.valueOf throw
                        // NumberFormatException, which the JSONException catch below does not
                        // handle.
                        ErrorHelper.getErrorString(context, Integer.valueOf(response.getString("code")), null, true);
                        LoadingGifHelper.LoadingKapa(gif);
                    }


                } catch (JSONException e) {
                    // A parse failure hides the overlay and shows a long generic error toast; the
                    // null checks skip either step when the view or context is missing.
                    e.printStackTrace();
                    if(gif!=null){
                        LoadingGifHelper.LoadingKapa(gif);
                    }

                    if(context!=null) {
                        Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
                if(gif!=null){
                    LoadingGifHelper.LoadingKapa(gif);
                }

                if(context!=null) {
                    Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                }
            }

            // A failure with a text body, such as an HTML error page, is handled as the one above.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });

        list_active_vehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cast assumes the adapter's getItem returns the DriverVehicleModel objects
                // built in the success callback.
                DriverVehicleModel driverVehicleModel = (DriverVehicleModel)parent.getAdapter().getItem(position);

                MainActivity.vehiclePhotosFragment = new VehiclePhotosFragment();
                Bundle bundle = new Bundle();
                // The photo screen receives VehicleId rather than the entry's Id, together with
                // the alias and plate for display.
                bundle.putInt("VehicleId", driverVehicleModel.VehicleId);
                bundle.putString("Alias", driverVehicleModel.Alias);
                bundle.putString("PlateNumber", driverVehicleModel.PlateNumber);

                MainActivity.vehiclePhotosFragment.setArguments(bundle);
                // The photo screen replaces fragmentMain and goes on the back stack, so Back
                // returns to the vehicle list.
                activity.getSupportFragmentManager().beginTransaction ().replace (R.id.fragmentMain, MainActivity.vehiclePhotosFragment)
                        .addToBackStack ("vehiclePhotosFragmentTag").commit();



            }
        });


    }
}
