/*
 * Settings screen with a version row that opens a web page, a password-reset screen, and logout
 * behind a confirmation popup. The popup's logout button dismisses it and calls logout, which
 * shows a progress dialog and executes an AccountAsync call with function, uid and token. On
 * success, the stored uid, token and chat user name are removed, "logined" is set false, AppUtil
 * is reset, and DemoApplication's logout is called. Login_Activity starts only from that logout's
 * onSuccess. A failed API call only logs and dismisses the dialog, so the local session stays.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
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

import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.chatlib.DemoApplication;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.SharedPreferencesHelper;
import com.obnotra.apps.wepeers.fragments.Activity_Reset_Pass;
import com.easemob.EMCallBack;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivitySetting  extends Activity{
    private static String LOG_TAG = ActivitySetting.class.getSimpleName();
    public ActivitySetting parent;
    public ProgressDialog pd ;

    private Toolbar toolbar;
    /**
     * Rebuilt on each showPopupChangeAvatar call; the listeners dismiss whichever instance is
     * current.
     */
    private PopupWindow popupWindow;

    private TextView txtAlipay;
    private LinearLayout lnNameAliPay;
    private RelativeLayout topBanner;
    private EditText edEnterAcc;

    public TextView eProTextNameShow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_setting);
        parent = this;
        initWiget();
    }

    public void initWiget(){
        eProTextNameShow = (TextView) findViewById(R.id.eProTextNameShow);
        topBanner =(RelativeLayout) findViewById(R.id.topBanner);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.drawble_back);
        // Both the whole toolbar and its navigation icon act as back.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.eProArrVersion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://homepage.example";
                if (!(url.startsWith("https://") || url.startsWith("http://")))
                    url = "http://" + url;
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(openUrlIntent);
            }
        });
        // Log out opens the confirmation popup anchored to the toolbar instead of logging out at
        // once.
        findViewById(R.id.eProTextLogOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupChangeAvatar(toolbar);
            }
        });

        findViewById(R.id.eProArrResetPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.startActivity(new Intent( parent, Activity_Reset_Pass.class));
            }
        });



    }
    /**
     * setContentView comes after show because the AlertDialog installs its own layout when first
     * shown, which would replace content set earlier. The uploadImg view only dismisses the
     * dialog.
     */
    public void showDialogAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setContentView(parent.getLayoutInflater().inflate(R.layout.dialog_logout, null));
        View uploadImg = alertDialog.findViewById(R.id.uploadImg);
        uploadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Shows a full-screen popup with the logout layout at the top of the anchor's window.
     * alphaView and cancel only close it, while the logout button closes it and then calls logout.
     */
    public void showPopupChangeAvatar(View bt) {
        LayoutInflater inflater = (LayoutInflater) parent.
                getSystemService(parent.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.dialog_logout, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
                popupWindow.dismiss();
                logout();
            }
        });
        popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
        popupWindow.showAtLocation(bt, Gravity.TOP, 0, 0);
    }

    public void logout() {
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "logout"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));

        // Unlike the list screens, this task is executed directly instead of being queued through
        // AppUtil's request stack.
        new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                Log.e(LOG_TAG, resul);
                // The local session is cleared before the chat logout is requested. If that logout
                // reports onError, the stored keys are already gone and no login screen is opened.
                SharedPreferencesHelper.removeStringFromSharePreferces(parent,"u_id");
                SharedPreferencesHelper.removeStringFromSharePreferces(parent,"access_token");
                SharedPreferencesHelper.removeStringFromSharePreferces(parent,"huanxy_user_name");
                SharedPreferencesHelper.saveBooleanToSharePreferces(parent, "logined", false);
                AppUtil.getInstance().resetAppUtil();

                DemoApplication.getInstance().logout(new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        // The login screen is started from the callback, and this activity is not
                        // finished here.
                        startActivity( new Intent(parent, Login_Activity.class));
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                        Log.wtf("onProgress", "" + progress);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.wtf("Error", message);
                    }
                });
                // The dialog closes right after the chat logout is requested, without waiting for
                // its callback.
                pd.dismiss();
            }
            @Override
            public void onFail(String resul) {
                // A failed call leaves the stored session and AppUtil untouched.
                Log.e(LOG_TAG, resul);
                pd.dismiss();
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs).execute();
    }
}
