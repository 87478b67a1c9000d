/*
 * Lets the user withdraw money from the balance held in AppUtil to the stored Alipay account. The
 * submit button checks the typed amount against the balance and calls sendData. sendData posts a
 * "withdraw" request with the uid, token, amount and the stored Alipay account and name.
 * showDialogAlert reports every outcome: the error layout for bad input or a failed request, and
 * the completion layout after success, whose OK button moves the activity to Frag_My_Account. pd
 * is created in sendData and dismissed in its callbacks.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.ActivityMyAccount;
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

public class Frag_Draw extends Fragment {

    private static String LOG_TAG = Frag_Draw.class.getSimpleName();

    public ProgressDialog pd;

    /**
     * Set in onCreateView from getActivity. The host must be an ActivityMyAccount, or the cast
     * throws ClassCastException.
     */
    public ActivityMyAccount parent;
    public EditText amout, eProEditTextView;
    private TextView txtAlipay;
    private LinearLayout lnNameAliPay;

    private EditText edEnterAcc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_draw, container, false);

        parent = (ActivityMyAccount) getActivity();
        initWiget(view);
        return view;
    }

    public void initWiget(View v) {
        amout = (EditText) v.findViewById(R.id.amount);
        eProEditTextView = (EditText) v.findViewById(R.id.eProEditTextView);
        // The hint shows the current balance, the same value the submit handler later uses as the
        // upper limit.
        amout.setHint("本次最多可提现 " + AppUtil.getInstance().getBalancer());
        v.findViewById(R.id.BtDrawSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard through eProEditTextView before any dialog appears.
                parent.hideKeypad(eProEditTextView);
                String amountStr = amout.getText().toString().trim();
                if (amountStr != null && !amountStr.equals("")) {
                    float amountF;
                    try {
                        // Text that Float.parseFloat rejects, such as "12,5", shows the error
                        // dialog and returns without sending a request.
                        amountF = Float.parseFloat(amountStr);
                    } catch (NumberFormatException e) {
                        showDialogAlert(false);
                        return;
                    }
                    // At most the balance: with a balance of 100, 100 is sent but 100.01
                    // shows the error dialog.
                    if (amountF <= AppUtil.getInstance().getBalancer()) {
                        sendData(amountF);
                    } else {
                        showDialogAlert(false);
                    }
                } else {
                    // An empty or all-whitespace field shows the error dialog.
                    showDialogAlert(false);
                }
            }
        });
    }

    public void showDialogAlert(boolean isOK) {

        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        // The dialog is shown before setContentView replaces its content with a custom layout.
        // findViewById for dlBtOk only finds the button after that layout is set, so both layouts
        // need a view with that id.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        LayoutInflater inflater = parent.getLayoutInflater();
        if (isOK) {
            alertDialog.setContentView(inflater.inflate(R.layout.dialog_draw_complete, null));
            alertDialog.findViewById(R.id.dlBtOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    parent.changeFrag(new Frag_My_Account());
                }
            });
        } else {
            alertDialog.setContentView(inflater.inflate(R.layout.dialog_draw_error, null));
            alertDialog.findViewById(R.id.dlBtOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }
    }


    private void sendData(float amoF) {
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCancelable(true);
        pd.show();
        List<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function",
                "withdraw"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance()
                .getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance()
                .getAccessToken()));
        // String concatenation turns the float into text, so 12.5 is sent as "12.5" and a whole
        // amount of 100 as "100.0".
        nameValuePairs.add(new BasicNameValuePair("amount", "" + amoF));
        nameValuePairs.add(new BasicNameValuePair("alipay_account", AppUtil.getInstance().getAliAccount()));
        nameValuePairs.add(new BasicNameValuePair("alipay_name", AppUtil.getInstance().getAliName()));
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {

                // The reply body is only logged. The completion dialog below appears for any
                // success callback, whatever the body contains.
                if (resul != null && !resul.equals("")) {
                    Log.i(LOG_TAG, resul);
                }
                pd.dismiss();
                // The stored Alipay account and name are cleared once the request succeeds. A later
                // withdrawal sends empty values unless they are set again.
                AppUtil.getInstance().setAliAccount("");
                AppUtil.getInstance().setAliName("");
                showDialogAlert(true);
            }

            @Override
            public void onFail(String resul) {
                pd.dismiss();
                // With a null or empty failure body no error dialog is shown, and the user only
                // sees the progress dialog close.
                if (resul != null && !resul.equals("")) {
                    showDialogAlert(false);
                    try {
                        JSONObject jsonOb = new JSONObject(resul);
                        Log.e(LOG_TAG, resul);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        // The request is pushed onto the app-wide stack before startCallApi is called, so the
        // stack already holds it when the call starts.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);

    }

}
