/*
 * Shows one expert's profile inside ExpertActivity and handles its actions: the header, skill
 * tags, services, ratings and followers, plus liking the expert, sharing the profile to WeChat,
 * starting a booking and paging through more reviews. onCreateView runs initWiget, which measures
 * the screen width, binds the views and starts the first review prefetch. It then runs getData,
 * which either renders the detail cached in the AppUtil singleton or requests it and passes the
 * parsed result to initView. Every request goes through AccountAsync with the same form fields
 * (function name, the viewer's uid and token, the expert id) and reports back through Delegate
 * callbacks. State is shared through AppUtil: the expert id, the cached detail, refresh flags, the
 * prefetched review page and the chosen service index. The width, like, popup and share-link
 * fields on this instance are shared across its methods.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.Activity_List_Folowed;
import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.obnotra.apps.wepeers.adapters.AdapterListExpert;
import com.obnotra.apps.wepeers.adapters.AdapterListServiceExpert;
import com.obnotra.apps.wepeers.adapters.AdapterListUserRates;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.DateHelper;
import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.common.UtilHelper;
import com.obnotra.apps.wepeers.objects.CheckExpertAvailabelItems;
import com.obnotra.apps.wepeers.objects.ExpertDetailItems;
import com.obnotra.apps.wepeers.viewhelper.MyButton;
import com.liaofu.R;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Profile extends Fragment {
    private ImageView cover;
    private RelativeLayout reProfileCool;
    private LinearLayout lineTag1;
    private LinearLayout lineTag2;

    /**
     * Static so code outside this instance can reach the add-book confirm button. It is reassigned
     * by every showPopupAddBook call and outlives this fragment's views, hence the check in
     * onDestroyView.
     */
    public static Button bottomV;

    @Override
    public void onDestroyView() {
        // Clears the static button only when its context is this fragment's host activity, so a
        // button inflated under another ExpertActivity is left in place when these views are
        // destroyed.
        if (bottomV != null && bottomV.getContext() == parent) {
            bottomV = null;
        }
        super.onDestroyView();
    }

    private ListView proAdapListView;
    private ImageView imgIcon_back;
    private MyButton proBtViewMore;

    private TextView proName;
    private RoundedImageView imgAvatar;
    private TextView proJobTitle;
    private TextView proAvailabelTimer;
    private TextView proFlowCount;
    private ImageView proBtAddFavorite;
    private TextView proTextBlock3Title2;
    private TextView proTextBlock3Title;
    private LinearLayout lnAboutExpert;
    private LinearLayout lnAboutShadow;

    private RelativeLayout topBanner;

    private LinearLayout listFollowers;

    private LinearLayout lnLvService;

    private ListView lvService;

    private LinearLayout lnLvCustomer;

    private Button txtChatBottomTitle;
    private TextView proTxtTimeMeeting;

    private ImageView shareBt;
    private ImageView proImgRate;
    private TextView proSkillMajor;
    private TextView proSkillField;
    private TextView proTxtTimeMeetingDetail;
    private TextView proTxtLocationMeeting;
    private TextView proTxtLocationMeetingDetail;
    private ScrollView scrollView;

    /**
     * Holds whichever popup was shown last: share sheet, like lock screen or add-book list. The
     * alphaView handlers and the like callbacks dismiss through this field, so showing another
     * popup in between changes which one they close.
     */
    public PopupWindow popupWindow;
    /**
     * Mirrors the server's liked value, where "1" means liked. It picks the add or delete request
     * and the lock-screen layout. initView only ever sets it to true, while the like callback
     * flips it both ways.
     */
    public boolean liked = false;
    private AdapterListExpert adapter;
    private ExpertActivity parent;
    /**
     * Set from getUrlLink's response and read by both WeChat share handlers when tapped. Together
     * with slogan, it stays null until the first share-link response arrives.
     */
    public String url;
    /**
     * Screen width in pixels, set in initWiget. Every size in initView and viewListFollowed is
     * derived from it, so initWiget must run before either of them.
     */
    private int width;
    public String slogan;
    /**
     * Shared by getData, getUrlLink and getBookListService. Each call replaces it, and each
     * callback dismisses whatever dialog the field holds at that moment.
     */
    public ProgressDialog pd;
    private static String LOG_TAG = Frag_Profile.class.getSimpleName();
    public AdapterListUserRates adapterListUserRates;
    /**
     * True while a like or unlike request is outstanding, so further taps on the heart send
     * nothing. Both callbacks reset it to false.
     */
    public boolean inProgress = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_profile, container, false);
        // The host must be ExpertActivity, because later code uses its bottom bar, popup field,
        // WeChat api object and fragment switching.
        parent = (ExpertActivity) getActivity();
        // initWiget must come before getData, since it sets width and binds every view that
        // initView fills.
        initWiget(view);
        getData();
        return view;
    }

    public void initWiget(View v) {
        // Hides the activity's bottom bar while the profile is shown.
        parent.hidenAndShowBottomBar(false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        AppUtil.getInstance().setHeight(displaymetrics.heightPixels);
        scrollView = (ScrollView) v.findViewById(R.id.scrollExpert);
        reProfileCool = (RelativeLayout) v.findViewById(R.id.reProfileCool);
        // The header height is two thirds of the screen width: a 1080 px wide screen gives a 720
        // px banner. initView resizes the cover image to the same 1080 × 720.
        reProfileCool.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width*2/3));
        lineTag1 = (LinearLayout) v.findViewById(R.id.lineTag1);
        lineTag2 = (LinearLayout) v.findViewById(R.id.lineTag2);
        lnAboutShadow = (LinearLayout) v.findViewById(R.id.lnAboutShadow);
        txtChatBottomTitle = (Button) v.findViewById(R.id.txtChatBottomTitle);
        lvService = (ListView) v.findViewById(R.id.lvService);
        shareBt = (ImageView) v.findViewById(R.id.shareBt);
        listFollowers = (LinearLayout) v.findViewById(R.id.listFollowers);
        lnLvService = (LinearLayout) v.findViewById(R.id.lnLvService);

        topBanner = (RelativeLayout) v.findViewById(R.id.topBanner);
        cover = (ImageView) v.findViewById(R.id.cover);
        proTextBlock3Title = (TextView) v.findViewById(R.id.proTextBlock3Title);
        proBtViewMore = (MyButton) v.findViewById(R.id.proBtViewMore);
        proAdapListView = (ListView) v.findViewById(R.id.proAdapListView);
        imgIcon_back = (ImageView) v.findViewById(R.id.imgBackPress);

        proName = (TextView) v.findViewById(R.id.proName);
        imgAvatar = (RoundedImageView) v.findViewById(R.id.proAvatar);

        proJobTitle = (TextView) v.findViewById(R.id.proJobTitle);
        proAvailabelTimer = (TextView) v.findViewById(R.id.proAvailabelTimer);
        proFlowCount = (TextView) v.findViewById(R.id.proFlowCount);
        proBtAddFavorite = (ImageView) v.findViewById(R.id.proBtAddFavorite);

        proTextBlock3Title2 = (TextView) v.findViewById(R.id.proTextBlock3Title2);
        lnAboutExpert = (LinearLayout) v.findViewById(R.id.lnAboutExpert);
        proTxtTimeMeeting = (TextView) v.findViewById(R.id.proTxtTimeMeeting);
        proTxtTimeMeetingDetail = (TextView) v.findViewById(R.id.proTxtTimeMeetingDetail);
        proTxtLocationMeeting = (TextView) v.findViewById(R.id.proTxtLocationMeeting);
        proTxtLocationMeetingDetail = (TextView) v.findViewById(R.id.proTxtLocationMeetingDetail);


        imgIcon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back through the activity and hides the booking button.
                parent.onBackPressed();
                txtChatBottomTitle.setVisibility(View.GONE);
            }
        });
        shareBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(topBanner);
            }
        });
        // Prefetches review page 2 right away, before the detail has arrived, so View More already
        // has a page staged when it is first tapped.
        getLoadMore();
        txtChatBottomTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Booking first asks the server which services are available; the popup opens from
                // that response.
                getBookListService();
            }
        });
    }

    /**
     * Renders the cached detail without a request unless the update flag is set or nothing is
     * cached. Otherwise it fetches the expert whose id is stored in AppUtil. With no usable cache
     * and an empty or null expert id, nothing happens.
     */
    public void getData() {

        String uid = AppUtil.getInstance().getIdExpertProfile();
        if (!AppUtil.getInstance().isCheckDataProfileUpdate() && AppUtil.getInstance().getExpertDetailItems() != null) {
            initView(AppUtil.getInstance().getExpertDetailItems());
        } else if (uid != null && !uid.equals("")) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            pd = new ProgressDialog(parent);
            pd.setMessage("载入");
            pd.setCancelable(true);
            pd.show();
            // The request body is the function name, the current user's uid and access token, and
            // the id of the expert being viewed.
            nameValuePairs
                    .add(new BasicNameValuePair("function", "get_expert_detail"));
            nameValuePairs
                    .add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
            nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance()
                    .getAccessToken()));
            nameValuePairs.add(new BasicNameValuePair("expert_id", uid));
            new AccountAsync(parent, new Delegate() {

                @Override
                public void onSuccess(String resul) {

                    pd.dismiss();
                    Log.i(LOG_TAG, resul);

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(resul);
                        // Only the first element of the data array is read.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        APIHelper jsonO = new APIHelper(jsonArray.getJSONObject(0));
                        // pushDataToObject also stores the parsed detail in AppUtil, which is what
                        // getData's cached branch renders next time.
                        initView(pushDataToObject(jsonO));
                        AppUtil.getInstance().setExpertChange(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail(String resul) {

                    pd.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(resul);
                        // Shows the server's msg field as a toast; a body that is not JSON or
                        // lacks msg is only logged as a stack trace.
                        Toast.makeText(parent, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        Log.e(LOG_TAG, resul);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, AppUtil.getInstance().getUrlAPI(), nameValuePairs).execute();
        }
    }

    public void initView(ExpertDetailItems expertDetailItems) {

        // Publishes the service list to AppUtil before the screen is built.
        AppUtil.getInstance().setListServices(expertDetailItems.getSevice());

        // The tag rows are emptied first because initView can run again, for example after a like
        // toggle refreshes the detail. Without this, the skill tags would be added a second time.
        lineTag2.removeAllViews();
        lineTag1.removeAllViews();
        // The about block and its shadow are full width by a third of the width: 1080 × 360 on a
        // 1080 px screen.
        lnAboutExpert.setLayoutParams(new RelativeLayout.LayoutParams(width, width / 3));
        lnAboutShadow.setLayoutParams(new RelativeLayout.LayoutParams(width, width / 3));
        Log.e(LOG_TAG, "Height = " + width / 5);
        // The avatar side is width / 6.5, truncated to int, so 1080 gives 166 px. Its left margin
        // is width / 20 (54 px) and its top margin is width / 3 (360 px).
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width / 6.5), (int) (width / 6.5));
        params.setMargins(width / 20, width / 3, 0, 0);
        imgAvatar.setLayoutParams(params);
        Picasso.with(parent).load(Uri.parse(expertDetailItems.getAvatar()))
                .into(imgAvatar);
        proName.setText(expertDetailItems.getName());

        // An empty job title falls back to a fixed placeholder text.
        if (!expertDetailItems.getTitleJob().equals("")) {
            proJobTitle.setText(expertDetailItems.getTitleJob());
        } else {
            proJobTitle.setText("Job title");
        }
        // Viewing your own profile (your uid equals the expert's uid) disables the booking button
        // and greys it out.
        if (AppUtil.getInstance().getUid().equals(expertDetailItems.getuId())) {
            txtChatBottomTitle.setEnabled(false);
            txtChatBottomTitle.setBackgroundColor(parent.getResources().getColor(R.color.bg_c9c9c9));
        } else {
            txtChatBottomTitle.setEnabled(true);
        }
        proTextBlock3Title.setText(expertDetailItems.getName());
        proTextBlock3Title2.setText(expertDetailItems.getIntroduction());
        proAvailabelTimer.setText("本周可约 " + expertDetailItems.getAvailableTime() + " 次");
        proFlowCount.setText(expertDetailItems.getFlowCount() + " 人关注");
        proTxtTimeMeetingDetail.setText("" + expertDetailItems.getMeetingTime());
        proTxtLocationMeetingDetail.setText("" + expertDetailItems.getMeetingLocation());

        // The rating list starts with the ratings embedded in the detail response. View More
        // appends pages fetched by getLoadMore.
        adapterListUserRates = new AdapterListUserRates(parent, expertDetailItems.getUserRates(), width);
        proAdapListView.setAdapter(adapterListUserRates);
        adapterListUserRates.notifyDataSetChanged();
        UtilHelper.getListViewSize(proAdapListView, 45);
        // Each tap appends the page staged by the previous getLoadMore call, then requests the
        // next one. For example, the first tap adds page 2 and requests page 3. If the previous
        // request failed, the staged list is whatever AppUtil held before.
        proBtViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterListUserRates.getListData().addAll(AppUtil.getInstance().getListRateMoreLocalSave());
                adapterListUserRates.notifyDataSetChanged();
                UtilHelper.getListViewSize(proAdapListView, 45);
                getLoadMore();
            }
        });
        // The services list gets its own adapter built from the same service list stored in
        // AppUtil above.
        AdapterListServiceExpert adapterListService = new AdapterListServiceExpert(parent, expertDetailItems.getSevice(), width);
        lvService.setAdapter(adapterListService);
        adapterListService.notifyDataSetChanged();
        UtilHelper.getListViewSize(lvService, 0);

        // The heart icon and the liked flag follow the server's liked string. Any value other than
        // "1" shows the white heart but leaves liked unchanged.
        if (expertDetailItems.getLike().equals("1")) {
            this.liked = true;
            proBtAddFavorite.setImageResource(R.drawable.heart_already);
        } else {
            proBtAddFavorite.setImageResource(R.drawable.heart_white);

        }
        viewListFollowed(expertDetailItems.getFlower(), expertDetailItems.getFlowCount());
        // Captured so the click handler sends the id of the detail this view was built from.
        final String uidExpert = expertDetailItems.getuId();
        proBtAddFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request is pending or when the expert id is null or empty.
                if (!inProgress && uidExpert != null && !uidExpert.equals("")) {
                    // The full-screen lock popup is shown before the request and becomes
                    // popupWindow, which both callbacks dismiss.
                    showPopupLikeLockScreen(topBanner);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The current liked value decides the request: liked sends
                    // delete_favourite_expert, otherwise add_favourite_expert.
                    if (liked) {
                        nameValuePairs.add(new BasicNameValuePair(
                                "function", "delete_favourite_expert"));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair(
                                "function", "add_favourite_expert"));
                    }
                    nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
                    nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance()
                            .getAccessToken()));
                    nameValuePairs.add(new BasicNameValuePair("expert_id", uidExpert));
                    inProgress = true;
                    new AccountAsync(parent, new Delegate() {

                        @Override
                        public void onSuccess(String resul) {
                            Log.i(LOG_TAG, resul);
                            Frag_Profile.this.popupWindow.dismiss();
                            // Marks profile and list data stale, then calls getData, which takes
                            // its network branch because the update flag is now true. The
                            // refreshed render reapplies the heart from the server's liked value.
                            AppUtil.getInstance().setCheckDataProfileListExpert(true);
                            AppUtil.getInstance().setCheckDataProfileUpdate(true);
                            getData();
                            try {
                                // Flips the icon and the flag relative to their state before the
                                // request.
                                if (!liked) {
                                    proBtAddFavorite.setImageResource(R.drawable.heart_already);
                                    liked = true;
                                } else {
                                    proBtAddFavorite.setImageResource(R.drawable.heart_white);
                                    liked = false;
                                }

                                Log.e(LOG_TAG, resul);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            inProgress = false;
                        }

                        @Override
                        public void onFail(String resul) {
                            // On failure only the popup and the guard are reset, so liked and the
                            // icon keep their previous state.
                            Frag_Profile.this.popupWindow.dismiss();
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(resul);
                                Log.e(LOG_TAG, resul);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            inProgress = false;
                        }
                    }, AppUtil.getInstance().getUrlAPI(), nameValuePairs).execute();
                }
            }
        });


        proAvailabelTimer.setText("本周可约 " + expertDetailItems.getAvailableTime() + " 次");

        // The cover loads only when its URL is non-empty, resized to width × 2/3 to match the
        // banner set in initWiget.
        if (!expertDetailItems.getCover().equals("")) {
            Picasso.with(parent).load(Uri.parse(expertDetailItems.getCover())).resize(width, width * 2 / 3).into(cover);
        }
        // Skill field tags are built only when skill major tags exist. Both rows are filled from
        // last to first, so majors [A, B, C] appear as C B A. All tags share one LayoutParams
        // instance with fixed pixel margins.
        if (expertDetailItems.getSkillMajor() != null && expertDetailItems.getSkillMajor().size() > 0) {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params1.setMargins(10, 5, 20, 5);
            for (int i = expertDetailItems.getSkillMajor().size() - 1; i >= 0; i--) {
                TextView tag1 = new TextView(parent);
                tag1.setGravity(Gravity.CENTER_VERTICAL);
                tag1.setPadding(10, 2, 10, 2);
                tag1.setTextColor(Color.WHITE);
                tag1.setTextSize(12);
                tag1.setLayoutParams(params1);
                tag1.setBackgroundResource(R.drawable.border_your_profile);
                tag1.setText(expertDetailItems.getSkillMajor().get(i));
                lineTag1.addView(tag1);

            }
            for (int i = expertDetailItems.getSkillField().size() - 1; i >= 0; i--) {
                TextView tag1 = new TextView(parent);
                tag1.setGravity(Gravity.CENTER_VERTICAL);
                tag1.setPadding(10, 2, 10, 2);
                tag1.setLayoutParams(params1);
                tag1.setTextColor(Color.WHITE);
                tag1.setTextSize(12);
                tag1.setBackgroundResource(R.drawable.border_your_profile);
                tag1.setText(expertDetailItems.getSkillField().get(i));
                lineTag2.addView(tag1);
            }
        }

        // Returns focus and the scroll position to the top after the content is rebuilt.
        topBanner.requestFocus();
        scrollView.requestFocus(ScrollView.FOCUS_UP);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Shows at most six follower avatars, indices 0 to 5. Index 6 ends the loop with a "+n" badge,
     * where n is the total follower count minus six. For example, followCount 10 with eight
     * followers returned gives six avatars and then "+4". With six or fewer entries no badge is
     * made. When n ≤ 0 the badge is dropped, but the loop still stops.
     */
    public void viewListFollowed(List<ExpertDetailItems.User> follows, int followCount) {
        // Avatars are width / 8 square, which is 135 px on a 1080 px screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 8,
                width / 8);
        Log.i(LOG_TAG + " size screen", "" + width);
        // Emptied first so that repeated renders replace the avatars instead of adding to them.
        listFollowers.removeAllViews();
        for (int i = 0; i < follows.size(); i++) {
            if (i != 6) {
                RoundedImageView roundedImageView = new RoundedImageView(parent);
                roundedImageView
                        .setLayoutParams(params);
                // An empty avatar URL shows the bundled default image instead of loading.
                if (!follows.get(i)
                        .getAvatar().equals("")) {
                    Picasso.with(parent)
                            .load(Uri.parse(follows.get(i).getAvatar())) // remote
                            // url
                            .into(roundedImageView);
                } else {
                    roundedImageView
                            .setImageResource(R.drawable.default_no_avatar);
                }
                listFollowers
                        .addView(roundedImageView);
            } else {
                TextView textView = new TextView(parent);
                int count = followCount - 6;
                textView.setText("+" + count);
                // The badge is width / 10 square (108 px) with width / 35 top and left padding,
                // which truncates to 30 px.
                textView.setLayoutParams(new LinearLayout.LayoutParams(width / 10,
                        width / 10));
                textView.setPadding(width / 35, width / 35, 0, 0);
                Log.e("Padding: ", "" + width / 35);
                textView.setBackgroundResource(R.drawable.rounded_bg);
                textView.setTextColor(Color.WHITE);
                if (count > 0) {
                    listFollowers.addView(textView);

                }
                break;
            }
        }
        // Tapping anywhere on the follower row opens Activity_List_Folowed without extras.
        listFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.startActivity(new Intent(parent, Activity_List_Folowed.class));
            }
        });
    }

    /**
     * Copies the expert JSON from the API into a new ExpertDetailItems. All parsing sits in one
     * try, so a missing or mistyped key stops it at that point. Fields read before the failure
     * keep their values, later ones keep the object's defaults, and the partial object is still
     * cached and returned.
     */
    public ExpertDetailItems pushDataToObject(APIHelper jsonObject) {
        ExpertDetailItems expertDetailItems = new ExpertDetailItems();

        try {
            // Also records the current user's type from the nested current_user object.
            AppUtil.getInstance().setUserType(jsonObject.getJSONObject("current_user").getString("user_type"));
            expertDetailItems.setuId(jsonObject.getString("uid"));
            expertDetailItems.setName(jsonObject.getString("name"));
            expertDetailItems.setShowName(jsonObject.getString("username"));
            expertDetailItems.setTitleJob(jsonObject.getString("job_title"));
            expertDetailItems.setAvatar(jsonObject.getString("avatar"));
            expertDetailItems.setAvailableTime(jsonObject.getInt("available_times"));
            expertDetailItems.setFlowCount(jsonObject.getInt("follower_count"));
            expertDetailItems.setMeetingLocation(jsonObject.getString("meeting_location"));
            expertDetailItems.setMeetingLocationDetail(jsonObject.getString("meeting_location_detail"));
            expertDetailItems.setMeetingTime(jsonObject.getString("meeting_time"));
            expertDetailItems.setMeetingTimeDetail(jsonObject.getString("meeting_time_detail"));
            expertDetailItems
                    .setIntroduction(jsonObject.getString("introduction"));
            expertDetailItems.setCover(jsonObject.getString("cover"));
            expertDetailItems.setLike(jsonObject.getString("liked"));
            int i;
            // skill_tags is read by position: element 0 holds the majors and element 1 the fields.
            // Each has a value array of objects whose own value string is the tag text.
            JSONArray jsonSkillMajor = jsonObject.getJSONArray("skill_tags").getJSONObject(0).getJSONArray("value");
            for (i = 0; i < jsonSkillMajor.length(); i++) {

                expertDetailItems.addSkillMajor(jsonSkillMajor.getJSONObject(i).getString("value"));
            }
            JSONArray jsonSkillField = jsonObject.getJSONArray("skill_tags").getJSONObject(1).getJSONArray("value");
            for (i = 0; i < jsonSkillField.length(); i++) {

                expertDetailItems.addSkillFiel(jsonSkillField.getJSONObject(i).getString("value"));
            }
            JSONArray jsonServices = jsonObject.getJSONArray("services");
            for (i = 0; i < jsonServices.length(); i++) {
                APIHelper jsonService = new APIHelper(jsonServices.getJSONObject(i));
                // Ten service strings are passed in the order the API keys are read, including
                // both the listed and the actual fee.
                expertDetailItems.addService(jsonService.getString("service_id"), jsonService.getString("job_title"),
                        jsonService.getString("service_title"), jsonService.getString("service_description"), jsonService.getString("service_hour"),
                        jsonService.getString("service_fee"), jsonService.getString("actual_service_fee"), jsonService.getString("available"),
                        jsonService.getString("average_rating"), jsonService.getString("count_rating"));
            }
            JSONArray jsonUserRates = jsonObject.getJSONArray("user_rating");
            for (i = 0; i < jsonUserRates.length(); i++) {
                APIHelper jsonUserRate = new APIHelper(jsonUserRates.getJSONObject(i));
                // Each rating flattens its nested rater object into the same call, so a rating
                // without a rater stops all parsing after it.
                expertDetailItems.addUserRater(jsonUserRate.getString("id"), jsonUserRate.getString("rate_point"), jsonUserRate.getString("rate_date"),
                        jsonUserRate.getString("service_title"), jsonUserRate.getString("comment"), jsonUserRate.getJSONObject("rater").getString("id"),
                        jsonUserRate.getJSONObject("rater").getString("username"), jsonUserRate.getJSONObject("rater").getString("showName"),
                        jsonUserRate.getJSONObject("rater").getString("avatar"), jsonUserRate.getJSONObject("rater").getString("job_title"),
                        jsonUserRate.getJSONObject("rater").getString("user_type"));
            }
            JSONArray jsonFolows = jsonObject.getJSONArray("followers");
            for (i = 0; i < jsonFolows.length(); i++) {
                expertDetailItems.addFlower(jsonFolows.getJSONObject(i).getString("id"), jsonFolows.getJSONObject(i).getString("username"),
                        jsonFolows.getJSONObject(i).getString("showName"), jsonFolows.getJSONObject(i).getString("avatar"),
                        jsonFolows.getJSONObject(i).getString("job_title"), jsonFolows.getJSONObject(i).getString("user_type"));           }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is cached in AppUtil even when parsing stopped part way.
        AppUtil.getInstance().setExpertChange(false);
        AppUtil.getInstance().setExpertDetailItems(expertDetailItems);
        return expertDetailItems;
    }

    /**
     * Fetches the share link and slogan for the current expert into url and slogan. Nothing is
     * displayed on success; the share handlers read the fields later. Without an expert id no
     * request is made.
     */
    public void getUrlLink() {
        String uid = AppUtil.getInstance().getIdExpertProfile();
        if (uid != null && !uid.equals("")) {
            pd = new ProgressDialog(parent);
            pd.setMessage("载入");
            pd.setCanceledOnTouchOutside(true);
            pd.show();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(
                    "function", "get_expert_share_link"));
            nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
            nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance()
                    .getAccessToken()));
            nameValuePairs.add(new BasicNameValuePair("expert_id", uid));
            new AccountAsync(parent, new Delegate() {
                @Override
                public void onSuccess(String resul) {
                    pd.dismiss();
                    Log.i(LOG_TAG, resul);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(resul);
                        JSONObject jO = jsonObject.getJSONObject("data");
                        // A response without url or slogan leaves whatever the fields held before.
                        url = jO.getString("url");
                        slogan = jO.getString("slogan");

                        Log.e(LOG_TAG, url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String resul) {

                    pd.dismiss();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(resul);
                        Toast.makeText(parent, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        Log.e(LOG_TAG, resul);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }, AppUtil.getInstance().getUrlAPI(), nameValuePairs).execute();
        }
    }

    /**
     * Starts the share-link request and opens the share sheet at the same moment. A share tapped
     * before the response arrives uses the url and slogan left from an earlier request, or null.
     */
    public void showPopup(View bt) {
        LayoutInflater layoutInflater = (LayoutInflater) parent
                .getSystemService(parent.LAYOUT_INFLATER_SERVICE);


        View popupView = layoutInflater.inflate(R.layout.dialog_share, null);
        getUrlLink();
        popupWindow = new PopupWindow(popupView,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupView.findViewById(R.id.alphaView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The translucent area around the sheet closes it.
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.shareLnWeChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat chat share downloads the expert's avatar off the main thread through
                // DateHelper.getBitmapFromURL. The message is built in onPostExecute, using the
                // bitmap as the thumbnail when the download returned one.
                AsyncTask<String, Void, Bitmap> t = new AsyncTask<String, Void, Bitmap>() {
                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);

                        WXWebpageObject webpage = new WXWebpageObject();

                        Log.i(LOG_TAG, "" + url);
                        // Without a url, no link is set on the webpage object.
                        if (url != null && !url.equals("")) {
                            Log.i(LOG_TAG, url);
                            webpage.webpageUrl = url;
                        }
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = slogan;
                        // When the cached detail has at least one service, the first service
                        // title becomes the description.
                        if (!AppUtil.getInstance().getExpertDetailItems().getSevice().isEmpty()) {
                            msg.description = AppUtil.getInstance().getExpertDetailItems().getSevice().get(0).getServiceTitle();
                        }

                        if (bitmap != null) {
                            msg.setThumbImage(bitmap);
                        } else {
                            Log.e(LOG_TAG, "Bitmap is null " + AppUtil.getInstance().getExpertDetailItems().getAvatar());
                        }
                        // Sent to the chat scene through the activity's api object.
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        parent.api.sendReq(req);
                    }

                    @Override
                    protected Bitmap doInBackground(String... imageURL) {

                        Log.e(LOG_TAG, "src = " + imageURL[0]);
                        return DateHelper.getBitmapFromURL(imageURL[0]);
                    }
                };
                // The avatar URL comes from the cached detail in AppUtil, so the cache must
                // already be filled.
                t.execute(AppUtil.getInstance().getExpertDetailItems().getAvatar());

            }
        });
        popupView.findViewById(R.id.shareLnWeMoment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Moments share builds the same message synchronously. It uses the bundled app
                // icon as the thumbnail and sends to the timeline scene.
                WXWebpageObject webpage = new WXWebpageObject();
                Log.i(LOG_TAG, "" + url);
                if (url != null && !url.equals("")) {
                    Log.i(LOG_TAG, url);
                    webpage.webpageUrl = url;
                }
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = slogan;
                if (!AppUtil.getInstance().getExpertDetailItems().getSevice().isEmpty()) {
                    msg.description = AppUtil.getInstance().getExpertDetailItems().getSevice().get(0).getServiceTitle();
                }
                msg.setThumbImage(BitmapFactory.decodeResource(parent.getResources(), R.drawable.app_icon));
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                parent.api.sendReq(req);
            }
        });
        // The activity keeps a reference too, so it can reach the open popup.
        parent.popupWindow = popupWindow;
        popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
        // Shown centred over the anchor, shifted down by half the anchor's height.
        popupWindow.showAtLocation(bt, Gravity.CENTER, 0, bt.getHeight() / 2);
    }

    /**
     * Shows a full-screen popup with the like or unlike layout, chosen by liked before the toggle.
     * It has no dismiss handler of its own; the like request callbacks close it through
     * popupWindow.
     */
    public void showPopupLikeLockScreen(View bt) {
        LayoutInflater layoutInflater = (LayoutInflater) parent
                .getSystemService(parent.LAYOUT_INFLATER_SERVICE);
        View popupView;
        if (!liked) {
            popupView = layoutInflater.inflate(R.layout.dialog_lockscreen_like, null);

        } else {
            popupView = layoutInflater.inflate(R.layout.dialog_lockscreen_dislike, null);
        }
        // create the popup window
        popupWindow = new PopupWindow(popupView,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // show the popup window
        popupWindow.showAtLocation(bt, Gravity.CENTER, 0, bt.getHeight() / 2);
    }

    /**
     * Lets the user pick one of the services returned by check_expert_available. The selected
     * index lives in AppUtil and is reset to -1 here, and the confirm button starts grey. A
     * confirm tap does nothing until that index changes. On confirm, the chosen service is stored
     * in AppUtil and the activity switches to Frag_Infor_Add_Book.
     */
    public void showPopupAddBook(View bt, final CheckExpertAvailabelItems checkExpertAvailabelItems) {
        LayoutInflater layoutInflater = (LayoutInflater) parent
                .getSystemService(parent.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dialog_add_book, null);
        bottomV = (Button) popupView.findViewById(R.id.dialogBtAddBook);
        ListView view1 = (ListView) popupView.findViewById(R.id.dialogLv);

        AppUtil.getInstance().setIndexCheckService(-1);
        bottomV.setBackgroundColor(parent.getResources().getColor(R.color.txt_color_9e));
        bottomV.setClickable(false);
        popupWindow = new PopupWindow(popupView,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        popupView.findViewById(R.id.alphaView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.dialogBtAddBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.getInstance().getIndexCheckService() != -1) {
                    popupWindow.dismiss();
                    // The stored index is used directly on the service list, so it must lie within
                    // that list's range.
                    AppUtil.getInstance().setServiceChoiced(checkExpertAvailabelItems.getListService().get(AppUtil.getInstance().getIndexCheckService()));
                    parent.changeFragNotSaveFrag(new Frag_Infor_Add_Book());
                }
            }
        });
        parent.popupWindow = popupWindow;
        popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
        popupWindow.showAtLocation(bt, Gravity.CENTER, 0, bt.getHeight() / 2);

    }

    public void authorWeibo() {
    }

    /**
     * Appends the current time in milliseconds to the type: "webpage" at 1234 ms gives
     * "webpage1234", and a null type gives just "1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Asks the server which of the expert's services are available. On success it always opens the
     * booking popup, even when parsing stopped part way; the items then hold only the services
     * read before the error. On failure the dialog closes with no popup and no toast.
     */
    public void getBookListService() {
        String uid = AppUtil.getInstance().getIdExpertProfile();
        if (uid != null && !uid.equals("")) {
            pd = new ProgressDialog(parent);
            pd.setMessage("载入");
            pd.setCanceledOnTouchOutside(true);
            pd.show();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(
                    "function", "check_expert_available"));
            nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
            nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance()
                    .getAccessToken()));
            nameValuePairs.add(new BasicNameValuePair("expert_id", uid));
            new AccountAsync(parent, new Delegate() {
                @Override
                public void onSuccess(String resul) {
                    pd.dismiss();
                    CheckExpertAvailabelItems checkExpertAvailabelItems = new CheckExpertAvailabelItems();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(resul);
                        JSONObject jO = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jO
                                .getJSONArray("services");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each available service is added with its id, job title, title,
                            // description, fee and availability, plus an empty seventh value.
                            checkExpertAvailabelItems.setListService(jsonArray.getJSONObject(i).getString("service_id"),
                                    jsonArray.getJSONObject(i).getString("job_title"), jsonArray.getJSONObject(i).getString("service_title"), jsonArray.getJSONObject(i).getString("service_description"),
                                    jsonArray.getJSONObject(i).getString("service_fee"), jsonArray.getJSONObject(i).getString("available"), "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showPopupAddBook(topBanner, checkExpertAvailabelItems);
                }

                @Override
                public void onFail(String resul) {
                    JSONObject jsonObject;
                    pd.dismiss();
                    try {
                        jsonObject = new JSONObject(resul);
                        Log.e(LOG_TAG, resul);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, AppUtil.getInstance().getUrlAPI(), nameValuePairs).execute();
        }
    }

    /**
     * Reviews are requested two per page. Paging starts at page 2 and moves forward only through
     * getLoadMore.
     */
    private int page_count = 2;
    private int page_number = 2;

    /**
     * Prefetches one page ahead. The request is built with the current page_number, which is then
     * incremented at once, so successive calls ask for pages 2, 3, 4 and so on whatever the
     * responses are. The parsed page replaces AppUtil's staged list rather than adding to it. View
     * More is shown only when that page had entries.
     */
    public void getLoadMore() {
        // Uses its own local dialog, unlike the shared pd, so it is not affected when another
        // request replaces that field.
        final ProgressDialog pdl = new ProgressDialog(parent);
        pdl.setMessage("载入");
        pdl.setCancelable(true);
        pdl.show();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(
                "function", "get_more_expert_reviews"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance()
                .getAccessToken()));
        nameValuePairs.add(new BasicNameValuePair("expert_id", AppUtil.getInstance().getIdExpertProfile()));
        nameValuePairs.add(new BasicNameValuePair("page_count", "" + page_count));
        nameValuePairs.add(new BasicNameValuePair("page_number", "" + page_number));
        page_number++;
        new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                pdl.dismiss();
                Log.i(LOG_TAG, resul);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(resul);
                    JSONArray jsonUserRates = jsonObject.getJSONArray("data");
                    APIHelper jsonUserRate;
                    List<ExpertDetailItems.UserRate> userRates = new ArrayList<>();
                    for (int i = 0; i < jsonUserRates.length(); i++) {
                        jsonUserRate = new APIHelper(jsonUserRates.getJSONObject(i));
                        // UserRate is an inner class, so a new ExpertDetailItems is created only
                        // to supply its enclosing instance.
                        ExpertDetailItems.UserRate rate = (new ExpertDetailItems()).new UserRate(jsonUserRate.getString("id"), jsonUserRate.getString("rate_point"), jsonUserRate.getString("rate_date"),
                                jsonUserRate.getString("service_title"), jsonUserRate.getString("comment"), jsonUserRate.getJSONObject("rater").getString("id"),
                                jsonUserRate.getJSONObject("rater").getString("username"), jsonUserRate.getJSONObject("rater").getString("showName"),
                                jsonUserRate.getJSONObject("rater").getString("avatar"), jsonUserRate.getJSONObject("rater").getString("job_title"),
                                jsonUserRate.getJSONObject("rater").getString("user_type"));
                        userRates.add(rate);

                    }
                    // Staged for the next View More tap, which appends this list to the adapter.
                    AppUtil.getInstance().setListRateMoreLocalSave(userRates);
                    if (userRates.size() > 0) {
                        proBtViewMore.setVisibility(View.VISIBLE);
                    } else {
                        proBtViewMore.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String resul) {

                pdl.dismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(resul);
                    Toast.makeText(parent, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    Log.e(LOG_TAG, resul);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs).execute();
    }

}
