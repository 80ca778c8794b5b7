/*
 * Shows a dialog that loads a list of reasons from the server, lets the user pick one, and sends
 * the pick back. onCreateView inflates the layout, fills the view fields with findViewById, and at
 * once asks WebApiHelper.getIptalSecenekleri for the list. Its JSON answer is turned into
 * IptalSebepModel objects held in sebepler and shown through an IptalSebepAdapter. Tapping a row
 * sends that model's Id with WebApiHelper.TripCancel; a code of "0" closes the dialog and empties
 * the activity's back stack. The gif view serves as the loading indicator, which the response
 * handlers hide again.
 */
package com.torleren.androidDriver.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.adapters.IptalSebepAdapter;
import com.torleren.androidDriver.entities.IptalSebepModel;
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

public class IptalEtDialog extends DialogFragment {

    @BindView(R.id.list_iptal_secenekleri)
    ListView list_iptal_secenekleri;
    @BindView(R.id.txt_iptal_cancel)
    TextView txt_iptal_cancel;
    @BindView(R.id.txt_iptal_baslik)
    TextView txt_iptal_baslik;
    @BindView(R.id.gif)
    RelativeLayout gif;
    /**
     * Models built from the last answer; the adapter is given this list itself.
     */
    ArrayList<IptalSebepModel> sebepler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // request a window without the title
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root is not attached here; the dialog's window
        // hosts the returned view.
        View contentView = inflater.inflate(R.layout.fragment_iptal_et_dialog, null);

        // Outside touches are ignored, so txt_iptal_cancel and a successful request are what close
        // the dialog.
        getDialog().setCanceledOnTouchOutside(false);

        // A fresh list each time the view is built, so a recreated view does not show entries from
        // an earlier answer twice.
        sebepler = new ArrayList<>();

        // The fields are filled here before the request below, because its handler and the
        // listeners further down read them.
        list_iptal_secenekleri = (ListView) contentView.findViewById(R.id.list_iptal_secenekleri);
        gif = (RelativeLayout) contentView.findViewById(R.id.gif);
        txt_iptal_cancel = (TextView) contentView.findViewById(R.id.txt_iptal_cancel);
        txt_iptal_baslik = (TextView) contentView.findViewById(R.id.txt_iptal_baslik);

        WebApiHelper.getIptalSecenekleri(TokenHelper.getToken(getContext()), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                        // The answer's code string decides the branch: "0" is success, and any
                        // other value is parsed as a number and handed to ErrorHelper. A missing
                        // code key throws JSONException and lands in the catch.
                        if (!response.getString("code").equals("0")) {
                            // getContext is null once the fragment is detached, which can happen
                            // before the answer arrives; then no error is shown.
                            if (getContext() != null) ErrorHelper.getErrorString(getContext(), Integer.valueOf(response.getString("code")), null, true);
                        } else {
                            // Only when canCancelUnPaid is false is the heading replaced with
                            // R.string.iptal_ucreti_alinabilir; when it is true the layout's
                            // heading stays.
                            if(!response.getBoolean("canCancelUnPaid")){
                                txt_iptal_baslik.setText(R.string.iptal_ucreti_alinabilir);
                            }

                            JSONArray array = response.getJSONArray("cancelReasons");

                            // Each element must hold all four keys with matching types. If, say,
                            // the third element lacks ReasonDescription, the first two models stay
                            // in sebepler, the catch shows a toast, and no adapter is set.
                            for (int i=0; i<array.length();i++){
                                JSONObject obj = array.getJSONObject(i);

                                IptalSebepModel model = new IptalSebepModel();
                                model.Active = obj.getBoolean("Active");
                                model.Id = obj.getInt("Id");
                                model.Reason = obj.getString("Reason");
                                model.ReasonDescription = obj.getString("ReasonDescription");

                                sebepler.add(model);
                            }

                            // The adapter is attached only when RefreshHelper.isOkey passes.
                            // Otherwise the list stays empty, though its divider is still removed.
                            if(RefreshHelper.isOkey(getActivity(),getContext())){
                                IptalSebepAdapter adapter = new IptalSebepAdapter(getContext(),getActivity(), 0, sebepler);
                                list_iptal_secenekleri.setAdapter(adapter);
                            }
                            list_iptal_secenekleri.setDivider(null);
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getContext() != null) Toast.makeText(getContext(), R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                } finally {
                    // Runs for success, a server error code and malformed JSON alike, so in each
                    // case the loader is hidden and txt_iptal_cancel is shown. The onFailure
                    // handler below hides the loader but does not show txt_iptal_cancel.
                    LoadingGifHelper.LoadingKapa(gif);
                    txt_iptal_cancel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LoadingGifHelper.LoadingKapa(gif);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // No answer, or one in JSON, ends the same way.
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });

        txt_iptal_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        list_iptal_secenekleri.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loader stays up until the answer to this request is handled.
                LoadingGifHelper.LoadingAc(gif);
                // The row's object comes from the adapter, so this cast holds as long as
                // IptalSebepAdapter returns IptalSebepModel items.
                final IptalSebepModel iptalModel = (IptalSebepModel) parent.getAdapter().getItem(position);
                // Kept for the answer, which may come after the dialog has been closed.
                final FragmentActivity activity = getActivity();

                WebApiHelper.TripCancel(TokenHelper.getToken(getContext()), iptalModel.Id, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // A non-zero code shows the error through the saved activity and
                            // leaves the dialog open, so another row can be picked.
                            if (!response.getString("code").equals("0")) {
                                ErrorHelper.getErrorString(activity, Integer.valueOf(response.getString("code")), null, true);
                                LoadingGifHelper.LoadingKapa(gif);
                            } else {
                                // dismissAllowingStateLoss does not throw when the answer arrives
                                // after the activity has saved its state, as a plain dismiss
                                // would.
                                dismissAllowingStateLoss();
                                // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry on
                                // the activity's support fragment back stack, not only the top
                                // one.
                                activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                LoadingGifHelper.LoadingKapa(gif);
                                Toast.makeText(activity, activity.getText(R.string.talebiniz_iptal_edildi), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed answer leaves the dialog open with the loader hidden.
                            LoadingGifHelper.LoadingKapa(gif);
                            e.printStackTrace();
                            Toast.makeText(activity, R.string.bir_hata_olustu2, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LoadingGifHelper.LoadingKapa(gif);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Same delegation as in the list request, so the dialog stays open with
                        // only the loader hidden.
                        onFailure(statusCode, headers, (String) null, throwable);
                    }
                });
            }
        });

        return contentView;
    }
}
