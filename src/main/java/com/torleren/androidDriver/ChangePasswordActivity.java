/*
 * Lets a signed-in user change their password: the save button reads three text fields, checks
 * them locally, and only if they pass sends them with the stored token through
 * WebApiHelper.updateUserPassword. The gif layout goes to LoadingAc when a save starts and to
 * LoadingKapa either at once on a local rejection or in the request's onFinish. The server's JSON
 * "code" then chooses between a success alert and ErrorHelper, and the back button just finishes
 * the activity.
 */
package com.torleren.androidDriver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.helpers.AlertHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.LocaleUtils;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    ImageButton btnActionbarAction, btnActionbarBack;
    EditText txtPasswordOld, txtPasswordNew1, txtPasswordNew2;
    RelativeLayout gif;

    /**
     * LocaleUtils.updateConfig runs here, before onCreate inflates the layout or reads any
     * resources.
     */
    public ChangePasswordActivity() {
        LocaleUtils.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        btnActionbarAction = (ImageButton) findViewById(R.id.btnActionbarAction);
        btnActionbarBack = (ImageButton) findViewById(R.id.btnActionbarBack);
        txtPasswordOld = (EditText) findViewById(R.id.txtPasswordOld);
        txtPasswordNew1 = (EditText) findViewById(R.id.txtPasswordNew1);
        txtPasswordNew2 = (EditText) findViewById(R.id.txtPasswordNew2);
        gif = (RelativeLayout) findViewById(R.id.gif);

        //Kaydet
        btnActionbarAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadingGifHelper.LoadingAc(gif);
                String oldPassword = txtPasswordOld.getText().toString();
                String newPs1 = txtPasswordNew1.getText().toString();
                String newPs2 = txtPasswordNew2.getText().toString();

                // The old password only has to be non-empty; each new password must be 6 to 12
                // characters and both must match, so "abc12" (5 chars) or "abcdef" with "abcdeg"
                // set error, while "abcdef" twice passes.
                boolean error = false;
                if (TextUtils.isEmpty(oldPassword))
                    error = true;

                if (TextUtils.isEmpty(newPs1) || newPs1.length() > 12 || newPs1.length() < 6)
                    error = true;

                if (TextUtils.isEmpty(newPs2) || newPs2.length() > 12 || newPs2.length() < 6 || !newPs1.equals(newPs2))
                    error = true;

                if (!error) {
                    //WebService
                    WebApiHelper.updateUserPassword(oldPassword, newPs1, newPs2, TokenHelper.getToken(ChangePasswordActivity.this), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                // A "code" of "0" means success; any other value is parsed to an
                                // int for ErrorHelper. A response without "code" throws
                                // JSONException, which is only printed, so no alert appears.
                                if (!response.getString("code").equals("0"))
                                    ErrorHelper.getErrorString(ChangePasswordActivity.this, Integer.valueOf(response.getString("code")), null, true);
                                else
                                AlertHelper.alert(ChangePasswordActivity.this, R.string.basarili, R.string.kaydedildi);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // HTTP or transport failures pass error code 0 and the raw response
                            // text to ErrorHelper.
                            ErrorHelper.getErrorString(ChangePasswordActivity.this, 0, responseString, true);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onFinish follows both success and failure, so the loading view
                            // closes whatever the outcome.
                            LoadingGifHelper.LoadingKapa(gif);
                        }
                    });
                }
                else
                {
                    // A local rejection never starts a request, so the loading view is closed here
                    // rather than in onFinish.
                    LoadingGifHelper.LoadingKapa(gif);
                    AlertHelper.alert(ChangePasswordActivity.this, R.string.hatali_sifre_secimi,R.string.sifre_ozellikleri);
                }
                // The fields are cleared on both paths; the request already holds the values
                // copied into locals, so clearing does not change what is sent.
                txtPasswordNew1.getText().clear();
                txtPasswordNew2.getText().clear();
                txtPasswordOld.getText().clear();
            }
        });

        //Geri
        btnActionbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
