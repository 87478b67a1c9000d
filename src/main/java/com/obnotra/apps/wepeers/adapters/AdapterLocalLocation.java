/*
 * Supplies a list view with location rows, each showing a name and a description. The constructor
 * fills the adapter's own list with five fixed LocationItem entries. getView inflates a row only
 * when no old one is passed in, caches its two text views in a Holder set as the row's tag, then
 * rebinds name and description from the entry at that position on every call.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnotra.apps.wepeers.objects.LocationItem;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterLocalLocation extends BaseAdapter {

	private Context mContext;
	private List<LocationItem> listItem;
	private Holder mHolder;
	private Typeface myTypeface;

	// Shows a fixed list of sample locations; the passed items are not used.
	public AdapterLocalLocation(Context c, List<LocationItem> items) {
		mContext = c;
		// A local list shadows the field while it is filled and becomes the adapter's list only at
		// the assignment after the last add.
		List<LocationItem> listItem = new ArrayList<LocationItem>();
		listItem.add(new LocationItem("立方庭国际游泳健身会所", "北京市海淀区", "110108"));
		listItem.add(new LocationItem("示例大厦A座", "北京市朝阳区", "110105"));
		listItem.add(new LocationItem("样本大厦B座", "北京市东城区", "110101"));
		listItem.add(new LocationItem("北京南站", "北京市丰台区", "110106"));
		listItem.add(new LocationItem("北京首都国际机场二号航站楼", "北京市顺义区", "110105"));
		this.listItem = listItem;
	}

	/**
	 * Returns the adapter's own list, so callers see the fixed entries and any change they make to
	 * it reaches getCount and getView.
	 */
	public List<LocationItem> getListItem() {
		return listItem;
	}

	public int getCount() {
		return listItem.size();
	}

	public Object getItem(int position) {
		return listItem.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	public View getView(final int possion, View convertView, ViewGroup parent) {

		View v = convertView;

		// No row to recycle: inflate one and cache its two text views in a Holder tag so later
		// binds skip the lookups.
		if (v == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.adapter_search_location, null);

			mHolder = new Holder();
			mHolder.setTxtName((TextView) v
					.findViewById(R.id.adapNameLocation));
			mHolder.setTxtDes((TextView) v.findViewById(R.id.adapDesLocation));

			v.setTag(mHolder);
		} else {
			// Recycled row, whose text views were cached when it was first inflated.
			mHolder = (Holder) v.getTag();
		}

		LocationItem obectStrings = listItem.get(possion);
		mHolder.getTxtName().setText(obectStrings.getNameLocation());
		// Logs the name at error level on every bind.
		Log.e("Location name: ", obectStrings.getNameLocation());

		mHolder.getTxtDes().setText(obectStrings.getDesLocation());

		return v;
	}

	/**
	 * Holds one row's name and description views between recycles.
	 */
	private class Holder {
		private TextView txtName, txtDes;

		public TextView getTxtName() {
			return txtName;
		}

		public void setTxtName(TextView txtName) {
			this.txtName = txtName;
		}

		public TextView getTxtDes() {
			return txtDes;
		}

		public void setTxtDes(TextView txtDes) {
			this.txtDes = txtDes;
		}

	}

	/**
	 * Pairs a name with a description through plain getters and setters; its constructor is
	 * private, so only code inside this adapter can create one.
	 */
	private class obectString {
		private String name, des;

		private obectString(String name, String des) {
			this.name = name;
			this.des = des;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDes() {
			return des;
		}

		public void setDes(String des) {
			this.des = des;
		}
	}
}
