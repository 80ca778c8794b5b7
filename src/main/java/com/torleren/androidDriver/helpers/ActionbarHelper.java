/*
 * Drives a custom action bar made of six views in the activity layout: the constructor looks them
 * up and wires the drawer and back buttons, and the static methods then change which views show,
 * the title text and the action button. The views live in static fields, so every static call acts
 * on whichever activity built a helper last. A helper must therefore be built before any static
 * method runs. setFlags takes a bitmask of the FLAG constants, each a distinct bit, so several can
 * be combined with OR.
 */
package com.torleren.androidDriver.helpers;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.androidDriver.R;

public class ActionbarHelper {

    //FLAGS
    public static final int FLAG_SHOW_ACTION_BUTTON = 1 << 0;
    public static final int FLAG_SHOW_BACK_BUTTON = 1 << 1;
    public static final int FLAG_SHOW_DRAWER_BUTTON = 1 << 2;
    public static final int FLAG_SHOW_LOGO = 1 << 3;
    public static final int FLAG_SHOW_TITLE = 1 << 4;
    public static final int FLAG_SHOW_BACK_BUTTON_WITH_CONFIRM = 1 << 5;
    /**
     * setFlags has no check for this bit, so passing it alone leaves every view hidden.
     */
    public static final int FLAG_NOTHING = 1 << 6;

    //FLAGS END

    static ImageButton btnActionbarBack;
    static ImageButton btnActionbarBackwithconfirm;
    static ImageButton btnActionbarAction;
    static ImageButton btnActionbarDrawer;
    static TextView txtActionbarTitle;
    static ImageView imgActionbarLogo;

    Activity activity;

    public ActionbarHelper(final Activity activity) {
        this.activity = activity;

        btnActionbarBack = (ImageButton) activity.findViewById(R.id.btnActionbarBack);
        btnActionbarBackwithconfirm = (ImageButton) activity.findViewById(R.id.btnActionbarBackWithConfirm);
        btnActionbarAction = (ImageButton) activity.findViewById(R.id.btnActionbarAction);
        btnActionbarDrawer = (ImageButton) activity.findViewById(R.id.btnActionbarDrawer);
        txtActionbarTitle = (TextView) activity.findViewById(R.id.txtActionbarTitle);
        imgActionbarLogo = (ImageView) activity.findViewById(R.id.imgActionbarLogo);

        // The null checks let layouts without a drawer or back button still build a helper; the
        // missing button simply gets no listener.
        if (btnActionbarDrawer != null) {
            btnActionbarDrawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The drawer layout is looked up on each click, not at construction, and opens
                    // from the right edge.
                    DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            });
        }

        if (btnActionbarBack != null) {
            btnActionbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.onBackPressed();
                }
            });
        }
    }

    /**
     * All six views are hidden first, so a view stays visible only if its bit is in this call's
     * flags, and earlier calls leave no trace. For example FLAG_SHOW_BACK_BUTTON | FLAG_SHOW_TITLE
     * is 2 | 16 = 18, which shows only the back button and the title. All six views must exist in
     * the layout.
     */
    public static void setFlags(int flags) {
        //önceki flagler temizleniyor
        btnActionbarBack.setVisibility(View.GONE);
        btnActionbarBackwithconfirm.setVisibility(View.GONE);
        btnActionbarAction.setVisibility(View.GONE);
        btnActionbarDrawer.setVisibility(View.GONE);
        txtActionbarTitle.setVisibility(View.GONE);
        imgActionbarLogo.setVisibility(View.GONE);

        if ((flags & FLAG_SHOW_ACTION_BUTTON) != 0) {
            btnActionbarAction.setVisibility(View.VISIBLE);
        }

        if ((flags & FLAG_SHOW_BACK_BUTTON) != 0) {
            btnActionbarBack.setVisibility(View.VISIBLE);
        }

        if ((flags & FLAG_SHOW_DRAWER_BUTTON) != 0) {
            btnActionbarDrawer.setVisibility(View.VISIBLE);
        }

        if ((flags & FLAG_SHOW_LOGO) != 0) {
            imgActionbarLogo.setVisibility(View.VISIBLE);
        }

        if ((flags & FLAG_SHOW_TITLE) != 0) {
            txtActionbarTitle.setVisibility(View.VISIBLE);
        }

        if ((flags & FLAG_SHOW_BACK_BUTTON_WITH_CONFIRM) != 0) {
            btnActionbarBackwithconfirm.setVisibility(View.VISIBLE);
        }
    }

    public static void setTitle(String title) {
        txtActionbarTitle.setText(title);
    }

    public static void setActionButton(int drawableId, View.OnClickListener onClickListener) {
        btnActionbarAction.setImageResource(drawableId);
        btnActionbarAction.setOnClickListener(onClickListener);
    }

    /**
     * The constructor gives this button no listener, so it does nothing on click until this is
     * called.
     */
    public static void setActionBarBackButtonWithConfirm(View.OnClickListener onClickListener) {
        btnActionbarBackwithconfirm.setOnClickListener(onClickListener);
    }
}
