/*
 * Tests the driver app's rider-side screens: the offer list, offer detail, payment dialog, saved
 * cards, trip screen, cancel dialog and review screen. Each runs inside a Robolectric MainActivity
 * started under the rider token LOTTE, against the local server from AppTestBase. Each test builds
 * its data through the server's HTTP API with post(), or by editing server.state under its lock.
 * It then opens a screen with open() or openedAndLeft(), clicks its views, and polls with waitFor
 * until the screen or the server state shows the result. Some tests make one API path fail through
 * failing() and remove that handler in a finally block, and closeAndRestore() cancels the requests
 * each test made.
 */
package com.torleren.androidDriver;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.corundumstudio.socketio.SocketIOClient;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.torleren.androidDriver.fragments.FragmentTrip;
import com.torleren.androidDriver.fragments.IptalEtDialog;
import com.torleren.androidDriver.fragments.MainFragment;
import com.torleren.androidDriver.fragments.OdemeFragment;
import com.torleren.androidDriver.fragments.OdemeSekliDialog;
import com.torleren.androidDriver.fragments.OfferDetailFragment;
import com.torleren.androidDriver.fragments.OffersFragment;
import com.torleren.androidDriver.fragments.RateTripFragment;
import com.torleren.androidDriver.fragments.ReviewTripFragment;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.UserHelper;
import com.torleren.standin.StandInState;
import com.torleren.standin.StandInState.Offer;
import com.torleren.standin.StandInState.Request;
import com.torleren.standin.StandInState.Rider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rider's screens the driver app carries. Nothing opens OffersFragment or
 * ReviewTripFragment, so they and the screens they join are opened in MainActivity's fragmentMain
 * under the rider's token, as the code opens fragments; requests and offers come from the stand-in
 * server's own API, each offer from a driver of its own.
 */
@Config(shadows = {RiderScreensJobsTest.PlatformTabHost.class, RiderScreensJobsTest.PlatformTabSpec.class})
public class RiderScreensJobsTest extends AppTestBase {
    /**
     * The platform's own TabHost and TabSpec: Robolectric's ShadowTabHost looks the TabWidget up
     * through the activity, which a fragment's view not yet attached does not reach, so
     * getTabWidget() gives null there (OfferDetailFragment and FragmentTrip call it in onCreateView).
     */
    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowViewGroup {
    }

    // An empty shadow for TabSpec as well, so the real tab specs are built for the real TabHost
    // above.
    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }

    // Token of the rider that every screen here runs under; it is also the socket room the offer
    // list joins, which offersOnMyRequestListSortRefreshAndCancel watches.
    private static final String LOTTE = "rider-lotte-7f3a";
    /** Pick-up and drop-off of every request here, 5.2 km and 15 min apart, estimated at 12.50. */
    private static final double FROM_LAT = 52.3740, FROM_LNG = 4.8936;

    // Set only by startAsRider(); when present, closeAndRestore() drives the activity through the
    // rest of its lifecycle.
    private ActivityController<MainActivity> controller;
    /** Calls MainFragment sent under the rider's token: one when it is created, one when it resumes. */
    private int homeCalls;
    // Started by open() on first use and reused by later calls in the same test.
    private MainActivity activity;
    // Each request made by request() in this test, so closeAndRestore() can cancel the ones left
    // pending or running.
    private final List<Request> requests = new ArrayList<>();

    // Runs after each test. A request is left as it is only when it is already cancelled, or when
    // it has ended with a driver point set, as reviewATrip leaves it. A trip that ended without a
    // review is cancelled as well.
    @After
    public void closeAndRestore() throws Exception {
        // Tests that never started the activity have no controller and nothing to close or wait
        // for.
        if (controller != null) {
            // The home screen's driver calls fail for a rider's token; their error toasts need the
            // screen alive, so the activity goes once every call has been answered.
            waitFor("the home screen's calls answered", () -> sessionErrors() >= homeCalls);
            // Pause, stop and destroy run in lifecycle order, so the fragments in the activity are
            // torn down with it.
            controller.pause().stop().destroy();
        }
        // The server's threads change this state, so this read and write, like the state helpers
        // below, hold its lock.
        synchronized (server.state) {
            for (Request r : requests) {
                // Example: an OPEN or ACCEPTED request becomes CANCELLED, and an ENDED one with
                // driverPoint 4 stays ENDED.
                if (r.status != StandInState.CANCELLED && !(r.status == StandInState.ENDED && r.driverPoint != 0)) {
                    r.status = StandInState.CANCELLED;
                }
            }
        }
    }

    // Two offers, 14.50 at 800 m and 12.00 at 3000 m, first list by price with the cheapest first.
    // A 13.00 offer at 400 m, pushed while the screen listens, lands between them. Sorting by
    // distance then gives 400, 800 and 3000 m. Withdrawing through the confirmed back button
    // cancels the request and leaves it no pending offers.
    @Test
    public void offersOnMyRequestListSortRefreshAndCancel() throws Exception {
        Request r = request();
        offer(r, newDriver("Anna"), 14.50, 800);
        offer(r, newDriver("Bram"), 12.00, 3000);
        // Sessions already in the rider's room before the screen opens, so any new session there
        // must be the screen's own socket.
        Set<UUID> listeners = clients(LOTTE);
        final OffersFragment offers = open(new OffersFragment(), "offers");
        // Waits for both rows before checking their order, since the list fills only once the
        // server answers.
        waitFor("the offers", () -> names(offers.getView(), R.id.list_teklifler).size() == 2);
        // Price order: 12.00 comes before 14.50.
        assertEquals(Arrays.asList("Bram Test", "Anna Test"), names(offers.getView(), R.id.list_teklifler));
        assertEquals("Damrak 1, Amsterdam", text(offers.getView(), R.id.txtMainOrigin));
        // The header shows the request's estimated price of 12.5, formatted with two decimals.
        assertEquals("€ 12.50", text(offers.getView(), R.id.txtCost));

        // The third offer is only pushed over the socket, so the test must wait until the screen
        // has joined the room, or the push would be missed.
        waitFor("the screen listening for new offers", () -> !listeners.containsAll(clients(LOTTE)));
        offer(r, newDriver("Cees"), 13.00, 400);
        // 12.00, 13.00, 14.50: the new offer sorts between the two earlier ones.
        waitFor("the refreshed list", () -> names(offers.getView(), R.id.list_teklifler)
                .equals(Arrays.asList("Bram Test", "Cees Test", "Anna Test")));

        offers.getView().findViewById(R.id.btn_teklif_sirala_mesafe).performClick();
        // 400 m, 800 m, 3000 m: the order by distance reverses the two offers that came first.
        waitFor("the list by distance", () -> names(offers.getView(), R.id.list_teklifler)
                .equals(Arrays.asList("Cees Test", "Anna Test", "Bram Test")));

        // The confirming back button asks first; its positive button withdraws the request.
        activity.findViewById(R.id.btnActionbarBackWithConfirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the request withdrawn", () -> status(r) == StandInState.CANCELLED);
        synchronized (server.state) {
            // Cancelling the request must also leave it with no pending offers on the server.
            assertTrue(server.state.pendingOffers(r).isEmpty());
        }
        // shown() is null once fragmentMain holds no fragment, which is how these tests tell that
        // the home screen is back.
        waitFor("the home screen", () -> shown() == null);
    }

    /** The screen is left before its offers come: it opens no socket, which nothing would close. */
    @Test
    public void offersAnsweredAfterTheScreenIsLeft() throws Exception {
        // Gives the screen a request to load, so an answer does come after the screen is left.
        request();
        OffersFragment offers = new OffersFragment();
        View screen = openedAndLeft(offers);

        // The detached view is still filled by the late answer, which shows that the answer was
        // handled.
        waitFor("the offers' answer", () -> "Damrak 1, Amsterdam".equals(text(screen, R.id.txtMainOrigin)));
        // Read by reflection: the screen must not have stored a socket it could no longer close.
        assertNull(ReflectionHelpers.getField(offers, "socket"));
    }

    /** Sorting meets an error page: the overlay goes. */
    @Test
    public void offersSortAnsweredWithAnErrorPage() throws Exception {
        request();
        final OffersFragment offers = open(new OffersFragment(), "offers");
        waitFor("the offers' answer", () -> "Damrak 1, Amsterdam".equals(text(offers.getView(), R.id.txtMainOrigin)));
        // Added after the first load, so only the sort's call meets the 503 page, whose body is
        // HTML rather than JSON.
        failing("/api/request/active-request", 503, "<html><body>Service unavailable</body></html>");
        try {
            offers.getView().findViewById(R.id.btn_teklif_sirala_mesafe).performClick();
            // The loading overlay must be hidden again even though the reply cannot be parsed.
            waitFor("the overlay gone", () -> offers.getView().findViewById(R.id.gif).getVisibility() == View.GONE);
        } finally {
            // Removes the handler so the path stops failing for the tests that follow.
            server.http.removeContext("/api/request/active-request");
        }
    }

    // The offer's driver has one earlier reviewed trip and a vehicle with two photos. The
    // favourite icon toggles, showing a toast at once and changing the rider's favourites on the
    // server afterwards.
    @Test
    public void offerDetailShowsReviewsAndPhotosAndKeepsTheFavourite() throws Exception {
        Request r = request();
        Offer o = offer(r, newDriver("Anna"), 14.50, 800);
        // Added before the screen opens, so the detail's comment list already holds it.
        pastReview(o, "Friendly and on time");
        Rider lotte = rider();
        final OffersFragment offers = open(new OffersFragment(), "offers");
        waitFor("the offer", () -> names(offers.getView(), R.id.list_teklifler).size() == 1);
        ListView list = offers.getView().findViewById(R.id.list_teklifler);
        // Clicks a row view built by the adapter itself, so the row's own click listener, not the
        // ListView's item click, is what must open the detail.
        list.getAdapter().getView(0, null, list).performClick();

        // Waits for the comments adapter as well, since the detail fragment appears before its
        // data arrives.
        waitFor("the offer's detail", () -> shown() instanceof OfferDetailFragment
                && adapter(shown().getView(), R.id.list_comments) != null);
        View detail = shown().getView();
        assertEquals("Anna Test", text(detail, R.id.txt_teklif_isim));
        assertEquals("€ 14.50", text(detail, R.id.txt_teklif_fiyat));
        ListView comments = detail.findViewById(R.id.list_comments);
        View review = comments.getAdapter().getView(0, null, comments);
        assertEquals("Friendly and on time", text(review, R.id.txt_yorum_icerik));
        // The review's author is the rider whose token pastReview() sets on the earlier trip.
        assertEquals("Ahmet Kaya", text(review, R.id.txt_yorum_isim));
        // Two photos, the front and inside ones newDriver() gives every vehicle.
        assertEquals(2, adapter(detail, R.id.grid_vehicle_photos).getCount());

        detail.findViewById(R.id.img_offer_detail_favori_sofor).performClick();
        // Asserted straight after the click, so the toast is shown before the server has answered;
        // the stored favourite is polled next.
        assertEquals(context().getString(R.string.favorilerime_eklendi), ShadowToast.getTextOfLatestToast());
        waitFor("the favourite kept", () -> favourite(lotte, o));
        // A second click on the same icon removes the favourite again.
        detail.findViewById(R.id.img_offer_detail_favori_sofor).performClick();
        assertEquals(context().getString(R.string.favorilerden_cikarildi), ShadowToast.getTextOfLatestToast());
        waitFor("the favourite removed", () -> !favourite(lotte, o));
    }

    // One payment route leaves the request OPEN. Choosing the saved card then confirms the offer
    // with card payment and opens the trip screen in place of the detail.
    @Test
    public void choosingHowToPayConfirmsTheOfferAndFollowsTheTrip() throws Exception {
        Request r = request();
        Offer o = offer(r, newDriver("Anna"), 14.50, 800);
        // Opens the detail directly with the arguments detailOf() builds, rather than through the
        // offer list.
        final OfferDetailFragment detail = open(detailOf(o), "offerDetail");
        waitFor("the offer's detail", () -> adapter(detail.getView(), R.id.list_comments) != null);
        detail.getView().findViewById(R.id.showDialog).performClick();
        waitFor("the payment dialog with the saved card", () -> dialog() != null && dialog().getView() != null
                && adapter(dialog().getView(), R.id.list_odeme2) != null);
        View pay = dialog().getView();
        ListView cards = pay.findViewById(R.id.list_odeme2);
        // The rider's saved card, shown with its label before the masked number.
        assertEquals("PERSONAL **** **** **** 4242", text(cards.getAdapter().getView(0, null, cards), R.id.txt_kart_item_kartNo));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btn_paypal_ile_ode).getVisibility());

        // iDEAL: the billing stand-in's page answers unpaid, so nothing is confirmed
        pay.findViewById(R.id.btn_ideal_odeme).performClick();
        WebView page = pay.findViewById(R.id.webView);
        waitFor("the iDEAL page", () -> page.getVisibility() == View.VISIBLE);
        // The page's address is built from the server's base URL and the offer id.
        assertEquals(server.baseUrl + "/payment/ideal/" + o.id, shadowOf(page).getLastLoadedUrl());
        // Loading the page alone changes nothing on the server.
        assertEquals(StandInState.OPEN, status(r));

        // An item click on the card row, unlike a row view click, goes through the list's item
        // click listener.
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        waitFor("the trip screen", () -> shown() instanceof FragmentTrip);
        synchronized (server.state) {
            assertEquals(StandInState.ACCEPTED, r.status);
            assertEquals(StandInState.CARD, r.paymentMethod);
            // Compared by identity: the request must be confirmed with the very offer this test
            // made.
            assertTrue(r.confirmed == o);
        }
        // The back stack still holds one entry, as after open() alone, so the trip screen added
        // none on top.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        waitFor("the driver card", () -> "Anna Test".equals(text(shown().getView(), R.id.txt_trip_isim)));
    }

    /** A payment whose connection drops with no reply closes the dialog with an error. */
    @Test
    public void paymentWithDroppedConnectionClosesTheDialogWithAnError() throws Exception {
        // No request is needed: the dialog is shown on its own, and the confirm call never gets a
        // reply.
        activity = startAsRider();
        new OdemeSekliDialog().show(activity.getSupportFragmentManager(), "OdemeSekliDialog");
        waitFor("the payment dialog", () -> dialog() != null && adapter(dialog().getView(), R.id.list_odeme2) != null);
        // The handler closes the exchange without sending any headers, so the client sees a
        // dropped connection.
        server.http.createContext("/api/request/confirm", ex -> ex.close());
        try {
            dialog().getView().findViewById(R.id.btn_nakit_ode).performClick();
            waitFor("the dialog closed", () -> dialog() == null);
            // The generic server error text, formatted with 0 because no HTTP status came back.
            assertEquals(context().getString(R.string.server_error_undefined, 0), ShadowToast.getTextOfLatestToast());
        } finally {
            // Removes the handler so the path stops failing for the tests that follow.
            server.http.removeContext("/api/request/confirm");
        }
    }

    /** The dialog closed with back while the payment is under way: the paid trip still opens. */
    @Test
    public void paymentConfirmedAfterTheDialogIsClosedOpensTheTrip() throws Exception {
        Request r = request();
        final OfferDetailFragment detail = open(detailOf(offer(r, newDriver("Anna"), 14.50, 800)), "offerDetail");
        waitFor("the offer's detail", () -> adapter(detail.getView(), R.id.list_comments) != null);
        detail.getView().findViewById(R.id.showDialog).performClick();
        waitFor("the payment dialog", () -> dialog() != null && adapter(dialog().getView(), R.id.list_odeme2) != null);
        // Cash is chosen and back is pressed at once, before the confirm call can be answered.
        dialog().getView().findViewById(R.id.btn_nakit_ode).performClick();
        dialog().getDialog().onBackPressed();
        waitFor("the trip screen", () -> shown() instanceof FragmentTrip);
        // The confirm still reaches the server even though the dialog is gone.
        assertEquals(StandInState.ACCEPTED, status(r));
    }

    /** The offer's detail could not be had: the pay button still opens the payment dialog. */
    @Test
    public void payButtonAfterTheDetailFailed() throws Exception {
        Request r = request();
        Offer o = offer(r, newDriver("Anna"), 14.50, 800);
        // The detail's own call fails with an empty 500 reply, so the detail has no data when the
        // pay button is pressed.
        failing("/api/request/response", 500, null);
        try {
            final OfferDetailFragment detail = open(detailOf(o), "offerDetail");
            detail.getView().findViewById(R.id.showDialog).performClick();
            waitFor("the payment dialog", () -> dialog() != null && dialog().getView() != null);
        } finally {
            server.http.removeContext("/api/request/response");
        }
    }

    // From the payment dialog, the add-method button closes the dialog and opens the saved-card
    // screen. A new card is added there and then deleted, which leaves only the rider's first card
    // on the server.
    @Test
    public void paymentMethodsListDeleteAndAddACard() throws Exception {
        Rider lotte = rider();
        activity = startAsRider();
        new OdemeSekliDialog().show(activity.getSupportFragmentManager(), "OdemeSekliDialog");
        waitFor("the payment dialog", () -> dialog() != null && dialog().getView() != null);
        dialog().getView().findViewById(R.id.btn_odeme_yontemi_ekle).performClick();
        waitFor("the saved cards", () -> shown() instanceof OdemeFragment && adapter(shown().getView(), R.id.list_kartlarim) != null);
        // The dialog must be gone once the card screen replaces it.
        assertNull(dialog());
        View screen = shown().getView();
        assertEquals(Arrays.asList("PERSONAL **** **** **** 4242"), cardNumbers(screen));

        // fillCard() sets the year two years ahead, so the card is not expired.
        fillCard(screen, "Lotte Bakker", "5555555555554444", "12", "123");
        screen.findViewById(R.id.btn_kart_ekle).performClick();
        waitFor("the card added", () -> cardNumbers(shown().getView()).size() == 2);
        // Drops a 9-character label, as "PERSONAL " is for the first card, leaving the masked
        // number, e.g. "**** **** **** 4444".
        assertEquals("**** **** **** 4444", cardNumbers(screen).get(1).substring(9));
        // A successful add clears the number field.
        assertEquals("", text(screen, R.id.txtKartNumarasi));

        ListView list = screen.findViewById(R.id.list_kartlarim);
        // Deletes the new card, which is the second row.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_kart_sil).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the card deleted", () -> cardNumbers(shown().getView()).size() == 1);
        synchronized (server.state) {
            assertEquals(1, lotte.cards.size());
            // The card left is the one the rider had before the test, id 501.
            assertEquals(501, lotte.cards.get(0).cardId);
        }
    }

    /** A card deleted while the reply for another is on its way: each reply removes its own card. */
    @Test
    public void secondCardDeletedWhileTheFirstReplyIsOnItsWay() throws Exception {
        // The rider has three cards: the first one plus two added here with fresh ids. Two of them
        // are deleted in overlapping calls.
        Rider lotte = rider();
        synchronized (server.state) {
            for (String last : new String[]{"1111", "2222"}) {
                StandInState.Card c = new StandInState.Card();
                c.cardId = server.state.newId();
                c.cardAssociation = "VISA";
                c.cardType = "CREDIT_CARD";
                c.cardNumber = "**** **** **** " + last;
                lotte.cards.add(c);
            }
        }
        try {
            View screen = open(new OdemeFragment(), "odeme").getView();
            waitFor("the saved cards", () -> cardNumbers(screen).size() == 3);
            ListView list = screen.findViewById(R.id.list_kartlarim);
            // The third row's view is taken before any delete, so it can still be clicked after
            // the list has been redrawn.
            View third = list.getAdapter().getView(2, null, list);
            list.getAdapter().getView(1, null, list).findViewById(R.id.btn_kart_sil).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            third.findViewById(R.id.btn_kart_sil).performClick();
            // The second confirm dialog is kept here and only answered after the first deletion's
            // reply has shrunk the list to 2.
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            waitFor("the first card deleted", () -> cardNumbers(screen).size() == 2);
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the second card deleted", () -> cardNumbers(screen).size() == 1);
            // Only the card that was there before the test is left.
            assertEquals(Arrays.asList("PERSONAL **** **** **** 4242"), cardNumbers(screen));
        } finally {
            synchronized (server.state) {
                // Restores the rider to the card with id 501 alone, whether or not the deletes
                // went through.
                lotte.cards.removeIf(c -> c.cardId != 501);
            }
        }
    }

    /** Rules: every field of the card form is required; a number typed in groups is sent as digits. */
    @Test
    public void cardFormNeedsEveryFieldAndSendsTheNumberWithoutSpaces() throws Exception {
        // Uses the rider's state to check how the added card was stored.
        Rider lotte = rider();
        MainActivity.odemeFragment = open(new OdemeFragment(), "odeme");
        waitFor("the saved cards", () -> adapter(shown().getView(), R.id.list_kartlarim) != null);
        View screen = shown().getView();
        int[] fields = {R.id.txtKartSahibi, R.id.txtKartNumarasi, R.id.txtKartAy, R.id.txtKartYil, R.id.txtKartCvv};
        screen.findViewById(R.id.btn_kart_ekle).performClick();
        // With every field empty, every field shows the required-field error.
        for (int id : fields) {
            assertEquals(context().getString(R.string.required_field), String.valueOf(((EditText) screen.findViewById(id)).getError()));
        }

        fillCard(screen, "Lotte Bakker", "4111 1111 1111 1111", "12", "");
        // Clears the errors, so the next check sees only the errors set by the second click.
        for (int id : fields) {
            ((EditText) screen.findViewById(id)).setError(null);
        }
        // Only the CVV is empty now.
        screen.findViewById(R.id.btn_kart_ekle).performClick();
        assertEquals(context().getString(R.string.required_field), String.valueOf(((EditText) screen.findViewById(R.id.txtKartCvv)).getError()));
        assertNull(((EditText) screen.findViewById(R.id.txtKartSahibi)).getError());
        // The overlay stays hidden, which shows no request was sent for an incomplete form.
        assertEquals(View.GONE, screen.findViewById(R.id.gif).getVisibility());

        ((EditText) screen.findViewById(R.id.txtKartCvv)).setText("737");
        screen.findViewById(R.id.btn_kart_ekle).performClick();
        waitFor("the card added", () -> cardNumbers(shown().getView()).size() == 2);
        synchronized (server.state) {
            // Typed as four groups of four digits, the number reaches the server and is stored
            // masked, ending in 1111.
            assertEquals("**** **** **** 1111", lotte.cards.get(1).cardNumber);
            // Removes the added card, so the rider keeps one saved card for the other tests.
            lotte.cards.remove(1);
        }
    }

    // The ride is confirmed in cash through the API, then followed on the trip screen. The screen
    // goes from the pick-up distance to a live position, then to arrival and the trip start, and
    // ends on the rating screen.
    @Test
    public void followTheTripAsARider() throws Exception {
        Request r = request();
        String driver = newDriver("Anna");
        Offer o = offer(r, driver, 14.50, 800);
        // Confirms as the rider through the API, so the trip screen opens on an ACCEPTED request.
        post("/request/confirm", "token", LOTTE, "responseId", o.id, "paymentMethod", StandInState.CASH);
        MainActivity.tripFragment = open(new FragmentTrip(), "trip");
        waitFor("the driver card", () -> "Anna Test".equals(text(shown().getView(), R.id.txt_trip_isim)));
        View trip = shown().getView();
        assertEquals("TX-" + o.vehicle.vehicleId, text(trip, R.id.txt_trip_plaka));
        assertEquals("€ 14.50", text(trip, R.id.txt_trip_fiyat));
        // From the request's estimate: 5200 m is shown as "5 km", and 900 s as "15".
        assertEquals("5 km", text(trip, R.id.txt_trip_kalan_km));
        assertEquals("15", text(trip, R.id.txt_trip_kalan_sure));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.btn_cagri_iptal).getVisibility());

        // the driver's live position, 2 km from the pick-up, as the server passes it on
        waitFor("the screen following the trip", () -> !clients("trip_update_" + r.token).isEmpty());
        // 0.018 degrees of latitude is about 2 km north of the pick-up, with the same longitude.
        server.socket.toRoom("trip_update_" + r.token, "location", r.token, FROM_LAT + 0.018, FROM_LNG);
        waitFor("the distance left", () -> "2 km".equals(text(trip, R.id.txt_trip_kalan_km)));
        assertEquals("3", text(trip, R.id.txt_trip_kalan_sure));

        // Sent with the driver's token, as the driver's app would send it.
        post("/request/arrived-to-user-destination", "token", driver, "requestToken", r.token, "vehicleLat", FROM_LAT, "vehicleLng", FROM_LNG);
        waitFor("the taxi arrived", () -> context().getString(R.string.taksiniz_geldi).equals(text(trip, R.id.txt_trip_kaldi)));
        // Once the taxi has arrived, the cancel button is hidden.
        assertEquals(View.GONE, trip.findViewById(R.id.btn_cagri_iptal).getVisibility());
        post("/request/start-trip", "token", driver, "requestToken", r.token);
        waitFor("the trip under way", () -> context().getString(R.string.kaldi).equals(text(trip, R.id.txt_trip_kaldi)));

        // The rating screen gets the trip's currency, price and type
        post("/request/end-trip", "token", driver, "requestToken", r.token);
        // Waits for the view as well, since the fragment is swapped in before it is drawn.
        waitFor("the rating screen", () -> shown() instanceof RateTripFragment && shown().getView() != null);
        assertEquals("€ 14.50", text(shown().getView(), R.id.txt_rate_fiyat));
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.rate_linear_header).getVisibility());
    }

    /** The trip screen is left before its first answer: it opens no socket, which nothing would close. */
    @Test
    public void tripAnsweredAfterTheScreenIsLeft() throws Exception {
        // Confirmed first, so the trip screen has a driver to load after it is left.
        Request r = request();
        Offer o = offer(r, newDriver("Anna"), 14.50, 800);
        post("/request/confirm", "token", LOTTE, "responseId", o.id, "paymentMethod", StandInState.CASH);
        FragmentTrip trip = new FragmentTrip();
        View screen = openedAndLeft(trip);

        // The detached view is still filled by the late answer.
        waitFor("the trip's answer", () -> "Anna Test".equals(text(screen, R.id.txt_trip_isim)));
        // The screen must not keep a socket after being left before its first answer.
        assertNull(ReflectionHelpers.getField(trip, "socket"));
    }

    // Opens the cancel dialog from the trip screen, checks the four reasons in order, and cancels
    // with the second. The request is cancelled with reason id 2, and the home screen comes back
    // with a toast.
    @Test
    public void cancelATripWithAReason() throws Exception {
        Request r = request();
        Offer o = offer(r, newDriver("Anna"), 14.50, 800);
        post("/request/confirm", "token", LOTTE, "responseId", o.id, "paymentMethod", StandInState.CASH);
        MainActivity.tripFragment = open(new FragmentTrip(), "trip");
        waitFor("the trip", () -> "Anna Test".equals(text(shown().getView(), R.id.txt_trip_isim)));
        shown().getView().findViewById(R.id.btn_cagri_iptal).performClick();
        waitFor("the cancel reasons", () -> cancelDialog() != null && cancelDialog().getView() != null
                && adapter(cancelDialog().getView(), R.id.list_iptal_secenekleri) != null);
        ListView reasons = cancelDialog().getView().findViewById(R.id.list_iptal_secenekleri);
        assertEquals(Arrays.asList("The driver is late", "I changed my mind", "I entered a wrong address", "Other"),
                texts(reasons, R.id.txt_iptal_sebebi));

        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        waitFor("the trip cancelled", () -> status(r) == StandInState.CANCELLED);
        synchronized (server.state) {
            assertEquals(Integer.valueOf(2), r.cancelReasonId);
        }
        waitFor("the home screen", () -> shown() == null);
        // showedToast checks every toast shown, not only the latest one.
        assertTrue(ShadowToast.showedToast(context().getString(R.string.talebiniz_iptal_edildi)));
    }

    /** The rider closes the dialog before the cancel is answered: the trip screen still goes, and the cancel is told. */
    @Test
    public void cancelAnsweredAfterTheDialogIsClosed() throws Exception {
        Request r = request();
        Offer o = offer(r, newDriver("Anna"), 14.50, 800);
        post("/request/confirm", "token", LOTTE, "responseId", o.id, "paymentMethod", StandInState.CASH);
        MainActivity.tripFragment = open(new FragmentTrip(), "trip");
        waitFor("the trip", () -> "Anna Test".equals(text(shown().getView(), R.id.txt_trip_isim)));
        shown().getView().findViewById(R.id.btn_cagri_iptal).performClick();
        waitFor("the cancel reasons", () -> cancelDialog() != null && cancelDialog().getView() != null
                && adapter(cancelDialog().getView(), R.id.list_iptal_secenekleri) != null);
        ListView reasons = cancelDialog().getView().findViewById(R.id.list_iptal_secenekleri);
        // The reason is picked and the dialog is dismissed right away, before the cancel's reply.
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        ((DialogFragment) cancelDialog()).dismiss();
        // Applies the dismissal at once, so the reply arrives with the dialog already removed.
        activity.getSupportFragmentManager().executePendingTransactions();

        waitFor("the home screen", () -> shown() == null);
        // Checked only after the home screen is back, by which time the cancel has been answered.
        assertEquals(StandInState.CANCELLED, status(r));
        assertTrue(ShadowToast.showedToast(context().getString(R.string.talebiniz_iptal_edildi)));
    }

    /** The rider closes the dialog before the reasons come, and they come as an error code. */
    @Test
    public void reasonsRefusedAfterTheDialogIsClosed() throws Exception {
        activity = startAsRider();
        // A 200 reply carrying an error code in its JSON body, rather than an HTTP error.
        failing("/api/request/trip/try-cancel", 200, "{\"code\":\"1012\"}");
        try {
            new IptalEtDialog().show(activity.getSupportFragmentManager(), "IptalEtDialog");
            // Runs the show transaction at once, so the dialog and its view exist on the next
            // line.
            activity.getSupportFragmentManager().executePendingTransactions();
            // Kept before the dismissal, so the overlay can still be checked on the detached view.
            View dialog = cancelDialog().getView();
            ((DialogFragment) cancelDialog()).dismiss();
            activity.getSupportFragmentManager().executePendingTransactions();
            // The overlay must be hidden even though the dialog is gone when the refusal arrives.
            waitFor("the refusal handled", () -> dialog.findViewById(R.id.gif).getVisibility() == View.GONE);
        } finally {
            server.http.removeContext("/api/request/trip/try-cancel");
        }
    }

    /** The server fails the cancel reasons, then the cancel, with a JSON error: the overlay goes each time. */
    @Test
    public void cancelCallsFailingOnTheServer() throws Exception {
        // Both cancel calls fail with a JSON error body and status 500: first the reasons, then
        // the cancel itself. The overlay goes away each time, and the request stays ACCEPTED.
        Request r = request();
        Offer o = offer(r, newDriver("Anna"), 14.50, 800);
        post("/request/confirm", "token", LOTTE, "responseId", o.id, "paymentMethod", StandInState.CASH);
        MainActivity.tripFragment = open(new FragmentTrip(), "trip");
        waitFor("the trip", () -> "Anna Test".equals(text(shown().getView(), R.id.txt_trip_isim)));
        failing("/api/request/trip/try-cancel", 500, "{\"message\":\"Internal error\"}");
        try {
            shown().getView().findViewById(R.id.btn_cagri_iptal).performClick();
            waitFor("the reasons' overlay gone", () -> cancelDialog() != null && cancelDialog().getView() != null
                    && cancelDialog().getView().findViewById(R.id.gif).getVisibility() == View.GONE);
        } finally {
            server.http.removeContext("/api/request/trip/try-cancel");
        }
        ((DialogFragment) cancelDialog()).dismiss();
        // The dialog is closed before the second attempt, so cancelDialog() finds the new one.
        waitFor("the dialog closed", () -> cancelDialog() == null);

        // The reasons path works again here, so the dialog fills its list this time.
        shown().getView().findViewById(R.id.btn_cagri_iptal).performClick();
        waitFor("the cancel reasons", () -> cancelDialog() != null && cancelDialog().getView() != null
                && adapter(cancelDialog().getView(), R.id.list_iptal_secenekleri) != null);
        // Kept so its overlay can be checked after the failed cancel.
        View dialog = cancelDialog().getView();
        ListView reasons = dialog.findViewById(R.id.list_iptal_secenekleri);
        failing("/api/request/trip/cancel", 500, "{\"message\":\"Internal error\"}");
        try {
            reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
            waitFor("the cancel's overlay gone", () -> dialog.findViewById(R.id.gif).getVisibility() == View.GONE);
        } finally {
            server.http.removeContext("/api/request/trip/cancel");
        }
        // A failed cancel leaves the trip as it was on the server.
        assertEquals(StandInState.ACCEPTED, status(r));
    }

    @Test
    public void reviewATrip() throws Exception {
        Request r = request();
        String driver = newDriver("Anna");
        Offer o = offer(r, driver, 14.50, 800);
        post("/request/confirm", "token", LOTTE, "responseId", o.id, "paymentMethod", StandInState.CASH);
        // The driver's steps run through the API, so the request is ENDED before the review screen
        // opens.
        post("/request/arrived-to-user-destination", "token", driver, "requestToken", r.token, "vehicleLat", FROM_LAT, "vehicleLng", FROM_LNG);
        post("/request/start-trip", "token", driver, "requestToken", r.token);
        post("/request/end-trip", "token", driver, "requestToken", r.token);

        ReviewTripFragment review = new ReviewTripFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat("oy", 4.5f);
        bundle.putString("RequestToken", r.token);
        // The same arguments reviewOf() builds, set here by hand.
        review.setArguments(bundle);
        open(review, "reviewTrip");
        View screen = review.getView();
        // The stars come from the "oy" argument.
        assertEquals(4.5f, ((SimpleRatingBar) screen.findViewById(R.id.tripRateRatingDriver)).getRating(), 0);
        ((EditText) screen.findViewById(R.id.txt_yorum)).setText("Clean car, calm driving");
        // After this one click, the review is stored as not anonymous, as asserted below.
        screen.findViewById(R.id.switch_adim_gorunsun).performClick();
        // The action bar button, not a button on the screen, sends the review.
        activity.findViewById(R.id.btnActionbarAction).performClick();

        waitFor("the review kept", () -> status(r) == StandInState.ENDED && r.driverPoint != 0);
        synchronized (server.state) {
            // 4.5 stars arrive on the server as point 4.
            assertEquals(4, r.driverPoint);
            assertEquals("Clean car, calm driving", r.driverReview);
            assertFalse(r.reviewAnonymous);
        }
        waitFor("the home screen", () -> shown() == null);
        assertTrue(ShadowToast.showedToast(context().getString(R.string.gorusunuz_alinmistir)));
    }

    /** The review's answer comes after the rider has left the screen: kept, and said so. */
    @Test
    public void reviewAnsweredAfterTheScreenIsLeft() throws Exception {
        Request r = request();
        String driver = newDriver("Anna");
        Offer o = offer(r, driver, 14.50, 800);
        post("/request/confirm", "token", LOTTE, "responseId", o.id, "paymentMethod", StandInState.CASH);
        post("/request/arrived-to-user-destination", "token", driver, "requestToken", r.token, "vehicleLat", FROM_LAT, "vehicleLng", FROM_LNG);
        post("/request/start-trip", "token", driver, "requestToken", r.token);
        post("/request/end-trip", "token", driver, "requestToken", r.token);
        // Opened with reviewOf(), which gives 4.5 stars.
        open(reviewOf(r.token), "reviewTrip");
        activity.findViewById(R.id.btnActionbarAction).performClick();
        // Leaves the screen straight after sending, so the reply meets a fragment that is gone.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The toast is still shown for a reply that arrives after leaving.
        waitFor("the review kept and said so", () -> ShadowToast.showedToast(context().getString(R.string.gorusunuz_alinmistir)));
        synchronized (server.state) {
            assertEquals(4, r.driverPoint);
        }
    }

    /** An error page for an answer: the overlay goes and the rider is told. */
    @Test
    public void reviewAnsweredWithAnErrorPage() throws Exception {
        // Answers regardless of the token, so "trip-token" needs no matching request.
        failing("/api/request/rate-user", 503, "<html><body>Service unavailable</body></html>");
        try {
            ReviewTripFragment review = open(reviewOf("trip-token"), "reviewTrip");
            activity.findViewById(R.id.btnActionbarAction).performClick();
            waitFor("the error told", () -> ShadowToast.showedToast(context().getString(R.string.bir_hata_olustu2)));
            // The overlay is hidden once the error toast has shown.
            assertEquals(View.GONE, review.getView().findViewById(R.id.gif).getVisibility());
        } finally {
            server.http.removeContext("/api/request/rate-user");
        }
    }

    // --- the rider's app and the drivers, as the stand-in server sees them

    private MainActivity startAsRider() {
        // The token and the activated flag are stored before the activity is built, so
        // MainActivity starts as the logged-in rider.
        TokenHelper.setToken(context(), LOTTE);
        UserHelper.setActivated(context(), true);
        controller = Robolectric.buildActivity(MainActivity.class);
        // Registered before setup(), so the first MainFragment creation is counted. false keeps
        // child fragments out of the count.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                // Counts each time a MainFragment is created; homeCalls above says what each count
                // matches.
                homeCalls += f instanceof MainFragment ? 1 : 0;
            }

            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                homeCalls += f instanceof MainFragment ? 1 : 0;
            }
        }, false);
        // setup() runs create, start and resume, so the activity and its home fragment are live on
        // return.
        return controller.setup().get();
    }

    /** Toasts of error 1007 (unknown token), one for each of the home screen's calls answered. */
    private static long sessionErrors() {
        // Counts every toast shown so far in the application with this text, from any test step.
        String text = context().getString(R.string.error_1007);
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .filter(t -> text.equals(ReflectionHelpers.getField(shadowOf(t), "text"))).count();
    }

    /** Starts MainActivity under the rider's token and shows the fragment in fragmentMain. */
    private <T extends Fragment> T open(T fragment, String tag) throws Exception {
        // Tests that opened a screen earlier reuse the same activity, so its back stack builds up.
        if (activity == null) {
            activity = startAsRider();
        }
        // Each screen gets a back-stack entry named by its tag, so popBackStack and the back
        // button return to the one before.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, fragment).addToBackStack(tag).commit();
        // The commit is asynchronous, so the fragment is returned only once its view exists.
        waitFor("the screen", () -> fragment.getView() != null);
        return fragment;
    }

    /** Opens the screen as the rider and leaves it at once, before any answer can come; returns its view. */
    private View openedAndLeft(Fragment fragment) throws Exception {
        // Always starts a fresh activity, even if one was started earlier.
        activity = startAsRider();
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fragmentMain, fragment).addToBackStack("left").commit();
        // Runs the commit at once, so the view exists before the pop below.
        fm.executePendingTransactions();
        View screen = fragment.getView();
        // Leaves in the same call, so any reply arrives to a fragment that is already removed.
        fm.popBackStackImmediate();
        return screen;
    }

    /** Until its context is removed, the server answers the path with the status and the body (none if null). */
    private static void failing(String path, int status, String body) {
        // Registers a handler for the path that ignores the request and answers with the given
        // status and body.
        server.http.createContext(path, ex -> {
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the exchange no body follows, while a body gets its byte count.
            ex.sendResponseHeaders(status, body == null ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** OfferDetailFragment with the arguments TekliflerAdapter gives it. */
    private static OfferDetailFragment detailOf(Offer o) {
        OfferDetailFragment detail = new OfferDetailFragment();
        Bundle bundle = new Bundle();
        // Id is the offer's id, which the detail uses for its calls and the payment page address.
        bundle.putInt("Id", o.id);
        bundle.putString("NameSurname", o.driver.firstName + " " + o.driver.lastName);
        bundle.putString("Alias", o.vehicle.alias);
        bundle.putString("PlateNumber", o.vehicle.plateNumber);
        // The price text is fixed and matches only offers of 14.50, which is what every caller
        // here makes.
        bundle.putString("fiyat", "€ 14.50");
        detail.setArguments(bundle);
        return detail;
    }

    /** ReviewTripFragment as the rating screen hands it over, with 4.5 stars. */
    private static ReviewTripFragment reviewOf(String requestToken) {
        ReviewTripFragment review = new ReviewTripFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat("oy", 4.5f);
        bundle.putString("RequestToken", requestToken);
        review.setArguments(bundle);
        return review;
    }

    // The fragment now in fragmentMain, or null when none is there.
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
    }

    // Found by the tag its show() calls use, or null once it has been dismissed.
    private OdemeSekliDialog dialog() {
        return (OdemeSekliDialog) activity.getSupportFragmentManager().findFragmentByTag("OdemeSekliDialog");
    }

    // Found by the tag the trip screen's cancel button and reasonsRefusedAfterTheDialogIsClosed
    // use.
    private Fragment cancelDialog() {
        return activity.getSupportFragmentManager().findFragmentByTag("IptalEtDialog");
    }

    /** Lotte's new request from Damrak to Museumplein, through the server's /v2/request/create. */
    private Request request() throws Exception {
        // estimatedDistance is 5200 m and estimatedTime 900 s, which the trip screen shows as "5
        // km" and "15".
        JSONObject reply = post("/v2/request/create", "token", LOTTE, "fromAddress", "Damrak 1, Amsterdam",
                "toAddress", "Museumplein 6, Amsterdam", "countryCode", "NL", "fromLat", FROM_LAT, "fromLng", FROM_LNG,
                "toLat", 52.3580, "toLng", 4.8810, "estimatedDistance", 5200, "estimatedTime", 900, "estimatedPrice", 12.5);
        synchronized (server.state) {
            // The reply gives only the token; the server's own Request object is looked up from
            // it, so later reads see the server's changes.
            Request r = server.state.requestByToken(reply.getString("requestToken"));
            // Recorded so that closeAndRestore() cancels it.
            requests.add(r);
            return r;
        }
    }

    /** A driver of this test's own (so no seed driver's trips or ratings change), logged in; gives the token. */
    private static String newDriver(String firstName) {
        synchronized (server.state) {
            StandInState.Driver d = new StandInState.Driver();
            // Each id comes from server.state.newId(), so the email, password, phone and plate
            // number built from it are unique within the server.
            d.id = server.state.newId();
            d.email = firstName.toLowerCase() + d.id + "@example.nl";
            d.password = "secret" + d.id;
            d.firstName = firstName;
            d.lastName = "Test";
            d.phone = "+3161000" + d.id;
            d.countryPhoneCode = "+31";
            d.profileImage = "";
            d.activated = true;
            StandInState.Vehicle v = new StandInState.Vehicle();
            v.id = server.state.newId();
            v.vehicleId = server.state.newId();
            v.alias = "Toyota Corolla";
            v.plateNumber = "TX-" + v.vehicleId;
            // Two photos per vehicle, the count
            // offerDetailShowsReviewsAndPhotosAndKeepsTheFavourite checks.
            for (String side : new String[]{"front", "inside"}) {
                StandInState.Photo p = new StandInState.Photo();
                p.id = server.state.newId();
                p.image = "https://images.example.org/vehicles/" + v.vehicleId + "-" + side + ".jpg";
                v.photos.add(p);
            }
            d.vehicles.add(v);
            server.state.drivers.add(d);
            // Logs in with the new credentials and returns the token the driver's API calls need.
            return server.state.login(d.email, d.password);
        }
    }

    /** The driver's offer on the request, through /response/create, from a taxi 10 km north of the pick-up. */
    private static Offer offer(Request r, String driverToken, double price, int distanceToUser) throws Exception {
        int vehicleId;
        synchronized (server.state) {
            // Offers always come from the driver's first and only vehicle.
            vehicleId = server.state.driver(driverToken).vehicles.get(0).vehicleId;
        }
        JSONObject reply = post("/response/create", "token", driverToken, "requestToken", r.token, "vehicleId", vehicleId,
                "ETA", 120, "distanceToUser", distanceToUser, "offeredPrice", price, "vehicleLat", FROM_LAT + 0.09, "vehicleLng", FROM_LNG);
        synchronized (server.state) {
            // Looked up by the reply's responseId, returning the server's own object.
            return server.state.offer(reply.getInt("responseId"));
        }
    }

    /** An earlier trip of the offer's driver that Ahmet rated 5 with a review. */
    private static void pastReview(Offer o, String text) {
        synchronized (server.state) {
            Request past = new Request();
            past.id = server.state.newId();
            past.token = server.state.newToken();
            past.rider = server.state.rider("rider-ahmet-c91e");
            past.status = StandInState.ENDED;
            past.confirmed = new Offer();
            past.confirmed.driver = o.driver;
            past.confirmed.vehicle = o.vehicle;
            past.driverPoint = 5;
            past.driverReview = text;
            past.reviewTime = StandInState.now();
            // Inserted at the front of the server's request list.
            server.state.requests.add(0, past);
        }
    }

    private static Rider rider() {
        synchronized (server.state) {
            return server.state.rider(LOTTE);
        }
    }

    private static int status(Request r) {
        synchronized (server.state) {
            return r.status;
        }
    }

    private static boolean favourite(Rider rider, Offer o) {
        synchronized (server.state) {
            return rider.favouriteDriverIds.contains(o.driver.id);
        }
    }

    /** The sockets in the room, by session. */
    private static Set<UUID> clients(String room) {
        Set<UUID> sessions = new HashSet<>();
        // Reads the socket server's room directly, outside server.state's lock.
        for (SocketIOClient client : server.socket.server.getRoomOperations(room).getClients()) {
            sessions.add(client.getSessionId());
        }
        return sessions;
    }

    /** A form POST to the stand-in API, as the other side (the rider's or a driver's app) sends it. */
    private static JSONObject post(String path, Object... form) throws Exception {
        // The form is read as key, value pairs; only values are URL-encoded, e.g. "token", "a b",
        // "n", 1 becomes "token=a+b&n=1".
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(String.valueOf(form[i + 1]), "UTF-8"));
        }
        // Every path is under /api on the server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl + "/api" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole reply at once.
            JSONObject reply = new JSONObject(in.useDelimiter("\\A").next());
            // Any code other than "0" fails the test, with the path as the message.
            assertEquals(path, "0", reply.getString("code"));
            return reply;
        }
    }

    // --- what the screens show

    private static void fillCard(View screen, String holder, String number, String month, String cvv) {
        ((EditText) screen.findViewById(R.id.txtKartSahibi)).setText(holder);
        ((EditText) screen.findViewById(R.id.txtKartNumarasi)).setText(number);
        ((EditText) screen.findViewById(R.id.txtKartAy)).setText(month);
        ((EditText) screen.findViewById(R.id.txtKartYil)).setText(String.valueOf(Year.now().getValue() + 2));
        ((EditText) screen.findViewById(R.id.txtKartCvv)).setText(cvv);
    }

    private static String text(View root, int id) {
        // A null root gives null, so waitFor conditions can run before the view exists.
        return root == null ? null : String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static ListAdapter adapter(View root, int id) {
        // A null root gives null; an adapter is present only once the screen has its data.
        return root == null ? null : ((AbsListView) root.findViewById(id)).getAdapter();
    }

    /** The texts of one view in each row of the list, as the rows are drawn. */
    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // With no adapter yet the list is empty; each row is drawn anew with a null convertView.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    private static List<String> names(View screen, int listId) {
        // An empty list for a null view, so waiting on a count or order works before the screen
        // exists.
        return screen == null ? new ArrayList<>() : texts((ListView) screen.findViewById(listId), R.id.txt_teklif_isim);
    }

    private static List<String> cardNumbers(View screen) {
        // The text of each saved card row, in list order, or an empty list for a null view.
        return screen == null ? new ArrayList<>() : texts((ListView) screen.findViewById(R.id.list_kartlarim), R.id.txt_kart_item_kartNo);
    }
}
