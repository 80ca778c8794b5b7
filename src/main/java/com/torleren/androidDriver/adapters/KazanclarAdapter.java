/*
 * Fills list_item_kazanclar rows from KazanclarModel entries: the total with its currency, the
 * vehicle brand, the date, the plate, the distance in kilometres and the duration. The text comes
 * from the activity's string resources, so activity must not be null.
 */
package com.torleren.androidDriver.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.androidDriver.R;
import com.torleren.androidDriver.entities.KazanclarModel;
import com.torleren.androidDriver.helpers.DateConvertHelper;

import java.util.ArrayList;

public class KazanclarAdapter extends ArrayAdapter<KazanclarModel> {

	Context context;
	ArrayList<KazanclarModel> kazanclarModels;
	Activity activity;

	TextView txt_kazanc_fiyat ,txt_kazanc_arac_marka,txt_kazanc_tarih,txt_kazanc_plaka,txt_kazanc_mesafe,txt_kazanc_sure;
	LinearLayout linear_ikinciyi_ac,ikinci_acilan_linear;

	public KazanclarAdapter(Context context, Activity activity, int resource, ArrayList<KazanclarModel> objects) {
		super(context, resource, objects);
		this.context = context;
		kazanclarModels = objects;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_kazanclar, parent, false);
		}

		txt_kazanc_mesafe = (TextView) row.findViewById(R.id.txt_kazanc_mesafe);
		txt_kazanc_sure = (TextView) row.findViewById(R.id.txt_kazanc_sure);
		txt_kazanc_plaka = (TextView) row.findViewById(R.id.txt_kazanc_plaka);
		txt_kazanc_arac_marka = (TextView) row.findViewById(R.id.txt_kazanc_arac_marka);
		txt_kazanc_tarih = (TextView) row.findViewById(R.id.txt_kazanc_tarih);
		txt_kazanc_fiyat = (TextView) row.findViewById(R.id.txt_kazanc_fiyat);
		linear_ikinciyi_ac = (LinearLayout) row.findViewById(R.id.linear_ikinciyi_ac);
		ikinci_acilan_linear = (LinearLayout) row.findViewById(R.id.ikinci_acilan_linear);

		KazanclarModel kazanclarModel = kazanclarModels.get(position);

		// R.string.txt_cost is a format string that receives kur first and toplamFiyat second.
		txt_kazanc_fiyat.setText(activity.getString(R.string.txt_cost,kazanclarModel.kur, kazanclarModel.toplamFiyat));
		txt_kazanc_arac_marka.setText(kazanclarModel.marka);
		// If formatUnixTime throws InterruptedException, only the stack trace is printed, and the
		// date view keeps its previous text.
		try {
			txt_kazanc_tarih.setText(DateConvertHelper.formatUnixTime(null, kazanclarModel.tarih));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		txt_kazanc_plaka.setText(kazanclarModel.plaka);
		// mesafe is divided by 1000.0 and shown with a "km" suffix, so 2500 becomes "2.5km" and
		// 12345 becomes "12.345km"; dividing by a double keeps the fractional part.
		txt_kazanc_mesafe.setText(String.valueOf(kazanclarModel.mesafe / 1000.0) +  "km" );
		// The duration and the R.string.min text are joined with no separator between them.
		txt_kazanc_sure.setText( kazanclarModel.sure+activity.getResources().getString(R.string.min));

		return row;
	}
}
