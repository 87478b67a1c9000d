/*
 * Drives the meeting screens end to end on top of AppDriver. Each test books one meeting with
 * book, keeps its id in meetingId, and reaches the Order_Activity through the meetings list with
 * openMeeting. Assertions compare the screens with the backend record that meeting() fetches
 * through call, so meetingId must be set before meeting() runs. Backend changes such as markPaid
 * and markHeld are made either before the screen opens or followed by returnTo, so the screen
 * shows the new state. PaidPayTask replaces the payment SDK's answer only in the test that names
 * it in @Config.
 */
package com.obnotra.apps.wepeers;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.liaofu.R;
import com.obnotra.apps.wepeers.activities.Activity_Rating;
import com.obnotra.apps.wepeers.activities.Meeting_Activity;
import com.obnotra.apps.wepeers.activities.Order_Activity;
import com.obnotra.apps.wepeers.activities.PoiKeywordSearchActivity;
import com.obnotra.apps.wepeers.adapters.ViewPageAdapterFrag;
import com.obnotra.apps.wepeers.chatlib.activity.ChatActivity;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.alipay2.PayDemoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A meeting, from my meetings. */
public class MeetingTest extends AppDriver {
    /**
     * Account that books the meetings and, in most tests, opens them.
     */
    private static final String USER = "13922220001";
    /**
     * Set from book at the start of each test; meeting() sends it to get_meeting_details, so it
     * stays null until a test books.
     */
    private String meetingId;
    /**
     * Assigned by myMeetings; list() and the follow calls read it, so myMeetings has to run before
     * either is used.
     */
    private Meeting_Activity meetings;

    /** The test's stand-in for a payment that goes through: the billing stand-in answers unpaid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected String pay(String orderInfo) {
            return "resultStatus={9000};memo={};result={}";
        }
    }

    /**
     * Page 0 is the first tab and page 1 the second. The RecyclerView sits inside the fragment
     * that the pager adapter's getItem returns, so it is looked up again on every call.
     * Fragment.getView is null until that fragment has built its view.
     */
    private RecyclerView list(int page) {
        ViewPager pager = (ViewPager) view(meetings, R.id.tabanim_viewpager);
        return (RecyclerView) ((ViewPageAdapterFrag) pager.getAdapter()).getItem(page).getView()
                .findViewById(R.id.listViewMeeting);
    }

    private Meeting_Activity myMeetings(String phone) throws Exception {
        logIn(phone);
        click(main, R.id.ic_menuMeeting);
        meetings = follow(main, Meeting_Activity.class);
        // Waits for exactly one card on the first page, so the account must hold one ongoing
        // meeting; each test books one before getting here.
        waitFor(() -> list(0).getAdapter() != null && list(0).getAdapter().getItemCount() == 1);
        return meetings;
    }

    private Order_Activity openMeeting() throws Exception {
        return openMeeting(USER);
    }

    /**
     * The phone parameter lets otherPartyIsChattedWith open the same meeting from the expert's
     * side.
     */
    private Order_Activity openMeeting(String phone) throws Exception {
        myMeetings(phone);
        tap(firstCard());
        final Order_Activity order = follow(meetings, Order_Activity.class);
        // The order number field fills only once the details have loaded, so the assertions wait
        // for it.
        waitFor(() -> ((TextView) view(order, R.id.meetingOrderNumber)).getText().length() > 0);
        return order;
    }

    /** The card of my first ongoing meeting. */
    private View firstCard() {
        return row(list(0), 0);
    }

    /**
     * Queries as the currently logged-in user, reading uid and token from AppUtil, so it works
     * only after logIn; the first element of the data array is the meeting.
     */
    private JSONObject meeting() throws Exception {
        return call("function", "get_meeting_details", "uid", AppUtil.getInstance().getUid(), "token",
                AppUtil.getInstance().getAccessToken(), "meeting_id", meetingId).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void meetingDetailsAreShown() throws Exception {
        meetingId = book(USER);
        Order_Activity order = openMeeting();
        assertEquals(meeting().getString("order_number"), ((TextView) view(order, R.id.meetingOrderNumber)).getText().toString());
        assertEquals("待付款", ((TextView) view(order, R.id.meetingStatus)).getText().toString());
        assertEquals("心血管健康咨询", ((TextView) view(order, R.id.meetingServiceTopicTitle)).getText().toString());
        // Before payment the time row is hidden; the steps below show it appearing once the
        // backend marks the meeting paid.
        assertEquals(View.GONE, view(order, R.id.reTime).getVisibility());

        server.markPaid(meetingId);
        // markPaid changes only the backend, so the order screen is brought back to the front to
        // show the new state.
        returnTo(order);
        waitFor(() -> view(order, R.id.reTime).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(order, R.id.rePlace).getVisibility());
    }

    /**
     * Opens the bottom button's popup, picks the row with id lnAlipay, and confirms. It checks
     * that the order number reaches PayDemoActivity as the "order_id" extra, then waits until that
     * activity finishes itself.
     */
    private PayDemoActivity pay(Order_Activity order) throws Exception {
        click(order, R.id.btClickBottom);
        tap(popup(R.id.lnAlipay));
        tap(popup(R.id.dialogBtAddBook));
        PayDemoActivity pay = follow(order, PayDemoActivity.class);
        assertEquals(meeting().getString("order_number"), pay.getIntent().getStringExtra("order_id"));
        waitFor(pay::isFinishing);
        return pay;
    }

    @Test
    public void paymentIsRefusedByTheBillingStandIn() throws Exception {
        meetingId = book(USER);
        Order_Activity order = openMeeting();
        pay(order);
        // Without the shadow, PayTask's answer leads to the failure toast, the order screen stays
        // open, and the backend status remains need_payment.
        assertEquals("支付失败", toast());
        returnTo(order);
        assertFalse(order.isFinishing());
        assertEquals("need_payment", meeting().getString("status"));
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidMeetingScreenCloses() throws Exception {
        meetingId = book(USER);
        Order_Activity order = openMeeting();
        pay(order);
        assertEquals("支付成功", toast());
        returnTo(order);
        // With PaidPayTask active, the success result closes the order screen.
        assertTrue(order.isFinishing());
    }

    @Test
    public void meetingIsCancelled() throws Exception {
        meetingId = book(USER);
        final Order_Activity order = openMeeting();
        menu(order, R.id.ic_cancel);
        // In the cancel popup, the row with id lnWechatPay is the reason that the backend stores
        // as cancel_reason, which is checked below.
        tap(popup(R.id.lnWechatPay));
        tap(popup(R.id.dialogBtAddBook));
        waitFor(order::isFinishing);
        assertEquals("cancelled", meeting().getString("status"));
        assertEquals("不需要了", meeting().getString("cancel_reason"));
    }

    @Test
    public void placeIsChosenOnTheMap() throws Exception {
        meetingId = book(USER);
        // Marked paid before the screen opens, so the place row is already visible.
        server.markPaid(meetingId);
        Order_Activity order = openMeeting();
        click(order, R.id.rePlace);
        final PoiKeywordSearchActivity place = follow(order, PoiKeywordSearchActivity.class);
        click(place, R.id.lnTextSearch);
        // Types one character and waits for checkOnfocus to turn true before typing the full
        // keyword. Only then does it wait for exactly one search tip.
        type(place, R.id.keyWord, "故");
        waitFor(() -> place.checkOnfocus);
        type(place, R.id.keyWord, "故宫");
        final ListView tips = (ListView) view(place, R.id.adapterSearch);
        waitFor(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1);
        tapItem(tips, 0);
        // addressName is private, so meetingAddressPicked reads it by reflection; the test waits
        // until the tapped tip has filled it.
        waitFor(() -> "东城区".equals(meetingAddressPicked(place)));
        click(place, R.id.searchButton);
        waitFor(place::isFinishing);
        assertEquals("东城区", meeting().getString("meeting_address"));
        assertEquals("110101", meeting().getString("meeting_address_code"));
        // With the place set first, the status moves to need_meeting_datetime; timeIsSet sets the
        // time first and gets need_meeting_address instead.
        assertEquals("need_meeting_datetime", meeting().getString("status"));
    }

    private static String meetingAddressPicked(PoiKeywordSearchActivity place) throws Exception {
        // Looks the field up by name; getDeclaredField throws NoSuchFieldException if the field is
        // renamed.
        java.lang.reflect.Field name = PoiKeywordSearchActivity.class.getDeclaredField("addressName");
        name.setAccessible(true);
        return (String) name.get(place);
    }

    @Test
    public void timeIsSet() throws Exception {
        meetingId = book(USER);
        server.markPaid(meetingId);
        Order_Activity order = openMeeting();
        click(order, R.id.reTime);
        // The time row opens the lnPopUp panel inside the same activity, not a new screen;
        // confirming saves the picker's current value.
        assertEquals(View.VISIBLE, view(order, R.id.lnPopUp).getVisibility());
        click(order, R.id.dialogTextComfirm);
        waitFor(() -> meeting().getString("meeting_datetime").length() > 0);
        assertEquals("need_meeting_address", meeting().getString("status"));
    }

    @Test
    public void otherPartyIsPhoned() throws Exception {
        meetingId = book(USER);
        server.markPaid(meetingId);
        Order_Activity order = openMeeting();
        click(order, R.id.leftBtCall);
        // getNextStartedActivity removes the dial intent from the queue; its data is the other
        // party's number with a leading plus.
        Intent dial = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+13911110001", dial.getData().toString());
    }

    @Test
    public void otherPartyIsChattedWith() throws Exception {
        meetingId = book(USER);
        server.markPaid(meetingId);
        // Logs in as the expert, so the chat target is the meeting's customer, whose chat_username
        // must arrive as the userId extra.
        final Order_Activity order = openMeeting("13911110001");
        click(order, R.id.leftBtMail);
        // The chat intent may start later than the click. peekNextStartedActivity leaves it
        // queued, so follow can still take it.
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        ChatActivity chat = follow(order, ChatActivity.class);
        assertEquals(meeting().getJSONObject("customer").getString("chat_username"), chat.getIntent().getStringExtra("userId"));
    }

    @Test
    public void heldMeetingIsRated() throws Exception {
        meetingId = book(USER);
        server.markPaid(meetingId);
        // Logs in through the backend rather than the UI to get the uid and token for the setup
        // calls that follow.
        JSONObject login = call("function", "login", "username", USER, "password", "123456").getJSONObject("data");
        call("function", "set_meeting_time", "uid", login.getString("uid"), "token", login.getString("token"),
                "meeting_id", meetingId, "meeting_date", "2030-01-02", "meeting_time", "10:00");
        call("function", "set_meeting_address", "uid", login.getString("uid"), "token", login.getString("token"),
                "meeting_id", meetingId, "address", "东城区", "address_code", "110101");
        // Held only after both the time and the address are set.
        server.markHeld(meetingId);
        myMeetings(USER);
        // On a held meeting, the card's payButton opens the order screen showing the
        // Activity_Rating fragment.
        tap(firstCard().findViewById(R.id.payButton));
        final Order_Activity order = follow(meetings, Order_Activity.class);
        assertTrue(shown(order) instanceof Activity_Rating);
        click(order, R.id.star_4);
        type(order, R.id.edContent, "很有帮助");
        click(order, R.id.txtMenu);
        waitFor(order::isFinishing);
        assertEquals("ended", meeting().getString("status"));
        // The review comes back as the first user_rating entry in the expert's details; the fourth
        // star is stored as rate_point "4".
        JSONObject review = call("function", "get_expert_detail", "uid", AppUtil.getInstance().getUid(), "token",
                AppUtil.getInstance().getAccessToken(), "expert_id", meeting().getJSONObject("expert").getString("uid"))
                .getJSONArray("data").getJSONObject(0).getJSONArray("user_rating").getJSONObject(0);
        assertEquals("4", review.getString("rate_point"));
        assertEquals("很有帮助", review.getString("comment"));

        // Reopens the list and reassigns meetings, because list() reads that field; the ended
        // meeting sits on the second tab, page 1.
        click(main, R.id.ic_menuMeeting);
        meetings = follow(main, Meeting_Activity.class);
        ((TabLayout) view(meetings, R.id.tabanim_tabs)).getTabAt(1).select();
        waitFor(() -> list(1).getAdapter() != null && list(1).getAdapter().getItemCount() == 1);
        tap(row(list(1), 0));
        final Order_Activity ended = follow(meetings, Order_Activity.class);
        waitFor(() -> "已结束".equals(((TextView) view(ended, R.id.meetingStatus)).getText().toString()));
    }
}
