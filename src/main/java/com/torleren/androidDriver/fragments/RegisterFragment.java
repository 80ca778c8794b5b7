/*
 * Sends drivers from the login screens to the website's driver registration page in the device's
 * language, or takes them back to the first view of the login activity's vfLogin.
 */
package com.torleren.androidDriver.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.torleren.androidDriver.LoginActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.helpers.UserHelper;

public class RegisterFragment extends Fragment {


    LoginActivity activity;
    AppCompatButton btnWebRegister;
    ImageButton  btnSplashRegisterBack;
    /**
     * Path segment placed into the registration address; it is read when the button is tapped, not
     * when the listener is set.
     */
    String languageLink="en-US";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        activity=(LoginActivity)getActivity();
        btnWebRegister = (AppCompatButton) v.findViewById(R.id.btnWebRegister);
        btnSplashRegisterBack = (ImageButton) v.findViewById(R.id.btnSplashRegisterBack);

        btnSplashRegisterBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back here switches vfLogin to its first child instead of popping a back
                // stack.
                activity.vfLogin.setDisplayedChild(0);
            }
        });

        // "nl" maps to nl-NL, "tr" to tr-TR and any other locale to en-US; with no context the
        // default en-US stays. The button listener below is set in every case.
        if (getContext() != null)
            if (UserHelper.getLocale(getContext()).equals("nl"))
                languageLink = "nl-NL";
            else if (UserHelper.getLocale(getContext()).equals("tr"))
                languageLink = "tr-TR";
            else
                languageLink = "en-US";

            btnWebRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ridehail.example/" + languageLink + "/Account/DriverRegister"));
                    startActivity(browserIntent);
                }
            });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
