/*
 * Runs the SMS activation step inside LoginActivity's vfLogin flipper. It requests an activation
 * SMS, counts down a resend window and sends the typed code to the server when the keyboard's done
 * action fires. The resend button and any outside caller go through startCountDown, which can
 * request the SMS and always builds and starts a new CountDownTimer in the shared countDownTimer
 * field. That timer flips vfActivationAction from child 1, the timer, to child 0, the resend
 * button, when it finishes, and onPause and onResume cancel and restart it. Code "0" from activate
 * or code 402 from the SMS request marks the user activated and opens MainActivity in a cleared
 * task.
 */
package com.torleren.androidDriver.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.LoginActivity;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.UserHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSActivationFragment extends Fragment {

    /**
     * Countdown length in seconds. It is never decremented, so every new timer runs 120 * 1000 =
     * 120000 ms, and the first label shows 120.
     */
    int timerRemainingTime = 120;
    @BindView(R.id.btnSplashActivationBack)
    ImageButton btnSplashActivationBack;
    @BindView(R.id.txtActivationCodePhoneNumber)
    TextView txtActivationCodePhoneNumber;
    @BindView(R.id.txtEditPhoneNumber)
    TextView txtEditPhoneNumber;
    @BindView(R.id.txtActivationTimer)
    TextView txtActivationTimer;
    @BindView(R.id.txtActivationCode)
    AppCompatEditText txtActivationCode;
    @BindView(R.id.btnActivationAction)
    AppCompatButton btnActivationAction;
    @BindView(R.id.rlActivationTimer)
    RelativeLayout rlActivationTimer;
    /**
     * Set in onCreateView by casting getActivity(), so the host must be a LoginActivity or that
     * cast throws ClassCastException.
     */
    LoginActivity activity;
    @BindView(R.id.vfActivationAction)
    ViewFlipper vfActivationAction;

    /**
     * Stays null until the first startCountDown, and each later call assigns a new timer to it.
     */
    CountDownTimer countDownTimer;

    public SMSActivationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_smsactivation, container, false);
        activity = (LoginActivity) getActivity();
        ButterKnife.bind(this, v);

        // Child 1 shows the timer panel with the full 120 s text, but no timer is started here;
        // the countdown only begins once startCountDown is called.
        vfActivationAction.setDisplayedChild(1);
        txtActivationTimer.setText(getString(R.string.timer_text, (timerRemainingTime)));

        btnActivationAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the stored token to request a new SMS and restart the countdown.
                startCountDown(TokenHelper.getToken(getContext()), true);
            }
        });

        btnSplashActivationBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the activity's flipper to its child 0.
                activity.vfLogin.setDisplayedChild(0);
            }
        });

        // The keyboard's done action sends the typed code; code "0" means the driver is activated.
        txtActivationCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the default handling still runs for them.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                WebApiHelper.activate(TokenHelper.getToken(getContext()), txtActivationCode.getText().toString(), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // Here "code" is read and compared as a String.
                            if (response.getString("code").equals("0")) {
                                UserHelper.setActivated(getContext(), true);
                                Intent mainIntent = new Intent(getContext(), MainActivity.class);
                                // NEW_TASK with CLEAR_TASK drops the login task, so Back from
                                // MainActivity cannot return to this screen.
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(mainIntent);
                            } else {
                                // Any other code is parsed to an int and passed to
                                // ErrorHelper.getErrorString with a null third argument and true.
                                ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The action is consumed as soon as the request is sent, before any response
                // arrives.
                return true;
            }
        });

        return v;
    }

    /**
     * With sendSMS false only the countdown restarts; with true the SMS request runs alongside it,
     * and its result does not change the timer.
     */
    public void startCountDown(String token, boolean sendSMS) {
        if (sendSMS) {
            WebApiHelper.activationSms(token, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Unlike activate's handler, this one reads "code" as an int, and a
                        // missing key ends in the catch below.
                        int code = response.getInt("code");

                        // 402 takes the same path as a successful activation; every other success
                        // code is ignored.
                        if (code == 402) {
                            UserHelper.setActivated(getContext(), true);
                            Intent mainIntent = new Intent(getContext(), MainActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mainIntent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Only failures with a text body reach this overload and show the send-error
                    // toast.
                    Toast.makeText(getContext(), R.string.activation_send_error, Toast.LENGTH_LONG).show();
                }
            });
        }

        vfActivationAction.setDisplayedChild(1);
        // 120000 ms in 1000 ms steps, so onTick fires about once a second.
        countDownTimer = new CountDownTimer(timerRemainingTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies to millisUntilFinished before the division, so 119500 gives
                // 119500 / 1000 = 119 in the label.
                txtActivationTimer.setText(getString(R.string.timer_text, ((int) millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                vfActivationAction.setDisplayedChild(0);
            }
        };
        countDownTimer.start();
    }

    /**
     * Stores the number and writes it into the label, so it needs the views bound by onCreateView
     * and an attached context.
     */
    public void setPhoneNumber(String phoneNumber) {
        UserHelper.setPhone(getContext(), phoneNumber);
        txtActivationCodePhoneNumber.setText(getString(R.string.activation_code_number_text, phoneNumber));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is null until the first startCountDown. Cancelling stops ticks from writing to
        // the views while paused; onResume starts it again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A countdown that has not finished (the timer still shown) starts again, so onFinish still
        // brings back the resend button.
        if (countDownTimer != null && vfActivationAction.getDisplayedChild() == 1) {
            // start() counts again from the full 120000 ms given at construction, so after a pause
            // the label restarts at 120 rather than where it stopped.
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }
}
