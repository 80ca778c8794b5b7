/*
 * Converts times into display strings. A Unix timestamp in seconds becomes day/month/year
 * hour:minute text in the device time zone, and a duration in seconds becomes a two-part text
 * whose unit words come from string resources.
 */
package com.torleren.androidDriver.helpers;

import android.support.v4.app.FragmentActivity;

import com.torleren.androidDriver.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateConvertHelper {
    public static String formatUnixTime(String[] args,Long gelenTarih) throws InterruptedException {
        // The input is in seconds, so it is multiplied by 1000 to get the milliseconds that Date
        // expects.
        Date date = new Date(gelenTarih * 1000L);
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }
    /**
     * From one day up it shows days and the remaining hours: 90061 s gives 1 day and (90061 %
     * 86400) / 3600 = 1 hour. Below a day it shows hours and minutes: 3725 s gives 1 hour and 125
     * / 60 = 2 minutes. Leftover seconds are dropped.
     */
    public static String CevirimIciSure(int saniye, FragmentActivity activity) {
        String gonder = "";
        int ci_GunSayisi = saniye / 86400;
        int ci_Saat, ci_Dakika;

        //Eğer saniye değeri 86400 sn den fazlaysa
        if (ci_GunSayisi > 0) {
            ci_Saat = (saniye % 86400) / 3600;
            gonder = ci_GunSayisi + activity.getResources().getString(R.string.gun) + ci_Saat + activity.getResources().getString(R.string.saat_kisaltma);
        } else {
            ci_Saat = saniye / 3600;

            //Eğer saniye değeri 3600 sn den fazlaysa
            if (ci_Saat > 0) {
                ci_Dakika = (saniye % 3600) / 60;
            } else {
                ci_Dakika = saniye / 60;
            }
            gonder = ci_Saat + activity.getResources().getString(R.string.saat_kisaltma) + ci_Dakika + activity.getResources().getString(R.string.min);
        }
        return gonder;
    }
}
