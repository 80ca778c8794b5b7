/*
 * Runs the driver's online screen: it shows a map centred on the device, sends each location
 * update over a Socket.IO connection, and reacts to server events that announce, cancel or confirm
 * a rider request. A "newrider" event fetches the request over HTTP, fills the price pickers and
 * addresses, draws the route and starts a countdown; the driver then sends an offer through
 * ResponseCreate, or the request is dropped through dismissNewRiderContainer. Pending requests
 * live in the static riders list, which outlives any one instance. A "confirm_response" event
 * closes the socket and swaps in the trip screen; if that swap throws, onResume retries it.
 */
package com.torleren.androidDriver.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.shawnlin.numberpicker.NumberPicker;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.entities.RidersModel;
import com.torleren.androidDriver.helpers.AlertHelper;
import com.torleren.androidDriver.helpers.DimensionHelper;
import com.torleren.androidDriver.helpers.EnumHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LatLngInterpolator;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.MapHelper;
import com.torleren.androidDriver.helpers.MarkerAnimation;
import com.torleren.androidDriver.helpers.ResourcesHelper;
import com.torleren.androidDriver.helpers.RippleBackground;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Casts its host to MainActivity in onActivityCreated, so it must be hosted by that activity; it
 * also writes MainActivity's static fragment fields when it opens other screens.
 */
public class OnlineFragment extends Fragment {

    /**
     * Both are set in onActivityCreated, so callbacks that run before that see null; this is why
     * toasts check context first.
     */
    Context context;
    MainActivity activity;
    ImageButton btn_drawer_custom;

    /**
     * Started again on every countdown tick and stopped in dismissNewRiderContainer.
     */
    RippleBackground RippleBackground_;


    /**
     * The new-rider card and the offer panel; the code shows at most one of them at a time, and
     * dismissNewRiderContainer hides both.
     */
    RelativeLayout relalative_layout_new_rider, relalative_layout_teklif_gonder;
    LinearLayout linear_bosluk;
    TextView txt_teklif_sayisi, txt_online_marka, txt_online_plaka, txt_online_oylama_sayisi, txt_online_durum, uyari_yolcu_oy_sayisi, txt_tahmini_fiyat, txt_tahmini_km;
    SimpleRatingBar newRiderRating, onlineVehicleRatingDriver;
    TextView txt_from_adres, txt_to_adres, txt_from_adres2, txt_to_adres2, txt_kalan_sure_new_rider, txt_kalan_sure_teklif;
    ImageView img_back_teklif;
    /**
     * number_picker holds the whole part of the price; number_picker2's value is an index into
     * numbers, whose labels are what it displays.
     */
    NumberPicker number_picker, number_picker2;
    LinearLayout linear_cevirimdisi_ol, linear_teklifler;
    RelativeLayout gif, linear_daire_container;
    SupportMapFragment mapFragment;
    SmartLocation smartLocation;
    /**
     * taximarker is created on the first location update after the view is made; fromMarker and
     * toMarker are reused across requests and only hidden between them.
     */
    Marker taximarker, fromMarker, toMarker;
    GoogleMap googleMap;
    Button btn_teklif_ver;
    ImageView activation_timer_ikon;
    /**
     * One timer per shown request, cancelled in dismissNewRiderContainer.
     */
    CountDownTimer countDownTimer;

    /**
     * taxiLatLng follows every location update; originLatLng is the pickup point and is the route
     * end that ResponseCreate uses for the ETA.
     */
    private LatLng taxiLatLng, originLatLng, targetLatLng;


    /**
     * tahminiOnlukFiyat, maxOnlukFiyat and minOnlukFiyat take the integer parts of the estimated,
     * max and min prices and set the range of number_picker.
     */
    int tahminiOnlukFiyat, maxOnlukFiyat, minOnlukFiyat, gonderilecekOnlukFiyat, gonderilecekBirlikFiyat, tahminiBirlikFiyat, maxBirlikFiyat, minBirlikFiyat;

    /**
     * Read from the arguments in onActivityCreated and sent with "beonline" and with every offer;
     * without arguments it stays null.
     */
    Integer VehicleId;

    Socket socket;

    Ringtone ringtone;

    /**
     * Prices of the most recent request, copied from its RidersModel when it arrives.
     */
    double tahminiTotalFiyat, maxFiyat, minFiyat;
    double gonderilecekTotalFiyat;


    /**
     * Acts as a gate: while true, new "newrider" events are ignored. It is cleared when the card
     * is dismissed or when fetching the request fails.
     */
    boolean waitingForResponse = false;
    /**
     * Type of the request on the card. With 2, tapping the card asks for confirmation and sends
     * the offer straight away; any other value opens the offer panel. Missing types default to 1.
     */
    int lastRequestType = 1;
    /**
     * Token of the request on the card; offers are sent for it, and a cancel only closes the card
     * when its token matches this one.
     */
    String lastRequestToken;
    /**
     * Countdown length in seconds; 60 becomes a 60000 ms timer that ticks each 1000 ms.
     */
    int timerRemainingTime = 60;
    /**
     * Filled from the taxi-to-pickup route in ResponseCreate just before the offer is sent, in
     * seconds and metres as the route library reports them.
     */
    int durationValueJustNearestTaxiEta = 0;
    int distanceValueJustNearestTaxiEta = 0;
    /**
     * Set when the switch to the trip screen throws; onResume clears it and commits the switch
     * again.
     */
    boolean kapaliykenDegistimi = false;
    boolean firstConnect = true;
    /**
     * Labels for number_picker2, first assigned when a request arrives; ResponseCreate reads the
     * label at the picker's index.
     */
    String[] numbers;


    /**
     * Static, so pending requests survive this fragment being recreated. It is created lazily on
     * the first request and stays null until then.
     */
    public static ArrayList<RidersModel> riders;


    /**
     * Static and shared by instances; onCreateView detaches any previous view from its parent
     * before it inflates a new one.
     */
    public static View view;


    public OnlineFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout, binds the views, starts the map asynchronously, and either opens the
     * socket or re-announces the driver on the existing one. Any exception closes the loading
     * overlay, and the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view left from an earlier call may still have a parent, and detaching it keeps the old
        // layout from staying in that parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_online, container, false);
            gif = view.findViewById(R.id.gif);
            linear_cevirimdisi_ol = view.findViewById(R.id.linear_cevirimdisi_ol);
            linear_daire_container = view.findViewById(R.id.linear_daire_container);
            linear_teklifler = view.findViewById(R.id.linear_teklifler);
            linear_bosluk = view.findViewById(R.id.linear_bosluk);

            txt_online_marka = view.findViewById(R.id.txt_online_marka);
            txt_online_oylama_sayisi = view.findViewById(R.id.txt_online_oylama_sayisi);
            txt_online_plaka = view.findViewById(R.id.txt_online_plaka);

            txt_teklif_sayisi = view.findViewById(R.id.txt_teklif_sayisi);
            onlineVehicleRatingDriver = view.findViewById(R.id.onlineVehicleRatingDriver);
            txt_online_durum = view.findViewById(R.id.txt_online_durum);
            btn_drawer_custom = view.findViewById(R.id.btn_drawer_custom);
            relalative_layout_new_rider = view.findViewById(R.id.relalative_layout_new_rider);
            relalative_layout_teklif_gonder = view.findViewById(R.id.relalative_layout_teklif_gonder);
            uyari_yolcu_oy_sayisi = view.findViewById(R.id.uyari_yolcu_oy_sayisi);
            txt_tahmini_fiyat = view.findViewById(R.id.txt_tahmini_fiyat);
            txt_tahmini_km = view.findViewById(R.id.txt_tahmini_km);
            newRiderRating = view.findViewById(R.id.newRiderRating);
            txt_from_adres = view.findViewById(R.id.txt_from_adres);
            txt_to_adres = view.findViewById(R.id.txt_to_adres);
            txt_from_adres2 = view.findViewById(R.id.txt_from_adres2);
            txt_to_adres2 = view.findViewById(R.id.txt_to_adres2);
            txt_kalan_sure_new_rider = view.findViewById(R.id.txt_kalan_sure_new_rider);
            txt_kalan_sure_teklif = view.findViewById(R.id.txt_kalan_sure_teklif);
            activation_timer_ikon = view.findViewById(R.id.activation_timer_ikon);
            RippleBackground_ = view.findViewById(R.id.RippleBackground_);
            img_back_teklif = view.findViewById(R.id.img_back_teklif);
            btn_teklif_ver = view.findViewById(R.id.btn_teklif_ver);
            number_picker = view.findViewById(R.id.number_picker);
            number_picker2 = view.findViewById(R.id.number_picker2);

            txt_from_adres.setSelected(true);
            txt_to_adres.setSelected(true);
            txt_from_adres2.setSelected(true);
            txt_to_adres2.setSelected(true);

            // A new map fragment replaces the container each time the view is made; googleMap
            // stays null until onMapReady runs.
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.onlineDriverMapFragment, mapFragment).commit();
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap map) {
                    final LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                    // The prompt appears when either provider is off. It closes the loading
                    // overlay so the dialog can be used, and map setup carries on regardless.
                    if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Holo_Dialog_NoActionBar);
                        builder.setTitle(R.string.gps_not_found_title);  // GPS not found
                        builder.setMessage(R.string.gps_not_found_message2); // Want to enable?
                        builder.setPositiveButton(R.string.open_gps2,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface paramDialogInterface,
                                                        int paramInt) {
                                        getActivity().startActivity(
                                                new Intent(
                                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        LoadingGifHelper.LoadingKapa(gif);
                    }
                    googleMap = map;
                    // Insets the map by 10dp left, 116dp top, 0 right and 64dp bottom, converted
                    // to pixels, so camera centring and map controls work within that inner area.
                    googleMap.setPadding((int) DimensionHelper.pixelFromDp(getContext(), 10), (int) DimensionHelper.pixelFromDp(getContext(), 116), 0, (int) DimensionHelper.pixelFromDp(getContext(), 64));
                    // Location updates start only after the map exists, so googleMap is normally
                    // set when the listener runs.
                    smartLocation = new SmartLocation.Builder(getContext()).logging(true).build();
                    smartLocation.location().start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            // Only the first update after initialLocation was cleared centres the
                            // camera at zoom 16, creates the taxi marker and closes the overlay;
                            // every update, the first included, then goes to updateDriverLocation.
                            if (initialLocation == null && googleMap != null) {
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
                                taxiLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                taximarker = MapHelper.addMarker(googleMap, taxiLatLng, R.drawable.marker_taxi_map);
                                initialLocation = location;
                                LoadingGifHelper.LoadingKapa(gif);
                            } else if (googleMap == null) {
                                Log.d("OnlineFragment", "location before the map is ready");
                            }
                            updateDriverLocation(location);
                        }
                    });
                }
            });

            // A socket is built once per instance; on the first call, "beonline" is sent from the
            // connect handler, not from here.
            if (socket == null) {
                StartSocket();
            } else {
                // The view is made again (back from another screen): the socket stays, the next fix
                // closes the overlay and marks the new map, and the status comes again.
                initialLocation = null;
                socket.emit("beonline", TokenHelper.getToken(context), VehicleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (gif != null) {
                LoadingGifHelper.LoadingKapa(gif);
            }

        }
        return view;
    }


    /**
     * Takes vehicle details from the arguments into the header and connects every click and key
     * handler. It runs after onCreateView, so the views bound there already exist.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        context = getContext();
        Bundle b = getArguments();

        // Expected keys are VehicleId, Alias, PlateNumber, ReviewCount and Rating; without a
        // bundle the header stays empty.
        if (b != null) {
            VehicleId = b.getInt("VehicleId");
            txt_online_marka.setText(b.getString("Alias"));
            txt_online_plaka.setText(b.getString("PlateNumber"));
            // With ReviewCount 12 this shows "(12 " followed by the oylama string and ")".
            txt_online_oylama_sayisi.setText("(" + b.getInt("ReviewCount") + " " + activity.getResources().getString(R.string.oylama) + ")");
            onlineVehicleRatingDriver.setRating((float) b.getDouble("Rating"));

        }

        // The root view only gets key events while it is focusable and focused; the back key is
        // caught here so that leaving this screen goes through ReturnOfflinePageByConfirm.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ReturnOfflinePageByConfirm();
                    // Only ACTION_DOWN is consumed; the matching up event returns false.
                    return true;
                }
                return false;
            }
        });

        linear_cevirimdisi_ol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReturnOfflinePageByConfirm();
            }
        });
        linear_teklifler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offers screen replaces the whole main container and joins the back stack, so
                // back returns here; the instance is kept in MainActivity's static field.
                MainActivity.offersDriverFragment = new OffersDriverFragment();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, MainActivity.offersDriverFragment).addToBackStack("offerDriverFragmentTag").commit();
            }
        });


        btn_drawer_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
                // The drawer opens from the right edge.
                drawer.openDrawer(Gravity.RIGHT);

            }
        });
        relalative_layout_new_rider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For type 2 the dialog has two outcomes: one drops the request through
                // didRemoveResponse, and the other hides the card and sends the offer at the
                // current picker values without showing the offer panel.
                if (lastRequestType == 2) {

                    AlertHelper.twoOptionsForResponse(context, R.string.talep_kabulu_eminmisin, R.string.iptal, R.string.evet, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            didRemoveResponse(lastRequestToken);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            relalative_layout_new_rider.setVisibility(View.GONE);
                            ResponseCreate();
                        }
                    });


                } else {
                    // For other types the card is swapped for the offer panel, where the driver
                    // picks a price and sends it with btn_teklif_ver.
                    relalative_layout_teklif_gonder.setVisibility(View.VISIBLE);
                    relalative_layout_new_rider.setVisibility(View.GONE);
                }
            }
        });

        btn_teklif_ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResponseCreate();
            }
        });

        img_back_teklif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving the offer panel discards the request with durum 2, which also drops the
                // newest entry from riders.
                dismissNewRiderContainer(2);
            }
        });


    }

    /**
     * Every exit goes through activity.onBackPressed; the confirmation dialog only appears while
     * riders holds at least one entry.
     */
    public void ReturnOfflinePageByConfirm() {
        if (riders != null && riders.size() > 0) {
            AlertHelper.confirm(context, R.string.dikkat, R.string.bekleyen_teklifler_silinecek, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    activity.onBackPressed();


                }
            });
        } else {
            activity.onBackPressed();

        }
    }

    /**
     * Computes the route from the taxi to the pickup point, then posts the offer with the chosen
     * price, the route's duration and distance, the taxi position and VehicleId. The loading
     * overlay opened here is closed on each HTTP outcome.
     */
    public void ResponseCreate() {

        LoadingGifHelper.LoadingAc(gif);
        MapHelper.calculateRoute(context, gif, taxiLatLng, originLatLng, new MapHelper.RouteCallBack() {
            @Override
            public void onRoutingSuccess(Route route) {
                durationValueJustNearestTaxiEta = route.getDurationValue();
                distanceValueJustNearestTaxiEta = route.getDistanceValue();


      // numbers is assigned when a request arrives, and the card that leads here is only shown
      // after that.
      String selected = numbers[number_picker2.getValue()];



             // The price is built from text: picker value 45 with index 2 gives "45.50", which
             // parses to 45.5, and index 1 gives "45.25".
             WebApiHelper.ResponseCreate(TokenHelper.getToken(context), lastRequestToken, Double.parseDouble(number_picker.getValue()+"."+selected), durationValueJustNearestTaxiEta, distanceValueJustNearestTaxiEta, taxiLatLng.latitude, taxiLatLng.longitude, VehicleId, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            // Code "0" means success. Any other code is shown through ErrorHelper
                            // and the card stays open, so the driver can try again before the
                            // countdown ends.
                            if (!(response.getString("code").equals("0"))) {
                                ErrorHelper.getErrorString(OnlineFragment.this.getContext(), Integer.valueOf(response.getString("code")), null, true);
                                if (gif != null) {
                                    LoadingGifHelper.LoadingKapa(gif);
                                }
                            } else {
                                // durum 1 keeps the request in riders, so it stays counted as a
                                // pending offer; the badge is refreshed next.
                                dismissNewRiderContainer(1);
                                updateRequestCount();
                                LoadingGifHelper.LoadingKapa(gif);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (gif != null) {
                                LoadingGifHelper.LoadingKapa(gif);
                            }
                           if(context != null) Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (gif != null) {
                            LoadingGifHelper.LoadingKapa(gif);
                        }
                        if(context != null) Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failure with a plain-text body reuses the JSON failure path with a
                        // null body, so both get the same cleanup.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }
                });
            }  // {Calcuate route ends here}
        });


    }


    /**
     * Builds the socket, registers every event handler and only then connects, so events that
     * arrive right after connecting have a handler. Each handler moves to the UI thread with
     * runOnUiThread, because it touches views.
     */
    public void StartSocket() {
        try {
            socket = IO.socket(EnumHelper.SOCKET_IP_PORT);


            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sent on every connect with the stored token and VehicleId, so a
                            // connection that is made again announces the driver again.
                            socket.emit("beonline", TokenHelper.getToken(context), VehicleId);
                        }
                    });


                }

            }).on("online", new Emitter.Listener() {
                @Override
                public void call(Object... args) {


                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txt_online_durum.setText(getActivity().getResources().getString(R.string.cevirimici));
                            txt_online_durum.setTextColor(getActivity().getResources().getColor(R.color.resim_buyut_color));
                            // Sends the first known position right after the server confirms;
                            // before any location update initialLocation is null, and
                            // updateDriverLocation ignores null.
                            updateDriverLocation(initialLocation);

                        }
                    });
                }
            }).on("beingonlineerror", new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // args[0] is looked up as the string resource named "error_" plus that
                            // value; for 5 this is "error_5", and "" is passed as the default.
                            // Closing the dialog leaves the screen.
                            if (args.length > 0) {
                                AlertHelper.alertRedirectWithoutCancel(context, R.string.app_name, ResourcesHelper.getResourcesString(context, "error_" + args[0], ""), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.onBackPressed();
                                    }
                                });

                            }

                        }
                    });
                }
            }).on("newrider", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Only one request is handled at a time; events that arrive while one
                            // is being fetched or shown are dropped, not queued.
                            if (waitingForResponse == false) {
                                waitingForResponse = true;

                                // The event's first argument is the request token used to fetch
                                // its details.
                                final String requestToken = String.valueOf(args[0]);
                                WebApiHelper.getRequest(TokenHelper.getToken(getContext()), requestToken, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        super.onSuccess(statusCode, headers, response);

                                        try {
                                            // A non-zero code clears the gate so that the next
                                            // request can be shown.
                                            if (!(response.getString("code").equals("0"))) {
                                                waitingForResponse = false;
                                                ErrorHelper.getErrorString(OnlineFragment.this.getContext(), Integer.valueOf(response.getString("code")), null, true);
                                                if (gif != null) {
                                                    LoadingGifHelper.LoadingKapa(gif);
                                                }
                                            } else {
                                                try {
                                                    JSONObject request = response.getJSONObject("request");
                                                    // Created lazily on the first request that succeeds.
                                                    if (riders == null) riders = new ArrayList<RidersModel>();
                                                    RidersModel ridersModel = new RidersModel();

                                                    // Missing fields fall back to 0, to "" or, for
                                                    // RequestType, to 1.
                                                    ridersModel.EstimatedPrice = request.optDouble("EstimatedPrice", 0);
                                                    ridersModel.FromAddress = request.optString("FromAddress", "");
                                                    ridersModel.ToAddress = request.optString("ToAddress", "");
                                                    ridersModel.MaxPrice = request.optDouble("MaxPrice", 0);
                                                    ridersModel.MinPrice = request.optDouble("MinPrice", 0);
                                                    ridersModel.UserRating = request.optDouble("UserRating", 0);
                                                    ridersModel.requestToken = request.optString("RequestToken", "");
                                                    ridersModel.UserRatingCount = request.optInt("UserRatingCount", 0);
                                                    ridersModel.Currency = request.optString("Currency", "");
                                                    ridersModel.FromLat = request.optDouble("FromLat", 0);
                                                    ridersModel.FromLng = request.optDouble("FromLng", 0);
                                                    ridersModel.ToLat = request.optDouble("ToLat", 0);
                                                    ridersModel.ToLng = request.optDouble("ToLng", 0);
                                                    ridersModel.EstimatedDistance = request.optDouble("EstimatedDistance", 0);
                                                    ridersModel.RequestType = request.optInt("RequestType", 1);


                                                    //2 çağrı düşmesiyle beraber tahmini fiyat güncelleme
                                                    tahminiTotalFiyat = ridersModel.EstimatedPrice;
                                                    maxFiyat = ridersModel.MaxPrice;
                                                    minFiyat = ridersModel.MinPrice;


                                                    //number pickerda gözükecek tahmini, maximum ve minimum fiyatları hesaplama Start
                                                    String[] tahminiFiyatParcalari = ("" + tahminiTotalFiyat).split("\\.");
                                                    // Takes the integer part by splitting the decimal
                                                    // text: 37.8 becomes "37.8", then "37", then 37.
                                                    tahminiOnlukFiyat = Integer.parseInt(tahminiFiyatParcalari[0]);

                                                    String[] maxFiyatParcalari = Double.toString(maxFiyat).split("\\.");
                                                    maxOnlukFiyat = Integer.parseInt(maxFiyatParcalari[0]);

                                                    String[] minFiyatParcalari = Double.toString(minFiyat).split("\\.");
                                                    minOnlukFiyat = Integer.parseInt(minFiyatParcalari[0]);

                                                    // With min 30.5, max 45.2 and estimate 37.8 the
                                                    // picker spans 30 to 45 and starts at 37.
                                                    number_picker.setMinValue(minOnlukFiyat);
                                                    number_picker.setMaxValue(maxOnlukFiyat);
                                                    number_picker.setValue(tahminiOnlukFiyat);

                                                    number_picker2.setWrapSelectorWheel(false);


                                                    // number_picker2 takes values 0 to 3 and displays
                                                    // the labels in numbers; wrapping is off, so it
                                                    // stops at both ends.
                                                    numbers = new String[]{"0", "25", "50", "75"};
                                                    number_picker2.setMinValue(0);
                                                    number_picker2.setMaxValue(numbers.length - 1);
                                                    number_picker2.setDisplayedValues(numbers);
                                                    number_picker2.setWrapSelectorWheel(false);

                                                    number_picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                                                        @Override
                                                        public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                                                            Log.d("OnlineFragment", String.valueOf(numberPicker.getValue()));

                                                        }
                                                    });
                                                    //number pickerda gözükecek tahmini, maximum ve minimum fiyatları hesaplama End


                                                    uyari_yolcu_oy_sayisi.setText("(" + String.valueOf(ridersModel.UserRatingCount) + " " + getActivity().getResources().getString(R.string.oylama) + ")");
                                                    newRiderRating.setRating((float) ridersModel.UserRating);

                                                    // txt_cost is a format string filled with the
                                                    // currency and the estimated price.
                                                    txt_tahmini_fiyat.setText(getActivity().getString(R.string.txt_cost, ridersModel.Currency, ridersModel.EstimatedPrice));


                                                    // EstimatedDistance is divided by 1000 and shown
                                                    // with at most one decimal: 12345 gives "12.3 km"
                                                    // and 12000 gives "12 km".
                                                    double km = ridersModel.EstimatedDistance / 1000;
                                                    DecimalFormat df = new DecimalFormat("#.#");

                                                    txt_tahmini_km.setText(df.format(km) + " km");
                                                    txt_from_adres.setText(ridersModel.FromAddress);
                                                    txt_to_adres.setText(ridersModel.ToAddress);

                                                    txt_from_adres2.setText(ridersModel.FromAddress);
                                                    txt_to_adres2.setText(ridersModel.ToAddress);

                                                    // From here on, taps on the card, offers and cancel
                                                    // checks all refer to this request.
                                                    lastRequestToken = ridersModel.requestToken;
                                                    lastRequestType = ridersModel.RequestType;


                                                    // The request is stored before any offer is sent; if
                                                    // it lapses, durum 2 removes the last entry, and the
                                                    // gate keeps any other request from being added in
                                                    // between.
                                                    riders.add(ridersModel);

                                                    // Spins the timer icon from 360 to 0 degrees about
                                                    // its centre, once per second, until it is replaced
                                                    // or cleared.
                                                    Animation rotate = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                                    rotate.setDuration(1000);
                                                    rotate.setRepeatCount(Animation.INFINITE);
                                                    rotate.setRepeatMode(Animation.RESTART);
                                                    activation_timer_ikon.setAnimation(rotate);


                                                    //Creating new voice Settings
                                                    Uri notification = Uri.parse("android.resource://com.torleren.androidDriver/raw/bip");
                                                    // The sound is a raw resource of the app's own
                                                    // package; it plays on every countdown tick and is
                                                    // stopped on dismiss.
                                                    ringtone = RingtoneManager.getRingtone(getActivity(), notification);


                                                    // Counts down timerRemainingTime seconds; each tick
                                                    // shows the whole seconds left on both the card and
                                                    // the offer panel, and the end drops the request
                                                    // with durum 2.
                                                    countDownTimer = new CountDownTimer(timerRemainingTime * 1000, 1000) {
                                                        public void onTick(long millisUntilFinished) {

                                                            txt_kalan_sure_new_rider.setText(String.format("%d", millisUntilFinished / 1000));
                                                            txt_kalan_sure_teklif.setText(String.format("%d", millisUntilFinished / 1000));
                                                            // Called on every tick, not only the first.
                                                            RippleBackground_.startRippleAnimation();
                                                            try {
                                                                ringtone.play();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                        }

                                                        public void onFinish() {
                                                            dismissNewRiderContainer(2);
                                                        }
                                                    };


                                                    countDownTimer.start();

                                                    originLatLng = new LatLng(ridersModel.FromLat, ridersModel.FromLng);
                                                    targetLatLng = new LatLng(ridersModel.ToLat, ridersModel.ToLng);

                                                    fromMarker = MapHelper.addMarker(googleMap, 1, originLatLng, fromMarker, toMarker);
                                                    toMarker = MapHelper.addMarker(googleMap, 2, targetLatLng, fromMarker, toMarker);

                                                    // Made visible again because
                                                    // dismissNewRiderContainer only hides these markers.
                                                    toMarker.setVisible(true);
                                                    fromMarker.setVisible(true);


                                                    // Draws the route from pickup to destination and
                                                    // zooms to it; nothing else happens when routing
                                                    // succeeds.
                                                    MapHelper.drawRouteWithZoom(getContext(), googleMap, originLatLng, targetLatLng, taximarker, new MapHelper.RouteCallBack() {
                                                        @Override
                                                        public void onRoutingSuccess(Route route) {

                                                        }


                                                    });
                                                    // Joining the "newrider_" plus token room is how the
                                                    // driver takes part in this request on the socket;
                                                    // didRemoveResponse leaves the same room.
                                                    relalative_layout_new_rider.setVisibility(View.VISIBLE);
                                                    socket.emit("join", "newrider_" + requestToken);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // A parse failure clears the gate so the next
                                                    // request can be shown.
                                                    waitingForResponse = false;
                                                    if (gif != null) {
                                                        LoadingGifHelper.LoadingKapa(gif);
                                                    }
                                                    if(context != null) Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            waitingForResponse = false;
                                            if (gif != null) {
                                                LoadingGifHelper.LoadingKapa(gif);
                                            }
                                            if(context != null) Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        super.onFailure(statusCode, headers, throwable, errorResponse);
                                        waitingForResponse = false;
                                        if (gif != null) {
                                            LoadingGifHelper.LoadingKapa(gif);
                                        }
                                        if(context != null) Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                                    }
                                });


                            }


                        }
                    });

                }

            }).on("newrider_cancel", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // args[0] is the token of the cancelled request.
                            didRemoveResponse(String.valueOf(args[0]));
                        }
                    });
                }

            }).on("confirm_response", new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String tripToken = String.valueOf(args[0]);
                            // Pending requests are cleared because the trip replaces them.
                            if (riders != null) {
                                riders.clear();
                            }
                            MainActivity.tripDriverFragment = new TripDriverFragment();
                            try {
                                // The socket is closed and the map reference dropped before the
                                // switch. The whole back stack is popped, so back from the trip
                                // screen does not return here.
                                SocketBaglantisiniKapat();
                                initialLocation = null;
                                mapFragment = null;
                                activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, MainActivity.tripDriverFragment).addToBackStack("tripDriverFragmentTag").commit();

                            } catch (Exception e) {
                                // A fragment commit throws once the activity has saved its state;
                                // the flag lets onResume make the switch later.
                                kapaliykenDegistimi = true;
                            }

                        }
                    });
                }
            }).on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both disconnect and error only change the status text; if the socket
                            // connects again, the connect handler sends "beonline" again.
                            txt_online_durum.setText(getActivity().getResources().getString(R.string.cevirimdisi));
                            txt_online_durum.setTextColor(getActivity().getResources().getColor(R.color.delete_image_color));
                        }
                    });
                }

            }).on("error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txt_online_durum.setText(getActivity().getResources().getString(R.string.cevirimdisi));
                            txt_online_durum.setTextColor(getActivity().getResources().getColor(R.color.delete_image_color));
                        }
                    });
                }
            });
            socket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // An invalid socket address ends setup: the overlay is closed and a toast shown.
            if (gif != null) {
                LoadingGifHelper.LoadingKapa(gif);
            }
            if(context != null) Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * initialLocation is the first location since the view was made; null means the next update
     * recentres the map and creates a new taxi marker. lastLocation is the previous update, used
     * for the bearing.
     */
    private Location initialLocation;
    Location lastLocation;

    /**
     * Records the position, works out the bearing from the previous update, sends both over the
     * socket and animates the taxi marker. Called from the location listener and from the "online"
     * handler.
     */
    public void updateDriverLocation(Location loc) {

        // Null arrives from the "online" handler before any location is known and is ignored.
        if (loc != null) {
            LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            taxiLatLng = latLng;
            double bearing = 0;
            // bearingTo returns -180 to 180 degrees, which is shifted into 0 to 360: -90 becomes
            // 270. The first update keeps bearing 0 and does not move the camera here, since the
            // location listener already centred it.
            if (lastLocation != null) {
                bearing = lastLocation.bearingTo(loc);
                if (bearing < 0) {
                    bearing = 360 + bearing;
                }
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            }


            // The payload carries latitude, longitude, token and bearing.
            JSONObject data = new JSONObject();
            try {
                data.put("latitude", loc.getLatitude());
                data.put("longitude", loc.getLongitude());
                data.put("token", TokenHelper.getToken(getContext()));
                data.put("bearing", bearing);
                socket.emit("location_update", data);
            } catch (JSONException e) {
                e.printStackTrace();
                if (gif != null) {
                    LoadingGifHelper.LoadingKapa(gif);
                }
                if(context != null) Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();

            }
            // Stored after sending, so the next call works out its bearing from this update.
            lastLocation = loc;

            // Skipped until the taxi marker exists; after that the marker glides along a spherical
            // path and turns to the bearing.
            if (taximarker != null) {
                MarkerAnimation.animateMarkerToGB(taximarker, latLng, new LatLngInterpolator.Spherical());
                MarkerAnimation.rotateMarker(taximarker, (float) bearing, googleMap);
            }
        }

    }

    /**
     * Removes the request from riders, refreshes the badge and leaves the request's room; the card
     * closes only when it shows this same request.
     */
    public void didRemoveResponse(String requestToken) {
        for (int i = 0; i < riders.size(); i++) {
            if (riders.get(i).requestToken.equals(requestToken)) {
                riders.remove(i);
            }
        }

        updateRequestCount();
        socket.emit("leave", "newrider_" + requestToken);

        if (requestToken.equals(lastRequestToken)) {
            // durum 1 here, since the entry has already been removed above and durum 2 would
            // remove another.
            dismissNewRiderContainer(1);
        }

    }

    /**
     * riders is static and can change while another screen is shown, so the badge is refreshed
     * each time this screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateRequestCount();
        // Finishes a trip-screen switch that threw while the activity had saved its state.
        if (kapaliykenDegistimi) {
            kapaliykenDegistimi = false;
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, MainActivity.tripDriverFragment).addToBackStack("tripDriverFragmentTag").commit();
        }

    }

    /**
     * Shows the pending count: 0 hides the badge and shows the spacer, while 3 shows "3" and
     * shakes the badge, which it does on every call with entries. A null list leaves the views as
     * they are.
     */
    public void updateRequestCount() {

        if (riders != null) {
            if (riders.size() == 0) {
                linear_teklifler.setVisibility(View.GONE);
                linear_bosluk.setVisibility(View.VISIBLE);
            } else {
                linear_teklifler.setVisibility(View.VISIBLE);
                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.anim_shake);
                linear_teklifler.startAnimation(shake);
                linear_bosluk.setVisibility(View.GONE);
            }
            txt_teklif_sayisi.setText(String.valueOf(riders.size()));
        }


    }

    /**
     * Resets the screen to idle: opens the gate, hides both overlays, stops ripple, route, timer
     * and sound, and recentres on the taxi. durum 1 keeps riders as is; durum 2 also drops its
     * last entry.
     */
    public void dismissNewRiderContainer(int durum) {
        waitingForResponse = false;
        relalative_layout_new_rider.setVisibility(View.GONE);
        relalative_layout_teklif_gonder.setVisibility(View.GONE);
        RippleBackground_.stopRippleAnimation();
        // ClearRoute is called statically, with no map or route passed in.
        MapHelper.ClearRoute();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (ringtone != null) {
            ringtone.stop();
        }


        // The markers are hidden rather than removed so the next request can reuse them.
        if (toMarker != null && fromMarker != null) {
            toMarker.setVisible(false);
            fromMarker.setVisible(false);
        }

        if (googleMap != null && taxiLatLng != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(taxiLatLng));
        }

        // durum 2: the offer was dropped, so the last pending rider is removed
        if(durum == 2) {
            if(riders != null && riders.size() > 0) riders.remove((riders.size()-1));
        }

    }

    /**
     * Stops location updates, then removes every socket handler before disconnecting, so the
     * disconnect handler does not run for this fragment; the final dismiss cancels the timer and
     * the sound.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smartLocation != null) {
            smartLocation.location().stop();
        }
        socket.off();
        socket.disconnect();
        dismissNewRiderContainer(1);
    }

    /**
     * The same socket teardown as onDestroy without stopping location updates; used when a trip is
     * confirmed.
     */
    public void SocketBaglantisiniKapat() {
        socket.off();
        socket.disconnect();
    }

}
