/*
 * Shows one meeting order in detail. Each resume fetches the meeting from the server, parses it
 * into a MeetingDetail, and then sets the step progress bar, the other person's header, the map
 * and the action buttons from the meeting status and from whether the signed-in uid matches the
 * expert or the customer. Every server call is an AccountAsync pushed onto the AppUtil stack and
 * started with startCallApi, and its result comes back through a Delegate callback. Setting the
 * meeting time refreshes the data, cancelling leaves the screen, and a stored address starts an
 * AMap POI search whose single hit is drawn on the map. Fields such as meetingDetail,
 * nameValuePairs, pd, query and intent2 are written in one step and read later by callbacks, so
 * onCreateView must have built the views before onResume calls getData and setDataView.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.obnotra.apps.wepeers.activities.Order_Activity;
import com.obnotra.apps.wepeers.activities.PoiKeywordSearchActivity;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.chatlib.DemoApplication;
import com.obnotra.apps.wepeers.chatlib.activity.ChatActivity;
import com.obnotra.apps.wepeers.chatlib.domain.User;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.DateHelper;
import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.common.Start_HX;
import com.obnotra.apps.wepeers.common.alipay2.PayDemoActivity;
import com.obnotra.apps.wepeers.objects.ChatListItem;
import com.obnotra.apps.wepeers.objects.CheckExpertAvailabelItems;
import com.obnotra.apps.wepeers.objects.ExpertItem;
import com.obnotra.apps.wepeers.objects.MeetingDetail;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for the result of the address POI search and for marker taps on the map that
 * onCreateView sets up.
 */
public class Frag_Order extends Fragment implements PoiSearch.OnPoiSearchListener, AMap.OnMarkerClickListener {
    /**
     * Used as the tag for most log calls in this class; a few calls use literal tags instead.
     */
    private static String LOG_TAG = Frag_Order.class.getSimpleName();
    /**
     * Holds the chat list that getListApi's callback fills; getListApi returns this same object
     * before the request has finished.
     */
    private List<ChatListItem> lists;
    /**
     * Replaced with a fresh object on each successful getData, and overwritten with AppUtil's
     * checked meeting item when the pay popup opens; onPoiSearched reads the address code from
     * whichever object is held at that moment.
     */
    public MeetingDetail meetingDetail;
    private ImageView imgPatienImage;
    private RoundedImageView meetingAvatar;
    private TextView meetingName;
    private TextView meetingJobTitle;
    private TextView meetingServiceTopicTitle;
    private TextView meetingQuestion;
    private TextView meetingBG;
    private TextView meetingQuetionDate;
    private TextView meetingTottalCoast;
    private TextView meetingOrderNumber;
    private TextView meetingStatus;
    private TextView meetingTimerPut;
    private TextView meetingPinPut;
    private RelativeLayout topBanner;
    private MapView mapView;
    /**
     * Shared by the cancel and pay popups, so it only ever refers to the popup opened last.
     */
    public PopupWindow popupWindow;
    /**
     * getData skips a new request while this dialog is showing, so each path that shows it must
     * also dismiss it.
     */
    public ProgressDialog pd;
    /**
     * Root of the inflated layout; setDataView and setViewMeet look up views through it, so they
     * only work after onCreateView has run.
     */
    public View v;
    private PoiSearch poiSearch;
    /**
     * Request parameters for the cancel and set-time calls. The cancel popup keeps the "reason"
     * pair as the last element so the reason rows can replace index size()-1.
     */
    public ArrayList<NameValuePair> nameValuePairs;
    private ScrollView scrollViewMeeting;

    /**
     * Screen height in pixels, used as the popup height so each popup covers the whole screen.
     */
    public int height;
    private RelativeLayout rePlace;
    private RelativeLayout rePay;
    private RelativeLayout reTime;
    /**
     * The hosting activity; its toolbar, title text and menu are changed here, so the fragment
     * works only inside Order_Activity.
     */
    public Order_Activity parent;
    private View dimissView;
    private ImageView imageDismiss;
    private ImageView imageBig;
    /**
     * Full-screen overlay that shows the enlarged patient image; both the close icon and the
     * surrounding area hide it again.
     */
    private RelativeLayout rlScaleImageBooking;

    /**
     * The map view must get onCreate with the saved state before getMap is called on it; views are
     * only wired here, and the meeting data arrives later through onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        parent = (Order_Activity) getActivity();
        v = inflater.inflate(R.layout.a_frag_order, container, false);
        mapView = (MapView) v.findViewById(R.id.map);
        // Sets the element-check flag to 1; the place row's click handler opens the place search
        // only while AppUtil reports this value.
        AppUtil.getInstance().setShowElementCheck(1);
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        // The map's marker listener is this fragment, so taps on the POI overlay markers reach
        // onMarkerClick.
        aMap = mapView.getMap();
        aMap.setOnMarkerClickListener(this);

        initWiget(v);
        init();

        return v;
    }

    /**
     * Sets the toolbar title and back navigation, binds every view field from the layout, and
     * installs the handlers for the image overlay and the map's focus. lnPopUp is bound before
     * initShowTime, which wires the time-picker panel inside it.
     */
    public void initWiget(View v) {
        parent.menuCenter.setText("约见详情");
        // The toolbar's back arrow closes the whole activity, not only this fragment.
        parent.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.finish();
            }
        });
        parent.toolbar.setBackgroundColor(Color.TRANSPARENT);

        lnPopUp = (LinearLayout) v.findViewById(R.id.lnPopUp);
        initShowTime(v);
        rePay = (RelativeLayout) v.findViewById(R.id.rePay);

        // Reads the default display's metrics once; only heightPixels is kept, for sizing the
        // popups.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;

        meetingBG = (TextView) v.findViewById(R.id.meetingBG);
        meetingTimerPut = (TextView) v.findViewById(R.id.meetingTimerPut);

        imgPatienImage = (ImageView) v.findViewById(R.id.imgPatienImage);

        meetingQuetionDate = (TextView) v.findViewById(R.id.meetingQuetionDate);
        meetingPinPut = (TextView) v.findViewById(R.id.meetingPinPut);
        rePlace = (RelativeLayout) v.findViewById(R.id.rePlace);
        topBanner = (RelativeLayout) v.findViewById(R.id.topBanner);

        meetingAvatar = (RoundedImageView) v.findViewById(R.id.meetingAvatar);
        meetingName = (TextView) v.findViewById(R.id.meetingName);
        meetingServiceTopicTitle = (TextView) v.findViewById(R.id.meetingServiceTopicTitle);
        meetingJobTitle = (TextView) v.findViewById(R.id.meetingJobTitle);
        meetingQuestion = (TextView) v.findViewById(R.id.meetingQuestion);
        reTime = (RelativeLayout) v.findViewById(R.id.reTime);
        meetingOrderNumber = (TextView) v.findViewById(R.id.meetingOrderNumber);
        meetingTottalCoast = (TextView) v.findViewById(R.id.meetingTottalCoast);
        meetingStatus = (TextView) v.findViewById(R.id.meetingStatus);

        scrollViewMeeting = (ScrollView) v.findViewById(R.id.scrollViewMeeting);

        rlScaleImageBooking = (RelativeLayout) v.findViewById(R.id.rlScaleImageBooking);
        dimissView = v.findViewById(R.id.dimissView);
        imageBig = (ImageView) v.findViewById(R.id.imageBig);
        imageDismiss = (ImageView) v.findViewById(R.id.imageDismiss);

        // The close icon and the dim background both hide the enlarged image without doing
        // anything else.
        imageDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlScaleImageBooking.setVisibility(View.GONE);
            }
        });

        dimissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlScaleImageBooking.setVisibility(View.GONE);
            }
        });

        // While the map holds focus, nested scrolling on the outer ScrollView is turned off, and
        // it is turned back on when focus leaves.
        mapView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollViewMeeting.setNestedScrollingEnabled(false);
                    Log.wtf(LOG_TAG, "on forcus in map" + hasFocus);
                } else {
                    scrollViewMeeting.setNestedScrollingEnabled(true);
                    Log.wtf(LOG_TAG, "on forcus in map" + hasFocus);
                }

            }
        });
    }

    /**
     * Builds the cancel_meeting request, then shows a full-screen popup where the user picks one
     * of two reasons and confirms. The parameters are added in the order function, uid, token,
     * meeting_id, reason; the reason must stay last because both reason rows overwrite the last
     * index instead of looking up the pair by name.
     */
    public void showPopupCancelOrder(final View bt) {
        LayoutInflater inflater = (LayoutInflater) parent
                .getSystemService(parent.LAYOUT_INFLATER_SERVICE);

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "cancel_meeting"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        // The meeting id comes from AppUtil's checked meeting item, not from the meetingDetail
        // field filled by getData.
        nameValuePairs.add(new BasicNameValuePair("meeting_id", AppUtil.getInstance().getMeetingItemCheck().getMeetingId()));

        final View popupView = inflater.inflate(R.layout.dialog_cancel_order, null);
        // The popup spans the full width and the screen height measured in initWiget.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, height);

        final ImageView alipayCheck = (ImageView) popupView.findViewById(R.id.dialogCancelReasion1);
        final ImageView wechatCheck = (ImageView) popupView.findViewById(R.id.dialogCancelReasion2);

        final TextView txtReasionCheck = (TextView) popupView.findViewById(R.id.meetingTitlePay);
        // The default reason is the text of the meetingTitlePay view when the popup opens, so
        // confirming without tapping a row sends that text.
        nameValuePairs.add(new BasicNameValuePair("reason", txtReasionCheck.getText().toString()));

        // Tapping the dim background closes the popup without sending anything.
        popupView.findViewById(R.id.alphaView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        // Confirm closes the popup, shows a progress dialog and queues the cancel request; the
        // list it sends is read when the request runs, so it includes the last reason chosen.
        popupView.findViewById(R.id.dialogBtAddBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                pd = new ProgressDialog(parent);
                pd.setMessage("载入");
                pd.setCanceledOnTouchOutside(true);
                pd.show();
                AccountAsync ac = new AccountAsync(parent, new Delegate() {
                    @Override
                    public void onSuccess(String resul) {
                        // On success the screen is left through onBackPressed and AppUtil's
                        // data-update flag is raised; the server message is only logged.
                        pd.dismiss();
                        parent.onBackPressed();
                        AppUtil.getInstance().setCheckDataUpadte(true);
                        try {
                            JSONObject jsonObject = new JSONObject(resul);
                            Log.e(LOG_TAG, jsonObject.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFail(String resul) {
                        pd.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(resul);
                            Log.e(LOG_TAG, jsonObject.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
                // Each request in this class goes through the same two steps: push the task onto
                // AppUtil's stack, then ask AppUtil to start the queued calls.
                AppUtil.getInstance().getStackApp(parent).push(ac);
                AppUtil.getInstance().startCallApi(parent);

            }
        });

        // select the cancel reason
        popupView.findViewById(R.id.lnAlipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first row sends the same meetingTitlePay text as the default and moves the
                // check mark to its own icon.
                nameValuePairs.set(nameValuePairs.size() - 1, new BasicNameValuePair("reason", txtReasionCheck.getText().toString()));
                alipayCheck.setImageResource(R.drawable.dia_add_book_icon_checked);
                wechatCheck.setImageResource(R.drawable.uncheck);
            }
        });
        popupView.findViewById(R.id.lnWechatPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second row reads the dialogContextReasion2 text at click time, so the text
                // shown when tapped is what gets sent.
                final TextView txtReasionCheck2 = (TextView) popupView.findViewById(R.id.dialogContextReasion2);
                nameValuePairs.set(nameValuePairs.size() - 1, new BasicNameValuePair("reason", txtReasionCheck2.getText().toString()));
                wechatCheck.setImageResource(R.drawable.dia_add_book_icon_checked);
                alipayCheck.setImageResource(R.drawable.uncheck);
            }
        });

        popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
        // Shown at the top of the anchor view's window; the animation style must be set before
        // showing to take effect.
        popupWindow.showAtLocation(bt, Gravity.TOP, 0, 0);

    }

    /**
     * Inline time-picker panel in this fragment's layout, made visible by showPopupTime and hidden
     * by its cancel, confirm and background handlers.
     */
    private LinearLayout lnPopUp;

    /**
     * Only reveals the panel; the pickers keep the values from the last time the panel was used.
     */
    public void showPopupTime(final View bt) {
        lnPopUp.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up three pickers inside lnPopUp: npicker_hours picks the day offset, npicker_minutes
     * the hour and npicker_seconds the minute step. Confirm turns them into a yyyy-MM-dd date and
     * an HH:mm time and hands both to setTimeDateMeeting.
     */
    public void initShowTime(final View v) {

        final NumberPicker numberPicker = (NumberPicker) v.findViewById(R.id.npicker_seconds);
        // Colour 0 is fully transparent ARGB, so the picker's selection divider lines disappear.
        setDividerColor(numberPicker, 0);
        // Values 1 to 11 index these labels, and the confirm handler multiplies the value by 5:
        // value 3 shows "15" and sends minute 15.
        String[] strs = {"05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(strs.length);
        numberPicker.setDisplayedValues(strs);
        // Text size 18 is applied through reflection; see setNumberPickerTextSize for how the two
        // sizes differ.
        setNumberPickerTextSize(numberPicker, 18);

        final NumberPicker numberPickerMinus = (NumberPicker) v.findViewById(R.id.npicker_minutes);
        setDividerColor(numberPickerMinus, 0);
        setNumberPickerTextSize(numberPickerMinus, 18);
        // The picker saves its own state instead of through its parent, so it can restore its
        // value separately from the rest of the layout.
        numberPickerMinus.setSaveFromParentEnabled(false);
        numberPickerMinus.setSaveEnabled(true);
        numberPickerMinus.setMinValue(1);
        // Hours run from 1 to 23; zero cannot be picked.
        numberPickerMinus.setMaxValue(24 - 1);
        numberPickerMinus.setSaveFromParentEnabled(false);
        numberPickerMinus.setSaveEnabled(true);

        final NumberPicker numberPickerHours = (NumberPicker) v.findViewById(R.id.npicker_hours);
        setDividerColor(numberPickerHours, 0);
        setNumberPickerTextSize(numberPickerHours, 18);
        numberPickerHours.setMinValue(1);
        // Day values run from 1 to 7. setDisplayedValues throws unless DateHelper.getDate returns
        // at least max - min + 1 = 7 labels.
        numberPickerHours.setMaxValue(7);// today ->  7days
        numberPickerHours.setSaveFromParentEnabled(false);
        numberPickerHours.setSaveEnabled(true);
        String[] strsHours = DateHelper.getDate();
        numberPickerHours.setDisplayedValues(strsHours);

        // The background and the cancel text hide the panel and send nothing.
        v.findViewById(R.id.alphaView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lnPopUp.setVisibility(View.GONE);
            }
        });
        v.findViewById(R.id.dialogTextCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lnPopUp.setVisibility(View.GONE);
            }
        });
        // Confirm reads all three pickers at click time and sends the result; the panel closes
        // without waiting for the server.
        v.findViewById(R.id.dialogTextComfirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.findViewById(R.id.npicker_seconds);

                // The hour is zero-padded below 10, and a minute value below 2 (only value 1) gets
                // a leading zero. Example: hour 9 and minute value 6 give "09:30"; hour 14 and
                // value 1 give "14:05".
                String time = (numberPickerMinus.getValue() < 10 ? "0" + numberPickerMinus.getValue() : numberPickerMinus.getValue()) + ":" +
                        (numberPicker.getValue() < 2 ? "0" + numberPicker.getValue() * 5 : numberPicker.getValue() * 5);

                // The date is today plus (day value - 1) days, so value 1 is today. Example: value
                // 3 on a Monday formats the Wednesday as yyyy-MM-dd.
                SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, (numberPickerHours.getValue() - 1));
                date = c.getTime();

                String dateMeeting = dt1.format(date);
                System.out.println(dateMeeting + "----" + time);

                // Sends the chosen date and time to the server; the meeting is reloaded only if
                // that call succeeds.
                setTimeDateMeeting(dateMeeting, time);
                lnPopUp.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses reflection to find NumberPicker's private mSelectionDivider field and replace it with a
     * ColorDrawable of the given colour, stopping at the first match. If the field is not found
     * nothing changes, and reflection errors are only printed.
     */
    private void setDividerColor(NumberPicker picker, int color) {

        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Finds the picker's EditText child, then sets the text size of both the private wheel Paint
     * and that EditText. Returns true on the first success and false if there is no EditText child
     * or every reflection attempt fails. Paint.setTextSize takes pixels while TextView.setTextSize
     * takes scaled pixels, so the same number can draw the wheel rows and the centre text at
     * different sizes.
     */
    public static boolean setNumberPickerTextSize(NumberPicker numberPicker, int size) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    final Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setTextSize(size);
                    ((EditText) child).setTextSize(size);
                    // Redraws the picker so the wheel uses the changed Paint right away.
                    numberPicker.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {
                    Log.e(LOG_TAG, "error " + e);
                } catch (IllegalAccessException e) {
                    Log.e(LOG_TAG, "error " + e);
                } catch (IllegalArgumentException e) {
                    Log.e(LOG_TAG, "error " + e);
                }
            }
        }
        return false;
    }

    /**
     * Location manager created lazily by the map's LocationSource and torn down by stopLocation or
     * deactivate.
     */
    private LocationManagerProxy mAMapLocationManager;
    private AMapLocationListener mAMapLocationListion;
    private AMap aMap;
    /**
     * Callback the map hands to activate; fixes are only forwarded while it is non-null.
     */
    private LocationSource.OnLocationChangedListener mListener;


    /**
     * Connects the map's my-location layer to the location SDK. activate stores the map's callback
     * and, on the first call only, creates the location manager and requests updates. Fixes with
     * error code 0 go to the map to draw the blue dot, and other codes are logged. deactivate
     * clears the callback and destroys the manager.
     */
    private void setUpMap() {

        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                mListener = onLocationChangedListener;
                // Later activate calls reuse the existing manager instead of opening a second
                // request.
                if (mAMapLocationManager == null) {
                    mAMapLocationManager = LocationManagerProxy.getInstance(parent);
                    // Asks for updates at most every 60000 ms or after 10 m of movement, whichever
                    // comes first.
                    mAMapLocationManager.requestLocationData(
                            "lbs", 60000, 10, new AMapLocationListener() {
                                @Override
                                public void onLocationChanged(AMapLocation aMapLocation) {
                                    // Checking mListener drops fixes that arrive after deactivate
                                    // has cleared it.
                                    if (mListener != null && aMapLocation != null) {
                                        if (aMapLocation != null
                                                && aMapLocation.getAMapException().getErrorCode() == 0) {
                                            mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                                        } else {
                                            Log.e("AmapErr", "Location ERR:" + aMapLocation.getAMapException().getErrorCode());
                                        }
                                    }
                                }

                                @Override
                                public void onLocationChanged(Location location) {

                                }

                                @Override
                                public void onStatusChanged(String s, int i, Bundle bundle) {

                                }

                                @Override
                                public void onProviderEnabled(String s) {

                                }

                                @Override
                                public void onProviderDisabled(String s) {

                                }
                            }
                    );

                }
            }

            @Override
            public void deactivate() {
                // The callback is cleared first so that a late fix cannot reach the map while the
                // manager is being torn down.
                mListener = null;
                if (mAMapLocationManager != null) {
                    mAMapLocationManager.removeUpdates(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation aMapLocation) {

                        }

                        @Override
                        public void onLocationChanged(Location location) {

                        }

                        @Override
                        public void onStatusChanged(String s, int i, Bundle bundle) {

                        }

                        @Override
                        public void onProviderEnabled(String s) {

                        }

                        @Override
                        public void onProviderDisabled(String s) {

                        }
                    });
                    mAMapLocationManager.destroy();
                }
                // Reset to null so the next activate builds a fresh manager.
                mAMapLocationManager = null;
            }
        });// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        // Turning on the my-location layer is what makes the map call activate on the source set
        // above.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        // On both press and release the map allows its parent views to intercept touch events
        // again.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mapView.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 手指离开屏幕时重新按之前的状态恢复父控件的touch事件
                        mapView.requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                return true;
            }

        });

        aMap.setMyLocationStyle(new MyLocationStyle());//设置系统小蓝点自定义样式

    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(mAMapLocationListion);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    /**
     * Location updates stop when the fragment pauses and again on detach, each before the
     * superclass call.
     */
    @Override
    public void onPause() {
        stopLocation();
        super.onPause();
    }

    @Override
    public void onDetach() {
        stopLocation();
        super.onDetach();
    }

    /**
     * Reloads meetingDetail from AppUtil's checked meeting item and shows a full-screen payment
     * popup. Confirm closes it and starts PayDemoActivity with the order number as "order_id" and
     * the order amount as "fee". After this call the meetingDetail field holds AppUtil's item
     * until getData replaces it again.
     */
    public void showPopupPay(View bt) {
        meetingDetail = AppUtil.getInstance().getMeetingItemCheck();
        View popupView;
        LayoutInflater inflater = (LayoutInflater) parent
                .getSystemService(parent.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.dialog_pay_selected, null);
        final ImageView alipayCheck = (ImageView) popupView.findViewById(R.id.alipayCheck);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, height);
        popupView.findViewById(R.id.alphaView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The order number and amount are read when the button is tapped, from the meetingDetail
        // set when the popup opened.
        popupView.findViewById(R.id.dialogBtAddBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(parent, PayDemoActivity.class);
                intent.putExtra("order_id", meetingDetail.getMeetingOrderNumber());
                intent.putExtra("fee", meetingDetail.getMeetingOrderAmount());
                parent.startActivity(intent);
            }
        });

        // check alipay
        popupView.findViewById(R.id.lnAlipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row only sets its check icon; there is no second option to clear.
                alipayCheck.setImageResource(R.drawable.dia_add_book_icon_checked);
            }
        });

        popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
        popupWindow.showAtLocation(bt, Gravity.TOP, 0, 0);

    }

    /**
     * Goes through the status twice: first to choose between the payment layout and the contact
     * layout, then to colour the four-step progress bar. Afterwards it hands over to setViewMeet
     * for the text and click handlers. The progress block only turns indicators on and never
     * resets them.
     */
    public void setDataView(final MeetingDetail meetingItem) {

        // This block reads the status of meetingItem. It picks
        // between the pay layout (time, place and map hidden, bottom button shown) and the contact
        // layout.
        if (meetingItem.getMeetingStatus().equals("need_payment")) {
            // In the payment layout the contact row becomes INVISIBLE rather than GONE, so it
            // keeps its space while the bottom pay button is shown.
            reTime.setVisibility(View.GONE);
            rePlace.setVisibility(View.GONE);
            v.findViewById(R.id.frameMap).setVisibility(View.GONE);
            v.findViewById(R.id.lnContact).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.btBottomClick).setVisibility(View.VISIBLE);
        } else {
            reTime.setVisibility(View.VISIBLE);
            rePlace.setVisibility(View.VISIBLE);
            v.findViewById(R.id.frameMap).setVisibility(View.VISIBLE);
            v.findViewById(R.id.lnContact).setVisibility(View.VISIBLE);
            v.findViewById(R.id.btBottomClick).setVisibility(View.INVISIBLE);
        }

        // setview
        if (meetingItem.getMeetingStatus().equals("need_payment")) {
            // Each step has a left and right connector line, in-progress and complete markers and
            // a label. An unselected right line marks the step where progress currently stops.
            v.findViewById(R.id.vRpg1).setBackgroundColor(parent.getResources().getColor(R.color.cl_ic_unselect));
            v.findViewById(R.id.pg1progressing).setVisibility(View.VISIBLE);
            v.findViewById(R.id.pg1Complete).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.txtPg1)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
        } else {
            // Both address and time requests put step 2 in progress with step 1 done.
            if (meetingItem.getMeetingStatus().equals("need_meeting_datetime") || meetingItem.getMeetingStatus().equals("need_meeting_address")) {
                v.findViewById(R.id.vRpg1).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.pg1Complete).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtPg1)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.pg1progressing).setVisibility(View.GONE);
                v.findViewById(R.id.vLpg2).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vRpg2).setBackgroundColor(parent.getResources().getColor(R.color.cl_ic_unselect));
                v.findViewById(R.id.pg2Complete).setVisibility(View.VISIBLE);
                v.findViewById(R.id.pg2progressing).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtPg2)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            } else if (meetingItem.getMeetingStatus().equals("waiting_for_meeting")) {
                v.findViewById(R.id.vRpg1).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.pg1Complete).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtPg1)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vLpg2).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vRpg2).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.pg2Complete).setVisibility(View.VISIBLE);
                v.findViewById(R.id.pg2progressing).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.txtPg2)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vLpg3).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vRpg3).setBackgroundColor(parent.getResources().getColor(R.color.cl_ic_unselect));
                v.findViewById(R.id.pg3Complete).setVisibility(View.VISIBLE);
                v.findViewById(R.id.pg3progressing).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtPg3)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            } else if (meetingItem.getMeetingStatus().equals("need_rating")) {
                v.findViewById(R.id.vRpg1).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.pg1Complete).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtPg1)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vLpg2).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vRpg2).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.pg2Complete).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtPg2)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vLpg3).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vRpg3).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.pg3Complete).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtPg3)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.pg4Complete).setVisibility(View.GONE);
                v.findViewById(R.id.vLpg4).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vRpg4).setBackgroundColor(parent.getResources().getColor(R.color.cl_ic_unselect));
                v.findViewById(R.id.pg4progressing).setVisibility(View.VISIBLE);
                v.findViewById(R.id.pg4Complete).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtPg4)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            } else if (meetingItem.getMeetingPaymentDatetime().equals("")) {
                v.findViewById(R.id.vRpg1).setBackgroundColor(parent.getResources().getColor(R.color.cl_ic_unselect));
                v.findViewById(R.id.pg1progressing).setVisibility(View.VISIBLE);
                v.findViewById(R.id.pg1Complete).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtPg1)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            } else if (meetingItem.getMeetingDateTime().equals("") || meetingItem.getMeetingMeetingAddress().equals("")) {
                v.findViewById(R.id.vRpg1).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.pg1Complete).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtPg1)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vLpg2).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vRpg2).setBackgroundColor(parent.getResources().getColor(R.color.cl_ic_unselect));
                v.findViewById(R.id.pg2Complete).setVisibility(View.VISIBLE);
                v.findViewById(R.id.pg2progressing).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtPg2)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            } else if (!meetingItem.getMeetingDateTime().equals("") && !meetingItem.getMeetingMeetingAddress().equals("")) {
                v.findViewById(R.id.vRpg1).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.pg1Complete).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtPg1)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vLpg2).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vRpg2).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.pg2Complete).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtPg2)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vLpg3).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
                v.findViewById(R.id.vRpg3).setBackgroundColor(parent.getResources().getColor(R.color.cl_ic_unselect));
                v.findViewById(R.id.pg3Complete).setVisibility(View.VISIBLE);
                v.findViewById(R.id.pg3progressing).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.txtPg3)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            }
        }

        // set method onclick view
        setViewMeet(meetingItem);
    }

    /**
     * Works out the viewer's role by comparing AppUtil's uid with the expert's and the customer's
     * ids. It then wires the pay, cancel, call, chat, place and time actions and fills the header
     * and order texts. If either participant is missing, it stops before the header and the call
     * and chat handlers are set.
     */
    private void setViewMeet(final MeetingDetail meetingDetail) {

        // Only a viewer who is not the expert and whose meeting still needs payment gets the pay
        // popup; any exception, such as a missing expert item, shows a "No data" toast.
        rePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!AppUtil.getInstance().getUid().equals(meetingDetail.getExpertItem().getExpId())) {// Customer
                        if (meetingDetail.getMeetingStatus().equals("need_payment")) {
                            showPopupPay(parent.toolbar);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(parent, "No data", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The cancel menu is added only for the customer while the status is none of the four
        // final or late statuses; otherwise the toolbar menu is left as it is.
        if (meetingDetail.getMeetingStatus().equals("waiting_for_meeting") ||
                meetingDetail.getMeetingStatus().equals("need_rating") ||
                meetingDetail.getMeetingStatus().equals("ended") ||
                meetingDetail.getMeetingStatus().equals("cancelled")
                ) {

        } else if (AppUtil.getInstance().getUid().equals(meetingDetail.getCustomerItem().getExpId())) {
            // The menu is cleared before inflating so repeated refreshes do not stack duplicate
            // items.
            parent.toolbar.getMenu().clear();
            parent.getMenuInflater().inflate(R.menu.menu_meeting_order, parent.toolbar.getMenu());
        }

        // The click handler checks the same status and role at tap time, using the meeting passed
        // to this call.
        parent.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.ic_cancel) {
                    if (meetingDetail.getMeetingStatus().equals("waiting_for_meeting") ||
                            meetingDetail.getMeetingStatus().equals("need_rating") ||
                            meetingDetail.getMeetingStatus().equals("ended") ||
                            meetingDetail.getMeetingStatus().equals("cancelled")
                            ) {

                    } else if (AppUtil.getInstance().getUid().equals(meetingDetail.getCustomerItem().getExpId())) {

                        showPopupCancelOrder(getView());
                    }
                }
                return true;
            }
        });

        // stop here when expert or customer data is missing
        try {
            meetingDetail.getExpertItem().getExpId();
            meetingDetail.getCustomerItem().getExpId();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(LOG_TAG, "exception 1");
            return;
        }

        // An empty image URL hides the thumbnail. Otherwise Picasso loads it with a placeholder,
        // and tapping it shows the overlay with the same URL loaded at full size.
        if (meetingDetail.getPatientImage().equals("")) {
            imgPatienImage.setVisibility(View.GONE);
        } else {
            try {
                Picasso.with(parent).load(meetingDetail.getPatientImage())
                        .placeholder(R.drawable.loading_picture).into(imgPatienImage);
                imgPatienImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rlScaleImageBooking.setVisibility(View.VISIBLE);
                        Picasso.with(parent).load(meetingDetail.getPatientImage())
                                .placeholder(R.drawable.loading_picture).into(imageBig);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                rlScaleImageBooking.setVisibility(View.GONE);
                imgPatienImage.setVisibility(View.GONE);
            }
        }

        // For the customer the header shows the expert. The name text is the job title cut to four
        // characters plus "...", so "ABCDEFG" becomes "ABCD..."; a failure here finishes the
        // activity.
        if (AppUtil.getInstance().getUid().equals(meetingDetail.getCustomerItem().getExpId())) {// get exper
            try {
                Picasso.with(parent).load(meetingDetail.getExpertItem().getExpAvatar())
                        .placeholder(R.drawable.loading_picture).into(meetingAvatar);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (meetingDetail.getExpertItem().getExpJobTitle().length() > 4) {
                    String jobTitleName = meetingDetail.getExpertItem().getExpJobTitle();
                    jobTitleName = jobTitleName.substring(0, 4) + "...";
                    meetingName.setText(jobTitleName);
                } else
                    meetingName.setText(meetingDetail.getExpertItem().getExpJobTitle());

                meetingJobTitle.setText(meetingDetail.getExpertItem().getExpJobTitle());
                // The customer's topic line uses the service title from the meeting's service
                // data.
                meetingServiceTopicTitle.setText(meetingDetail.getServiceDes().getServiceTitle());
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(LOG_TAG, "exception 2");
                parent.finish();
            }
        } else {// get customer
            // For the expert the header shows the customer, using the same four-character cut; a
            // viewer matching neither id leaves the header unchanged.
            if (AppUtil.getInstance().getUid().equals(meetingDetail.getExpertItem().getExpId())) {
                try {// exper
                    meetingName.setText(meetingDetail.getCustomerItem().getExpJobTitle());
                    if (meetingDetail.getCustomerItem().getExpJobTitle().length() > 4) {
                        String jobTitleName = meetingDetail.getCustomerItem().getExpJobTitle();
                        jobTitleName = jobTitleName.substring(0, 4) + "...";
                        meetingName.setText(jobTitleName);
                    } else
                        meetingName.setText(meetingDetail.getCustomerItem().getExpJobTitle());

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(LOG_TAG, "exception 3");
                    parent.finish();
                }

                try {
                    Picasso.with(parent).load(meetingDetail.getCustomerItem().getExpAvatar())
                            .placeholder(R.drawable.loading_picture).into(meetingAvatar);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(LOG_TAG, meetingDetail.getCustomerItem().getExpAvatar());
                    meetingAvatar.setImageResource(R.drawable.default_no_avatar);
                }
                // meetingBG is written twice here, and the later assignment near the end of this
                // method replaces it again with the meeting question.
                meetingBG.setText(meetingDetail.getMeetingMeetingBackground());
                meetingJobTitle.setText(meetingDetail.getCustomerItem().getExpJobTitle());
                meetingServiceTopicTitle.setText(meetingDetail.getServiceDes().getServiceDes());
                meetingBG.setText(meetingDetail.getCustomerItem().getExpServiceDescription());
            }
        }

        if (!meetingDetail.getMeetingDateTime().equals("")) {
        }

        // Opens the dialer with "+" followed by the other person's username, so username "123"
        // dials "tel:+123". ACTION_DIAL only fills in the number and does not place the call.
        v.findViewById(R.id.leftBtCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String posted_by;
                if (AppUtil.getInstance().getUid().equals(meetingDetail.getExpertItem().getExpId())) {
                    posted_by = "+" + meetingDetail.getCustomerItem().getExUserName();
                } else {
                    posted_by = "+" + meetingDetail.getExpertItem().getExUserName();
                }
                Log.wtf(LOG_TAG, "number phone = " + posted_by);
                String uri = "tel:" + posted_by.trim();
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                startActivity(i);
            }
        });

        // The flag is true when the viewer is not the expert, which makes gotoChat open the chat
        // with the expert; otherwise it opens the chat with the customer.
        v.findViewById(R.id.leftBtMail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoChat(meetingDetail, !AppUtil.getInstance().getUid().equals(meetingDetail.getExpertItem().getExpId()));
            }
        });

        // The bottom button always opens the pay popup; setDataView makes it visible only while
        // payment is needed.
        v.findViewById(R.id.btClickBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupPay(parent.toolbar);
            }
        });

        if (AppUtil.getInstance().getTypeMeetingList().equals("ended")) {
        }

        // Fills the order fields straight from the parsed meeting; empty strings from the server
        // show as blank text.
        meetingTimerPut.setText(meetingDetail.getMeetingDateTime());
        // An empty gender shows an empty line. Otherwise the line reads "gender, age" and then the
        // background on the next line, for example "M, 30\nbg".
        meetingQuestion.setText(meetingDetail.getPatientGender().equals("") ?
                meetingDetail.getPatientGender() : meetingDetail.getPatientGender() + ", " + meetingDetail.getPatientAge() + "\n" + meetingDetail.getMeetingMeetingBackground());
        meetingBG.setText(meetingDetail.getMeetingQuestion());
        meetingTottalCoast.setText(meetingDetail.getMeetingOrderAmount());
        meetingQuetionDate.setText(meetingDetail.getMeetingPaymentDatetime());
        meetingOrderNumber.setText(meetingDetail.getMeetingOrderNumber());
        // Maps each known status to its label; an unknown status leaves the previous text in
        // place.
        if (meetingDetail.getMeetingStatus().equals("need_meeting_datetime")) {
            meetingStatus.setText(parent.getResources().getString(R.string.string_to_dating_time));
        } else if (meetingDetail.getMeetingStatus().equals("waiting_for_meeting")) {
            meetingStatus.setText(parent.getResources().getString(R.string.string_to_waiting_for_meeting));
        } else if (meetingDetail.getMeetingStatus().equals("need_meeting_address")) {
            meetingStatus.setText(parent.getResources().getString(R.string.string_to_address));
        } else if (meetingDetail.getMeetingStatus().equals("need_rating")) {
            meetingStatus.setText(parent.getResources().getString(R.string.string_to_rate));
        } else if (meetingDetail.getMeetingStatus().equals("need_payment")) {
            meetingStatus.setText(parent.getResources().getString(R.string.string_to_pay));
        } else if (meetingDetail.getMeetingStatus().equals("cancelled")) {
            meetingStatus.setText("取消");
        } else if (meetingDetail.getMeetingStatus().equals("ended")) {
            meetingStatus.setText("已结束");
        }

        // The place search opens only while the element-check flag is 1, the meeting is neither
        // cancelled nor ended, and the user type is not "expert".
        rePlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.getInstance().getShowElementCheck() == 1 &&
                        !meetingDetail.getMeetingStatus().equals("cancelled") &&
                                !meetingDetail.getMeetingStatus().equals("ended")
                                && !AppUtil.getInstance().getUserType().equals("expert")
                        ) {
                    startActivity(new Intent(parent, PoiKeywordSearchActivity.class));

                } else {
                    Log.wtf("Return", "return location");
                }
            }
        });

        // The time panel follows the same rules except for the element-check flag.
        reTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.getInstance().getUserType().equals("expert") &&
                        !meetingDetail.getMeetingStatus().equals("cancelled") &&
                                !meetingDetail.getMeetingStatus().equals("ended")) {
                    showPopupTime(topBanner);
                }
            }
        });

    }

    private void init() {
    }

    private Intent intent2;

    /**
     * Starts a chat login through Start_HX when AppUtil says the user is not logged in; both
     * branches then build the same ChatActivity intent with the other person's chat user name and
     * display name. If the chat list and the contact list are already cached, the chat opens at
     * once. Otherwise getListApi loads them and starts the intent itself, which is why intent2 is
     * a field.
     */
    private void gotoChat(MeetingDetail expertItem, boolean chkCurrentUser) {
        if (!AppUtil.getInstance().isChkLoginChat()) {
            Start_HX start_hx = new Start_HX(parent);
            start_hx.startHX();
            Log.e(LOG_TAG, "Logined goo 1!");
            intent2 = new Intent(parent, ChatActivity.class);
            intent2.putExtra("userId", chkCurrentUser ? expertItem.getExpertItem().getExpChatUserName() : expertItem.getCustomerItem().getExpChatUserName());
            intent2.putExtra("userName", chkCurrentUser ? expertItem.getExpertItem().getExpShowName() : expertItem.getCustomerItem().getExpShowName());
        } else {
            Log.e(LOG_TAG, "Logined goo 2!");
            intent2 = new Intent(parent, ChatActivity.class);
            intent2.putExtra("userId", chkCurrentUser ? expertItem.getExpertItem().getExpChatUserName() : expertItem.getCustomerItem().getExpChatUserName());
            intent2.putExtra("userName", chkCurrentUser ? expertItem.getExpertItem().getExpShowName() : expertItem.getCustomerItem().getExpShowName());

        }

        if (AppUtil.getInstance().getListsChatItems() != null
                && AppUtil.getInstance().getListsChatItems().size() > 0
                && DemoApplication.getInstance().getContactList() != null) {
            parent.startActivity(intent2);
        } else {
            getListApi();
        }

    }

    /**
     * Posts get_chat_user_list. On success it turns each element of "data" into a ChatListItem, a
     * chat_username to chat_nickname entry and a User keyed by showName. It stores all three in
     * AppUtil and DemoApplication and then starts intent2. The returned list is empty when this
     * method returns and is filled when the callback runs.
     */
    public List<ChatListItem> getListApi() {
        lists = new ArrayList<ChatListItem>();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "get_chat_user_list"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));


        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                // A null or empty response does nothing, so the chat does not open.
                if (resul == null || resul.equals("")) {
                } else {
                    Map<String, User> mapListContact = new Hashtable<String, User>();
                    Map<String, String> map = new Hashtable<String, String>();
                    try {

                        Log.i(LOG_TAG, resul);
                        JSONObject jsonObject = new JSONObject(resul);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            APIHelper jsonObject1 = new APIHelper(jsonArray.getJSONObject(i));
                            ChatListItem chatListItem = new ChatListItem(
                                    jsonObject1.getString("discussion_id"),
                                    jsonObject1.getString("uid"),
                                    jsonObject1.getString("username"),
                                    jsonObject1.getString("showName"),
                                    jsonObject1.getString("job_title"),
                                    jsonObject1.getString("avatar"),
                                    jsonObject1.getString("chat_username"),
                                    jsonObject1.getString("chat_nickname"),
                                    jsonObject1.getString("last_message_text"),
                                    jsonObject1.getString("last_message_time"),
                                    jsonObject1.getInt("unread_message_count")
                            );
                            map.put(jsonObject1.getString("chat_username"), jsonObject1.getString("chat_nickname"));

                            // save to hx contact
                            User user = new User();
                            user.setAvatar(jsonObject1.getString("avatar"));
                            user.setUsername(jsonObject1.getString("chat_username"));
                            user.setNick(jsonObject1.getString("showName"));
                            user.setUnreadMsgCount((jsonObject1.getInt("unread_message_count")));
                            // Users are keyed by display name, so two entries with the same
                            // showName keep only the later one.
                            mapListContact.put(user.getNick(), user);
                            lists.add(chatListItem);
                        }

                        AppUtil.getInstance().setListsChatItems(lists);
                        DemoApplication.getInstance().setContactList(mapListContact);
                        AppUtil.getInstance().setMapListUser(mapListContact);
                        AppUtil.getInstance().setListUserNick(map);
                        // Relies on gotoChat having set intent2 before calling this method.
                        parent.startActivity(intent2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFail(String resul) {
                // Failure is only logged, and the chat does not open.
                Log.e(LOG_TAG, resul);
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
        return lists;
    }

    /**
     * When AppUtil's order id equals "9999", the screen is left, the id is reset to "0" and the
     * data-update flag is raised; otherwise the meeting is fetched again, so every return to this
     * screen reloads it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppUtil.getInstance().getOrderId().equals("9999")) {
            parent.onBackPressed();
            AppUtil.getInstance().setOrderId("0");
            AppUtil.getInstance().setCheckDataUpadte(true);
        } else
            getData();
    }

    /**
     * Fetches the meeting with get_meeting_details unless a progress dialog is already showing,
     * which keeps overlapping requests from starting. On success it parses data[0] into a new
     * MeetingDetail, starts the address search when both address and code are present, parses
     * expert and customer, and calls setDataView. Any exception during parsing or display finishes
     * the activity.
     */
    public void getData() {
        if (pd == null || !pd.isShowing()) {
            pd = new ProgressDialog(parent);
            pd.setMessage("载入");
            pd.setCanceledOnTouchOutside(true);
            pd.show();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("function", "get_meeting_details"));
            nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
            nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
            nameValuePairs.add(new BasicNameValuePair("meeting_id", AppUtil.getInstance().getMeetingItemCheck().getMeetingId()));

            AccountAsync ac = new AccountAsync(parent, new Delegate() {
                @Override
                public void onSuccess(String resul) {
                    try {
                        pd.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    meetingDetail = new MeetingDetail();
                    // Only the first element of "data" is used.
                    JSONArray jsonArray = new APIHelper(resul).getJSONArray("data");
                    try {
                        APIHelper jsonData = new APIHelper(jsonArray.getJSONObject(0));
                        APIHelper jsonService = jsonData.getJSONObject("service");

                        // The expert from AppUtil is a placeholder until the "expert" object is
                        // parsed below.
                        meetingDetail.setExpertItem(AppUtil.getInstance().getMeetingItemCheck().getExpertItem());
                        // ServiceDes is an inner class, so it needs an enclosing
                        // CheckExpertAvailabelItems instance, created here only for that purpose.
                        meetingDetail.setServiceDes(new CheckExpertAvailabelItems().new ServiceDes(jsonService.getString("service_id"), jsonService.getString("job_title"),
                                jsonService.getString("service_title"), jsonService.getString("service_description"), jsonService.getString("service_fee"),
                                jsonService.getString("available"), jsonService.getString("average_rating")));

                        meetingDetail.setMeetingStatus(jsonData.getString("status"));
                        meetingDetail.setMeetingQuestion(jsonData.getString("question"));
                        meetingDetail.setMeetingMeetingBackground(jsonData.getString("background"));
                        meetingDetail.setPatientImage(jsonData.getString("patient_image"));
                        meetingDetail.setPatientAge(jsonData.getString("patient_age"));
                        meetingDetail.setPatientGender(jsonData.getString("patient_gender"));
                        meetingDetail.setMeetingOrderNumber(jsonData.getString("order_number"));
                        meetingDetail.setMeetingOrderAmount(jsonData.getString("order_amount"));
                        meetingDetail.setMeetingPaymentDatetime(jsonData.getString("payment_datetime"));
                        meetingDetail.setMeetingDateTime(jsonData.getString("meeting_datetime"));
                        meetingDetail.setMeetingMeetingAddress(jsonData.getString("meeting_address"));
                        meetingDetail.setMeetingMeetingAddressCode(jsonData.getString("meeting_address_code"));
                        AppUtil.getInstance().setChkDataUpdateLocation(false);
                        // The search is asynchronous; its result comes back in onPoiSearched,
                        // which reads the address code from meetingDetail.
                        if (!meetingDetail.getMeetingMeetingAddress().equals("") && !meetingDetail.getMeetingMeetingAddressCode().equals("")) {
                            doSearchQuery(meetingDetail.getMeetingMeetingAddress());
                            meetingPinPut.setText(meetingDetail.getMeetingMeetingAddress());
                        }
                        // Both participants are parsed before setDataView, which needs their ids
                        // to work out the viewer's role.
                        meetingDetail.setExpertItem(getExpertItemFromJson(jsonData.getJSONObject("expert")));
                        meetingDetail.setCustomerItem(getExpertItemFromJson(jsonData.getJSONObject("customer")));
                        setDataView(meetingDetail);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "exception 4");
                        e.printStackTrace();
                        parent.finish();
                        return;
                    }

                    // Only logs; setDataView has already run by this point.
                    if (meetingDetail.getCustomerItem() == null || meetingDetail.getExpertItem() == null)
                        Log.e(LOG_TAG, "exception 5");

                }

                @Override
                public void onFail(String resul) {
                    try {
                        pd.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(resul);
                        Log.e(LOG_TAG, jsonObject.getString("msg"));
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
     * Returns null for a null object. Otherwise copies the person's fields and builds two
     * SkillItems from the skill_tags array: index 0 becomes the major skill and index 1 the field
     * skill. Each entry holds a "type" string and a "value" array of objects, each with its own
     * "value" string.
     */
    public ExpertItem getExpertItemFromJson(APIHelper jsonO) {
        if (jsonO == null)
            return null;
        ExpertItem expertItem = new ExpertItem();
        expertItem.setExpId(jsonO.getString("uid"));
        expertItem.setExpAvatar(jsonO.getString("avatar"));
        expertItem.setExpFolow(jsonO.getString("follower_count"));
        expertItem.setExpJobTitle(jsonO.getString("job_title"));
        // setExpServiceTitle is called three times and the last call wins, so the service title
        // ends up as service_title, not job_title.
        expertItem.setExpServiceTitle(jsonO.getString("job_title"));
        expertItem.setExpServiceDescription(jsonO.getString("service_description"));
        expertItem.setExpServiceTitle(jsonO.getString("service_title"));
        expertItem.setExpShowName(jsonO.getString("showName"));
        expertItem.setExpServiceTitle(jsonO.getString("service_title"));
        expertItem.setExpChatUserName(jsonO.getString("chat_username"));
        expertItem.setExUserName(jsonO.getString("username"));
        expertItem.setExphasUnreadMessage(jsonO.getInt("has_unread_message"));
        JSONArray jsonArr = jsonO.getJSONArray("skill_tags");

        ExpertItem.SkillItem skillItem = expertItem.new SkillItem();

        APIHelper jsonSkill = null;
        try {
            jsonSkill = new APIHelper(jsonArr.getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        skillItem.setType(jsonSkill.getString("type"));

        JSONArray jsonValueSkill = jsonSkill.getJSONArray("value");
        skillItem.setNameSkills(new ArrayList<String>());
        // An element that is not a JSON object is skipped after printing the error; the rest are
        // still added.
        for (int i = 0; i < jsonValueSkill.length(); i++) {
            try {
                skillItem.addSkill(new APIHelper(jsonValueSkill.getJSONObject(i)).getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        expertItem.setSkillMajor(skillItem);

        ExpertItem.SkillItem skillItem1 = expertItem.new SkillItem();
        try {
            jsonSkill = new APIHelper(jsonArr.getJSONObject(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        skillItem1.setType(jsonSkill.getString("type"));

        jsonValueSkill = jsonSkill.getJSONArray("value");
        skillItem1.setNameSkills(new ArrayList<String>());
        for (int i = 0; i < jsonValueSkill.length(); i++) {
            try {
                skillItem1.addSkill(new APIHelper(jsonValueSkill.getJSONObject(i)).getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        expertItem.setSkillField(skillItem1);

        return expertItem;
    }

    /**
     * Posts set_meeting_time with the date in yyyy-MM-dd and the time in HH:mm. Success raises the
     * data-update flag and, when the response status is "1", reloads through getData. The dialog
     * is dismissed before that reload, which matters because getData does nothing while the dialog
     * is showing.
     */
    public void setTimeDateMeeting(final String date, String time) {
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCanceledOnTouchOutside(true);
        pd.show();
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "set_meeting_time"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        nameValuePairs.add(new BasicNameValuePair("meeting_id", AppUtil.getInstance().getMeetingItemCheck().getMeetingId()));
        nameValuePairs.add(new BasicNameValuePair("meeting_date", date));
        nameValuePairs.add(new BasicNameValuePair("meeting_time", time));

        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                pd.dismiss();
                AppUtil.getInstance().setCheckDataUpadte(true);
                APIHelper jsonObject = new APIHelper(resul);
                if (jsonObject.getString("status").equals("1")) {
                    getData();
                }

            }

            @Override
            public void onFail(String resul) {
                pd.dismiss();
                APIHelper jsonObject = new APIHelper(resul);
                // Failure logs the server message only when the status is "0".
                if (jsonObject.getString("status").equals("0")) {
                    Log.e(LOG_TAG, jsonObject.getString("msg"));
                }


            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);

    }

    /**
     * The latest query; results for any other query object are ignored in onPoiSearched.
     */
    private PoiSearch.Query query;

    /**
     * Handles the address search. A result code of 0 with at least one POI for the current query
     * clears the map and draws that POI as an overlay zoomed to fit. Code 27 shows the network
     * toast, 32 the key toast, and any other code or an empty result shows "No result".
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if (rCode == 0) {
            if (poiResult != null && poiResult.getQuery() != null
                    && poiResult.getPois() != null && poiResult.getPois().size() > 0) {

                Log.e("log poiResult", poiResult.getPois().size() + " -- " + poiResult.getPois());
                Log.e("log query 1", poiResult.getQuery().getQueryString() + " -- " + query.getQueryString());
                // A search started earlier can finish after a newer one; comparing with the query
                // field drops its result without a message.
                if (poiResult.getQuery().equals(query)) {// 是否是同一条
                    Log.e("log query 2", poiResult.getQuery().getQueryString() + " -- " + query.getQueryString());
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    // The first POI's region code and name are overwritten with the meeting's
                    // stored address code and address.
                    poiResult.getPois().get(0).setAdCode(meetingDetail.getMeetingMeetingAddressCode());
                    poiResult.getPois().get(0).setAdName(meetingDetail.getMeetingMeetingAddress());
                    Log.d("code", poiResult.getPois().get(0).getAdCode());
                    Log.d("code", poiResult.getPois().get(0).getAdName());
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有一些搜索结果的建议城市


                    if (poiItems != null && poiItems.size() > 0) {

                        // Clearing the map first keeps markers from an earlier search from staying
                        // behind the new one.
                        aMap.clear();
                        Log.d("poiresult", poiResult.getPois().get(0).getAdName());
                        PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
                        poiOverlay.removeFromMap();
                        poiOverlay.addToMap();
                        // zoomToSpan moves the camera to fit the overlay's markers.
                        poiOverlay.zoomToSpan();
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        Log.d("poiItems < 0 ", poiResult.getPois().get(0).getAdName());
                    } else {
                        Toast.makeText(
                                parent,
                                "No result", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } else {
                Toast.makeText(
                        parent,
                        "No result", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (rCode == 27) {
            Toast.makeText(
                    parent,
                    "Error network", Toast.LENGTH_SHORT)
                    .show();
        } else if (rCode == 32) {
            Toast.makeText(
                    parent,
                    "Error key", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(
                    parent,
                    "No result", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Required by OnPoiSearchListener; only searchPOIAsyn is used here, so this has nothing to
     * handle.
     */
    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

    }

    /**
     * 进行poi搜索
     */
    protected void doSearchQuery(String keyWords) {
        // The search region is fixed to the city given here and the category is empty; assigning
        // the field now makes any older search in flight stale.
        query = new PoiSearch.Query(keyWords, "", "北京");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        Log.i("keyWords ", keyWords + "");
        // Page size 1 and page 0 return only the best match, which is the one drawn on the map.
        query.setPageSize(1);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        // A new PoiSearch is built for each query with this fragment as its listener; the search
        // runs in the background and reports to onPoiSearched.
        poiSearch = new PoiSearch(parent, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * 响应marker点击事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        Log.i("Marked 1 = ", marker.getTitle());
        Log.i("Get possition  = ", marker.getPosition().latitude + " asd " + marker.getPosition().longitude);
        Log.i("Get id = ", marker.getId());
        return false;
    }

}
