/*
 * Entry screen whose two buttons only flip the host LoginActivity's vfLogin: login shows child 2
 * and register shows child 1. The buttons are found by id in onCreateView, and getActivity() is
 * cast there, so the host must be a LoginActivity.
 */
package com.torleren.androidDriver.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torleren.androidDriver.LoginActivity;
import com.torleren.androidDriver.R;

public class SplashFragment extends Fragment {

    AppCompatButton btnSplashRegister;
    AppCompatButton btnSplashLogin;

    public SplashFragment() {
        // Required empty public constructor
    }

    /**
     * Null until onCreateView runs, and the click listeners rely on it being set.
     */
    public LoginActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_splash, container, false);
        activity = (LoginActivity) getActivity();

        btnSplashRegister = (AppCompatButton) v.findViewById(R.id.btnSplashRegister);
        btnSplashLogin = (AppCompatButton) v.findViewById(R.id.btnSplashLogin);

        btnSplashLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.vfLogin.setDisplayedChild(2);

            }
        });

        btnSplashRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.vfLogin.setDisplayedChild(1);
            }
        });

        return v;
    }

}
