/*
 * Binds each DestekAnasayfaModel to a list_item_destek row. Unlike DestekAnasayfa2Adapter, it
 * passes konu to ResourcesHelper.getResourcesString with "-" as the last argument and shows the
 * returned text.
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
import com.torleren.androidDriver.entities.DestekAnasayfaModel;
import com.torleren.androidDriver.helpers.ResourcesHelper;

import java.util.ArrayList;

public class DestekAnasayfaAdapter extends ArrayAdapter<DestekAnasayfaModel> {

	Context context;
	ArrayList<DestekAnasayfaModel> destekAnasayfaModels;
	Activity activity;

	TextView txt_destek_maddesi;

	public DestekAnasayfaAdapter(Context context, Activity activity, int resource, ArrayList<DestekAnasayfaModel> objects) {
		super(context, resource, objects);
		this.context = context;
		destekAnasayfaModels = objects;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflation happens only when convertView is null; otherwise the recycled row is bound
		// again.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_destek, parent, false);
		}

		// The TextView field is reassigned on every call, so it refers to the row bound most
		// recently, not to a fixed row.
		txt_destek_maddesi = (TextView) row.findViewById(R.id.txt_destek_maddesi);

		txt_destek_maddesi.setText(ResourcesHelper.getResourcesString(getContext(), destekAnasayfaModels.get(position).konu, "-"));

		return row;
	}
}
