/*
 * Shows the signed-in driver's profile, lets them edit it and sends the changes to the server.
 * onActivityCreated fetches the profile and fills the form, then wires the actionbar tick, the
 * photo, the image-picker icon and the password button. A picked image goes through
 * onActivityResult, which uploads it to Firebase Storage and stores its download URL in ppImageUrl
 * with ppChanged set. The next tick sends that URL to the server before the name, email and phone
 * update. The loading overlay in gif is shown when a picker or save starts and is hidden by
 * whichever callback ends that work.
 */
package com.torleren.androidDriver.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;
import com.hbb20.CountryCodePicker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nguyenhoanglam.imagepicker.activity.ImagePicker;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.torleren.androidDriver.ChangePasswordActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.helpers.ActionbarHelper;
import com.torleren.androidDriver.helpers.AlertHelper;
import com.torleren.androidDriver.helpers.AnimateHelper;
import com.torleren.androidDriver.helpers.EnumHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.FirebaseStorageHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.RefreshHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.UserHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen fragment for the profile; every view field is bound in onCreateView, so the listeners set
 * in onActivityCreated depend on that order.
 */
public class MyInfoFragment extends Fragment {

    TextView txtMyInfoTripCount, txtMyInfoTripDistance, masterFullName;
    EditText txtMyInfoFirstName, txtMyInfoLastName, txtMyInfoEmail, txtMyInfoPhoneInputLayout;
    ImageView imgMyInfoPP, photo_ikon, masterProfileImage;
    Button btnCancelRegister, btnChangePassword;
    RelativeLayout gif;
    /**
     * ppImageUrl holds the download URL of an image uploaded in this session and stays null until
     * one succeeds; tempImage holds the image value the server returned and is the viewer's
     * fallback.
     */
    String ppImageUrl, tempImage;
    /**
     * Set only after a successful upload and cleared when the tick sends the image update, so an
     * image is sent at most once per pick.
     */
    boolean ppChanged = false;
    CountryCodePicker ccp; //kodu ülke kodu seçmek için.

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_info, container, false);

        //resid leri buluyoruz yani adım adım bağlıyoruz
        imgMyInfoPP = v.findViewById(R.id.imgMyInfoPP);
        photo_ikon = v.findViewById(R.id.photo_ikon);
        txtMyInfoFirstName = v.findViewById(R.id.txtMyInfoFirstName);
        txtMyInfoLastName = v.findViewById(R.id.txtMyInfoLastName);
        txtMyInfoEmail = v.findViewById(R.id.txtMyInfoEmail);
        // Country picker whose selected code, with a plus sign, is sent with the phone number on
        // save.
        ccp = v.findViewById(R.id.ccp);
        txtMyInfoPhoneInputLayout = v.findViewById(R.id.txtMyInfoPhoneInputLayout);
        txtMyInfoTripDistance = v.findViewById(R.id.txtMyInfoTripDistance);
        txtMyInfoTripCount = v.findViewById(R.id.txtMyInfoTripCount);
        gif = v.findViewById(R.id.gif);
        btnCancelRegister = v.findViewById(R.id.btnCancelRegister);
        btnChangePassword = v.findViewById(R.id.btnChangePassword);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The profile request starts with the stored token; its callback writes to the views bound
        // in onCreateView.
        WebApiHelper.getUserProfile(TokenHelper.getToken(getContext()), new WebApiHelper.UserProfileCallback() {
            @Override
            public void onUserProfile(String email, String firstName, String lastName, String phoneNumber, String countryPhoneCode, String profileImage, int tripCount, int tripDistance, double avaragePoint, int totalPointCount, boolean banned, boolean showEarningMenu) {
                //edittextlerin içini sunucudan gelen verilerle dolduruyoruz
                txtMyInfoFirstName.setText(firstName);
                txtMyInfoLastName.setText(lastName);
                txtMyInfoEmail.setText(email);
                // The server code is expected to carry a one-character prefix that is dropped
                // before parsing, so "+90" becomes the number 90 for the picker.
                ccp.setCountryForPhoneCode(Integer.parseInt(countryPhoneCode.substring(1, countryPhoneCode.length())));
                txtMyInfoPhoneInputLayout.setText(phoneNumber);

                txtMyInfoTripCount.setText(tripCount + "");
                // Dividing by the double 1000.00 gives a decimal result, so 12345 is shown as
                // "12.345" rather than the integer 12.
                txtMyInfoTripDistance.setText((tripDistance / 1000.00) + ""); //km gösteriyor öyle yapıyoruz

                // Kept so the full-screen viewer has an image to show before any new upload.
                tempImage = profileImage;
                // Once the screen is left there is no context to load the image with.
                if (!RefreshHelper.isOkey(getActivity(), getContext())) {
                    return;
                }
                // The image shown here is read from UserHelper's stored value, not from the
                // profileImage argument above.
                Glide.with(getContext())
                        .load(UserHelper.getProfileImage(getContext()))
                        .override(300, 300)
                        .error(R.drawable.empty_personel)
                        .centerCrop()
                        .crossFade()
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Hides the overlay on both failure and success; returning false
                                // lets Glide go on to set the error drawable or the loaded image
                                // into the view.
                                if (gif != null) {
                                    LoadingGifHelper.LoadingKapa(gif);
                                }

                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                if (gif != null) {
                                    LoadingGifHelper.LoadingKapa(gif);
                                }
                                return false;
                            }
                        })
                        .into(imgMyInfoPP);

            }
        });
        // The tick sends the profile image update first, if one is pending, and then the text
        // fields; the two requests run independently.
        ActionbarHelper.setActionButton(R.drawable.actionbar_action_tick, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is hidden by the text update's onFinish or by the empty-field
                // branch, not by the image request.
                LoadingGifHelper.LoadingAc(gif);

                if (ppChanged) {
                    // The stored image and the header change only once the server has taken the
                    // new image; a rejection or a failure shows an error instead.
                    WebApiHelper.updateUserProfileImage(TokenHelper.getToken(getContext()), ppImageUrl, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // optString gives an empty string when "code" is absent, so a missing
                            // code counts as an error and optInt then passes 0.
                            if (!response.optString("code").equals("0")) {
                                // Once the screen is left there is no context, and no error is
                                // shown.
                                if (getContext() != null) {
                                    ErrorHelper.getErrorString(getContext(), response.optInt("code"), null, true);
                                }
                            } else if (RefreshHelper.isOkey(getActivity(), getContext())) {
                                //resim linkini sharepften degistirdik
                                UserHelper.setProfileImage(getActivity(), ppImageUrl);

                                // The header view is looked up in the hosting activity each time,
                                // so it is only touched after the screen check above passes.
                                masterProfileImage = getActivity().findViewById(R.id.masterProfileImage);
                                Glide.with(getContext())
                                        .load(UserHelper.getProfileImage(getContext()))
                                        .override(100, 100)
                                        .centerCrop()
                                        .error(R.drawable.empty_personel2)
                                        .crossFade()
                                        .into(masterProfileImage);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // A JSON error body is dropped and handled like a failure with no body
                            // text.
                            onFailure(statusCode, headers, (String) null, throwable);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            if (getContext() != null) {
                                ErrorHelper.getErrorString(getContext(), 0, responseString, true);
                            }
                        }
                    });
                    // Cleared straight after the request is sent, before any reply, so a failed
                    // image update is not repeated by the next tick unless a new image is picked.
                    ppChanged = false; //bunu da sıfırladık
                }
                //update user deyip bu bilgileri gönderiyor resimler için lazım değil
                if (!TextUtils.isEmpty(txtMyInfoEmail.getText().toString()) && !TextUtils.isEmpty(txtMyInfoFirstName.getText().toString()) && !TextUtils.isEmpty(txtMyInfoLastName.getText().toString())) {
                    WebApiHelper.updateUser(TokenHelper.getToken(getContext()), txtMyInfoFirstName.getText().toString(), txtMyInfoLastName.getText().toString(), txtMyInfoEmail.getText().toString(), ccp.getSelectedCountryCodeWithPlus(), txtMyInfoPhoneInputLayout.getText().toString(), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                // getString throws JSONException when "code" is missing, which
                                // lands in the catch below and shows the generic error toast.
                                if (!response.getString("code").equals("0")) {
                                    //kod 0 değilse hata gösteriyoruz
                                    if (getContext() != null) {
                                        ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                                    }
                                } else {
                                    if (RefreshHelper.isOkey(getActivity(), getContext())) {
                                        //yeni adı hafızaya kaydediyoruz
                                        UserHelper.setFullName(getActivity(), (txtMyInfoFirstName.getText().toString() + " " + txtMyInfoLastName.getText().toString()));

                                        masterFullName = getActivity().findViewById(R.id.masterFullName);
                                        masterFullName.setText(UserHelper.getFullName(getActivity()));

                                        AlertHelper.alert(getContext(), R.string.basarili, R.string.kaydedildi);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            if (getContext() != null) {
                                ErrorHelper.getErrorString(getContext(), 0, responseString, true);
                            }
                        }

                        // A failure without a body, or with a JSON body, is handled as the one
                        // above.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            onFailure(statusCode, headers, (String) null, throwable);
                        }

                        @Override
                        public void onFinish() {
                            // onFinish runs after either onSuccess or onFailure, so this is where
                            // the overlay started by the tick is hidden.
                            super.onFinish();
                            LoadingGifHelper.LoadingKapa(gif);
                        }
                    });
                } else {
                    // No request is sent in this branch, so the overlay is hidden here and the
                    // required-fields alert is shown.
                    if (gif != null) {
                        LoadingGifHelper.LoadingKapa(gif);
                    }

                    AlertHelper.alert(getContext(), R.string.zorunlu_alan, R.string.tum_alanlari_doldurun);
                }
            }
        });

        imgMyInfoPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String profilImageUrl;

                // A newly uploaded image takes priority; ppImageUrl is never cleared after a save,
                // so later views keep using it.
                if (ppImageUrl != null) {
                    profilImageUrl = ppImageUrl;
                } else {
                    profilImageUrl = tempImage;
                }

                // The viewer takes a list, so the single URL is wrapped and opened at position 0.
                ArrayList<String> profilImage = new ArrayList<>();
                profilImage.add(profilImageUrl);

                // The wait drawable is shown while the image loads and also if it fails to load.
                GenericDraweeHierarchyBuilder hierarchyBuilder = GenericDraweeHierarchyBuilder
                        .newInstance(getResources())
                        .setFailureImage(R.drawable.wait)
                        .setPlaceholderImage(R.drawable.wait);

                new ImageViewer.Builder<>(getContext(), profilImage)
                        .setStartPosition(0)
                        .setCustomDraweeHierarchyBuilder(hierarchyBuilder)
                        .show();
            }

        });
        photo_ikon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //burda tek bir resim seçibileceğimizi belirtiyoruz
                ImagePicker.create(getActivity())
                        .single()
                        .start(EnumHelper.IMAGE_PICKER_REQUEST_CODE);

                // The overlay stays up until onActivityResult hides it after a cancel, an upload
                // result or an unexpected request code.
                LoadingGifHelper.LoadingAc(gif);
            }
        });


        // The button is hidden, so its listener below is only reachable if the visibility is
        // changed.
        btnCancelRegister.setVisibility(View.GONE);
        btnCancelRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateHelper.buttonFadeEffect(v);
                AlertHelper.confirm(getContext(), R.string.bilgiler_silinecek, R.string.tum_verilerin_silinmesini_onayliyormusunuz, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

            }
        });



        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateHelper.buttonFadeEffect(v);
                // Password changes are handled by a separate activity; this screen does not wait
                // for a result from it.
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker, only hides the overlay in
        // the last branch.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == EnumHelper.IMAGE_PICKER_REQUEST_CODE) {
                // The picker returns its choice in the "selectedImages" extra; index 0 is the one
                // image picked in single mode.
                ArrayList<Image> images = data.getParcelableArrayListExtra("selectedImages");
                String yol = images.get(0).getPath();

                //bu resmi firebase e gönderiyoruz
                FirebaseStorageHelper.UploadFile(yol, new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Once the screen is left there is no context to show the image with.
                        if (!RefreshHelper.isOkey(getActivity(), getContext())) {
                            return;
                        }
                        // The preview loads straight from the download URL, so the user sees the
                        // new image before the server has been told about it.
                        Glide.with(getContext())
                                .load(taskSnapshot.getDownloadUrl())
                                .centerCrop()
                                .listener(new RequestListener<Uri, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {

                                        LoadingGifHelper.LoadingKapa(gif);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                                        LoadingGifHelper.LoadingKapa(gif);
                                        return false;
                                    }
                                })
                                .override(300, 300)
                                .error(R.drawable.empty_personel)
                                .crossFade()
                                .into(imgMyInfoPP);


                        // These two fields are what the tick reads to send the image update; the
                        // URL is stored as a string for both the server call and the viewer.
                        ppChanged = true;
                        ppImageUrl = taskSnapshot.getDownloadUrl().toString();
                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed upload leaves ppChanged and ppImageUrl unchanged, so the
                        // previous state is kept.
                        if (gif != null) {
                            LoadingGifHelper.LoadingKapa(gif);
                        }

                        if (getContext() != null) {
                            Toast.makeText(getContext(), R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                        }
                    }
                });

            } else {
                // RESULT_OK with a different request code is treated as an error: the overlay is
                // hidden and the generic error toast is shown.
                if (gif != null) {
                    LoadingGifHelper.LoadingKapa(gif);
                }

                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (gif != null) {
                LoadingGifHelper.LoadingKapa(gif);
            }
        }
    }
}
