/*
 * Shows one meeting order inside Order_Activity and lets the viewer pay for it or cancel it. On
 * view creation it binds the widgets, puts the meeting-order menu on the toolbar and requests the
 * meeting's details from the API. When the request succeeds, the reply is parsed into a
 * MeetingDetail, with customer and expert ExpertItems, and rendered. Rendering draws a four-step
 * progress bar chosen by status, then fills the names, avatar, question and amount according to
 * whether the current user is the customer or the expert. The pay popup and the cancel popup read
 * shared state from AppUtil, and the popupWindow and pd fields hold whichever popup or dialog was
 * opened last.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.Order_Activity;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.RoundedImageView;
import com.obnotra.apps.wepeers.common.alipay2.PayDemoActivity;
import com.obnotra.apps.wepeers.objects.CheckExpertAvailabelItems;
import com.obnotra.apps.wepeers.objects.ExpertItem;
import com.obnotra.apps.wepeers.objects.MeetingDetail;
import com.obnotra.apps.wepeers.viewhelper.MyButton;
import com.liaofu.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by an Order_Activity: onCreateView casts getActivity() to it, and every popup and
 * menu action goes through its public toolbar.
 */
public class Frag_To_Meet_Detail extends Fragment {
    private static String LOG_TAG = Frag_To_Meet_Detail.class.getSimpleName();
    /**
     * Holds the popup opened last; each show method replaces it, and the dismiss listeners read
     * the field, so they close whatever it refers to at tap time.
     */
    public PopupWindow popupWindow;
    public Order_Activity parent;
    public Handler mHandler;
    /**
     * Payment option index: it starts at 1, and tapping the option row in the pay popup sets it to
     * 1.
     */
    public int checkPay = 1;
    /**
     * Full screen height in pixels, read in onCreateView; both popups use it as their height so
     * they span the whole display.
     */
    private int height;
    private RoundedImageView meetingAvatar;
    private TextView meetingName, meetingBG;
    private ImageView patientImage;
    private TextView meetingJobTitle, meetingQuestion, meetingStatus, meetingOrderNumber, meetingServiceTopicTitle, meetingTottalCoast, meetingQuetionDate;
    private MyButton btClickBottom;
    /**
     * Set by showPopupPay to AppUtil's shared meeting item and by getData to the freshly parsed
     * detail; the pay confirm button reads whichever was assigned last.
     */
    private MeetingDetail meetingDetail;
    private ProgressDialog pd;
    /**
     * Parameters of the cancel request. Its last entry is always the reason, which the two option
     * rows overwrite in place.
     */
    private ArrayList<NameValuePair> nameValuePairs;
    /**
     * Root view of this fragment, kept so that setDataView can look up the progress-step views by
     * id when the asynchronous reply arrives.
     */
    private View v;
    private RelativeLayout rePay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_meeting_detail, container, false);
        v = view;
        // parent must be set before initWiget runs, because initWiget touches the toolbar and
        // getData builds its progress dialog on parent.
        parent = (Order_Activity) getActivity();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        // Widgets are bound here, and getData is started from inside initWiget.
        initWiget(view);
        return view;
    }

    /**
     * Binds every widget and replaces the toolbar menu with the meeting-order menu. The menu is
     * cleared before inflating because inflating appends, so items left by the previous screen
     * would otherwise stay next to the new ones.
     */
    public void initWiget(View v) {
        parent.toolbar.getMenu().clear();
        meetingBG = (TextView) v.findViewById(R.id.meetingBG);
        parent.getMenuInflater().inflate(R.menu.menu_meeting_order, parent.toolbar.getMenu());
        patientImage = (ImageView) v.findViewById(R.id.patientImage);
        meetingQuetionDate = (TextView) v.findViewById(R.id.meetingQuetionDate);
        btClickBottom = (MyButton) v.findViewById(R.id.btClickBottom);
        meetingAvatar = (RoundedImageView) v.findViewById(R.id.meetingAvatar);
        meetingName = (TextView) v.findViewById(R.id.meetingName);
        meetingServiceTopicTitle = (TextView) v.findViewById(R.id.meetingServiceTopicTitle);
        meetingJobTitle = (TextView) v.findViewById(R.id.meetingJobTitle);
        meetingQuestion = (TextView) v.findViewById(R.id.meetingQuestion);
        meetingOrderNumber = (TextView) v.findViewById(R.id.meetingOrderNumber);
        meetingTottalCoast = (TextView) v.findViewById(R.id.meetingTottalCoast);
        meetingServiceTopicTitle = (TextView) v.findViewById(R.id.meetingServiceTopicTitle);
        rePay = (RelativeLayout) v.findViewById(R.id.rePay);

        // The bottom button opens the pay popup, anchored to the toolbar, whoever the viewer is;
        // setViewMeet later hides and disables it when the viewer is the expert.
        btClickBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupPay(parent.toolbar);
            }
        });
        meetingStatus = (TextView) v.findViewById(R.id.meetingStatus);
        // getData is called last so that every widget setDataView touches is already bound when
        // the reply arrives.
        getData();

    }

    /**
     * Opens a full-height payment popup. meetingDetail is overwritten with AppUtil's shared
     * meeting item each time, so the order number and fee sent to PayDemoActivity come from that
     * item, not from the detail parsed by getData.
     */
    public void showPopupPay(final View bt) {
        meetingDetail = AppUtil.getInstance().getMeetingItemCheck();
        LayoutInflater layoutInflater
                = (LayoutInflater) parent
                .getSystemService(parent.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dialog_pay_selected, null);
        final ImageView alipayCheck = (ImageView) popupView.findViewById(R.id.alipayCheck);
        // Sized to the full screen width and the height captured in onCreateView.
        popupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        // Tapping alphaView closes the popup without starting a payment.
        popupView.findViewById(R.id.alphaView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Confirm dismisses the popup first, then starts PayDemoActivity with the extras order_id
        // and fee taken from meetingDetail.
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
        // The option row is the only one handled here; tapping it shows its check mark and sets
        // checkPay to 1.
        popupView.findViewById(R.id.lnAlipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayCheck.setImageResource(R.drawable.dia_add_book_icon_checked);
                checkPay = 1;
            }
        });
        popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
        // The anchor view only supplies the window; the popup is placed at the top with no offset.
        popupWindow.showAtLocation(bt, Gravity.TOP, 0, 0);
    }

    @Override
    public void onResume() {
        // When the shared order id equals "9999", the fragment backs out through the host, resets
        // the id to "0" and flags that data needs updating, all before the superclass resume runs.
        // Any other id leaves the screen as it is.
        if (AppUtil.getInstance().getOrderId().equals("9999")) {
            parent.onBackPressed();
            AppUtil.getInstance().setOrderId("0");
            AppUtil.getInstance().setCheckDataUpadte(true);

        }
        super.onResume();
    }

    /**
     * Builds the cancel_meeting request before it shows the dialog. function, uid, token and
     * meeting_id are fixed, and the reason is appended last so the option rows can find it at
     * size() - 1.
     */
    public void showPopupCancelOrder(final View bt) {

        LayoutInflater layoutInflater
                = (LayoutInflater) parent
                .getSystemService(parent.LAYOUT_INFLATER_SERVICE);
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("function", "cancel_meeting"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        nameValuePairs.add(new BasicNameValuePair("meeting_id", AppUtil.getInstance().getMeetingItemCheck().getMeetingId()));
        final View popupView = layoutInflater.inflate(R.layout.dialog_cancel_order, null);
        popupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        final ImageView alipayCheck = (ImageView) popupView.findViewById(R.id.dialogCancelReasion1);
        final ImageView wechatCheck = (ImageView) popupView.findViewById(R.id.dialogCancelReasion2);
        // The default reason is the meetingTitlePay label's text, so confirming without tapping a
        // row sends that text.
        nameValuePairs.add(new BasicNameValuePair("reason", ((TextView) popupView.findViewById(R.id.meetingTitlePay)).getText().toString()));
        popupView.findViewById(R.id.alphaView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Confirm dismisses the popup, shows a progress dialog and posts the list to the API URL
        // from AppUtil. The reason it carries is whatever the last row tap stored, or the default.
        popupView.findViewById(R.id.dialogBtAddBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                pd = new ProgressDialog(parent);
                pd.setMessage("载入");
                pd.setCanceledOnTouchOutside(true);
                pd.show();
                AccountAsync request = new AccountAsync(parent, new Delegate() {
                    @Override
                    public void onSuccess(String resul) {
                        pd.dismiss();
                        AppUtil.getInstance().setCheckDataUpadte(true);
                        parent.onBackPressed();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(resul);
                            Log.e(LOG_TAG, jsonObject.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFail(String resul) {
                        pd.dismiss();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(resul);
                            Log.e(LOG_TAG, jsonObject.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
                request.execute();
            }
        });
        popupView.findViewById(R.id.lnAlipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the trailing reason entry instead of adding one, so repeated taps never
                // grow the list. This row reports the meetingTitlePay text and moves the check
                // mark onto itself.
                nameValuePairs.set(nameValuePairs.size() - 1, new BasicNameValuePair("reason", ((TextView) popupView.findViewById(R.id.meetingTitlePay)).getText().toString()));
                alipayCheck.setImageResource(R.drawable.dia_add_book_icon_checked);
                wechatCheck.setImageResource(R.drawable.uncheck);
            }
        });
        popupView.findViewById(R.id.lnWechatPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second row reports the dialogContextReasion2 text and swaps the check marks
                // the other way.
                nameValuePairs.set(nameValuePairs.size() - 1, new BasicNameValuePair("reason", ((TextView) popupView.findViewById(R.id.dialogContextReasion2)).getText().toString()));
                wechatCheck.setImageResource(R.drawable.dia_add_book_icon_checked);
                alipayCheck.setImageResource(R.drawable.uncheck);
            }
        });
        popupWindow.setAnimationStyle(R.style.WindowPopAnimation);
        popupWindow.showAtLocation(bt, Gravity.TOP, 0, 0);
    }

    /**
     * Colours the four-step progress bar by status, then fills the rest through setViewMeet. Each
     * step n has connectors vLpgn and vRpgn, a label txtPgn and complete or progressing markers;
     * steps before the current one are marked complete and the current one progressing. For
     * example, "need_rating" completes steps 1 to 3 and marks step 4 progressing. Only the empty
     * and need_payment cases set the meetingStatus text.
     */
    public void setDataView(MeetingDetail meetingItem) {
        // An empty status is drawn the same as need_payment: step 1 in progress, with the to-pay
        // text.
        if (meetingItem.getMeetingStatus().equals("")) {
            v.findViewById(R.id.vRpg1).setBackgroundColor(parent.getResources().getColor(R.color.cl_ic_unselect));
            v.findViewById(R.id.pg1progressing).setVisibility(View.VISIBLE);
            meetingStatus.setText(parent.getResources().getString(R.string.string_to_pay));
            ((TextView) v.findViewById(R.id.txtPg1)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
        } else if (meetingItem.getMeetingStatus().equals("need_payment")) {
            v.findViewById(R.id.vRpg1).setBackgroundColor(parent.getResources().getColor(R.color.cl_ic_unselect));
            v.findViewById(R.id.pg1progressing).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.txtPg1)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            meetingStatus.setText(parent.getResources().getString(R.string.string_to_pay));
        } else if (meetingItem.getMeetingStatus().equals("need_meeting_datetime") || meetingItem.getMeetingStatus().equals("need_meeting_address")) {
            v.findViewById(R.id.vRpg1).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            v.findViewById(R.id.pg1Complete).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.txtPg1)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            v.findViewById(R.id.vLpg2).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            v.findViewById(R.id.vRpg2).setBackgroundColor(parent.getResources().getColor(R.color.cl_ic_unselect));
            v.findViewById(R.id.pg2progressing).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.txtPg2)).setTextColor(parent.getResources().getColor(R.color.cl_ic_unselect));
        } else if (meetingItem.getMeetingStatus().equals("waiting_for_meeting")) {
            v.findViewById(R.id.vRpg1).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            v.findViewById(R.id.pg1Complete).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.txtPg1)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            v.findViewById(R.id.vLpg2).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            v.findViewById(R.id.vRpg2).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            v.findViewById(R.id.pg2Complete).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.txtPg2)).setTextColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            v.findViewById(R.id.vLpg3).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            v.findViewById(R.id.vRpg3).setBackgroundColor(parent.getResources().getColor(R.color.cl_ic_unselect));
            v.findViewById(R.id.pg3progressing).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.txtPg3)).setTextColor(parent.getResources().getColor(R.color.cl_ic_unselect));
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
            v.findViewById(R.id.vLpg4).setBackgroundColor(parent.getResources().getColor(R.color.d_cl_view_complete));
            v.findViewById(R.id.vRpg4).setBackgroundColor(parent.getResources().getColor(R.color.cl_ic_unselect));
            v.findViewById(R.id.pg4progressing).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.txtPg4)).setTextColor(parent.getResources().getColor(R.color.cl_ic_unselect));
        }
        // Runs for every status, including one that matches no branch, which leaves the bar as
        // laid out.
        setViewMeet(meetingItem);
    }

    /**
     * Fills the header and order fields and wires the toolbar cancel item and rePay. Which party
     * is shown depends on the viewer: the customer sees the expert's details, and the expert sees
     * the customer's and loses the pay controls. A uid that matches neither party leaves the
     * header as laid out.
     */
    private void setViewMeet(final MeetingDetail meetingDetail) {
        // Probes both parties. getExpertItemFromJson returns null for a missing object, and
        // calling getExpId on a null item throws, so the fragment backs out before anything is
        // drawn.
        try {
            meetingDetail.getExpertItem().getExpId();
            meetingDetail.getCustomerItem().getExpId();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(LOG_TAG, "exception 1");
            parent.onBackPressed();
            return;
        }
        try {
            // If the image load cannot be set up, image_64 is shown instead; the placeholder
            // covers the time while Picasso loads.
            Picasso.with(parent).load(meetingDetail.getPatientImage()).placeholder(R.drawable.loading_picture).into(patientImage);
        } catch (Exception ex) {
            ex.printStackTrace();
            patientImage.setImageResource(R.drawable.image_64);
        }
        meetingBG.setText(meetingDetail.getMeetingMeetingBackground());
        // For example, gender "M", age "30" and question "Q" render as "M, 30" on one line and "Q"
        // on the next.
        meetingQuestion.setText(meetingDetail.getPatientGender() + ", " + meetingDetail.getPatientAge() + "\n" + meetingDetail.getMeetingQuestion());

        // Replaces the toolbar's click listener for this screen. The cancel item opens the cancel
        // popup only when the viewer is not the expert, and every item click is reported as
        // handled.
        parent.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.ic_cancel) {
                    if (!AppUtil.getInstance().getUid().equals(meetingDetail.getExpertItem().getExpId())) {
                        showPopupCancelOrder(parent.toolbar);
                    }
                }
                return true;
            }
        });
        // Setting a click listener makes rePay clickable again. The expert branch below calls
        // setClickable(false) after this, and the uid check here also stops the expert from
        // reaching the pay popup.
        v.findViewById(R.id.rePay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.getInstance().getUid().equals(meetingDetail.getExpertItem().getExpId()))
                    showPopupPay(parent.toolbar);
            }
        });
        // Viewer is the customer, so the expert's avatar, name, job title and service description
        // are shown. An exception while reading the text fields backs the fragment out and skips
        // the order fields below.
        if (AppUtil.getInstance().getUid().equals(meetingDetail.getCustomerItem().getExpId())) {
            try {
                Picasso.with(parent).load(meetingDetail.getExpertItem().getExpAvatar()).placeholder(R.drawable.default_no_avatar).into(meetingAvatar);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                meetingName.setText(meetingDetail.getExpertItem().getExpShowName());
                meetingJobTitle.setText(meetingDetail.getExpertItem().getExpJobTitle());
                meetingServiceTopicTitle.setText(meetingDetail.getServiceDes().getServiceDes());
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(LOG_TAG, "exception 2");
                parent.onBackPressed();
                return;
            }


        } else if (AppUtil.getInstance().getUid().equals(meetingDetail.getExpertItem().getExpId())) {
            rePay.setClickable(false);
            btClickBottom.setVisibility(View.INVISIBLE);
            btClickBottom.setEnabled(false);
            try {
                meetingName.setText(meetingDetail.getCustomerItem().getExpShowName());
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(LOG_TAG, "exception 3");
                parent.onBackPressed();
            }
            try {
                Picasso.with(parent).load(meetingDetail.getCustomerItem().getExpAvatar()).placeholder(R.drawable.default_no_avatar).into(meetingAvatar);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            meetingJobTitle.setText(meetingDetail.getCustomerItem().getExpJobTitle());
            // The service line is filled only when a service object was parsed from the reply.
            if (meetingDetail.getServiceDes() != null)
                meetingServiceTopicTitle.setText(meetingDetail.getServiceDes().getServiceDes());
        }
        // The amount and order number are shown for every viewer, after the role-specific header.
        meetingTottalCoast.setText(meetingDetail.getMeetingOrderAmount());
        meetingOrderNumber.setText(meetingDetail.getMeetingOrderNumber());
        // The date is written only when it is non-null and non-empty; otherwise the layout's text
        // stays.
        try {
            if (meetingDetail.getMeetingDateTime() != null)
                if (!meetingDetail.getMeetingDateTime().equals("")) {
                    meetingQuetionDate.setText(meetingDetail.getMeetingDateTime());
                }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Publishes the displayed order number to AppUtil's shared state.
        AppUtil.getInstance().setOrderNumber(meetingDetail.getMeetingOrderNumber());
    }


    /**
     * Shows a progress dialog and requests get_meeting_details for the meeting id in AppUtil's
     * shared meeting item. The reply's data array is expected to hold at least one object. The
     * first one is mapped onto a new MeetingDetail, which replaces the field and is rendered by
     * setDataView; a failure only logs the server's msg.
     */
    public void getData() {
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCanceledOnTouchOutside(true);
        pd.show();
        // A local list, separate from the cancel request's field, so loading and cancelling never
        // share parameters.
        final List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("function", "get_meeting_details"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        nameValuePairs.add(new BasicNameValuePair("meeting_id", AppUtil.getInstance().getMeetingItemCheck().getMeetingId()));
        AccountAsync request = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                pd.dismiss();

                JSONArray jsonArray = null;

                meetingDetail = new MeetingDetail();

                APIHelper apiHelper = new APIHelper(resul);
                jsonArray = apiHelper.getJSONArray("data");
                APIHelper jsonData = null;
                try {
                    // Only the first element of data is read; any others are ignored.
                    jsonData = new APIHelper(jsonArray.getJSONObject(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The service object is optional; when it is absent, no ServiceDes is set.
                APIHelper jsonService = jsonData.getJSONObject("service");

                // The shared item's expert is set first, then overwritten by the expert parsed
                // from the reply below.
                meetingDetail.setExpertItem(AppUtil.getInstance().getMeetingItemCheck().getExpertItem());
                // ServiceDes is an inner class of CheckExpertAvailabelItems, so it is built on a
                // new outer instance. Its arguments are, in order, service_id, job_title,
                // service_title, service_description, service_fee, available and average_rating.
                if (jsonService != null)
                    meetingDetail.setServiceDes(new CheckExpertAvailabelItems().new ServiceDes(jsonService.getString("service_id"), jsonService.getString("job_title"), jsonService.getString("service_title")
                            , jsonService.getString("service_description"), jsonService.getString("service_fee"), jsonService.getString("available"), jsonService.getString("average_rating")));

                meetingDetail.setPatientImage(jsonData.getString("patient_image"));
                meetingDetail.setPatientAge(jsonData.getString("patient_age"));
                meetingDetail.setPatientGender(jsonData.getString("patient_gender"));
                meetingDetail.setMeetingStatus(jsonData.getString("status"));
                meetingDetail.setMeetingQuestion(jsonData.getString("question"));
                meetingDetail.setMeetingOrderNumber(jsonData.getString("order_number"));
                meetingDetail.setMeetingOrderAmount(jsonData.getString("order_amount"));
                meetingDetail.setMeetingPaymentDatetime(jsonData.getString("payment_datetime"));
                meetingDetail.setMeetingDateTime(jsonData.getString("meeting_datetime"));
                meetingDetail.setMeetingMeetingAddress(jsonData.getString("meeting_address"));
                // The customer and the expert are parsed by the same method because both arrive in
                // the same JSON shape.
                meetingDetail.setCustomerItem(getExpertItemFromJson(jsonData.getJSONObject("customer")));
                meetingDetail.setExpertItem(getExpertItemFromJson(jsonData.getJSONObject("expert")));
                // Rendering happens only here, once every field of the new detail is set.
                setDataView(meetingDetail);
            }

            @Override
            public void onFail(String resul) {
                pd.dismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(resul);
                    Log.e(LOG_TAG, jsonObject.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        request.execute();
    }

    /**
     * Maps a user JSON object to an ExpertItem and returns null for a null input. The service
     * title is set three times, first from job_title and then twice from service_title, so it ends
     * as service_title. skill_tags is expected to hold the major skill at index 0 and the field
     * skill at index 1. Each entry has a type and a value array of objects, each with its own
     * value string.
     */
    public ExpertItem getExpertItemFromJson(final APIHelper jsonO) {
        if (jsonO == null)
            return null;
        ExpertItem expertItem = new ExpertItem();
        expertItem.setExpId(jsonO.getString("uid"));
        expertItem.setExpAvatar(jsonO.getString("avatar"));
        expertItem.setExpFolow(jsonO.getString("follower_count"));
        expertItem.setExpJobTitle(jsonO.getString("job_title"));
        expertItem.setExpServiceTitle(jsonO.getString("job_title"));
        expertItem.setExpServiceDescription(jsonO.getString("service_description"));
        expertItem.setExpServiceTitle(jsonO.getString("service_title"));
        expertItem.setExpShowName(jsonO.getString("showName"));
        expertItem.setExpServiceTitle(jsonO.getString("service_title"));
        expertItem.setExpChatUserName(jsonO.getString("chat_username"));
        expertItem.setExphasUnreadMessage(jsonO.getInt("has_unread_message"));


        // The first skill_tags entry gives the major skill. An empty array leaves jsonSkill null,
        // and the item is returned without skills.
        JSONArray jsonArr = jsonO.getJSONArray("skill_tags");
        ExpertItem.SkillItem majorSkill = expertItem.new SkillItem();
        APIHelper jsonSkill = null;
        try {
            jsonSkill = new APIHelper(jsonArr.getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonSkill == null)
            return expertItem;
        majorSkill.setType(jsonSkill.getString("type"));
        JSONArray jsonValueSkill = jsonSkill.getJSONArray("value");
        majorSkill.setNameSkills(new ArrayList<String>());
        // Each value entry adds its value string to the major skill; an entry that isn't an object
        // is skipped, with a stack trace.
        for (int k = 0; k < jsonValueSkill.length(); k++) {
            try {
                majorSkill.addSkill(new APIHelper(jsonValueSkill.getJSONObject(k)).getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        expertItem.setSkillMajor(majorSkill);

        // The second skill_tags entry fills the field skill the same way. If index 1 is out of
        // range, getJSONObject throws, jsonSkill still holds the first entry, and the field skill
        // copies the major one.
        ExpertItem.SkillItem fieldSkill = expertItem.new SkillItem();
        try {
            jsonSkill = new APIHelper(jsonArr.getJSONObject(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fieldSkill.setType(jsonSkill.getString("type"));
        JSONArray jsonFieldValueSkill = jsonSkill.getJSONArray("value");
        fieldSkill.setNameSkills(new ArrayList<String>());
        // Each value object adds its value string to the field skill; an entry that isn't an
        // object is skipped.
        for (int k = 0; k < jsonFieldValueSkill.length(); k++) {
            try {
                fieldSkill.addSkill(new APIHelper(jsonFieldValueSkill.getJSONObject(k)).getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The item is returned with both skills attached once both entries have been read.
        expertItem.setSkillField(fieldSkill);
        return expertItem;
    }
}
