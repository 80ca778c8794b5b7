/*
 * Shows three languages in a single-choice list and preselects the one stored by
 * UserHelper.getLocale. A tap stores the chosen locale, applies the Configuration from
 * LanguageHelper.changeLocale to the application resources, and restarts the host activity with
 * its own intent. Reading and writing the locale both go through the application context kept in
 * appContext.
 */
package com.torleren.androidDriver.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torleren.androidDriver.R;
import com.torleren.androidDriver.entities.LanguageModel;
import com.torleren.androidDriver.helpers.LanguageHelper;
import com.torleren.androidDriver.helpers.UserHelper;

public class SettingsFragment extends Fragment {

    ListView list_diller;
    Context appContext;


    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        list_diller = (ListView) v.findViewById(R.id.list_diller);

        appContext = getActivity().getApplicationContext();

        // The order here fixes indexes 0 en, 1 nl and 2 tr, which the dilIndex mapping below
        // relies on, so a new language needs both changed.
        LanguageModel[] diller = {
                new LanguageModel("en", "English"),
                new LanguageModel("nl", "Dutch"),
                new LanguageModel("tr", "Türkçe")
        };

        list_diller = (ListView) v.findViewById(R.id.list_diller);
        // ArrayAdapter renders each LanguageModel by its toString.
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_single_choice, diller);
        list_diller.setAdapter(adapter);

        // Any stored locale other than "nl" or "tr", "en" included, selects index 0.
        Integer dilIndex = 0;
        if (UserHelper.getLocale(appContext).equals("nl")) {
            dilIndex = 1;
        } else if (UserHelper.getLocale(appContext).equals("tr")) {
            dilIndex = 2;
        }
        // This runs before the listener is attached, so the preselection does not itself change
        // the locale and restart the activity.
        list_diller.performItemClick(list_diller.getAdapter().getView(dilIndex, null, null), dilIndex, list_diller.getAdapter().getItemId(dilIndex));


        list_diller.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LanguageModel languageModel = (LanguageModel) parent.getAdapter().getItem(position);

                // The locale string of the tapped item drives both the configuration and the
                // stored setting.
                Configuration config = LanguageHelper.changeLocale(appContext.getResources(), languageModel.locale);
                UserHelper.setLocale(appContext, languageModel.locale);
                appContext.getResources().updateConfiguration(config, appContext.getResources().getDisplayMetrics());

                // Finishing and starting the same intent rebuilds the activity, so its texts load
                // under the new configuration.
                getActivity().finish();
                startActivity(getActivity().getIntent());
            }
        });

        return v;
    }

}
