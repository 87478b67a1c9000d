/*
 * Drives the login screen inside Login_Activity: it reads phone and password, sends a login
 * request through AppUtil's API stack, and on success stores the session in AppUtil and
 * SharedPreferences before opening MainActivity. When the view is built it also checks stored
 * preferences, and if an earlier session left the logined flag, a user id and a token, it restores
 * them into AppUtil and goes straight to MainActivity. The forgot-password and register links swap
 * fragments through the activity. A global-layout listener on the activity's content view tracks
 * whether the soft keyboard seems open and is removed in onDestroyView.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.Login_Activity;
import com.obnotra.apps.wepeers.activities.MainActivity;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.chatlib.DemoApplication;
import com.obnotra.apps.wepeers.chatlib.db.UserDao;
import com.obnotra.apps.wepeers.chatlib.domain.User;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.SharedPreferencesHelper;
import com.obnotra.apps.wepeers.common.Start_HX;
import com.obnotra.apps.wepeers.common.UtilHelper;
import com.obnotra.apps.wepeers.common.applib.utils.HXPreferenceUtils;
import com.obnotra.apps.wepeers.viewhelper.MyButton;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Login extends Fragment {
    private static String LOG_TAG = Frag_Login.class
            .getSimpleName();
    private EditText mEdPhone,mEdPassWord;
    private Button mLgBtLogin;
    private TextView mLgTopBarResgister;
    /**
     * Assigned in onCreateView before initWiget and setListenerToRootView, both of which use it
     * immediately.
     */
    public Login_Activity parent;
    private ImageView bgImage;
    private RelativeLayout reOption;
    private boolean progressShow;

    public Frag_Login() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.a_frag_login, container, false);
        parent = (Login_Activity) getActivity();
        initWiget(view);
        setListenerToRootView();
        return view;
    }

    /**
     * True while the layout listener judges the soft keyboard to be open; only that listener
     * changes it.
     */
    boolean isOpened = false;
    private View mActivityRootView;
    /**
     * Kept, with mActivityRootView, so onDestroyView can remove exactly the listener that was
     * added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mRootLayoutListener;

    public void setListenerToRootView() {
        // android.R.id.content is the frame holding the activity's own layout, so its height
        // shrinks while the keyboard takes space inside the window.
        final View activityRootView = parent.getWindow().getDecorView().findViewById(android.R.id.content);
        mActivityRootView = activityRootView;
        mRootLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: root view 1920 px high and content 1100 px gives a difference of 820,
                // above 100, so isOpened becomes true; when the keyboard closes the difference
                // drops back near zero and isOpened turns false.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    if (!isOpened) {
                    }
                    isOpened = true;
                } else if (isOpened) {
                    isOpened = false;
                }
            }
        };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(mRootLayoutListener);
    }

    @Override
    public void onDestroyView() {
        if (mActivityRootView != null && mRootLayoutListener != null) {
            // Removing the listener before super.onDestroyView stops it running for a fragment
            // whose view is gone and drops the activity view's reference to it.
            mActivityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mRootLayoutListener);
            mRootLayoutListener = null;
        }
        super.onDestroyView();
    }

    public void initWiget(View v) {
        progressShow = true;

        // The login button is cast to MyButton, so the layout must declare that widget type for
        // this id.
        mLgBtLogin = (MyButton) v.findViewById(R.id.lgBtLogin);
        mEdPhone = (EditText) v.findViewById(R.id.lgTxtPhone);
        bgImage = (ImageView) v.findViewById(R.id.bgLogin);
        reOption = (RelativeLayout) v.findViewById(R.id.reOption);

        bgImage.setImageResource(R.drawable.bg_signin);

        // Focus is requested before the focus listener is attached, so this first focus does not
        // trigger showKeyPad.
        mEdPhone.requestFocus();
        mEdPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    parent.showKeyPad(v);
                    RelativeLayout.LayoutParams pon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    RelativeLayout.LayoutParams pon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                }
            }
        });
        mEdPassWord = (EditText) v.findViewById(R.id.lgTxtPassWord);
        mLgTopBarResgister = (TextView) v.findViewById(R.id.lgTopBarRegister);

        v.findViewById(R.id.lgTxtFogot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.hideKeypad(mEdPassWord);
                // The keyboard is hidden before the fragment swap so it does not stay open over
                // the next screen.
                parent.changeFragment(new Frag_Forgot_Pass());
            }
        });


        v.findViewById(R.id.lgTopBarRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.hideKeypad(mEdPassWord);
                parent.onBackPressed();
            }
        });

        mLgBtLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both values are trimmed, so input made only of spaces counts as empty.
                final String currentUsername = mEdPhone.getText().toString().trim();
                final String currentPassword = mEdPassWord.getText().toString().trim();

                // A request is sent only when both fields are non-empty; otherwise a dialog is
                // shown and nothing is sent.
                if (currentUsername.equals("") || currentPassword.equals("")) {
                    showDialog("信息填写不完整");
                } else {
                    setmLgBtLogin(currentUsername, currentPassword);
                }
            }
        });

        // Opens the register fragment after hiding the keyboard.
        mLgTopBarResgister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.hideKeypad(mEdPassWord);
                parent.changeFragment(new Frag_Register());
            }
        });
        // Auto-login needs three stored values in order: the logined flag, a non-empty u_id and a
        // non-empty access_token; if either string is empty the flag is reset to false.
        if (SharedPreferencesHelper.getBooleanFromSharePreferences(parent, "logined")) {
            if (!SharedPreferencesHelper.getStringFromSharePreferces(parent, "u_id").equals("")) {
                AppUtil.getInstance().setUid(SharedPreferencesHelper.getStringFromSharePreferces(parent, "u_id"));
                if (!SharedPreferencesHelper.getStringFromSharePreferces(parent, "access_token").equals("")) {
                    AppUtil.getInstance().setAccessToken(SharedPreferencesHelper.getStringFromSharePreferces(parent, "access_token"));
                    AppUtil.getInstance().setAvatar(SharedPreferencesHelper.getStringFromSharePreferces(parent, "avatar"));
                    AppUtil.getInstance().setShowName(SharedPreferencesHelper.getStringFromSharePreferces(parent, "showname"));
                    HXPreferenceUtils.getInstance().setPreferenceName(SharedPreferencesHelper.getStringFromSharePreferces(parent, "huanxy_user_name"));
                    if (SharedPreferencesHelper.getBooleanFromSharePreferences(parent, "logined")) {
                        parent.hideKeypad(mEdPassWord);
                        // finish removes the login screen, so Back from MainActivity does not
                        // return here.
                        parent.startActivity(new Intent(parent,MainActivity.class));
                        parent.finish();

                    }
                } else {
                    SharedPreferencesHelper.saveBooleanToSharePreferces(parent, "logined", false);
                }

            } else {
                SharedPreferencesHelper.saveBooleanToSharePreferces(parent, "logined", false);
            }

        }
    }

    ////////////// Resquest Login///////////////////////


    public void setmLgBtLogin(String currentUsername, final String currentPassword) {
        // The progress dialog is final so both callbacks can dismiss it; touching outside it does
        // not close it while the request runs.
        final ProgressDialog pd = new ProgressDialog(parent);
        parent.hideKeypad(mEdPassWord);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("载入");
        pd.show();

        // Request form fields: function=login plus the trimmed username and password.
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("function", "login"));
        nameValuePairs.add(new BasicNameValuePair("username", currentUsername));
        nameValuePairs.add(new BasicNameValuePair("password", currentPassword));
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                try {
                    pd.dismiss();
                    JSONObject jsonObject = new JSONObject(resul);
                    // The status is compared as the string "1"; any other status shows the
                    // server's msg text in a toast and stays on this screen.
                    if (jsonObject.getString("status").equals("1")) {
                        APIHelper jsonData = new APIHelper(jsonObject.getJSONObject("data"));
                        String userNameHuanxin = jsonData.getString("chat_username");
                        Log.i(LOG_TAG, userNameHuanxin);
                        // The chat preference helper is initialised with parent only when it has
                        // no instance yet, so setPreferenceName below never runs on a missing
                        // instance.
                        if (HXPreferenceUtils.getInstance() == null) {
                            HXPreferenceUtils.init(parent);
                        }
                        HXPreferenceUtils.getInstance().setPreferenceName(userNameHuanxin);
                        // The same values go to AppUtil for this run and to the preference keys
                        // that initWiget reads on the next start.
                        AppUtil.getInstance().setAccessToken(jsonData.getString("token"));
                        AppUtil.getInstance().setUid(jsonData.getString("uid"));
                        AppUtil.getInstance().setAvatar(jsonData.getString("avatar"));
                        AppUtil.getInstance().setShowName(jsonData.getString("chat_username"));
                        SharedPreferencesHelper.saveDataToSharePreferces(parent, "u_id", jsonData.getString("uid"));
                        SharedPreferencesHelper.saveDataToSharePreferces(parent, "access_token", jsonData.getString("token"));
                        SharedPreferencesHelper.saveDataToSharePreferces(parent, "huanxy_user_name", jsonData.getString("chat_username"));
                        SharedPreferencesHelper.saveDataToSharePreferces(parent, "avatar", jsonData.getString("avatar"));
                        SharedPreferencesHelper.saveDataToSharePreferces(parent, "showname", jsonData.getString("chat_username"));
                        // Under huanxy_password it stores UtilHelper.encryptMD5 applied to the
                        // chat username from the response.
                        SharedPreferencesHelper.saveDataToSharePreferces(parent, "huanxy_password", UtilHelper.encryptMD5(jsonData.getString("chat_username")));

                        // The logined flag is written last, after every key the auto-login path in
                        // initWiget reads.
                        SharedPreferencesHelper.saveBooleanToSharePreferces(parent, "logined", true);
                        //////////// đăng nhap vào chat////////////////////
                        if (!AppUtil.getInstance().isChkLoginChat()) {
                            // The chat login through Start_HX runs only while
                            // AppUtil.isChkLoginChat returns false.
                            Log.e(LOG_TAG, "On login!");
                            new Start_HX(getActivity()).startHX();
                        }
                        ///////////////////////////////////////////////////
                        parent.startActivity(new Intent(parent, MainActivity.class));
                        parent.finish();
                    } else {
                        Toast.makeText(parent, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error, such as a missing key or a malformed body, ends in the
                    // login-failed dialog; the progress dialog was already dismissed at the top of
                    // the try.
                    showDialogLoginFail("登录失败");
                }
            }

            @Override
            public void onFail(String resul) {
                // Any failure reported by AccountAsync gets the same wrong-phone-or-password
                // dialog, whatever its actual cause.
                pd.dismiss();
                showDialogLoginFail("手机号码或密码不正确");
            }

        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        // The request is pushed onto AppUtil's stack for parent before startCallApi is called, so
        // it is already there when that call runs.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);

    }


    ///////////////////////////////////////
    private void initializeContacts() {
        // Builds the two fixed contact-list entries, stores them in DemoApplication's memory list
        // and then saves the same users through UserDao.
        Map<String, User> userlist = new HashMap<String, User>();
        // 添加user"申请与通知"
        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        String strChat = getResources().getString(
                R.string.Application_and_notify);
        newFriends.setNick(strChat);

        // Each map key equals the User's own username, so a later put with the same name replaces
        // that entry.
        userlist.put("item_new_friends", newFriends);
        // 添加"群聊"
        User groupUser = new User();
        String strGroup = getResources().getString(R.string.group_chat);
        groupUser.setUsername("item_groups");
        groupUser.setNick(strGroup);
        groupUser.setHeader("");
        userlist.put("item_groups", groupUser);

        // 存入内存
        DemoApplication.getInstance().setContactList(userlist);
        // 存入db
        UserDao dao = new UserDao(parent);
        // The map values are copied into a list because saveContactList takes a List.
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);
    }

    /**
     * Shows a cancelable custom dialog with the given text; its OK button only dismisses it. The
     * text is set after show, which works because dialogView was already inflated.
     */
    public void showDialog(String textDialog) {
        AlertDialog.Builder alerBuilder = new AlertDialog.Builder(parent);
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);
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

    /**
     * Same as showDialog but inflates dialog_send_verticel2, and is used for failures from the
     * login request.
     */
    public void showDialogLoginFail(String textView) {
        AlertDialog.Builder alerBuilder = new AlertDialog.Builder(parent);
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);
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
