/*
 * Robolectric tests that run the app's real activities, fragments and messaging service against
 * the server held by AppTestBase, then check both what the driver sees and what server.state
 * holds. Helpers open LoginActivity, MainActivity and ChangePasswordActivity the way the app
 * reaches them and fill their fields. Tests that change a driver in server.state restore those
 * fields in a finally block, so later tests find the driver as before; every access to that state
 * here is made under its lock. waitFor is used wherever a result depends on an answer from the
 * server.
 */
package com.torleren.androidDriver;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torleren.androidDriver.fragments.MyInfoFragment;
import com.torleren.androidDriver.fragments.SettingsFragment;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.UserHelper;
import com.torleren.androidDriver.services.TutusMessaging;
import com.torleren.standin.StandInState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account and app-wide jobs and the rules they rest on: ErrorHelper's
 * lookup, login's required fields and server errors, change password's checks, the saved language.
 */
public class AccountJobsTest extends AppTestBase {

    /**
     * The returned driver is the live object in server.state, so tests that later read or change
     * its fields take the same lock again.
     */
    private static StandInState.Driver driver(String email) {
        synchronized (server.state) {
            return server.state.driverByEmail(email);
        }
    }

    /** LoginActivity as launched; its permission request is taken off the started intents. */
    private static LoginActivity loginActivity() {
        // setup() takes the activity through create, start and resume; the launch permission
        // request appears as a started intent, and removing it lets later getNextStartedActivity
        // checks see only what the test itself caused.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    private static LoginActivity loginPage() {
        LoginActivity activity = loginActivity();
        // The splash's login button switches the flipper to the login form that logIn fills.
        activity.findViewById(R.id.btnSplashLogin).performClick();
        return activity;
    }

    private static void logIn(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.txtLoginEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.txtLoginPassword)).setText(password);
        activity.findViewById(R.id.btnLoginAction).performClick();
    }

    private static MainActivity mainActivity() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fails the test with "no dialog shown" when no dialog exists yet, rather than throwing on a
     * null dialog.
     */
    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void waitForDialog(String message) throws Exception {
        // Matches on the message text, because an older dialog may still be the latest one while
        // the awaited one is pending.
        waitFor("the alert \"" + message + "\"", () -> ShadowDialog.getLatestDialog() != null && message.equals(latestDialogMessage()));
    }

    /** Whether some shown view has exactly this text. */
    private static boolean showsText(View view, String text) {
        // isShown is true only when the view and all its ancestors are visible, so text on hidden
        // pages is not counted; the recursion searches nested layouts depth first.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** At start, a stored token of a banned driver sends the driver back to login. */
    @Test
    public void startWithBannedDriversTokenOpensLogin() throws Exception {
        String token;
        synchronized (server.state) {
            // A fresh token is mapped to the banned driver, as if that driver had logged in
            // earlier.
            token = server.state.newToken();
            server.state.driverTokens.put(token, server.state.driverByEmail("emre.yilmaz@example.nl"));
        }
        TokenHelper.setToken(context(), token);
        Application app = (Application) context();
        // Running onCreate again repeats the start-up check against the newly stored token.
        app.onCreate();

        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array for the asserts below.
        waitFor("the start to open login", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        // Masking with both flags checks that each is set while ignoring any others; together they
        // drop the old back stack.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, started[0].getFlags() & flags);
        // The cleared full name shows the stored driver details were wiped along with the session.
        assertNull(UserHelper.getFullName(context()));
    }

    /** A new start from the launcher with a stored session shows home, with no login. */
    @Test
    public void startWithStoredSessionShowsHomeVehicles() throws Exception {
        loggedIn("sanne.devries@example.nl", "sanne123");
        ((Application) context()).onCreate();
        // Confirms the manifest's launcher entry is MainActivity, so a stored session lands on
        // home without passing through login.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertFalse(main.isFinishing());
        ListView list = (ListView) main.findViewById(R.id.list_active_vehicles);
        // The logged-in driver is expected to have exactly two active vehicles on the server.
        waitFor("the vehicles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    /** The register button opens the registration page in the chosen language. */
    @Test
    public void registerOpensWebPageInChosenLanguage() {
        // The language is saved before the activity is built, so the register link carries the
        // nl-NL path segment.
        UserHelper.setLocale(context(), "nl");
        LoginActivity activity = loginActivity();
        activity.findViewById(R.id.btnSplashRegister).performClick();
        activity.findViewById(R.id.btnWebRegister).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.ridehail.example/nl-NL/Account/DriverRegister", intent.getDataString());
    }

    /** An activated driver's login opens MainActivity in a new task. */
    @Test
    public void loginOfActivatedDriverOpensMain() throws Exception {
        LoginActivity activity = loginPage();
        logIn(activity, "sanne.devries@example.nl", "sanne123");

        Intent[] started = new Intent[1];
        waitFor("MainActivity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertNotNull(TokenHelper.getToken(activity));
        assertEquals("Sanne de Vries", UserHelper.getFullName(activity));
        assertTrue(UserHelper.isActivated(activity));
    }

    /** Denied permissions are asked for again once, and not once the denial is final. */
    @Test
    public void deniedPermissionsAskedAgainOnlyWhileTheyCanBeGranted() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[] both = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECEIVE_SMS};
        // Two rounds: with rationale true the denial can still be undone, so a new request starts;
        // with false the denial is final and no request follows, though the warning toast shows
        // both times.
        for (boolean rationale : new boolean[]{true, false}) {
            for (String permission : both) {
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
            }
            // Answers the pending permission request; in the second round that request is the one
            // started by the first round's retry.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, both)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
            assertEquals(activity.getString(R.string.permission_warning), ShadowToast.getTextOfLatestToast());
            assertEquals(rationale, shadowOf(activity).peekNextStartedActivity() != null);
        }
    }

    /**
     * A driver not yet activated lands on the activation page, which sends the SMS;
     * after 120 s the code can be sent again; the code from the SMS activates and opens MainActivity.
     */
    @Test
    public void activationBySmsCodeOpensMain() throws Exception {
        // This driver starts unactivated, which is why login leads to the activation page.
        StandInState.Driver daan = driver("daan.jansen@example.nl");
        try {
            LoginActivity activity = loginPage();
            ViewFlipper vfLogin = activity.findViewById(R.id.vfLogin);
            logIn(activity, daan.email, "daan1234");
            // Child 3 of vfLogin is the activation page.
            waitFor("the activation page", () -> vfLogin.getDisplayedChild() == 3);
            assertEquals(activity.getString(R.string.activation_code_number_text, daan.phone),
                    ((TextView) activity.findViewById(R.id.txtActivationCodePhoneNumber)).getText().toString());
            waitFor("the SMS", () -> {
                synchronized (server.state) {
                    return daan.activationCode != null;
                }
            });

            // Child 1 of the action flipper shows while the countdown runs, child 0 the resend
            // button.
            ViewFlipper action = activity.findViewById(R.id.vfActivationAction);
            assertEquals(1, action.getDisplayedChild());
            // 119 s is still inside the 120 s countdown; 2 s more makes 121 s and passes it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
            assertEquals(1, action.getDisplayedChild());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(0, action.getDisplayedChild());
            // Clearing the first code lets the wait below tell the resent SMS apart from the first
            // one.
            synchronized (server.state) {
                daan.activationCode = null;
            }
            activity.findViewById(R.id.btnActivationAction).performClick();
            assertEquals(1, action.getDisplayedChild());
            String[] code = new String[1];
            waitFor("the resent SMS", () -> {
                synchronized (server.state) {
                    return (code[0] = daan.activationCode) != null;
                }
            });

            EditText txtCode = activity.findViewById(R.id.txtActivationCode);
            txtCode.setText(code[0]);
            // IME_ACTION_DONE submits the code as the keyboard's done key would, without a button
            // press.
            txtCode.onEditorAction(EditorInfo.IME_ACTION_DONE);
            Intent[] started = new Intent[1];
            waitFor("MainActivity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
            assertTrue(UserHelper.isActivated(activity));
            synchronized (server.state) {
                assertTrue(daan.activated);
            }
        } finally {
            // Puts the driver back to unactivated, with no pending code, for other tests.
            synchronized (server.state) {
                daan.activated = false;
                daan.activationCode = null;
            }
        }
    }

    /** The countdown goes on when the driver leaves the page and comes back, so resend shows. */
    @Test
    public void activationCountdownEndsAfterLeavingAndComingBack() throws Exception {
        StandInState.Driver daan = driver("daan.jansen@example.nl");
        try {
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            LoginActivity activity = controller.get();
            activity.findViewById(R.id.btnSplashLogin).performClick();
            logIn(activity, daan.email, "daan1234");
            waitFor("the SMS", () -> {
                synchronized (server.state) {
                    return daan.activationCode != null;
                }
            });
            // 30 s while paused plus 121 s after resuming goes past the 120 s countdown, so the
            // resend button (child 0) must be showing.
            controller.pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            controller.resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
            assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.vfActivationAction)).getDisplayedChild());
        } finally {
            synchronized (server.state) {
                daan.activated = false;
                daan.activationCode = null;
            }
        }
    }

    /** The login page's link opens the reset page, which asks the server for a reset link. */
    @Test
    public void forgotPasswordSendsResetLink() throws Exception {
        StandInState.Driver sanne = driver("sanne.devries@example.nl");
        try {
            LoginActivity activity = loginPage();
            ViewFlipper vfLogin = activity.findViewById(R.id.vfLogin);
            activity.findViewById(R.id.txtLoginForgotPassword).performClick();
            // Child 4 of vfLogin is the reset page.
            assertEquals(4, vfLogin.getDisplayedChild());
            ((EditText) activity.findViewById(R.id.txtForgetPasswordEmail)).setText(sanne.email);
            activity.findViewById(R.id.btnResetPassword).performClick();

            waitForDialog(activity.getString(R.string.send_reset_password_link));
            synchronized (server.state) {
                assertNotNull(sanne.passwordToken);
            }
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, vfLogin.getDisplayedChild());
        } finally {
            synchronized (server.state) {
                // Drops the reset token so other tests see no pending reset.
                sanne.passwordToken = null;
            }
        }
    }

    /** Opens ChangePasswordActivity as MyInfo's button does. */
    private static ChangePasswordActivity changePasswordFromMyInfo() {
        MainActivity main = mainActivity();
        // The drawer item swaps MyInfoFragment into fragmentMain; idling the main looper lets the
        // fragment transaction run before the assert.
        main.findViewById(R.id.txtMenuMyInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentMain) instanceof MyInfoFragment);
        main.findViewById(R.id.btnChangePassword).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the intent MyInfo started, so any extras it carries reach the
        // new screen.
        return Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
    }

    private static void changePassword(ChangePasswordActivity activity, String old, String new1, String new2) {
        ((EditText) activity.findViewById(R.id.txtPasswordOld)).setText(old);
        ((EditText) activity.findViewById(R.id.txtPasswordNew1)).setText(new1);
        ((EditText) activity.findViewById(R.id.txtPasswordNew2)).setText(new2);
        // The action bar's action button submits the three entries.
        activity.findViewById(R.id.btnActionbarAction).performClick();
    }

    private static String password(StandInState.Driver d) {
        synchronized (server.state) {
            return d.password;
        }
    }

    /** Change password, opened from MyInfo, changes the password on the server. */
    @Test
    public void changePasswordFromMyInfoChangesServersPassword() throws Exception {
        StandInState.Driver sanne = driver("sanne.devries@example.nl");
        loggedIn(sanne.email, "sanne123");
        try {
            ChangePasswordActivity activity = changePasswordFromMyInfo();
            changePassword(activity, "sanne123", "abc123", "abc123");
            // The server's password changes first; the saved dialog is then awaited on the same
            // screen.
            waitFor("the new password", () -> "abc123".equals(password(sanne)));
            waitForDialog(activity.getString(R.string.kaydedildi));
        } finally {
            synchronized (server.state) {
                // Restores the original password for other tests.
                sanne.password = "sanne123";
            }
        }
    }

    /** A push message shows a notification whose tap opens MainActivity. */
    @Test
    public void pushMessageShowsNotificationOpeningMain() {
        // The title and body are given as string resource keys; the body argument is a JSON array
        // whose one element, Utrecht Centraal, fills the body text's placeholder.
        Intent push = new Intent()
                .putExtra("gcm.notification.title_loc_key", "push_new_request_title")
                .putExtra("gcm.notification.body_loc_key", "push_new_request_body")
                .putExtra("gcm.notification.body_loc_args", "[\"Utrecht Centraal\"]")
                .putExtra("gcm.notification.sound", "default");
        TutusMessaging service = Robolectric.buildService(TutusMessaging.class, push).create().get();
        // handleIntent is called directly with the push extras, as a delivered message would
        // arrive.
        service.handleIntent(push);

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        assertEquals("New ride request", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A rider near you wants a ride from Utrecht Centraal.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        PendingIntent tap = notification.contentIntent;
        assertTrue(shadowOf(tap).isActivityIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyPushShowsNoNotification() {
        // A message with only data and no notification keys must leave nothing at id 0.
        Intent push = new Intent().putExtra("requestToken", "abc123");
        TutusMessaging service = Robolectric.buildService(TutusMessaging.class, push).create().get();
        service.handleIntent(push);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(0));
    }

    /** Choosing Dutch in Settings restarts the screen, which then shows Dutch texts, drawer and errors included; English again shows English. */
    @Test
    public void choosingDutchShowsDutchTextsAndEnglishAgain() throws Exception {
        loggedIn("sanne.devries@example.nl", "sanne123");
        MainActivity main = mainActivity();
        // The English screen shows Vehicle before the switch.
        assertTrue(showsText(main.getWindow().getDecorView(), "Vehicle"));
        main.findViewById(R.id.txtMenuSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
        ListView list = settings.getView().findViewById(R.id.list_diller);
        // Item 1 of the language list is Dutch and item 0, used below, is English.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));

        // The chosen language finishes the screen and starts a new one, which is built here from
        // the started intent.
        assertTrue(main.isFinishing());
        assertEquals("nl", UserHelper.getLocale(context()));
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity dutch = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertTrue(showsText(dutch.getWindow().getDecorView(), "Voertuig"));
        assertFalse(showsText(dutch.getWindow().getDecorView(), "Vehicle"));
        assertEquals("Instellingen", ((TextView) dutch.findViewById(R.id.txtMenuSettings)).getText().toString());
        // Code 1006 is known, so its Dutch text comes back and the default text "ignored" is not
        // used.
        assertEquals("Je huidige wachtwoord is onjuist.", ErrorHelper.getErrorString(dutch, 1006, "ignored", true));

        // Back to English at once, while the first screen still lives.
        dutch.findViewById(R.id.txtMenuSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = ((SettingsFragment) dutch.getSupportFragmentManager().findFragmentById(R.id.fragmentMain)).getView().findViewById(R.id.list_diller);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        // Built from the Dutch screen's restart intent, which is why its settings label must be
        // English.
        MainActivity english = Robolectric.buildActivity(MainActivity.class, shadowOf(dutch).getNextStartedActivity()).setup().get();
        assertEquals("Settings", ((TextView) english.findViewById(R.id.txtMenuSettings)).getText().toString());
    }

    /** The drawer's share item opens the share dialog; "other" shares the invitation text, Facebook its own share. */
    @Test
    public void shareDialogSharesInvitationText() {
        loggedIn("sanne.devries@example.nl", "sanne123");
        MainActivity main = mainActivity();
        main.findViewById(R.id.txtMenuPaylas).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("paylas");
        assertTrue(dialog.getDialog().isShowing());

        dialog.getDialog().findViewById(R.id.linear_share_diger).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.arkadasinla_paylas_driver), send.getStringExtra(Intent.EXTRA_TEXT));

        // A device grants INTERNET, a normal permission, at install; Robolectric leaves it to the test.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.INTERNET);
        dialog.getDialog().findViewById(R.id.linear_share_face).performClick();
        // The other share item starts the sharing activity instead of a chooser.
        assertEquals("com.facebook.FacebookActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** ErrorHelper: a known code gives its error_<code> text, else the default text, else the generic one. */
    @Test
    public void errorHelperLooksUpCodeThenDefaultThenGeneric() {
        Context c = context();
        // Known code 1006 gives its error_1006 text, and passing true also shows it as a toast.
        assertEquals(c.getString(R.string.error_1006), ErrorHelper.getErrorString(c, 1006, "ignored", true));
        assertEquals(c.getString(R.string.error_1006), ShadowToast.getTextOfLatestToast());
        // Unknown code 4242 with a default text returns that text; with null it falls to the
        // generic text holding the code, in English "Something went wrong (error 4242).".
        assertEquals("raw answer", ErrorHelper.getErrorString(c, 4242, "raw answer", false));
        assertEquals(c.getString(R.string.server_error_undefined, 4242), ErrorHelper.getErrorString(c, 4242, null, false));
        assertEquals("Something went wrong (error 4242).", c.getString(R.string.server_error_undefined, 4242));
    }

    /** Login: empty fields are marked and nothing is sent; the server's wrong-password code is shown as its text. */
    @Test
    public void loginMarksEmptyFieldsAndShowsServerError() throws Exception {
        LoginActivity activity = loginPage();
        logIn(activity, "", "");
        String required = activity.getString(R.string.required_field);
        assertEquals(required, ((EditText) activity.findViewById(R.id.txtLoginEmail)).getError().toString());
        assertEquals(required, ((EditText) activity.findViewById(R.id.txtLoginPassword)).getError().toString());
        // The loading gif staying GONE shows no login request was sent for the empty fields.
        assertEquals(View.GONE, activity.loginFragment.getView().findViewById(R.id.gif).getVisibility());

        logIn(activity, "sanne.devries@example.nl", "wrong-password");
        waitFor("the error toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_1001), ShadowToast.getTextOfLatestToast());
        // The flipper stays on child 2, the login form, with no token stored and no activity
        // started.
        assertEquals(2, ((ViewFlipper) activity.findViewById(R.id.vfLogin)).getDisplayedChild());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(TokenHelper.getToken(activity));
    }

    /**
     * Change password: 6 to 12 characters, both new entries equal, no field empty; a rejected entry
     * is never sent; the longest allowed one is.
     */
    @Test
    public void changePasswordChecksLengthEqualityAndEmptyFields() throws Exception {
        StandInState.Driver sanne = driver("sanne.devries@example.nl");
        loggedIn(sanne.email, "sanne123");
        try {
            ChangePasswordActivity activity = changePasswordFromMyInfo();
            // Rejected in order: 5 characters (below 6), 13 characters (above 12), entries
            // differing only in case, empty old password, empty new passwords.
            String[][] rejected = {
                    {"sanne123", "abc12", "abc12"},
                    {"sanne123", "abcdefghij123", "abcdefghij123"},
                    {"sanne123", "abc123", "Abc123"},
                    {"", "abc123", "abc123"},
                    {"sanne123", "", ""},
            };
            for (String[] entry : rejected) {
                // Resetting makes the latest dialog the one raised by this entry; the joined entry
                // names the case in an assertion failure.
                ShadowDialog.reset();
                changePassword(activity, entry[0], entry[1], entry[2]);
                assertEquals(String.join("/", entry), activity.getString(R.string.sifre_ozellikleri), latestDialogMessage());
            }
            // Idling runs any pending work first, so an unchanged server password proves no
            // rejected entry was sent.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("sanne123", password(sanne));

            // Exactly 12 characters is the longest allowed length and must reach the server.
            changePassword(activity, "sanne123", "abcdefghij12", "abcdefghij12");
            waitFor("the 12-character password", () -> "abcdefghij12".equals(password(sanne)));
        } finally {
            synchronized (server.state) {
                sanne.password = "sanne123";
            }
        }
    }

    /**
     * The language: without a choice the device's Dutch or Turkish, else English; a choice wins;
     * the saved choice is applied when the app starts.
     */
    @Test
    public void localeFollowsDeviceThenChoiceAndIsAppliedAtStart() {
        Context c = context();
        // setQualifiers sets the device language; Turkish is kept as is, while German, being
        // neither Dutch nor Turkish, gives English.
        RuntimeEnvironment.setQualifiers("tr");
        assertEquals("tr", UserHelper.getLocale(c));
        RuntimeEnvironment.setQualifiers("de");
        assertEquals("en", UserHelper.getLocale(c));
        // English is restored as the device language before the choice, so the Turkish text below
        // can come only from the saved choice.
        RuntimeEnvironment.setQualifiers("en");

        UserHelper.setLocale(c, "tr");
        assertEquals("tr", UserHelper.getLocale(c));
        ((Application) c).onCreate();
        assertEquals("Dil", c.getString(R.string.label_language));
    }
}
