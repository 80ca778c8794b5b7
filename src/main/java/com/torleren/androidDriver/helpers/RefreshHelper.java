package com.torleren.androidDriver.helpers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class RefreshHelper {

    /**
     * Guards web callbacks that arrive late: false once the screen has been left, so views are not
     * filled for an activity that is gone or going.
     */
    public static boolean isOkey(FragmentActivity activity, Context context) {
        // A fragment's getActivity and getContext return null once it is detached, and the null
        // checks cover that case.
        return activity != null && context != null && !activity.isFinishing();
    }

    /**
     * Detaching and attaching in one transaction destroys the fragment's view and builds it again,
     * so the fragment loads its data again.
     */
    public static void RefreshFragment(FragmentActivity activity, Fragment fragment) {
        // commit only schedules the transaction, so the view is rebuilt after this returns. commit
        // throws if the activity's state has already been saved.
        activity.getSupportFragmentManager().beginTransaction()
                .detach(fragment)
                .attach(fragment)
                .commit();
    }
}
