/*
 * Runs the first registration step: the user enters a phone number, requests a verification code
 * from the account API, and then submits that code for validation. Each request is a list of
 * name/value pairs wrapped in an AccountAsync with a Delegate callback, pushed onto AppUtil's call
 * stack and started with startCallApi. A successful code request stores the request time and phone
 * in shared preferences and starts a once-per-second countdown, with the fragment itself posted to
 * a Handler as the Runnable. checkVeritify reads the same preferences to resume that countdown
 * when the view is rebuilt. A successful validation records phone and code in AppUtil and switches
 * to Frag_Register_Create.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.Login_Activity;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.SharedPreferencesHelper;
import com.obnotra.apps.wepeers.viewhelper.MyButton;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Register extends Fragment implements Runnable {
	private static String LOG_TAG = Frag_Register.class.getSimpleName();
	private Login_Activity parent;
	private ImageView btChatBackPress, imageBg;
	private Button rgBtNextRegister;
	private ProgressDialog pd;
	private MyButton rsGetCode;
	private EditText rgTxtCode, lgEdPhone;
	private List<NameValuePair> nameValuePairs;
	boolean isOpened = false;
	/**
	 * Seconds left before another code can be requested. run decrements it on each tick and resets
	 * it to 60 when it reaches zero.
	 */
	public int cout = 60;
	/**
	 * Created at the start of initWiget, before checkVeritify, because a resumed countdown posts
	 * to it straight away.
	 */
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.a_frag_register_ver, container,
				false);
		// The cast throws ClassCastException unless the host activity is a Login_Activity.
		parent = (Login_Activity) getActivity();
		initWiget(view);
		return view;
	}

	public void initWiget(View v) {
		handler = new Handler();
		btChatBackPress = (ImageView) v.findViewById(R.id.btChatBackPress);
		imageBg = (ImageView) v.findViewById(R.id.imageBg);
		rsGetCode = (MyButton) v.findViewById(R.id.rsGetCode);
		rgBtNextRegister = (MyButton) v.findViewById(R.id.rgBtNextRegister);
		rgTxtCode = (EditText) v.findViewById(R.id.rgTxtCode);
		lgEdPhone = (EditText) v.findViewById(R.id.lgEdPhone);

		// Next stays disabled and faded until the code field holds exactly four characters; see
		// the TextWatcher below.
		rgBtNextRegister.setEnabled(false);
		rgBtNextRegister.setAlpha(0.5f);
		imageBg.setImageResource(R.drawable.bg_register);
		// Must run after handler and lgEdPhone are assigned, because a resumed countdown fills the
		// phone field and posts a tick.
		checkVeritify();
		rgBtNextRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				checkValid();
				parent.hideKeypad(lgEdPhone);
			}
		});
		btChatBackPress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				parent.hideKeypad(lgEdPhone);
				parent.onBackPressed();
			}
		});
		rsGetCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				final String phone = lgEdPhone.getText().toString()
						.toLowerCase();
				// An empty field shows the incomplete-information message. Any length other than
				// 11 shows the invalid-number message, so "1380013800" (10 digits) is rejected.
				if (phone.equals("")) {
					showDialog("信息填写不完整");
				} else {
					if (phone.length() != 11) {
						showDialog("手机号输入不正确");
					} else if (phone == null || phone.equals("")) {

					} else {
						// The dialog cannot be cancelled, so it stays up until one of the
						// callbacks dismisses it.
						pd = new ProgressDialog(parent);
						pd.setMessage("载入");
						pd.setCancelable(false);
						pd.show();
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("function",
								"request_code"));
						nameValuePairs.add(new BasicNameValuePair("username",
								phone));
						AccountAsync ac = new AccountAsync(parent,
								new Delegate() {

									@Override
									public void onSuccess(String resul) {
										pd.dismiss();
										// Stored as Date.toString text, which checkVeritify parses
										// back with the Date(String) constructor.
										String timer = new Date().toString();
										SharedPreferencesHelper
												.saveDataToSharePreferces(
														parent,
														"time_startveritify_register",
														timer);
										SharedPreferencesHelper
												.saveDataToSharePreferces(
														parent,
														"number_phone_veritify_register",
														phone);
										// Starts the countdown from the current cout, which is 60
										// on a new fragment and after each completed cycle.
										handler.postDelayed(Frag_Register.this,
												1000);
										// Frag_Register_Create reads this value back through
										// getPhoneRequest and sends it as the username when
										// registering.
										AppUtil.getInstance()
												.setPhoneRequest(
														SharedPreferencesHelper
																.getStringFromSharePreferces(
																		parent,
																		"number_phone_veritify_register"));
										try {
											JSONObject jsonObject = new JSONObject(
													resul);
											// The dialog is shown before the response is parsed,
											// so a JSONException below only prints a stack trace.
											showDialog("正在发送验证码");
											JSONArray jsonArray = jsonObject
													.getJSONArray("data");
											new APIHelper(jsonArray
													.getJSONObject(0));

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFail(String resul) {
										pd.dismiss();
										// The failure body is read through APIHelper, and its
										// "msg" value is shown to the user.
										APIHelper apiHelper = new APIHelper(
												resul);
										String errorStr = apiHelper
												.getString("msg");
										showDialog(errorStr);
									}
								}, AppUtil.getInstance().getUrlAPI(),
								nameValuePairs);
						// The request is queued on the app stack and then started. checkValid
						// follows the same pattern.
						AppUtil.getInstance().getStackApp(parent).push(ac);
						AppUtil.getInstance().startCallApi(parent);
					}
				}
			}

		});
		rgTxtCode.addTextChangedListener(new TextWatcher() {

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
				// The length is measured after trimming. "123" or "12345" disables Next, and
				// "1234" enables it.
				if (rgTxtCode.getText().toString().trim().length() == 4) {
					rgBtNextRegister.setEnabled(true);
					rgBtNextRegister.setAlpha(1f);
				} else {
					rgBtNextRegister.setEnabled(false);
					rgBtNextRegister.setAlpha(0.5f);
				}
			}
		});

		v.findViewById(R.id.shortCut).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stores the typed phone as the validated number without sending any
						// request, then returns to the previous screen.
						AppUtil.getInstance().setNumberPhoneValid(
								lgEdPhone.getText().toString().trim());
						parent.hideKeypad(lgEdPhone);
						parent.onBackPressed();
					}
				});
	}

	// Resumes the resend countdown if a code was requested less than 60 seconds ago
	public void checkVeritify() {
		// An empty string means no code request has been stored, so cout keeps its current value
		// and no countdown starts.
		String timerSave = SharedPreferencesHelper
				.getStringFromSharePreferces(parent,
						"time_startveritify_register");
		if (!timerSave.equals("")) {
			Date timeSave = new Date(timerSave);
			Date currentDate = new Date();
			// Elapsed seconds since the stored request time. For example, a request made 25 s ago
			// gives change = 25, so cout becomes 35.
			int change = (int) ((currentDate.getTime() - timeSave.getTime()) / 1000);

			// Resumes only when 1 to 60 seconds have passed. A gap of zero, a negative gap from a
			// clock change, or anything over 60 leaves cout at 60 and posts nothing.
			if (change <= 60 && change > 0) {
				String phone = SharedPreferencesHelper
						.getStringFromSharePreferces(parent,
								"number_phone_veritify_register");
				lgEdPhone.setText(phone);
				cout = 60 - change;
				handler.postDelayed(Frag_Register.this, 1000);
			} else {
				cout = 60;
			}
		}
	}

	public void checkValid() {
		final String phone = lgEdPhone.getText().toString().trim();
		final String code = rgTxtCode.getText().toString().trim();

		// If either trimmed field is empty, a dialog is shown and no request is sent.
		if (phone == null || phone.equals("") || code == null
				|| code.equals("")) {
			showDialog("信息填写不完整");
		} else {
			pd = new ProgressDialog(parent);
			pd.setMessage("载入");
			pd.setCancelable(false);
			pd.show();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("function",
					"validate_code"));
			nameValuePairs.add(new BasicNameValuePair("username", phone));
			nameValuePairs.add(new BasicNameValuePair("code", code));
			AccountAsync ac = new AccountAsync(parent, new Delegate() {

				@Override
				public void onSuccess(String resul) {
					pd.dismiss();
					// Stops the countdown before the fragment is replaced, so no further tick
					// touches its button.
					handler.removeCallbacks(Frag_Register.this);
					// Both values are kept in AppUtil for the register request in
					// Frag_Register_Create.
					AppUtil.getInstance().setRequestCode(code);
					Log.wtf(LOG_TAG, resul);
					AppUtil.getInstance().setNumberPhoneValid(phone);
					parent.hideKeypad(lgEdPhone);
					parent.changeFragment(new Frag_Register_Create());
				}

				@Override
				public void onFail(String resul) {
					pd.dismiss();
					// Every failure shows the same wrong-code message, whatever the server
					// returned.
					showDialog("验证码输入错误，请重新输入");
				}
			}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
			AppUtil.getInstance().getStackApp(parent).push(ac);
			AppUtil.getInstance().startCallApi(parent);
		}
	}

	// Ticks the resend countdown once per second and re-enables the button at zero
	@Override
	public void run() {
		// At zero the button is re-enabled, cout is reset and nothing is reposted, which ends the
		// loop. Starting from 60, this happens on the 61st tick.
		if (this.cout == 0) {
			try {
				rsGetCode.setClickable(true);
				rsGetCode.setAlpha(1f);
				handler.removeCallbacks(Frag_Register.this);
				this.cout = 60;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {

			this.cout--;
			// Only the first tick of a cycle disables the button and fades it to 0.4.
			if (rsGetCode.isClickable()) {
				rsGetCode.setClickable(false);
				rsGetCode.setAlpha(0.4f);
			}
			parent.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// While time remains, the label shows the seconds left on a second line; at
					// zero only the label text is shown.
					if (cout == 0) {
						rsGetCode.setText("重获验证码");
					} else {
						rsGetCode.setText("重获验证码 \n " + cout);
					}
				}
			});
			handler.postDelayed(this, 1000);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels pending ticks so run cannot act on views that are gone. cout keeps its value.
		handler.removeCallbacks(this);
		super.onDestroyView();
	}

	public void showDialog(String textDialog) {
		// Builds a cancelable dialog from a custom layout that holds a message text and an OK
		// button; the button dismisses the dialog.
		AlertDialog.Builder alerBuilder = new AlertDialog.Builder(parent);
		LayoutInflater inflater = (LayoutInflater) parent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_send_verticel, null);
		alerBuilder.setView(dialogView);
		alerBuilder.setCancelable(true);
		final AlertDialog dialog = alerBuilder.create();
		dialog.show();

		final TextView dlTxtAlert = (TextView) dialogView
				.findViewById(R.id.dlTxtAlert);
		dlTxtAlert.setText(textDialog);

		final Button btOk = (Button) dialogView.findViewById(R.id.dlBtOk);
		btOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

}
