/*
 * Signs the driver in with e-mail and password and routes them by the reply. onCreateView binds
 * the form and wires its three buttons. Back and forgot-password only switch LoginActivity's
 * vfLogin to another child, while the login button checks the fields, shows the loading overlay
 * and calls WebApiHelper.login. A successful reply stores the token and profile data through
 * TokenHelper and UserHelper. It then either starts MainActivity or moves to the SMS activation
 * page with the token and phone number.
 */
package com.torleren.androidDriver.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.LoginActivity;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.helpers.AnimateHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.UserHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login page inside LoginActivity's vfLogin (child 2): e-mail and password. A driver not yet
 * activated goes on to the SMS activation page, the others to MainActivity.
 */
public class LoginFragment extends Fragment {
    /**
     * The host LoginActivity is cast once in onCreateView; the click handlers and the login reply
     * use its vfLogin and smsActivationFragment.
     */
    LoginActivity activity;
    ImageButton btnLoginFormBack;
    AppCompatEditText txtLoginEmail, txtLoginPassword;
    AppCompatButton btnLoginAction;
    TextView txtLoginForgotPassword;
    RelativeLayout gif;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        // The cast requires the fragment to be hosted by LoginActivity; any other host throws
        // ClassCastException here.
        activity = (LoginActivity) getActivity();

        btnLoginFormBack = (ImageButton) v.findViewById(R.id.btnLoginFormBack);
        txtLoginEmail = (AppCompatEditText) v.findViewById(R.id.txtLoginEmail);
        txtLoginPassword = (AppCompatEditText) v.findViewById(R.id.txtLoginPassword);
        btnLoginAction = (AppCompatButton) v.findViewById(R.id.btnLoginAction);
        txtLoginForgotPassword = (TextView) v.findViewById(R.id.txtLoginForgotPassword);
        gif = (RelativeLayout) v.findViewById(R.id.gif);

        btnLoginFormBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back shows child 0 of vfLogin, and nothing typed here is cleared.
                activity.vfLogin.setDisplayedChild(0);
            }
        });

        // Child 4 is ForgetPasswordFragment; its back button returns to this page.
        txtLoginForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.vfLogin.setDisplayedChild(4);
            }
        });

        btnLoginAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateHelper.buttonFadeEffect(v);

                String email = txtLoginEmail.getText().toString();
                String password = txtLoginPassword.getText().toString();

                // An empty field is marked and nothing is sent.
                boolean error = false;
                if (TextUtils.isEmpty(email)) {
                    txtLoginEmail.setError(getString(R.string.required_field));
                    error = true;
                }
                // The password is checked even when the e-mail already failed, so two empty fields
                // both show their error at once.
                if (TextUtils.isEmpty(password)) {
                    txtLoginPassword.setError(getString(R.string.required_field));
                    error = true;
                }
                if (error) {
                    return;
                }

                // The overlay opened here is closed in onFinish rather than in each branch.
                LoadingGifHelper.LoadingAc(gif);
                WebApiHelper.login(email, password, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // "0" is success; any other code is parsed as a number for
                            // ErrorHelper, and nothing is stored.
                            if (response.getString("code").equals("0")) {
                                String token = response.getString("token");
                                String phone = response.getString("phoneNumber");
                                boolean activated = response.getBoolean("activated");

                                // Everything is stored before branching. MainActivity's start
                                // check reads this token and activated flag, so a driver who
                                // stopped at activation and reopens the app is sent back to
                                // LoginActivity with go=activation. The stored name and image fill
                                // MainActivity's drawer header.
                                TokenHelper.setToken(activity, token);
                                // The full name is the first and last names joined by one space,
                                // e.g. "A" and "B" give "A B".
                                UserHelper.setFullName(activity, response.getString("firstName") + " " + response.getString("lastName"));
                                UserHelper.setProfileImage(activity, response.getString("profileImage"));
                                UserHelper.setPhone(activity, phone);
                                UserHelper.setActivated(activity, activated);

                                if (activated) {
                                    Intent mainIntent = new Intent(activity, MainActivity.class);
                                    // NEW_TASK | CLEAR_TASK drops the login task, so Back from
                                    // MainActivity does not return here.
                                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(mainIntent);
                                } else {
                                    // As LoginActivity does for the extra go=activation.
                                    activity.vfLogin.setDisplayedChild(3);
                                    // The phone number from this reply, the one just stored, goes
                                    // to the activation page, and the token goes to its countdown.
                                    activity.smsActivationFragment.setPhoneNumber(phone);
                                    activity.smsActivationFragment.startCountDown(token, true);
                                }
                            } else {
                                ErrorHelper.getErrorString(activity, Integer.valueOf(response.getString("code")), null, true);
                            }
                        } catch (JSONException e) {
                            // A reply missing any key read above ends here with the generic error
                            // toast.
                            e.printStackTrace();
                            Toast.makeText(activity, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // For a failure whose body is not JSON, ErrorHelper gets code 0 and the
                        // raw text.
                        ErrorHelper.getErrorString(activity, 0, responseString, true);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // A failure whose body is a JSON object gets only the generic toast.
                        Toast.makeText(activity, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (gif != null) {
                            LoadingGifHelper.LoadingKapa(gif);
                        }
                    }
                });
            }
        });

        return v;
    }
}
