/*
 * Drives the logged-in driver's own screens in MainActivity against the in-process HTTP server,
 * and checks both what the screens show and what the server's shared state holds afterwards. Each
 * test logs in, opens a screen by clicking a link or through open(), then calls waitFor to pump
 * the main looper until a reply has landed. answering() and afterLeaving() swap in a handler for
 * one API path for the length of a step, either to force a failure or to hold a reply until the
 * screen is gone. Every read or change of server.state happens under its lock. The photo and
 * profile tests put the values they change back in a finally block.
 */
package com.torleren.androidDriver;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.sun.net.httpserver.HttpHandler;
import com.torleren.androidDriver.entities.DriverPhotoModel;
import com.torleren.androidDriver.fragments.DestekAnasayfa2Fragment;
import com.torleren.androidDriver.fragments.DestekAnasayfa3Fragment;
import com.torleren.androidDriver.fragments.DestekAnasayfaFragment;
import com.torleren.androidDriver.fragments.KazanclarFragment;
import com.torleren.androidDriver.fragments.MyHistoryDetailFragment;
import com.torleren.androidDriver.fragments.MyHistoryFragment;
import com.torleren.androidDriver.fragments.MyInfoFragment;
import com.torleren.androidDriver.fragments.SupportDetailFragment;
import com.torleren.androidDriver.fragments.SupportFragment;
import com.torleren.androidDriver.fragments.VehicleEditFragment;
import com.torleren.androidDriver.fragments.VehiclePhotosFragment;
import com.torleren.androidDriver.helpers.DateConvertHelper;
import com.torleren.androidDriver.helpers.EnumHelper;
import com.torleren.androidDriver.helpers.UserHelper;
import com.torleren.standin.StandInState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driver's own screens reached from the home screen and the drawer, as
 * sanne.devries@example.nl, against the stand-in server.
 */
public class DriverScreensJobsTest extends AppTestBase {
    /**
     * The seeded driver every test logs in as; the vehicle, trips and tickets checked below all
     * belong to this account.
     */
    private static final String SANNE = "sanne.devries@example.nl";

    /** Home link → vehicles → photos of GZ-123-K; delete one, then add one through the picker. */
    @Test
    public void vehiclePhotosListDeleteAndAdd() throws Exception {
        // Vehicle 101 and a copy of its photo list are taken under the state's lock, because the
        // server's handler threads change the same list; the copy is what the finally block
        // restores.
        StandInState.Vehicle vehicle;
        List<StandInState.Photo> before;
        synchronized (server.state) {
            vehicle = server.state.vehicle(server.state.driverByEmail(SANNE), 101);
            before = new ArrayList<>(vehicle.photos);
        }
        try {
            // Passing the expected count makes the helper wait until every photo is in the grid,
            // not just until the first reply arrives.
            MainActivity a = photosOfFirstVehicle(before.size());
            assertEquals("Photos of GZ-123-K (Toyota Prius)", text(a.findViewById(android.R.id.content), R.id.txt_plakali_arac_icin_foto));

            GridView grid = (GridView) a.findViewById(R.id.grid_vehicle_photos);
            // The id is read before the click, because the grid reloads after the deletion.
            int deleted = ((DriverPhotoModel) grid.getAdapter().getItem(0)).Id;
            // Clicking a photo opens a dialog whose negative button does the deleting here; the
            // toast is the sign that the server replied.
            grid.performItemClick(row(grid, 0), 0, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor("the deletion", () -> ShadowToast.showedToast(a.getString(R.string.resim_silindi)));
            // Checks the server's list rather than the grid, so the deletion is known to have
            // reached the state.
            synchronized (server.state) {
                assertTrue(vehicle.photos.stream().noneMatch(p -> p.id == deleted));
            }
            // The grid count drops by one, for example from 3 to 2, only once the screen has
            // reloaded the list.
            waitFor("the photos after the deletion", () -> photoCount(a) == before.size() - 1);

            a.findViewById(R.id.btn_add_vehicle_photo).performClick();
            // The add button must start the picker with the vehicle-photo request code; the test
            // then answers that same intent.
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(EnumHelper.IMAGE_PICKER_REQUEST_CODE_VEHICLE_PHOTOS, pick.requestCode);
            // A three-byte file is the picked image; the same bytes are read back from the
            // server's copy below.
            File picked = File.createTempFile("dashboard", ".jpg");
            picked.deleteOnExit();
            Files.write(picked.toPath(), new byte[]{1, 2, 3});
            // receiveResult hands the picker's reply to the activity as onActivityResult.
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked(picked));
            waitFor("the added photo", () -> ShadowToast.showedToast(a.getString(R.string.foto_eklendi)));
            String url;
            synchronized (server.state) {
                // The new photo is taken as the last one in the server's list.
                url = vehicle.photos.get(vehicle.photos.size() - 1).image;
            }
            assertTrue(url, url.contains("/vehicleGallery/") && url.endsWith(".jpg"));
            // The URL's path is read as a local file path, so this passes only if the upload was
            // stored at that path with the same three bytes.
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
            waitFor("the photos after the upload", () -> photoCount(a) == before.size());
            GridView reloaded = (GridView) a.findViewById(R.id.grid_vehicle_photos);
            // One photo went and one came, so the count is back to before.size() and the upload
            // sits at the last index, before.size() - 1.
            assertEquals(url, ((DriverPhotoModel) reloaded.getAdapter().getItem(before.size() - 1)).Image);
        } finally {
            // Restores the original photos so later tests, which share this state, see the vehicle
            // as seeded.
            synchronized (server.state) {
                vehicle.photos.clear();
                vehicle.photos.addAll(before);
            }
        }
    }

    /** A picked image whose file name has no extension is added all the same. */
    @Test
    public void vehiclePhotoWithoutExtensionIsAdded() throws Exception {
        StandInState.Vehicle vehicle;
        List<StandInState.Photo> before;
        synchronized (server.state) {
            vehicle = server.state.vehicle(server.state.driverByEmail(SANNE), 101);
            before = new ArrayList<>(vehicle.photos);
        }
        try {
            MainActivity a = photosOfFirstVehicle(before.size());
            a.findViewById(R.id.btn_add_vehicle_photo).performClick();
            // An empty suffix gives a temp file with no extension at all, whereas a null suffix
            // would add .tmp; the file is left empty.
            File picked = File.createTempFile("dashboard", "");
            picked.deleteOnExit();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(picked));
            waitFor("the added photo", () -> ShadowToast.showedToast(a.getString(R.string.foto_eklendi)));
            // The count only has to grow by one, because the URL's form is checked in the test
            // above.
            waitFor("the photos after the upload", () -> photoCount(a) == before.size() + 1);
        } finally {
            synchronized (server.state) {
                vehicle.photos.clear();
                vehicle.photos.addAll(before);
            }
        }
    }

    /** The vehicles' list shows an error page as a failure. */
    @Test
    public void vehicleListErrorPage() throws Exception {
        MainActivity a = home();
        // Clearing earlier toasts keeps closedWith from reading one that a previous step left.
        ShadowToast.reset();
        // An HTML body with status 500 takes the failure path for a reply that isn't JSON.
        answering("/driver/vehicles", reply(500, ERROR_PAGE), () -> {
            a.findViewById(R.id.txt_foto_ekle_duzenle_main).performClick();
            closedWith(shown(a, VehicleEditFragment.class).getView().findViewById(R.id.gif), a.getString(R.string.bir_hata_olustu2));
        });
    }

    /** Home link → vehicles → the photos of the first, GZ-123-K, waited for until all are shown. */
    private MainActivity photosOfFirstVehicle(int photos) throws Exception {
        MainActivity a = home();
        a.findViewById(R.id.txt_foto_ekle_duzenle_main).performClick();
        ListView vehicles = (ListView) shown(a, VehicleEditFragment.class).getView().findViewById(R.id.list_active_vehicles);
        // The list gets its adapter only once the vehicles have arrived, so a non-null adapter
        // marks the reply.
        waitFor("the vehicles", () -> vehicles.getAdapter() != null);
        assertEquals("GZ-123-K", text(row(vehicles, 0), R.id.txt_arac_plaka));
        // performItemClick goes through the list's item listener, which opens the photos screen
        // for that row.
        vehicles.performItemClick(row(vehicles, 0), 0, 0);
        shown(a, VehiclePhotosFragment.class);
        // photoCount gives -1 while the grid or its adapter is missing, so even a wait for 0
        // photos can't pass before the grid exists.
        waitFor("the photos", () -> photoCount(a) == photos);
        return a;
    }

    /** Drawer → trip history → the trip's detail → resend the receipt. */
    @Test
    public void tripHistoryDetailAndReceipt() throws Exception {
        // A fresh ended trip is added first, so the history holds at least this trip when the
        // screen loads.
        StandInState.Request trip = endedTrip();
        MainActivity a = home();
        a.findViewById(R.id.txtMenuMyHistory).performClick();
        shown(a, MyHistoryFragment.class);
        ListView trips = (ListView) a.findViewById(R.id.gy_list);
        waitFor("the trips", () -> trips.getAdapter() != null);
        View first = row(trips, 0);
        // The row shows the offer's price of 14.5 set in endedTrip, not the estimate.
        assertEquals("14.5 €", text(first, R.id.txt_gy_fiyat));
        assertEquals("Toyota Prius", text(first, R.id.txt_gy_taksi_marka));
        // The cancelled marker is expected to stay hidden for a trip that ended.
        assertEquals(View.GONE, first.findViewById(R.id.txt_gy_iptal).getVisibility());

        // first is a row built by the adapter, so clicking it runs that row's own click listener.
        first.performClick();
        View detail = openedDetail(a);
        assertEquals("14.5 €", text(detail, R.id.txt_gyd_tutar));
        assertEquals("12.33 €", text(detail, R.id.txt_net_kazanc));
        // The expected date goes through DateConvertHelper, so the check doesn't hard-code a
        // format.
        assertEquals(DateConvertHelper.formatUnixTime(null, trip.requestTime), text(detail, R.id.txt_gy_tarih_detay));
        assertEquals("Damrak 1, Amsterdam", text(detail, R.id.txt_gy_baslangic));
        // endedTrip sets estimatedDistance 5400 and estimatedTime 900, which the screen is
        // expected to show as 5.4 km and 15 min (900 / 60 = 15).
        assertEquals("5.4 km", text(detail, R.id.txt_mesafe));
        assertEquals("15 min", text(detail, R.id.txt_sure));

        // A resent receipt is answered with a dialog whose message is checked.
        detail.findViewById(R.id.btn_tekrar_mail).performClick();
        waitFor("the receipt", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(a.getString(R.string.yolculuk_detayi_gonderildi), message(ShadowDialog.getLatestDialog()));
    }

    /** The trip screens close their overlay and show the error when a request fails with a JSON body or is refused. */
    @Test
    public void tripScreensShowAFailure() throws Exception {
        StandInState.Request trip = endedTrip();
        MainActivity a = home();
        // server_error_undefined formatted with 0 is the text expected for every failed JSON reply
        // in this test.
        String error = a.getString(R.string.server_error_undefined, 0);
        // Each screen gets its own Bundle copy of byId, so the later change of gy_id to -1 reaches
        // only the last screen.
        Bundle byId = new Bundle();
        byId.putInt("gy_id", trip.id);
        byId.putInt("kaynak", 2);
        ShadowToast.reset();
        // One context on the list path answers the history list and, by prefix, whatever paths
        // under it the detail and support screens ask for.
        answering("/driver/trip-history", reply(500, JSON_ERROR), () -> {
            a.findViewById(R.id.txtMenuMyHistory).performClick();
            closedWith(shown(a, MyHistoryFragment.class).getView().findViewById(R.id.gif), error);
            closedWith(open(a, new MyHistoryDetailFragment(), new Bundle(byId)).getView().findViewById(R.id.gif15), error);
            closedWith(open(a, new SupportFragment(), new Bundle(byId)).getView().findViewById(R.id.gif15), error);
        });

        // Outside answering the server's own handlers reply again, so the detail loads normally
        // before its receipt request is made to fail.
        open(a, new MyHistoryDetailFragment(), new Bundle(byId));
        View detail = openedDetail(a);
        // The gif15 overlay going away is taken as the end of the detail's loading.
        waitFor("the route image", () -> detail.findViewById(R.id.gif15).getVisibility() == View.GONE);
        answering("/driver/trip/resend-receipt/", reply(500, JSON_ERROR), () -> {
            detail.findViewById(R.id.btn_tekrar_mail).performClick();
            closedWith(detail.findViewById(R.id.gif15), error);
        });

        // With gy_id -1 the support screen is expected to end in error_1009; byId itself is passed
        // because no later screen uses it.
        byId.putInt("gy_id", -1);
        closedWith(open(a, new SupportFragment(), byId).getView().findViewById(R.id.gif15), a.getString(R.string.error_1009));
    }

    /** A refusal, a failure or a success that comes after the driver left the screen crashes nothing. */
    @Test
    public void lateRepliesAfterLeaving() throws Exception {
        // Each pass opens a fresh detail for this trip, then leaves the screens one by one while
        // their reply is held.
        StandInState.Request trip = endedTrip();
        MainActivity a = home();
        Bundle byId = new Bundle();
        byId.putInt("gy_id", trip.id);
        byId.putInt("kaynak", 2);
        byId.putInt("index", 6);
        HttpHandler accepted = reply(200, "{\"code\":\"0\"}");
        // The three answers are a 200 carrying code 1009, a 500 with a JSON body and a 200
        // carrying code 0.
        for (HttpHandler answer : new HttpHandler[]{reply(200, "{\"code\":\"1009\"}"), reply(500, JSON_ERROR), accepted}) {
            open(a, new MyHistoryDetailFragment(), new Bundle(byId));
            View detail = openedDetail(a);
            waitFor("the route image", () -> detail.findViewById(R.id.gif15).getVisibility() == View.GONE);
            // Each step returns the overlay that the left screen shows while its request is
            // outstanding.
            afterLeaving(a, "/driver/trip/resend-receipt/", answer, () -> {
                detail.findViewById(R.id.btn_tekrar_mail).performClick();
                return detail.findViewById(R.id.gif15);
            });
            afterLeaving(a, "/support/driver/create-ticket", answer, () -> {
                View form = open(a, new SupportDetailFragment(), new Bundle(byId)).getView();
                ((EditText) form.findViewById(R.id.txt_sp_yorum)).setText("The rider was 10 minutes late.");
                form.findViewById(R.id.btn_sp_gonder).performClick();
                return form.findViewById(R.id.gif);
            });
            // With the accepted reply the loop ends after the receipt and the ticket, so the
            // screens below are only left during a refusal or a failure.
            if (answer == accepted) {
                break;
            }
            afterLeaving(a, "/driver/vehicles", answer, () -> {
                a.findViewById(R.id.txt_foto_ekle_duzenle_main).performClick();
                return shown(a, VehicleEditFragment.class).getView().findViewById(R.id.gif);
            });
            afterLeaving(a, "/driver/trip-history", answer, () -> open(a, new MyHistoryFragment(), null).getView().findViewById(R.id.gif));
            // With the trailing slash the bare list path isn't matched, so only requests below it,
            // such as the detail's own lookup, are held.
            afterLeaving(a, "/driver/trip-history/", answer, () -> open(a, new MyHistoryDetailFragment(), new Bundle(byId)).getView().findViewById(R.id.gif15));
            afterLeaving(a, "/driver/trip-history/", answer, () -> open(a, new SupportFragment(), new Bundle(byId)).getView().findViewById(R.id.gif15));
            afterLeaving(a, "/driver/update", answer, () -> {
                View profile = open(a, new MyInfoFragment(), null).getView();
                // Waiting for the profile to load first means the tick saves a filled form and the
                // held request is the save.
                waitFor("the profile", () -> profile.findViewById(R.id.gif).getVisibility() == View.GONE);
                a.findViewById(R.id.btnActionbarAction).performClick();
                return profile.findViewById(R.id.gif);
            });
        }
    }

    /** The trip's detail → Help → rider feedback → the ticket reaches the server. */
    @Test
    public void supportTicketAboutATrip() throws Exception {
        StandInState.Request trip = endedTrip();
        MainActivity a = home();
        a.findViewById(R.id.txtMenuMyHistory).performClick();
        shown(a, MyHistoryFragment.class);
        ListView trips = (ListView) a.findViewById(R.id.gy_list);
        waitFor("the trips", () -> trips.getAdapter() != null);
        row(trips, 0).performClick();
        // btn_yardim opens the support screen for the trip on show.
        openedDetail(a).findViewById(R.id.btn_yardim).performClick();

        View support = shown(a, SupportFragment.class).getView();
        assertEquals("Toyota Prius", text(support, R.id.txt_sp_taksi_marka));
        assertEquals("14.5 €", text(support, R.id.txt_sp_fiyat));
        ListView topics = support.findViewById(R.id.list_support_bildirimler);
        // Row 1 of the topics is the rider feedback topic, as the form's title checked below
        // shows.
        topics.performItemClick(row(topics, 1), 1, 1);

        View form = shown(a, SupportDetailFragment.class).getView();
        assertEquals(a.getString(R.string.Help_Title_Rider_Feedback), text(form, R.id.txt_spDetail_baslik1));
        ((EditText) form.findViewById(R.id.txt_sp_yorum)).setText("The rider was 10 minutes late.");
        form.findViewById(R.id.btn_sp_gonder).performClick();
        // The thank-you dialog appears after the server's reply, so by then the ticket is in the
        // state.
        waitFor("the thank-you", () -> ShadowDialog.getLatestDialog() != null);
        synchronized (server.state) {
            // The newest ticket is taken as the last one in the list.
            StandInState.Ticket ticket = server.state.tickets.get(server.state.tickets.size() - 1);
            assertEquals(trip.id, ticket.requestId);
            // The stored support type is expected to be 6, the same value the other tests give the
            // form as its index argument.
            assertEquals(6, ticket.supportType);
            assertEquals("The rider was 10 minutes late.", ticket.description);
            assertEquals(SANNE, ticket.email);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The thank-you's positive button is expected to lead back to the support screen.
        shown(a, SupportFragment.class);
    }

    /** A ticket that meets an error page closes the overlay and shows the error. */
    @Test
    public void supportTicketErrorPage() throws Exception {
        MainActivity a = home();
        // The form is opened directly with an index and the trip's id, instead of through the
        // topic list.
        Bundle args = new Bundle();
        args.putInt("index", 6);
        args.putInt("gy_id", endedTrip().id);
        View form = open(a, new SupportDetailFragment(), args).getView();
        ((EditText) form.findViewById(R.id.txt_sp_yorum)).setText("The rider was 10 minutes late.");
        ShadowToast.reset();
        answering("/support/driver/create-ticket", reply(500, ERROR_PAGE), () -> {
            form.findViewById(R.id.btn_sp_gonder).performClick();
            // An error page on the ticket is expected to show the same undefined-error text as a
            // JSON failure.
            closedWith(form.findViewById(R.id.gif), a.getString(R.string.server_error_undefined, 0));
        });
    }

    /** Drawer → help subjects → the subject's entries in the chosen language → the entry. */
    @Test
    public void helpCentreThreeLevels() throws Exception {
        // Logs in by hand instead of calling home(), because the locale must be set before the
        // activity is built.
        loggedIn(SANNE, "sanne123");
        UserHelper.setLocale(context(), "nl");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.txtMenuDestek).performClick();
        shown(a, DestekAnasayfaFragment.class);
        ListView subjects = (ListView) a.findViewById(R.id.list_destek1);
        // Four subjects are expected, with payments in row 3.
        assertEquals(4, subjects.getAdapter().getCount());
        assertEquals(a.getString(R.string.payments), text(row(subjects, 3), R.id.txt_destek_maddesi));
        subjects.performItemClick(row(subjects, 3), 3, 3);

        shown(a, DestekAnasayfa2Fragment.class);
        assertEquals(a.getString(R.string.payments), text(a.findViewById(android.R.id.content), R.id.txtActionbarTitle));
        ListView entries = (ListView) a.findViewById(R.id.list_destek2);
        // The entries come from the server in the chosen language, so the list waits for its
        // adapter.
        waitFor("the help entries", () -> entries.getAdapter() != null);
        assertEquals(1, entries.getAdapter().getCount());
        assertEquals("Uitbetaling", text(row(entries, 0), R.id.txt_destek_maddesi));
        entries.performItemClick(row(entries, 0), 0, 0);

        View entry = shown(a, DestekAnasayfa3Fragment.class).getView();
        assertEquals("Uitbetaling", text(entry, R.id.txt_destek_anasayfa3_baslik));
        assertEquals("Reizigers betalen met kaart, PayPal, iDEAL of contant. Je verdiensten staan onder Verdiensten.",
                text(entry, R.id.txt_destek_anasayfa3).trim());
    }

    /** The help entries' overlay closes for a subject without entries, a JSON failure and an error page. */
    @Test
    public void helpEntriesEmptyOrFailed() throws Exception {
        MainActivity a = home();
        Bundle args = new Bundle();
        // The entries screen is given subject id 7 and the konu payments; each reply below is
        // forced, so the server needs no entries for them.
        args.putInt("id", 7);
        args.putString("konu", "payments");
        // An empty array, a JSON failure and an HTML error page; each only has to close the
        // overlay, and no toast is checked.
        for (HttpHandler answer : new HttpHandler[]{reply(200, "[]"), reply(500, JSON_ERROR), reply(500, ERROR_PAGE)}) {
            answering("/support/driver/help-contents", answer, () -> {
                // Each pass gets its own Bundle copy of args.
                View entries = open(a, new DestekAnasayfa2Fragment(), new Bundle(args)).getView();
                waitFor("the overlay to close", () -> entries.findViewById(R.id.gif).getVisibility() == View.GONE);
            });
        }
    }

    /** Drawer → my profile from the server; new photo and last name saved with the tick. */
    @Test
    public void myProfileShowEditAndChangePhoto() throws Exception {
        StandInState.Driver d;
        String lastName, phone, profileImage;
        int trips = 0;
        // Takes a snapshot of last name, phone and photo so the finally block can put them back.
        synchronized (server.state) {
            d = server.state.driverByEmail(SANNE);
            lastName = d.lastName;
            phone = d.phone;
            profileImage = d.profileImage;
            // The expected trip count comes from the ended trips in the driver's history rather
            // than a fixed number, because other tests add finished trips to the same state.
            for (StandInState.Request r : server.state.history(d)) {
                trips += r.status == StandInState.ENDED ? 1 : 0;
            }
        }
        try {
            MainActivity a = home();
            a.findViewById(R.id.txtMenuMyInfo).performClick();
            View profile = shown(a, MyInfoFragment.class).getView();
            // The first name reaching the view marks the profile reply.
            waitFor("the profile", () -> text(profile, R.id.txtMyInfoFirstName).equals("Sanne"));
            assertEquals("de Vries", text(profile, R.id.txtMyInfoLastName));
            assertEquals(SANNE, text(profile, R.id.txtMyInfoEmail));
            assertEquals("+31612345678", text(profile, R.id.txtMyInfoPhoneInputLayout));
            assertEquals("+31", ((CountryCodePicker) profile.findViewById(R.id.ccp)).getSelectedCountryCodeWithPlus());
            assertEquals(String.valueOf(trips), text(profile, R.id.txtMyInfoTripCount));

            profile.findViewById(R.id.photo_ikon).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(EnumHelper.IMAGE_PICKER_REQUEST_CODE, pick.requestCode);
            File picked = File.createTempFile("face", ".png");
            picked.deleteOnExit();
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked(picked));
            // Idling once lets the picked photo be handled before the last name is edited.
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) profile.findViewById(R.id.txtMyInfoLastName)).setText("de Vries-Bakker");
            // The action bar tick saves the profile.
            a.findViewById(R.id.btnActionbarAction).performClick();

            // Both the new last name and a profile image under /profileImages/ must reach the
            // state; they are read under the lock because a server thread writes them.
            waitFor("the saved profile", () -> {
                synchronized (server.state) {
                    return d.lastName.equals("de Vries-Bakker") && d.profileImage.contains("/profileImages/");
                }
            });
            waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null);
            assertEquals(a.getString(R.string.kaydedildi), message(ShadowDialog.getLatestDialog()));
            // The drawer header's full name is expected to carry the new last name.
            assertEquals("Sanne de Vries-Bakker", text(a.findViewById(android.R.id.content), R.id.masterFullName));
        } finally {
            synchronized (server.state) {
                // Restores the seeded values for later tests.
                d.lastName = lastName;
                d.phone = phone;
                d.profileImage = profileImage;
            }
        }
    }

    /** A save whose two requests fail with a JSON body shows both errors and keeps the stored photo. */
    @Test
    public void myProfileSaveFailures() throws Exception {
        MainActivity a = home();
        a.findViewById(R.id.txtMenuMyInfo).performClick();
        View profile = shown(a, MyInfoFragment.class).getView();
        waitFor("the profile", () -> text(profile, R.id.txtMyInfoFirstName).equals("Sanne"));
        profile.findViewById(R.id.photo_ikon).performClick();
        File picked = File.createTempFile("face", ".png");
        picked.deleteOnExit();
        // With a photo picked, the save makes two requests under /driver/update, and both fail
        // here.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(picked));
        shadowOf(Looper.getMainLooper()).idle();
        // The stored profile image is read before the save, so the test can show that the failed
        // upload doesn't replace it.
        String stored = UserHelper.getProfileImage(a);
        ShadowToast.reset();
        answering("/driver/update", reply(500, JSON_ERROR), () -> {
            a.findViewById(R.id.btnActionbarAction).performClick();
            // One toast is expected for each failed request.
            waitFor("both errors", () -> ShadowToast.shownToastCount() == 2);
        });
        assertEquals(a.getString(R.string.server_error_undefined, 0), ShadowToast.getTextOfLatestToast());
        assertEquals(stored, UserHelper.getProfileImage(a));
    }

    /** Leaving my profile before its profile or its uploaded photo comes crashes nothing. */
    @Test
    public void myProfileLeftWhileLoading() throws Exception {
        MainActivity a = home();
        View profile = open(a, new MyInfoFragment(), null).getView();
        // The screen is left at once; the wait then reads the left screen's view, showing that the
        // profile reply still lands without a crash.
        a.onBackPressed();
        waitFor("the profile after leaving", () -> text(profile, R.id.txtMyInfoFirstName).equals("Sanne"));

        View again = open(a, new MyInfoFragment(), null).getView();
        waitFor("the profile", () -> again.findViewById(R.id.gif).getVisibility() == View.GONE);
        again.findViewById(R.id.photo_ikon).performClick();
        File picked = File.createTempFile("face", ".png");
        picked.deleteOnExit();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(picked));
        // This time the photo is picked and the screen left before the upload's reply; the idle
        // runs whatever is posted after leaving.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer shows Earnings (showEarningMenu) → rows from the finished trips. */
    @Test
    public void earningsOfFinishedTrips() throws Exception {
        StandInState.Request trip = endedTrip();
        MainActivity a = home();
        View item = a.findViewById(R.id.txtMenuKazanclar);
        // The item is waited for until it is visible, instead of being clicked as soon as the
        // activity is built.
        waitFor("the earnings item", () -> item.getVisibility() == View.VISIBLE);
        item.performClick();
        shown(a, KazanclarFragment.class);
        ListView earnings = (ListView) a.findViewById(R.id.kazanc_list);
        waitFor("the earnings", () -> earnings.getAdapter() != null);
        View first = row(earnings, 0);
        // The earnings row is expected to format the same 14.5 as € 14.50 and the distance without
        // a space, unlike the history.
        assertEquals("€ 14.50", text(first, R.id.txt_kazanc_fiyat));
        assertEquals("Toyota Prius", text(first, R.id.txt_kazanc_arac_marka));
        assertEquals("GZ-123-K", text(first, R.id.txt_kazanc_plaka));
        assertEquals(DateConvertHelper.formatUnixTime(null, trip.requestTime), text(first, R.id.txt_kazanc_tarih));
        assertEquals("5.4km", text(first, R.id.txt_kazanc_mesafe));
        assertEquals("15 min", text(first, R.id.txt_kazanc_sure));
    }

    /**
     * An HTML body that can't be parsed as JSON.
     */
    private static final String ERROR_PAGE = "<html><body><h1>502 Bad Gateway</h1></body></html>";
    /**
     * A JSON failure body holding only a Message field.
     */
    private static final String JSON_ERROR = "{\"Message\":\"An error has occurred.\"}";

    /** A step of a test, run while the server answers a path on its own. */
    private interface Step {
        /**
         * Like Runnable, but allowed to throw, so a step can call waitFor.
         */
        void run() throws Exception;
    }

    /** Runs the step while the API path, and every path under it, is answered by the handler. */
    private static void answering(String path, HttpHandler handler, Step step) throws Exception {
        // HttpServer sends each request to the context with the longest matching path prefix, so
        // this handler takes over the path and everything under it from the server's own handler;
        // createContext throws if the same path is already registered.
        server.http.createContext("/api" + path, handler);
        try {
            step.run();
        } finally {
            // Removed in finally, so a failed assertion inside the step doesn't leave this handler
            // answering the path for later tests.
            server.http.removeContext("/api" + path);
        }
    }

    /** Answers with the status and the body. */
    private static HttpHandler reply(int status, String body) {
        return ex -> {
            // The length sent in the headers is the byte count of the UTF-8 body, which is what
            // the client reads.
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        };
    }

    /**
     * Opens a screen and sends its request while the path's reply is held, leaves the screen, then
     * lets the reply come and waits for the left screen's overlay to close.
     */
    private static void afterLeaving(MainActivity a, String path, HttpHandler answer, Callable<View> open) throws Exception {
        // The latch holds the reply back until the screen has been left.
        CountDownLatch left = new CountDownLatch(1);
        answering(path, ex -> {
            try {
                // The result of await is ignored, so after 10 seconds the reply goes out anyway.
                left.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // handle may throw only IOException, so an interrupt is wrapped in one.
                throw new IOException(e);
            }
            answer.handle(ex);
        }, () -> {
            View overlay = open.call();
            // Back pops the screen that open or a link pushed, and only then is the reply
            // released, so it arrives after the screen is gone.
            a.onBackPressed();
            left.countDown();
            // The overlay belongs to the left screen's view; its closing shows that the late reply
            // was handled.
            waitFor(path + " after leaving", () -> overlay.getVisibility() == View.GONE);
        });
    }

    /** Shows the screen in fragmentMain with the arguments, as the app's links do. */
    private static <T extends Fragment> T open(MainActivity a, T screen, Bundle args) {
        // args may be null for screens that take none.
        screen.setArguments(args);
        // addToBackStack lets onBackPressed pop the screen, which afterLeaving relies on.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, screen).addToBackStack(null).commit();
        // Running the transaction now means getView() is set by the time the caller reads it.
        a.getSupportFragmentManager().executePendingTransactions();
        return screen;
    }

    /** Waits for the overlay to close after a failure, with the error as the latest toast. */
    private static void closedWith(View overlay, String error) throws Exception {
        waitFor("the overlay to close", () -> overlay.getVisibility() == View.GONE);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Reset so the next closedWith can't pass on this toast.
        ShadowToast.reset();
    }

    private static MainActivity home() {
        // Sets the token and the activated flag before the activity exists, so MainActivity starts
        // logged in.
        loggedIn(SANNE, "sanne123");
        // setup() takes the activity through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A finished cash trip of Sanne's Toyota Prius, made as the server makes one: a rider's
     * request, the driver's offer, its confirmation, then the trip's steps up to ended; both sides
     * skipped the rating, so neither app resumes it.
     */
    private static StandInState.Request endedTrip() {
        // The whole trip is built under the lock, because server threads read the requests and
        // offers.
        synchronized (server.state) {
            StandInState s = server.state;
            StandInState.Request r = new StandInState.Request();
            r.id = s.newId();
            r.token = s.newToken();
            r.rider = s.rider("rider-ahmet-c91e");
            r.fromAddress = "Damrak 1, Amsterdam";
            r.toAddress = "Museumplein 6, Amsterdam";
            r.fromLat = 52.3764;
            r.fromLng = 4.8979;
            r.toLat = 52.3579;
            r.toLng = 4.8816;
            r.estimatedDistance = 5400;
            r.estimatedTime = 900;
            // The state prices the estimate from 5400 m and 900 s; the screens are expected to
            // show the offer's 14.5.
            r.estimatedPrice = s.price(r.estimatedDistance, r.estimatedTime);
            r.currency = s.currency;
            r.requestTime = 1700000000L;
            s.requests.add(r);
            StandInState.Offer o = new StandInState.Offer();
            o.id = s.newId();
            o.request = r;
            o.driver = s.driverByEmail(SANNE);
            // The driver's first vehicle is the one the screens show by its plate, GZ-123-K.
            o.vehicle = o.driver.vehicles.get(0);
            o.offeredPrice = 14.5;
            o.vehicleLat = 52.3770;
            o.vehicleLng = 4.8990;
            s.offers.add(o);
            // Status and times are set after confirm, so they are the trip's final values.
            s.confirm(o, StandInState.CASH);
            r.status = StandInState.ENDED;
            // Start is 300 s after the request and the end 900 s after the start, the same 900 as
            // the estimated time.
            r.startTime = r.requestTime + 300;
            r.endTime = r.startTime + 900;
            r.userPoint = -1;
            r.driverPoint = -1;
            return r;
        }
    }

    /** Waits for the history detail's trip to load; returns the detail screen's view. */
    private static View openedDetail(MainActivity a) throws Exception {
        View detail = shown(a, MyHistoryDetailFragment.class).getView();
        // The plate reaching the view marks the trip's reply.
        waitFor("the trip detail", () -> text(detail, R.id.txt_gyd_plaka).equals("GZ-123-K"));
        // The resend button must be shown, because the receipt steps click it.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_tekrar_mail).getVisibility());
        return detail;
    }

    private static <T extends Fragment> T shown(MainActivity a, Class<T> type) throws Exception {
        // Polls until fragmentMain holds a screen of that type, because clicks commit transactions
        // that run on the looper.
        waitFor(type.getSimpleName(), () -> type.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.fragmentMain)));
        return type.cast(a.getSupportFragmentManager().findFragmentById(R.id.fragmentMain));
    }

    private static int photoCount(MainActivity a) {
        GridView grid = (GridView) a.findViewById(R.id.grid_vehicle_photos);
        // -1 means the grid or its adapter isn't there yet.
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    /** The picker's answer: the one image chosen. */
    private static Intent picked(File file) {
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(file.getPath()));
        // The one image goes under the selectedImages extra as a single-item list.
        return new Intent().putParcelableArrayListExtra("selectedImages", images);
    }

    private static View row(AdapterView<?> list, int position) {
        // Builds a fresh row view from the adapter instead of finding the one on screen, so it
        // works even before the list has been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        // Throws if the id isn't found or the view isn't a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the message view of an AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
