/*
 * Edits the profile job title inside an ActivityEditProfile host. initWiget fills the field from
 * AppUtil's stored title, wires the toolbar back arrow and inflates a menu whose save item calls
 * sendAEmail. That method refuses blank input with a toast; otherwise it queues an edit_job_title
 * request through AppUtil's stack. On success the request sets both profile flags, stores the
 * title locally and goes back; on failure it toasts the server's message.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.ActivityEditProfile;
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

public class Frag_Edit_Profile_Infor extends Fragment {
	private static String LOG_TAG = Frag_Edit_Profile_Infor.class
			.getSimpleName();
	public EditText eProEditTextView;
	public ActivityEditProfile parent;
	public ProgressDialog pd;

	// <editor-fold desc="Process Fragment">
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_edit_infor, container, false);
		// Must be set before initWiget, which uses parent's toolbar, menu inflater and hideKeypad;
		// a host of any other type makes the cast throw.
		parent = (ActivityEditProfile) getActivity();
		initWiget(view);
		return view;
	}

	/**
	 * init wiget for Fragment edit informations
	 * 
	 * @param v
	 */
	public void initWiget(View v) {
		eProEditTextView = (EditText) v.findViewById(R.id.eProEditTextView);

		eProEditTextView.setText(AppUtil.getInstance()
				.getShowHospitalJobTitle());

		parent.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.hideKeypad(eProEditTextView);
				parent.onBackPressed();
			}
		});

		parent.getMenuInflater().inflate(R.menu.menu_rating,
				parent.toolbar.getMenu());
		// The listener returns true for every item, so it consumes all toolbar menu clicks even
		// though only menu_save does anything.
		parent.toolbar
				.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						int id = item.getItemId();
						if (id == R.id.menu_save) {
							parent.hideKeypad(eProEditTextView);
							sendAEmail();
						}

						return true;
					}
				});

	}

	/**
	 * send Edit information to server(API)
	 */
	public void sendAEmail() {
		String gui = eProEditTextView.getText().toString().trim();
		// Whitespace-only input trims to empty, so it is refused before any dialog or request is
		// created.
		if (gui.equals("")) {
			Toast.makeText(parent, "Missing information! ", Toast.LENGTH_SHORT)
					.show();
		} else {
			parent.getResources().getString(
					R.string.loadding);
			// An outside touch cannot close this dialog; only onSuccess or onFail dismisses it.
			pd = new ProgressDialog(parent);
			pd.setMessage("\u8f7d\u5165");
			pd.setCanceledOnTouchOutside(false);
			pd.show();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("function",
					"edit_job_title"));
			nameValuePairs.add(new BasicNameValuePair("uid", AppUtil
					.getInstance().getUid()));
			nameValuePairs.add(new BasicNameValuePair("token", AppUtil
					.getInstance().getAccessToken()));
			nameValuePairs
					.add(new BasicNameValuePair("job_title", gui));

			AccountAsync ac = new AccountAsync(parent, new Delegate() {

				@Override
				public void onSuccess(String resul) {
					// Sets both update flags, whereas the email editor sets only the edit flag,
					// and caches the field's trimmed text as the local job title.
					AppUtil.getInstance().setCheckDataUpdateProflieEdit(true);
					AppUtil.getInstance().setCheckDataProfileUpdate(true);
					AppUtil.getInstance().setJobTitleLocal(
							eProEditTextView.getText().toString().trim());
					parent.onBackPressed();
					pd.dismiss();
				}

				@Override
				public void onFail(String resul) {
					pd.dismiss();
					// A null or empty body shows nothing, and a body without valid JSON or without
					// a msg key only prints a stack trace.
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

			// The request is pushed onto AppUtil's stack for parent first, and then startCallApi
			// is called with the same activity.
			AppUtil.getInstance().getStackApp(parent).push(ac);
			AppUtil.getInstance().startCallApi(parent);
		}

	}

}
