/*
 * Shows past trips as gecmis_yolculuklar_item rows: the price with its currency, the vehicle
 * alias, the date, a profile picture and a route image. The txt_gy_iptal label appears only when
 * TripStatus equals 4. Tapping a row opens MyHistoryDetailFragment for that trip's Id in the
 * fragmentMain container and adds the transaction to the back stack.
 */
package com.torleren.androidDriver.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.entities.MyHistoryModel;
import com.torleren.androidDriver.fragments.MyHistoryDetailFragment;
import com.torleren.androidDriver.helpers.DateConvertHelper;

import java.util.ArrayList;

public class MyHistoryAdapter extends ArrayAdapter<MyHistoryModel> {

	Context context;
	ArrayList<MyHistoryModel> myHistoryModels;
	Activity activity;

	TextView txt_gy_tarih, txt_gy_taksi_marka, txt_gy_fiyat, txt_gy_iptal;
	ImageView img_gy_route, img_gy_sofor_profil;

	public MyHistoryAdapter(Context context, Activity activity, int resource, ArrayList<MyHistoryModel> objects) {
		super(context, resource, objects);
		this.context = context;
		myHistoryModels = objects;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.gecmis_yolculuklar_item, parent, false);
		}

		txt_gy_fiyat = (TextView) row.findViewById(R.id.txt_gy_fiyat);
		txt_gy_iptal = (TextView) row.findViewById(R.id.txt_gy_iptal);
		txt_gy_taksi_marka = (TextView) row.findViewById(R.id.txt_gy_taksi_marka);
		txt_gy_tarih = (TextView) row.findViewById(R.id.txt_gy_tarih);
		img_gy_route = (ImageView) row.findViewById(R.id.img_gy_route);
		img_gy_sofor_profil = (ImageView) row.findViewById(R.id.img_gy_sofor_profil);

		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
		int width = displaymetrics.widthPixels;
		// The route image gets a minimum height of 23/60 of the screen width, using integer
		// arithmetic; a 1080-pixel-wide screen gives 1080 * 23 / 60 = 414.
		img_gy_route.setMinimumHeight(width * 23 / 60);

		// Declared final so the click listener below can capture the item this row was bound with.
		final MyHistoryModel myHistoryModel = myHistoryModels.get(position);
		txt_gy_fiyat.setText(myHistoryModel.TotalPrice + " " + myHistoryModel.Currency);

		txt_gy_taksi_marka.setText(myHistoryModel.alias);

		// equals(4) autoboxes 4 to an Integer, so it is true only for an Integer TripStatus of 4,
		// and a null TripStatus throws here. Both branches set the visibility, so a recycled row
		// never keeps another trip's label.
		if (myHistoryModel.TripStatus.equals(4)) {
			txt_gy_iptal.setVisibility(View.VISIBLE);
		} else {
			txt_gy_iptal.setVisibility(View.GONE);
		}

		try {
			txt_gy_tarih.setText(DateConvertHelper.formatUnixTime(null, myHistoryModel.requestTime));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The profile picture is requested at 150 by 150, center-cropped, and falls back to
		// profil_yok on error; the route image shows gecmis_bg while loading and bos_harita on
		// error.
		Glide.with(activity)
				.load(myHistoryModel.profileImage)
				.override(150,150)
				.error(R.drawable.profil_yok)
				.centerCrop()
				.crossFade()
				.into(img_gy_sofor_profil);

		Glide.with(activity)
				.load(myHistoryModel.routeImage)
				.error(R.drawable.bos_harita)
				.crossFade()
				.placeholder(R.drawable.gecmis_bg)
				.into(img_gy_route);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyHistoryDetailFragment myHistoryDetailFragment = new MyHistoryDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("gy_id", myHistoryModel.Id);
				// The trip Id travels under the key "gy_id". context must be a FragmentActivity
				// for the cast below, and addToBackStack lets Back return to this list.
				myHistoryDetailFragment.setArguments(bundle);
				((FragmentActivity) context).getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fragmentMain, myHistoryDetailFragment)
						.addToBackStack("myHistoryDetail")
						.commit();
			}
		});

		return row;
	}
}
