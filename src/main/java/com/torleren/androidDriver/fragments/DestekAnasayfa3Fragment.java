/*
 * Shows a title and a detail text passed in its arguments by DestekAnasayfa2Fragment, rendering
 * the detail as HTML. On Android N and later the Html.fromHtml overload that takes a mode flag is
 * used in legacy mode, and older versions use the one-argument form, which was deprecated at N.
 */
package com.torleren.androidDriver.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torleren.androidDriver.R;

public class DestekAnasayfa3Fragment extends Fragment
{
    //görsel
    TextView txt_destek_anasayfa3;
    TextView txt_destek_anasayfa3_baslik;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v=inflater.inflate(R.layout.fragment_destek_anasayfa3,container,false);

        txt_destek_anasayfa3=(TextView)v.findViewById(R.id.txt_destek_anasayfa3);
        txt_destek_anasayfa3_baslik=(TextView)v.findViewById(R.id.txt_destek_anasayfa3_baslik);

        Bundle bundle=getArguments();
        if(bundle!=null)
        {
            // Both values come from the Bundle built in DestekAnasayfa2Fragment's row click
            // listener.
            String detay = bundle.getString("detay");
            txt_destek_anasayfa3_baslik.setText(bundle.getString("konu"));

            // FROM_HTML_MODE_LEGACY separates block elements with blank lines, matching how the
            // one-argument fromHtml lays out text on older versions.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            {
                txt_destek_anasayfa3.setText(Html.fromHtml(  detay, Html.FROM_HTML_MODE_LEGACY));
            }
            else
            {
                txt_destek_anasayfa3.setText(Html.fromHtml(detay));
            }
        }

        return v;
    }

}
