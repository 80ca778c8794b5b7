/*
 * Initializes app-wide libraries once, when the process starts: the default Calligraphy font, the
 * Facebook SDK with its event logger, and Fresco. If a token is stored, it requests the user's
 * profile. The callback either caches the full name and image or, for a banned account, restarts
 * at LoginActivity in a fresh task. It then applies the locale stored by UserHelper, subscribes to
 * the "driver" and "all" messaging topics, and shows a long toast when no network is active.
 * onConfigurationChanged applies the locale again on every later configuration change.
 */
package com.torleren.androidDriver;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torleren.androidDriver.helpers.LocaleUtils;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.UserHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class TutusApplication extends MultiDexApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		// Running this in the application's onCreate registers the default font and the fontPath
		// attribute before any activity inflates its views.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/visby_medium.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build());
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		Fresco.initialize(this);
		if(TokenHelper.getToken(getApplicationContext()) != null){
			WebApiHelper.getUserProfile(TokenHelper.getToken(getApplicationContext()), new WebApiHelper.UserProfileCallback() {
				@Override
				public void onUserProfile(String email, String firstname, String lastname, String cellphone, String countryCode, String url,
										  int CompleteTripCount, int TotalKm, double AveragePoint, int TotalPointCount, boolean isBanned, boolean showEarningsMenu) {
					if(!isBanned) {
						UserHelper.setFullName(getApplicationContext(), firstname + " " + lastname);
						UserHelper.setProfileImage(getApplicationContext(), url);
					} else{
						final Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
						// NEW_TASK is required to start an activity from the application context,
						// and together with CLEAR_TASK it removes the existing task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				}
			});
		}
		LocaleUtils.setLocale(new Locale(UserHelper.getLocale(getApplicationContext())));
		LocaleUtils.updateConfig(TutusApplication.this, getBaseContext().getResources().getConfiguration());
		FirebaseMessaging.getInstance().subscribeToTopic("driver");
		FirebaseMessaging.getInstance().subscribeToTopic("all");
		if (!isNetworkConnected()) {
			Toast.makeText(getApplicationContext(),R.string.internet_baglanti_uyarisi,Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Each new configuration goes through LocaleUtils again, so the locale chosen in onCreate
		// is reapplied.
		LocaleUtils.updateConfig(TutusApplication.this, newConfig);
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when there is no active network, so this is true
		// whenever one is reported.
		return cm.getActiveNetworkInfo() != null;
	}
}
