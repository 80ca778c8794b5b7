/*
 * Shows the offers received for the user's active request and lets the user sort them, follow live
 * updates and cancel the request. onCreateView inflates and binds the views and sends the back key
 * to a cancel confirmation. onActivityCreated then loads the data sorted by price and wires the
 * four sort buttons, each of which calls ActiveRequestWebApi with its key. ActiveRequestWebApi
 * fetches the request, fills the summary texts, builds the offer list and opens a fresh socket
 * whose "refresh" event reruns the load with the key kept in activeOrderButton. It then installs a
 * sorted adapter, and the shared socket field is closed in onDestroy.
 */
package com.torleren.androidDriver.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.adapters.TekliflerAdapter;
import com.torleren.androidDriver.entities.TekliflerModel;
import com.torleren.androidDriver.helpers.ActionbarHelper;
import com.torleren.androidDriver.helpers.AlertHelper;
import com.torleren.androidDriver.helpers.EnumHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.RefreshHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersFragment extends Fragment {
    @BindView(R.id.list_teklifler)
    ListView list_teklifler;
    @BindView(R.id.imgOffersWaiting)
    ImageView imgOffersWaiting;
    @BindView(R.id.txtMainOrigin)
    TextView txtMainOrigin;
    @BindView(R.id.txtMainTarget)
    TextView txtMainTarget;
    @BindView(R.id.txtOfferCountDown)
    TextView txtOfferCountDown;
    @BindView(R.id.gif)
    RelativeLayout gif;
    @BindView(R.id.teklifler_bos_liste)
    RelativeLayout teklifler_bos_liste;
    @BindView(R.id.llSort)
    LinearLayout llSort;
    @BindView(R.id.btn_teklif_sirala_fiyat)
    Button btn_teklif_sirala_fiyat;
    @BindView(R.id.btn_teklif_sirala_mesafe)
    Button btn_teklif_sirala_mesafe;
    @BindView(R.id.btn_teklif_sirala_oy)
    Button btn_teklif_sirala_oy;
    @BindView(R.id.btn_teklif_sirala_favori)
    Button btn_teklif_sirala_favori;
    @BindView(R.id.txtETA)
    TextView txtETA;
    @BindView(R.id.txtDistance)
    TextView txtDistance;
    @BindView(R.id.txtCost)
    TextView txtCost;

    CountDownTimer countDownTimer;
    int timerRemainingTime = 5 * 24;

    MainActivity activity;
    TekliflerAdapter tekliflerAdapter;
    Context context;
    /**
     * Connection opened by the latest successful load; each load closes the previous one before
     * opening its own, and onDestroy closes the last.
     */
    Socket socket;
    /**
     * Offers parsed by the latest load; a new list is built on every load and handed to a new
     * adapter.
     */
    ArrayList<TekliflerModel> tekliflerModelArrayList;
    /**
     * Sort key of the latest load; a socket-driven refresh reuses it, so the order the user picked
     * survives pushed updates. Starts at 1 to match the first load.
     */
    int activeOrderButton = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        View v = inflater.inflate(R.layout.fragment_offers, container, false);

        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        activity = (MainActivity) getActivity();
        context = getContext();

        // Fills every @BindView field through OffersFragment_ViewBinding; the view fields stay
        // null until this runs, so it must come before any use of them.
        ButterKnife.bind(this, v);

        // Marquee
        txtMainOrigin.setSelected(true);
        txtMainTarget.setSelected(true);

        // A view must be focusable in touch mode and hold focus to receive key events; without
        // these two calls the back-key listener below never fires.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN opens one dialog per press instead of one for the
                // down event and one for the up event. Returning true consumes the key, so the
                // default back handling does not leave before the user confirms.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    CancelRequestByConfirm();
                    return true;
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load runs here, after onCreateView has bound the views that the response
        // handler writes to.
        ActiveRequestWebApi(1); // Fiyat 1, Mesafe 2, Puan 3, Favori 4

        //buton listen fiyata gore
        btn_teklif_sirala_fiyat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each sort button shows the loading overlay, paints itself black with white text,
                // resets the other three to white with black text, and reloads with its key. The
                // response handler hides the overlay again. Each button keeps its own border
                // drawable; only the fill variant changes.
                LoadingGifHelper.LoadingAc(gif);
                btn_teklif_sirala_fiyat.setBackgroundResource(R.drawable.siyah_bg_beyaz_border_teklifler);
                btn_teklif_sirala_fiyat.setTextColor(getResources().getColor(R.color.white));
                btn_teklif_sirala_mesafe.setBackgroundResource(R.drawable.beyaz_bg_siyah_border_altust);
                btn_teklif_sirala_mesafe.setTextColor(getResources().getColor(R.color.black));
                btn_teklif_sirala_oy.setBackgroundResource(R.drawable.beyaz_bg_siyah_border_altust);
                btn_teklif_sirala_oy.setTextColor(getResources().getColor(R.color.black));
                btn_teklif_sirala_favori.setBackgroundResource(R.drawable.beyaz_bg_siyah_border_teklifler);
                btn_teklif_sirala_favori.setTextColor(getResources().getColor(R.color.black));
                ActiveRequestWebApi(1);
            }
        });

        //buton listen mesafe gore
        btn_teklif_sirala_mesafe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Distance sort: the same highlight pattern as the price button, with key 2.
                LoadingGifHelper.LoadingAc(gif);
                btn_teklif_sirala_fiyat.setBackgroundResource(R.drawable.beyaz_bg_siyah_border_teklifler);
                btn_teklif_sirala_fiyat.setTextColor(getResources().getColor(R.color.black));
                btn_teklif_sirala_mesafe.setBackgroundResource(R.drawable.siyah_bg_beyaz_border_altust);
                btn_teklif_sirala_mesafe.setTextColor(getResources().getColor(R.color.white));
                btn_teklif_sirala_oy.setBackgroundResource(R.drawable.beyaz_bg_siyah_border_altust);
                btn_teklif_sirala_oy.setTextColor(getResources().getColor(R.color.black));
                btn_teklif_sirala_favori.setBackgroundResource(R.drawable.beyaz_bg_siyah_border_teklifler);
                btn_teklif_sirala_favori.setTextColor(getResources().getColor(R.color.black));
                ActiveRequestWebApi(2);
            }
        });

        //buton listen oy sayisina gore
        btn_teklif_sirala_oy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rating sort: the same pattern, with key 3.
                LoadingGifHelper.LoadingAc(gif);
                btn_teklif_sirala_fiyat.setBackgroundResource(R.drawable.beyaz_bg_siyah_border_teklifler);
                btn_teklif_sirala_fiyat.setTextColor(getResources().getColor(R.color.black));
                btn_teklif_sirala_mesafe.setBackgroundResource(R.drawable.beyaz_bg_siyah_border_altust);
                btn_teklif_sirala_mesafe.setTextColor(getResources().getColor(R.color.black));
                btn_teklif_sirala_oy.setBackgroundResource(R.drawable.siyah_bg_beyaz_border_altust);
                btn_teklif_sirala_oy.setTextColor(getResources().getColor(R.color.white));
                btn_teklif_sirala_favori.setBackgroundResource(R.drawable.beyaz_bg_siyah_border_teklifler);
                btn_teklif_sirala_favori.setTextColor(getResources().getColor(R.color.black));
                ActiveRequestWebApi(3);
            }
        });

        //buton favorilere gore
        btn_teklif_sirala_favori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Favourites sort: the same pattern, with key 4.
                LoadingGifHelper.LoadingAc(gif);
                btn_teklif_sirala_fiyat.setBackgroundResource(R.drawable.beyaz_bg_siyah_border_teklifler);
                btn_teklif_sirala_fiyat.setTextColor(getResources().getColor(R.color.black));
                btn_teklif_sirala_mesafe.setBackgroundResource(R.drawable.beyaz_bg_siyah_border_altust);
                btn_teklif_sirala_mesafe.setTextColor(getResources().getColor(R.color.black));
                btn_teklif_sirala_oy.setBackgroundResource(R.drawable.beyaz_bg_siyah_border_altust);
                btn_teklif_sirala_oy.setTextColor(getResources().getColor(R.color.black));
                btn_teklif_sirala_favori.setBackgroundResource(R.drawable.siyah_bg_beyaz_border_teklifler);
                btn_teklif_sirala_favori.setTextColor(getResources().getColor(R.color.white));
                ActiveRequestWebApi(4);
            }
        });

        // The action bar back button goes through the same confirmation as the hardware back key.
        ActionbarHelper.setActionBarBackButtonWithConfirm(
            new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelRequestByConfirm();
            }
        });
    }

    /**
     * Fetches the active request with the user's token and rebuilds the screen from the reply.
     * sirala picks the order: 1 is price ascending, 2 distance ascending, 3 rounded rating
     * descending and 4 favourites first; any other value keeps the reply order. The key is stored
     * first, so a pushed refresh that arrives while this call is pending already uses it.
     */
    public void ActiveRequestWebApi(final Integer sirala) {
        activeOrderButton = sirala;
        WebApiHelper.activeRequest(TokenHelper.getToken(activity), new JsonHttpResponseHandler() {
         @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // "code" is compared as a string. Anything but "0" is parsed as an integer and
                // shown through ErrorHelper, and the return still passes through finally, which
                // hides the overlay.
                if (!response.getString("code").equals("0")) {
                    ErrorHelper.getErrorString(activity, Integer.valueOf(response.getString("code")), null, true);
                    return;
                }

                // Without a "request" object nothing on screen changes: the old list, adapter and
                // socket stay as they are.
                if (!response.has("request")) {
                        return;
                    }

                    tekliflerModelArrayList = new ArrayList<>();
                    // getJSONObject and the two address getString calls throw JSONException if the
                    // value is not an object or an address is missing, and the catch below ends
                    // the load. A missing Currency falls back to "€".
                    JSONObject requestObject = response.getJSONObject("request");

                    // Currency
                    String currency = requestObject.optString("Currency","€");

                    // Local Text values
                    txtMainOrigin.setText(requestObject.getString("FromAddress"));
                    txtMainTarget.setText(requestObject.getString("ToAddress"));

                    // EstimatedDistance is read as whole metres and divided by 1000.0 for
                    // kilometres, so 2500 gives 2.5.
                    double distance = requestObject.optInt("EstimatedDistance",0) / 1000.0;
                    double cost = requestObject.optDouble("EstimatedPrice", 0);
                    // EstimatedTime is treated as seconds and rounded up to whole minutes. 61
                    // gives 61/60.0 ≈ 1.02, which ceils to 2; 120 gives exactly 2; an absent value
                    // gives 0.
                    int minute = (int) Math.ceil(requestObject.optInt("EstimatedTime", 0) / 60.0);

                    try {
                        // Formatting failures are ignored
                        txtETA.setText(getString(R.string.txt_eta, minute));
                        txtDistance.setText(getString(R.string.txt_distance, distance));
                        txtCost.setText(getString(R.string.txt_cost, currency, cost));
                    } catch (Exception e) {
                    }

                    // A missing "responses" array throws here, after the summary texts have
                    // already been updated, and the old list stays on screen.
                    JSONArray teklifler = response.getJSONArray("responses");
                    for (int i = 0; i < teklifler.length(); i++) {
                        JSONObject teklif = teklifler.getJSONObject(i);

                        TekliflerModel tekliflerModel = new TekliflerModel();
                        // Absent text fields become "-" and absent numbers 0, so a partial offer
                        // still yields a model.
                        tekliflerModel.NameSurname = teklif.optString("NameSurname", "-");
                        tekliflerModel.Alias = teklif.optString("Alias", "-");
                        tekliflerModel.PlateNumber = teklif.optString("PlateNumber", "-");
                        tekliflerModel.DriverProfileImage = teklif.optString("DriverProfileImage", "-");
                        tekliflerModel.ETA = teklif.optInt("ETA", 0);
                        tekliflerModel.DistanceToUser = teklif.optInt("DistanceToUser", 0);
                        tekliflerModel.OfferedPrice = teklif.optDouble("OfferedPrice", 0);
                        // Every offer takes the request's currency.
                        tekliflerModel.Currency = currency;
                        tekliflerModel.Rating = teklif.optDouble("Rating", 0);
                        // Id is the only required field in the loop: an offer without it throws
                        // JSONException and aborts the whole load, not just that entry.
                        tekliflerModel.Id = teklif.getInt("Id");
                        tekliflerModel.IsFavorited = teklif.optBoolean("IsFavorited", false);

                        tekliflerModelArrayList.add(tekliflerModel);
                    }

                    // A screen destroyed meanwhile opens no socket: its onDestroy has passed and would never close it
                    if (getActivity() == null) {
                        return;
                    }
                    // Drop the previous connection so each refresh keeps a single listener
                    if (socket != null) {
                        // disconnect closes the old connection and off() removes all of its
                        // listeners, so its "refresh" handler can no longer trigger a reload.
                        socket.disconnect();
                        socket.off();
                    }
                    // A malformed address makes IO.socket throw URISyntaxException, which is
                    // caught below; the parsed offers are then never shown.
                    socket = IO.socket(EnumHelper.SOCKET_IP_PORT);
                    socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            // Joins with the token once connected; the token is read from context
                            // when the event fires.
                            socket.emit("join", TokenHelper.getToken(context));
                        }
                    });

                    socket.on("refresh", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            // Socket events arrive off the main thread. Posting to the UI thread
                            // lets the reload, which writes to views, run there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reloads with the stored key rather than this load's sirala,
                                    // so a sort chosen since then is kept. Each reload closes this
                                    // socket and opens a new one.
                                    ActiveRequestWebApi(activeOrderButton);
                                }
                            });
                        }
                    });
                    // Connecting after both listeners are registered means the connect event
                    // already has its listener when it fires.
                    socket.connect();

                    // The adapter and list are replaced only when RefreshHelper.isOkey returns
                    // true; otherwise the parsed offers are dropped while the new socket stays
                    // open.
                    if (RefreshHelper.isOkey(activity, context)) {
                        tekliflerAdapter = new TekliflerAdapter(context, activity, 0, tekliflerModelArrayList);

                        if (sirala.equals(1)){
                            tekliflerAdapter.sort(new Comparator<TekliflerModel>() {
                                @Override
                                public int compare(TekliflerModel t1, TekliflerModel t2) {
                                    // Price ascending: offers at 20.0, 12.5 and 15.0 end up as
                                    // 12.5, 15.0, 20.0.
                                    return t1.OfferedPrice.compareTo(t2.OfferedPrice);
                                }
                            });
                        } else if (sirala.equals(2)){
                            tekliflerAdapter.sort(new Comparator<TekliflerModel>() {
                                @Override
                                public int compare(TekliflerModel t1, TekliflerModel t2) {
                                    // Distance to the user ascending, nearest first.
                                    return t1.DistanceToUser.compareTo(t2.DistanceToUser);
                                }
                            });
                        } else if (sirala.equals(3)){
                            tekliflerAdapter.sort(new Comparator<TekliflerModel>() {
                                @Override
                                public int compare(TekliflerModel t1, TekliflerModel t2) {
                                    // Ratings are rounded before comparing, and comparing oy2 to
                                    // oy1 sorts high to low. 4.6 rounds to 5 and comes before 4.4
                                    // and 4.0, which both round to 4 and compare equal.
                                    Integer oy1 = (int) Math.round(t1.Rating);
                                    Integer oy2 = (int) Math.round(t2.Rating);
                                    return oy2.compareTo(oy1);
                                }
                            });
                        } else if (sirala.equals(4)){
                            tekliflerAdapter.sort(new Comparator<TekliflerModel>() {
                                @Override
                                public int compare(TekliflerModel t1, TekliflerModel t2) {
                                    // The swapped arguments sort true before false, so favourites
                                    // come first.
                                    return Boolean.compare(t2.IsFavorited, t1.IsFavorited);
                                }
                            });
                        }

                        // The empty view is looked up through the activity, and the ListView shows
                        // it whenever the adapter has no rows.
                        list_teklifler.setAdapter(tekliflerAdapter);
                        //Satir listelenmis ise boş ekran görüntülenmemesini sağlamak için
                        list_teklifler.setEmptyView(activity.findViewById(R.id.teklifler_bos_liste));
                    }

                } catch(JSONException | URISyntaxException e){
                    // The exception is only logged. Views written before the failure keep their
                    // new values, while the list keeps its previous adapter.
                    e.printStackTrace();
                } finally {
                // Runs on every exit, early returns included, so the overlay shown by a sort
                // button is hidden after any JSON reply.
                LoadingGifHelper.LoadingKapa(gif);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // After an HTTP or network failure the screen keeps its last content, and only the
                // overlay is hidden.
                super.onFailure(statusCode, headers, throwable, errorResponse);

                LoadingGifHelper.LoadingKapa(gif);
            }

            // The (JSONObject) cast selects the other onFailure overload.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A reply that is not JSON, such as an error page, ends the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Asks for confirmation. When the dialog's listener fires, it cancels the active request on
     * the server and, on a JSON success reply, leaves through activity.onBackPressed. That call
     * bypasses the key listener, so the dialog does not reopen. Only onSuccess is handled, so a
     * failed cancel leaves the user on this screen.
     */
    public void CancelRequestByConfirm() {
        AlertHelper.confirm(context, R.string.teklif_iptal_edilecek, R.string.bu_sayfadan_cikmaniz, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebApiHelper.cancelActiveRequest(TokenHelper.getToken(context), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            activity.onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Disconnects and removes the listeners, so no later "refresh" event reloads this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (socket != null) {
            socket.disconnect();
            socket.off();
        }
    }
}
