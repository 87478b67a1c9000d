/*
 * Shows the signed-in user's own profile screen: a header with name, job title, three counters,
 * avatar and skill tags, plus a row of entries that open other activities. onCreateView binds the
 * views and toolbar. Each onResume starts two account API requests: checkData caches the user's
 * expert application and its review state in AppUtil, and getData loads the profile, sets the
 * role-specific entry through getCurrentUser and fills the header through initView. Both requests
 * are pushed onto AppUtil's stack before startCallApi runs. As the app bar collapses,
 * onOffsetChanged fades the toolbar in and stores the scroll fraction in AppUtil, and onResume
 * uses it to restore the same colours.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.ActivityBecomeDoctor;
import com.obnotra.apps.wepeers.activities.ActivityEditProfile;
import com.obnotra.apps.wepeers.activities.ActivityListDoctorFollowed;
import com.obnotra.apps.wepeers.activities.ActivityListQuestion;
import com.obnotra.apps.wepeers.activities.ActivityMedicalRecord;
import com.obnotra.apps.wepeers.activities.ActivityMyAccount;
import com.obnotra.apps.wepeers.activities.ActivitySetting;
import com.obnotra.apps.wepeers.activities.MainActivity;
import com.obnotra.apps.wepeers.activities.Meeting_Activity;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.Helper_Picture;
import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.objects.BecomeExpertItem;
import com.obnotra.apps.wepeers.objects.CurrentUser;
import com.obnotra.apps.wepeers.objects.ExpertDetailItems;
import com.obnotra.apps.wepeers.objects.ExpertItem;
import com.obnotra.apps.wepeers.objects.ProfileItems;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Profile_Me extends Fragment implements AppBarLayout.OnOffsetChangedListener {
    private static String LOG_TAG = Frag_Profile_Me.class.getSimpleName();
    /**
     * Bound once in initWiget, then filled by initView (name, title, counters) and getCurrentUser
     * (role entry text and icon); toolbartext is recoloured on every app bar offset change.
     */
    private TextView proName, proJobTitle, rateCount, bookCount, commentCount, toolbartext, applyDoctorText;
    private LinearLayout lnTagView, lnDoctorInfror;
    private RoundedImageView proAvatar;
    private ImageView imgBgBlur, icPatient;
    /**
     * Host activity cast in onCreateView; every dialog, intent, inflater and Picasso call here
     * uses it, so the fragment must be hosted by MainActivity or the cast throws
     * ClassCastException.
     */
    private MainActivity parent;
    private AppBarLayout appBar;
    private RelativeLayout rlDoctor;

    /**
     * Points at the progress dialog from the most recent getData call; the request callbacks
     * dismiss their own captured dialog rather than reading this field.
     */
    public ProgressDialog pd;
    private Toolbar toolbar;
    private Helper_Picture helper_Picture;
    /**
     * Replaced on every showPopupChangeAvatar call; the popup's click listeners dismiss whichever
     * instance this field holds at click time.
     */
    public PopupWindow popupWindow;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.a_frag_profile_me, container,
                false);
        parent = (MainActivity) getActivity();
        // Views must be bound before initToolbar and before any lifecycle callback, because
        // onStart and onResume read toolbar, appBar and toolbartext directly.
        initWiget(view);
        initToolbar(view);
        // Created with the host activity; only the change-avatar popup uses it, for picking from
        // the gallery or the camera.
        helper_Picture = new Helper_Picture(parent);
        return view;
    }

    public void initToolbar(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        // Clearing before inflating means a repeated call does not add a second copy of the menu
        // items to the same toolbar.
        if(toolbar.getMenu()!=null){
            toolbar.getMenu().clear();
        }
        // onOffsetChanged and onResume recolour getItem(0), so this menu must keep at least one
        // item.
        parent.getMenuInflater().inflate(R.menu.menu_profile_me, toolbar.getMenu());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean postItem;
                // Only the item with id ic_meeing is handled: it opens the edit-profile screen and
                // returns true to consume the click. Any other item returns false so the click can
                // be handled elsewhere.
                if(item.getItemId()== R.id.ic_meeing) {
                    parent.startActivity(new Intent(parent, ActivityEditProfile.class));
                    postItem = true;

                }else {
                    postItem = false;
                }
                return postItem;

            }
        });

    }

    /**
     * Opens the help dialog from the rlHelp entry: it shows the support phone number and offers to
     * dial it.
     */
    public void showDialogLoginFail(){
        AlertDialog.Builder alerBuilder = new AlertDialog.Builder(parent);
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_help, null);
        alerBuilder.setView(dialogView);
        alerBuilder.setCancelable(true);
        final AlertDialog  dialog = alerBuilder.create();
        // findViewById still works after show() because dialogView was already inflated and its
        // reference is held here.
        dialog.show();
        TextView dlTxtAlert = (TextView) dialogView.findViewById(R.id.dlTxtAlert);
        // The support number comes from AppUtil, which getData fills from support_phone_no. While
        // that value is still empty, a fixed fallback number is shown instead.
        dlTxtAlert.setText("了肤客服:  " + ((AppUtil.getInstance().getNumberPhoneSupport().equals("")) ? "13800000000" : AppUtil.getInstance().getNumberPhoneSupport()));
        Button btOk = (Button) dialogView.findViewById(R.id.dlBtOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dials first and then dismisses, so the dialog is closed when the user returns
                // from the dialer.
                makeToPhoneCall();
                dialog.dismiss();
            }
        });

    }
    public void makeToPhoneCall(){
        // Uses the same empty-string fallback as the dialog text, so the number dialled always
        // matches the number shown. trim drops stray whitespace from the server value before it
        // goes into the tel: URI.
        String uri = "tel:" + ((AppUtil.getInstance().getNumberPhoneSupport().equals("")) ? "13800000000" : AppUtil.getInstance().getNumberPhoneSupport()).trim() ;
        // ACTION_DIAL only opens the dialer with the number filled in; the user must still place
        // the call, so no call permission is involved.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        startActivity(intent);
    }
    /**
     * Binds every view field and attaches the entry-row click listeners. The role-specific
     * rlDoctor listener is attached later, in getCurrentUser, once the user type is known.
     */
    public void initWiget(View v) {

        appBar = (AppBarLayout) v.findViewById(R.id.appBarLayout);
        lnTagView = (LinearLayout) v.findViewById(R.id.lnTagView);
        proName = (TextView) v.findViewById(R.id.proName);
        proJobTitle = (TextView) v.findViewById(R.id.proJobTitle);
        rateCount = (TextView) v.findViewById(R.id.rateCount);
        bookCount = (TextView) v.findViewById(R.id.bookCount);
        commentCount = (TextView) v.findViewById(R.id.commentCount);
        proAvatar = (RoundedImageView) v.findViewById(R.id.proAvatar);
        imgBgBlur = (ImageView) v.findViewById(R.id.imgBgBlur);
        applyDoctorText = (TextView)v.findViewById(R.id.applyDoctorText);
        icPatient = (ImageView) v.findViewById(R.id.icPatient);
        rlDoctor = (RelativeLayout)v.findViewById(R.id.rlDoctor);
        toolbartext = (TextView)v.findViewById(R.id.toolbartext);
        lnDoctorInfror = (LinearLayout) v.findViewById(R.id.lnDoctorInfror);


        v.findViewById(R.id.rlBooking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShowElementCheck is a shared flag in AppUtil. In this fragment only the
                // rlDoctorRole entry sets it to 1. The cached ongoing and ended meeting lists are
                // cleared only when the flag was left at 1, and the flag is then reset to 0 before
                // Meeting_Activity opens.
                if( AppUtil.getInstance().getShowElementCheck() == 1){
                    AppUtil.getInstance().setMeetingItemsListGoingOn(null);
                    AppUtil.getInstance().setMeetingItemsListEnded(null);

                }
                AppUtil.getInstance().setShowElementCheck(0);
                parent.startActivity(new Intent(parent, Meeting_Activity.class));
                return;
            }
        });
        v.findViewById(R.id.rlDiscussion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.getInstance().setShowElementCheck(0);
                // rlDiscussion and rlDiscussionSave open the same list activity. They differ only
                // in the title string and the IsCreateListQuestion flag, which is true here and
                // false for the saved-question entry.
                AppUtil.getInstance().setSwithTitleFavourite("我的问诊");
                AppUtil.getInstance().setIsCreateListQuestion(true);
                parent.startActivity(new Intent(parent, ActivityListQuestion.class));
                return;
            }
        });
        v.findViewById(R.id.rlDiscussionSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.getInstance().setShowElementCheck(0);
                AppUtil.getInstance().setIsCreateListQuestion(false);
                AppUtil.getInstance().setSwithTitleFavourite("收藏问诊");
                parent.startActivity(new Intent(parent, ActivityListQuestion.class));

            }
        });
        v.findViewById(R.id.rlSaveDoctor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.getInstance().setShowElementCheck(0);
                parent.startActivity(new Intent(parent, ActivityListDoctorFollowed.class));

            }
        });
        v.findViewById(R.id.rlDoctorRole).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The one entry that sets ShowElementCheck to 1, which makes the next rlBooking
                // tap clear the cached meeting lists.
                AppUtil.getInstance().setShowElementCheck(1);
                AppUtil.getInstance().setSwithTitleFavourite("我收藏的提问");
                parent.startActivity(new Intent(parent, ActivityBecomeDoctor.class));
            }
        });
        v.findViewById(R.id.rlSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.getInstance().setShowElementCheck(0);
                parent.startActivity(new Intent(parent, ActivitySetting.class));
            }
        });

        v.findViewById(R.id.rlHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.getInstance().setShowElementCheck(0);
                // Every entry except rlDoctorRole resets ShowElementCheck to 0 before acting.
                showDialogLoginFail();
            }
        });

    }


    /**
     * Loads the profile with the function name get_my_profile plus the stored uid and token. The
     * dialog is built every time, but it is shown and the request sent only when both credentials
     * are non-null and non-empty. Otherwise nothing happens and the header keeps its previous
     * contents.
     */
    public void getData() {
        final ProgressDialog dialog = new ProgressDialog(parent);
        pd = dialog;
        pd.setMessage("载入");
        pd.setCancelable(false);
        String uid = AppUtil.getInstance().getUid();
        String token = AppUtil.getInstance().getAccessToken();
        if (uid != null && !uid.equals("") && token != null && !token.equals("")) {
            dialog.show();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("function", "get_my_profile"));
            nameValuePairs.add(new BasicNameValuePair("uid", uid));
            nameValuePairs.add(new BasicNameValuePair("token", token));
            AccountAsync ac = new AccountAsync(parent, new Delegate() {
                @Override
                public void onSuccess(String resul) {
                    // Dismissed before parsing, so a JSONException thrown below still leaves the
                    // screen usable.
                    dialog.dismiss();

                    try {
                        APIHelper jsonObject = new APIHelper(resul);
                        // The current_user block is read before the status check, so the
                        // role-dependent entry and the global CurrentUser update even when status
                        // is not "1".
                        getCurrentUser(jsonObject.getJSONObject("extra").getJSONObject("current_user"));
                        if (jsonObject.getString("status").equals("1")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Only the first element of data is used; optJSONObject gives null
                            // rather than throwing when the array is empty.
                            APIHelper jsonO = new APIHelper(jsonArray.optJSONObject(0));
                            ProfileItems expertItem = new ProfileItems();
                            AppUtil.getInstance().setUserType(jsonO.getString("user_type"));
                            expertItem.setExpId(jsonO.getString("uid"));
                            expertItem.setExpAvatar(jsonO.getString("avatar"));
                            // Counters fall back to "0" when the key is absent, so the header
                            // shows 0 rather than a blank.
                            expertItem.setFollowerCount(jsonO.getString("follower_count", "0"));
                            expertItem.setFollowingCount(jsonO.getString("following_count", "0"));
                            expertItem.setTopicCount(jsonO.getString("topic_count", "0"));
                            expertItem.setFollowingExpert(jsonO.getString("following_expert", "0"));
                            expertItem.setMeetingCount(jsonO.getInt("meeting_count"));
                            expertItem.setFavouriteQuestions(jsonO.getString("favourite_questions", "0"));
                            expertItem.setCoverPicture(jsonO.getString("cover"));
                            expertItem.setExpName(jsonO.getString("showName"));
                            expertItem.setExpJobTitle(jsonO.getString("job_title"));
                            // Job title and user type are also copied into AppUtil for other
                            // screens. These copies happen before the skill parsing, so they stay
                            // set even if that parsing throws.
                            AppUtil.getInstance().setJobTitle(jsonO.getString("job_title"));
                            expertItem.setExpShowName(jsonO.getString("showName"));
                            // skill_tags is read by position: element 0 becomes the major skills
                            // and element 1 the field skills. Each element's value array holds
                            // objects whose own value string is collected. With fewer than two
                            // elements, getJSONObject(1) throws JSONException, which is caught
                            // below, so initView is not called and the header is not refreshed.
                            JSONArray jsonArr = jsonO.getJSONArray("skill_tags");
                            // SkillItem is an inner class, so it is created through the expertItem
                            // instance.
                            ExpertItem.SkillItem skillItem = expertItem.new SkillItem();
                            JSONObject jsonSkill = jsonArr.getJSONObject(0);
                            skillItem.setType(jsonSkill.getString("type"));
                            JSONArray jsonValueSkill = jsonSkill.getJSONArray("value");
                            skillItem.setNameSkills(new ArrayList<String>());
                            for (int i = 0; i < jsonValueSkill.length(); i++) {
                                skillItem.addSkill(((JSONObject) jsonValueSkill.get(i)).getString("value"));
                            }
                            expertItem.setSkillMajor(skillItem);

                            skillItem = expertItem.new SkillItem();
                            jsonSkill = jsonArr.getJSONObject(1);
                            skillItem.setType(jsonSkill.getString("type"));
                            jsonValueSkill = jsonSkill.getJSONArray("value");
                            skillItem.setNameSkills(new ArrayList<String>());
                            for (int i = 0; i < jsonValueSkill.length(); i++) {
                                skillItem.addSkill(((JSONObject) jsonValueSkill.get(i)).getString("value"));
                            }
                            expertItem.setSkillField(skillItem);
                            AppUtil.getInstance().setNumberPhoneSupport(jsonO.getString("support_phone_no"));
                            AppUtil.getInstance().setProfileItemsMe(expertItem);
                            // The profile is stored globally and the update flag cleared before
                            // initView. Other screens can then read the fresh profile even if
                            // drawing the header fails.
                            AppUtil.getInstance().setCheckDataProfileUpdate(false);
                            initView(expertItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String resul) {
                    dialog.dismiss();

                }
            }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
            // The request is only queued here; startCallApi then runs the queued calls. Both
            // checkData and getData follow this push-then-start order.
            AppUtil.getInstance().getStackApp(parent).push(ac);
            AppUtil.getInstance().startCallApi(parent);
        }
    }
    /**
     * Builds the global CurrentUser and switches the rlDoctor entry by role. "expert" shows the
     * doctor info block, labels the entry as the account with a wallet icon, and opens
     * ActivityMyAccount. Every other type hides the block, shows a patient icon, and opens the
     * medical record screen with fromProfile set to true and an empty user id. The listener is
     * replaced on each load, so it always follows the latest user type.
     */
    public void getCurrentUser(APIHelper jsHelper){
        CurrentUser currentUser = new CurrentUser(jsHelper.getString("id"),
                jsHelper.getString("username"),
                jsHelper.getString("showName")
                ,jsHelper.getString("avatar")
                ,jsHelper.getString("user_type")
                ,jsHelper.getString("job_title"));
        AppUtil.getInstance().setCurrentUser(currentUser);
        if(currentUser.getUsertpye().equals("expert")){
            lnDoctorInfror.setVisibility(View.VISIBLE);
            rlDoctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parent.startActivity(new Intent(parent, ActivityMyAccount.class));
                }
            });
            applyDoctorText.setText("我的帐户");
            icPatient.setImageResource(R.drawable.ic_wallet);
        }else{
            applyDoctorText.setText("我的病例");
            icPatient.setImageResource(R.drawable.ic_partient);
            rlDoctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent inten = new Intent(parent,ActivityMedicalRecord.class);
                    inten.putExtra("fromProfile", true);
                    inten.putExtra("idUserMedicalRecord", "");
                    parent.startActivity(inten);
                }
            });
            lnDoctorInfror.setVisibility(View.GONE);
        }
    }





    /**
     * Fills the header from a parsed profile. The rateCount view shows the follower count,
     * bookCount the following count and commentCount the favourite-question count, each turned
     * into a string by concatenation.
     */
    public void initView(ProfileItems profileItem) {
        if (profileItem.getExpJobTitle() != null && !profileItem.getExpJobTitle().equals("")) {}
        proName.setText(profileItem.getExpShowName());
        proJobTitle.setText(profileItem.getExpJobTitle());
        rateCount.setText(profileItem.getFollowerCount() + "");
        bookCount.setText(profileItem.getFollowingCount() + "");
        commentCount.setText(profileItem.getFavouriteQuestions() + "");
        // A non-empty avatar URL is loaded into both the round avatar and the background image,
        // with the default avatar as placeholder while it loads. An empty URL sets the default
        // avatar as the background of both views instead.
        if (!profileItem.getExpAvatar().equals("")) {
            Picasso.with(parent).load(Uri.parse(profileItem.getExpAvatar())).placeholder(R.drawable.avatar2).into(proAvatar);
            Picasso.with(parent).load(Uri.parse(profileItem.getExpAvatar())).placeholder(R.drawable.avatar2).into(imgBgBlur);
        } else {
            proAvatar.setBackgroundResource(R.drawable.avatar2);
            imgBgBlur.setBackgroundResource(R.drawable.avatar2);
        }
        // Tags are rebuilt from scratch on each call, so repeated loads do not append duplicates.
        lnTagView.removeAllViews();
        // Only the major skills become tags. For an empty list maxTag is -1 and the loop does not
        // run; for three skills maxTag is 2 and indices 0, 1 and 2 are drawn.
        int maxTag = profileItem.getSkillMajor().getNameSkills().size() - 1;
        for (int i = 0; i <= maxTag; i++) {
            LinearLayout.LayoutParams paramsTag = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tag1;
            // Styles alternate by index: even positions use the red tab style and odd positions
            // the violet one, so skills 0,1,2 come out red, violet, red.
            if ((i % 2) == 0) {
                tag1 = new TextView(new ContextThemeWrapper(parent, R.style.textStyle_listdoctor_tabRed));
            } else {
                tag1 = new TextView(new ContextThemeWrapper(parent, R.style.textStyle_listdoctor_tabViolet));
            }
            // getDimension returns pixels as a float and the cast truncates it. The other margins
            // and paddings are raw pixel values (3 top and bottom, 5 on the right), not dp.
            paramsTag.setMargins((int) parent.getResources().getDimension(R.dimen.nav_drawer_vertical_spacing_listing), 3, 5, 3);
            tag1.setLayoutParams(paramsTag);
            tag1.setText(profileItem.getSkillMajor().getNameSkills().get(i));
            tag1.setPadding((int) parent.getResources().getDimension(R.dimen.nav_drawer_vertical_spacing_listing), 3, (int) parent.getResources().getDimension(R.dimen.nav_drawer_vertical_spacing_listing), 3);
            lnTagView.addView(tag1);
        }

    }
    /**
     * Shows a full-screen change-picture popup centred on the given view. Tapping the dimmed
     * alphaView area or uploadImg only closes it. lnAlipay starts a gallery pick with request code
     * 999 and lnWechatPay a camera capture with request code 888; both close the popup after
     * starting.
     */
    public void showPopupChangeAvatar(View bt) {
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.dialog_change_pic, null);
        Log.e(LOG_TAG, "height = " + AppUtil.getInstance().getHeight());
        // MATCH_PARENT in both directions makes the popup cover the screen, so the alphaView
        // background can catch taps outside the choices.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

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
                helper_Picture.selectPicFromLocal(999);
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.lnWechatPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper_Picture.selectPicFromCamera(888);
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
        // Gravity.CENTER centres the popup in the window; the y offset of half the anchor's height
        // moves it down from the centre.
        popupWindow.showAtLocation(bt, Gravity.CENTER, 0, bt.getHeight()/2);
    }

    /**
     * Fetches the user's expert application with the function name get_application. The cached
     * BecomeExpertItem is set to null before the request, so after a failure or a missing entry,
     * other screens see no application rather than an old one.
     */
    public void checkData(){
        AppUtil.getInstance().setBecomeExpertItem(null);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "get_application"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                if(resul != null && !resul.equals("")){
                    try {
                        JSONObject jsonOb = new JSONObject(resul);
                        JSONArray jsonArray = jsonOb.getJSONArray("data");
                        // An empty data array means no application exists and sets the check value
                        // to 0.
                        if(jsonArray.length()<=0){
                            AppUtil.getInstance().setCheckBecomeExpert(0);
                        }else{
                            APIHelper becomeExertJson = new APIHelper(jsonArray.getJSONObject(0));
                            BecomeExpertItem becomeExpertItem = new BecomeExpertItem();
                            becomeExpertItem.setId(becomeExertJson.getString("id"));
                            becomeExpertItem.setName(becomeExertJson.getString("name"));
                            becomeExpertItem.setAvailableTime(becomeExertJson.getString("available_time"));
                            becomeExpertItem.setAvailableLocation(becomeExertJson.getString("available_location"));
                            becomeExpertItem.setAvailableTimePerWeek(becomeExertJson.getString("available_times_per_week"));
                            becomeExpertItem.setEmail(becomeExertJson.getString("email"));
                            becomeExpertItem.setPhone(becomeExertJson.getString("phone"));
                            becomeExpertItem.setJobTitle(becomeExertJson.getString("job_title"));
                            becomeExpertItem.setIntroduction(becomeExertJson.getString("introduction"));
                            becomeExpertItem.setWhereKnowAbout(becomeExertJson.getString("where_know_about"));
                            becomeExpertItem.setApplyDate(becomeExertJson.getString("apply_date"));
                            becomeExpertItem.setStatus(becomeExertJson.getString("status"));
                            //Detail
                            ExpertDetailItems expertDetailItems = new ExpertDetailItems();
                            List<String> skillList = new ArrayList<String>();
                            // Parsed like getData's skill_tags: element 0 holds the major skills
                            // and element 1 the field skills, each a list of the inner value
                            // strings.
                            JSONArray skill1 = becomeExertJson.getJSONArray("skill_tags");
                            JSONObject jsonMajor =  skill1.getJSONObject(0);
                            JSONArray jsonMajors = jsonMajor.getJSONArray("value");
                            for(int i=0; i < jsonMajors.length();i++){
                                skillList.add(jsonMajors.getJSONObject(i).getString("value"));
                            }
                            expertDetailItems.setSkillMajor(skillList);
                            skillList = new ArrayList<String>();
                            jsonMajor =  skill1.getJSONObject(1);
                            jsonMajors = jsonMajor.getJSONArray("value");
                            for(int i=0; i < jsonMajors.length();i++){
                                skillList.add(jsonMajors.getJSONObject(i).getString("value"));
                            }
                            expertDetailItems.setSkillField( skillList);
                            becomeExpertItem.setExpertDetailItems(expertDetailItems);


                            // Reads at most three numbered services, service_title1 to
                            // service_title3, and stops at the first empty title. For example, if
                            // titles 1 and 2 are filled and 3 is empty, two services are added. If
                            // title 1 is empty, none are added.
                            for(int i=1;;i++){
                                if(i==4){
                                    break;
                                }
                                if(becomeExertJson.getString("service_title"+i).equals("")){
                                    break;
                                }else{
                                    // Service is an inner class of BecomeExpertItem, so a
                                    // throwaway outer instance is created to construct it; the
                                    // service is then added to becomeExpertItem.
                                    BecomeExpertItem.Service service =  (new BecomeExpertItem()).new Service("",
                                            becomeExertJson.getString("service_title"+i),
                                            becomeExertJson.getString("service_details"+i),
                                            becomeExertJson.getString("service_hour_count"+i),
                                            becomeExertJson.getString("service_price"+i));
                                    becomeExpertItem.addServices(service);
                                }
                            }

                            // The application is stored before its status is mapped, so it is
                            // cached whatever the status is.
                            AppUtil.getInstance().setBecomeExpertItem(becomeExpertItem);
                            // reviewing maps to 1, approved to 2 and rejected to 3. Any other
                            // status string leaves the check value as it was before this call.
                            if(becomeExpertItem.getStatus().equals("reviewing")){
                                AppUtil.getInstance().setCheckBecomeExpert(1);
                            }else if(becomeExpertItem.getStatus().equals("approved")){
                                AppUtil.getInstance().setCheckBecomeExpert(2);
                            }else if(becomeExpertItem.getStatus().equals("rejected")){
                                AppUtil.getInstance().setCheckBecomeExpert(3);
                            }
                        }
                        Log.i(LOG_TAG,resul);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String resul) {
                // Non-empty failure text is parsed and logged; a parse error is only printed, and
                // nothing in AppUtil is changed.
                if(resul != null && !resul.equals("")){
                    try {
                        JSONObject jsonOb = new JSONObject(resul);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(LOG_TAG,resul);
                }
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // heightAVe is the distance the app bar can collapse before only the toolbar remains.
        // verticalOffset runs from 0 down to -heightAVe, so offset/(-heightAVe) goes from 0 to 1.
        int heightAVe = appBarLayout.getHeight() - toolbar.getHeight();
        // Alpha rises from 0 to 255 over the collapse. Multiplying before dividing keeps integer
        // precision. For a 600 px bar and a 150 px toolbar, heightAVe is 450, and an offset of
        // -225 gives 255*-225/-450 = 127.
        toolbar.setBackgroundColor(Color.argb(255 * (verticalOffset) / (-heightAVe), 169, 145, 206));
        // Text moves from (169,145,206) toward white: each channel adds its gap to 255 times the
        // fraction. At offset -225 of 450 this gives (212,200,230), and fully collapsed it gives
        // (255,255,255).
        toolbartext.setTextColor(Color.argb(255, (86 * (verticalOffset) / (-heightAVe)) + 169, (110 * (verticalOffset) / (-heightAVe)) + 145, (49 * (verticalOffset) / (-heightAVe)) + 206));
        // The first menu icon is tinted with the same colour as the title text, so the two always
        // match.
        toolbar.getMenu().getItem(0).getIcon().setColorFilter(Color.argb(255, (86 * (verticalOffset) / (-heightAVe)) + 169, (110 * (verticalOffset) / (-heightAVe)) + 145, (49 * (verticalOffset) / (-heightAVe)) + 206), PorterDuff.Mode.SRC_ATOP);
        // The stored fraction runs from 0 when expanded to 1 once the bar is fully collapsed.
        AppUtil.getInstance().setPercentScrollView((float) (verticalOffset) / (-heightAVe));
    }

    @Override
    public void onStart() {
        // The toolbar starts fully transparent. onResume, which runs after onStart, then reapplies
        // the stored scroll fraction.
        super.onStart();

        toolbar.setBackgroundColor(Color.argb(0, 169, 145, 206));

        // Registering here makes every app bar movement after start drive onOffsetChanged.
        appBar.addOnOffsetChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests are started on every resume, so the profile and the application status are
        // reloaded each time the screen returns.
        checkData();
        getData();
        // Rebuilds the colours from the float fraction stored by onOffsetChanged, using the same
        // formulas in float form. A fraction of 0.5 gives alpha 127 and text (212,200,230), which
        // matches the collapsed state left on screen.
        toolbar.setBackgroundColor(Color.argb((int) (255f * AppUtil.getInstance().getPercentScrollView()), 169, 145, 206));
        toolbartext.setTextColor(Color.argb(255, (int) (86f * AppUtil.getInstance().getPercentScrollView() + 169), (int) (110f * AppUtil.getInstance().getPercentScrollView() + 145), (int) (49f * AppUtil.getInstance().getPercentScrollView() + 206)));
        toolbar.getMenu().getItem(0).getIcon().setColorFilter(Color.argb(255, (int) (86f * AppUtil.getInstance().getPercentScrollView() + 169), (int) (110f * AppUtil.getInstance().getPercentScrollView() + 145), (int) (49f * AppUtil.getInstance().getPercentScrollView() + 206)), PorterDuff.Mode.SRC_ATOP);
    }

}
