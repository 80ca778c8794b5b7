/*
 * Builds and shows modal dialogs with the launcher icon and a Holo dialog theme, taking string
 * resource ids for the title, the message and the button labels. Each method builds with
 * AlertDialog.Builder and calls show(), and only then turns off all-caps on the buttons, because a
 * dialog's buttons are available only once it is shown. The variants differ in which buttons they
 * add, whether a listener runs, and whether back or an outside tap can dismiss the dialog.
 */
package com.torleren.androidDriver.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.torleren.androidDriver.R;

public class AlertHelper {

    /**
     * The OK button has a null listener, so pressing it only closes the dialog.
     */
    public static void alert(Context context, int baslik, int icerik) {
        AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Dialog_NoActionBar)
            .setIcon(R.drawable.ic_launcher)
            .setTitle(baslik)
            .setMessage(icerik)
            .setPositiveButton(R.string.tamam, null)
            .show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
    }

    /**
     * Same dialog as alert, except that the OK button runs the given listener.
     */
    public static void alertRedirect(Context context, int baslik, int icerik, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Dialog_NoActionBar)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(baslik)
                .setMessage(icerik)
                .setPositiveButton(R.string.tamam, onClickListener)
                .show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
    }

    /**
     * setCancelable(false) stops back and touches outside from dismissing the dialog, which leaves
     * OK, and its listener, as the user's only way out.
     */
    public static void alertRedirectWithoutCancel(Context context, int baslik, int icerik, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Dialog_NoActionBar)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(baslik)
                .setMessage(icerik)
                .setPositiveButton(R.string.tamam, onClickListener)
                .show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.setCancelable(false);
    }


    /**
     * Same as the overload above, but takes the message as ready text for messages built at
     * runtime.
     */
    public static void alertRedirectWithoutCancel(Context context, int baslik, String icerik, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Dialog_NoActionBar)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(baslik)
                .setMessage(icerik)
                .setPositiveButton(R.string.tamam, onClickListener)
                .show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.setCancelable(false);
    }

    /**
     * Yes runs the listener; No has a null listener and only closes the dialog.
     */
    public static void confirm(Context context, int baslik, int icerik, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Dialog_NoActionBar)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(baslik)
                .setMessage(icerik)
                .setPositiveButton(R.string.evet, onClickListener)
                .setNegativeButton(R.string.hayir, null)
                .show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
    }
    /**
     * Shows two large coloured choices with no title or message, on a light dialog theme. The
     * first option goes on the positive button, aligned to the end, and the second on the negative
     * button, aligned to the start. Both texts are set to size 18 and coloured from resources, and
     * the activity is used only to read those colours.
     */
    public static void twoOptions(FragmentActivity activity, Context context, int ilkSecenek, int ikinciSecenek, DialogInterface.OnClickListener onClickListener1,DialogInterface.OnClickListener onClickListener2) {
        AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(ilkSecenek, onClickListener1)
                .setNegativeButton(ikinciSecenek, onClickListener2)
                .show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.delete_image_color));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.resim_buyut_color));
    }
    /**
     * Unlike twoOptions, the first option goes on the negative button and the second on the
     * positive one. Back and outside taps can't dismiss this dialog, so the user must pick an
     * option.
     */
    public static void twoOptionsForResponse(Context context, int baslik, int ilkSecenek, int ikinciSecenek, DialogInterface.OnClickListener onClickListener1,DialogInterface.OnClickListener onClickListener2) {
        AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Dialog_NoActionBar)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(baslik)
                .setNegativeButton(ilkSecenek, onClickListener1)
                .setPositiveButton(ikinciSecenek, onClickListener2)
                .show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.setCancelable(false);
    }
}
