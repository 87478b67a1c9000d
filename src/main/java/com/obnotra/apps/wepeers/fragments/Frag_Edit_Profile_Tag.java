/*
 * Lets the user edit up to three field tags, shown as rows in a grid, inside an ExpertActivity
 * host. initWiget hides the host's bottom bar, loads AppUtil's tag list and lays it out with
 * getDataForWidth. The add button appends the trimmed input and rebuilds the grid while the list
 * holds at most three tags; past that it shows a full-screen warning popup that a background
 * thread dismisses. The save button calls saveTag, which sends tag1 to tag3 with type field in an
 * update_tags request and, on success, flags the profile as updated and goes back.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

public class Frag_Edit_Profile_Tag extends Fragment {
	private static String LOG_TAG = Frag_Edit_Profile_Tag.class
			.getSimpleName();
	public EditText eProEditTextView;
	public ExpertActivity parent;
	/**
	 * listTags is read again from this adapter's getList before each add and in saveTag.
	 */
	private AdapterGridview adapterGridview;
	private GridView gridViewTag;
	private EditText eProEditTag;
	public ProgressDialog pd;
	private LinearLayout lnEditTagEditText;
	private RelativeLayout topBanner;
	public PopupWindow popupWindow;
	private EditText edPass;
	/**
	 * The add button checks this for null before appending a tag.
	 */
	private List<String> listTags;
	// <editor-fold desc="Process Fragment">
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_edit_tag, container, false);
		parent = (ExpertActivity) getActivity();
		initWiget(view);
		return view;
	}

	/**
	 * init wiget for Fragment TAG
	 * 
	 * @param v
	 */
	public void initWiget(View v) {
		// Hides the host's bottom bar while this editor is shown.
		parent.hidenAndShowBottomBar(false);
		topBanner = (RelativeLayout) v.findViewById(R.id.topBanner);
		eProEditTag = (EditText) v.findViewById(R.id.eProEditTag);
		gridViewTag = (GridView) v.findViewById(R.id.gridViewTag);
		lnEditTagEditText = (LinearLayout) v
				.findViewById(R.id.lnEditTagEditText);
		listTags = AppUtil.getInstance().getListTagFeild();
		// getDataForWidth turns the flat tag list into width-limited rows before the adapter
		// receives it.
		adapterGridview = new AdapterGridview(parent, getDataForWidth(listTags), 1);
		gridViewTag.setAdapter(adapterGridview);
		gridViewTag
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});
		v.findViewById(R.id.titleTopBarLeftCancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						parent.hideKeypad(eProEditTag);
						parent.onBackPressed();
					}
				});
		eProEditTextView = (EditText) v.findViewById(R.id.eProEditTextView);
		v.findViewById(R.id.titleTopBarRightSave).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveTag();

					}
				});
		v.findViewById(R.id.eProfileBtAddTag).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						parent.hideKeypad(eProEditTag);

						// A null tag list, or empty or whitespace-only input, makes the add button
						// do nothing beyond hiding the keyboard.
						if (listTags != null
								&& !eProEditTag.getText().toString().trim()
										.equals("")) {
							listTags = adapterGridview.getList();
							listTags.add(eProEditTag.getText().toString()
									.trim());
							// The new tag is appended before this check, so a list of three tags
							// is the largest that rebuilds the grid; adding a fourth shows the
							// warning popup instead.
							if (listTags.size() <= 3) {
								// A fresh adapter built from the recomputed rows, with a new empty
								// item listener, replaces the old one rather than updating it.
								adapterGridview = new AdapterGridview(parent,
										getDataForWidth(listTags), 1);
								gridViewTag.setAdapter(adapterGridview);
								gridViewTag
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {

											}
										});
								adapterGridview.notifyDataSetChanged();
							} else {
								popupWindow = showPopupLikeLockScreen(topBanner);
								// wait two seconds off the UI thread, then dismiss the warning
								new Thread(new Runnable() {
									@Override
									public void run() {
										for (int i = 0; i < 4; i++) {
											// Iterations 0 and 1 each sleep one second; at i == 2
											// the dismiss is posted to the UI thread, since
											// popupWindow belongs to it, and the loop stops, so i
											// == 3 never runs.
											if (i == 2) {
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
				});
	}

	/**
	 * save tag
	 */
	public void saveTag() {
		parent.getResources().getString(R.string.loadding);
		// Shown before the request is built; an outside touch cannot close it, so only the success
		// or failure callback dismisses it.
		pd = new ProgressDialog(parent);
		pd.setMessage("\u8f7d\u5165");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		listTags = adapterGridview.getList();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("function",
				"update_tags"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance()
				.getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil
				.getInstance().getAccessToken()));
		// Slots are filled by position: with tags [a, b], tag1=a, tag2=b and tag3 is sent empty.
		// tag3 is filled only when exactly three tags exist.
		nameValuePairs.add(new BasicNameValuePair("tag1",
				(listTags.size() >= 1) ? listTags.get(0) : ""));
		nameValuePairs.add(new BasicNameValuePair("tag2",
				(listTags.size() >= 2) ? listTags.get(1) : ""));
		nameValuePairs.add(new BasicNameValuePair("tag3",
				(listTags.size() == 3) ? listTags.get(2) : ""));
		nameValuePairs.add(new BasicNameValuePair("type", "field"));

		AccountAsync ac = new AccountAsync(parent, new Delegate() {

			@Override
			public void onSuccess(String resul) {
				JSONObject jsonOb;
				if (resul != null && !resul.equals("")) {
					try {
						jsonOb = new JSONObject(resul);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				AppUtil.getInstance().setCheckDataUpdateProflieEdit(true);
				AppUtil.getInstance().setCheckDataProfileUpdate(true);
				parent.onBackPressed();
				pd.dismiss();
			}

			@Override
			public void onFail(String resul) {
				pd.dismiss();
				if (resul != null && !resul.equals("")) {
					JSONObject jsonOb;
					try {
						jsonOb = new JSONObject(resul);
						Toast.makeText(parent, jsonOb.getString("msg"),
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		// Executed directly, whereas the other profile editors push their request onto AppUtil's
		// stack and call startCallApi.
		ac.execute();
	}

	/**
	 * Splits strs into rows using a rough width estimate of 50 units per character against
	 * AppUtil's view width. Each string joins the current row first, and the row is closed once
	 * its running total exceeds the width. Example with width 300 and tags of lengths 4, 2 and 3:
	 * the totals are 200, 300 (not above the width) and 450, so one row holds all three and an
	 * empty row follows. The last row is always appended, so empty input yields one empty row.
	 */
	public ArrayList getDataForWidth(List<String> strs) {
		ArrayList<ArrayList<String>> listDataStr = new ArrayList<ArrayList<String>>();
		int site = 0;
		ArrayList<String> strtam = new ArrayList<String>();
		float width = AppUtil.getInstance().getWidthView();
		for (int i = 0; i < strs.size(); i++) {
			Log.i(LOG_TAG, "with view gridview= " + width);
			site += strs.get(i).length();
			Log.i(LOG_TAG, "size= " + site);
			strtam.add(strs.get(i));
			if (site * (50) > width) {
				site = 0;
				Log.i(LOG_TAG, "with view = " + site);

				listDataStr.add(strtam);
				strtam = new ArrayList<String>();
			}
		}
		listDataStr.add(strtam);
		return listDataStr;
	}
	/**
	 * Shows a full-screen popup centred in bt's window and pushed down by half of bt's height, and
	 * keeps it in popupWindow so the timer thread can dismiss it.
	 */
	public PopupWindow showPopupLikeLockScreen(View bt) {
		LayoutInflater inflater = (LayoutInflater) parent
				.getSystemService(parent.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(
				R.layout.dialog_lockscreen_warring_tag, null);
		popupWindow = new PopupWindow(popupView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.showAtLocation(bt, Gravity.CENTER, 0, bt.getHeight()/2);
		return popupWindow;
	}
}
