/*
 * Runs the phone-verification step of password recovery. The get-code button sends a request_code
 * call for an 11-character phone number. A four-character code typed by the user is then checked
 * with validate_code before switching to Frag_Register_Create. The fragment is also a Runnable
 * that the shared Handler reposts every second to drive the resend countdown on the get-code
 * button, so onDestroyView must remove those callbacks as well as the layout listener added to the
 * activity's content view. The phone number and the message returned by request_code are stored in
 * AppUtil, and parent, cached in onCreateView, must be a Login_Activity.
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
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.Login_Activity;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.viewhelper.MyButton;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Runnable lets the fragment itself be posted to handler as the countdown tick; run()
 * and every removeCallbacks call refer to this same instance.
 */
public class Frag_ForgetPass_Veritify extends Fragment implements Runnable {
    private ImageView btChatBackPress;

    private MyButton rsGetCode;

    private Button rgBtNextRegister;
    private Login_Activity parent;

    private static String LOG_TAG = Frag_ForgetPass_Veritify.class.getSimpleName();

    private ProgressDialog pd;

    private EditText rgTxtCode;

    private EditText lgEdPhone;

    private List<NameValuePair> nameValuePairs;
    /**
     * Tracks whether the soft keyboard was last judged open, so rlLoginNeedGone is toggled only
     * when that state changes rather than on every layout pass.
     */
    boolean isOpened = false;

    private RelativeLayout rlLoginNeedGone;


    /**
     * Created in initWiget; it posts the countdown ticks and is cleared in onDestroyView and after
     * a successful validation.
     */
    private Handler handler;

    /**
     * Kept in a field so onDestroyView can detach the same listener instance from the activity's
     * content view, which outlives this fragment's view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_frag_forgot_ver, container, false);
        // The cast only succeeds inside Login_Activity; hideKeypad, changeFragment, the dialogs
        // and the API calls all go through parent.
        parent = (Login_Activity) getActivity();
        initWiget(view);
        // Must run after initWiget, because the listener changes the visibility of
        // rlLoginNeedGone, which initWiget looks up.
        setListenerToRootView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any pending countdown tick, which would otherwise touch rsGetCode after the view
        // is gone.
        handler.removeCallbacks(this);
        parent.getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    public void initWiget(View v) {
        handler = new Handler();
        btChatBackPress = (ImageView) v.findViewById(R.id.btChatBackPress);
        rsGetCode = (MyButton) v.findViewById(R.id.rsGetCode);
        rgBtNextRegister = (MyButton) v.findViewById(R.id.rgBtNextRegister);
        rgTxtCode = (EditText) v.findViewById(R.id.rgTxtCode);
        lgEdPhone = (EditText) v.findViewById(R.id.lgEdPhone);
        rlLoginNeedGone = (RelativeLayout) v.findViewById(R.id.rlLoginNeedGone);

        // The next button starts disabled and dimmed; the watcher on rgTxtCode enables it once a
        // code of the right length is typed.
        rgBtNextRegister.setEnabled(false);
        rgBtNextRegister.setAlpha(0.5f);
        rgBtNextRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkValid();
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
                // Lower-casing leaves digits unchanged, and the text is not trimmed here, so
                // surrounding spaces count toward the length check.
                final String phone = lgEdPhone.getText().toString().toLowerCase();

                if (phone.equals("")) {
                    showDialog("信息填写不完整");
                } else if (phone.length() != 11) {
                    showDialog("手机号输入不正确");
                } else if (phone != null && !phone.equals("")) {
                    // send api get code veri
                    pd = new ProgressDialog(parent);
                    pd.setMessage("载入");
                    pd.setCancelable(false);
                    pd.show();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("function", "request_code"));
                    nameValuePairs.add(new BasicNameValuePair("username", phone));

                    AccountAsync ac = new AccountAsync(parent,
                            new Delegate() {

                                @Override
                                public void onSuccess(String resul) {
                                    pd.dismiss();
                                    // Starts the resend countdown one second after a successful
                                    // request; run() then disables rsGetCode and reposts itself.
                                    handler.postDelayed(Frag_ForgetPass_Veritify.this, 1000);
                                    // Stored so Frag_Forget_Password can send the same phone with
                                    // forgot_confirm later.
                                    AppUtil.getInstance().setPhoneRequest(phone);
                                    try {
                                        JSONObject jsonObject = new JSONObject(resul);
                                        showDialog("正在发送验证码");
                                        // Expects data to be a non-empty array and keeps the
                                        // message field of its first object as the request code; a
                                        // missing or malformed field ends in the catch after the
                                        // dialog has already been shown.
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        APIHelper data = new APIHelper(jsonArray.getJSONObject(0));
                                        AppUtil.getInstance().setRequestCode(data.getString("message"));
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(String resul) {
                                    pd.dismiss();
                                    // The failure body is parsed through APIHelper, and its msg
                                    // field is shown as is.
                                    APIHelper helper = new APIHelper(resul);
                                    showDialog(helper.getString("msg"));
                                }
                            }, AppUtil.getInstance().getUrlAPI(),
                            nameValuePairs);
                    // The task is not executed here; it is pushed onto AppUtil's stack for parent,
                    // and then startCallApi is invoked for parent.
                    AppUtil.getInstance().getStackApp(parent).push(ac);
                    AppUtil.getInstance().startCallApi(parent);
                }
            }
        });


        rgTxtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Exactly four characters after trimming enable the button: "1234" enables it,
                // while "123" or "12345" disables and dims it again.
                if (rgTxtCode.getText().toString().trim().length() == 4) {
                    rgBtNextRegister.setEnabled(true);
                    rgBtNextRegister.setAlpha(1f);
                } else {
                    rgBtNextRegister.setEnabled(false);
                    rgBtNextRegister.setAlpha(0.5f);

                }
            }

        });

        // A second back control that behaves the same as btChatBackPress.
        v.findViewById(R.id.shortCut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.hideKeypad(lgEdPhone);
                parent.onBackPressed();
            }
        });


    }

    public void setListenerToRootView() {
        final View activityRootView = parent.getWindow().getDecorView().findViewById(android.R.id.content);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap between the root view's height and the content view's height is treated
                // as the keyboard; a gap above 100 pixels counts as open. For example, a root of
                // 1920 and content of 1100 give 820, so the block is hidden.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) {
                    if (!isOpened)
                        rlLoginNeedGone.setVisibility(View.GONE);
                    isOpened = true;
                } else if (isOpened) {
                    rlLoginNeedGone.setVisibility(View.VISIBLE);
                    isOpened = false;
                }
            }
        };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void checkValid() {

        // The phone is read again and trimmed here rather than reused from the request_code call,
        // so it can differ if the field was edited in between.
        final String phone = lgEdPhone.getText().toString().trim();
        String code = rgTxtCode.getText().toString().trim();
        // Both fields only need to be non-empty here; the four-character rule is enforced only
        // through the button's enabled state.
        if (phone == null || phone.equals("") || code == null || code.equals("")) {
            showDialog("信息填写不完整");
            return;
        } else {

            pd = new ProgressDialog(parent);
            pd.setMessage("载入");
            pd.setCancelable(false);
            pd.show();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("function", "validate_code"));
            nameValuePairs.add(new BasicNameValuePair("username", phone));
            nameValuePairs.add(new BasicNameValuePair("code", code));

            AccountAsync ac = new AccountAsync(parent,
                    new Delegate() {

                        @Override
                        public void onSuccess(String resul) {
                            pd.dismiss();
                            // A correct code ends the countdown, so no tick runs against the view
                            // that changeFragment replaces.
                            handler.removeCallbacks(Frag_ForgetPass_Veritify.this);
                            Log.wtf(LOG_TAG, resul);
                            // Records the verified phone in AppUtil before moving to the next
                            // fragment.
                            AppUtil.getInstance().setNumberPhoneValid(phone);
                            parent.hideKeypad(lgEdPhone);
                            parent.changeFragment(new Frag_Register_Create());
                        }

                        @Override
                        public void onFail(String resul) {
                            pd.dismiss();
                            // The response body is ignored, and every failure shows the same
                            // wrong-code message.
                            showDialog("验证码输入错误，请重新输入");

                        }
                    }, AppUtil.getInstance().getUrlAPI(),
                    nameValuePairs);
            AppUtil.getInstance().getStackApp(parent).push(ac);
            AppUtil.getInstance().startCallApi(parent);


        }
    }

    /**
     * Seconds left in the resend countdown; run() counts it down from 60 and resets it to 60 when
     * it reaches zero, so the next request starts a full countdown.
     */
    public int cout = 60;


    @Override
    public void run() {
        // Worked trace: the first tick is posted at 1 s with cout at 60. Each tick decrements and
        // shows the new value, so the label reads 59 down to 0 over 60 ticks. The 61st tick finds
        // 0, re-enables rsGetCode and does not repost.
        if (cout == 0) {
            try {
                rsGetCode.setClickable(true);
                rsGetCode.setAlpha(1f);
                handler.removeCallbacks(this);
                cout = 60;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            cout--;
            // Disabling happens only on the first tick of a countdown, because the button stays
            // unclickable until cout reaches zero.
            if (rsGetCode.isClickable()) {
                rsGetCode.setClickable(false);
                rsGetCode.setAlpha(0.4f);
            }
            // using for setText.
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rsGetCode.setText("重获验证码 \n " + cout);
                }
            });

            // Reposting is what keeps the countdown going; each tick schedules the next one a
            // second later.
            handler.postDelayed(this, 1000);
        }

    }

    /**
     * Builds a cancelable dialog from the dialog_send_verticel layout. The text and the OK handler
     * are set on the inflated view after show(), which works because dialogView is the view the
     * dialog displays.
     */
    public void showDialog(String textDialog) {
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
