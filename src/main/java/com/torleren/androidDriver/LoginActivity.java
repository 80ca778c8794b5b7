/*
 * Hosts the sign-in flow as fragments inside one ViewFlipper: splash, register, login and SMS
 * activation are looked up from the layout, and the flipper decides which is shown. A launch extra
 * "go" equal to "activation" jumps straight to the activation child and starts its countdown with
 * the stored phone and token. Location and SMS-receive permissions are requested on every onCreate
 * and asked again from the result callback while the system still allows it. Back returns to the
 * first child before it leaves the activity.
 */
package com.torleren.androidDriver;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.torleren.androidDriver.fragments.LoginFragment;
import com.torleren.androidDriver.fragments.RegisterFragment;
import com.torleren.androidDriver.fragments.SMSActivationFragment;
import com.torleren.androidDriver.fragments.SplashFragment;
import com.torleren.androidDriver.helpers.EnumHelper;
import com.torleren.androidDriver.helpers.LocaleUtils;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.UserHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends FragmentActivity {
    public SplashFragment splashFragment;
    public RegisterFragment registerFragment;
    public LoginFragment loginFragment;
    public ViewFlipper vfLogin;
    public SMSActivationFragment smsActivationFragment;

    /**
     * Both Facebook fields start null; nothing in this class sets or reads them beyond this.
     */
    public String facebookId = null;
    public String facebookAccessToken = null;


    public LoginActivity() {
        LocaleUtils.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        splashFragment = (SplashFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentSplash);
        registerFragment = (RegisterFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentRegister);
        loginFragment = (LoginFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentLogin);
        smsActivationFragment = (SMSActivationFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentActivation);
        vfLogin = (ViewFlipper)findViewById(R.id.vfLogin);

        Bundle b = getIntent().getExtras();
        if(b != null)
        {
            // The "" default lets equals run when extras exist but carry no "go" key.
            String goType = b.getString("go","");
            if(goType.equals("activation"))
            {
                // Index 3 must stay the activation fragment's position in the flipper's layout, or
                // this jump shows the wrong view.
                vfLogin.setDisplayedChild(3);
                smsActivationFragment.setPhoneNumber(UserHelper.getPhone(this));
                smsActivationFragment.startCountDown(TokenHelper.getToken(this),true);
            }
        }
 checkPermissions();

    }

    void checkPermissions(){
        ActivityCompat.requestPermissions(this,
                new String[]{ Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.RECEIVE_SMS},
                EnumHelper.CHECK_PERMISSION_REQUEST_CODE);
    }


    @Override
    public void onBackPressed() {
        // Any child other than index 0 is a step inside the flow, so back returns to the first
        // child instead of closing the activity.
        if(vfLogin.getDisplayedChild() != 0)
            vfLogin.setDisplayedChild(0);
        else
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Results for any other request code fall through the switch untouched.
            case EnumHelper.CHECK_PERMISSION_REQUEST_CODE: {
                // Each denied permission shows a warning; the first one that may still be granted
                // requests both again, once. A final denial (no rationale to show) is not requested
                // again, as the system would deny each new request at once.
                for (int i=0;i<grantResults.length;i++) {
                    if (grantResults[i]!= PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this,R.string.permission_warning,Toast.LENGTH_SHORT).show();
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            checkPermissions();
                            break;
                        }
                    }
                }
            }

        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets views inflated by this activity use
        // Calligraphy's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
