/*
 * Runs the second registration step: it collects three text fields and sends a register request,
 * using the phone and code that AppUtil kept from the verification step. If the server returns
 * status "1", it logs in straight away with the same username and password. A successful login
 * copies token, uid, avatar and chat username into AppUtil and shared preferences, sets the
 * "logined" flag, starts MainActivity and finishes the login activity. Both requests go through
 * AccountAsync, are pushed onto AppUtil's stack and are started with startCallApi.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.Login_Activity;
import com.obnotra.apps.wepeers.activities.MainActivity;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.SharedPreferencesHelper;
import com.obnotra.apps.wepeers.common.UtilHelper;
import com.obnotra.apps.wepeers.common.applib.utils.HXPreferenceUtils;
import com.obnotra.apps.wepeers.viewhelper.MyButton;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Register_Create extends Fragment {
	private static String LOG_TAG = Frag_Register_Create.class.getSimpleName();
	private Login_Activity parent;
	private ImageView btChatBackPress;
	private Button btRegister;
	private EditText txtPhone, txtPass, txtName;
	public ProgressDialog pd;
	private TextView rsGetCode;
	private ImageView bgRegisterCreate;
	public String message;
	boolean isOpened = false;
	/**
	 * Copied from AppUtil's validated number in initWiget. The register request reads
	 * getPhoneRequest instead.
	 */
	private String phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.a_frag_register_infor, container,
				false);
		parent = (Login_Activity) getActivity();
		initWiget(view);
		return view;
	}

	public void initWiget(View v) {
		btChatBackPress = (ImageView) v.findViewById(R.id.btChatBackPress);
		txtPhone = (EditText) v.findViewById(R.id.rgTxtPhone);
		txtPass = (EditText) v.findViewById(R.id.rgTxtPassWord);
		txtName = (EditText) v.findViewById(R.id.rgTxtName);
		bgRegisterCreate = (ImageView) v.findViewById(R.id.bgRegisterCreate);
		bgRegisterCreate.setImageResource(R.drawable.bg_register);
		phone = AppUtil.getInstance().getNumberPhoneValid();
		v.findViewById(R.id.loginBack).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Replaces this screen with a new Frag_Login instead of popping the back
						// stack.
						parent.changeFragment(new Frag_Login());
					}
				});
		btChatBackPress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				parent.hideKeypad(txtName);
				parent.onBackPressed();
			}
		});
		btRegister = (MyButton) v.findViewById(R.id.lgBtRegister);
		btRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				parent.hideKeypad(txtName);
				registerApi();
			}
		});
	}

	/**
	 * Returns true only when a register request was queued, and false when the checks below show a
	 * dialog instead.
	 */
	private boolean registerApi() {
		boolean submitted = false;
		// The first two values must match. The first, read from txtPhone, is the one sent as the
		// password and later used for login.
		final String pass = txtPhone.getText().toString().trim();
		final String repass = txtPass.getText().toString().trim();
		final String name = txtName.getText().toString().trim();
		// Any empty field shows the incomplete-information message. Two non-matching values, such
		// as "abc" and "abd", show the mismatch message.
		if (pass.equals("") || repass.equals("") || name.equals("")) {
			showDialog("信息填写不完整");
		} else if (!pass.equals(repass)) {
			showDialog("两次输入的密码不同");
		} else {
			String stringLoading = parent.getResources().getString(
					R.string.loadding);
			pd = new ProgressDialog(parent);
			pd.setMessage("载入");
			// Touches outside the dialog are ignored, but unlike Frag_Register's
			// setCancelable(false), the back key can still cancel it.
			pd.setCanceledOnTouchOutside(false);

			pd.show();
			Log.i(LOG_TAG, "  phone=" + AppUtil.getInstance().getPhoneRequest());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("function", "register"));
			// Username and code come from AppUtil. Frag_Register sets the phone when a code is
			// requested and the code when it validates.
			nameValuePairs.add(new BasicNameValuePair("username", AppUtil
					.getInstance().getPhoneRequest()));
			nameValuePairs.add(new BasicNameValuePair("code", AppUtil
					.getInstance().getRequestCode()));
			nameValuePairs.add(new BasicNameValuePair("password", pass));
			nameValuePairs.add(new BasicNameValuePair("showName", name));
			AccountAsync ac = new AccountAsync(parent, new Delegate() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Status "1" means the account was created. Any other status dismisses the
						// dialog and shows the server's "msg" as a toast.
						if (jsonObject.getString("status").equals("1")) {
							pd.dismiss();
							Toast.makeText(parent, jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
							JSONObject jsonObjectData = jsonObject
									.getJSONObject("data");
							String chatName = jsonObjectData
									.getString("chat_username");
							// Logs in at once with the requested phone and the same password, so
							// the user never sees the login form.
							setmLgBtLogin(AppUtil.getInstance()
									.getPhoneRequest(), pass);
						} else {
							pd.dismiss();
							Toast.makeText(parent, jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(String result) {
					pd.dismiss();
					try {
						// The failure body is expected to be JSON with a "msg" key; otherwise only
						// a stack trace is printed.
						JSONObject jsonObject = new JSONObject(result);
						Toast.makeText(parent, jsonObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
			AppUtil.getInstance().getStackApp(parent).push(ac);
			AppUtil.getInstance().startCallApi(parent);
			submitted = true;
		}
		return submitted;
	}

	public void showDialog(String textDialog) {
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

	public void setmLgBtLogin(final String currentUsername,
			String currentPassword) {
		// This local dialog shadows the pd field, so the login dialog is separate from the one
		// registerApi opened.
		final ProgressDialog pd = new ProgressDialog(parent);
		String stringLoading = parent.getResources().getString(
				R.string.loadding);
		pd.setMessage("载入");
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("载入");
		pd.show();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("function", "login"));
		nameValuePairs.add(new BasicNameValuePair("username", currentUsername));
		nameValuePairs.add(new BasicNameValuePair("password", currentPassword));
		AccountAsync ac = new AccountAsync(parent, new Delegate() {

			@Override
			public void onSuccess(String resul) {
				try {
					pd.dismiss();
					JSONObject jsonObject = new JSONObject(resul);
					if (jsonObject.getString("status").equals("1")) {
						APIHelper jsonData_helper = null;
						jsonData_helper = new APIHelper(
								jsonObject.getJSONObject("data"));
						String userNameHuanxin = jsonData_helper
								.getString("chat_username");
						Log.i(LOG_TAG, userNameHuanxin);
						// HXPreferenceUtils is initialised on first use before the chat username
						// is stored in it.
						if (HXPreferenceUtils.getInstance() == null) {
							HXPreferenceUtils.init(parent);
						}
						HXPreferenceUtils.getInstance().setPreferenceName(
								userNameHuanxin);
						AppUtil.getInstance().setAccessToken(
								jsonData_helper.getString("token"));
						AppUtil.getInstance().setUid(
								jsonData_helper.getString("uid"));
						AppUtil.getInstance().setAvatar(
								jsonData_helper.getString("avatar"));
						// The chat username also serves as the show name, both here and under
						// "showname".
						AppUtil.getInstance().setShowName(
								jsonData_helper.getString("chat_username"));
						SharedPreferencesHelper.saveDataToSharePreferces(
								parent, "u_id", jsonData_helper.getString("uid"));
						SharedPreferencesHelper.saveDataToSharePreferces(
								parent, "access_token",
								jsonData_helper.getString("token"));
						SharedPreferencesHelper.saveDataToSharePreferces(
								parent, "huanxy_user_name",
								jsonData_helper.getString("chat_username"));
						SharedPreferencesHelper.saveDataToSharePreferces(
								parent, "avatar",
								jsonData_helper.getString("avatar"));
						SharedPreferencesHelper.saveDataToSharePreferces(
								parent, "showname",
								jsonData_helper.getString("chat_username"));
						// This value is derived from the chat username by UtilHelper.encryptMD5,
						// not from the password the user typed.
						SharedPreferencesHelper.saveDataToSharePreferces(
								parent, "huanxy_password", UtilHelper
										.encryptMD5(jsonData_helper
												.getString("chat_username")));
						// Set after every other value is stored, then MainActivity starts, and
						// finishing this activity removes the login flow from the back stack.
						SharedPreferencesHelper.saveBooleanToSharePreferces(
								parent, "logined", true);
						parent.startActivity(new Intent(parent,
								MainActivity.class));
						parent.finish();
					} else {
						Toast.makeText(parent, jsonObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Bad JSON or a missing key shows a generic login-failed dialog. The progress
					// dialog was already dismissed at the top of onSuccess.
					showDialog("登录失败");
				}
			}

			@Override
			public void onFail(String resul) {
				pd.dismiss();
				// Every failure shows the same wrong-phone-or-password message, whatever the
				// server returned.
				showDialog("手机号或密码输入不正确");
			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		AppUtil.getInstance().getStackApp(parent).push(ac);
		AppUtil.getInstance().startCallApi(parent);
	}

}
