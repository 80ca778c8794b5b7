/*
 * Binds each DestekAnasayfaModel to a list_item_destek row and shows its konu field as given,
 * without passing it through ResourcesHelper.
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

import java.util.ArrayList;

public class DestekAnasayfa2Adapter extends ArrayAdapter<DestekAnasayfaModel> {

	Context context;
	ArrayList<DestekAnasayfaModel> destekAnasayfaModels;
	Activity activity;

	TextView txt_destek_maddesi;

	/**
	 * The same list is handed to ArrayAdapter, which takes its count from it, so every position
	 * passed to getView indexes destekAnasayfaModels.
	 */
	public DestekAnasayfa2Adapter(Context context, Activity activity, int resource, ArrayList<DestekAnasayfaModel> objects) {
		super(context, resource, objects);
		this.context = context;
		destekAnasayfaModels = objects;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as it is; a new row is inflated only when none is offered.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_destek, parent, false);
		}

		txt_destek_maddesi = (TextView) row.findViewById(R.id.txt_destek_maddesi);

		txt_destek_maddesi.setText(destekAnasayfaModels.get(position).konu);

		return row;
	}
}
