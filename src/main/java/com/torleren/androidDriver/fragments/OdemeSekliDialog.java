/*
 * Shows a dialog for choosing how a trip is paid. On creation it fetches the saved cards with the
 * stored token, fills the list, and reveals the PayPal button when the reply's paypal email is not
 * null. A card, PayPal or cash goes through OdemeWebApi with method code 2, 1 or 3; iDEAL instead
 * requests a payment URL and loads it in the embedded WebView until a redirect URL contains the
 * acceptance marker. Each payment action shows the loading overlay first and hides it when the
 * reply is handled, and success on either path replaces fragmentMain with a new FragmentTrip kept
 * in MainActivity.tripFragment.
 */
package com.torleren.androidDriver.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.MainActivity;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.adapters.MyPaymentCardAdapter2;
import com.torleren.androidDriver.entities.PaymentCardModel;
import com.torleren.androidDriver.helpers.AnimateHelper;
import com.torleren.androidDriver.helpers.ErrorHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.RefreshHelper;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for choosing how a trip is paid: saved card, PayPal, cash or iDEAL. The payment call
 * sends responseId, which this class never assigns, so a caller must set it before any
 * button is pressed.
 */
public class OdemeSekliDialog extends DialogFragment {
    @BindView(R.id.btn_odeme_yontemi_ekle)
    Button btn_odeme_yontemi_ekle;
    @BindView(R.id.btn_paypal_ile_ode)
    ImageButton btn_paypal_ile_ode;
    @BindView(R.id.btn_ideal_odeme)
    ImageButton btn_ideal_odeme;
    /**
     * Loading overlay: LoadingGifHelper.LoadingAc shows it before a request, and LoadingKapa hides
     * it in the reply handlers.
     */
    @BindView(R.id.gif)
    RelativeLayout gif;
    /**
     * Only used by the iDEAL path; it is made visible once the reply carries a paymentUrl.
     */
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.btn_nakit_ode)
    TextView btn_nakit_ode;
    /**
     * Boxed, so it holds null until a caller assigns it; both OdemeWebApi and the iDEAL request
     * send this same value.
     */
    Integer responseId;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title bar and uses the Holo light dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Final because the asynchronous handlers below use it for a context and for findViewById
        // after onCreateView has returned.
        final View view = inflater.inflate(R.layout.fragment_dialog_odeme_sekli, null);
        // Final so the card-list reply and the item click listener can reach it.
        final ListView lv = (ListView) view.findViewById(R.id.list_odeme2);
        gif = (RelativeLayout) view.findViewById(R.id.gif);

        btn_paypal_ile_ode = (ImageButton) view.findViewById(R.id.btn_paypal_ile_ode);
        btn_ideal_odeme = (ImageButton) view.findViewById(R.id.btn_ideal_odeme);
        btn_nakit_ode = (TextView) view.findViewById(R.id.btn_nakit_ode);
        webView = (WebView) view.findViewById(R.id.webView);

        // Only outside touches are turned off here, so the dialog stays open until a button, a
        // reply or back closes it.
        getDialog().setCanceledOnTouchOutside(false);

        // Bütün ödeme kartları ListView'a dolduruluyor.
        WebApiHelper.getPaymentCards(TokenHelper.getToken(getContext()), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Code "0" means the request worked; any other code is parsed as an integer
                    // and handed to ErrorHelper, which maps it to a message.
                    if (response.getString("code").equals("0")) {
                        // Kart listeleme işlemi gerçekleştiriliyor.
                        ArrayList<PaymentCardModel> paymentCardModels = new ArrayList<>();
                        // Each entry must have cardAssociation, cardId as an int, cardType and
                        // cardNumber; a missing key throws JSONException, which skips the adapter
                        // and the PayPal check but still hides the overlay in finally.
                        JSONArray jsonArray = response.getJSONArray("creditCards");
                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            PaymentCardModel paymentCardModel = new PaymentCardModel();

                            paymentCardModel.cardAssociation = jsonObject.getString("cardAssociation");
                            paymentCardModel.cardId = jsonObject.getInt("cardId");
                            paymentCardModel.cardType = jsonObject.getString("cardType");
                            paymentCardModel.cardNumber = jsonObject.getString("cardNumber");

                            paymentCardModels.add(paymentCardModel);
                        }

                        // The adapter is set only when RefreshHelper.isOkey returns true;
                        // otherwise the parsed cards are dropped and the list keeps no adapter.
                        if (RefreshHelper.isOkey(getActivity(), getContext())) {
                            MyPaymentCardAdapter2 myPaymentCardAdapter2 = new MyPaymentCardAdapter2(getContext(), getActivity(), 0, paymentCardModels);
                            lv.setAdapter(myPaymentCardAdapter2);
                            lv.setDivider(null);
                            // With zero cards, the emptyKartListesiDialog view is shown in place
                            // of the list.
                            lv.setEmptyView(view.findViewById(R.id.emptyKartListesiDialog));
                        }

                        // PayPal'a bağlıysa butonu göster
                        if (!response.getJSONObject("paypal").isNull("email")) {
                            btn_paypal_ile_ode.setVisibility(View.VISIBLE);
                        }

                    } else {
                        ErrorHelper.getErrorString(view.getContext(), Integer.valueOf(response.getString("code")), null, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether parsing worked, failed or the code was an error, so the overlay
                    // never stays up after a successful HTTP reply.
                    LoadingGifHelper.LoadingKapa(gif);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The view's context, as the dialog may be closed with back before a failure.
                ErrorHelper.getErrorString(view.getContext(), 0, responseString, true);
                LoadingGifHelper.LoadingKapa(gif);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failure with a JSON body is routed to the string variant with null text, so
                // both failure kinds show error code 0 and hide the overlay.
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });


        //Dialog ayarları
        getDialog().setTitle(R.string.odeme_yontemi_sec);


        /**
         * "Ödeme Yöntemi Ekle" butonu
         * - OdemeFragment'e geçer.
         */
        btn_odeme_yontemi_ekle = (Button) view.findViewById(R.id.btn_odeme_yontemi_ekle);
        btn_odeme_yontemi_ekle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the press effect with the given colour value before navigating.
                AnimateHelper.buttonEffect(btn_odeme_yontemi_ekle, 0xe0f47521);
                // The new fragment is stored in the static MainActivity.odemeFragment, and the
                // back stack entry "odeme" lets back return to the screen under it; the dialog is
                // dismissed after the commit.
                MainActivity.odemeFragment = new OdemeFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentMain, MainActivity.odemeFragment)
                        .addToBackStack("odeme")
                        .commit();
                dismiss();
            }
        });

        /**
         * Paypal hesabına bağlıysa bu buton görünür; PayPal ile ödeme yapar.
         */
        btn_paypal_ile_ode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Method code 1 with card id 0, as PayPal needs no saved card.
                LoadingGifHelper.LoadingAc(gif);
                // apiden başarılı bir response alınırsa FragmentTrip'e geçilir.
                OdemeWebApi(1, 0);
            }
        });

        /**
         * Listedeki kartların Click eventi.
         */
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoadingGifHelper.LoadingAc(gif);
                // The adapter's item is a PaymentCardModel, and its cardId is sent with method
                // code 2.
                PaymentCardModel listItem = (PaymentCardModel) lv.getItemAtPosition(position);
                OdemeWebApi(2, listItem.cardId);
            }
        });

        btn_nakit_ode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingGifHelper.LoadingAc(gif);
                // Method code 3 with card id 0, as cash needs no card.
                OdemeWebApi(3, 0);
            }
        });

        btn_ideal_odeme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingGifHelper.LoadingAc(gif);
                // iDEAL uses its own endpoint, sending only the token and responseId, with no
                // method code.
                WebApiHelper.iDealOdeme(TokenHelper.getToken(getContext()), responseId, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response.getString("code").equals("0")) {
                                // On code 0, the WebView appears and opens paymentUrl; the client
                                // set below then handles each later navigation inside it.
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(response.getString("paymentUrl"));
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        // Ödeme onaylanınca FragmentTrip'e geçilir, aksi halde sayfa WebView'da açılır.
                                        if (!url.contains("tutus://payment-accepted")) {
                                            webView.loadUrl(url);
                                        } else {
                                            // Unlike OdemeWebApi, this path does not pop the back
                                            // stack first, so earlier entries stay under "trip".
                                            MainActivity.tripFragment = new FragmentTrip();
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.fragmentMain, MainActivity.tripFragment)
                                                    .addToBackStack("trip")
                                                    .commit();
                                            dismiss();
                                        }
                                        return true;
                                    }
                                });
                            } else {
                                ErrorHelper.getErrorString(view.getContext(), Integer.valueOf(response.getString("code")), null, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Hides the overlay once the reply is handled; the payment page keeps
                            // loading in the WebView after that.
                            LoadingGifHelper.LoadingKapa(gif);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // This path shows no error message; it only hides the overlay.
                        LoadingGifHelper.LoadingKapa(gif);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Forwards the string failure to the JSON variant with a null body, so
                        // both kinds end the same way.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }
                });
            }
        });

        return view;
    }

    /**
     *  Buraya ödeme tipini ve kart id yazıp ödeme yapabilirsiniz.
     * @param paymentMethod -> 1: PayPal, 2: Kart, 3: Nakit
     * @param cardId -> CardId
     */
    public void OdemeWebApi(Integer paymentMethod, Integer cardId) {
        // Kept for the reply: the dialog may be closed with back while the payment is under way.
        final FragmentActivity activity = getActivity();
        // Sends the token, responseId, method code and card id; card id is 0 for PayPal and cash.
        WebApiHelper.odeme(TokenHelper.getToken(getContext()), responseId, paymentMethod, cardId ,new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getString("code").equals("0")) {
                        MainActivity.tripFragment = new FragmentTrip();
                        // POP_BACK_STACK_INCLUSIVE with a null name pops every entry, including
                        // any "odeme" entry, so "trip" is added to an emptied back stack.
                        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        activity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragmentMain, MainActivity.tripFragment)
                                .addToBackStack("trip")
                                .commit();
                    } else {
                        // Uses the activity kept above, as getContext may no longer return one
                        // once the dialog is gone.
                        ErrorHelper.getErrorString(activity, Integer.valueOf(response.getString("code")), null, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    LoadingGifHelper.LoadingKapa(gif);
                    // The dialog closes after any successful HTTP reply, whether the code was 0,
                    // an error code or the JSON could not be read.
                    dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Shows the generic code-0 error without the response text, then hides the overlay
                // and closes the dialog.
                ErrorHelper.getErrorString(activity, 0, null, true);
                LoadingGifHelper.LoadingKapa(gif);
                dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failure with a JSON body is routed to the string variant, so both kinds show
                // the same error and close the dialog.
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });
    }
}
