/*
 * Shows the search term of each TabItem as a single text row from the a_adapter_key_word layout.
 * The text view is cached in a Holder kept as the row's tag. notificationList swaps in a new list
 * and redraws.
 */
package com.obnotra.apps.wepeers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnotra.apps.wepeers.objects.TabItem;
import com.liaofu.R;

import java.util.List;

public class AdapterListKeyword extends BaseAdapter {
	private Context mContext;
	private List<TabItem> listItem;
	private Holder mHolder;

	public AdapterListKeyword(Context mContext, List<TabItem> listItem) {
		super();
		this.mContext = mContext;
		this.listItem = listItem;
	}
	
	/**
	 * Replaces the list reference and then calls notifyDataSetChanged. Without the notify, the
	 * list view keeps counting and drawing rows from the old list.
	 */
	public void notificationList(List<TabItem> listItem){
		this.listItem = listItem;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int possion, View v, ViewGroup parent) {
		// A new row is inflated only when no recycled view is passed in.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.a_adapter_key_word, null);
			mHolder = new Holder();

			mHolder.setTxtSeviceDes((TextView) v.findViewById(R.id.txtKeyword));
			v.setTag(mHolder);
		} else {
			mHolder = (Holder) v.getTag();
		}
		// The text is set on every bind, so a recycled row never keeps an old term.
		mHolder.getTxtSeviceDes().setText(listItem.get(possion)
				.getSearchTerm());
		return v;
	}

	private class Holder {
		private TextView txtSeviceDes;

		public TextView getTxtSeviceDes() {
			return txtSeviceDes;
		}

		public void setTxtSeviceDes(TextView txtSeviceDes) {
			this.txtSeviceDes = txtSeviceDes;
		}
	}
}
