/*
 * Shows a dialog with no title that offers four ways to share one localized invitation text: a
 * WhatsApp link, a Twitter tweet page, a Facebook ShareButton clicked on the user's behalf, and
 * the system share chooser. All rows are wired inside onCreateView. Each tap starts an activity
 * outside this app, built from the same R.string.arkadasinla_paylas_driver text.
 */
package com.torleren.androidDriver.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.torleren.androidDriver.R;

public class PaylasDialog extends DialogFragment {


    LinearLayout linear_share_twitter, linear_share_face, linear_share_whatsapp, linear_share_diger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and applies the Holo light dialog theme; setStyle has to run
        // before the dialog is built, which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_paylas_dialog, container, false);
         linear_share_twitter = (LinearLayout) v.findViewById(R.id.linear_share_twitter);
         linear_share_diger = (LinearLayout) v.findViewById(R.id.linear_share_diger);
         linear_share_face = (LinearLayout) v.findViewById(R.id.linear_share_face);
         linear_share_whatsapp = (LinearLayout) v.findViewById(R.id.linear_share_whatsapp);

        linear_share_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = getActivity().getString(R.string.arkadasinla_paylas_driver);

                // The text goes into the text parameter of a whatsapp scheme URI, and
                // startActivity hands it to whichever app handles that scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?text="+text));
                startActivity(intent);
            }
        });

        linear_share_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Twitter's tweet intent page with the text filled in, through any app that
                // views web addresses.
                String url = "https://twitter.com/intent/tweet?text=" + getActivity().getString(R.string.arkadasinla_paylas_driver);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        linear_share_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        //*********** Facebook
        final ShareButton shareButton= (ShareButton) v.findViewById(R.id.share_btn_fb);

        // The link content is attached to the ShareButton once, so every later click shares the
        // same title, description and link.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle("Ridehail")
                .setContentDescription(getActivity().getString(R.string.arkadasinla_paylas_driver))
                .setContentUrl(Uri.parse("http://www.ridehail.example/"))
                .build();

       shareButton.setShareContent(content);

        linear_share_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick runs the ShareButton's own click handling, so tapping this row acts
                // like tapping the Facebook button itself.
                shareButton.performClick();
            }
        });

        linear_share_diger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,getActivity().getString(R.string.arkadasinla_paylas_driver));
                // createChooser makes the system show the app picker on every tap instead of going
                // straight to a default app.
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });


        return v;
    }

}
