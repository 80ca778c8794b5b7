/*
 * Sends an email address to WebApiHelper.forgetPassword from inside LoginActivity. Unlike the
 * other fragments here it extends the framework android.app.Fragment. Views are found in
 * onCreateView, and the click handlers are set in onActivityCreated. An empty address marks the
 * field with an error. Otherwise a reply code of "0" shows an alert that switches vfLogin to child
 * 0 once it is confirmed, while any other code or a text-body failure goes to ErrorHelper. The
 * gif2 view is shown on each tap and hidden on empty input or when the request finishes.
 */
package com.torleren.androidDriver.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.LoginActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.helpers.AlertHelper;
import com.torleren.androidDriver.helpers.AnimateHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordFragment extends Fragment
{
    //variables
    LoginActivity activity;
    AppCompatButton btnResetPassword;
    ImageButton btnLoginBack;
    AppCompatEditText txtForgetPasswordEmail;
    /**
     * gif2 is shown on each reset tap and hidden in onFinish, or at once when the input is empty.
     */
    RelativeLayout gif2;
    //methods
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v=inflater.inflate(R.layout.fragment_forget_password,container,false);

        //activity
        activity=(LoginActivity)getActivity();

        //link
        btnResetPassword=(AppCompatButton)v.findViewById(R.id.btnResetPassword);
        btnLoginBack=(ImageButton)v.findViewById(R.id.btnLoginBack);
        txtForgetPasswordEmail=(AppCompatEditText)v.findViewById(R.id.txtForgetPasswordEmail);
        gif2=(RelativeLayout)v.findViewById(R.id.gif2);
        //return
        return  v;
    }

    /**
     * The handlers use the views found in onCreateView and the activity reference cast there, so a
     * host other than LoginActivity fails with ClassCastException before this runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        btnLoginBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The index is a child position in LoginActivity's vfLogin, so reordering its
                // children changes where this button leads.
                activity.vfLogin.setDisplayedChild(2);
            }
        });

        btnResetPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //efekt ver
                AnimateHelper.buttonFadeEffect(v);

                //şimdi loading
                LoadingGifHelper.LoadingAc(gif2);

                //şimdi  set et
                final String email=txtForgetPasswordEmail.getText().toString();


                //errorsuz mu kontrol et
                boolean error=false;

                //doluluk kontrolleri
                if(TextUtils.isEmpty(email))
                {
                    // TextUtils.isEmpty treats only null or zero-length text as empty, so an
                    // address made of spaces passes and is sent.
                    LoadingGifHelper.LoadingKapa(gif2);
                    //doldurulmalı
                    txtForgetPasswordEmail.setError(activity.getString(R.string.required_field));

                    error=true;
                }



                if(error==false)
                {
                    //apiye at
                    WebApiHelper.forgetPassword(email, new JsonHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                        {
                            try
                            {
                                //hata kodu 0'sa sıfırlama bağlantısı gönderildi mesajını göster!
                                //hata kodu 0 değilse hatayı göster!
                                if (response.getString("code").equals("0"))
                                {
                                    // Android's JSONObject.getString returns a number as text, so
                                    // a code sent as 0 or as "0" both reach this branch.
                                    AlertHelper.alertRedirect(activity, R.string.forgot_password, R.string.send_reset_password_link, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Confirming the alert moves vfLogin to child 0, while
                                            // the back button goes to child 2.
                                            activity.vfLogin.setDisplayedChild(0);
                                        }
                                    });
                                }
                                else
                                {
                                    // Any other code is parsed back to an int and passed to
                                    // ErrorHelper with no message text.
                                    ErrorHelper.getErrorString(activity, Integer.valueOf(response.getString("code")), null, true);
                                }
                            }
                            catch (JSONException e)
                            {
                                // A reply without a "code" key is only logged, and onFinish still
                                // hides the gif view.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable)
                        {
                            // Failures whose body arrives as text pass code 0 together with that
                            // text to ErrorHelper.
                            ErrorHelper.getErrorString(activity, 0, responseString, true);
                        }

                        @Override
                        public void onFinish()
                        {
                            // onFinish runs after success and after failure alike, so the gif view
                            // is hidden for every request that completes.
                            super.onFinish();

                            if(gif2!=null)
                            {
                                LoadingGifHelper.LoadingKapa(gif2);
                            }
                        }
                    });


                    // The field is cleared as soon as the request is sent, before any reply
                    // arrives, so it is empty even when the request fails.
                    txtForgetPasswordEmail.setText("");
                }
                else
                {
                    // Only the empty-input path reaches this branch, and it closes the gif view
                    // that was opened on the tap.
                    if(gif2!=null)
                    {
                        LoadingGifHelper.LoadingKapa(gif2);
                    }
                }
            }
        });
    }
}
