/*
 * Drives MainActivity through the driver's working day under Robolectric: the vehicle list, going
 * online and offline, ride request cards, offers, pending offers, the trip slider and the rating.
 * The main choreographer is paused, so frames advance only as await moves the clock 16 ms per
 * poll. Rider and server-side steps are played by post, which sends form-encoded requests to the
 * server's REST paths and requires code "0". Assertions read server.state under its lock, and the
 * socket server's clients and rooms. fix, newRequest, offer and trip build the situations.
 * tearDown destroys the activity and removes this test's requests, offers, position and online
 * entry from the shared server.
 */
package com.torleren.androidDriver;

import android.Manifest;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.corundumstudio.socketio.SocketIOClient;
import com.torleren.androidDriver.fragments.OffersDriverFragment;
import com.torleren.androidDriver.fragments.OfflineVehicleFragment;
import com.torleren.androidDriver.fragments.OnlineFragment;
import com.torleren.androidDriver.fragments.RateTripFragment;
import com.torleren.androidDriver.fragments.TripDriverFragment;
import com.torleren.androidDriver.helpers.ActionbarHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.standin.StandInState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driver's working jobs: home, going online, ride requests and offers, pending offers,
 * the trip and the rider's rating. Riders act through the stand-in server's own REST calls.
 */
public class DriverTripJobsTest extends AppTestBase {
    /**
     * SANNE is the driver's login email, and LOTTE and AHMET are rider tokens passed as "token" to
     * post.
     */
    private static final String SANNE = "sanne.devries@example.nl", LOTTE = "rider-lotte-7f3a", AHMET = "rider-ahmet-c91e";
    /** Where the riders wait: the driver's latest fix (52.3720, 4.8990) is about 470 m away. */
    private static final double FROM_LAT = 52.3760, FROM_LNG = 4.8970;

    /**
     * Holds every token made by newRequest, so tearDown removes only this test's requests and
     * offers from the shared state.
     */
    private final List<String> requestTokens = new ArrayList<>();
    /**
     * The server's own driver object; its position and vehicle fields are read and reset under the
     * state lock.
     */
    private StandInState.Driver sanne;
    private ActivityController<MainActivity> controller;
    /**
     * Counts the fixes sent so far; fix uses it to space each fix ten seconds further ahead.
     */
    private int fixes;
    private MainActivity activity;

    @Before
    public void setUp() {
        synchronized (server.state) {
            // The driver is looked up once, and later checks compare offer drivers to it by
            // identity.
            sanne = server.state.driverByEmail(SANNE);
        }
        loggedIn(SANNE, "sanne123");
        // Frames come only as the clock moves (one per try in await): left to run on every idle,
        // the request card's endless spinner moves the clock on until its 60 s are up.
        ShadowChoreographer.setPaused(true);
        // Permissions and both providers are set up before any screen asks for location updates,
        // so the screens get a working LocationManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Closes the app's sockets and takes this test's requests, offers and positions off the server. */
    @After
    public void tearDown() throws Exception {
        // controller is null when a test never opened the activity or already destroyed it itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Frames are unpaused again so later tests that do not pause them get normal drawing.
        ShadowChoreographer.setPaused(false);
        synchronized (server.state) {
            server.state.requests.removeIf(r -> requestTokens.contains(r.token));
            server.state.offers.removeIf(o -> requestTokens.contains(o.request.token));
            // The driver's position, bearing, vehicle and online entry are reset, so the next
            // test's onlineWith and fix checks start from no position.
            sanne.lat = null;
            sanne.lng = null;
            sanne.bearing = 0;
            sanne.activeVehicle = null;
            server.socket.online.remove(sanne);
        }
        // Also the sockets the app leaves open; their listeners may print an NPE on socket.io's
        // EventThread, their screen gone.
        for (SocketIOClient client : server.socket.server.getAllClients()) {
            client.disconnect();
        }
    }

    @Test
    public void homeListsVehiclesAndThePickedOneGoesOnlineAndOffline() throws Exception {
        home();
        ListView list = view(R.id.list_active_vehicles);
        await("vehicles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The row is built straight from the adapter, so its text can be read without laying out
        // the list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Skoda Octavia", ((TextView) row.findViewById(R.id.txt_arac_marka)).getText().toString());
        assertEquals("KL-456-T", ((TextView) row.findViewById(R.id.txt_arac_plaka)).getText().toString());
        assertTrue(view(R.id.btnActionbarDrawer).isShown() && view(R.id.imgActionbarLogo).isShown());
        assertFalse(view(R.id.btnActionbarBack).isShown());

        // Position 1 is the second vehicle, which goes online as vehicle 102.
        list.performItemClick(row, 1, 0);
        await("vehicle screen", () -> screen() instanceof OfflineVehicleFragment);
        assertEquals("KL-456-T", text(R.id.txt_offline_arac_plaka));
        view(R.id.btn_cevirimici_ol).performClick();
        await("online", () -> activity.getString(R.string.cevirimici).equals(text(R.id.txt_online_durum)) && onlineWith(102));
        assertEquals("Skoda Octavia", text(R.id.txt_online_marka));
        assertFalse(view(R.id.btnActionbarBack).isShown());
        // The offer carries the driver's position, so a fix must reach the server before offering.
        fix(52.3720, 4.8990);
        StandInState.Offer offer = offer(newRequest(LOTTE, "Damrak 1", 12.40, 1), 12, 0);

        // With an offer still pending, going offline first asks for confirmation; confirming both
        // goes offline and withdraws the offer.
        view(R.id.linear_cevirimdisi_ol).performClick();
        assertEquals(activity.getString(R.string.bekleyen_teklifler_silinecek), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("offline, the offer withdrawn", () -> screen() instanceof OfflineVehicleFragment && !onlineWith(102) && withdrawn(offer));
    }

    @Test
    public void homeLeftBeforeItsOpenTripIsRead() throws Exception {
        // The open-trip reply is held until the activity is destroyed, so it arrives with no
        // screen left. The test passes if nothing throws during the following wait.
        CountDownLatch left = holdOpenTrip("{\"code\":\"0\",\"request\":{\"Status\":1},\"ratings\":{}}");
        try {
            home();
            controller.pause().stop().destroy();
            controller = null;
            replyAfterLeaving(left);
        } finally {
            server.http.removeContext("/api/response/confirmed-response");
        }
    }

    @Test
    public void onlineScreenLeftBeforeItsMapIsReady() throws Exception {
        firstVehicle();
        view(R.id.btn_cevirimici_ol).performClick();
        // Running the pending transaction attaches the online screen at once, so back is pressed
        // while its map is still loading.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        assertTrue(screen() instanceof OfflineVehicleFragment);
    }

    @Test
    public void vehicleScreenWithoutArgumentsGoesOnline() throws Exception {
        home();
        // The vehicle screen is placed with no arguments, so it has no picked vehicle, yet the
        // online button must still open the online screen.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, new OfflineVehicleFragment()).commit();
        await("vehicle screen", () -> screen() instanceof OfflineVehicleFragment);
        view(R.id.btn_cevirimici_ol).performClick();
        await("online screen", () -> screen() instanceof OnlineFragment);
    }

    @Test
    public void requestReachesTheOnlineDriverWhoOffersThePickedPriceFromWhereHeIs() throws Exception {
        goOnline();
        // The first fix is far off and the second is near, so the offer's position shows the
        // latest fix was used.
        fix(52.4000, 4.8500);
        fix(52.3720, 4.8990);
        String request = newRequest(LOTTE, "Damrak 1", 12.40, 1);
        await("card", () -> view(R.id.relalative_layout_new_rider).isShown());
        assertEquals("Damrak 1", text(R.id.txt_from_adres));
        assertEquals("€ 12.40", text(R.id.txt_tahmini_fiyat));
        NumberPicker whole = view(R.id.number_picker);
        assertEquals(9, whole.getMinValue());
        assertEquals(19, whole.getMaxValue());
        assertEquals(12, whole.getValue());

        // Whole 14 with cents index 3 yields 14.75, as the assert on offeredPrice shows.
        StandInState.Offer offer = offer(request, 14, 3);
        assertEquals(14.75, offer.offeredPrice, 0);
        assertEquals(52.3720, offer.vehicleLat, 0);
        assertEquals(4.8990, offer.vehicleLng, 0);
        float[] metres = new float[1];
        // The expected distance comes from Location.distanceBetween, with a 1% tolerance.
        Location.distanceBetween(52.3720, 4.8990, FROM_LAT, FROM_LNG, metres);
        assertEquals(metres[0], offer.distanceToUser, metres[0] * 0.01);
        // The ETA is the distance at 40 km/h, about 11.1 m/s; about 470 m gives about 42 s,
        // checked to within 1.
        assertEquals(offer.distanceToUser / (40000 / 3600.0), offer.eta, 1);
        // goOnline picked the first vehicle, which is 101.
        assertEquals(101, offer.vehicle.vehicleId);
        assertEquals("1", text(R.id.txt_teklif_sayisi));
    }

    @Test
    public void failedRequestFetchLetsTheNextRequestShow() throws Exception {
        goOnline();
        fix(52.3720, 4.8990);
        // The request fetch fails with status 500 and no body (length -1).
        server.http.createContext("/api/request", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        try {
            newRequest(LOTTE, "Damrak 1", 12.40, 1);
            await("error", () -> activity.getString(R.string.bir_hata_olustu2).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Once the handler is removed, the next request goes to the server's normal handler
            // again.
            server.http.removeContext("/api/request");
        }
        // A second request after the failure must still open its card, so the failed fetch cannot
        // leave the card blocked.
        newRequest(AHMET, "Dam 5", 20.00, 1);
        await("card", () -> view(R.id.relalative_layout_new_rider).isShown() && "Dam 5".equals(text(R.id.txt_from_adres)));
    }

    @Test
    public void offerMeetingAnErrorPageLiftsTheOverlay() throws Exception {
        goOnline();
        fix(52.3720, 4.8990);
        String request = newRequest(LOTTE, "Damrak 1", 15.00, 2);
        // A 502 with an HTML body gives the app a reply that is not JSON.
        server.http.createContext("/api/response/create", ex -> {
            byte[] page = "<html>Bad gateway</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(502, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        try {
            await("card", () -> view(R.id.relalative_layout_new_rider).isShown());
            view(R.id.relalative_layout_new_rider).performClick();
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await("error", () -> activity.getString(R.string.bir_hata_olustu2).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, screen().getView().findViewById(R.id.gif).getVisibility());
            // The failing handler answered instead of the server, so no offer was recorded.
            assertNull(offerOn(request));
        } finally {
            server.http.removeContext("/api/response/create");
        }
    }

    @Test
    public void typeTwoRequestIsTakenAtItsEstimateOrDeclinedAlone() throws Exception {
        goOnline();
        fix(52.3720, 4.8990);
        // A type 2 request opens a yes/no dialog instead of the pickers; yes offers the estimate,
        // 15.00 here.
        String taken = newRequest(LOTTE, "Damrak 1", 15.00, 2);
        await("card", () -> view(R.id.relalative_layout_new_rider).isShown());
        view(R.id.relalative_layout_new_rider).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("offer", () -> offerOn(taken) != null && "1".equals(text(R.id.txt_teklif_sayisi)));
        assertEquals(15.0, offerOn(taken).offeredPrice, 0);

        String declined = newRequest(AHMET, "Dam 5", 20.00, 2);
        await("second card", () -> view(R.id.relalative_layout_new_rider).isShown() && "Dam 5".equals(text(R.id.txt_from_adres)));
        view(R.id.relalative_layout_new_rider).performClick();
        // Declining must close only this card; the earlier taken rider stays in the static
        // OnlineFragment.riders list.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await("card closed", () -> !view(R.id.relalative_layout_new_rider).isShown());
        assertEquals(1, OnlineFragment.riders.size());
        assertEquals(taken, OnlineFragment.riders.get(0).requestToken);
        assertNull(offerOn(declined));
    }

    @Test
    public void withdrawnRequestClosesItsCardAndDropsOneRider() throws Exception {
        goOnline();
        fix(52.3720, 4.8990);
        String offered = newRequest(LOTTE, "Damrak 1", 12.40, 1);
        offer(offered, 12, 0);
        String withdrawn = newRequest(AHMET, "Dam 5", 20.00, 1);
        // Waiting for the app to join the request's room makes sure it is listening for that
        // request's events before the rider cancels.
        await("second card", () -> view(R.id.relalative_layout_new_rider).isShown() && "Dam 5".equals(text(R.id.txt_from_adres))
                && joined("newrider_" + withdrawn));

        // The rider AHMET withdraws his request, which closes its card while Lotte's offer stays
        // counted.
        post("/request/cancel-active-request", "token", AHMET);
        await("card closed", () -> !view(R.id.relalative_layout_new_rider).isShown());
        assertEquals("1", text(R.id.txt_teklif_sayisi));
        assertEquals(1, OnlineFragment.riders.size());
        assertEquals(offered, OnlineFragment.riders.get(0).requestToken);
    }

    @Test
    public void pendingOfferIsListedAndCancelledByItsButton() throws Exception {
        goOnline();
        fix(52.3720, 4.8990);
        StandInState.Offer offer = offer(newRequest(LOTTE, "Damrak 1", 12.40, 1), 14, 3);
        // Opens the pending offers list from the online screen.
        view(R.id.linear_teklifler).performClick();
        await("offers", () -> screen() instanceof OffersDriverFragment
                && ((ListView) view(R.id.list_driver_teklifler)).getAdapter() != null);
        ListView list = view(R.id.list_driver_teklifler);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("€ 14.75", ((TextView) row.findViewById(R.id.txt_teklif_d_fiyat)).getText().toString());

        // The row's cancel button asks for confirmation before withdrawing.
        row.findViewById(R.id.btn_teklif_iptal).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("offer withdrawn", () -> withdrawn(offer));
        await("online screen", () -> screen() instanceof OnlineFragment);
        assertEquals(activity.getString(R.string.teklif_iptal_edildi), ShadowToast.getTextOfLatestToast());
        assertTrue(OnlineFragment.riders.isEmpty());
        // Back on the online screen, on the same socket: online again, and the next fix lifts the overlay.
        await("online again", () -> activity.getString(R.string.cevirimici).equals(text(R.id.txt_online_durum)));
        // A single connected client shows that returning to the online screen reused the socket
        // instead of opening a second one.
        assertEquals(1, server.socket.server.getAllClients().size());
        fix(52.3730, 4.8980);
        assertEquals(View.GONE, screen().getView().findViewById(R.id.gif).getVisibility());
    }

    @Test
    public void acceptedOfferOpensOneTripScreenWhichTheRidersCancelTakesHome() throws Exception {
        goOnline();
        fix(52.3720, 4.8990);
        String token = newRequest(LOTTE, "Damrak 1", 12.40, 1);
        StandInState.Offer offer = offer(token, 14, 3);
        // The rider accepts the offer and pays cash, which makes the server tell the app to open
        // the trip screen.
        post("/request/confirm", "token", LOTTE, "responseId", String.valueOf(offer.id), "paymentMethod", String.valueOf(StandInState.CASH));
        await("trip screen", () -> screen() instanceof TripDriverFragment && "Lotte Bakker".equals(text(R.id.txt_isim_dy))
                && joined("newrider_" + token));
        fix(52.3740, 4.8980);
        // One back stack entry means the trip screen was added once, not once per event.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(view(R.id.fragmentHome).isShown() || view(R.id.btnActionbarBack).isShown());
        assertEquals(activity.getString(R.string.yolcuya_gidin), text(R.id.txt_durum_dy));
        assertEquals(activity.getString(R.string.yolcuya_varinca_kaydirin), text(R.id.shimmer_tv));

        // The rider cancels the trip with reason 2, and the app shows a notice dialog.
        post("/request/trip/cancel", "token", LOTTE, "reasonId", "2");
        await("notice", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.yolcu_talebi_iptal_edildi),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("home", () -> screen() == null && view(R.id.fragmentHome).isShown());
        // Only one dialog was ever shown, so the cancel notice did not appear twice.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancelledTripStopsItsLocationUpdates() throws Exception {
        // The trip exists before the activity starts, so opening home resumes it on the trip
        // screen.
        String token = trip(LOTTE, false).token;
        home();
        await("trip screen", () -> screen() instanceof TripDriverFragment && joined("newrider_" + token));
        post("/request/trip/cancel", "token", LOTTE, "reasonId", "2");
        await("notice", () -> ShadowDialog.getLatestDialog() != null);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("home", () -> screen() == null);
        // After the trip ends, no GPS listener may stay registered.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void tripScreenLeftBeforeItsTripIsRead() throws Exception {
        home();
        ListView list = view(R.id.list_active_vehicles);
        await("vehicles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The held reply is for a trip with Status 1 and a payment, so the trip screen would start
        // filling itself in if it were still there.
        CountDownLatch left = holdOpenTrip("{\"code\":\"0\",\"request\":{\"Status\":1},\"response\":{},\"ratings\":{},\"payment\":{\"Id\":\"3\"}}");
        try {
            // Adding the screen to the back stack lets onBackPressed pop back to home.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, new TripDriverFragment()).addToBackStack(null).commit();
            await("trip screen", () -> screen() instanceof TripDriverFragment);
            activity.onBackPressed();
            await("home", () -> screen() == null);
            replyAfterLeaving(left);
        } finally {
            server.http.removeContext("/api/response/confirmed-response");
        }
    }

    @Test
    public void homeResumesAnOpenTripTheSliderTakesToOneRatingAndHome() throws Exception {
        StandInState.Request trip = trip(LOTTE, false);
        String token = trip.token;
        home();
        await("trip screen", () -> screen() instanceof TripDriverFragment && "Lotte Bakker".equals(text(R.id.txt_isim_dy)));
        fix(52.3740, 4.8980);

        // Each slide advances one step: arrived, then on trip, then ended. Each wait needs both
        // the server status and the screen's text.
        slide();
        await("arrived", () -> status(token) == StandInState.ARRIVED
                && activity.getString(R.string.araca_binmesini_bekle).equals(text(R.id.txt_durum_dy)));
        slide();
        await("on trip", () -> status(token) == StandInState.ON_TRIP
                && activity.getString(R.string.odeme_al_yolculugu_sonlandir).equals(text(R.id.shimmer_tv)));
        slide();
        await("ended and rating", () -> status(token) == StandInState.ENDED && screen() instanceof RateTripFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(view(R.id.rate_linear_header).isShown());
        assertTrue(view(R.id.btnActionbarBackWithConfirm).isShown());

        ((RatingBar) view(R.id.tripRateRatingDriver)).setRating(4);
        view(R.id.btn_tamam).performClick();
        await("point 4, home", () -> userPoint(trip) == 4 && screen() == null);
        assertEquals(activity.getString(R.string.gorusunuz_alinmistir), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arrivalSendsTheLatestFix() throws Exception {
        String token = trip(LOTTE, false).token;
        home();
        await("trip screen", () -> screen() instanceof TripDriverFragment && "Lotte Bakker".equals(text(R.id.txt_isim_dy)));
        fix(52.3740, 4.8980);
        slide();
        await("arrived", () -> status(token) == StandInState.ARRIVED);
        synchronized (server.state) {
            // The fix already set 52.3740, so this still holding after the arrival step shows that
            // step did not store an older position.
            assertEquals(52.3740, sanne.lat, 0);
        }
    }

    @Test
    public void failedStepLiftsTheOverlay() throws Exception {
        trip(LOTTE, false);
        home();
        await("trip screen", () -> screen() instanceof TripDriverFragment && "Lotte Bakker".equals(text(R.id.txt_isim_dy)));
        // The arrival step fails with status 500, so the slider's overlay must still be hidden.
        server.http.createContext("/api/request/arrived-to-user-destination", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        try {
            slide();
            await("overlay lifted", () -> screen().getView().findViewById(R.id.gif).getVisibility() == View.GONE);
        } finally {
            server.http.removeContext("/api/request/arrived-to-user-destination");
        }
    }

    @Test
    public void sliderAfterTheTripFailedToComeLiftsTheOverlay() throws Exception {
        home();
        // The open-trip fetch fails, so the trip screen opens with no trip loaded.
        server.http.createContext("/api/response/confirmed-response", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        try {
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, new TripDriverFragment()).commit();
            await("trip screen", () -> screen() instanceof TripDriverFragment && screen().getView().findViewById(R.id.gif).getVisibility() == View.GONE);
        } finally {
            server.http.removeContext("/api/response/confirmed-response");
        }
        // A slide with no trip loaded must not leave the overlay showing.
        slide();
        assertEquals(View.GONE, screen().getView().findViewById(R.id.gif).getVisibility());
    }

    @Test
    public void endedTripsRatingCanBeSkipped() throws Exception {
        // The trip is already ended, so home opens straight on the rating screen; 15.00 is the
        // price the trip helper offers.
        StandInState.Request skipped = trip(AHMET, true);
        home();
        await("rating screen", () -> screen() instanceof RateTripFragment);
        assertEquals("€ 15.00", text(R.id.txt_rate_fiyat));

        view(R.id.btn_tamam).performClick();
        // Confirming without a rating skips it, and the server records -1 as the user's point.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("skipped", () -> userPoint(skipped) == -1 && screen() == null);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void actionbarFlagsShowTheirViewsAndReplaceTheState() {
        home();
        // The two arrays are parallel: flags[i] shows views[i].
        int[] flags = {ActionbarHelper.FLAG_SHOW_ACTION_BUTTON, ActionbarHelper.FLAG_SHOW_BACK_BUTTON, ActionbarHelper.FLAG_SHOW_DRAWER_BUTTON,
                ActionbarHelper.FLAG_SHOW_LOGO, ActionbarHelper.FLAG_SHOW_TITLE, ActionbarHelper.FLAG_SHOW_BACK_BUTTON_WITH_CONFIRM};
        int[] views = {R.id.btnActionbarAction, R.id.btnActionbarBack, R.id.btnActionbarDrawer,
                R.id.imgActionbarLogo, R.id.txtActionbarTitle, R.id.btnActionbarBackWithConfirm};
        for (int i = 0; i < flags.length; i++) {
            // Each call replaces the state: the previous flag's view goes when it is left out.
            ActionbarHelper.setFlags(flags[i] | (i == 0 ? 0 : flags[i - 1]));
            ActionbarHelper.setFlags(flags[i]);
            for (int j = 0; j < views.length; j++) {
                // Only view i may be visible after flag i is set.
                assertEquals("flag " + i + ", view " + j, i == j, view(views[j]).getVisibility() == View.VISIBLE);
            }
        }
    }

    /** waitFor, with the clock moving on by one frame per try, as the screens draw meanwhile. */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, () -> {
            // 16 ms is about one frame at 60 Hz, so each poll lets the paused choreographer draw
            // once.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            return condition.call();
        });
    }

    private void home() {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** From home: the first vehicle's screen, as the driver taps it. */
    private void firstVehicle() throws Exception {
        home();
        ListView list = view(R.id.list_active_vehicles);
        await("vehicles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Position 0 is vehicle 101, which goOnline checks for.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        await("vehicle screen", () -> screen() instanceof OfflineVehicleFragment);
    }

    /** From home: the first vehicle, then online, as the driver taps it. */
    private void goOnline() throws Exception {
        firstVehicle();
        view(R.id.btn_cevirimici_ol).performClick();
        // Online is reached only when both the screen's status text and the server's online entry
        // with vehicle 101 are seen.
        await("online", () -> activity.getString(R.string.cevirimici).equals(text(R.id.txt_online_durum)) && onlineWith(101));
    }

    /** A location fix, waited for until the server has it as the driver's position. */
    private void fix(double lat, double lng) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // A 5 m accuracy keeps the fix fine enough to be used.
        location.setAccuracy(5);
        // Ten seconds apart, as the providers skip fixes that come sooner than asked for.
        fixes++;
        // Both clocks move by fixes times ten seconds; the third fix, for example, is 30 s ahead.
        // The L literal keeps the nanosecond product in long range.
        location.setTime(System.currentTimeMillis() + fixes * 10000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixes * 10000000000L);
        // The online screen listens on the network provider, the trip screen on GPS.
        shadowOf(locationManager()).simulateLocation(LocationManager.NETWORK_PROVIDER, location);
        shadowOf(locationManager()).simulateLocation(LocationManager.GPS_PROVIDER, location);
        // The values are compared with ==, so the server must hold exactly the sent coordinates.
        await("position " + lat + ", " + lng, () -> {
            synchronized (server.state) {
                return sanne.lat != null && sanne.lat == lat && sanne.lng == lng;
            }
        });
    }

    /** A rider's request made by the server's /v2/request/create, of the given RequestType. */
    private String newRequest(String rider, String from, double price, int type) throws Exception {
        // The rider creates the request from FROM_LAT and FROM_LNG to a fixed destination; the
        // reply's requestToken identifies it from then on.
        String token = post("/v2/request/create", "token", rider, "fromAddress", from, "toAddress", "Schiphol Plaza", "countryCode", "NL",
                "fromLat", String.valueOf(FROM_LAT), "fromLng", String.valueOf(FROM_LNG), "toLat", "52.3105", "toLng", "4.7683",
                "estimatedDistance", "17000", "estimatedTime", "1500", "estimatedPrice", String.valueOf(price)).getString("requestToken");
        requestTokens.add(token);
        // The app reads the request only when the main looper runs, after this.
        synchronized (server.state) {
            // The request type is changed directly in the server state, after creation.
            server.state.requestByToken(token).requestType = type;
        }
        return token;
    }

    /** Opens the request's card, picks whole.cents with the two pickers and sends the offer. */
    private StandInState.Offer offer(String request, int whole, int centsIndex) throws Exception {
        await("card", () -> view(R.id.relalative_layout_new_rider).isShown());
        view(R.id.relalative_layout_new_rider).performClick();
        // Tapping the card must open the offer panel with the two pickers.
        assertTrue(view(R.id.relalative_layout_teklif_gonder).isShown());
        ((NumberPicker) view(R.id.number_picker)).setValue(whole);
        ((NumberPicker) view(R.id.number_picker2)).setValue(centsIndex);
        view(R.id.btn_teklif_ver).performClick();
        // Waits for both the server's offer and the panel closing, so the next step starts from
        // the online screen.
        await("offer sent", () -> offerOn(request) != null && !view(R.id.relalative_layout_teklif_gonder).isShown());
        return offerOn(request);
    }

    /** A trip of this driver's for the rider, accepted (cash), or ended, by the server's own calls. */
    private StandInState.Request trip(String rider, boolean ended) throws Exception {
        String token = newRequest(rider, "Damrak 1", 15.00, 1);
        // The driver's token comes from the app's own stored login, so the server treats these
        // posts as the driver's.
        String driver = TokenHelper.getToken(context());
        // Creates the offer server-side as the app would: vehicle 101 at 15.0, 500 m and 60 s
        // away.
        int responseId = post("/response/create", "token", driver, "requestToken", token, "ETA", "60", "distanceToUser", "500",
                "offeredPrice", "15.0", "vehicleLat", "52.372", "vehicleLng", "4.899", "vehicleId", "101").getInt("responseId");
        // The rider accepts with cash, which turns the offer into a trip.
        post("/request/confirm", "token", rider, "responseId", String.valueOf(responseId), "paymentMethod", String.valueOf(StandInState.CASH));
        if (ended) {
            // Arrived, start and end are posted in that order to bring the trip to ended.
            post("/request/arrived-to-user-destination", "token", driver, "requestToken", token, "vehicleLat", "52.376", "vehicleLng", "4.897");
            post("/request/start-trip", "token", driver, "requestToken", token);
            post("/request/end-trip", "token", driver, "requestToken", token);
        }
        synchronized (server.state) {
            // Returns the server's own object; callers read its fields later under the same lock.
            return server.state.requestByToken(token);
        }
    }

    private static JSONObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // The form is alternating keys and values, so an odd count throws. For example
        // ("token","x","reasonId","2") becomes token=x&reasonId=2.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl + "/api" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter reads the whole reply as one token. A non-2xx status makes
        // getInputStream throw, so the test fails there.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            JSONObject reply = new JSONObject(in.useDelimiter("\\A").next());
            // The path is the failure message, so a refused step names itself.
            assertEquals(path, "0", reply.getString("code"));
            return reply;
        }
    }

    /** Answers the open-trip call with the reply once the returned latch is let go. */
    private static CountDownLatch holdOpenTrip(String reply) {
        CountDownLatch left = new CountDownLatch(1);
        server.http.createContext("/api/response/confirmed-response", ex -> {
            try {
                // The server thread blocks until the test lets go; an interrupt restores the flag
                // and still sends the reply.
                left.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        return left;
    }

    /** Lets the held reply go and runs the main looper for two seconds, as it comes in. */
    private static void replyAfterLeaving(CountDownLatch left) throws Exception {
        left.countDown();
        long until = System.currentTimeMillis() + 2000;
        // The condition only measures wall time, so the wait ends after two seconds whatever the
        // app does.
        waitFor("the reply", () -> System.currentTimeMillis() > until);
    }

    private void slide() {
        SeekBar seek = view(R.id.myseek);
        // setProgress alone does not call the stop-tracking callback, which a real touch would, so
        // the test calls that callback itself.
        seek.setProgress(100);
        ((ShadowSeekBar) Shadow.extract(seek)).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
    }

    private StandInState.Offer offerOn(String request) {
        synchronized (server.state) {
            for (StandInState.Offer o : server.state.offers) {
                // Matches on the request token and on this exact driver object, so offers by other
                // drivers are ignored.
                if (o.request.token.equals(request) && o.driver == sanne) return o;
            }
            return null;
        }
    }

    private static boolean withdrawn(StandInState.Offer offer) {
        synchronized (server.state) {
            return offer.withdrawn;
        }
    }

    private boolean onlineWith(int vehicleId) {
        synchronized (server.state) {
            // Online means the socket server lists the driver and the driver's active vehicle has
            // the given id.
            return server.socket.online.containsKey(sanne) && sanne.activeVehicle != null && sanne.activeVehicle.vehicleId == vehicleId;
        }
    }

    private static boolean joined(String room) {
        // A room with at least one client means the app has joined it.
        return !server.socket.server.getRoomOperations(room).getClients().isEmpty();
    }

    private static int status(String request) {
        synchronized (server.state) {
            return server.state.requestByToken(request).status;
        }
    }

    private static int userPoint(StandInState.Request request) {
        synchronized (server.state) {
            return request.userPoint;
        }
    }

    private static AlertDialog dialog() {
        // The latest shown dialog is cast to the support AlertDialog, so its buttons can be
        // clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    private static LocationManager locationManager() {
        return (LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    private Fragment screen() {
        // Idling the main looper first runs pending transactions, so the fragment returned is the
        // current one.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private String text(int id) {
        TextView view = view(id);
        // Returns null when the id is not in the current layout, so checks can run before a screen
        // appears.
        return view == null ? null : view.getText().toString();
    }
}
