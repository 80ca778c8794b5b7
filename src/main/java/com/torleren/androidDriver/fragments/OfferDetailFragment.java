/*
 * Shows a driver's details for the id passed in the fragment arguments. The name, brand, plate,
 * time-distance, price, rating and profile photo come straight from the arguments. A driverDetail
 * request then fills a map with the vehicle position, a comments tab, a vehicle photo tab and the
 * favorite icon. onCreateView wires everything in one pass, and the request handler, photo grid,
 * dialog button and favorite icon later share the fields it fills: responseSmall, vehicleGallerys,
 * DriverId, favori_sofor and googleMap. The map and the request load in parallel, so the handler
 * waits for the map before it draws.
 */
package com.torleren.androidDriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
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
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.MapHelper;
import com.torleren.androidDriver.helpers.RefreshHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferDetailFragment extends Fragment {
    @BindView(R.id.imgDriverPP) ImageView imgDriverPP;
    @BindView(R.id.img_offer_detail_favori_sofor) ImageView img_offer_detail_favori_sofor;
    @BindView(R.id.txt_teklif_isim) TextView txt_teklif_isim;
    @BindView(R.id.txt_teklif_marka) TextView txt_teklif_marka;
    @BindView(R.id.txt_teklif_plaka) TextView txt_teklif_plaka;
    @BindView(R.id.txt_teklif_durum) TextView txt_teklif_durum;
    @BindView(R.id.txt_teklif_sure_mesafe) TextView txt_teklif_sure_mesafe;
    @BindView(R.id.txt_teklif_fiyat) TextView txt_teklif_fiyat;
    @BindView(R.id.ratingDriver)    SimpleRatingBar ratingDriver;
    @BindView(R.id.list_comments) ListView list_comments ;
    @BindView(R.id.grid_vehicle_photos) GridView grid_vehicle_photos;
    @BindView(R.id.gif) RelativeLayout gif;
    @BindView(R.id.image_content) RelativeLayout image_content;
    @BindView(R.id.img_buyuk_foto) ImageView img_buyuk_foto;
    @BindView(R.id.showDialog) Button showDialog;
    @BindView(R.id.emptyElement1) TextView emptyElement1;
    @BindView(R.id.emptyElement2) TextView emptyElement2;

    /**
     * Both fields are set again on every onCreateView, and the callbacks below read them when they
     * run, not when they are registered.
     */
    MainActivity activity;
    Context context;

    /**
     * Reassigned on every onCreateView, so an old layout is never reused; a fresh one is inflated
     * each time.
     */
    public View view;
    /**
     * Holds the "response" object of the last successful detail reply and stays null until then,
     * which the dialog button checks.
     */
    public JSONObject responseSmall;
    /**
     * Photo URLs from the latest reply, null before it. The grid listener reads this field at
     * click time, and the grid only has items once an adapter built from this same list is set.
     */
    ArrayList<String> vehicleGallerys = null;
    SupportMapFragment mapFragment;
    GoogleMap googleMap;
    private LatLng taksiLatLng;
    /**
     * The favorite state the icon currently shows; it is set from IsFavorited and flipped on each
     * tap before the server answers.
     */
    boolean favori_sofor=false;
    /**
     * Set from the reply's DriverId, or 0 when that key is absent, and sent by both favorite
     * requests.
     */
    Integer DriverId;
    /**
     * A new adapter is built on each successful reply that passes RefreshHelper.isOkey.
     */
    DriverPhotosAdapter driverPhotosAdapter;

    /**
     * Runs each time the view is created, and each run starts a new map fragment and a new detail
     * request. If setup throws, it returns whatever view was inflated before the failure.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view inflated by an earlier call may still be attached to its old parent; it is
        // detached before a new one is inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // The cast needs the host to be a MainActivity, and it runs before the try below, so a
        // different host throws out of this method.
        activity = (MainActivity) getActivity();
        context = getContext();

        try {
            // attachToRoot is false because the container adds the returned view itself.
            view = inflater.inflate(R.layout.fragment_offer_detail, container, false);
            // Binding must follow the inflate, since it looks up every @BindView id in this view;
            // a missing id throws and ends in the catch at the bottom.
            ButterKnife.bind(this, view);

            //Tab tasarım kısmı
            final TabHost tabHost = (TabHost) view.findViewById(R.id.tabHost);
            // setup() must run before addTab when the TabHost is found by id rather than supplied
            // by a TabActivity.
            tabHost.setup();

            // The tags "fotograflar" and "tab2" reach onTabChanged as tabId, but the listener
            // ignores them and uses the current tab view.
            TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("fotograflar");
            tabSpec1.setContent(R.id.tab1);
            tabSpec1.setIndicator(getResources().getString(R.string.fotograflar), null);
            tabHost.addTab(tabSpec1);

            TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("tab2");
            tabSpec2.setContent(R.id.tab2);
            tabSpec2.setIndicator(getResources().getString(R.string.yorumlar), null);
            tabHost.addTab(tabSpec2);

            // Initial tab backgrounds: first tab active, second tab default
            tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_active_border);   // tab1
            // Indexes 0 and 1 follow the order of the two addTab calls. These lines paint the
            // starting state, because the listener below is attached only after both tabs exist.
            tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_default_border);  // tab2

            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    // Background of inactive tabs(Reset to inactive)
                    for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
                        tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_default_border);

                    // Background of active tab (On select on tab)
                    tabHost.getCurrentTabView().setBackgroundResource(R.drawable.tab_active_border);
                }
            });


            // Stays 0 when no arguments are passed, and 0 is then sent to the detail request as
            // the offer id.
            Integer responseId = 0;
            //Gelen bilgileri yerleştir işlemi
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // A bundle without "Id" also falls back to 0.
                responseId = bundle.getInt("Id", 0);

                // Loads the profile URL center-cropped at 250 by 250, showing profil_yok when the
                // load fails.
                Glide.with(activity).load(bundle.getString("DriverProfileImage"))
                        .override(250, 250)
                        .centerCrop()
                        .error(R.drawable.profil_yok)
                        .crossFade()
                        .into(imgDriverPP);

                // getString gives null for a missing key, and setText shows null as empty text.
                txt_teklif_isim.setText(bundle.getString("NameSurname"));
                txt_teklif_marka.setText(bundle.getString("Alias"));
                txt_teklif_plaka.setText(bundle.getString("PlateNumber"));
                txt_teklif_sure_mesafe.setText(bundle.getString("sure_mesafe"));
                txt_teklif_fiyat.setText(bundle.getString("fiyat"));
                // getDouble defaults to 0.0, so a missing rating shows as zero stars; the cast
                // narrows it to the float the bar takes.
                ratingDriver.setRating((float) bundle.getDouble("Rating"));
            }

            // Whatever sits in offerdetailMapFragment is replaced by this new map fragment on
            // every onCreateView.
            mapFragment = SupportMapFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.offerdetailMapFragment, mapFragment).commit();
            // googleMap stays null until this callback runs on the main thread.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gMap) {
                    googleMap = gMap;
                    // Padding is given in dp and converted to pixels: 10 left, 116 top, 0 right
                    // and 64 bottom. This moves the camera centre and the map controls away from
                    // those edges.
                    googleMap.setPadding((int) DimensionHelper.pixelFromDp(context, 10), (int) DimensionHelper.pixelFromDp(context, 116), 0, (int) DimensionHelper.pixelFromDp(context, 64));
                }
            });


            // The request and the map load run independently, so googleMap can still be null when
            // this response arrives; the camera and marker calls below need the map, so such a
            // response waits for it.
            WebApiHelper.driverDetail(TokenHelper.getToken(context), responseId, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (googleMap == null) {
                        // The deferred call ignores gMap and re-enters onSuccess with the same
                        // reply. That call checks googleMap again and defers once more if the
                        // first map callback has not stored it yet.
                        final JsonHttpResponseHandler answer = this;
                        mapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap gMap) {
                                answer.onSuccess(statusCode, headers, response);
                            }
                        });
                        return;
                    }
                    try {
                        // Any code other than "0" goes to ErrorHelper and nothing on screen
                        // changes. A non-numeric code makes Integer.valueOf throw
                        // NumberFormatException, which is not a JSONException.
                        if(!response.getString("code").equals("0")){
                            ErrorHelper.getErrorString(activity, Integer.valueOf(response.getString("code")), null, true);
                        }else{
                            //yorumlar
                            ArrayList<DriverCommentsModel> driverCommentsModelArrayList = new ArrayList<>();
                            // getJSONArray throws when "reviews" is missing, so the reply ends in
                            // the toast below. A missing field inside one review instead falls
                            // back to "-" or 0.
                            JSONArray jsonArray = response.getJSONArray("reviews");
                            for(int i = 0; i<jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                DriverCommentsModel driverCommentsModel = new DriverCommentsModel();
                                driverCommentsModel.Review = jsonObject.optString("Review", "-");
                                driverCommentsModel.ClientNameSurname = jsonObject.optString("ClientNameSurname", "-");
                                driverCommentsModel.Point = jsonObject.optInt("Point", 0);
                                driverCommentsModel.ReviewDate = jsonObject.optLong("ReviewDate", 0);

                                driverCommentsModelArrayList.add(driverCommentsModel);
                            }

                            //Lİste ekle
                            vehicleGallerys = new ArrayList<String>();
                            JSONArray galleryArray = response.getJSONArray("vehicleGallery");
                            for (int i = 0; i < galleryArray.length(); i++) {
                                String vehicleImage = galleryArray.getString(i); // Link
                                vehicleGallerys.add(vehicleImage);
                            }

                            // getJSONObject also throws when "response" is absent. In that case
                            // reviews and gallery are parsed but nothing is shown.
                            responseSmall =response.getJSONObject("response");

                            // optInt and optBoolean default to 0 and false, so a reply without
                            // these keys shows the favori2 icon.
                            DriverId=responseSmall.optInt("DriverId",0);
                            favori_sofor=responseSmall.optBoolean("IsFavorited",false);
                            if( favori_sofor){
                                img_offer_detail_favori_sofor.setImageResource(R.drawable.favori1);
                            }else {
                                img_offer_detail_favori_sofor.setImageResource(R.drawable.favori2);
                            }

                            //Harita işlemi
                            double VehicleLat = responseSmall.optDouble("VehicleLat", 0);
                            double VehicleLng = responseSmall.optDouble("VehicleLng", 0);
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(VehicleLat, VehicleLng), 16));
                            taksiLatLng = new LatLng(VehicleLat, VehicleLng);

                            ArrayList<LatLng> taksiList = new ArrayList<LatLng>();
                            taksiList.add(taksiLatLng);
                            MapHelper.addMarkers(googleMap, null, null, taksiList);



                            //list yorum adapte gönderme işlemi
                            if (RefreshHelper.isOkey(activity, context)) {
                                DriverCommentsAdapter driverCommentsAdapter = new DriverCommentsAdapter(context, activity, 0, driverCommentsModelArrayList);
                                list_comments.setAdapter(driverCommentsAdapter);
                                // An empty view is shown in place of the list or grid when its
                                // adapter has no items. For example, an empty "reviews" array
                                // shows emptyElement2.
                                list_comments.setEmptyView(view.findViewById(R.id.emptyElement2));

                                //Grid da ki resimleri adapte ekleme işlemi
                                driverPhotosAdapter = new DriverPhotosAdapter(context, activity, 0, vehicleGallerys);
                                grid_vehicle_photos.setAdapter(driverPhotosAdapter);
                                grid_vehicle_photos.setEmptyView(view.findViewById(R.id.emptyElement1));
                            }
                        }
                    } catch (JSONException e) {
                        // Any missing required key ends here, with the stack trace printed and a
                        // generic error toast shown.
                        e.printStackTrace();
                        Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Only calls super, so a failed request leaves the screen with just the
                    // argument data and no marker.
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });

            grid_vehicle_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //image builder yükleniyor
                    final GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(getResources()).setFailureImage(R.drawable.wait).setPlaceholderImage(R.drawable.wait);
                    // The viewer opens at the tapped position over the same URL list the grid was
                    // built from. The wait drawable shows while an image loads and when it fails.
                    new ImageViewer.Builder(context, vehicleGallerys).setStartPosition(position).setCustomDraweeHierarchyBuilder(builder).show();
                }
            });


            // Looks up the same view the binding has already put in showDialog.
            showDialog = (Button) view.findViewById(R.id.showDialog);
            showDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnimateHelper.buttonFadeEffect(v);
                    FragmentManager manager = getFragmentManager();
                    final OdemeSekliDialog dialog = new OdemeSekliDialog();
                    try {
                        // If the detail has not come (responseSmall is null) or has no "Id", the
                        // dialog opens with its default id; a missing "Id" is only logged.
                        if (responseSmall != null) dialog.responseId = responseSmall.getInt("Id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.show(manager, "OdemeSekliDialog");
                }
            });


            img_offer_detail_favori_sofor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon, the flag and the toast change at once, before the server replies;
                    // a failed request turns the icon and the flag back and says so, and an error
                    // code only goes to ErrorHelper.
                    if (favori_sofor){
                        img_offer_detail_favori_sofor.setImageResource(R.drawable.favori2);//favori 2 ver
                        favori_sofor=false;//false yaptım
                        Toast.makeText(context,getResources().getString(R.string.favorilerden_cikarildi), Toast.LENGTH_LONG).show();
                        WebApiHelper.RemoveDriverFromFavorites(DriverId, TokenHelper.getToken(getContext()), new JsonHttpResponseHandler(){
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    if(!response.getString("code").equals("0")){
                                        ErrorHelper.getErrorString(context, Integer.valueOf(response.getString("code")), null, true);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                img_offer_detail_favori_sofor.setImageResource(R.drawable.favori1);
                                favori_sofor=true;
                                Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                            }
                        });
                    }else{
                        img_offer_detail_favori_sofor.setImageResource(R.drawable.favori1);//favori1 ver
                        favori_sofor=true;//true yaptım
                        Toast.makeText(context,getResources().getString(R.string.favorilerime_eklendi), Toast.LENGTH_LONG).show();
                        WebApiHelper.AddDriverToFavorites(DriverId, TokenHelper.getToken(getContext()), new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    if (!response.getString("code").equals("0")) {
                                        ErrorHelper.getErrorString(context, Integer.valueOf(response.getString("code")), null, true);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                img_offer_detail_favori_sofor.setImageResource(R.drawable.favori2);
                                favori_sofor=false;
                                Toast.makeText(context, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
            // Hides the loading view once the listeners are set, without waiting for the detail
            // reply. The catch does the same after printing the trace.
            LoadingGifHelper.LoadingKapa(gif);
        }catch (Exception e){
            e.printStackTrace();
            LoadingGifHelper.LoadingKapa(gif);
        }
        // Returns the view, which is also what the next call detaches.
        return view;
    }
}
