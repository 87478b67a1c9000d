/*
 * Drives the password-recovery screen: the user enters an 11-digit phone number, requests a code
 * from the server, then enters the code to validate it. A code request starts a 60-second
 * countdown on the resend button; the fragment is its own Runnable, rescheduled once per second
 * through the shared handler and counter. The request time and phone are saved to shared
 * preferences so that reopening the screen within 60 seconds resumes the countdown. A 4-character
 * code enables the next button, and a successful validation stores the code and phone in the app
 * singleton before switching to the new-password fragment.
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

public class Frag_Forgot_Pass extends Fragment implements Runnable {

    private static String LOG_TAG = Frag_Forgot_Pass.class.getSimpleName();
    private Login_Activity parent;
    private EditText lgEdPhone, rgTxtCode;
    private Button rgBtNextRegister;
    private List<NameValuePair> nameValuePairs;
    private ImageView btChatBackPress;
    private ProgressDialog pd;
    private MyButton rsGetCode;
    private Handler handler;
    boolean isOpened = false;
    /**
     * Seconds left before the resend button is usable again; read and decremented by run() and
     * reset by a successful code request.
     */
    public int cout = 60;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_frag_forgot_ver, container, false);
        parent = (Login_Activity) getActivity();
        initWiget(view);
        return view;
    }


    /**
     * The handler must be created and the phone field found before checkVeritify(), because that
     * method may fill the field and schedule the first tick.
     */
    public void initWiget(View v) {
        handler = new Handler();
        btChatBackPress = (ImageView) v.findViewById(R.id.btChatBackPress);
        rsGetCode = (MyButton) v.findViewById(R.id.rsGetCode);
        rgBtNextRegister = (MyButton) v.findViewById(R.id.rgBtNextRegister);
        rgTxtCode = (EditText) v.findViewById(R.id.rgTxtCode);
        lgEdPhone = (EditText) v.findViewById(R.id.lgEdPhone);

        // The next button starts disabled and only the code watcher below turns it on.
        rgBtNextRegister.setEnabled(false);
        rgBtNextRegister.setAlpha(0.5f);
        checkVeritify();

        rgBtNextRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkValid();
                parent.hideKeypad(lgEdPhone);
            }
        });
        btChatBackPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.hideKeypad(lgEdPhone);
                parent.onBackPressed();
            }
        });

        rsGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input and any length other than 11 are rejected with a dialog before any
                // request is sent.
                final String phone = lgEdPhone.getText().toString().toLowerCase();

                if (phone.equals("")) {
                    showDialog("信息填写不完整");
                } else if (phone.length() != 11) {
                    showDialog("手机号输入不正确");
                } else if (phone != null && !phone.equals("")) {
                    pd = new ProgressDialog(parent);
                    pd.setMessage("载入");
                    pd.setCancelable(false);
                    pd.show();
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("function", "forgot_request_code"));
                    nameValuePairs.add(new BasicNameValuePair("username", phone));
                    AccountAsync ac = new AccountAsync(parent, new Delegate() {
                        @Override
                        public void onSuccess(String resul) {
                            pd.dismiss();
                            // The start time and phone are persisted so checkVeritify() can resume
                            // the countdown if the screen is rebuilt.
                            SharedPreferencesHelper.saveDataToSharePreferces(parent, "time_startveritify_forget", new Date().toString());
                            SharedPreferencesHelper.saveDataToSharePreferces(parent, "number_phone_veritify_forget", phone);
                            cout = 60;
                            // The countdown starts before the response is parsed, so it still runs
                            // if the JSON below fails to parse.
                            handler.postDelayed(Frag_Forgot_Pass.this, 1000);
                            AppUtil.getInstance().setPhoneRequest(phone);
                            try {
                                JSONObject jsonObject = new JSONObject(resul);
                                showDialog("正在发送验证码");
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                APIHelper data = new APIHelper(jsonArray.getJSONObject(0));
                                // Replaces the typed phone stored just above with the phone
                                // returned in the first element of the response's data array.
                                AppUtil.getInstance().setPhoneRequest(data.getString("phone"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String resul) {
                            pd.dismiss();
                            showDialog(new APIHelper(resul).getString("msg"));
                        }
                    }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
                    // The request is pushed onto the app's call stack first and then startCallApi
                    // runs it; pushing alone sends nothing.
                    AppUtil.getInstance().getStackApp(parent).push(ac);
                    AppUtil.getInstance().startCallApi(parent);
                }
            }
        });
        rgTxtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enables the next button only at exactly 4 characters after trimming; for
                // example, "123" or "12345" keep it disabled.
                if (rgTxtCode.getText().toString().trim().length() == 4) {
                    rgBtNextRegister.setEnabled(true);
                    rgBtNextRegister.setAlpha(1f);
                } else {
                    rgBtNextRegister.setEnabled(false);
                    rgBtNextRegister.setAlpha(0.5f);
                }
            }
        });
    }

    /**
     * Restores a running countdown from the saved start time; an empty saved value leaves cout and
     * the button untouched.
     */
    public void checkVeritify() {
        String timerSave = SharedPreferencesHelper.getStringFromSharePreferces(parent, "time_startveritify_forget");
        if (!timerSave.equals("")) {
            Date date = new Date(timerSave);
            int change = (int) ((new Date().getTime() - date.getTime()) / 1000);
            // Elapsed seconds outside 1..60 mean no countdown is active, so no tick is scheduled;
            // for example, a request 20 seconds ago gives change = 20, cout = 40, and ticking
            // resumes with the saved phone filled in.
            if (change > 60 || change <= 0) {
                cout = 60;
            } else {
                String phone = SharedPreferencesHelper.getStringFromSharePreferces(parent, "number_phone_veritify_forget");
                lgEdPhone.setText(phone);
                cout = 60 - change;
                handler.postDelayed(this, 1000);
            }
        }

    }


    /**
     * Both trimmed fields must be non-empty, since the next button can be enabled while the phone
     * field is still blank.
     */
    public void checkValid() {
        final String phone = lgEdPhone.getText().toString().trim();
        final String code = rgTxtCode.getText().toString().trim();
        if (phone != null && !phone.equals("") && code != null && !code.equals("")) {
            pd = new ProgressDialog(parent);
            pd.setMessage("载入");
            pd.setCancelable(false);
            pd.show();
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("function", "forgot_validate_code"));
            nameValuePairs.add(new BasicNameValuePair("username", phone));
            nameValuePairs.add(new BasicNameValuePair("code", code));
            AccountAsync ac = new AccountAsync(parent, new Delegate() {
                @Override
                public void onSuccess(String resul) {
                    pd.dismiss();
                    // Stops the resend countdown before leaving the screen.
                    handler.removeCallbacks(Frag_Forgot_Pass.this);
                    AppUtil.getInstance().setRequestCode(code);
                    Log.wtf(LOG_TAG, resul);
                    AppUtil.getInstance().setNumberPhoneValid(phone);
                    parent.hideKeypad(lgEdPhone);
                    parent.changeFragment(new Frag_Forget_Password());
                }

                @Override
                public void onFail(String resul) {
                    pd.dismiss();
                    showDialog("验证码输入错误，请重新输入");
                }
            }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
            AppUtil.getInstance().getStackApp(parent).push(ac);
            AppUtil.getInstance().startCallApi(parent);
        } else {
            showDialog("信息填写不完整");
        }
    }

    /**
     * One countdown tick: it decrements cout, disables and dims the resend button, shows the
     * seconds left and reschedules itself one second later. Once cout is 0 it re-enables the
     * button and stops. For example, with cout = 1 the label drops the number, and the following
     * tick restores the button.
     */
    @Override
    public void run() {
        if (cout == 0) {
            try {
                rsGetCode.setClickable(true);
                rsGetCode.setAlpha(1);
                handler.removeCallbacks(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            cout--;
            // The clickable check makes the dimming happen only on the first tick of a countdown.
            if (rsGetCode.isClickable()) {
                rsGetCode.setClickable(false);
                rsGetCode.setAlpha(0.4f);
            }
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
        // Removes pending ticks so that run() does not touch this fragment's views after they are
        // destroyed.
        handler.removeCallbacks(this);
        super.onDestroyView();
    }

    /**
     * Shows the message in the shared custom dialog layout; the dialog's OK button or a cancel
     * closes it.
     */
    public void showDialog(String textDialog) {
        // custom dialog
        AlertDialog.Builder alerBuilder = new AlertDialog.Builder(parent);
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_send_verticel, null);
        alerBuilder.setView(dialogView);
        alerBuilder.setCancelable(true);
        final AlertDialog dialog = alerBuilder.create();

        dialog.show();

        TextView dlTxtAlert = (TextView) dialogView.findViewById(R.id.dlTxtAlert);
        dlTxtAlert.setText(textDialog);
        Button btOk = (Button) dialogView.findViewById(R.id.dlBtOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
