package com.torleren.androidDriver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torleren.androidDriver.fragments.DestekAnasayfa2Fragment;
import com.torleren.androidDriver.fragments.DestekAnasayfaFragment;
import com.torleren.androidDriver.fragments.FragmentTrip;
import com.torleren.androidDriver.fragments.KazanclarFragment;
import com.torleren.androidDriver.fragments.MyHistoryFragment;
import com.torleren.androidDriver.fragments.MyInfoFragment;
import com.torleren.androidDriver.fragments.OdemeFragment;
import com.torleren.androidDriver.fragments.OffersDriverFragment;
import com.torleren.androidDriver.fragments.OffersFragment;
import com.torleren.androidDriver.fragments.OfflineVehicleFragment;
import com.torleren.androidDriver.fragments.OnlineFragment;
import com.torleren.androidDriver.fragments.PaylasDialog;
import com.torleren.androidDriver.fragments.RateTripFragment;
import com.torleren.androidDriver.fragments.ReviewTripFragment;
import com.torleren.androidDriver.fragments.SettingsFragment;
import com.torleren.androidDriver.fragments.SupportDetailFragment;
import com.torleren.androidDriver.fragments.SupportFragment;
import com.torleren.androidDriver.fragments.TripDriverFragment;
import com.torleren.androidDriver.fragments.VehicleEditFragment;
import com.torleren.androidDriver.fragments.VehiclePhotosFragment;
import com.torleren.androidDriver.helpers.ActionbarHelper;
import com.torleren.androidDriver.helpers.EnumHelper;
import com.torleren.androidDriver.helpers.LocaleUtils;
import com.torleren.androidDriver.helpers.TokenHelper;
import com.torleren.androidDriver.helpers.UserHelper;
import com.torleren.androidDriver.helpers.WebApiHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts every driver screen in fragmentMain, under the app's own action bar, with the menu drawer
 * at the right. MainFragment is the home screen, a layout fragment beneath fragmentMain that runs
 * its start checks once; popping the whole back stack shows it again as it was.
 */
public class MainActivity extends AppCompatActivity {
    // Screens kept here by the fragments that open them.
    public static TripDriverFragment tripDriverFragment;
    public static RateTripFragment rateTripFragment;
    public static VehicleEditFragment vehicleEditFragment;
    public static OfflineVehicleFragment offlineVehicleFragment;
    public static OffersDriverFragment offersDriverFragment;
    public static VehiclePhotosFragment vehiclePhotosFragment;
    public static SupportFragment supportFragment;
    public static SupportDetailFragment supportDetailFragment;
    public static OdemeFragment odemeFragment;
    public static FragmentTrip tripFragment;
    /**
     * Unlike the screens above, this one is an instance field, so it is reached through the
     * activity and not through the class.
     */
    public OnlineFragment onlineFragment;

    DrawerLayout drawerLayout;
    ImageView masterProfileImage;
    TextView masterFullName, txtMenuMyHistory, txtMenuKazanclar, txtMenuMyInfo, txtMenuSettings, txtMenuDestek, txtMenuPaylas;

    public MainActivity() {
        // Runs at construction, before attachBaseContext and onCreate.
        LocaleUtils.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a token the driver logs in again; a driver not yet activated gets LoginActivity's
        // SMS activation page.
        if (TokenHelper.getToken(this) == null || !UserHelper.isActivated(this)) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            if (TokenHelper.getToken(this) != null) {
                loginIntent.putExtra("go", "activation");
            }
            // Finish and return: no layout has been set, so nothing below may run.
            startActivity(loginIntent);
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        // Before any fragment runs: the screens call ActionbarHelper's static setters.
        new ActionbarHelper(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        masterProfileImage = (ImageView) findViewById(R.id.masterProfileImage);
        masterFullName = (TextView) findViewById(R.id.masterFullName);
        txtMenuMyHistory = (TextView) findViewById(R.id.txtMenuMyHistory);
        txtMenuKazanclar = (TextView) findViewById(R.id.txtMenuKazanclar);
        txtMenuMyInfo = (TextView) findViewById(R.id.txtMenuMyInfo);
        txtMenuSettings = (TextView) findViewById(R.id.txtMenuSettings);
        txtMenuDestek = (TextView) findViewById(R.id.txtMenuDestek);
        txtMenuPaylas = (TextView) findViewById(R.id.txtMenuPaylas);

        // Name and image come from the values stored at login; the profile callback below does not
        // refresh them.
        masterFullName.setText(UserHelper.getFullName(this));
        Glide.with(this)
                .load(UserHelper.getProfileImage(this))
                .override(100, 100)
                .centerCrop()
                .error(R.drawable.empty_personel2)
                .crossFade()
                .into(masterProfileImage);

        // The earnings item stays hidden unless the profile allows it.
        WebApiHelper.getUserProfile(TokenHelper.getToken(this), new WebApiHelper.UserProfileCallback() {
            @Override
            public void onUserProfile(String email, String firstName, String lastName, String phoneNumber, String countryPhoneCode, String profileImage, int tripCount, int tripDistance, double averagePoint, int totalPointCount, boolean banned, boolean showEarningMenu) {
                // This runs only when the profile arrives; until then the item keeps the
                // visibility the layout gives it.
                txtMenuKazanclar.setVisibility(showEarningMenu ? View.VISIBLE : View.GONE);
            }
        });

        txtMenuMyHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new MyHistoryFragment(), EnumHelper.MY_HISTORY_FRAGMENT_TAG);
            }
        });
        txtMenuKazanclar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new KazanclarFragment(), EnumHelper.KAZANCLARIM_FRAGMENT_TAG);
            }
        });
        txtMenuMyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new MyInfoFragment(), EnumHelper.MY_INFO_FRAGMENT_TAG);
            }
        });
        txtMenuSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new SettingsFragment(), EnumHelper.SETTINGS_FRAGMENT_TAG);
            }
        });
        txtMenuDestek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new DestekAnasayfaFragment(), EnumHelper.DESTEK_ANASAYFA_FRAGMENT_TAG);
            }
        });
        txtMenuPaylas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog rather than a back-stack screen, so the back stack and the action bar
                // flags do not change.
                drawerLayout.closeDrawer(Gravity.RIGHT);
                new PaylasDialog().show(getSupportFragmentManager(), "paylas");
            }
        });

        // The listener runs after each transaction has run, so after the new screen's
        // onCreateView and onActivityCreated.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                setActionbarFlags();
            }
        });

        // The listener fires only on changes. This call sets the bar for the state at start,
        // including a back stack restored after recreation.
        setActionbarFlags();
    }

    /**
     * Closes the drawer and shows the screen in fragmentMain, on the back stack under the tag.
     */
    void openScreen(Fragment fragment, String tag) {
        drawerLayout.closeDrawer(Gravity.RIGHT);
        // Each tap pushes a new entry, even when the same screen is already shown, and Back pops
        // one entry at a time. The commit runs later, and the back-stack listener then sets the
        // flags.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, fragment).addToBackStack(tag).commit();
    }

    /**
     * Shows the action-bar views of the screen in fragmentMain (none counts as home), and the home
     * screen only while no screen is on the back stack. Only the flags are set: the screens set
     * their own title, action image and listeners, which runs before this.
     */
    void setActionbarFlags() {
        // The home screen is visible only while the count is 0. Popping the last entry shows it
        // again.
        findViewById(R.id.fragmentHome).setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
        if (fragment == null) {
            ActionbarHelper.setFlags(ActionbarHelper.FLAG_SHOW_DRAWER_BUTTON | ActionbarHelper.FLAG_SHOW_LOGO);
        } else if (fragment instanceof RateTripFragment || fragment instanceof OffersFragment) {
            // Leaving these screens asks for confirmation first.
            ActionbarHelper.setFlags(ActionbarHelper.FLAG_SHOW_BACK_BUTTON_WITH_CONFIRM);
        } else if (fragment instanceof MyInfoFragment || fragment instanceof VehiclePhotosFragment || fragment instanceof ReviewTripFragment) {
            // These screens show their own action image next to the back arrow.
            ActionbarHelper.setFlags(ActionbarHelper.FLAG_SHOW_BACK_BUTTON | ActionbarHelper.FLAG_SHOW_ACTION_BUTTON);
        } else if (fragment instanceof OnlineFragment || fragment instanceof TripDriverFragment) {
            // No back arrow: it would leave the online screen without its warning, the trip screen mid-trip.
            ActionbarHelper.setFlags(ActionbarHelper.FLAG_NOTHING);
        } else if (fragment instanceof DestekAnasayfa2Fragment) {
            // This is the only branch that shows the screen's title.
            ActionbarHelper.setFlags(ActionbarHelper.FLAG_SHOW_BACK_BUTTON | ActionbarHelper.FLAG_SHOW_TITLE);
        } else {
            // Any other screen gets only the back arrow, including screens added later that are
            // not listed above.
            ActionbarHelper.setFlags(ActionbarHelper.FLAG_SHOW_BACK_BUTTON);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image picker is started on this activity, and FragmentActivity passes such low
        // request codes to no fragment, so the screen in fragmentMain gets them here.
        if (requestCode == EnumHelper.IMAGE_PICKER_REQUEST_CODE || requestCode == EnumHelper.IMAGE_PICKER_REQUEST_CODE_VEHICLE_PHOTOS) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
            if (fragment != null) {
                // With no screen in fragmentMain, the result is dropped.
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
