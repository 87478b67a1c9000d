/*
 * Shows an expert's profile screen and lets the user follow, share or book that expert. onCreate
 * registers the WeChat API, wires the views and calls getData, whose get_expert_detail response is
 * parsed by pushDataToObject into an ExpertDetailItems and then rendered by initView. Every server
 * call builds a name/value list of function, uid, token and expert_id (from
 * AppUtil.getIdExpertProfile), pushes an AccountAsync onto the AppUtil stack and then calls
 * startCallApi. Reviews page through get_more_expert_reviews: each page is prefetched into AppUtil
 * and only shown when "view more" is tapped. The collapsing app bar offset drives the toolbar
 * colours, and the fraction is kept in AppUtil so onResume can restore them.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.adapters.AdapaterDialogAddBook;
import com.obnotra.apps.wepeers.adapters.AdapterListExpert;
import com.obnotra.apps.wepeers.adapters.AdapterListServiceExpert;
import com.obnotra.apps.wepeers.adapters.AdapterListUserRates;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.DateHelper;
import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.common.Util;
import com.obnotra.apps.wepeers.common.UtilHelper;
import com.obnotra.apps.wepeers.fragments.Frag_ListExpert;
import com.obnotra.apps.wepeers.objects.CheckExpertAvailabelItems;
import com.obnotra.apps.wepeers.objects.ExpertDetailItems;
import com.obnotra.apps.wepeers.viewhelper.MyButton;
import com.liaofu.R;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the app bar's offset listener in onStart, so scrolling the header fades the
 * toolbar between transparent and a solid colour.
 */
@SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
public class DoctorDetailActivity extends ActionBarActivity implements
		AppBarLayout.OnOffsetChangedListener {
	private static String LOG_TAG = DoctorDetailActivity.class
			.getSimpleName();
	// Same object as this; anonymous listeners and callbacks use it as their Context and to reach
	// api and popupWindow.
	private DoctorDetailActivity parent;
	private ImageView imgBgBlur;
	private LinearLayout blockIntro;
	public TextView toolbartext;
	public Toolbar toolbar;
	private RoundedImageView imgAvatar;
	private CoordinatorLayout collapsingToolbarLayout;
	private AppBarLayout appBar;
    private ImageView proImgRate;
	private TextView proFlowCount, proName, proJobTitle, titleNameInfor,
			titleRate, txtInfor, txtTimeMeeting, txtTimeWeek;
	private ImageView imgIcon_back, icFollow;
	private LinearLayout lnFollow, lnTagView;
	private ListView lvService, listRate;
	private NestedScrollView scrollExpert;
	private TextView proBtViewMore;
	private TextView rating;
	private LinearLayout.LayoutParams params;
	private FragmentManager mFragmenManager;
	private AdapterListExpert adapter;
	public int height;
	// Holds whichever popup was shown last (share, follow overlay or booking). Each show method
	// overwrites it, so dismiss handlers act on the most recent one.
	public PopupWindow popupWindow;
	private int width;
	public AdapterListUserRates adapterListUserRates;
	private MyButton bt_login;
	public static Button bottomV;
	// share link
	public String url, slogan;
	private IWXAPI api;
	// Mirrors the server's liked flag ("1" means true) and decides whether a follow tap sends
	// delete_favourite_expert or add_favourite_expert. It is flipped after a successful request.
	public boolean liked = false;
	// True from the moment a follow request is queued until either of its callbacks runs.
	public boolean inProgress = false;
	private NestedScrollView scrollView;
	private View viewTran;
	public ProgressDialog pd;
	// Review paging: 3 reviews per page. page_number is the next page to ask for and starts at 2,
	// because the first reviews come in the detail response's user_rating array.
	private int page_count = 3, page_number = 2;

	// Order matters: the WeChat API must exist before the share buttons can send, and the views
	// must be found before getData's callback writes into them.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail_activity);
		parent = this;
		regToWx();
		initWiget();
		getData();
	}

	// wechat
	private void regToWx() {
		// The same app key is used to create and register the API, so later sendReq calls go
		// through this registered instance. It is also stored in AppUtil for use outside this
		// screen.
		api = WXAPIFactory.createWXAPI(this, getResources().getString(
				R.string.app_key_wechat), true);
		api.registerApp(getResources().getString(R.string.app_key_wechat));
		AppUtil.getInstance().setApiWechat(api);
	}

	// Looks up every view and caches the screen size: width sizes the square background image and
	// the adapters, height is the height of each popup. It also sets up the toolbar and starts the
	// first review prefetch.
	public void initWiget() {
		appBar = (AppBarLayout) findViewById(R.id.appBarLayout);
		mFragmenManager = getSupportFragmentManager();

		titleRate = (TextView) findViewById(R.id.titleRate);
		rating = (TextView) findViewById(R.id.rating);
		// Filled from the default display so width and height are in pixels of the whole screen.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		parent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		collapsingToolbarLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
		setSupportActionBar(toolbar);

		scrollExpert = (NestedScrollView) findViewById(R.id.scrollExpert);

		imgBgBlur = (ImageView) findViewById(R.id.imgBgBlur);
		blockIntro = (LinearLayout) findViewById(R.id.blockIntro);
		toolbartext = (TextView) findViewById(R.id.toolbartext);
		toolbartext.setText("医生详情");

		toolbar.setNavigationIcon(R.drawable.ic_back_selected);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The menu is inflated straight into the toolbar's own menu. onCreateOptionsMenu inflates
		// it again for the action bar, and both paths route mnShare to showPopup.
		getMenuInflater().inflate(R.menu.menu_doctor_detail, toolbar.getMenu());
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean isConsumed = true;
				switch (item.getItemId()) {
				case R.id.mnShare:
					showPopup(toolbar);
					break;
				default:
					isConsumed = false;
					break;
				}
				return isConsumed;
			}
		});

		viewTran = (View) findViewById(R.id.viewTran);

		// The screen height is published for other code that reads it from AppUtil.
		AppUtil.getInstance().setHeight(displaymetrics.heightPixels);
		imgAvatar = (RoundedImageView) findViewById(R.id.proAvatar);

		scrollView = (NestedScrollView) findViewById(R.id.scrollExpert);

		proFlowCount = (TextView) findViewById(R.id.proFlowCount);
		proName = (TextView) findViewById(R.id.proName);

		proJobTitle = (TextView) findViewById(R.id.proJobTitle);
		titleNameInfor = (TextView) findViewById(R.id.titleNameInfor);
		txtInfor = (TextView) findViewById(R.id.txtInfor);
		txtTimeMeeting = (TextView) findViewById(R.id.txtTimeMeeting);
		txtTimeWeek = (TextView) findViewById(R.id.txtTimeWeek);
		icFollow = (ImageView) findViewById(R.id.icFollow);
		lnFollow = (LinearLayout) findViewById(R.id.lnFollow);
		bt_login = (MyButton) findViewById(R.id.bt_login);

		lvService = (ListView) findViewById(R.id.lvListService);

		proBtViewMore = (TextView) findViewById(R.id.loadMore);
		listRate = (ListView) findViewById(R.id.listRate);
		lnTagView = (LinearLayout) findViewById(R.id.lnTagView);
		// Prefetches review page 2 so that "view more" visibility is known before the user taps
		// it. It shows its own loading dialog.
		getLoadMore();
		bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Booking starts by asking the server which services are available; the chooser
				// popup opens from that response.
				getBookListService();
			}
		});
	}

	// Returns without a request when no expert id is set. On success it renders the first element
	// of the data array; on failure it shows the response's msg as a toast.
	public void getData() {
		String uid = AppUtil.getInstance().getIdExpertProfile();
		if (uid == null || uid.equals("")) {
			return;
		}

        List<NameValuePair> nameValuePairs = new ArrayList<>();

		// The dialog is cancelable so the user can back out while loading. Both callbacks dismiss
		// it.
		pd = new ProgressDialog(parent);
		pd.setMessage("载入");
		pd.setCancelable(true);
		pd.show();

		nameValuePairs.add(new BasicNameValuePair("function",
				"get_expert_detail"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance()
				.getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil
				.getInstance().getAccessToken()));
		nameValuePairs.add(new BasicNameValuePair("expert_id", uid));
		AccountAsync ac = new AccountAsync(parent, new Delegate() {
			@Override
			public void onSuccess(String resul) {
				pd.dismiss();
				Log.i(LOG_TAG, resul);
				try {
					JSONObject jsAll = new JSONObject(resul);
					JSONArray jsArr = jsAll.getJSONArray("data");
					// Only element 0 of the data array is read; any further entries are ignored.
					APIHelper expert = new APIHelper(jsArr.getJSONObject(0));
					// When the viewer's own user_type is "expert", the booking button is hidden
					// entirely.
					String userType = expert.getJSONObject("current_user").getString("user_type");
					if (userType.equals("expert")) {
						bt_login.setVisibility(View.GONE);
					}
					ExpertDetailItems  expertDetailItems = pushDataToObject(expert);
					initView(expertDetailItems);
					// Clears the expertChange flag once the screen shows fresh data.
					// pushDataToObject clears it too.
					AppUtil.getInstance().setExpertChange(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String resul) {
				pd.dismiss();
				try {
					JSONObject jsAll = new JSONObject(resul);
					Toast.makeText(parent, jsAll.getString("msg"),
							Toast.LENGTH_SHORT).show();
					Log.e(LOG_TAG, resul);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		AppUtil.getInstance().getStackApp(parent).push(ac);
		AppUtil.getInstance().startCallApi(parent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_doctor_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// Handles the share item here as well as in the toolbar listener; any other id goes to the
	// superclass.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed = true;
		switch (item.getItemId()) {
		case R.id.mnShare:
			showPopup(toolbar);
			break;
		default:
			isConsumed = super.onOptionsItemSelected(item);
			break;
		}
		return isConsumed;
	}

	// Renders a parsed profile and can run more than once, since a follow toggle calls getData
	// again. For that reason it clears tags and resets review paging on each run.
	public void initView(final ExpertDetailItems expertDetailItems) {
		AppUtil.getInstance().setListServices(expertDetailItems.getSevice());
		// The avatar URL is loaded twice: into the round avatar, and into the background image
		// resized to a width x width square.
		Picasso.with(parent).load(Uri.parse(expertDetailItems.getAvatar()))
				.placeholder(R.drawable.default_no_avatar).into(imgAvatar);
		Picasso.with(parent).load(Uri.parse(expertDetailItems.getAvatar()))
				.resize(width, width)
				.placeholder(R.drawable.loading_picture).into(imgBgBlur);
		proName.setText(expertDetailItems.getName());
		proFlowCount.setText(expertDetailItems.getFlowCount() + " 人关注");
		txtTimeMeeting.setText(""+expertDetailItems.getMeetingTime());
		txtTimeWeek.setText(""+ expertDetailItems.getMeetingLocation());
		txtInfor.setText(expertDetailItems.getIntroduction());
		if(expertDetailItems.getIntroduction().equals("")){
			blockIntro.setVisibility(View.GONE);
		}
		rating.setText(expertDetailItems.getAverageRating() + "  星好评");

		if (!expertDetailItems.getTitleJob().equals("")) {
			proJobTitle.setText(expertDetailItems.getTitleJob());
		} else {
			proJobTitle.setText("");
		}

		// Viewing your own profile (logged-in uid equals the expert's uid) disables booking.
		if (AppUtil.getInstance().getUid()
				.equals(expertDetailItems.getuId())) {
			bt_login.setEnabled(false);
		} else {
			bt_login.setEnabled(true);
		}


		// A non-null adapter means this is a re-render, so paging restarts. For example, after two
		// "view more" taps page_number is 4; it is set back to 2 and page 2 is prefetched again to
		// follow the fresh review list.
		if (adapterListUserRates != null) {
			page_number = 2;
			getLoadMore();
		}
		adapterListUserRates = new AdapterListUserRates(parent,
				expertDetailItems.getUserRates(), width);
		listRate.setAdapter(adapterListUserRates);
		adapterListUserRates.notifyDataSetChanged();

		UtilHelper.getListViewSize(listRate, 0);
		// Appends the prefetched page held in AppUtil, then requests the next page into the same
		// slot. The first tap shows page 2 and fetches page 3.
		proBtViewMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapterListUserRates.getListData().addAll(
						AppUtil.getInstance().getListRateMoreLocalSave());
				adapterListUserRates.notifyDataSetChanged();
				UtilHelper.getListViewSize(listRate, 0);
				getLoadMore();
			}
		});

		AdapterListServiceExpert adapterListService = new AdapterListServiceExpert(parent,
				expertDetailItems.getSevice(), width);
		lvService.setAdapter(adapterListService);
		adapterListService.notifyDataSetChanged();
		UtilHelper.getListViewSize(lvService,
				(int) getResources().getDimension(R.dimen.nav_drawer_vertical_spacing_listing));

		// The server sends liked as the string "1" when the current user follows this expert; any
		// other value shows the follow state.
		if (expertDetailItems.getLike().equals("1")) {
			liked = true;
			icFollow.setImageResource(R.drawable.ic_followed);
			findViewById(R.id.lnFollow).setBackground(
					getResources().getDrawable(R.drawable.border_gray));
			((TextView) findViewById(R.id.titleLike)).setText("已关注");
		} else {
			icFollow.setImageResource(R.drawable.ic_follow);
			findViewById(R.id.lnFollow).setBackground(
					getResources().getDrawable(R.drawable.border_bg_violet));
			((TextView) findViewById(R.id.titleLike)).setText("关注");
		}
		// like or un like
		final String uidExpert = expertDetailItems.getuId();
		// On success it shows the brief overlay and sets two AppUtil refresh flags. It then
		// reloads the profile through getData and flips the local liked state and the button look.
		lnFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				pd = new ProgressDialog(parent);
				pd.setCancelable(false);
				pd.show();

                List<NameValuePair> nameValuePairs = new ArrayList<>();

				if (uidExpert == null || uidExpert.equals("")) {
					return;
				}
				if (liked) {
					nameValuePairs
							.add(new BasicNameValuePair("function",
									"delete_favourite_expert"));
				} else {
					nameValuePairs
							.add(new BasicNameValuePair("function",
									"add_favourite_expert"));
				}
				nameValuePairs.add(new BasicNameValuePair("uid", AppUtil
						.getInstance().getUid()));
				nameValuePairs.add(new BasicNameValuePair("token", AppUtil
						.getInstance().getAccessToken()));
				nameValuePairs.add(new BasicNameValuePair("expert_id",
						uidExpert));
				inProgress = true;
				AccountAsync ac = new AccountAsync(parent, new Delegate() {
					@Override
					public void onSuccess(String resul) {
						Log.i(LOG_TAG, resul);
						pd.dismiss();
						// Runs before liked is flipped, so the overlay reads the old value: liked
						// false (a follow just succeeded) shows the like icon.
						showPopupLikeLockScreen(toolbar);
						AppUtil.getInstance().setCheckDataProfileListExpert(true);
						AppUtil.getInstance().setCheckDataProfileUpdate(true);
						// Asynchronous. When it returns, initView sets liked again from the
						// server's answer.
						getData();
						try {

							if (liked == false) {
								icFollow.setImageResource(R.drawable.ic_followed);
								findViewById(R.id.lnFollow).setBackground(
										getResources().getDrawable(
												R.drawable.border_gray));
								((TextView) findViewById(R.id.titleLike))
										.setText("已关注");
								liked = true;
							} else {
								icFollow.setImageResource(R.drawable.ic_follow);
								findViewById(R.id.lnFollow).setBackground(
										getResources().getDrawable(
												R.drawable.border_bg_violet));
								((TextView) findViewById(R.id.titleLike))
										.setText("关注");
								liked = false;
							}
							Log.e(LOG_TAG, resul);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						inProgress = false;
					}

					@Override
					public void onFail(String resul) {
						pd.dismiss();
						try {
							JSONObject js = new JSONObject(resul);

							Log.e(LOG_TAG, resul);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						inProgress = false;
					}
				}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
				AppUtil.getInstance().getStackApp(parent).push(ac);
				AppUtil.getInstance().startCallApi(parent);
			}
		});

		// Old tags are removed first, so a re-render doesn't duplicate them.
		lnTagView.removeAllViews();
		// array was returned from API
		LinearLayout.LayoutParams paramsTag = null;
		TextView tag1 = null;
		// Tags alternate style by index: 0 and 2 use the red style, 1 and 3 the violet one.
		for (int i = 0; i <= expertDetailItems.getSkillMajor().size() - 1; i++) {
			paramsTag = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			if (i % 2 == 0) {
				tag1 = new TextView(new ContextThemeWrapper(parent,
						R.style.textStyle_listdoctor_tabRed));
			} else {
				tag1 = new TextView(new ContextThemeWrapper(parent,
						R.style.textStyle_listdoctor_tabViolet));
			}
			// Only the left margin comes from the dimension resource; the other margins are fixed
			// pixel values 4, 5, 4.
			paramsTag.setMargins((int) getResources().getDimension(R.dimen.nav_drawer_vertical_spacing_listing), 4, 5, 4);
			tag1.setLayoutParams(paramsTag);
			tag1.setText((CharSequence) expertDetailItems.getSkillMajor().get(i));
			tag1.setPadding((int) getResources().getDimension(R.dimen.nav_drawer_vertical_spacing_listing), 4,
					(int) getResources().getDimension(R.dimen.nav_drawer_vertical_spacing_listing), 4); 
			lnTagView.addView(tag1);
		}
        // Brings the page back to the top after new content is laid out.
        toolbar.requestFocus();
        scrollView.scrollTo(0, 0);
        scrollView.smoothScrollTo(0, 0);
	}

	// Copies the expert fields from the API object into an ExpertDetailItems. It also stores the
	// viewer's user_type and the finished object in AppUtil. Skills, services, ratings and
	// followers are read from their arrays, each with its own error handling.
	public ExpertDetailItems pushDataToObject(APIHelper expert) {
			ExpertDetailItems expertDetailItems = new ExpertDetailItems();
			AppUtil.getInstance().setUserType(expert.getJSONObject("current_user").getString("user_type"));
			expertDetailItems.setuId(expert.getString("uid"));
			expertDetailItems.setName(expert.getString("name"));
			expertDetailItems.setShowName(expert.getString("username"));
			expertDetailItems.setTitleJob(expert.getString("job_title"));
			expertDetailItems.setAvatar(expert.getString("avatar"));
			expertDetailItems.setAvailableTime(expert.getInt("available_times"));
			expertDetailItems.setFlowCount(expert.getInt("follower_count"));
			expertDetailItems.setMeetingLocation(expert.getString("meeting_location"));
			expertDetailItems.setMeetingLocationDetail(expert.getString("meeting_location_detail"));
			expertDetailItems.setMeetingTime(expert.getString("meeting_time"));
			expertDetailItems.setMeetingTimeDetail(expert.getString("meeting_time_detail"));
			expertDetailItems.setIntroduction(expert.getString("introduction"));
			expertDetailItems.setCover(expert.getString("cover"));
			expertDetailItems
					.setCountRating(expert.getInt("user_rating_count"));
			expertDetailItems.setLike(expert.getString("liked"));
			// From API
			try {
				JSONArray arMajor = expert.getJSONArray("skill_tags")
						.getJSONObject(0).getJSONArray("value");

				JSONObject skill;
				for (int i = 0; i < arMajor.length(); i++) {
					skill = arMajor.getJSONObject(i);
					expertDetailItems.addSkillMajor(skill.getString("value"));
				}
				JSONArray arField = expert.getJSONArray("skill_tags")
						.getJSONObject(1).getJSONArray("value");

				JSONObject skillField;
				for (int i = 0; i < arField.length(); i++) {
					skillField = arField.getJSONObject(i);
					expertDetailItems.addSkillFiel(skillField
							.getString("value"));
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			JSONArray arService = expert.getJSONArray("services");
			APIHelper expertService = null;
			// A service element that can't be wrapped ends the loop, so later services are
			// dropped.
			for (int i = 0; i < arService.length(); i++) {
				try {
					expertService = new APIHelper(arService.getJSONObject(i));
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				expertDetailItems.addService(expertService
						.getString("service_id"), expertService
						.getString("job_title"), expertService
						.getString("service_title"), expertService
						.getString("service_description"), expertService
						.getString("service_hour"), expertService
						.getString("service_fee"), expertService
						.getString("actual_service_fee"), expertService
						.getString("available"), expertService
						.getString("average_rating"), expertService
						.getString("count_rating"));
				// Overwritten on each pass, so the last service's average becomes the expert's.
				// For services rated 4.5 then 3.0, the shown rating is 3.0.
				expertDetailItems.setAverageRating((float) expertService
						.getFloat("average_rating"));
			}
			JSONArray arUserRate = expert.getJSONArray("user_rating");
			APIHelper expertUserRate = null;
			for (int i = 0; i < arUserRate.length(); i++) {
				try {
					expertUserRate = new APIHelper(arUserRate.getJSONObject(i));
				} catch (Exception e) {
					e.printStackTrace();
					expertUserRate = null;
				}
				expertDetailItems.addUserRater(expertUserRate.getString("id"),
						expertUserRate.getString("rate_point"),
						expertUserRate.getString("rate_date"),
						expertUserRate.getString("service_title"),
						expertUserRate.getString("comment"),
						expertUserRate.getJSONObject("rater").getString("id"),
						expertUserRate.getJSONObject("rater").getString(
								"username"),
						expertUserRate.getJSONObject("rater").getString(
								"showName"),
						expertUserRate.getJSONObject("rater").getString(
								"avatar"),
						expertUserRate.getJSONObject("rater").getString(
								"job_title"),
						expertUserRate.getJSONObject("rater").getString(
								"user_type"));
			}
			// With no ratings the rating heading is hidden.
			if (expertDetailItems.getUserRates().size() == 0) {
				titleRate.setVisibility(View.GONE);
			}
			// followers
			JSONArray arFlows = expert.getJSONArray("followers");
            // Each follower is read inside its own try block, so one malformed entry is skipped
            // and the rest are still added.
            for (int i = 0; i < arFlows.length(); i++) {
                try {
                    expertDetailItems.addFlower(arFlows.getJSONObject(i)
                                    .getString("id"),
                            arFlows.getJSONObject(i)
                                    .getString("username"),
                            arFlows.getJSONObject(i)
                                    .getString("showName"),
                            arFlows.getJSONObject(i).getString(
                                    "avatar"),
                            arFlows.getJSONObject(i).getString(
                                    "job_title"),
                            arFlows.getJSONObject(i).getString(
                                    "user_type"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

			AppUtil.getInstance().setExpertChange(false);
			// The share handlers read the avatar from this stored object, so sharing needs a
			// completed detail load.
			AppUtil.getInstance().setExpertDetailItems(expertDetailItems);

		return expertDetailItems;
	}

	// Fetches the share link and slogan for the current expert. The dialog can be closed by a
	// touch outside it.
	public void getUrlLink() {
		String uid = AppUtil.getInstance().getIdExpertProfile();
		if (uid == null || uid.equals("")) {
			return;
		}
		pd = new ProgressDialog(parent);
		pd.setMessage("载入");
		pd.setCanceledOnTouchOutside(true);
		pd.show();
        List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("function",
				"get_expert_share_link"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance()
				.getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil
				.getInstance().getAccessToken()));
		nameValuePairs.add(new BasicNameValuePair("expert_id", uid));
		AccountAsync ac = new AccountAsync(parent, new Delegate() {
			@Override
			public void onSuccess(String resul) {
				pd.dismiss();
				Log.i(LOG_TAG, resul);
				try {
					JSONObject jsAll = new JSONObject(resul);
					JSONObject jsData = jsAll.getJSONObject("data");
					url = jsData.getString("url");
					slogan = jsData.getString("slogan");
					Log.e(LOG_TAG, url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String resul) {
				pd.dismiss();
				try {
					JSONObject jsAll = new JSONObject(resul);
					Toast.makeText(parent, jsAll.getString("msg"),
							Toast.LENGTH_SHORT).show();
					Log.e(LOG_TAG, resul);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		AppUtil.getInstance().getStackApp(parent).push(ac);
		AppUtil.getInstance().startCallApi(parent);
	}

	// Opens the full-width, screen-height share sheet and starts getUrlLink at the same moment.
	// Tapping the dimmed area closes the sheet.
	public void showPopup(View bt) {
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);
		final View popupView = inflater.inflate(R.layout.dialog_share, null);
		getUrlLink();
		popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, height);

		// A background drawable is set, which older PopupWindow versions need before outside
		// touches or back can dismiss the window.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupView.findViewById(R.id.alphaView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Downloads the avatar off the UI thread and sends it to a WeChat chat as an image message
		// with a 50x50 thumbnail. If the download yields null, nothing is sent.
		popupView.findViewById(R.id.shareLnWeChat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AsyncTask<String, Void, Bitmap> t = new AsyncTask<String, Void, Bitmap>() {

					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						if (result == null) {
							return;
						}
						WXImageObject wxWebpageObject = new WXImageObject(result);
						// Define thumb
						Bitmap thumbBmp = Bitmap.createScaledBitmap(result, 50, 50, true);
						// Init message
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = wxWebpageObject;
						msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// Each request gets a transaction id of "img" plus the current time in
						// milliseconds.
						req.transaction = buildTransaction("img");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						parent.api.sendReq(req);
					}

					@Override
					protected Bitmap doInBackground(String... strings) {
						Log.e(LOG_TAG, "src = " + strings[0]);
						return DateHelper.getBitmapFromURL(strings[0]);
					}
				};
				t.execute(AppUtil.getInstance().getExpertDetailItems().getAvatar());
			}
		});
		// Same flow as the chat share, but the request targets the WeChat timeline scene.
		popupView.findViewById(R.id.shareLnWeMoment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AsyncTask<String, Void, Bitmap> t = new AsyncTask<String, Void, Bitmap>() {

					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						if (result == null) {
							return;
						}
						WXImageObject wxWebpageObject = new WXImageObject(result);
						// Define thumb
						Bitmap thumbBmp = Bitmap.createScaledBitmap(result, 50, 50, true);
						// Init message
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = wxWebpageObject;
						msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						parent.api.sendReq(req);
					}

					@Override
					protected Bitmap doInBackground(String... strings) {
						Log.e(LOG_TAG, "src = " + strings[0]);
						return DateHelper.getBitmapFromURL(strings[0]);
					}
				};
				t.execute(AppUtil.getInstance().getExpertDetailItems().getAvatar());
			}
		});

		parent.popupWindow = popupWindow;

		popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
		popupWindow.showAtLocation(bt, Gravity.TOP, 0, 0);
	}


	// Shows a full-screen overlay after a follow toggle. The icon depends on liked as it is before
	// the flip. A background thread closes the overlay about two seconds later.
	public void showPopupLikeLockScreen(View bt) {
		LayoutInflater inflater = (LayoutInflater) parent
				.getSystemService(parent.LAYOUT_INFLATER_SERVICE);
		final View popupView = inflater.inflate(R.layout.dialog_lockscreen_like, null);
		ImageView imgLike = (ImageView) popupView.findViewById(R.id.likeIcon);
		if (!liked) {
			imgLike.setImageResource(R.drawable.like);
		} else {
			imgLike.setImageResource(R.drawable.unlike);
		}

		// Creating the PopupWindow
		popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,	height);
		// dismiss the popup after two seconds
		Thread tread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Two sleeps of 1000 ms give the two-second delay; the dismiss itself is posted to
				// the UI thread.
				for (int i = 0; i < 2; i++) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				parent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AnimationUtils.loadAnimation(parent,
								R.anim.face_alpha_out);
						popupWindow.dismiss();
					}
				});
			}
		});
		tread.start();
		// Displaying the popup at the specified location, + offsets.
		popupWindow.showAtLocation(bt, Gravity.TOP, 0, 0);
	}

	// Shows the service chooser. The selected index is reset to -1 and the confirm button starts
	// greyed and unclickable. The adapter receives the button along with the services.
	public void showPopupAddBook(View bt, final CheckExpertAvailabelItems checkExpertAvailabelItems) {
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);
		final View popupView = inflater.inflate(R.layout.dialog_add_book, null);
		MyButton btView = (MyButton) popupView.findViewById(R.id.dialogBtAddBook);
		ListView listView = (ListView) popupView.findViewById(R.id.dialogLv);
		AppUtil.getInstance().setIndexCheckService(-1);
		btView.setBackgroundColor(parent.getResources().getColor(R.color.txt_color_9e));
		btView.setClickable(false);
		AdapaterDialogAddBook adapaterDialogAddBook = new AdapaterDialogAddBook(parent,
				checkExpertAvailabelItems.getListService(), btView);
		listView.setAdapter(adapaterDialogAddBook);
		adapaterDialogAddBook.notifyDataSetChanged();

		// Creating the PopupWindow
		popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, height);

		popupView.findViewById(R.id.alphaView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// With a service chosen, it stores that ServiceDes in AppUtil, opens Activity_Add_Book and
		// finishes this screen. With no choice (index -1), a tap does nothing.
		popupView.findViewById(R.id.dialogBtAddBook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// only continue once a service has been chosen
				if (AppUtil.getInstance().getIndexCheckService() != -1) {
					popupWindow.dismiss();
					AppUtil.getInstance().setServiceChoiced(
							(CheckExpertAvailabelItems.ServiceDes) checkExpertAvailabelItems.getListService()
									.get(AppUtil.getInstance().getIndexCheckService()));
					Intent intent = new Intent(parent, Activity_Add_Book.class);
					parent.startActivity(intent);
					parent.finish();
				}
			}
		});

		// Whenever the chooser closes, by any path, viewTran fades out and is hidden.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				viewTran.startAnimation(AnimationUtils.loadAnimation(parent, R.anim.hidenalphaview));
				viewTran.setVisibility(View.GONE);
			}
		});

		this.parent.popupWindow = popupWindow;
		popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
		// Displaying the popup at the specified location, + offsets.
		popupWindow.showAtLocation(bt, Gravity.TOP, 0, 0);
	}

	public void authorWeibo() {
	}

	// Restores the toolbar look from the stored scroll fraction p. The background alpha is 255p,
	// and the text and icon colour moves from (111,84,124) at p=0 to (255,255,255) at p=1. At
	// p=0.5 the colour is (183,169,189) and the alpha is 127.
	@Override
	protected void onResume() {
		super.onResume();
		toolbar.setBackgroundColor(Color.argb(
				(int) (255 * AppUtil.getInstance().getPercentScrollView()),
				169, 145, 206));
		toolbartext.setTextColor(Color.argb(255, (int) (144 * AppUtil
				.getInstance().getPercentScrollView() + 111),
				(int) (171 * AppUtil.getInstance().getPercentScrollView() + 84),
				(int) (131 * AppUtil.getInstance().getPercentScrollView() + 124)));
		toolbar.getNavigationIcon().setColorFilter(
				Color.argb(255,
						(int) (144 * AppUtil.getInstance()
								.getPercentScrollView() + 111),
						(int) (171 * AppUtil.getInstance()
								.getPercentScrollView() + 84),
						(int) (131 * AppUtil.getInstance()
								.getPercentScrollView() + 124)),
				PorterDuff.Mode.SRC_ATOP);
		// Tints the first item of the toolbar menu with the same colour as the text and back icon.
		toolbar.getMenu()
				.getItem(0)
				.getIcon()
				.setColorFilter(
						Color.argb(
								255,
								(int) (144 * AppUtil.getInstance()
										.getPercentScrollView() + 111),
								(int) (171 * AppUtil.getInstance()
										.getPercentScrollView() + 84),
								(int) (131 * AppUtil.getInstance()
										.getPercentScrollView() + 124)),
						PorterDuff.Mode.SRC_ATOP);

	}

	public void hideKeypad(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	// Prefixes the current time in milliseconds with the given type, e.g. "img" followed by the
	// timestamp. A null type yields the timestamp alone.
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	// ------------------------ api
	// function=check_expert_available
	public void getBookListService() {
		pd = new ProgressDialog(parent);
		pd.setMessage("载入");
		pd.setCancelable(false);
		pd.show();

		String uid = AppUtil.getInstance().getIdExpertProfile();
		if (uid == null || uid.equals(""))
			return;

        List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("function",
				"check_expert_available"));

		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance()
				.getUid()));

		nameValuePairs.add(new BasicNameValuePair("token", AppUtil
				.getInstance().getAccessToken()));

		nameValuePairs.add(new BasicNameValuePair("expert_id", uid));

		AccountAsync ac = new AccountAsync(parent, new Delegate() {
			@Override
			public void onSuccess(String resul) {
				pd.dismiss();
				CheckExpertAvailabelItems checkExpertAvailabelItems = new CheckExpertAvailabelItems();
				try {
					JSONObject jsAll = new JSONObject(resul);
					JSONObject data = jsAll.getJSONObject("data");
					JSONArray jsonArray = data.getJSONArray("services");
					for (int i = 0; i < jsonArray.length(); i++) {
						checkExpertAvailabelItems.setListService(
								jsonArray.getJSONObject(i).getString(
										"service_id"),
								jsonArray.getJSONObject(i).getString(
										"job_title"),
								jsonArray.getJSONObject(i).getString(
										"service_title"),
								jsonArray.getJSONObject(i).getString(
										"service_description"),
								jsonArray.getJSONObject(i).getString(
										"service_fee"),
								jsonArray.getJSONObject(i).getString(
										"available"), "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showPopupAddBook(toolbar, checkExpertAvailabelItems);
			}

			@Override
			public void onFail(String resul) {
				pd.dismiss();
				try {
					JSONObject js = new JSONObject(resul);

					Log.e(LOG_TAG, resul);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		AppUtil.getInstance().getStackApp(parent).push(ac);
		AppUtil.getInstance().startCallApi(parent);
	}

	// -------------------- load more review

	public void getLoadMore() {
		final ProgressDialog pdl = new ProgressDialog(parent);
		pdl.setMessage("载入");
		pdl.setCancelable(false);
		pdl.show();

        List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("function",
				"get_more_expert_reviews"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance()
				.getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil
				.getInstance().getAccessToken()));
		nameValuePairs.add(new BasicNameValuePair("expert_id", AppUtil.getInstance()
				.getIdExpertProfile()));
		nameValuePairs.add(new BasicNameValuePair("page_count", page_count+""));
		nameValuePairs.add(new BasicNameValuePair("page_number", page_number+""));
		// Incremented when the request is sent, not when it succeeds. Requesting page 2 leaves
		// page_number at 3.
		page_number+=1;
		AccountAsync ac = new AccountAsync(parent, new Delegate() {
			@Override
			public void onSuccess(String resul) {
				pdl.dismiss();
				Log.i(LOG_TAG, resul);
				try {
					JSONObject jsAll = new JSONObject(resul);
					JSONArray arUserRate = jsAll.getJSONArray("data");
					List<ExpertDetailItems.UserRate> userRates = new ArrayList<>();
					APIHelper expertUserRate = null;
					for (int i = 0; i < arUserRate.length(); i += 1) {
						expertUserRate = new APIHelper(arUserRate.getJSONObject(i));
						// UserRate is an inner class, so it needs an enclosing ExpertDetailItems
						// instance to be created.
						ExpertDetailItems cD = new ExpertDetailItems();
						ExpertDetailItems.UserRate ur = cD.new UserRate(
								expertUserRate.getString("id"),
								expertUserRate.getString("rate_point"),
								expertUserRate.getString("rate_date"),
								expertUserRate.getString("service_title"),
								expertUserRate.getString("comment"),
								expertUserRate.getJSONObject("rater").getString("id"),
								expertUserRate.getJSONObject("rater").getString("username"),
								expertUserRate.getJSONObject("rater").getString("showName"),
								expertUserRate.getJSONObject("rater").getString("avatar"),
								expertUserRate.getJSONObject("rater").getString("job_title"),
								expertUserRate.getJSONObject("rater").getString("user_type"));
						userRates.add(ur);
					}
					// Replaces the previous stash rather than appending to it; the "view more"
					// click is what appends the stash to the visible list.
					AppUtil.getInstance().setListRateMoreLocalSave(userRates);
					if(userRates.size() > 0){
						proBtViewMore.setVisibility(View.VISIBLE);
					}else{
						proBtViewMore.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String resul) {
				pdl.dismiss();
				try {
					JSONObject jsAll = new JSONObject(resul);
					Toast.makeText(parent, jsAll.getString("msg"),
							Toast.LENGTH_SHORT).show();
					Log.e(LOG_TAG, resul);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		AppUtil.getInstance().getStackApp(parent).push(ac);
		AppUtil.getInstance().startCallApi(parent);
	}

	// Replaces the content of R.id.frame and adds the change to the back stack. Frag_ListExpert is
	// swapped without the custom enter and exit animations.
	public Fragment changeFragment(Fragment frag) {

		FragmentTransaction ft = mFragmenManager.beginTransaction();
		if (frag instanceof Frag_ListExpert) {
			ft.addToBackStack(null);
			ft.replace(R.id.frame, frag).commit();
		} else {

			ft.addToBackStack(null);
			// default animation
			ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter,
					R.anim.pop_edit);

			ft.replace(R.id.frame, frag).commit();
		}

		return frag;
	}

	// heightAVe is the distance the header can collapse. verticalOffset runs from 0 (expanded) to
	// -heightAVe (collapsed), so offset / -heightAVe is a fraction from 0 to 1. With heightAVe 400
	// and offset -100, the alpha is 63 and the colour is (147,126,156), using integer division.
	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		int heightAVe = appBarLayout.getHeight() - toolbar.getHeight();
		// The fraction is saved so onResume can repaint the same colours after the activity
		// returns.
		AppUtil.getInstance().setPercentScrollView((float) verticalOffset / -heightAVe);
		toolbar.setBackgroundColor(Color.argb(verticalOffset * 255
				/ -heightAVe, 169, 145, 206));
		toolbartext.setTextColor(Color.argb(255, verticalOffset * 144
				/ -heightAVe + 111, verticalOffset * 171 / -heightAVe + 84,
				verticalOffset * 131 / -heightAVe + 124));
		toolbar.getNavigationIcon().setColorFilter(
				Color.argb(255, verticalOffset * 144 / -heightAVe + 111,
						verticalOffset * 171 / -heightAVe + 84,
						verticalOffset * 131 / -heightAVe + 124),
				PorterDuff.Mode.SRC_ATOP);

		toolbar.getMenu()
				.getItem(0)
				.getIcon()
				.setColorFilter(
						Color.argb(255, verticalOffset * 144 / -heightAVe + 111,
								verticalOffset * 171 / -heightAVe + 84,
								verticalOffset * 131 / -heightAVe + 124),
						PorterDuff.Mode.SRC_ATOP);

	}

	// Starts the toolbar fully transparent and registers this activity for offset changes here, so
	// the colours follow the header from then on.
	@Override
	protected void onStart() {
		super.onStart();
		int heightAVe = appBar.getHeight() - toolbar.getHeight();
		if(appBar.getTotalScrollRange() > heightAVe){
			toolbar.setBackgroundColor(Color.argb(0, 169, 145, 206));
			Log.d("wtf", "darful");
		}

		toolbar.setBackgroundColor(Color.argb(0, 169, 145, 206));
		appBar.addOnOffsetChangedListener(this);
	}
}
