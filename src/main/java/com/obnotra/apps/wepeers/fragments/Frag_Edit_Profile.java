/*
 * Shows the signed-in user's editable profile and lets the user change the avatar or open
 * sub-screens. onCreateView records the screen height, binds the widgets and calls getData.
 * getData either fills the views from a profile cached in AppUtil or, when that cache is null or
 * the update flag is set, queues an AccountAsync request. That request parses the reply into
 * ExpertDetailItems, caches it, clears the flag and fills the views. The avatar popup hands off to
 * Helper_Picture, and sendData queues an edit_profile_picture request whose success sets the
 * update flags so the next getData fetches again; every request goes through AppUtil's stack and
 * startCallApi.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.ActivityEditProfile;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.Helper_Picture;
import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.objects.ExpertDetailItems;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Edit_Profile extends Fragment {
    /**
     * Shared progress dialog that both getData and sendData reassign; their callbacks dismiss
     * whichever dialog was created most recently.
     */
    public ProgressDialog pd;
    private static String LOG_TAG = Frag_Edit_Profile.class.getSimpleName();
    /**
     * Hosting activity, cast in onCreateView; its toolbar, rightText and changeFrag are used, so
     * the cast throws ClassCastException under any other activity.
     */
    public ActivityEditProfile parent;
    private LinearLayout lnMainEditProfile;
    private ArrayList<String> listTags = new ArrayList<>();
    private RoundedImageView proMeImageAvatar;
    private ImageView alertMessageImage;
    private TextView eProTextNameShow;
    private TextView eProTextMobileShow;
    private TextView eProTextEmailShow;
    private TextView eProTextIntroShow;
    /**
     * Holds the most recently shown avatar popup; each option's listener dismisses it through this
     * field.
     */
    public PopupWindow popupWindow;
    private Helper_Picture helper_Picture;
    public ArrayList<String> dataTemple = new ArrayList<String>();
    /**
     * Screen height in pixels, used as the popup height so the popup covers the whole screen.
     */
    private int height;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_edit_profile, container, false);
        // parent must be set before initWiget, which uses it throughout.
        parent = (ActivityEditProfile) getActivity();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        // initWiget ends by calling getData, so profile data loads each time the view is created.
        initWiget(view);
        return view;
    }

    /**
     * Binds widgets and reconfigures the shared activity toolbar: it hides the right-hand text,
     * clears the menu and routes the navigation icon to the activity's back handling.
     */
    public void initWiget(View v) {
        helper_Picture = new Helper_Picture(parent);
        parent.rightText.setVisibility(View.GONE);
        parent.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.onBackPressed();
            }
        });
        alertMessageImage = (ImageView) v.findViewById(R.id.alertMessageImage);
        eProTextEmailShow = (TextView) v.findViewById(R.id.eProTextEmailShow);
        parent.toolbar.getMenu().clear();
        eProTextMobileShow = (TextView) v.findViewById(R.id.eProTextMobileShow);
        eProTextIntroShow = (TextView) v.findViewById(R.id.eProTextIntroShow);
        eProTextNameShow = (TextView) v.findViewById(R.id.eProTextNameShow);
        proMeImageAvatar = (RoundedImageView) v.findViewById(R.id.proMeImageAvatar);
        lnMainEditProfile = (LinearLayout) v.findViewById(R.id.lnMainEditProfile);
        // All edit targets share one listener factory keyed by view id; both avatar views lead to
        // the same popup.
        proMeImageAvatar.setOnClickListener(setOnClickEditProfile(R.id.proMeImageAvatar));
        v.findViewById(R.id.eProAvatar).setOnClickListener(setOnClickEditProfile(R.id.eProAvatar));
        v.findViewById(R.id.eProArrowName).setOnClickListener(setOnClickEditProfile(R.id.eProArrowName));
        v.findViewById(R.id.eProArrowEmail).setOnClickListener(setOnClickEditProfile(R.id.eProArrowEmail));
        v.findViewById(R.id.eProArrowIntro).setOnClickListener(setOnClickEditProfile(R.id.eProArrowIntro));
        getData();
    }

    /**
     * Builds a new full-width, screen-height popup on each call; tapping alphaView or uploadImg
     * only closes it.
     */
    public void showPopupChangeAvatar(View bt) {
        LayoutInflater inflater = (LayoutInflater)parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.dialog_change_pic, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,height);
        popupView.findViewById(R.id.alphaView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.uploadImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.lnAlipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records LOG_TAG, this class's simple name, in AppUtil before starting the local
                // pick with request code 99; the camera option uses 88 and records no name.
                AppUtil.getInstance().setFragClassNameChoosePicture(LOG_TAG);
                helper_Picture.selectPicFromLocal(99);
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.lnWechatPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                helper_Picture.selectPicFromCamera(88);
                if (AppUtil.getInstance().getPathFile() != null && AppUtil.getInstance().getPathFile().equals("")) {

                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
        // Shown at the top of bt's window with zero offsets; the animation style is set first so
        // it applies to this showing.
        popupWindow.showAtLocation(bt, Gravity.TOP, 0, 0);
    }

    /**
     * The returned listener switches on the captured id, not on the clicked view's id. Name and
     * intro screens open only when the user type is not "expert": for an expert, tapping
     * eProArrowName does nothing. The email screen opens for every user type.
     */
    public View.OnClickListener setOnClickEditProfile(final int id) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (id) {
                    case R.id.eProAvatar:
                    case R.id.proMeImageAvatar:
                        showPopupChangeAvatar(parent.toolbar );
                        break;
                    case R.id.eProArrowName:
                        if (!AppUtil.getInstance().getUserType().equals("expert"))
                             parent.changeFrag(new Frag_Edit_Profile_Name());
                        break;
                    case R.id.eProArrowEmail:
                         parent.changeFrag(new Frag_Edit_Profile_Email());
                        break;

                    case R.id.eProArrowIntro:
                        if( !AppUtil.getInstance().getUserType().equals("expert"))
                            parent.changeFrag(new Frag_Edit_Profile_Infor());
                        break;
                }
            }
        };
    }

    /**
     * flag picks the success or failure image, which fades in at once; a background thread then
     * waits about two seconds before posting the fade-out.
     */
    public void showAlert(boolean flag) {
        if (flag)
            alertMessageImage.setImageResource(R.drawable.popup_checked);
        else
            alertMessageImage.setImageResource(R.drawable.popup_delete_fail);
        Animation animation = AnimationUtils.loadAnimation(parent,R.anim.face_alpha);
        alertMessageImage.setVisibility(View.VISIBLE);
        alertMessageImage.startAnimation(animation);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Two 1000 ms sleeps give roughly 2000 ms on screen; an interrupt is only logged
                // and the loop goes on.
                for (int i = 0; i < 2; i++) {
                    try {
                        Thread.sleep(1000);                /* Thread sleep for 1000 milli seconds */
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The fade-out is posted to the UI thread because views may only be changed there.
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(parent, R.anim.face_alpha_out);
                        alertMessageImage.setVisibility(View.INVISIBLE);
                        alertMessageImage.startAnimation(animation);
                    }
                });
            }
        }).start();
    }

    /**
     * Needs AppUtil.getPathFile to hold the picked image path: the avatar shows that local file
     * before the server replies. The dialog cannot be dismissed by touching outside it.
     */
    public void sendData() {
        String loadding = parent.getResources().getString(R.string.loadding);
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "edit_profile_picture"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        proMeImageAvatar.setImageURI(Uri.fromFile(new File(AppUtil.getInstance().getPathFile())));

        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                // Setting both flags makes the next getData skip the cache and fetch fresh data.
                AppUtil.getInstance().setCheckDataProfileUpdate(true);
                AppUtil.getInstance().setCheckDataUpdateProflieEdit(true);
                showAlert(true);
                pd.dismiss();
            }

            @Override
            public void onFail(String resul) {
                pd.dismiss();
                showAlert(false);
                if (resul == null || resul.equals(""))
                    return;
                try {
                    JSONObject jsonOb = new JSONObject(resul);
                    Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, nameValuePairs);
        // The request is first pushed onto the activity's API stack, then startCallApi runs it.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }

    /**
     * The cache is used only when a cached item exists and the update flag is false. For example,
     * after a successful sendData the flag is true, so this method calls the server instead.
     */
    public void getData() {
        if (AppUtil.getInstance().getEditProfileItemSaveLocaled() != null && !AppUtil.getInstance().isCheckDataUpdateProflieEdit()) {
            initViewData(AppUtil.getInstance().getEditProfileItemSaveLocaled());
        } else {
            pd = new ProgressDialog(parent);
            pd.setMessage("载入");
            // Unlike sendData's dialog, this one can be cancelled by the user.
            pd.setCancelable(true);
            pd.show();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("function", "get_edit_profile_data"));
            nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
            nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
            AccountAsync ac = new AccountAsync(parent, new Delegate() {
                @Override
                public void onSuccess(String resul) {
                    // A null or empty success body leaves the views and cache untouched, but the
                    // dialog is still dismissed.
                    if (resul != null && !resul.equals("")) {
                        ExpertDetailItems expertDetailItems = changeDataToObject(resul);
                        AppUtil.getInstance().setEditProfileItemSaveLocaled(expertDetailItems);
                        // Clearing the flag right after caching means later calls use this cached
                        // item.
                        AppUtil.getInstance().setCheckDataUpdateProflieEdit(false);
                        initViewData(expertDetailItems);
                    }
                    pd.dismiss();
                }

                @Override
                public void onFail(String resul) {
                    pd.dismiss();
                    if (resul == null || resul.equals(""))
                        return;
                    try {
                        JSONObject jsonOb = new JSONObject(resul);
                        Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
            AppUtil.getInstance().getStackApp(parent).push(ac);
            AppUtil.getInstance().startCallApi(parent);
        }
    }

    /**
     * Reads the "data" object and copies its string fields into a new ExpertDetailItems.
     * skill_tags is read by position: index 0 gives the major tags and index 1 the field tags.
     * Each holds a "value" array of objects with a "value" string, and both lists are also saved
     * in AppUtil.
     */
    public ExpertDetailItems changeDataToObject(String resul) {
        APIHelper data = new APIHelper(resul);
        data = data.getJSONObject("data");
        ExpertDetailItems expertDetailItems = new ExpertDetailItems();
        expertDetailItems.setUserName(data.getString("username"));
        expertDetailItems.setAvatar(data.getString("avatar"));
        expertDetailItems.setShowName(data.getString("showName"));
        expertDetailItems.setChatUserName(data.getString("chat_username"));
        expertDetailItems.setChatNickname(data.getString("chat_nickname"));
        expertDetailItems.setEmail(data.getString("email"));
        expertDetailItems.setIntroduction(data.getString("introduction"));
        expertDetailItems.setTitleJob(data.getString("job_title"));
        JSONArray jsonArray = data.getJSONArray("skill_tags");
        ArrayList<String> listSkill;
        try {
            // Example: skill_tags [{"value":[{"value":"A"}]},{"value":[]}] yields major ["A"] and
            // field []. If index 1 is absent, a JSONException is thrown after the major list is
            // stored, so the field list stays unset.
            JSONArray skills = jsonArray.getJSONObject(0).getJSONArray("value");
            listSkill = new ArrayList<>();
            for (int i = 0; i < skills.length(); i++) {
                listSkill.add(skills.getJSONObject(i).getString("value"));
            }
            AppUtil.getInstance().setListTagMajor(listSkill);
            expertDetailItems.setSkillMajor(listSkill);
            skills = jsonArray.getJSONObject(1).getJSONArray("value");
            listSkill = new ArrayList<>();
            for (int i = 0; i < skills.length(); i++) {
                listSkill.add(skills.getJSONObject(i).getString("value"));
            }
            AppUtil.getInstance().setListTagFeild(listSkill);
            expertDetailItems.setSkillField(listSkill);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return expertDetailItems;
    }

    public void initViewData(ExpertDetailItems expertDetailItems) {
        // Picasso loads the avatar only for a non-null, non-empty URL; otherwise the current image
        // stays.
        if (expertDetailItems.getAvatar() != null && !expertDetailItems.getAvatar().equals("")) {
            Picasso.with(parent).load(expertDetailItems.getAvatar()).into(proMeImageAvatar);
        }
        eProTextNameShow.setText(expertDetailItems.getShowName());
        // The mobile row shows the account username.
        eProTextMobileShow.setText(expertDetailItems.getUserName());
        eProTextEmailShow.setText(expertDetailItems.getEmail());
        AppUtil.getInstance().setEmailEdit(expertDetailItems.getEmail());
        AppUtil.getInstance().setShowNameEdit(expertDetailItems.getShowName());
        AppUtil.getInstance().setShowHospitalJobTitle(expertDetailItems.getTitleJob());
        // The intro row shows a job title: the locally saved one when it is non-empty, otherwise
        // the one from the cached own-profile item.
        eProTextIntroShow.setText(AppUtil.getInstance().getJobTitleLocal().equals("") ? AppUtil.getInstance().getProfileItemsMe().getExpJobTitle() : AppUtil.getInstance().getJobTitleLocal());
    }

    public void showImageAlert() {
    }
}
