/*
 * Holds constants shared across screens: the socket server address, integer request codes from 1
 * to 7, and tag strings that name fragments. One method also reads the screen width.
 */
package com.torleren.androidDriver.helpers;

import android.content.Context;

public class EnumHelper {

    /**
     * https (TLS) on port 8090.
     */
    public static final String SOCKET_IP_PORT = System.getProperty("tutus.socket.url", "https://socket.ridehail.example:8090");

    public static final String RATE_TRIP_FRAGMENT_TAG = "rateTripFragmentTag";

    //PERMISSION CONSTANTS START
    public static final int CHECK_PERMISSION_REQUEST_CODE = 1;

    //PERMISSION CONSTANTS END

    //PLACE PICKER CONSTANTS START
    public static final int PLACE_PICKER_ORIGIN_REQUEST_CODE = 2;
    public static final int PLACE_PICKER_TARGET_REQUEST_CODE = 3;
    //PLACE PICKER CONSTANTS END
    public static final int IMAGE_PICKER_REQUEST_CODE = 4;
    public static final int MY_SCAN_REQUEST_CODE = 5;

    public static final int REQUEST_CODE_PROFILE_SHARING = 6;
    public static final int IMAGE_PICKER_REQUEST_CODE_VEHICLE_PHOTOS = 7;
    public static final String MY_INFO_FRAGMENT_TAG = "myInfo";
    public static final String SETTINGS_FRAGMENT_TAG = "settingsFragmentTag";
    public static final String VEHICLE_PHOTOS_FRAGMENT_TAG = "vehiclePhotosFragmentTag";

    public static final String ONLINE_VEHICLE_FRAGMENT_TAG = "onlineVehicleFragmentTag";
    public static final String OFFLINE_VEHICLE_FRAGMENT_TAG = "offlineVehicleFragmentTag";

    public static final String KAZANCLARIM_FRAGMENT_TAG = "kazanclarim";

    public static final String TRIP_DRIVER_FRAGMENT_TAG = "tripDriverFragmentTag";
    public static final String ODEME_FRAGMENT_TAG = "odeme";
    public static final String REQUESTS_FRAGMENT_TAG = "requests";
    public static final String TRIP_FRAGMENT_TAG = "trip";
    public static final String OFFER_DETAIL_FRAGMENT_TAG = "offerDetail";
    public static final String MY_HISTORY_FRAGMENT_TAG="myHistory";
    public static final String MY_HISTORY_DETAIL_FRAGMENT_TAG="myHistoryDetail";
    public static final String REVIEW_TRIP_FRAGMENT_TAG = "reviewTripFragmentTag";
    public static final String DESTEK_ANASAYFA_FRAGMENT_TAG = "destekAnasayfaFragmentTag";
    public static final String DESTEK_ANASAYFA_2_FRAGMENT_TAG = "destekAnasayfa2FragmentTag";
    public static final String DESTEK_ANASAYFA_3_FRAGMENT_TAG = "destekAnasayfa3FragmentTag";
    public static final String VEHICLE_EDIT_FRAGMENT_TAG = "vehicleEditFragmentTag";

    /**
     * Returns the current display width in pixels, which changes with screen orientation.
     */
    public static int WidthGonder(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    //OFFER DRIVER ACTIVITY START
    public static final String OFFER_DRIVER_FRAGMENT_TAG = "offerDriverFragmentTag";
    public static final String SUPPORT_FRAGMENT_TAG = "supportFragmentTag";

    public static final String SUPPORT_DETAIL_FRAGMENT_TAG = "supportDetailFragmentTag";
    //OFFER DRIVER ACTIVITY END
}
