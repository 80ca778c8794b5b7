/*
 * Works like DriverPhotosAdapter, but each item is a DriverPhotoModel and only its Image field is
 * loaded into a list_item_vehicle_photo row.
 */
package com.torleren.androidDriver.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.entities.DriverPhotoModel;
import com.torleren.androidDriver.helpers.EnumHelper;

import java.util.ArrayList;

public class DriverPhotosWithIdAdapter extends ArrayAdapter<DriverPhotoModel> {

	Context context;
	ArrayList<DriverPhotoModel> driverPhotos;
	Activity activity;

	ImageView img_vehicle_photo;

	/**
	 * objects is the list that ArrayAdapter counts, so positions passed to getView index
	 * driverPhotos directly.
	 */
	public DriverPhotosWithIdAdapter(Context context, Activity activity, int resource, ArrayList<DriverPhotoModel> objects) {
		super(context, resource, objects);
		this.context = context;
		driverPhotos = objects;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_vehicle_photo, parent, false);
		}

		img_vehicle_photo = (ImageView) row.findViewById(R.id.img_vehicle_photo);

		// The target is a WidthGonder by WidthGonder square, center-cropped, with the profil_yok2
		// placeholder shown until the image arrives.
		Glide.with(getContext()).load(driverPhotos.get(position).Image)
				.override(EnumHelper.WidthGonder(getContext()), EnumHelper.WidthGonder(getContext())).centerCrop().placeholder(R.drawable.profil_yok2)
				.crossFade().into(img_vehicle_photo);

		return row;
	}
}
