/*
 * Lets the user edit the profile email inside an ActivityEditProfile host. onCreateView stores the
 * host and then calls initWiget, which fills the field from AppUtil and wires the host toolbar's
 * back arrow and its right-hand text button. Tapping that button checks the trimmed text with
 * UtilHelper.isValidEmailAddress. A bad address gets a warning dialog; a good one goes to
 * sendAEmail, which shows a progress dialog and queues an edit_email AccountAsync request on
 * AppUtil's stack. The request's callbacks close the dialog and then either go back or toast the
 * server's message.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.ActivityEditProfile;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.UtilHelper;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Edit_Profile_Email extends Fragment {
	private static String LOG_TAG = Frag_Edit_Profile_Email.class.getSimpleName();
	public EditText eProEditTextView;
	public ActivityEditProfile parent;
	public ProgressDialog pd;
	// <editor-fold desc="Process Fragment">

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses the same layout as the name editor; only its eProEditTextView field is looked up
		// here.
		View view = inflater.inflate(R.layout.frag_edit_name, container, false);
		// The cast throws ClassCastException if another activity hosts this fragment, and parent
		// must be set before initWiget, which uses its toolbar, rightText and hideKeypad.
		parent = (ActivityEditProfile) getActivity();
		initWiget(view);
		return view;
	}

	/**
	 * init Wiget for fragment Edit Email
	 * 
	 * @param v
	 */
	public void initWiget(View v) {
		eProEditTextView = (EditText) v.findViewById(R.id.eProEditTextView);

		eProEditTextView.setText(AppUtil.getInstance().getEmailEdit());

		// The host's right-hand text works as the save button, so it is made visible for this
		// screen.
		parent.rightText.setVisibility(View.VISIBLE);

		parent.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.hideKeypad(eProEditTextView);
				parent.onBackPressed();
			}
		});

		parent.rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs on the trimmed text, which is the same value sendAEmail sends,
				// so an address that fails never reaches the server.
				if (UtilHelper.isValidEmailAddress(eProEditTextView.getText()
						.toString().trim())) {
					parent.hideKeypad(eProEditTextView);
					sendAEmail();

				} else {
					showAlert();
				}

			}
		});
	}

	/**
	 * send new email to server(API)
	 */
	public void sendAEmail() {
		parent.getResources().getString(R.string.loadding);
		// A new dialog replaces pd on each send, and an outside touch cannot close it, so it stays
		// up until one of the callbacks dismisses it.
		pd = new ProgressDialog(parent);
		pd.setMessage("\u8f7d\u5165");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("function",
				"edit_email"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance()
				.getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil
				.getInstance().getAccessToken()));
		nameValuePairs.add(new BasicNameValuePair("email", eProEditTextView
				.getText().toString().trim()));

		// onFail toasts only when the body is non-empty JSON with a msg key; otherwise the
		// exception is printed and nothing is shown.
		AccountAsync ac = new AccountAsync(parent, new Delegate() {

			@Override
			public void onSuccess(String resul) {
				AppUtil.getInstance().setCheckDataUpdateProflieEdit(true);
				parent.hideKeypad(eProEditTextView);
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

		// Instead of calling execute, the request is pushed onto AppUtil's stack for parent, and
		// only after that is startCallApi called with the same activity.
		AppUtil.getInstance().getStackApp(parent).push(ac);
		AppUtil.getInstance().startCallApi(parent);
	}

	/**
	 * Shows the invalid-address warning from a custom layout; its OK button dismisses it, and
	 * setCancelable(true) also lets a back press close it.
	 */
	public void showAlert() {
		AlertDialog.Builder alerBuilder = new AlertDialog.Builder(parent);
		LayoutInflater inflater = (LayoutInflater) parent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_check_email, null);
		alerBuilder.setView(dialogView);
		alerBuilder.setCancelable(true);
		final AlertDialog dialog = alerBuilder.create();
		dialog.show();
		Button btOk = (Button) dialogView.findViewById(R.id.dlBtOk);
		btOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

}
