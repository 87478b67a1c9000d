/*
 * Handles the last step of password recovery. The user types a new password twice, and when both
 * trimmed entries match, a forgot_confirm call sends it together with the phone and code read from
 * AppUtil's getPhoneRequest and getRequestCode, the counterparts of the setters called during
 * verification. On success, profile data is flagged for update in AppUtil and parent.onBackPressed
 * leaves the screen; a failure only logs the response. Input errors appear in a one-button dialog.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.Login_Activity;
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

public class Frag_Forget_Password extends Fragment {

    private static String LOG_TAG = Frag_Forget_Password.class.getSimpleName();

    private ImageView bgForgotPass;

    private EditText lgTxtPhone;

    public Login_Activity parent;
    private EditText edPass;
    private EditText lgTxtPassWord;
    boolean isOpened = false;


    public ProgressDialog pd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_frag_forgot,container,false);
        parent = (Login_Activity) getActivity();
        initWiget(view);
        return view;
    }

    public void initWiget(final View v) {
        lgTxtPhone = (EditText) v.findViewById(R.id.lgTxtPhone);
        // The new password is read from lgTxtPassWord, and lgTxtPhone is the field it must match.
        lgTxtPassWord = (EditText) v.findViewById(R.id.lgTxtEmail);
        bgForgotPass = (ImageView) v.findViewById(R.id.bgForgotPass);
        bgForgotPass.setImageResource(R.drawable.bg_pass);
        v.findViewById(R.id.btChatBackPress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onBackPressed();
            }
        });
        v.findViewById(R.id.lgBtLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.hideKeypad(lgTxtPassWord);
                    // An empty second field is reported first. Otherwise the two trimmed texts
                    // must be equal: "abc1" and " abc1 " match, while "abc1" and "abc2" show a
                    // mismatch dialog. An empty first field with a filled second field also counts
                    // as a mismatch.
                    if (lgTxtPassWord.getText().toString().trim().isEmpty()) {
                        showDialogLoginFail("请输入密码");
                    } else if (lgTxtPhone.getText().toString().trim().equals(lgTxtPassWord.getText().toString().trim())) {
                        sendData();
                    } else {
                        showDialogLoginFail("两次密码输入不一致");
                    }
            }
        });
    }

    public void showDialogAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The content view is set after show(), so the dialog's window already holds the layout
        // when findViewById looks up dlBtOk.
        alertDialog.setContentView(parent.getLayoutInflater().inflate(R.layout.dialog_forgot_miss_math, null));
        alertDialog.findViewById(R.id.dlBtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }


    public void sendData() {
        parent.getResources().getString(R.string.loadding);
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        // setCanceledOnTouchOutside(false) still lets the back key cancel the dialog, unlike the
        // setCancelable(false) used on the verification screen.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "forgot_confirm"));
        // Username and code come from AppUtil rather than from this screen, so they are whatever
        // the verification step stored.
        nameValuePairs.add(new BasicNameValuePair("username", AppUtil.getInstance().getPhoneRequest()));
        nameValuePairs.add(new BasicNameValuePair("code", AppUtil.getInstance().getRequestCode()));
        nameValuePairs.add(new BasicNameValuePair("password", lgTxtPassWord.getText().toString().trim()));
        AccountAsync course = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                // Set before the body is inspected, so every success sets it, including one with
                // an empty body.
                AppUtil.getInstance().setCheckDataProfileUpdate(true);
                if (resul != null && !resul.equals("")) {
                    Log.i(LOG_TAG, resul);
                    try {
                        JSONObject object = new JSONObject(resul);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Navigation happens before the dismiss; the dialog belongs to parent, not to this
                // fragment, so dismiss still reaches it.
                parent.onBackPressed();
                pd.dismiss();
            }

            @Override
            public void onFail(String resul) {
                // A failure keeps the user on this screen with no dialog; the body is only logged,
                // and only when it is non-empty.
                pd.dismiss();
                if (resul != null && !resul.equals("")) {
                    try {
                        JSONObject object = new JSONObject(resul);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(LOG_TAG, resul);
                }
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        // Runs the task directly, unlike the verification screen, which pushes its calls onto
        // AppUtil's stack.
        course.execute();
    }

    /**
     * Uses the same dialog pattern as the verification screen, but with the dialog_send_verticel2
     * layout and a message supplied by the caller.
     */
    public void showDialogLoginFail(String textView) {
        AlertDialog.Builder alerBuilder = new AlertDialog.Builder(parent);
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_send_verticel2, null);
        alerBuilder.setView(dialogView);
        alerBuilder.setCancelable(true);
        final AlertDialog dialog = alerBuilder.create();
        dialog.show();

        TextView dlTxtAlert = (TextView) dialogView.findViewById(R.id.dlTxtAlert);
        dlTxtAlert.setText(textView);

        Button btOk = (Button) dialogView.findViewById(R.id.dlBtOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


    }

}
