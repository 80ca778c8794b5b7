/*
 * Shows a rider's active trip. Each resume fetches the active request from the web API, fills in
 * the driver's card, places vehicle and pickup or destination markers on a Google map, and shows
 * the remaining distance and time. The request's Status picks the stage: heading to pickup (1),
 * heading to destination (2), arrived (5), or finished (6), which hands over to RateTripFragment;
 * any other value empties the back stack. After a successful answer, a Socket.IO connection pushes
 * live vehicle positions, which re-route the map, and trip updates, which re-run activeRequest(2).
 * The favorite star, the cancel button and the SMS button act on driver data that activeRequest
 * stores, and onDestroy closes the socket.
 */
package com.torleren.androidDriver.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.directions.route.Route;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.adapters.DriverCommentsAdapter;
import com.torleren.androidDriver.adapters.DriverPhotosAdapter;
import com.torleren.androidDriver.entities.DriverCommentsModel;
import com.torleren.androidDriver.helpers.AnimateHelper;
import com.torleren.androidDriver.helpers.DimensionHelper;
import com.torleren.androidDriver.helpers.EnumHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LatLngInterpolator;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.MapHelper;
import com.torleren.androidDriver.helpers.MarkerAnimation;
import com.torleren.androidDriver.helpers.RefreshHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTrip extends Fragment
{
    /**
     * Inflated layout root, kept in a field so a previous one can be detached from its parent in
     * onCreateView; driverDetail also reads it to find the empty-list views.
     */
    public View view;
    /**
     * distanceValue holds the last route's distance as set by updateCalculations; responseId is
     * the active response's Id, which driverDetail sends, and activeRequest sets it before calling
     * driverDetail.
     */
    int distanceValue,responseId;
    int durationValue;
    @BindView(R.id.txt_trip_isim)
    TextView txt_trip_isim;
    @BindView(R.id.txt_trip_marka)
    TextView txt_trip_marka;
    @BindView(R.id.txt_trip_plaka)
    TextView txt_trip_plaka;
    @BindView(R.id.txt_trip_oylama_sayisi)
    TextView txt_trip_oylama_sayisi;
    @BindView(R.id.txt_trip_baslangic)
    TextView txt_trip_baslangic;
    @BindView(R.id.txt_trip_bitis)
    TextView txt_trip_bitis;
    @BindView(R.id.btn_iletisime_gec)
    Button btn_iletisime_gec;
    @BindView(R.id.imgDriverPPTrip)
    ImageView imgDriverPPTrip;
    @BindView(R.id.tripRatingDriver)
    SimpleRatingBar tripRatingDriver;
    @BindView(R.id.txt_trip_kaldi)
    TextView txt_trip_kaldi;
    @BindView(R.id.txt_trip_kalan_km)
    TextView txt_trip_kalan_km;
    @BindView(R.id.txt_trip_kalan_sure)
    TextView txt_trip_kalan_sure;
    @BindView(R.id.txt_trip_fiyat)
    TextView txt_trip_fiyat;
    @BindView(R.id.gif)
    RelativeLayout gif;
    @BindView(R.id.rlMainEta)
    RelativeLayout rlMainEta;
    @BindView(R.id.relative_sofor)
    RelativeLayout relative_sofor;
    @BindView(R.id.relative_acilan)
    RelativeLayout relative_acilan;
    @BindView(R.id.ok_dondur)
    ImageView ok_dondur;
    @BindView(R.id.img_trip_favori)
    ImageView img_trip_favori;
    /**
     * Whether the driver is in the rider's favorites. It is seeded from IsFavorited, flipped by
     * the star before the server answers, and flipped back if that request fails; favori1 is shown
     * when true and favori2 when false.
     */
    boolean favori_sofor = false;
    @BindView(R.id.btn_cagri_iptal)
    Button btn_cagri_iptal;
    @BindView(R.id.list_comments_trip)
    ListView list_comments_trip;
    @BindView(R.id.grid_vehicle_photos_trip)
    GridView grid_vehicle_photos_trip;
    /**
     * Vehicle marker. It is created by the first answer that places it, then animated to new
     * positions, including those from socket "location" events.
     */
    private Marker fromMarker;
    GoogleMap googleMap;
    SupportMapFragment mapFragment;
    private LatLng originLatLng;
    private LatLng targetLatLng;
    Resources resources;
    Route route;
    /**
     * Target marker: the pickup point in status 1 and 5, and the destination in status 2, where
     * its icon becomes marker_target. Socket location updates route towards its position.
     */
    private Marker toMarker;
    Context context;
    int soforId;
    String driverPhoneNumber;
    MainActivity activity;

    /**
     * Assigned at most once per fragment instance, on a successful activeRequest answer, and
     * disconnected with all listeners removed in onDestroy.
     */
    Socket socket;

    /**
     * Image URLs filled by driverDetail; the grid adapter and the full-screen viewer both read
     * this list, so the viewer shows the photos in grid order.
     */
    ArrayList<String> vehicleGallerys = null;

    @Override

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume re-reads the active request with sayi 1, so driver details, photos and the
        // first route reload each time the screen returns.
        activeRequest(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A View can have only one parent, so the earlier root is detached from its old container
        // before a freshly inflated layout replaces it in this field.
        if(view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent != null){
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.fragment_trip,container,false);

            // Binds the @BindView fields to the new layout; every view reference below and in the
            // web and socket callbacks relies on this running first.
            ButterKnife.bind(this, view);
            // Activity, context and resources are cached because the asynchronous callbacks use
            // them later; the activity is cast to MainActivity.
            activity = (MainActivity)getActivity();
            context = getContext();
            resources = getResources();


            final TabHost tabHost = (TabHost) view.findViewById(R.id.tabHost);
            // TabHost.setup() has to run before addTab when the TabHost is looked up by id.
            tabHost.setup();

            //Tab 1
            TabHost.TabSpec tabSpec = tabHost.newTabSpec("fotograflar");
            // Tab tags "fotograflar" and "tab2" identify the tabs; their content comes from the
            // layout ids tab1 and tab2.
            tabSpec.setContent(R.id.tab1);
            tabSpec.setIndicator(resources.getString(R.string.fotograflar), null);
            tabHost.addTab(tabSpec);

            //Tab 2
            tabSpec = tabHost.newTabSpec("tab2");
            tabSpec.setContent(R.id.tab2);
            tabSpec.setIndicator(resources.getString(R.string.yorumlar), null);
            tabHost.addTab(tabSpec);


            // Tab 0 is current right after setup, so it starts with the active border and tab 1
            // with the default one; the listener below keeps the borders in step on each change.
            tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_active_border);
            tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_default_border);

            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    // Every tab is reset to the default border, then only the current one is
                    // marked, so exactly one tab looks active however many tabs exist.
                    for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

                        tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_default_border);
                    }

                    tabHost.getCurrentTabView().setBackgroundResource(R.drawable.tab_active_border);
                }
            });
            // A TextView runs a marquee only while selected, so long addresses can scroll if the
            // layout ellipsizes them that way.
            txt_trip_baslangic.setSelected(true);
            txt_trip_bitis.setSelected(true);

            relative_sofor = (RelativeLayout)view.findViewById(R.id.relative_sofor);
            relative_acilan = (RelativeLayout)view.findViewById(R.id.relative_acilan);
            ok_dondur = (ImageView)view.findViewById(R.id.ok_dondur);
            img_trip_favori = (ImageView)view.findViewById(R.id.img_trip_favori);
            btn_cagri_iptal = (Button)view.findViewById(R.id.btn_cagri_iptal);

            //Soforun hizmet verme özelliklerinin açılıp kapanması için olan kod bloğu.
            relative_sofor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the driver details panel. Collapsing turns the arrow to 180 degrees
                    // and expanding turns it back to 0, so the arrow's angle shows the panel
                    // state.
                    if (relative_acilan.getVisibility() != View.GONE)
                    {
                        relative_acilan.setVisibility(View.GONE);
                        ok_dondur.setRotation(180f);
                    } else
                    {
                        relative_acilan.setVisibility(View.VISIBLE);
                        ok_dondur.setRotation(0f);
                    }
                }
            });
            //Favori yıldızına tıklandığında çalışan kısım;
            img_trip_favori.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Optimistic toggle: icon, flag and toast change at once, before WebApiHelper
                    // answers. A failed request reverts them in onFailure, while an answer with a
                    // code other than "0" only reports the error and keeps the new state.
                    if(favori_sofor){
                        img_trip_favori.setImageResource(R.drawable.favori2);
                        favori_sofor = false;
                        Toast.makeText(context,getResources().getString(R.string.favorilerden_cikarildi),Toast.LENGTH_LONG).show();
                        WebApiHelper.RemoveDriverFromFavorites(soforId, TokenHelper.getToken(getContext()), new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    // The API marks success with code "0"; any other code is
                                    // parsed as an integer and passed to
                                    // ErrorHelper.getErrorString.
                                    if(!response.getString("code").equals("0"))
                                    {
                                        ErrorHelper.getErrorString(context, Integer.valueOf(response.getString("code")),null,true);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                // Not saved: the star goes back and the user is told.
                                img_trip_favori.setImageResource(R.drawable.favori1);
                                favori_sofor = true;
                                Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // Adding mirrors removal: favori1 and true are set here, and onFailure
                        // below restores favori2 and false.
                        img_trip_favori.setImageResource(R.drawable.favori1);
                        favori_sofor = true;
                        Toast.makeText(context,getResources().getString(R.string.favorilerime_eklendi),Toast.LENGTH_LONG).show();
                        WebApiHelper.AddDriverToFavorites(soforId, TokenHelper.getToken(getContext()), new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    if(!response.getString("code").equals("0"))
                                    {
                                        ErrorHelper.getErrorString(context, Integer.valueOf(response.getString("code")),null,true);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                // Not saved: the star goes back and the user is told.
                                img_trip_favori.setImageResource(R.drawable.favori2);
                                favori_sofor = false;
                                Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

            });

            // Map ekranı
            mapFragment = SupportMapFragment.newInstance();
            // A new SupportMapFragment replaces whatever sits in tripMapFragment on each
            // onCreateView. activeRequest waits on this same mapFragment if its answer arrives
            // before the map is ready.
            getFragmentManager().beginTransaction().replace(R.id.tripMapFragment, mapFragment).commit();
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Storing the map lets activeRequest stop deferring. Padding is 10dp left,
                    // 116dp top, 0 right and 64dp bottom, converted to pixels, and it insets the
                    // map's controls and camera target by those margins.
                    FragmentTrip.this.googleMap = googleMap;
                    // update padding for Map UI
                    googleMap.setPadding((int) DimensionHelper.pixelFromDp(context, 10), (int) DimensionHelper.pixelFromDp(context, 116),
                            0, (int) DimensionHelper.pixelFromDp(context, 64));
                }
            });

            // Çağrı iptal butonuna tıklandığında çalışan kısım
            btn_cagri_iptal.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Opens IptalEtDialog under the tag "IptalEtDialog". activeRequest shows this
                    // button in status 1 and hides it in status 2 and 5.
                    AnimateHelper.buttonFadeEffect(view);
                    FragmentManager manager = getFragmentManager();
                    IptalEtDialog iptalEtDialog = new IptalEtDialog();
                    iptalEtDialog.show(manager, "IptalEtDialog");
                }
            });

            //Soforle iletisime gecmek icin olan kod blogu.
            btn_iletisime_gec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds an smsto: intent so a messaging app opens addressed to the driver,
                    // with the merhaba string as the body. driverPhoneNumber is only set once
                    // activeRequest has succeeded.
                    Uri uri = Uri.parse("smsto:" + driverPhoneNumber);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", activity.getResources().getString(R.string.merhaba));
                    startActivity(intent);
                }
            });
        } catch (Exception ex) {
            // Any failure while building the screen is logged, gif is passed to LoadingKapa, and
            // the partly set-up view is still returned.
            ex.printStackTrace();
            LoadingGifHelper.LoadingKapa(gif);
        }

        return view;
    }

    //Aktif Olan Request'in ekrana getirilmesi için olan metod
    public void activeRequest(final Integer sayi)
    {
        // sayi picks the pass. With 1 (from onResume) it also loads the driver card and
        // driverDetail, and for status 1 draws the first route; with 2 (from trip_update events)
        // it only refreshes stage, markers and addresses.
        WebApiHelper.activeRequest(TokenHelper.getToken(context), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("FragmentTrip", "active request read");
                if (googleMap == null) {
                    // The map is not there yet: this answer is applied once it is.
                    final JsonHttpResponseHandler answer = this;
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            answer.onSuccess(statusCode, headers, response);
                        }
                    });
                    return;
                }
                try {
                    if(!response.getString("code").equals("0"))
                    {
                        ErrorHelper.getErrorString(activity, Integer.valueOf(response.getString("code")),null,true);
                    }
                    else
                    {
                        // activeResponse, request and vehicleInfo are required: a missing one
                        // throws JSONException, which the empty catch below absorbs while the
                        // finally still releases the loading indicator.
                        JSONObject responseGelen = response.getJSONObject("activeResponse");
                        JSONObject requestGelen = response.getJSONObject("request");
                        // A missing Status reads as 0 and falls through to the final else, which
                        // empties the back stack.
                        Integer status = requestGelen.optInt("Status",0);
                        JSONObject vehicleInfo = response.getJSONObject("vehicleInfo");

                        // Stored on every pass, before the sayi check, so favorite clicks, SMS and
                        // driverDetail use the latest answer; responseId must be set before
                        // driverDetail is called below.
                        soforId = responseGelen.getInt("DriverId");
                        responseId=responseGelen.getInt("Id");
                        driverPhoneNumber = responseGelen.getString("DriverPhoneNumber");
                        favori_sofor = responseGelen.optBoolean("IsFavorited",false);

                        //Sadece ilk başta bu işlem yapılacak.
                        if(sayi.equals(1))
                        {
                            // driverDetail sends its own request, keyed by the responseId just
                            // stored.
                            driverDetail();

                            txt_trip_isim.setText(responseGelen.optString("NameSurname", "-"));

                            // Profile image is loaded at 150x150, center-cropped, with profil_yok
                            // shown if loading fails.
                            Glide.with(activity).load(responseGelen.getString("DriverProfileImage")).override(150,150).centerCrop()
                                    .error(R.drawable.profil_yok)
                                    .crossFade()
                                    .into(imgDriverPPTrip);

                            tripRatingDriver.setRating((float)responseGelen.optDouble("Rating", 0));
                            txt_trip_plaka.setText(responseGelen.optString("PlateNumber", "-"));
                            txt_trip_marka.setText(responseGelen.optString("Alias", "-"));
                            // For a RatingCount of 12 this shows "(12 " plus the oylama text plus
                            // ")"; a missing count shows 0.
                            txt_trip_oylama_sayisi.setText("(" + responseGelen.optInt("RatingCount", 0) + " " + activity.getResources().getString(R.string.oylama) + ")");
                            // Price is formatted through the txt_cost string with Currency and
                            // TotalPrice as arguments; a missing TotalPrice shows 0.
                            txt_trip_fiyat.setText(resources.getString(R.string.txt_cost, requestGelen.getString("Currency"), requestGelen.optDouble("TotalPrice", 0)));

                            // The star drawable follows IsFavorited only on sayi 1 passes; later
                            // passes update the flag alone.
                            if(favori_sofor){

                                img_trip_favori.setImageResource(R.drawable.favori1);
                            }else {
                                img_trip_favori.setImageResource(R.drawable.favori2);
                            }
                        }

                        //Lokasyon Bilgiler

                        double fromLat = requestGelen.optDouble("FromLat", 0);
                        // Missing coordinates read as 0, so a marker would land at latitude 0,
                        // longitude 0 instead of the parse failing.
                        double fromLng = requestGelen.optDouble("FromLng", 0);
                        double toLat = requestGelen.optDouble("ToLat", 0);
                        double toLng = requestGelen.optDouble("ToLng", 0);
                        double vehicleLat = vehicleInfo.optDouble("Lat", 0);
                        double vehicleLng = vehicleInfo.optDouble("Lng", 0);

                        // Status 1: fromMarker tracks the vehicle, toMarker marks the pickup
                        // point, and the remaining figures come from the server's estimates, not
                        // from a route.
                        if(status.equals(1))
                        {
                            // vehicle heading to the pickup point
                            originLatLng = new LatLng(vehicleLat, vehicleLng);
                            // Each marker is created once and afterwards animated along a
                            // spherical interpolation, so repeated answers move markers instead of
                            // stacking new ones.
                            if (fromMarker == null)
                                fromMarker = MapHelper.addMarker(googleMap,originLatLng, R.drawable.marker_taxi_map);
                            else
                                MarkerAnimation.animateMarkerToGB(fromMarker, originLatLng, new LatLngInterpolator.Spherical());
                            targetLatLng = new LatLng(fromLat, fromLng);
                            if (toMarker == null)
                                toMarker = MapHelper.addMarker(googleMap, targetLatLng, R.drawable.marker_origin);
                            else
                                MarkerAnimation.animateMarkerToGB(toMarker, targetLatLng, new LatLngInterpolator.Spherical());
                            // The route is drawn only on sayi 1 passes; trip_update refreshes
                            // during this stage leave the drawn route as it is.
                            if(sayi.equals(1))
                                MapHelper.drawRoute(context, googleMap, originLatLng, targetLatLng, null);
                            // Distance is truncated and time rounded up: EstimatedDistance 2500
                            // gives 2500/1000 = 2 km, and EstimatedTime 130 gives ceil(130/60.0) =
                            // ceil(2.17) = 3 minutes.
                            Integer distanceKm = (requestGelen.optInt("EstimatedDistance", 0) / 1000);
                            int durationMin = (int) Math.ceil(requestGelen.optInt("EstimatedTime", 0) / 60.0);
                            txt_trip_kalan_km.setText(distanceKm + activity.getResources().getString(R.string.km));
                            txt_trip_kalan_sure.setText(String.valueOf(durationMin));
                            btn_cagri_iptal.setVisibility(View.VISIBLE);
                        }
                        else if(status.equals(2))
                        {
                            // vehicle heading to the destination
                            originLatLng = new LatLng(vehicleLat, vehicleLng);
                            if (fromMarker == null)
                                fromMarker = MapHelper.addMarker(googleMap,originLatLng, R.drawable.marker_taxi_map);
                            else
                                MarkerAnimation.animateMarkerToGB(fromMarker, originLatLng, new LatLngInterpolator.Spherical());
                            // Status 2: the target moves from the pickup point to the destination.
                            // A toMarker left from status 1 still has the pickup icon, so it is
                            // moved and its icon is swapped too.
                            targetLatLng = new LatLng(toLat, toLng);
                            if (toMarker == null)
                                toMarker = MapHelper.addMarker(googleMap, targetLatLng, R.drawable.marker_target);
                            else {
                                MarkerAnimation.animateMarkerToGB(toMarker, targetLatLng, new LatLngInterpolator.Spherical());
                                toMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_target));
                            }
                            // The route is drawn on every pass here, and its callback replaces the
                            // server estimates with the route's own distance and duration through
                            // updateCalculations.
                            MapHelper.drawRoute(context, googleMap, originLatLng,
                                    targetLatLng, new MapHelper.RouteCallBack() {
                                @Override
                                public void onRoutingSuccess(Route route) {
                                    updateCalculations(route);
                                }
                            });
                            txt_trip_kalan_km.setVisibility(View.VISIBLE);
                            rlMainEta.setVisibility(View.VISIBLE);
                            txt_trip_kaldi.setText((resources.getText(R.string.kaldi)));
                            btn_cagri_iptal.setVisibility(View.GONE);
                        }
                        else if(status.equals(5))
                        {
                            // this code ran when driver arrived
                            targetLatLng = new LatLng(fromLat, fromLng);
                            if (toMarker == null)
                                toMarker = MapHelper.addMarker(googleMap, targetLatLng, R.drawable.marker_origin);
                            else {
                                MarkerAnimation.animateMarkerToGB(toMarker, targetLatLng, new LatLngInterpolator.Spherical());
                            }

                            originLatLng = new LatLng(vehicleLat, vehicleLng);
                            if (fromMarker == null)
                                fromMarker = MapHelper.addMarker(googleMap,originLatLng, R.drawable.marker_taxi_map);
                            else {
                                MarkerAnimation.animateMarkerToGB(fromMarker, originLatLng, new LatLngInterpolator.Spherical());
                            }

                            // With the vehicle at the pickup point no route is shown: it is
                            // cleared and the camera centers on the vehicle.
                            MapHelper.ClearRoute();
                            googleMap.animateCamera(CameraUpdateFactory.newLatLng(originLatLng));
                            txt_trip_kalan_km.setVisibility(View.GONE);
                            rlMainEta.setVisibility(View.GONE);
                            txt_trip_kaldi.setText((resources.getText(R.string.taksiniz_geldi)));
                            btn_cagri_iptal.setVisibility(View.GONE);
                        }
                        else if(status.equals(6))
                        {
                            // Status 6: the trip is over. A RateTripFragment gets RequestToken,
                            // Currency, TotalPrice, the request Id as gy_id and RequestType (1 if
                            // missing), is stored in MainActivity.rateTripFragment, and replaces
                            // fragmentMain after the top back stack entry is popped; exceptions
                            // from the transaction are ignored.
                            MainActivity.rateTripFragment = new RateTripFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("RequestToken", requestGelen.getString("RequestToken"));
                            bundle.putString("Currency", requestGelen.getString("Currency"));
                            bundle.putDouble("TotalPrice", requestGelen.optDouble("TotalPrice", 0));
                            bundle.putInt("gy_id", requestGelen.optInt("Id"));
                            bundle.putInt("RequestType", requestGelen.optInt("RequestType", 1));
                            MainActivity.rateTripFragment.setArguments(bundle);
                            try{
                                activity.getSupportFragmentManager().popBackStack();
                                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, MainActivity.rateTripFragment).addToBackStack("rateTripFragmentTag").commit();
                            } catch (Exception ex) {

                            }
                        }
                        else
                        {
                            // Any status not handled above pops every back stack entry, leaving
                            // this screen.
                            activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }

                        // Addresses are written for every status, including 6 and the fallback
                        // where the screen is being replaced.
                        txt_trip_baslangic.setText(requestGelen.optString("FromAddress", "-"));
                        txt_trip_bitis.setText(requestGelen.optString("ToAddress", "-"));

                        // A screen destroyed meanwhile opens no socket: its onDestroy has passed and would never close it
                        if(getActivity() == null)
                        {
                            return;
                        }
                        // The socket is created only on the first answer that reaches this point;
                        // later passes reuse it, so each listener is registered once.
                        if(socket == null)
                        {
                            socket = IO.socket(EnumHelper.SOCKET_IP_PORT);
                            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                                @Override
                                public void call(Object... args) {
                                    // On every connect, reconnects included, the socket joins the
                                    // room named by the user token and a trip_update_ room for the
                                    // RequestToken captured from the answer that opened the
                                    // socket; later answers do not change that token.
                                    socket.emit("join", TokenHelper.getToken(context));
                                    try {
                                        if (!requestGelen.getString("RequestToken").equals(null))
                                            socket.emit("join", "trip_update_" + requestGelen.getString("RequestToken"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            socket.on("location", new Emitter.Listener() {
                                @Override
                                public void call(Object... args) {
                                    // Socket.IO calls listeners off the main thread, so map and
                                    // view work is posted to the UI thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // args[1] and args[2] are read as latitude and
                                                // longitude Doubles. Too few args, other types or a
                                                // toMarker still null throw here, and the empty
                                                // catch drops that event.
                                                LatLng taksiLatLng = new LatLng((Double)args[1], (Double)args[2]);
                                                MarkerAnimation.animateMarkerToGB(fromMarker, taksiLatLng, new LatLngInterpolator.Spherical());
                                                // Re-routes from the new taxi position to the
                                                // current target, then refreshes remaining distance
                                                // and time through updateCalculations.
                                                MapHelper.calculateRoute(context, gif, taksiLatLng, toMarker.getPosition(), new MapHelper.RouteCallBack() {
                                                    @Override
                                                    public void onRoutingSuccess(Route route) {
                                                        updateCalculations(route);
                                                    }
                                                });
                                            } catch (Exception ex) { }
                                        }
                                    });
                                }
                            });
                            socket.on("trip_update", new Emitter.Listener() {
                                @Override
                                public void call(Object... args) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // A trip_update push re-reads the whole active
                                                // request with sayi 2, so stage changes such as
                                                // arrival or trip end reach the screen without a
                                                // resume.
                                                activeRequest(2);
                                            } catch (Exception ex) { }
                                        }
                                    });
                                }
                            });
                            socket.connect();
                        }
                    }
                } catch (JSONException e)
                {

                } catch (URISyntaxException e) {

                }
                finally
                {
                    // The loading indicator is released on every path through the try, including
                    // parse errors and the return for a detached activity.
                    LoadingGifHelper.LoadingKapa(gif);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On a failed request the indicator is released and the screen keeps its previous
                // contents.
                LoadingGifHelper.LoadingKapa(gif);
            }
        });
    }

    //Rotadan gelen mesafe ve süreye göre kalan km ve dakika bilgisini güncelleyen metod.
    void updateCalculations(Route route) {
        // Called from route callbacks in status 2 and from socket location updates. Distance is
        // divided by 1000 with truncation and duration by 60 rounded up: 4321 and 305 show 4 km
        // and ceil(5.08) = 6 minutes.
        this.route = route;
        this.distanceValue = route.getDistanceValue();
        this.durationValue = route.getDurationValue();
        Integer distanceKm = (distanceValue / 1000);
        int durationMin = (int) Math.ceil(durationValue / 60.0);
        txt_trip_kalan_sure.setText(String.valueOf(durationMin));
        txt_trip_kalan_km.setText(distanceKm + activity.getResources().getString(R.string.km));

    }


    public void driverDetail()
    {
        // Loads reviews and vehicle photos for the response in responseId; activeRequest calls
        // this on sayi 1 passes, after that field is set.
        WebApiHelper.driverDetail(TokenHelper.getToken(context), responseId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if(!response.getString("code").equals("0"))
                    {
                        ErrorHelper.getErrorString(activity, Integer.valueOf(response.getString("code")),null, true);
                    }
                    else
                    {
                        // Missing review fields take defaults: "-" for text and name, 0 for Point
                        // and ReviewDate.
                        ArrayList<DriverCommentsModel> driverCommentsModelArrayList = new ArrayList<DriverCommentsModel>();
                        JSONArray jsonArray = response.getJSONArray("reviews");
                        for(int i=0; i<jsonArray.length();i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            DriverCommentsModel driverCommentsModel = new DriverCommentsModel();
                            driverCommentsModel.Review = (jsonObject.optString("Review","-"));
                            driverCommentsModel.ClientNameSurname = (jsonObject.optString("ClientNameSurname","-"));
                            driverCommentsModel.Point = (jsonObject.optInt("Point",0));
                            driverCommentsModel.ReviewDate = (jsonObject.optLong("ReviewDate",0));

                            driverCommentsModelArrayList.add(driverCommentsModel);
                        }

                        // A new list replaces the old on each successful answer, so the viewer
                        // below reads the gallery of the latest answer.
                        vehicleGallerys = new ArrayList<String>();
                        JSONArray galleryArray = response.getJSONArray("vehicleGallery");
                        for(int i=0; i<galleryArray.length();i++)
                        {
                            String vehicleImage = galleryArray.getString(i);
                            vehicleGallerys.add(vehicleImage);
                        }

                        // Adapters are attached only when RefreshHelper.isOkey returns true;
                        // otherwise the parsed lists are not shown.
                        if(RefreshHelper.isOkey(activity, context))
                        {
                            DriverCommentsAdapter driverCommentsAdapter = new DriverCommentsAdapter(context, activity, 0, driverCommentsModelArrayList);
                            list_comments_trip.setAdapter(driverCommentsAdapter);
                            // With zero reviews or photos, the lists show emptyElement2 and
                            // emptyElement1 from the layout instead.
                            list_comments_trip.setEmptyView(view.findViewById(R.id.emptyElement2));

                            DriverPhotosAdapter driverPhotosAdapter = new DriverPhotosAdapter(context, activity, 0, vehicleGallerys);
                            grid_vehicle_photos_trip.setAdapter(driverPhotosAdapter);
                            grid_vehicle_photos_trip.setEmptyView(view.findViewById(R.id.emptyElement1));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failure only reaches the base handler; the tabs keep whatever they showed
                // before.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

        // Fresco image viewer

        grid_vehicle_photos_trip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The listener is set at once, but the grid has items only after its adapter is
                // built from vehicleGallerys, so the list is filled by the time an item can be
                // clicked. The viewer opens at the clicked position, with the wait drawable as
                // placeholder and failure image.
                GenericDraweeHierarchyBuilder hierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(getResources())
                        .setFailureImage(R.drawable.wait)
                        .setPlaceholderImage(R.drawable.wait);
                new ImageViewer.Builder(context, vehicleGallerys )
                        .setStartPosition(position)
                        .setCustomDraweeHierarchyBuilder(hierarchyBuilder)
                        .show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // disconnect closes the connection and off() removes every listener, so later socket
        // events no longer reach this fragment's handlers.
        super.onDestroy();
        if (socket != null) {
            socket.disconnect();
            socket.off();
        }
    }
}
