/*
 * Array adapter for a search list in which every row shows the same keyword on its name line and
 * one string from listItem on its description line. getView reuses the Holder kept in a recycled
 * row's tag, or else inflates adapter_search_location and stores a new Holder there.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.liaofu.R;

import java.util.List;

public class AdapterSpinSearch extends ArrayAdapter<String> {
	private Context mContext;
	private Holder mHolder;
	private Typeface myTypeface;
	private List<String> listItem;
	private String keyword;

	public AdapterSpinSearch(Context mContext, List<String> listItem,
			String keyword) {
		// The same list is passed to ArrayAdapter and kept in listItem, so getCount and getView
		// read the very object the superclass holds.
		super(mContext, R.layout.adapter_search_location, listItem);
		this.mContext = mContext;
		this.listItem = listItem;
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		// Reads the size straight from listItem, so changes made to the caller's list show up at
		// the next call.
		return listItem.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int possion, View convertView, ViewGroup viewGroup) {
		View v = convertView;
		if (v == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null root, layout_ attributes on the layout's root element are ignored and
			// the row gets default params from the list.
			v = mInflater.inflate(R.layout.adapter_search_location, null);
			mHolder = new Holder();
			mHolder.setTxtName((TextView) v
					.findViewById(R.id.adapNameLocation));
			mHolder.setTxtDes((TextView) v.findViewById(R.id.adapDesLocation));

			v.setTag(mHolder);
		} else {
			mHolder = (Holder) v.getTag();
		}

		// Every row gets the same keyword; only the description line differs from row to row.
		mHolder.getTxtName().setText(keyword);
		mHolder.getTxtDes().setText(listItem.get(possion));
		return v;
	}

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

	/**
	 * Caches the two TextViews of one row so a recycled view skips findViewById.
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
}
