/*
 * Lets the user edit up to three field tags for the expert profile, working like the major-tag
 * screen but reading AppUtil's field tag list and saving with type field. onCreateView binds the
 * host activity and calls initWiget, which lays the stored tags out in rows and wires the cancel,
 * save and add buttons. Adding past three tags shows a warning popup that a background thread
 * closes after about two seconds. Saving sends the adapter's current list through AccountAsync,
 * sets AppUtil's update flags and goes back when the call succeeds.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.obnotra.apps.wepeers.adapters.AdapterGridview;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Edit_Profile_Become_Expert_Tag_Field extends Fragment {
	private final static String LOG_TAG = Frag_Edit_Profile_Become_Expert_Tag_Field.class.getSimpleName();
	/**
	 * Assigned in onCreateView; initWiget, saveTag and the popup all depend on it being set first.
	 */
	public ExpertActivity parent;
	public PopupWindow popupWindow;
	private RelativeLayout topBanner;
	private EditText eProEditTag;
	private EditText edPass;
	private GridView gridViewTag;
	private AdapterGridview adapterGridview;
	/**
	 * Holds the stored field tags at first, then the adapter's list after each add and before each
	 * save.
	 */
	private List<String> listTags;
	public EditText eProEditTextView;
	public ProgressDialog pd;
	private TextView titleTopMid;
	private LinearLayout lnEditTagEditText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_edit_tag, container, false);
		// Throws ClassCastException unless the fragment sits in an ExpertActivity.
		parent = (ExpertActivity) getActivity();
		initWiget(view);
		return view;
	}
	
	
	public void initWiget(View v){
		parent.hidenAndShowBottomBar(false);
		topBanner = (RelativeLayout) v.findViewById(R.id.topBanner);
		eProEditTag= (EditText) v.findViewById(R.id.eProEditTag);
		gridViewTag = (GridView) v.findViewById(R.id.gridViewTag);
		lnEditTagEditText = (LinearLayout) v.findViewById(R.id.lnEditTagEditText);
		listTags = AppUtil.getInstance().getListTagFeild();
		// The grid is fed the row lists from getDataForWidth, one inner list per row.
		adapterGridview = new AdapterGridview(parent, getDataForWidth(listTags),1);
		gridViewTag.setAdapter(adapterGridview);
		gridViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					
			}
		});	
		titleTopMid = (TextView) v.findViewById(R.id.titleTopMid);
		titleTopMid.setText("行业标签");
		eProEditTag.setHint("输入行业标签");
		v.findViewById(R.id.titleTopBarLeftCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.hideKeypad(eProEditTag);
				parent.onBackPressed();
			}
		});
		eProEditTextView =(EditText) v.findViewById(R.id.eProEditTextView);
		v.findViewById(R.id.titleTopBarRightSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTag();
			}
		});
		
		v.findViewById(R.id.eProfileBtAddTag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.hideKeypad(eProEditTag);
				// A null stored list makes the add button do nothing beyond hiding the keypad.
				if(listTags != null){
					if(!eProEditTag.getText().toString().trim().equals("")){
						// Read from the adapter so that tags added earlier here stay in the list.
						listTags = adapterGridview.getList();
						listTags.add(eProEditTag.getText().toString().trim());
						// Three tags or fewer redraw the grid; a fourth sends control to the
						// warning popup instead.
						if(listTags.size()<=3){
							// Replacing the adapter re-flows every row, since where rows break
							// depends on all tag lengths.
							adapterGridview = new AdapterGridview(parent, getDataForWidth(listTags),1);
							gridViewTag.setAdapter(adapterGridview);
							gridViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									
								}
							});
							adapterGridview.notifyDataSetChanged();
						}else{
							// More than three tags: show the warning and dismiss it after about two seconds
							popupWindow = showPopupLikeLockScreen(topBanner);
							new Thread(new Runnable() {
								@Override
								public void run() {
											// This loop runs on the background thread. It sleeps 1000
											// ms at i = 0 and i = 1, then dismisses on the UI thread
											// at i = 2, so i never reaches 3.
											for(int i = 0;i<4;i++){
												if(i==2){
													// Dismissal must run on the UI thread, so it is
													// handed to the activity rather than done here.
													parent.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															popupWindow.dismiss();
														}
													});
													break;
												}
												try {
													Thread.sleep(1000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
									}           
								}).start();
								
						}
						
					}
				}
					
			}
	});
	}
	
	/**
	 * The progress dialog cannot be cancelled by an outside touch and stays until onSuccess or
	 * onFail dismisses it.
	 */
	public void saveTag(){
		parent.getResources().getString(R.string.loadding);
		pd = new ProgressDialog(parent);
		pd.setMessage("载入");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The request is built from the adapter's list, which is what the grid currently shows.
		listTags = adapterGridview.getList();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("function", "update_tags"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
		// Absent tags go out as empty strings; one tag fills tag1 and leaves tag2 and tag3 empty.
		nameValuePairs.add(new BasicNameValuePair("tag1", listTags.size() >=1 ? listTags.get(0): ""));
		nameValuePairs.add(new BasicNameValuePair("tag2", listTags.size() >=2 ? listTags.get(1): ""));
		nameValuePairs.add(new BasicNameValuePair("tag3", listTags.size() ==3 ? listTags.get(2): ""));
		nameValuePairs.add(new BasicNameValuePair("type", "field"));
		
		new AccountAsync(parent, new Delegate() {
			@Override
			public void onSuccess(String resul) {
				// These flags are set on every success, before the body is looked at.
				AppUtil.getInstance().setCheckDataProfileUpdate(true);
				AppUtil.getInstance().setCheckDataUpdateProflieEdit(true);
				if (resul != null && !resul.equals("")) {
					try {
						// Parsing only checks the body; the result is unused and a JSONException
						// is only printed.
						new JSONObject(resul);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Navigation back happens before the dialog is dismissed.
				parent.onBackPressed();
				pd.dismiss();
			}
			@Override
			public void onFail(String resul) {
				pd.dismiss();
				// A toast appears only when the body is JSON with a msg field; otherwise the error
				// is printed and the screen stays.
				if (resul != null && !resul.equals("")) {
					try {
						JSONObject jsonOb = new JSONObject(resul);
						Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs).execute();
	}
	
	/**
	 * Groups tags into rows, charging 50 px per character against AppUtil's view width; the tag
	 * that pushes the total over the width still joins the current row, which then closes.
	 * Example: width 200 with tags of 2, 3 and 1 characters gives 100, then 250, closing a row of
	 * two, and the last tag starts a new row at 50.
	 */
	public ArrayList getDataForWidth(List<String> strs){
		ArrayList<ArrayList<String>> listDataStr = new ArrayList<ArrayList<String>>();
		int site = 0;
		ArrayList<String> strtam = new ArrayList<String>();
		float width = AppUtil.getInstance().getWidthView();
		int sizePixelItem = (int) (50);
		for(int i = 0;i<strs.size();i++){
			Log.i(LOG_TAG, "with view gridview= "+ width);
			site = site + strs.get(i).length();
			Log.i(LOG_TAG, "size= " + site);
			strtam.add(strs.get(i));
			if((site*sizePixelItem)>width){
				site = 0;
				Log.i(LOG_TAG, "with view = "+ site);
				listDataStr.add(strtam);
				strtam = new ArrayList<String>();
			}
		}
		// The last row is added even when empty, so an empty tag list gives a single empty row.
		listDataStr.add(strtam);
		
		return listDataStr;
	}
	
	/**
	 * Inflates the warning layout into a popup that fills the screen, keeps it in popupWindow for
	 * later dismissal and returns it.
	 */
	public PopupWindow showPopupLikeLockScreen(View bt){
		LayoutInflater layoutInflater 
	         = (LayoutInflater)parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);  
				@SuppressWarnings("static-access")
				View popupView = layoutInflater.inflate(R.layout.dialog_lockscreen_warring_tag, null);  
				popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);  
				
				int MARGIN = bt.getHeight();
				
				// Placed at the center, offset downward by half the anchor view's height.
				popupWindow.showAtLocation(bt, Gravity.CENTER, 0, MARGIN/2);
				return popupWindow;
		}
}
