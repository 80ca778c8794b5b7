/*
 * Shows the entries for one topic picked in DestekAnasayfaFragment. It reads an id and a topic key
 * from its arguments, sets the action bar title from the string found for that key, and asks
 * WebApiHelper.DestekAnasayfa2 for entries in the user's locale. Each returned JSON object becomes
 * a DestekAnasayfaModel in the list, and the gif view is hidden on success and in every failure
 * overload. Tapping a row hands its detail and title to DestekAnasayfa3Fragment, which replaces
 * the fragmentMain container and is added to the back stack.
 */
package com.torleren.androidDriver.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.adapters.DestekAnasayfa2Adapter;
import com.torleren.androidDriver.entities.DestekAnasayfaModel;
import com.torleren.androidDriver.helpers.ActionbarHelper;
import com.torleren.androidDriver.helpers.LoadingGifHelper;
import com.torleren.androidDriver.helpers.RefreshHelper;
import com.torleren.androidDriver.helpers.ResourcesHelper;
import com.torleren.androidDriver.helpers.UserHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DestekAnasayfa2Fragment extends Fragment
{
    //görsel
    ListView list_destek2;
    /**
     * The gif view is hidden through LoadingGifHelper once the request ends, whether it succeeds
     * or fails.
     */
    RelativeLayout gif;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v=inflater.inflate(R.layout.fragment_destek_anasayfa2,container,false);

        gif=(RelativeLayout)v.findViewById(R.id.gif);
        list_destek2=(ListView)v.findViewById(R.id.list_destek2);

        //parametreleri oku
        Bundle bundle=getArguments();
        if(bundle!=null)
        {
            // Bundle.getInt returns 0 when the "id" key is absent, so a missing id still sends a
            // request, with 0 as the id.
            Integer id=bundle.getInt("id");
            String konu=bundle.getString("konu");

            //Actionbarı yaz
            String konuString=ResourcesHelper.getResourcesString(getContext(),konu,getActivity().getResources().getString(R.string.yardim_buyuk));
            ActionbarHelper.setTitle(konuString);
            //apiden
            WebApiHelper.DestekAnasayfa2(id, UserHelper.getLocale(getContext()), new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response)
                {
                    super.onSuccess(statusCode, headers, response);

                    ArrayList<DestekAnasayfaModel> destekAnasayfaModels=new ArrayList<>();
                    // The adapter is rebuilt after every row is added, so the list fills one row
                    // at a time. The loading view is also closed after the loop, so an empty
                    // response closes it too.
                    for (int i=0;i<response.length();i++)
                    {

                        try
                        {
                            JSONObject jsonObject=response.getJSONObject(i);
                            // The constructor arguments are overwritten right away by the Title,
                            // Detail and Subject values.
                            DestekAnasayfaModel destekAnasayfaModel=new DestekAnasayfaModel("",0);
                            // getString and getInt throw JSONException when a key is missing, so
                            // that row is skipped by the catch below and the later rows still
                            // load.
                            destekAnasayfaModel.konu=jsonObject.getString("Title");
                            destekAnasayfaModel.detay=jsonObject.getString("Detail");
                            // Subject lands in id, which this screen does not read again; only
                            // detay and konu are passed on when a row is tapped.
                            destekAnasayfaModel.id=jsonObject.getInt("Subject");

                            destekAnasayfaModels.add(destekAnasayfaModel);

                            //doldur
                            if(RefreshHelper.isOkey(getActivity(),getContext()))
                            {
                                list_destek2.setAdapter(new DestekAnasayfa2Adapter(getContext(),getActivity(),0,destekAnasayfaModels));
                            }
                            LoadingGifHelper.LoadingKapa(gif);
                        }
                        catch (JSONException e)
                        {
                            // A bad row is only logged; the loop goes on to the next index.
                            e.printStackTrace();
                            LoadingGifHelper.LoadingKapa(gif);
                        }
                    }
                    LoadingGifHelper.LoadingKapa(gif);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
                {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Only the gif view is hidden; no message is shown and the list stays empty.
                    LoadingGifHelper.LoadingKapa(gif);
                }

                // A failure without a body, or with a JSON object or text body, comes here and is
                // handled as above.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                {
                    onFailure(statusCode, headers, throwable, (JSONArray) null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                {
                    onFailure(statusCode, headers, throwable, (JSONArray) null);
                }
            });
        }

        // Without arguments no adapter is ever set, so the list has no rows and this listener
        // never fires.
        list_destek2.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //model
                DestekAnasayfaModel destekAnasayfaModel=(DestekAnasayfaModel) parent.getAdapter().getItem(position);

                //yeni fragment
                DestekAnasayfa3Fragment destekAnasayfa3Fragment=new DestekAnasayfa3Fragment();
                Bundle bundle=new Bundle();
                // detay holds the Detail text, which DestekAnasayfa3Fragment renders as HTML.
                bundle.putString("detay",destekAnasayfaModel.detay);
                bundle.putString("konu",destekAnasayfaModel.konu);
                destekAnasayfa3Fragment.setArguments(bundle);

                //git

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain,destekAnasayfa3Fragment).addToBackStack("destekAnasayfa3FragmentTag").commit();
            }
        });

        return v;
    }

}
