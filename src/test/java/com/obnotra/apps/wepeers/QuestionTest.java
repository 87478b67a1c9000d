/*
 * Tests the questions tab with a customer account and an expert account; every test begins by
 * waiting for two listed questions. questionsTab logs in and waits for the expected card count;
 * open taps a card and waits for the thread adapter. AppUtil.getQuestionId holds the id of the
 * question that is open, which the tests pass to detail() to check the backend. questions() lists
 * either all questions or saved ones, depending on the backend function name.
 */
package com.obnotra.apps.wepeers;

import android.view.View;
import android.widget.ListView;

import com.liaofu.R;
import com.obnotra.apps.wepeers.activities.ActivityListQuestion;
import com.obnotra.apps.wepeers.activities.ActivityQuestion;
import com.obnotra.apps.wepeers.activities.Activity_Add_Comment;
import com.obnotra.apps.wepeers.activities.Activity_Add_Questions;
import com.obnotra.apps.wepeers.activities.MainActivity;
import com.obnotra.apps.wepeers.adapters.AdapterListComment;
import com.obnotra.apps.wepeers.adapters.AdapterQuestions;
import com.obnotra.apps.wepeers.common.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Questions, from the questions tab. */
public class QuestionTest extends AppDriver {
    private static final String USER = "13922220001";
    private static final String EXPERT = "13911110001";

    /**
     * count is the expected number of cards; waiting for it makes later positions valid.
     */
    private MainActivity questionsTab(String phone, final int count) throws Exception {
        logIn(phone);
        tab(1);
        waitFor(() -> adapterOf(main, R.id.rcView).getItemCount() == count);
        return main;
    }

    /**
     * list can be main or an ActivityListQuestion, since both show cards in rcView.
     */
    private ActivityQuestion open(android.app.Activity list, int position) throws Exception {
        tapCard(list, R.id.rcView, position);
        final ActivityQuestion detail = follow(list, ActivityQuestion.class);
        waitFor(() -> thread(detail).getAdapter() != null);
        return detail;
    }

    private static ListView thread(ActivityQuestion detail) {
        return (ListView) view(detail, R.id.lvListChat);
    }

    /**
     * Overload for the question screen that delegates to AppDriver's row on the thread ListView.
     */
    private static View row(ActivityQuestion detail, int position) {
        return row(thread(detail), position);
    }

    /**
     * function is either get_questions_list or get_favourite_questions.
     */
    private JSONArray questions(String function) throws Exception {
        return call("function", function, "uid", AppUtil.getInstance().getUid(), "token",
                AppUtil.getInstance().getAccessToken()).getJSONArray("data");
    }

    private JSONObject detail(String id) throws Exception {
        return call("function", "get_question_detail", "uid", AppUtil.getInstance().getUid(), "token",
                AppUtil.getInstance().getAccessToken(), "question_id", id).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void questionsAreListed() throws Exception {
        questionsTab(USER, 2);
        AdapterQuestions rows = (AdapterQuestions) adapterOf(main, R.id.rcView);
        assertEquals("孩子挑食会影响长个吗？", rows.getListExpertRecyclerView().get(0).getTitle());
        // The second question was asked by this test's own account.
        assertEquals("小张", rows.getListExpertRecyclerView().get(1).getUser().getNick());
    }

    @Test
    public void questionIsAsked() throws Exception {
        questionsTab(USER, 2);
        click(main, R.id.ic_menuMeeting);
        Activity_Add_Questions ask = follow(main, Activity_Add_Questions.class);
        type(ask, R.id.edTitle, "失眠怎么办");
        click(ask, R.id.txtSave);
        // With only a title the save is not accepted and no success dialog appears.
        assertNull(dialogView(R.id.dlBtShow));

        type(ask, R.id.edContent, "最近总是凌晨三点醒来");
        pickImage(ask, R.id.formLocal);
        click(ask, R.id.txtSave);
        waitFor(() -> dialogView(R.id.dlBtShow) != null);
        tap(dialogView(R.id.dlBtShow));
        // Tapping the success dialog's button closes the form.
        assertTrue(ask.isFinishing());
        // Relies on the new question coming first in get_questions_list.
        JSONObject asked = detail(questions("get_questions_list").getJSONObject(0).getString("id"));
        assertEquals("最近总是凌晨三点醒来", asked.getString("question"));
        assertTrue(asked.getString("image").contains("/files/"));

        // Leaving the tab and coming back reloads the list, which now holds three cards.
        tab(0);
        tab(1);
        waitFor(() -> adapterOf(main, R.id.rcView).getItemCount() == 3);
    }

    @Test
    public void threadIsShown() throws Exception {
        questionsTab(EXPERT, 2);
        ActivityQuestion detail = open(main, 1);
        AdapterListComment rows = (AdapterListComment) thread(detail).getAdapter();
        // The thread has three rows: row 0 carries the question text and row 2 the last comment.
        assertEquals(3, rows.getCount());
        assertEquals("体检时测得血压150/95，平时没有任何不适，需要马上开始吃药吗？", rows.getDataList().get(0).getQuestion());
        assertEquals("好的，谢谢王医生！", rows.getDataList().get(2).getComment());
    }

    @Test
    public void commentAndReplyJoinTheThread() throws Exception {
        questionsTab(EXPERT, 2);
        final ActivityQuestion detail = open(main, 0);
        click(detail, R.id.btAddComment);
        final Activity_Add_Comment add = follow(detail, Activity_Add_Comment.class);
        click(add, R.id.txtSave);
        // An empty comment is not saved and the form stays open.
        assertFalse(add.isFinishing());
        type(add, R.id.edContent, "多吃鸡蛋和牛奶");
        click(add, R.id.txtSave);
        waitFor(add::isFinishing);
        returnTo(detail);
        waitFor(() -> thread(detail).getAdapter().getCount() == 2);

        // Row 1 is the new comment. Its chatbt button adds a reply, which the backend nests under
        // that comment's has_comments.
        tap(row(detail, 1).findViewById(R.id.chatbt));
        final Activity_Add_Comment reply = follow(detail, Activity_Add_Comment.class);
        type(reply, R.id.edContent, "补充一句");
        click(reply, R.id.txtSave);
        waitFor(reply::isFinishing);
        JSONObject comment = detail(AppUtil.getInstance().getQuestionId()).getJSONArray("has_comments").getJSONObject(0);
        assertEquals("多吃鸡蛋和牛奶", comment.getString("comment"));
        assertEquals("补充一句", comment.getJSONArray("has_comments").getJSONObject(0).getString("comment"));
    }

    @Test
    public void questionIsSavedAndUnsaved() throws Exception {
        questionsTab(EXPERT, 2);
        ActivityQuestion detail = open(main, 0);
        // The same menu item toggles saving; while the question is saved, its liked field reads
        // "1".
        menu(detail, R.id.mnFollow);
        waitFor(() -> settled() && questions("get_favourite_questions").length() == 1);
        assertEquals("1", detail(AppUtil.getInstance().getQuestionId()).getString("liked"));

        menu(detail, R.id.mnFollow);
        waitFor(() -> questions("get_favourite_questions").length() == 0);
    }

    @Test
    public void onlyOwnEntriesCanBeDeleted() throws Exception {
        questionsTab(USER, 2);
        final ActivityQuestion detail = open(main, 1);
        // As the customer, the delete control shows on rows 0 and 2, the account's own entries,
        // and is hidden on row 1.
        assertEquals(View.VISIBLE, row(detail, 0).findViewById(R.id.textDel).getVisibility());
        assertEquals(View.GONE, row(detail, 1).findViewById(R.id.textDel).getVisibility());
        assertEquals(View.VISIBLE, row(detail, 2).findViewById(R.id.textDel).getVisibility());

        String questionId = AppUtil.getInstance().getQuestionId();
        // Row 2 is a reply nested under the first comment, so deleting it empties that comment's
        // has_comments.
        tap(row(detail, 2).findViewById(R.id.textDel));
        waitFor(() -> thread(detail).getAdapter().getCount() == 2);
        assertEquals(0, detail(questionId).getJSONArray("has_comments").getJSONObject(0)
                .getJSONArray("has_comments").length());

        // Deleting row 0, the question itself, closes the screen and leaves one question.
        tap(row(detail, 0).findViewById(R.id.textDel));
        waitFor(detail::isFinishing);
        assertEquals(1, questions("get_questions_list").length());
    }

    @Test
    public void myQuestionsAndSavedQuestionsAreListed() throws Exception {
        questionsTab(USER, 2);
        ActivityQuestion detail = open(main, 0);
        menu(detail, R.id.mnFollow);
        waitFor(() -> settled() && questions("get_favourite_questions").length() == 1);
        // Closes the question screen before going on to tab 3.
        detail.finish();

        tab(3);
        // rlDiscussion lists the account's own two questions; rlDiscussionSave lists the one just
        // saved.
        click(main, R.id.rlDiscussion);
        final ActivityListQuestion mine = follow(main, ActivityListQuestion.class);
        waitFor(() -> adapterOf(mine, R.id.rcView).getItemCount() == 2);
        assertEquals("我的问诊", ((android.widget.TextView) view(mine, R.id.menuCenter)).getText().toString());

        click(main, R.id.rlDiscussionSave);
        final ActivityListQuestion saved = follow(main, ActivityListQuestion.class);
        waitFor(() -> adapterOf(saved, R.id.rcView).getItemCount() == 1);
        assertEquals("孩子挑食会影响长个吗？",
                ((AdapterQuestions) adapterOf(saved, R.id.rcView)).getListExpertRecyclerView().get(0).getTitle());
        // A question opened from the saved list stays open.
        assertFalse(open(saved, 0).isFinishing());
    }
}
