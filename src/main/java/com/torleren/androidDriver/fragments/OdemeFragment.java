/*
 * Shows the driver's saved payment cards and adds new ones. When the host activity exists,
 * onActivityCreated loads the list through KartlariListele and wires the add button. That button
 * checks the five form fields, opens the loading overlay and sends the card to
 * WebApiHelper.addCreditCard with the stored token. After a successful add the form is cleared and
 * KartlariListele runs again, so that second request settles both the list and the overlay; on an
 * add error the overlay is closed directly.
 */
package com.torleren.androidDriver.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.adapters.MyPaymentCardAdapter;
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
 * Payment methods: lists the saved cards (MyPaymentCardAdapter deletes them itself) and adds a
 * card from the form below the list.
 */
public class OdemeFragment extends Fragment {
    /**
     * gif is the loading overlay; txt_kart_listesi_bos is the ListView's empty view, shown when no
     * card is saved.
     */
    RelativeLayout gif;
    ListView list_kartlarim;
    TextView txt_kart_listesi_bos;
    /**
     * These are the add-card form fields; addCreditCard takes them as number, month, year, CVV and
     * then holder name.
     */
    EditText txtKartSahibi, txtKartNumarasi, txtKartAy, txtKartYil, txtKartCvv;
    Button btn_kart_ekle;

    public OdemeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_odeme, container, false);

        gif = (RelativeLayout) v.findViewById(R.id.gif);
        list_kartlarim = (ListView) v.findViewById(R.id.list_kartlarim);
        txt_kart_listesi_bos = (TextView) v.findViewById(R.id.txt_kart_listesi_bos);
        txtKartSahibi = (EditText) v.findViewById(R.id.txtKartSahibi);
        txtKartNumarasi = (EditText) v.findViewById(R.id.txtKartNumarasi);
        txtKartAy = (EditText) v.findViewById(R.id.txtKartAy);
        txtKartYil = (EditText) v.findViewById(R.id.txtKartYil);
        txtKartCvv = (EditText) v.findViewById(R.id.txtKartCvv);
        btn_kart_ekle = (Button) v.findViewById(R.id.btn_kart_ekle);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is fetched before the button is wired, and again each time the view is created
        // anew.
        KartlariListele();

        btn_kart_ekle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateHelper.buttonFadeEffect(v);

                // Every field is required; an empty one is marked and nothing is sent.
                boolean error = false;
                // Every field is visited even after one fails, so all empty fields are marked at
                // once; e.g. an empty month and an empty CVV both show an error.
                for (EditText editText : new EditText[]{txtKartSahibi, txtKartNumarasi, txtKartAy, txtKartYil, txtKartCvv}) {
                    if (TextUtils.isEmpty(editText.getText())) {
                        editText.setError(getString(R.string.required_field));
                        error = true;
                    }
                }
                if (error) {
                    return;
                }

                // The overlay is opened before the request, and each error branch below closes it
                // itself. Month and year are sent as numbers, so a month typed as "09" arrives as
                // 9.
                LoadingGifHelper.LoadingAc(gif);
                // Month and year are digits only (inputType number, at most 2 and 4 long).
                WebApiHelper.addCreditCard(TokenHelper.getToken(getContext()), txtKartNumarasi.getText().toString(),
                        Integer.valueOf(txtKartAy.getText().toString()), Integer.valueOf(txtKartYil.getText().toString()),
                        txtKartCvv.getText().toString(), txtKartSahibi.getText().toString(), new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {
                                    if (response.getString("code").equals("0")) {
                                        // The fields are cleared only on code "0", so after a
                                        // server error the typed card stays in place to be
                                        // corrected and sent again.
                                        txtKartSahibi.setText("");
                                        txtKartNumarasi.setText("");
                                        txtKartAy.setText("");
                                        txtKartYil.setText("");
                                        txtKartCvv.setText("");
                                        // The list is read again; that call closes the overlay.
                                        KartlariListele();
                                    } else {
                                        // Any other code goes to ErrorHelper as a number, and the
                                        // overlay is closed here because no second request
                                        // follows.
                                        ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                                        LoadingGifHelper.LoadingKapa(gif);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply without a code key lands here.
                                    LoadingGifHelper.LoadingKapa(gif);
                                    if (getContext() != null) {
                                        Toast.makeText(getContext(), R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // For a failure whose body is not JSON, ErrorHelper gets code 0
                                // and the raw text.
                                ErrorHelper.getErrorString(getContext(), 0, responseString, true);
                                LoadingGifHelper.LoadingKapa(gif);
                            }
                        });
            }
        });
    }

    /**
     * Fills the list with the saved cards. The overlay is closed on every outcome.
     */
    public void KartlariListele() {
        // This is called on start and after each successful add. On success a new adapter replaces
        // the old one, so the list shows the cards from the latest good reply.
        WebApiHelper.getPaymentCards(TokenHelper.getToken(getContext()), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // "0" is success; otherwise the current list stays as it was, and ErrorHelper
                    // gets the parsed code.
                    if (response.getString("code").equals("0")) {
                        ArrayList<PaymentCardModel> paymentCardModels = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("creditCards");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            PaymentCardModel paymentCardModel = new PaymentCardModel();
                            paymentCardModel.cardAssociation = jsonObject.getString("cardAssociation");
                            // Every key is required, so one card missing any of them sends the
                            // whole reply to the catch below and no list is set.
                            paymentCardModel.cardId = jsonObject.getInt("cardId");
                            paymentCardModel.cardType = jsonObject.getString("cardType");
                            paymentCardModel.cardNumber = jsonObject.getString("cardNumber");
                            paymentCardModels.add(paymentCardModel);
                        }

                        // The adapter is set only when RefreshHelper.isOkey accepts the current
                        // activity and context.
                        if (RefreshHelper.isOkey(getActivity(), getContext())) {
                            MyPaymentCardAdapter myPaymentCardAdapter = new MyPaymentCardAdapter(getContext(), getActivity(), 0, paymentCardModels);
                            list_kartlarim.setAdapter(myPaymentCardAdapter);
                            // With an empty creditCards array the adapter has no rows, and
                            // txt_kart_listesi_bos is shown instead.
                            list_kartlarim.setEmptyView(txt_kart_listesi_bos);
                        }
                    } else {
                        ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The reply may come after the fragment has left its activity, when
                    // getContext() is null.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                    }
                } finally {
                    // finally closes the overlay after a good list, a server error code or a parse
                    // error, including the overlay opened by the add button.
                    if (gif != null) {
                        LoadingGifHelper.LoadingKapa(gif);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // For a failure whose body is not JSON, ErrorHelper gets code 0 and the raw text,
                // and the overlay is closed here.
                ErrorHelper.getErrorString(getContext(), 0, responseString, true);
                if (gif != null) {
                    LoadingGifHelper.LoadingKapa(gif);
                }
            }
        });
    }
}
