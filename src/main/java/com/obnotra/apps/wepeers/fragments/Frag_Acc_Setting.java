/*
 * Account settings page shown inside ExpertActivity. Building the view hides the host's bottom
 * bar, wires the rows and at once calls changeCover, which fetches the current app version with a
 * get_app_version request and writes it into eProTextNameShow. The version row opens a web page in
 * a browser. The logout row opens a full-screen popup whose logout button clears the stored
 * session, signs out of the chat client and replaces this page with Frag_Login.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.chatlib.DemoApplication;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.SharedPreferencesHelper;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Acc_Setting extends Fragment {
    private static String LOG_TAG = Frag_Acc_Setting.class.getSimpleName();
    /**
     * Used as the anchor the logout popup is positioned against.
     */
    private RelativeLayout topBanner;
    /**
     * Receives the version string fetched by changeCover.
     */
    public TextView eProTextNameShow;
    public ExpertActivity parent;
    public ProgressDialog pd;
    private TextView txtAlipay;
    private LinearLayout lnNameAliPay;
    private EditText edEnterAcc;
    /**
     * Kept in a field so the popup's own listeners can dismiss it; each showPopupChangeAvatar call
     * replaces it.
     */
    private PopupWindow popupWindow;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_acc_setting, container, false);
        parent = (ExpertActivity) getActivity();
        initWiget(view);

        return view;
    }

    public void initWiget(View v){
        parent.hidenAndShowBottomBar(false);
        eProTextNameShow = (TextView) v.findViewById(R.id.eProTextNameShow);
        topBanner = (RelativeLayout) v.findViewById(R.id.topBanner);
        v.findViewById(R.id.btChatBackPress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onBackPressed();
            }
        });
        v.findViewById(R.id.eProArrVersion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://app-site.example";
                if (!url.startsWith("https://") && !url.startsWith("http://")){
                    url = "http://" + url;
                }

                // ACTION_VIEW on an http URI lets the system pick a browser; startActivity throws
                // ActivityNotFoundException if no app can handle it.
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(openUrlIntent);

            }
        });
        v.findViewById(R.id.eProTextLogOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupChangeAvatar(topBanner);
            }
        });
        v.findViewById(R.id.eProArrResetPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Runs on every onCreateView, so each return to this page shows the progress dialog again
        // and re-fetches the version.
        changeCover();

    }
    /**
     * Shows the dialog first, then replaces its content with the logout layout; tapping uploadImg
     * dismisses it.
     */
    public void showDialogAlert(){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(parent);
        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setContentView(parent.getLayoutInflater().inflate(R.layout.dialog_logout, null));
        alertDialog.findViewById(R.id.uploadImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    public void showPopupChangeAvatar(View anchor) {
        //Inflate the dialog as custom view
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.dialog_logout, null);
        // MATCH_PARENT in both directions makes the popup fill the screen, so alphaView serves as
        // a backdrop whose tap closes it just like the cancel button.
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupView.findViewById(R.id.alphaView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps run in this order: the popup closes, the three stored keys are removed and
                // logined becomes false, and AppUtil's state is reset. Then the bottom bar is
                // restored for lnProfile and the chat client logs out with no callback. Only after
                // all that does Frag_Login replace this fragment.
                popupWindow.dismiss();
                SharedPreferencesHelper.removeStringFromSharePreferces(parent, "u_id");
                SharedPreferencesHelper.removeStringFromSharePreferces(parent, "access_token");
                SharedPreferencesHelper.removeStringFromSharePreferces(parent, "huanxy_user_name");
                SharedPreferencesHelper.saveBooleanToSharePreferces(parent, "logined", false);
                AppUtil.getInstance().resetAppUtil();
                parent.restoreBottomBar(R.id.lnProfile);
                DemoApplication.getInstance().logout(null);
                parent.changeFrag(new Frag_Login(), false);

            }
        });
        popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
        // Centered in the anchor's window and shifted down by half the anchor's height, e.g. 50 px
        // for a 100 px banner.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, anchor.getHeight() / 2);
    }
    /**
     * Loads the app version rather than a cover. It sends function, uid, token and type=android.
     */
    public void changeCover() {
        parent.getResources().getString(R.string.loadding);
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function","get_app_version"));
        nameValuePairs.add(new BasicNameValuePair("uid",AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token",AppUtil.getInstance().getAccessToken()));
        nameValuePairs.add(new BasicNameValuePair("type","android"));
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                Log.e(LOG_TAG,resul);
                if(resul != null && !resul.equals("")) {
                    try {
                        JSONObject jsonOb = new JSONObject(resul);
                        // Reads the first element of the data array; a missing or empty array
                        // throws JSONException, which is caught, leaving the text as it was.
                        final String version = jsonOb.getJSONArray("data").getString(0);
                        Log.i(LOG_TAG,version);
                        eProTextNameShow.setText(version);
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
        // Executed directly here, unlike the password change in Activity_Reset_Pass, which is
        // queued through AppUtil.
        ac.execute();
    }

}
