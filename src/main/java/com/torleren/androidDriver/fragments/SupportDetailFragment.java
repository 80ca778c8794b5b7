/*
 * Shows one support topic chosen by the "index" argument and posts the user's comment on it to the
 * server. onCreateView reads index and gy_id from the arguments, fills the three headings and the
 * comment hint for index 5, 6, 7 or any other value, and wires the send button. Sending rejects an
 * empty comment with a shake animation, calls LoadingGifHelper.LoadingAc on gif and then
 * WebApiHelper.SupportCreate. Every response path calls LoadingKapa on gif again. Without
 * arguments the texts keep their layout values and the send button gets no listener.
 */
package com.torleren.androidDriver.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.helpers.AlertHelper;
import com.torleren.androidDriver.helpers.AnimateHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportDetailFragment extends Fragment {

    TextView txt_spDetail_baslik1, txt_spDetail_baslik2, txt_spDetail_aciklama;
    EditText txt_sp_yorum;
    Button btn_sp_gonder;
    RelativeLayout gif;
    /**
     * Boxed from the "gy_id" argument and sent with each comment.
     */
    Integer gy_id;


    public SupportDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_support_detail, container, false);

        txt_spDetail_baslik1 = (TextView) v.findViewById(R.id.txt_spDetail_baslik1);
        txt_spDetail_baslik2 = (TextView) v.findViewById(R.id.txt_spDetail_baslik2);
        txt_spDetail_aciklama = (TextView) v.findViewById(R.id.txt_spDetail_aciklama);
        txt_sp_yorum = (EditText) v.findViewById(R.id.txt_sp_yorum);
        btn_sp_gonder = (Button) v.findViewById(R.id.btn_sp_gonder);
        gif = (RelativeLayout) v.findViewById(R.id.gif);

        // When there are no arguments, none of the setup below runs.
        Bundle bundle = getArguments();
        if (bundle != null) {

            // getInt returns 0 for a missing key, so a missing index falls to the last branch and
            // a missing gy_id sends 0.
            final Integer index = bundle.getInt("index");
            gy_id = bundle.getInt("gy_id");

            // equals on the boxed Integer compares by value, so 5 matches whether or not the box
            // is cached.
            if (index.equals(5)) {
                txt_spDetail_baslik1.setText(getResources().getString(R.string.kayip_esya));
                txt_spDetail_baslik2.setText(getResources().getString(R.string.sp_kayip_esya_baslik2));
                txt_spDetail_aciklama.setText(getResources().getString(R.string.Help_Description_Lost_Property));
                txt_sp_yorum.setHint(R.string.Help_TextView_Placeholder_Property);
            } else if (index.equals(6)) {
                txt_spDetail_baslik1.setText(getResources().getString(R.string.Help_Title_Rider_Feedback));
                txt_spDetail_baslik2.setText(getResources().getString(R.string.Help_Description_Title_Rider_Feedback));
                txt_spDetail_aciklama.setText(getResources().getString(R.string.Help_Description_Rider_Feedback));
                txt_sp_yorum.setHint(R.string.Help_TextView_Placeholder_Rider_Feedback);
            } else if (index.equals(7)) {
                txt_spDetail_baslik1.setText(getResources().getString(R.string.Help_Title_App_Feedback));
                txt_spDetail_baslik2.setText(getResources().getString(R.string.Help_Title_App_Feedback));
                txt_spDetail_aciklama.setText(getResources().getString(R.string.Help_Description_App_Feedback));
                txt_sp_yorum.setHint(R.string.Help_TextView_Placeholder_App_Feedback);
            } else {
                txt_spDetail_baslik1.setText(getResources().getString(R.string.Help_Title_Other_Feedback));
                txt_spDetail_baslik2.setText(getResources().getString(R.string.Help_Description_Title_Other_Feedback));
                txt_spDetail_aciklama.setText(getResources().getString(R.string.Help_Description_Other_Feedback));
                txt_sp_yorum.setHint(R.string.Help_TextView_Placeholder_Other_Feedback);
            }

            // Called once at setup with the same gif layout that is passed to LoadingAc before
            // each request.
            LoadingGifHelper.LoadingKapa(gif);

            btn_sp_gonder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fade runs on every tap, even when the comment then turns out empty.
                    AnimateHelper.buttonFadeEffect(view);

                    // isEmpty is true only for a null or zero-length text, so a comment of spaces
                    // is still sent.
                    if (TextUtils.isEmpty(txt_sp_yorum.getText())) {
                        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.anim_shake);
                        // The outer view v is captured here, and this lookup finds the same
                        // EditText as txt_sp_yorum.
                        v.findViewById(R.id.txt_sp_yorum).startAnimation(shake); // starts animation
                        return;
                    }

                    LoadingGifHelper.LoadingAc(gif);
                    // Appending "" turns the Editable into a String, and index is sent as well as
                    // gy_id.
                    WebApiHelper.SupportCreate(gy_id, txt_sp_yorum.getText() + "", index, TokenHelper.getToken(getContext()), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            try {


                                // A response without "code" throws JSONException here, and the
                                // finally block still runs.
                                String errorcode = response.getString("code");

                                // "code" is read as a String here. Only "0" counts as success: it
                                // clears the field and, while the screen is shown, shows a dialog
                                // whose button goes back.
                                if (errorcode.equals("0")) {

                                    txt_sp_yorum.setText("");
                                    if (getContext() != null) {
                                        AlertHelper.alertRedirect(getContext(), R.string.basarili, R.string.bu_konu_hakkinda_dusuncelerinizi, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The dialog's button calls
                                                // getActivity().onBackPressed().
                                                getActivity().onBackPressed();
                                            }
                                        });
                                    }
                                } else {
                                    // Any other code is parsed to an int for
                                    // ErrorHelper.getErrorString.
                                    // Once the screen is left there is no context, and no error is
                                    // shown.
                                    if (getContext() != null) {
                                        ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // This runs on success, on an error code and after a JSONException
                                // alike.
                                LoadingGifHelper.LoadingKapa(gif);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // This overload handles failures that come with a JSON body or none.
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            if (getContext() != null) {
                                // Failures pass 0 to ErrorHelper.getErrorString, unlike the error
                                // branch above, which passes the server's code.
                                ErrorHelper.getErrorString(getContext(), 0, null, true);
                            }
                            // This call runs even when the context is gone and no error was shown.
                            LoadingGifHelper.LoadingKapa(gif);
                        }

                        // A failure with a text body, such as an HTML error page, is handled as
                        // the one above.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Casting null to JSONObject selects the four-argument overload above
                            // instead of calling this String version again.
                            onFailure(statusCode, headers, throwable, (JSONObject) null);
                        }
                    });

                }
            });
        }
        return v;

    }

}
