/*
 * Shows a fixed list of four topics, each a string key paired with a numeric id, without any
 * network call. The array entries are copied into new models in an ArrayList for
 * DestekAnasayfaAdapter, which is set only when RefreshHelper.isOkey passes. Tapping a row sends
 * its id and key to DestekAnasayfa2Fragment, which replaces the fragmentMain container and is
 * added to the back stack.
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

import com.torleren.androidDriver.R;
import com.torleren.androidDriver.adapters.DestekAnasayfaAdapter;
import com.torleren.androidDriver.entities.DestekAnasayfaModel;
import com.torleren.androidDriver.helpers.RefreshHelper;

import java.util.ArrayList;

public class DestekAnasayfaFragment extends Fragment
{
    //görsel
    ListView list_destek1;

    /**
     * A public no-argument constructor is needed because the framework uses it when it recreates
     * the fragment.
     */
    public DestekAnasayfaFragment()
    {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v=inflater.inflate(R.layout.fragment_destek_anasayfa,container,false);

        //listeyi bağla
        list_destek1=(ListView)v.findViewById(R.id.list_destek1);

        //model
        DestekAnasayfaModel[] destekAnasayfaModels=new DestekAnasayfaModel[]
                {
                        new DestekAnasayfaModel("about_tutus",4),
                        new DestekAnasayfaModel("getting_started",5),
                        new DestekAnasayfaModel("usage_guide",6),
                        new DestekAnasayfaModel("payments",7),
                };

        ArrayList<DestekAnasayfaModel> destekAnasayfaModelArrayList=new ArrayList<>();

        // Each entry is copied field by field into a fresh model, so the list holds new objects
        // rather than the array's own.
        for (int i=0;i<destekAnasayfaModels.length;i++)
        {
            DestekAnasayfaModel destekAnasayfaModel=new DestekAnasayfaModel("",0);
            destekAnasayfaModel.konu=destekAnasayfaModels[i].konu;
            destekAnasayfaModel.id=destekAnasayfaModels[i].id;

            destekAnasayfaModelArrayList.add(destekAnasayfaModel);
        }

        //hata yoksa
        if(RefreshHelper.isOkey(getActivity(),getContext()))
        {
            // If isOkey returns false the list has no adapter, shows nothing and cannot be
            // clicked.
            list_destek1.setAdapter(new DestekAnasayfaAdapter(getContext(),getActivity(),0,destekAnasayfaModelArrayList));
        }
        list_destek1.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //model
                DestekAnasayfaModel destekAnasayfaModel=(DestekAnasayfaModel) parent.getAdapter().getItem(position);

                //yeni fragment
                DestekAnasayfa2Fragment destekAnasayfa2Fragment=new DestekAnasayfa2Fragment();
                Bundle bundle=new Bundle();
                // "id" and "konu" are the keys DestekAnasayfa2Fragment reads back from
                // getArguments.
                bundle.putInt("id",destekAnasayfaModel.id);
                bundle.putString("konu",destekAnasayfaModel.konu);
                destekAnasayfa2Fragment.setArguments(bundle);
                //git
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain,destekAnasayfa2Fragment).addToBackStack("destekAnasayfa2FragmentTag").commit();
            }
        });

        return v;
    }
}
