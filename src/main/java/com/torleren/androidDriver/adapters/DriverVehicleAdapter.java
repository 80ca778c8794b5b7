/*
 * Renders each DriverVehicleModel as a list_item_active_vehicle row showing its Alias and
 * PlateNumber; DriverVehicleEditAdapter does the same with a different layout.
 */
package com.torleren.androidDriver.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torleren.androidDriver.R;
import com.torleren.androidDriver.entities.DriverVehicleModel;

import java.util.ArrayList;

public class DriverVehicleAdapter extends ArrayAdapter<DriverVehicleModel> {

	Context context;
	ArrayList<DriverVehicleModel> driverVehicleModels;
	Activity activity;

	TextView txt_arac_marka,txt_arac_plaka;

	/**
	 * Keeps the same list that ArrayAdapter receives, so the adapter's count and the indexes used
	 * in getView come from one list.
	 */
	public DriverVehicleAdapter(Context context, Activity activity, int resource, ArrayList<DriverVehicleModel> objects) {
		super(context, resource, objects);
		this.context = context;
		driverVehicleModels = objects;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_active_vehicle, parent, false);
		}

		// Both TextViews are looked up on every call, because the view fields are shared across
		// rows and a recycled row may come from any position.
		txt_arac_marka = (TextView) row.findViewById(R.id.txt_arac_marka);
		txt_arac_plaka = (TextView) row.findViewById(R.id.txt_arac_plaka);

		DriverVehicleModel driverVehicleModel = driverVehicleModels.get(position);
		txt_arac_marka.setText(driverVehicleModel.Alias);
		txt_arac_plaka.setText(driverVehicleModel.PlateNumber);

		return row;
	}
}
