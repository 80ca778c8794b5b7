/*
 * Lists IptalSebepModel items in list_item_iptal_sebebi rows. Each Reason is passed to
 * ResourcesHelper.getResourcesString with "-" as the last argument, and the result is shown.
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
import com.torleren.androidDriver.entities.IptalSebepModel;
import com.torleren.androidDriver.helpers.ResourcesHelper;

import java.util.ArrayList;

public class IptalSebepAdapter extends ArrayAdapter<IptalSebepModel> {

	Context context;
	ArrayList<IptalSebepModel> iptalSebepModels;
	Activity activity;

	TextView txt_iptal_sebebi;

	/**
	 * objects is shared with ArrayAdapter, so the count and the positions used in getView refer to
	 * the same list.
	 */
	public IptalSebepAdapter(Context context, Activity activity, int resource, ArrayList<IptalSebepModel> objects) {
		super(context, resource, objects);
		this.context = context;
		iptalSebepModels = objects;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_iptal_sebebi, parent, false);
		}

		txt_iptal_sebebi = (TextView) row.findViewById(R.id.txt_iptal_sebebi);
		IptalSebepModel iptalSebepModel = iptalSebepModels.get(position);

		// getContext() returns the context given to the superclass constructor, the same one used
		// here for inflation.
		txt_iptal_sebebi.setText(ResourcesHelper.getResourcesString(getContext(), iptalSebepModel.Reason, "-"));

		return row;
	}
}
