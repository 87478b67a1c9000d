/*
 * Drives the experts tab as a user would, against the backend replacement that AppDriver starts
 * fresh before each test, then checks both what the screens show and what the backend reports
 * through direct calls. The private helpers build on one another: mainWithExperts logs in and
 * waits for the expert cards, openFirstExpert opens the first card's profile, and
 * bookSecondService moves from that profile to the booking form. The direct backend checks send
 * the uid and token that AppUtil holds after login, so they only work once a test has logged in.
 */
package com.obnotra.apps.wepeers;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.liaofu.R;
import com.obnotra.apps.wepeers.activities.ActivityListDoctorFollowed;
import com.obnotra.apps.wepeers.activities.Activity_Add_Book;
import com.obnotra.apps.wepeers.activities.Activity_Infor_Service;
import com.obnotra.apps.wepeers.activities.DoctorDetailActivity;
import com.obnotra.apps.wepeers.activities.MainActivity;
import com.obnotra.apps.wepeers.activities.Meeting_Activity;
import com.obnotra.apps.wepeers.activities.Search_Activity;
import com.obnotra.apps.wepeers.adapters.AdapterDoctor;
import com.obnotra.apps.wepeers.adapters.AdapterMeeting;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Experts, from the experts tab. */
public class ExpertTest extends AppDriver {
    /**
     * Account used by most tests; expertsAreListed checks that the app records its type as "user".
     */
    private static final String USER = "13922220001";

    private MainActivity mainWithExperts() throws Exception {
        logIn(USER);
        // The backend replacement is expected to serve exactly three experts; waitFor fails the
        // test if the cards have not arrived within about 10 s.
        waitFor(() -> adapterOf(main, R.id.rcView).getItemCount() == 3);
        return main;
    }

    private DoctorDetailActivity openFirstExpert() throws Exception {
        MainActivity main = mainWithExperts();
        // follow fails unless the tap started a DoctorDetailActivity, so a wrong screen is caught
        // here rather than later.
        tapCard(main, R.id.rcView, 0);
        final DoctorDetailActivity detail = follow(main, DoctorDetailActivity.class);
        // The name label stays empty until the profile request has returned, so a non-empty name
        // means the page is filled.
        waitFor(() -> ((TextView) view(detail, R.id.proName)).getText().length() > 0);
        return detail;
    }

    @Test
    public void expertsAreListed() throws Exception {
        MainActivity main = mainWithExperts();
        AdapterDoctor adapter = (AdapterDoctor) adapterOf(main, R.id.rcView);
        assertEquals("王医生", adapter.getListExpertRecyclerView().get(0).getExpShowName());
        assertEquals("user", AppUtil.getInstance().getUserType());
    }

    @Test
    public void searchFindsExpertsAndQuestions() throws Exception {
        MainActivity main = mainWithExperts();
        click(main, R.id.btSearch);
        final Search_Activity search = follow(main, Search_Activity.class);
        final ListView terms = (ListView) view(search, R.id.lvKeyWord);
        waitFor(() -> terms.getAdapter().getCount() == 4);

        menu(search, R.id.menu_search);
        assertEquals("Please input keyword", toast());

        type(search, R.id.edToolbarSearh, "血压");
        menu(search, R.id.menu_search);
        // The result pager only exists once results are shown, so its presence marks the end of
        // the search.
        waitFor(() -> search.findViewById(R.id.tabanim_viewpager) != null);
        assertEquals(1, AppUtil.getInstance().getListExpertSearchs().size());
        assertEquals("王医生", AppUtil.getInstance().getListExpertSearchs().get(0).getExpShowName());
        assertEquals(1, AppUtil.getInstance().getListQuestionsSearchs().size());
        assertEquals("体检发现血压偏高怎么办？", AppUtil.getInstance().getListQuestionsSearchs().get(0).getTitle());
        assertTrue(server.call("function", "get_popular_search", "uid", AppUtil.getInstance().getUid(),
                "token", AppUtil.getInstance().getAccessToken()).contains("\\u8840\\u538b"));
    }

    @Test
    public void popularTermSearches() throws Exception {
        MainActivity main = mainWithExperts();
        click(main, R.id.btSearch);
        final Search_Activity search = follow(main, Search_Activity.class);
        final ListView terms = (ListView) view(search, R.id.lvKeyWord);
        waitFor(() -> terms.getAdapter().getCount() == 4);
        // Row 1 of the four popular terms is tapped; the test then expects that term in the search
        // box and a search already run on it.
        tapItem(terms, 1);
        waitFor(() -> search.findViewById(R.id.tabanim_viewpager) != null);
        assertEquals("儿童营养", ((TextView) view(search, R.id.edToolbarSearh)).getText().toString());
        assertEquals("李医生", AppUtil.getInstance().getListExpertSearchs().get(0).getExpShowName());
    }

    @Test
    public void expertProfileShowsServicesAndReviews() throws Exception {
        final DoctorDetailActivity detail = openFirstExpert();
        assertEquals("王立明", ((TextView) view(detail, R.id.proName)).getText().toString());
        assertEquals(2, ((ListView) view(detail, R.id.lvListService)).getAdapter().getCount());
        final ListView reviews = (ListView) view(detail, R.id.listRate);
        assertEquals(3, reviews.getAdapter().getCount());

        // Asserted with no wait: the extra two reviews must already be in the list when the click
        // returns, taking the count from 3 to 5.
        click(detail, R.id.loadMore);
        assertEquals(5, reviews.getAdapter().getCount());
        // The "load more" control is expected to hide once no more reviews remain.
        waitFor(() -> view(detail, R.id.loadMore).getVisibility() == View.GONE);
    }

    @Test
    public void serviceDetailsOpen() throws Exception {
        DoctorDetailActivity detail = openFirstExpert();
        ListView services = (ListView) view(detail, R.id.lvListService);
        // row scrolls to the second service first; the tap goes to the rl_more view inside that
        // row, not to the row itself.
        tap(row(services, 1).findViewById(R.id.rl_more));
        Activity_Infor_Service info = follow(detail, Activity_Infor_Service.class);
        assertEquals("体检报告解读", ((TextView) view(info, R.id.serviceTitle)).getText().toString());
        back(info);
        // The toolbar back arrow must close the service screen.
        assertTrue(info.isFinishing());
    }

    @Test
    public void followAndUnfollow() throws Exception {
        final DoctorDetailActivity detail = openFirstExpert();
        click(detail, R.id.lnFollow);
        // Following is a toggle on the same control; the label switches between 已关注 and 关注, and
        // the backend favourites list is checked after each switch, going from 1 to 0.
        waitFor(() -> "已关注".equals(((TextView) view(detail, R.id.titleLike)).getText().toString()));
        JSONArray followed = call("function", "get_favourite_experts", "uid", AppUtil.getInstance().getUid(),
                "token", AppUtil.getInstance().getAccessToken()).getJSONArray("data");
        assertEquals(1, followed.length());

        click(detail, R.id.lnFollow);
        waitFor(() -> "关注".equals(((TextView) view(detail, R.id.titleLike)).getText().toString()));
        assertEquals(0, call("function", "get_favourite_experts", "uid", AppUtil.getInstance().getUid(),
                "token", AppUtil.getInstance().getAccessToken()).getJSONArray("data").length());
    }

    @Test
    public void expertIsSharedToWeChat() throws Exception {
        // Clears what WXAPIFactory recorded earlier, so lastRequest and lastApi reflect only this
        // share.
        WXAPIFactory.reset();
        final DoctorDetailActivity detail = openFirstExpert();
        menu(detail, R.id.mnShare);
        // The share pop-up is only tapped after the activity's url field is set.
        waitFor(() -> detail.url != null);
        tap(popup(R.id.shareLnWeMoment));
        waitFor(() -> WXAPIFactory.lastRequest() != null);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest();
        // Choosing the moments entry must send an image message to the timeline scene, under the
        // app id from the string resources.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.transaction.startsWith("img"));
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals(detail.getString(R.string.app_key_wechat), WXAPIFactory.lastApi().getRegisteredAppId());
    }

    private Activity_Add_Book bookSecondService() throws Exception {
        final DoctorDetailActivity detail = openFirstExpert();
        // bt_login opens a pop-up window that lists the services; the test waits until it is
        // showing.
        click(detail, R.id.bt_login);
        waitFor(() -> detail.popupWindow != null && detail.popupWindow.isShowing());
        ListView services = (ListView) detail.popupWindow.getContentView().findViewById(R.id.dialogLv);
        // Ticks the second service in the pop-up, then confirms; the profile must finish and hand
        // over to the booking form.
        tap(row(services, 1).findViewById(R.id.lnServiceCheck));
        tap(popup(R.id.dialogBtAddBook));
        assertTrue(detail.isFinishing());
        return follow(detail, Activity_Add_Book.class);
    }

    private JSONArray meetings(String type) throws Exception {
        // Lists the logged-in account's meetings of the given type straight from the backend.
        return call("function", "get_my_meetings_all", "uid", AppUtil.getInstance().getUid(),
                "token", AppUtil.getInstance().getAccessToken(), "type", type).getJSONArray("data");
    }

    @Test
    public void meetingIsBooked() throws Exception {
        final Activity_Add_Book book = bookSecondService();
        assertEquals("体检报告解读", ((TextView) view(book, R.id.titleService)).getText().toString());
        // Submitting the empty form must raise a dialog and book nothing, so there are no ongoing
        // meetings yet.
        click(book, R.id.dialogBtAddBook);
        assertNotNull(dialogView(R.id.dlBtShow));
        tap(dialogView(R.id.dlBtShow));
        assertEquals(0, meetings("ongoing").length());

        type(book, R.id.addBookQuestion, "最近胸闷");
        type(book, R.id.addBoolBackground, "有高血压史");
        click(book, R.id.eProArrMajorTag);
        click(book, R.id.lnWechatPay);
        click(book, R.id.dialogAgree);
        // Attaches an 8x8 PNG through the gallery result, so the booking is sent with an image.
        pickImage(book, R.id.formLocal);
        click(book, R.id.dialogBtAddBook);
        waitFor(() -> dialogView(R.id.dlBtShow) != null);
        tap(dialogView(R.id.dlBtShow));
        final Meeting_Activity meetings = follow(book, Meeting_Activity.class);
        // The adapter can still be null while the meetings list is being set up, hence the null
        // check before counting.
        waitFor(() -> adapterOf(meetings, R.id.listViewMeeting) != null
                && adapterOf(meetings, R.id.listViewMeeting).getItemCount() == 1);
        AdapterMeeting rows = (AdapterMeeting) adapterOf(meetings, R.id.listViewMeeting);
        // A new booking waits for payment; the row must show the second service's title.
        assertEquals("need_payment", rows.getListItem().get(0).getMeetingStatus());
        assertEquals("体检报告解读", ((TextView) row(view(meetings, R.id.listViewMeeting), 0)
                .findViewById(R.id.adpExpertSerTitle)).getText().toString());
        JSONArray ongoing = meetings("ongoing");
        // No gender is set in this test, and the stored meeting is expected to read 女; the image
        // path containing /files/ shows that the picked picture was uploaded.
        assertEquals("女", ongoing.getJSONObject(0).getString("patient_gender"));
        assertTrue(ongoing.getJSONObject(0).getString("patient_image").contains("/files/"));
    }

    @Test
    public void bookingIsLeftByBack() throws Exception {
        Activity_Add_Book book = bookSecondService();
        // The system back press must close the booking form.
        book.onBackPressed();
        assertTrue(book.isFinishing());
    }

    /**
     * Logs in as a different account; the Book button must be hidden on the first card's profile
     * and present but disabled on the second.
     */
    @Test
    public void expertsCannotBook() throws Exception {
        logIn("13911110002");
        waitFor(() -> adapterOf(main, R.id.rcView).getItemCount() == 3);
        tapCard(main, R.id.rcView, 0);
        final DoctorDetailActivity other = follow(main, DoctorDetailActivity.class);
        waitFor(() -> ((TextView) view(other, R.id.proName)).getText().length() > 0);
        assertEquals(View.GONE, view(other, R.id.bt_login).getVisibility());

        // The first profile is closed before the next card is tapped; follow then takes the newly
        // started DetailActivity.
        other.finish();
        tapCard(main, R.id.rcView, 1);
        final DoctorDetailActivity own = follow(main, DoctorDetailActivity.class);
        waitFor(() -> ((TextView) view(own, R.id.proName)).getText().length() > 0);
        assertFalse(view(own, R.id.bt_login).isEnabled());
    }

    @Test
    public void followedExpertsAreListed() throws Exception {
        DoctorDetailActivity detail = openFirstExpert();
        click(detail, R.id.lnFollow);
        // Polls the backend rather than the label, so the list screen is only opened once the
        // follow has been stored.
        waitFor(() -> call("function", "get_favourite_experts", "uid", AppUtil.getInstance().getUid(),
                "token", AppUtil.getInstance().getAccessToken()).getJSONArray("data").length() == 1);
        detail.finish();
        // Tab 3 is the "me" tab, where the followed-experts entry is.
        tab(3);
        click(main, R.id.rlSaveDoctor);
        final ActivityListDoctorFollowed followed = follow(main, ActivityListDoctorFollowed.class);
        waitFor(() -> adapterOf(followed, R.id.rcView).getItemCount() == 1);
    }
}
