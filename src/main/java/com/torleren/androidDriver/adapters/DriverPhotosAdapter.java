/*
 * Shows each image location string in a list_item_vehicle_photo row by loading it with Glide into
 * img_vehicle_photo.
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
import com.torleren.androidDriver.helpers.EnumHelper;

import java.util.ArrayList;

public class DriverPhotosAdapter extends ArrayAdapter<String> {

	Context context;
	ArrayList<String> driverPhotos;
	Activity activity;

	ImageView img_vehicle_photo;

	public DriverPhotosAdapter(Context context, Activity activity, int resource, ArrayList<String> objects) {
		super(context, resource, objects);
		this.context = context;
		driverPhotos = objects;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// New rows are inflated only when there is nothing to recycle.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_vehicle_photo, parent, false);
		}

		img_vehicle_photo = (ImageView) row.findViewById(R.id.img_vehicle_photo);

		// Glide resizes the image to a square whose side is EnumHelper.WidthGonder for this
		// context, center-crops it, shows profil_yok2 until it loads, and cross-fades it in.
		// Loading into a recycled ImageView replaces that view's earlier request.
		Glide.with(getContext()).load(driverPhotos.get(position))
				.override(EnumHelper.WidthGonder(getContext()), EnumHelper.WidthGonder(getContext())).centerCrop().placeholder(R.drawable.profil_yok2)
				.crossFade().into(img_vehicle_photo);

		return row;
	}
}
