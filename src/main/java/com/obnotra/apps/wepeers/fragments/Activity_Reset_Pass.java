/*
 * Screen for setting a new password. The right menu button checks that both fields match and are
 * not blank, then changePass shows a progress dialog and queues an AccountAsync change_password
 * request through AppUtil. The request's delegate closes the screen when the reply parses as JSON;
 * on failure it toasts the server's msg. The left button hides the keyboard and goes back.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class Activity_Reset_Pass extends ActionBarActivity{
    private static String LOG_TAG = Activity_Reset_Pass.class.getSimpleName();
    private EditText edPass;
    private EditText edPassRe;
    /**
     * Set to this in onCreate so the anonymous listeners and the delegate can reach the activity.
     */
    public Activity_Reset_Pass parent;
    /**
     * Created anew by each changePass call; both delegate callbacks dismiss it.
     */
    public ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_reset_pass);
        parent = this;
        // Must follow setContentView, since initWiget looks up views in the inflated layout.
        initWiget();
    }
    public void hideKeypad(EditText editText) {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    public void initWiget(){
        edPass = (EditText) findViewById(R.id.edPass);
        edPassRe = (EditText) findViewById(R.id.edPassRe);
        findViewById(R.id.menuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.hideKeypad(edPass);
                parent.onBackPressed();
            }
        });
        findViewById(R.id.menuRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.hideKeypad(edPass);
                // Both values are trimmed before comparing, so "abc " and "abc" count as equal.
                // Two blank fields fail the second check and get the same message as unequal
                // input.
                if(edPass.getText().toString().trim().equals(edPassRe.getText().toString().trim()) && !edPass.getText().toString().trim().equals("")){
                    changePass();
                }else{
                    showDialogLoginFail("两次密码输入不一致");
                }


            }
        });
    }
    /**
     * Serves any message text despite its name; setCancelable(true) lets the back key close it as
     * well as the OK button.
     */
    public void showDialogLoginFail(String message){
        android.support.v7.app.AlertDialog.Builder alerBuilder = new android.support.v7.app.AlertDialog.Builder(parent);
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_send_verticel2, null);
        alerBuilder.setView(dialogView);
        alerBuilder.setCancelable(true);
        final AlertDialog dialog = alerBuilder.create();
        // Shown before its text and listener are set; that works because both are looked up in
        // dialogView, which the dialog already holds.
        dialog.show();
        TextView dlTxtAlert = (TextView) dialogView.findViewById(R.id.dlTxtAlert);
        dlTxtAlert.setText(message);
        Button btOk = (Button) dialogView.findViewById(R.id.dlBtOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void changePass(){
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function","change_password"));
        nameValuePairs.add(new BasicNameValuePair("uid",AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token",AppUtil.getInstance().getAccessToken()));
        // Sends the trimmed value, the same one the match check compared.
        nameValuePairs.add(new BasicNameValuePair("new_password",edPass.getText().toString().trim()));
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                Log.e(LOG_TAG,resul);
                // Any non-empty reply that parses as a JSON object finishes the activity; its
                // fields are not read. A reply that is not JSON only prints a stack trace and
                // leaves the screen open.
                if(resul != null && !resul.equals("")) {
                    try {
                        JSONObject jsonOb = new JSONObject(resul);
                        Log.i(LOG_TAG,resul);
                        parent.finish();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // Runs after the parse attempt whatever its outcome, so the progress dialog closes
                // on every success callback.
                pd.dismiss();
            }
            @Override
            public void onFail(String resul) {
                Log.e(LOG_TAG,resul);
                pd.dismiss();
                // A reply without a "msg" key makes getString throw JSONException, so no toast
                // appears.
                if(resul != null && !resul.equals("")){
                    try {
                        JSONObject jsonOb = new JSONObject(resul);
                        Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();
                        Log.e(LOG_TAG,jsonOb.getString("msg"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }, AppUtil.getInstance().getUrlAPI(),nameValuePairs);
        // The request is pushed onto AppUtil's stack for this activity and started through
        // startCallApi rather than executed here.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }
}
