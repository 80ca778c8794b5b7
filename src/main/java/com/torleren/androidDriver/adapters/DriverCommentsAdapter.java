/*
 * Fills list_item_comment rows from DriverCommentsModel entries: the client's name, the review
 * text, a formatted review date, and the Point value shown on a SimpleRatingBar. Rows are recycled
 * through convertView, and every view lookup is repeated for each position.
 */
package com.torleren.androidDriver.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.torleren.androidDriver.R;
import com.torleren.androidDriver.entities.DriverCommentsModel;
import com.torleren.androidDriver.helpers.DateConvertHelper;

import java.util.ArrayList;

public class DriverCommentsAdapter extends ArrayAdapter<DriverCommentsModel> {

	Context context;
	ArrayList<DriverCommentsModel> driverCommentsModels;
	Activity activity;

	TextView txt_yorum_isim,txt_yorum_icerik,txt_yorum_tarih;
	SimpleRatingBar ratingDriver;

	/**
	 * The resource id only reaches ArrayAdapter; getView inflates list_item_comment itself.
	 */
	public DriverCommentsAdapter(Context context, Activity activity, int resource, ArrayList<DriverCommentsModel> objects) {
		super(context, resource, objects);
		this.context = context;
		driverCommentsModels = objects;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_comment, parent, false);
		}

		txt_yorum_isim = (TextView) row.findViewById(R.id.txt_yorum_isim);
		txt_yorum_icerik = (TextView) row.findViewById(R.id.txt_yorum_icerik);
		txt_yorum_tarih = (TextView) row.findViewById(R.id.txt_yorum_tarih);
		ratingDriver = (SimpleRatingBar) row.findViewById(R.id.ratingDriver);

		DriverCommentsModel driverCommentsModel = driverCommentsModels.get(position);
		txt_yorum_isim.setText(driverCommentsModel.ClientNameSurname);
		txt_yorum_icerik.setText(driverCommentsModel.Review);
		// formatUnixTime declares InterruptedException. When it is thrown, only the stack trace is
		// printed, and the date view keeps whatever text it had; on a recycled row, that text
		// belongs to the item shown before.
		try {
			txt_yorum_tarih.setText(DateConvertHelper.formatUnixTime(null, driverCommentsModel.ReviewDate));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ratingDriver.setRating(driverCommentsModel.Point);

		return row;
	}
}
