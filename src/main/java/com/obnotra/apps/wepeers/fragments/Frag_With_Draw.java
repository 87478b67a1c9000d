/*
 * Collects an Alipay account and account name for a withdrawal inside ActivityMyAccount. On
 * submit, both fields must be non-blank after trimming; they are then stored on the AppUtil
 * singleton and a confirmation dialog is shown, whose button switches the activity to Frag_Draw.
 * Otherwise showDialog shows a message in a one-button dialog. sendData builds a withdraw request,
 * shows a progress dialog, and hands the task to AppUtil's per-activity stack to run, reusing the
 * same two dialogs for its result.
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

public class Frag_With_Draw extends Fragment{
    /**
     * Created only in sendData and dismissed in either callback.
     */
    public ProgressDialog pd;
    /**
     * Host activity, set in onCreateView; used for the toolbar, keypad, dialogs and fragment
     * changes.
     */
    public ActivityMyAccount parent;
    private static String LOG_TAG = Frag_With_Draw.class.getSimpleName();
    private LinearLayout lnNameAliPay;
    private TextView txtAlipay;
    private EditText edEnterAcc;
    /**
     * Holds the account holder name, sent as alipay_name and stored as AliName.
     */
    public EditText eProEditTextView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_with_draw,container, false);
        // The cast needs the host to be an ActivityMyAccount; any other host throws
        // ClassCastException here.
        parent = (ActivityMyAccount) getActivity();
        //init Wiget
        initWiget(view);
        return view;
    }
    public void initWiget(View v){
        lnNameAliPay = (LinearLayout) v.findViewById(R.id.lnNameAliPay);
        txtAlipay = (TextView) v.findViewById(R.id.txtAlipay);
        edEnterAcc = (EditText)v.findViewById(R.id.edEnterAcc);
        eProEditTextView = (EditText)v.findViewById(R.id.eProEditTextView);
        // Clearing the host toolbar menu may fail, for example when the toolbar is null; the error
        // is printed and ignored so the form still gets its submit listener.
        try {
            parent.toolbar.getMenu().clear();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        //click Bt submit on draw view
        v.findViewById(R.id.BtDrawSubmit).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keypad is hidden before validation, so it is out of the way whichever dialog
                // appears.
                parent.hideKeypad(edEnterAcc);
                // Trimmed values are checked, so input of only spaces counts as empty and shows
                // the message dialog instead.
                if (!edEnterAcc.getText().toString().trim().equals("") && !eProEditTextView.getText().toString().trim().equals("")) {
                    AppUtil.getInstance().setAliAccount(edEnterAcc.getText().toString().trim());
                    AppUtil.getInstance().setAliName(eProEditTextView.getText().toString().trim());
                    showDialogAlert();
                } else {
                    showDialog("\u4fe1\u606f\u586b\u5199\u4e0d\u5b8c\u6574");
                }
            }
        });
    }

    //show dialog after click submit
    public void showDialogAlert(){
        // The content view is set after show(), since AlertDialog installs its own layout when
        // first shown and would replace an earlier one; dlBtShow can be found only after that.
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        final AlertDialog alertDialog =  builder.create();
        alertDialog.show();
        alertDialog.setContentView(parent.getLayoutInflater().inflate(R.layout.dialog_draw_suggess, null));
        alertDialog.findViewById(R.id.dlBtShow )
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissed before the fragment change so the dialog is not left over the
                        // new screen.
                        alertDialog.dismiss();
                        parent.changeFrag(new Frag_Draw());
                    }
                });

    }
    //call api
    private void sendData(){
            // Request fields come from the two inputs, trimmed the same way as in the submit
            // check.
            pd = new ProgressDialog(parent);
            pd.setMessage("载入");
            pd.setCancelable(true);
            pd.show();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("function", "withdraw"));
            nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
            nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
            nameValuePairs.add(new BasicNameValuePair("amount","0.1"));
            nameValuePairs.add(new BasicNameValuePair("alipay_account",edEnterAcc.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("alipay_name",eProEditTextView.getText().toString().trim()));
            AccountAsync ac = new AccountAsync(parent, new Delegate() {
                @Override
                public void onSuccess(String resul) {
                    // A null or empty success reply is not logged; the confirmation dialog is
                    // shown either way.
                    if(resul != null && !resul.equals(""))
                    Log.i(LOG_TAG, resul);

                    pd.dismiss();
                    //show dialog
                    showDialogAlert();
                }

                @Override
                public void onFail(String resul) {
                    pd.dismiss();
                    //show dialog fill again infomation
                    if(resul != null && !resul.equals("")){
                        showDialog("\u4fe1\u606f\u586b\u5199\u4e0d\u5b8c\u6574");
                        try {
                            JSONObject jsonObject = new JSONObject(resul);
                            Log.e(LOG_TAG, resul);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, AppUtil.getInstance().getUrlAPI(),nameValuePairs);

            // The task is not executed directly: it is pushed onto the stack AppUtil keeps for
            // this activity, and startCallApi is asked to run it.
            AppUtil.getInstance().getStackApp(parent).push(ac);
            //start call api
            AppUtil.getInstance().startCallApi(parent);

    }
    //dialogs
    public void showDialog(String textDialog)
    {
        // The layout is given to the builder, so dialogView's children can be looked up directly
        // from the inflated view.
        AlertDialog.Builder alerBuilder = new AlertDialog.Builder(parent);

        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_send_verticel2, null);
        alerBuilder.setView(dialogView);
        alerBuilder.setCancelable(true);
        final AlertDialog dialog = alerBuilder.create();
        dialog.show();

        TextView dlTxtAlert = (TextView) dialogView.findViewById(R.id.dlTxtAlert);
        dlTxtAlert.setText(textDialog);

        Button btOk = (Button) dialogView.findViewById(R.id.dlBtOk);
        // OK only closes the dialog; the form keeps what was typed.
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
    }
}
