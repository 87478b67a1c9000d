/*
 * Shows a list of tag rows, each a list of strings, and turns every string into a chip that is
 * built in code inside the row's inflated container. getView rebuilds a row's chips from its inner
 * list on every bind. A delete tap removes that string from the shared listData and calls
 * notifyDataSetChanged, so the list rebinds with fresh indices. getList flattens all rows into one
 * list so the tags can be read back out.
 */
package com.obnotra.apps.wepeers.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.liaofu.R;

import java.util.ArrayList;

/**
 * Renders each entry of listData as a run of tag chips in its row's container. When check is 1,
 * every chip also gets a delete icon.
 */
public class AdapterGridview  extends BaseAdapter{
	
	private Context mContext;
	private int layoutResourceId;
	/**
	 * The outer list has one entry per row, and each inner list holds that row's tags in display
	 * order. The three-argument constructor keeps the caller's list reference, so delete taps also
	 * change the caller's data.
	 */
	ArrayList<ArrayList<String>> listData=null;
	public RecordHolder holder;
	/**
	 * The single-argument constructor keeps this default of 1, and only the three-argument
	 * constructor can change it.
	 */
	private int check = 1;
	public AdapterGridview(Context c)
	{
		mContext = c;
		listData = new ArrayList<ArrayList<String>>();
	}
	public AdapterGridview (Context mContext, ArrayList<ArrayList<String>> listData, int check){
        this.mContext = mContext;
        this.listData = listData;
        this.check = check;
    }
	 
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position); 
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	 @Override
	 public View getView(final int position, View convertView, ViewGroup parent) 
	    {
		 View row = convertView;
		 holder = null;
		  if(row == null){
	        // Inflation casts mContext to Activity, so the adapter must be built with an Activity
	        // context.
	        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
	        row = inflater.inflate(R.layout.adaptergridviewtag, parent, false);

	        holder = new RecordHolder();
	        holder.txtTitle = (LinearLayout) row.findViewById(R.id.lnAdapterGridView);
	        row.setTag(holder);
		  }else {
	        holder =  (RecordHolder) row.getTag();
		  }
	  
		  LayoutParams layoutParamsLine = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		  layoutParamsLine.setMargins(0,5,15, 5);
		  layoutParamsLine.gravity = Gravity.CENTER_VERTICAL;
		  
		  
		  LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		  layoutParams.setMargins(0,5,15, 5);
		  
		  // LayoutParams sizes and margins are raw pixels, so the delete icon is 54 by 54 pixels
		  // on every screen density.
		  LayoutParams paramsTextClose = new LayoutParams(54, 54);
		  paramsTextClose.setMargins(10, 10, 10, 10);
		  
		  // each row clears its own tag container before rebuilding it, as a recycled row still
		  // holds the chips of its last bind
		  holder.getTxtTitle().removeAllViews();
		  // Each later getView call overwrites the holder field, so the click listener captures
		  // this row's holder in a final local instead.
		  final RecordHolder rowHolder = holder;
		  for (int i = 0; i < listData.get(position).size();i++ ) {
			     // The index is captured at bind time and stays correct because each removal
			     // triggers a rebind that rebuilds the chips with new indices. For a row [a, b,
			     // c], tapping b's icon removes index 1 and leaves [a, c].
			     final int indexRemove = i;
				  LinearLayout linearViewText= new LinearLayout(mContext);
				  linearViewText.setLayoutParams(layoutParamsLine);
				  linearViewText.setOrientation(LinearLayout.HORIZONTAL);
				  linearViewText.setBackgroundResource(R.drawable.border_gray);
				  linearViewText.setPadding(10, 5, 5, 10);
					 
					 TextView imageView = new TextView(mContext);
					 imageView.setLayoutParams(layoutParams);
					 imageView.setMaxLines(1);
					 imageView.setTextSize(16);
					 imageView.setGravity(Gravity.CENTER_VERTICAL);
					 imageView.setPadding(5, 5, 10 , 5);
					 imageView.setTextColor(mContext.getResources().getColor(R.color.white));
					 imageView.setText(listData.get(position).get(i));
					 linearViewText.addView(imageView);
					 if (check == 1) {
							 ImageView imgCloe = new ImageView(mContext);
							 imgCloe.setBackgroundResource(R.drawable.delete_icon);
							 imgCloe.setLayoutParams(paramsTextClose);
							 linearViewText.addView(imgCloe);
							 imgCloe.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									 if (listData.get(position) != null && listData.get(position).size() > 0) {
										 rowHolder.txtTitle.removeAllViews();
										 listData.get(position).remove(indexRemove);
										 notifyDataSetChanged();
									}
									
								}
							});
					}
					 holder.txtTitle.addView(linearViewText);
			
			}
		  
	        return row;
	    }
	static class RecordHolder
    {
		LinearLayout txtTitle;
		public LinearLayout getTxtTitle() {
			return txtTitle;
		}

		public void setTxtTitle(LinearLayout txtTitle) {
			this.txtTitle = txtTitle;
		}
    }
	/**
	 * Concatenates every row's tags in row order, so [[a, b], [c]] gives [a, b, c], and no rows
	 * gives an empty list. The result is a new list, so changing it leaves listData untouched.
	 */
	public ArrayList  getList() {
		ArrayList<String> arr = new ArrayList<String>();
		if (listData.size() > 0) {
			for (ArrayList<String> object : listData) {
				for(String arrStr : object)
				{
					arr.add(arrStr);
				}
			}
		}
		
		return arr;
	}
}
