/*
 * Runs the driver's screen for one active trip: it shows a map, the passenger's details and a
 * slide control that moves the trip to its next step. onCreateView builds the views, hosts the map
 * and starts location updates; onActivityCreated caches the context and calls LoadTrip, which
 * reads the trip from the server, stores its state in shared fields and lets Guncelle restyle the
 * screen for the current status. Each slide sends the server call that matches that status and
 * then reloads the trip. GPS fixes move the camera and taxi marker and are sent over a socket that
 * StartSocket opens on the first load; onDestroy closes the socket and stops location updates.
 */
package com.torleren.androidDriver.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.directions.route.Route;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.helpers.AlertHelper;
import com.torleren.androidDriver.helpers.DimensionHelper;
import com.torleren.androidDriver.helpers.EnumHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LatLngInterpolator;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.MapHelper;
import com.torleren.androidDriver.helpers.MarkerAnimation;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are filled by LoadTrip and read later by the slider, the navigation button, Guncelle
 * and the location and socket callbacks, so they hold the last trip state loaded from the server.
 */
public class TripDriverFragment extends Fragment {
    public View view;
    /**
     * Kept at 1 when the reply has no RequestType; only passed on to the rating screen.
     */
    int RequestType = 1;
    int tripId;
    String Currency;
    double TotalPrice;
    String uriLocation;
    /**
     * Passenger, destination and taxi markers; the first two are replaced on each load, the taxi
     * marker is created once and then animated.
     */
    Marker yolcuMarker, toMarker, taximarker;
    ShimmerTextView shimmer_tv;
    TextView txt_isim_dy, txt_oy_sayisi_dy, txt_durum_dy, txtMainOrigin;
    ImageView img_route_ikon, img_yolcu_ikon_footer;
    LinearLayout linear_bg_change;
    GoogleMap googleMap;
    Socket socket;
    SeekBar myseek;
    /**
     * requestToken stays null until a successful load and gates the location messages and socket
     * room joins; toAdress replaces the origin text at status 2.
     */
    String requestToken, toAdress = "";
    /**
     * Last trip status from the server; the slider, the navigation button and Guncelle each branch
     * on it, and any value they do not name does nothing.
     */
    int status;
    Context context;
    /**
     * Chooses the footer text at status 2, set from the payment id in LoadTrip.
     */
    boolean cash;
    RelativeLayout gif;
    /**
     * The passenger rating from the reply; a value of 0 together with status 6 opens the rating
     * screen.
     */
    double puan;
    /**
     * taxiLatLng starts from the server's vehicle position and is overwritten by each GPS fix, so
     * arrival calls, routes and navigation use the newest fix.
     */
    private LatLng taxiLatLng, yolcuLatLng, targetLatLng;
    MainActivity activity;
    RelativeLayout rlBottom, rlNavigasyon;
    SupportMapFragment mapFragment;
    SmartLocation.LocationControl smartLocation;
    /**
     * Previous GPS fix, kept only to compute the bearing of the next one.
     */
    private Location lastLocation;
    private Location initialLocation;
    Shimmer shimmer;
    SimpleRatingBar ratingRiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A view kept from an earlier pass is detached from its old parent before a new layout is
        // inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_trip_driver, container, false);
            gif = view.findViewById(R.id.gif);
            rlNavigasyon = view.findViewById(R.id.rlNavigasyon);

            txtMainOrigin = view.findViewById(R.id.txtMainOrigin);
            txt_oy_sayisi_dy = view.findViewById(R.id.txt_oy_sayisi_dy);
            txt_isim_dy = view.findViewById(R.id.txt_isim_dy);
            txt_durum_dy = view.findViewById(R.id.txt_durum_dy);

            rlBottom = view.findViewById(R.id.rlBottom);
            shimmer_tv = view.findViewById(R.id.shimmer_tv);


            myseek = view.findViewById(R.id.myseek);
            img_route_ikon = view.findViewById(R.id.img_route_ikon);

            img_yolcu_ikon_footer = view.findViewById(R.id.img_yolcu_ikon_footer);
            linear_bg_change = view.findViewById(R.id.linear_bg_change);

            ratingRiver = view.findViewById(R.id.ratingRiver);

            // The shimmer runs its sweep a very large number of times, 2000 ms each after a 300 ms
            // delay, so in practice it keeps running while the screen is open.
            shimmer = new Shimmer();
            shimmer.setRepeatCount(10000000)
                    .setDuration(2000)
                    .setStartDelay(300)
                    .setDirection(Shimmer.ANIMATION_DIRECTION_LTR)
                    .start(shimmer_tv);

            // A new map fragment is created on every pass and put into the layout's container
            // through the child fragment manager.
            mapFragment = SupportMapFragment.newInstance();

            getChildFragmentManager().beginTransaction().replace(R.id.driverTripMapFragment, mapFragment).commit();
            // The map arrives asynchronously; until this callback stores it, the location listener
            // drops fixes and LoadTrip waits.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                    // The dialog appears when either provider is off, so both network and GPS must
                    // be on to skip it; the map is stored below in both cases.
                    if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Holo_Dialog_NoActionBar);
                        alertDialogBuilder.setTitle(R.string.gps_not_found_title);  // GPS not found
                        alertDialogBuilder.setMessage(R.string.gps_not_found_message2); // Want to enable?
                        alertDialogBuilder.setPositiveButton(R.string.open_gps2,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                }
                        );
                        AlertDialog alert = alertDialogBuilder.create();
                        alert.show();
                        // Closes the loading overlay so it does not stay over the dialog.
                        LoadingGifHelper.LoadingKapa(gif);
                    }
                    TripDriverFragment.this.googleMap = googleMap;

                    // setPadding takes left, top, right, bottom, so the map keeps 10 dp clear on
                    // the left, 116 dp on top and 64 dp at the bottom for the overlaid panels.
                    TripDriverFragment.this.googleMap.setPadding((int) DimensionHelper.pixelFromDp(getContext(), 10), (int) DimensionHelper.pixelFromDp(getContext(), 116), 0, (int) DimensionHelper.pixelFromDp(getContext(), 64));
                }
            });


            // High accuracy updates at most every 1000 ms and only after the device moves at least
            // 10 metres.
            smartLocation = SmartLocation.with(this.getContext()).location()
                    .config(new LocationParams.Builder()
                            .setAccuracy(LocationAccuracy.HIGH)
                            .setDistance(10f)
                            .setInterval(1000).build());


            smartLocation.start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    // Fixes that arrive before the map is ready are dropped, because
                    // updateDriverLocation uses the map without checking it.
                    if (googleMap != null) {
                        updateDriverLocation(location);
                    }
                }
            });

        } catch (Exception e) {
            // A failure during setup closes the overlay and returns whatever view was last
            // assigned.
            e.printStackTrace();
            if (gif != null)
                LoadingGifHelper.LoadingKapa(gif);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable  Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached here because LoadTrip and the slider handlers read the context field, so the
        // first load has to come after this assignment.
        activity = (MainActivity) getActivity();
        context = getContext();

        // Selecting the origin text lets it scroll when the layout sets marquee ellipsizing.
        txtMainOrigin.setSelected(true);

        // The first load passes 1, which hides server error codes and opens the socket once.
        LoadTrip(1);

        myseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only releasing the thumb counts, so dragging past the end and coming back before
            // letting go does not trigger a step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sliding almost to the end advances the trip to its next step
                if (seekBar.getProgress() >= 95) {
                    LoadingGifHelper.LoadingAc(gif);
                    // The call is chosen from the status of the last load: 1 sends
                    // ArrivedToUserDestination with the current taxi position, 5 sends StartTrip
                    // and 2 sends EndTrip; any other status only closes the overlay.
                    if (status == 1) {
                        WebApiHelper.ArrivedToUserDestination(TokenHelper.getToken(context), taxiLatLng, requestToken, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    // Any code other than "0" is shown as an error and leaves the
                                    // status unchanged; "0" reloads the trip so the server's new
                                    // status drives the screen.
                                    if (!response.getString("code").equals("0")) {
                                        ErrorHelper.getErrorString(
                                                getContext(),
                                                Integer.valueOf(response.getString("code")),
                                                null, true);
                                        LoadingGifHelper.LoadingKapa(gif);
                                    } else {
                                        // Passing 2 makes LoadTrip show server errors and skip
                                        // opening a second socket.
                                        LoadTrip(2);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                LoadingGifHelper.LoadingKapa(gif);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // A plain-text failure goes to the JSON overload with no body, so
                                // every failure closes the overlay the same way.
                                onFailure(statusCode, headers, throwable, (JSONObject) null);
                            }
                        });
                    } else if (status == 5) {
                        // Same reply handling as the arrival call: an error code is shown, "0"
                        // reloads the trip.
                        WebApiHelper.StartTrip(requestToken, TokenHelper.getToken(context), new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    if (!response.getString("code").equals("0")) {
                                        ErrorHelper.getErrorString(
                                                getContext(),
                                                Integer.valueOf(response.getString("code")),
                                                null, true);
                                        LoadingGifHelper.LoadingKapa(gif);
                                    } else {
                                        LoadTrip(2);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                LoadingGifHelper.LoadingKapa(gif);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                onFailure(statusCode, headers, throwable, (JSONObject) null);
                            }
                        });
                    } else if (status == 2) {
                        // Same reply handling again; after a successful end, the reload usually
                        // brings status 6, which Guncelle turns into the rating screen when the
                        // rating is 0.
                        WebApiHelper.EndTrip(requestToken, TokenHelper.getToken(context), new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    if (!response.getString("code").equals("0")) {
                                        ErrorHelper.getErrorString(
                                                getContext(),
                                                Integer.valueOf(response.getString("code")),
                                                null, true);
                                        LoadingGifHelper.LoadingKapa(gif);
                                    } else {
                                        LoadTrip(2);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                LoadingGifHelper.LoadingKapa(gif);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                onFailure(statusCode, headers, throwable, (JSONObject) null);
                            }
                        });
                    } else {
                        // No step exists for this status, so the overlay opened above is closed at
                        // once.
                        LoadingGifHelper.LoadingKapa(gif);
                    }
                }
                // Runs on every release, so the thumb snaps back to 0 whether or not a request was
                // sent, even while the request is still pending.
                seekBar.setProgress(0);
            }
        });
    }

    /**
     * Fetches the driver's confirmed trip and applies it; islemSirasi 1 marks the first load
     * (errors not shown, socket started) and any other value marks a reload after a slider step.
     */
    public void LoadTrip(final int islemSirasi) {
        WebApiHelper.ConfirmedResponse(TokenHelper.getToken(context), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The screen may be gone by the time the reply comes
                if (getActivity() == null)
                    return;
                if (googleMap == null) {
                    // The map is not there yet: this answer is applied once it is.
                    final JsonHttpResponseHandler answer = this;
                    // The same handler runs again with the same status, headers and response once
                    // the map fragment reports ready, so markers are never added to a missing map.
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            answer.onSuccess(statusCode, headers, response);
                        }
                    });
                    return;
                }
                try {
                    if (!response.getString("code").equals("0")) {
                        // On the first load an error code only closes the overlay, without a
                        // message.
                        if (islemSirasi != 1)
                            ErrorHelper.getErrorString(
                                    context,
                                    Integer.valueOf(response.getString("code")),
                                    null, true);
                        if (gif != null)
                            LoadingGifHelper.LoadingKapa(gif);
                    } else {
                        // All four objects are required; a missing one throws JSONException and
                        // ends in the error toast below, with no fields changed after that point.
                        JSONObject jsonObjectResponse = response.getJSONObject("response");
                        JSONObject jsonObjectRequest = response.getJSONObject("request");
                        JSONObject jsonObjectRatings = response.getJSONObject("ratings");
                        JSONObject jsonObjectPayment = response.getJSONObject("payment");

                        // Optional values fall back to defaults, so a missing Status becomes 0 and
                        // matches no step in the slider or Guncelle.
                        status = jsonObjectRequest.optInt("Status", 0);
                        requestToken = jsonObjectRequest.optString("RequestToken", "");
                        Currency = jsonObjectRequest.optString("Currency", "");
                        TotalPrice = jsonObjectRequest.optDouble("TotalPrice", 0);
                        tripId = jsonObjectRequest.optInt("Id");
                        RequestType = jsonObjectRequest.optInt("RequestType", 1);
                        txtMainOrigin.setText(jsonObjectRequest.optString("FromAddress", ""));
                        toAdress = jsonObjectRequest.optString("ToAddress", "");

                        txt_isim_dy.setText(jsonObjectRequest.optString("UserNameSurname", ""));


                        // With 12 ratings the text reads "(12 " followed by the rating word and
                        // ")".
                        txt_oy_sayisi_dy.setText("(" + jsonObjectRequest.optInt("UserRatingCount", 0) + " " + getResources().getString(R.string.oylama) + ")");
                        ratingRiver.setRating((float) jsonObjectRequest.optDouble("DriverRating", 0));



                        // Missing coordinates become 0,0, and the marker is placed there.
                        yolcuLatLng = new LatLng(jsonObjectRequest.optDouble("FromLat", 0), jsonObjectRequest.optDouble("FromLng", 0));
                        // On a reload the old marker is hidden, not removed, before a new one is
                        // added at the new position.
                        if (yolcuMarker != null)
                            yolcuMarker.setVisible(false);
                        yolcuMarker = MapHelper.addMarker(googleMap, yolcuLatLng, R.drawable.yolcu2_ikon);
                        targetLatLng = new LatLng(jsonObjectRequest.optDouble("ToLat", 0), jsonObjectRequest.optDouble("ToLng", 0));
                        if (toMarker != null)
                            toMarker.setVisible(false);
                        toMarker = MapHelper.addMarker(googleMap, targetLatLng, R.drawable.marker_target);
                        // The destination marker is created hidden; Guncelle shows it only at
                        // status 2.
                        toMarker.setVisible(false);
                        taxiLatLng = new LatLng(jsonObjectResponse.optDouble("VehicleLat", 0), jsonObjectResponse.optDouble("VehicleLng", 0));
                        // Only created on the first load; later positions come from
                        // updateDriverLocation, which animates this same marker.
                        if (taximarker == null)
                            taximarker = MapHelper.addMarker(googleMap, taxiLatLng, R.drawable.marker_taxi_map);

                        puan = jsonObjectRatings.optDouble("userPoint", 0);
                        // Payment id "3" means the trip is paid in cash
                        cash = jsonObjectPayment.getString("Id").equals("3");
                        // Called only after every field above is set, because Guncelle reads the
                        // markers, coordinates, cash and puan.
                        Guncelle(status);

                        if (islemSirasi == 1) {
                            StartSocket();
                        }

                        // The listener is replaced on each load and reads status and coordinates
                        // at click time, so it follows the latest load and GPS fix.
                        rlNavigasyon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (status == 1) {
                                    // Locale.ENGLISH keeps the decimal point: a taxi at 41.0,29.0
                                    // and a passenger at 41.01,29.02 give
                                    // "geo:41.000000,29.000000?z=16&q=41.010000,29.020000".
                                    uriLocation = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%f,%f", taxiLatLng.latitude, taxiLatLng.longitude, 16, yolcuLatLng.latitude, yolcuLatLng.longitude);
                                } else if (status == 5) {
                                    // At status 5 only the passenger's point is passed, with no
                                    // zoom or query.
                                    uriLocation = String.format(Locale.ENGLISH, "geo:%f,%f", yolcuLatLng.latitude, yolcuLatLng.longitude);
                                } else if (status == 2) {
                                    uriLocation = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%f,%f", taxiLatLng.latitude, taxiLatLng.longitude, 16, targetLatLng.latitude, targetLatLng.longitude);
                                } else {
                                    return;
                                }

                                Intent intent =
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(uriLocation));
                                context.startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (gif != null)
                        LoadingGifHelper.LoadingKapa(gif);
                    if (context != null)
                        Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (gif != null)
                    LoadingGifHelper.LoadingKapa(gif);
                if (context != null)
                    Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Restyles the screen for a status: 1 draws the route from taxi to passenger, 5 switches the
     * footer to dark text on white and clears the route, 2 shows the destination, hides the
     * passenger marker and routes to the target, and 6 with no rating opens the rating screen.
     * tripStatus is unboxed at the first comparison, so a null argument throws.
     */
    public void Guncelle(Integer tripStatus) {
        if (tripStatus == 1) {
            MapHelper.drawRoute(getContext(), googleMap, taxiLatLng, yolcuLatLng, new MapHelper.RouteCallBack() {
                @Override
                public void onRoutingSuccess(Route route) {
                }
            });
        } else if (tripStatus == 5) {
            // This and the colour changes are not undone by other branches, so the screen only
            // looks right while the status moves forward.
            txt_durum_dy.setText(getResources().getString(R.string.araca_binmesini_bekle));
            linear_bg_change.setBackgroundColor(getResources().getColor(R.color.white));
            img_yolcu_ikon_footer.setImageDrawable(getResources().getDrawable(R.drawable.yolcu2_ikon));
            txt_durum_dy.setTextColor(getResources().getColor(R.color.black));
            txt_isim_dy.setTextColor(getResources().getColor(R.color.black));
            txt_oy_sayisi_dy.setTextColor(getResources().getColor(R.color.black));
            ratingRiver.setBorderColor(getResources().getColor(R.color.black));
            ratingRiver.setFillColor(getResources().getColor(R.color.black));
            shimmer_tv.setText(getResources().getString(R.string.yolculugu_baslat));
            MapHelper.ClearRoute();
        } else if (tripStatus == 2) {
            // Relies on LoadTrip having created both markers before calling here.
            toMarker.setVisible(true);
            yolcuMarker.setVisible(false);
            img_route_ikon.setImageDrawable(getResources().getDrawable(R.drawable.to_ikon));

            txtMainOrigin.setText(toAdress);

            linear_bg_change.setBackgroundColor(getResources().getColor(R.color.white));
            img_yolcu_ikon_footer.setImageDrawable(getResources().getDrawable(R.drawable.yolcu2_ikon));
            txt_durum_dy.setTextColor(getResources().getColor(R.color.black));
            txt_isim_dy.setTextColor(getResources().getColor(R.color.black));
            txt_oy_sayisi_dy.setTextColor(getResources().getColor(R.color.black));
            ratingRiver.setBorderColor(getResources().getColor(R.color.black));
            ratingRiver.setFillColor(getResources().getColor(R.color.black));
            txt_durum_dy.setText(getResources().getString(R.string.hedefe_ulastirin));
            if (!cash) {
                shimmer_tv.setText(getResources().getString(R.string.yolculugu_sonlandir));
            } else {
                shimmer_tv.setText(getResources().getString(R.string.odeme_al_yolculugu_sonlandir));
            }

            // The route uses taxiLatLng, so it starts from the latest GPS fix when one has
            // arrived.
            MapHelper.drawRoute(getContext(), googleMap, taxiLatLng, targetLatLng, new MapHelper.RouteCallBack() {
                @Override
                public void onRoutingSuccess(Route route) {
                }
            });
        } else if (tripStatus == 6 && puan == 0) {
            // Trip finished and not rated yet: open the rating screen
            MainActivity.rateTripFragment = new RateTripFragment();

            // Passes the trip's token, currency, price, id and request type under these keys.
            Bundle bundle = new Bundle();
            bundle.putString("RequestToken", requestToken);
            bundle.putString("Currency", Currency);
            bundle.putDouble("TotalPrice", TotalPrice);
            bundle.putInt("gy_id", tripId);
            bundle.putInt("RequestType", RequestType);

            MainActivity.rateTripFragment.setArguments(bundle);
            // Every back-stack entry is popped first, so Back does not return to this trip screen;
            // the rating screen is then added as a single new entry.
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, MainActivity.rateTripFragment).addToBackStack("rateTripFragmentTag").commit();
        }
        // Runs for every status, including those with no branch, so the overlay always closes
        // after a successful load.
        LoadingGifHelper.LoadingKapa(gif);
    }

    /**
     * Handles one GPS fix: centres the camera at zoom 16, stores the fix as taxiLatLng, computes
     * the heading from the previous fix, sends the position over the socket and animates the taxi
     * marker.
     */
    public void updateDriverLocation(Location loc) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 16));
        if (loc != null) {
            LatLng currentLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
            taxiLatLng = currentLocation;
            // The first fix has no previous one, so it is sent and drawn with bearing 0.
            double bearing = 0;
            if (lastLocation != null) {
                bearing = lastLocation.bearingTo(loc);
                // bearingTo returns -180 to 180 degrees; negative values are shifted into 0 to
                // 360, so -90 becomes 270.
                if (bearing < 0)
                    bearing += 360;

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 16));
            }

            // Nothing is sent until a load has stored a request token; the message goes out on the
            // socket created by StartSocket.
            if (requestToken != null) {
                JSONObject data = new JSONObject();
                try {
                    data.put("latitude", loc.getLatitude());
                    data.put("longitude", loc.getLongitude());
                    data.put("requestToken", requestToken);
                    data.put("bearing", bearing);
                    // The server receives position, heading and request token under the event
                    // "trip_location_update".
                    socket.emit("trip_location_update", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (gif != null)
                        LoadingGifHelper.LoadingKapa(gif);
                    if (context != null)
                        Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                }
            }

            // The taxi marker exists only after the first successful load, so earlier fixes only
            // move the camera.
            if (taximarker != null) {
                MarkerAnimation.rotateMarker(taximarker, (float) bearing, googleMap);
                MarkerAnimation.animateMarkerToGB(taximarker, new LatLng(loc.getLatitude(), loc.getLongitude()), new LatLngInterpolator.Spherical());
            }


            // Stored last so the next fix measures its bearing from this one.
            lastLocation = loc;
        }
    }

    /**
     * Opens the socket client for the address in EnumHelper.SOCKET_IP_PORT. Both listeners are
     * registered before connect so the connect event is not missed. Socket callbacks arrive off
     * the UI thread, so their view work is posted with runOnUiThread.
     */
    public void StartSocket() {
        try {
            socket = IO.socket(EnumHelper.SOCKET_IP_PORT);
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                public void call(Object... args) {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Joins the driver's token room and the "newrider_" room for this
                            // request only when the fragment is attached and both tokens exist.
                            if (getContext() != null && TokenHelper.getToken(getContext()) != null && requestToken != null) {
                                socket.emit("join", TokenHelper.getToken(getContext()));
                                socket.emit("join", "newrider_" + requestToken);
                            }
                        }
                    });
                }
            });

            // Listens for a cancellation event sent to the joined rooms.
            socket.on("newrider_cancel", new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The event's first argument is compared as text with the current
                            // token, so cancellations for other requests are ignored.
                            if (Objects.equals(requestToken, String.valueOf(args[0]))){
                                AlertHelper.alertRedirectWithoutCancel(
                                        getContext(),
                                        R.string.app_name,
                                        R.string.yolcu_talebi_iptal_edildi,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            }
                                        });
                            }
                        }
                    });
                }
            });

            // Connecting last means the room join runs through the listener above once the link is
            // up.
            socket.connect();


        } catch (URISyntaxException e) {
            // IO.socket throws this when the address cannot be parsed; the trip screen stays up
            // without live updates.
            e.printStackTrace();
            if (gif != null)
                LoadingGifHelper.LoadingKapa(gif);
            if (context != null)
                Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops everything this fragment started, so no later event or fix reaches it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // disconnect closes the link and off removes every listener, so later socket events no
        // longer call back into this fragment.
        if (socket != null) {
            socket.disconnect();
            socket.off();
        }
        // Stops the location updates started in onCreateView.
        if (smartLocation != null)
            smartLocation.stop();
    }
}
