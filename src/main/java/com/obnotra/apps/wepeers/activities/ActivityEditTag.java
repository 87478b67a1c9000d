/*
 * Lets the user edit their list of major tags. The upper list starts from the tags stored in
 * AppUtil, and the lower list is filled with popular tags fetched from the server. Typing in the
 * tag field filters those popular tags into a hint list. Saving sends the first tags of the upper
 * list with update_tags; on success it stores them back in AppUtil and closes the screen. Each
 * request is pushed onto AppUtil's stack and then started with startCallApi.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.adapters.AdapterTag;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.objects.TabItem;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditTag extends Activity {

	private EditText edContent;
	/**
	 * Points to this activity and is used as the Context inside listeners and callbacks, where
	 * "this" would mean the anonymous class.
	 */
	public ActivityEditTag parent;

	private static String LOG_TAG = ActivityEditTag.class.getSimpleName();

	private TextView txtMenu;
	private TextView txtBackPress;
	private ImageView imgDelText;
	private RelativeLayout toolbarView;

	private ListView lvTagHave;
	private ListView lvTagPopular;
	private TextView menuCenter;

	private EditText edTag;
	private AdapterTag adapterTag1, adp;
	private AdapterTag adapterTag2;
	private RelativeLayout lnHint;
	private ListView lvTagHint;

	private ArrayList<String> listTag2;
	private List<String> listHint;

	private GoogleApiClient client;

	private PopupWindow popupWindow;
	private List<String> listTags;
	private ProgressDialog pd;
	
	public int point;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_edittag);

		parent = this;
		// initWiget must run before initHint, because initHint uses edTag, adapterTag1 and
		// adapterTag2, which initWiget assigns. initWiget also starts the popular-tag request.
		initWiget();
		initHint();

		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	/**
	 * Asks the server for popular tags. On success each "data" entry becomes a TabItem, the items
	 * are sorted by ascending priority, and only their tag strings reach adapterTag2.
	 */
	public void getData() {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("function",
				"get_popular_tags"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance()
				.getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance()
				.getAccessToken()));
		// This local dialog hides the field pd, which saveTag uses. Touching outside it only
		// closes the dialog.
		final ProgressDialog pd = new ProgressDialog(parent);
		pd.setCanceledOnTouchOutside(true);
		pd.setMessage("载入");
		pd.show();
		pd.setCancelable(true);
		AccountAsync ac = new AccountAsync(parent, new Delegate() {

			@Override
			public void onSuccess(String resul) {
				pd.dismiss();

				List<TabItem> tabItems = new ArrayList<TabItem>();
				APIHelper helperJson1 = new APIHelper(resul);
				JSONArray jsonArrayMeeting = helperJson1.getJSONArray("data");
				for (int i = 0; i < jsonArrayMeeting.length(); i++) {
					APIHelper helperJson;
					try {
						helperJson = new APIHelper(
								jsonArrayMeeting.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}

					TabItem tabItem = new TabItem(helperJson.getString("tag"),
							helperJson.getString("priority"));
					tabItems.add(tabItem);

				}

				Collections.sort(tabItems, new Comparator<TabItem>() {

					@Override
					public int compare(TabItem lhs, TabItem rhs) {
						return lhs.getPriority().compareTo(rhs.getPriority());
					}
				});

				List<String> listStr = new ArrayList<String>();
				for (TabItem tabI : tabItems) {
					listStr.add(tabI.getSearchTerm());
				}
				// The hint filter in initHint reads these strings back through
				// adapterTag2.getListItemTag, so hints only exist after this callback has run.
				adapterTag2.notificationListString(listStr);

			}

			@Override
			public void onFail(String resul) {
				pd.dismiss();
			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		// The request is only queued here; startCallApi runs it.
		AppUtil.getInstance().getStackApp(parent).push(ac);
		AppUtil.getInstance().startCallApi(parent);

	}

	// =========================================================
	// initWidget
	// =========================================================
	public void initWiget() {

		toolbarView = (RelativeLayout) findViewById(R.id.toolbarView);
		menuCenter = (TextView) findViewById(R.id.menuCenter);
		txtMenu = (TextView) findViewById(R.id.txtMenu);
		txtBackPress = (TextView) findViewById(R.id.txtBackPress);

		lvTagHave = (ListView) findViewById(R.id.lvTagHave);
		lvTagPopular = (ListView) findViewById(R.id.lvTagPopular);
		lnHint = (RelativeLayout) findViewById(R.id.lnHint);
		lvTagHint = (ListView) findViewById(R.id.lvTagHint);
		edTag = (EditText) findViewById(R.id.edTag);
		imgDelText = (ImageView) findViewById(R.id.clear);

		// Holds the tags the user currently has; saveTag reads its list when sending the update.
		adapterTag1 = new AdapterTag(parent, AppUtil.getInstance().getListTagMajor(), false);
		lvTagHave.setAdapter(adapterTag1);
		adapterTag1.notifyDataSetChanged();

		findViewById(R.id.lnAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Blank or whitespace-only input is ignored, and the trimmed text is added. For
				// example, "  java " adds "java".
				if (!edTag.getText().toString().trim().equals("")) {

					hideKeypad(edTag);
					adapterTag1.addElement(edTag.getText().toString().trim());
					// Hides the hint list once a tag is added, even though the field keeps its
					// text.
					lnHint.setVisibility(View.GONE);

				}

			}
		});

		findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				edTag.setText("");
				edTag.requestFocus();

			}
		});

		listTag2 = new ArrayList<String>();

		// Receives adapterTag1 and edTag as well as its own list, which starts empty until getData
		// fills it.
		adapterTag2 = new AdapterTag(parent, listTag2, true, adapterTag1, edTag);

		lvTagPopular.setAdapter(adapterTag2);
		adapterTag2.notifyDataSetChanged();

		txtMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				saveTag();

			}
		});

		// Refers to the same view as edTag, so hideKeypad works on the tag field here too.
		edContent = (EditText) findViewById(R.id.edTag);

		txtBackPress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeypad(edContent);
				finish();
			}
		});

		// Called after adapterTag2 is assigned, because the success callback writes into it.
		getData();
	}

	// =========================================================
	// initHint
	// =========================================================

	public void initHint() {

		listHint = new ArrayList<String>();

		adp = new AdapterTag(parent, listHint, true, adapterTag1, edTag);
		lvTagHint.setAdapter(adp);

		edTag.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Runs after every edit and rebuilds the hint list from scratch, so stale matches
				// never remain.
				lnHint.setVisibility(View.VISIBLE);
				adp.clearAdapter();
				if (!edTag.getText().toString().trim().equals("")) {
					lnHint.setVisibility(View.VISIBLE);
					imgDelText.setVisibility(View.VISIBLE);

					for (String str : adapterTag2.getListItemTag()) {
						// The match is a case-sensitive substring test. Typing "ja" matches "java"
						// and "ninja" but not "Java".
						if (str.contains(edTag.getText().toString().trim())) {
							adp.addElement(str);
						}
					}
				} else {
					// With an empty field, both the clear icon and the hint list are hidden.
					imgDelText.setVisibility(View.GONE);
					lnHint.setVisibility(View.GONE);
				}
			}
		});
	}

	public void hideKeypad(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context
				.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void saveTag() {

		String loadingStr = parent.getResources().getString(R.string.loadding);
		pd = new ProgressDialog(parent);
		pd.setMessage("载入");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		// Kept in a field so onSuccess stores the same list that was sent.
		listTags = adapterTag1.getListItemTag();
		Log.d(LOG_TAG, "" + listTags.size());

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("function", "update_tags"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance()
				.getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance()
				.getAccessToken()));
		// tag1 and tag2 are filled once the list reaches that size, and tag3 only when it holds
		// exactly three. With two tags, the request carries tag1, tag2 and an empty tag3.
		nameValuePairs.add(new BasicNameValuePair("tag1", listTags.size() >= 1 ? listTags.get(0) : ""));
		nameValuePairs.add(new BasicNameValuePair("tag2", listTags.size() >= 2 ? listTags.get(1) : ""));
		nameValuePairs.add(new BasicNameValuePair("tag3", listTags.size() == 3 ? listTags.get(2) : ""));
		nameValuePairs.add(new BasicNameValuePair("type", "major"));

		AccountAsync ac = new AccountAsync(parent, new Delegate() {

			@Override
			public void onSuccess(String resul) {

				if (resul != null && !resul.equals("")) {
					JSONObject jsonOb;
					try {
						jsonOb = new JSONObject(resul);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs on any success response, whatever its body, then marks the profile for
				// update, stores the new tags and closes the screen.
				AppUtil.getInstance().setCheckDataProfileUpdate(true);
				AppUtil.getInstance().setListTagMajor(listTags);
				pd.dismiss();
				parent.finish();
			}

			@Override
			public void onFail(String resul) {
				// When the failure body is JSON, its "msg" field is shown as a toast. Otherwise
				// only the stack trace is printed.
				pd.dismiss();
				if (resul != null && !resul.equals("")) {
					JSONObject jsonOb;
					try {
						jsonOb = new JSONObject(resul);
						Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		AppUtil.getInstance().getStackApp(parent).push(ac);
		AppUtil.getInstance().startCallApi(parent);

	}

	/**
	 * Shows a full-screen popup anchored at the toolbar. A background thread dismisses it after
	 * about three one-second sleeps. The popup is returned so a caller can dismiss it sooner.
	 */
	public PopupWindow showPopupLikeLockScreen() {
		LayoutInflater layoutInflater = (LayoutInflater) this.parent.getSystemService(this.parent.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.dialog_lockscreen_warring_tag, null);
		// dimension popup
		popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.showAtLocation(toolbarView, Gravity.TOP, 0, 0);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				int i = 0;
				while (true) {

					i++;
					try {
						// An interrupt does not end the wait early: the loop just counts the next
						// pass.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (i >= 3) {
						break;
					}
				}
				// PopupWindow must be dismissed on the UI thread, so the background thread posts
				// the call.
				parent.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						popupWindow.dismiss();
					}
				});

			}
		});
		thread.start();
		return popupWindow;
	}

	@Override
	public void onStop() {
		super.onStop();

	
	}
}
