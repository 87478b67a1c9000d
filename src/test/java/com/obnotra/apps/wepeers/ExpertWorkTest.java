/*
 * Covers the expert-side flows reached from the "me" tab: applying to become an expert, editing
 * specialty tags, and the wallet with its withdrawals. applicationForm and wallet set up each
 * scenario. wallet first books and marks paid a meeting through direct backend calls, then logs in
 * as the second account and waits for its earnings to show. Backend checks read data with the uid
 * and token of the account logged in last.
 */
package com.obnotra.apps.wepeers;

import android.widget.ListView;
import android.widget.TextView;

import com.liaofu.R;
import com.obnotra.apps.wepeers.activities.ActivityBecomeDoctor;
import com.obnotra.apps.wepeers.activities.ActivityEditTag;
import com.obnotra.apps.wepeers.activities.ActivityMyAccount;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.fragments.Frag_Become_Expert;
import com.obnotra.apps.wepeers.fragments.Frag_Draw;
import com.obnotra.apps.wepeers.fragments.Frag_My_Account;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Becoming an expert, the specialty tags, the wallet and withdrawals, from the "me" tab. */
public class ExpertWorkTest extends AppDriver {
    private static final String USER = "13922220001";
    /**
     * The account whose wallet shows the paid booking, with a starting balance of 300.0.
     */
    private static final String EXPERT = "13911110001";

    private ActivityBecomeDoctor applicationForm() throws Exception {
        meTab(USER);
        click(main, R.id.rlDoctorRole);
        final ActivityBecomeDoctor apply = follow(main, ActivityBecomeDoctor.class);
        // The Become-expert button is only pressed after the status check has come back as 0;
        // pressing it must show the application form fragment.
        waitFor(() -> settled() && AppUtil.getInstance().getCheckBecomeExpert() == 0);
        click(apply, R.id.BtBecomeExpert);
        assertTrue(shown(apply) instanceof Frag_Become_Expert);
        return apply;
    }

    private JSONObject get(String function) throws Exception {
        return call("function", function, "uid", AppUtil.getInstance().getUid(), "token",
                AppUtil.getInstance().getAccessToken());
    }

    @Test
    public void applicationIsSubmittedAndApproved() throws Exception {
        final ActivityBecomeDoctor apply = applicationForm();
        // With every field empty, submitting must only raise the incomplete-form alert.
        click(apply, R.id.BtBecomeExpert);
        assertEquals("信息填写不完整", alert());

        type(apply, R.id.edName, "张三");
        type(apply, R.id.edJobTitle, "营养师");
        type(apply, R.id.edWorkingHour, "周末");
        type(apply, R.id.edLocation, "北京市海淀区");
        type(apply, R.id.edAvailableTime, "2");
        type(apply, R.id.edEmail, "zhang@example.com");
        type(apply, R.id.edPhoneNumber, USER);
        type(apply, R.id.edBGInfor, "十年营养咨询经验");
        type(apply, R.id.edTopicTitle, "饮食方案");
        type(apply, R.id.edServiceDetail, "一对一制定饮食方案");
        type(apply, R.id.edServiceFeeNote, "约一小时");
        type(apply, R.id.edServicePrincing, "120");
        // The service typed in the fields is only added to the form by tvAddService, which must
        // give one row.
        click(apply, R.id.tvAddService);
        assertEquals(1, ((ListView) view(apply, R.id.lvService)).getAdapter().getCount());
        click(apply, R.id.BtBecomeExpert);
        waitFor(() -> dialogView(R.id.dlBtOk) != null);
        tap(dialogView(R.id.dlBtOk));
        assertTrue(apply.isFinishing());
        JSONObject application = get("get_application").getJSONArray("data").getJSONObject(0);
        assertEquals("reviewing", application.getString("status"));
        assertEquals("饮食方案", application.getString("service_title1"));

        // Approval is done on the backend directly; the new expert is then expected as the last
        // entry of the experts list.
        server.approveApplication(AppUtil.getInstance().getUid());
        JSONArray experts = get("get_experts_list").getJSONArray("data");
        assertEquals("张三", experts.getJSONObject(experts.length() - 1).getString("name"));
    }

    @Test
    public void specialtyTagsAreSaved() throws Exception {
        ActivityBecomeDoctor apply = applicationForm();
        click(apply, R.id.reTagEditMajor);
        final ActivityEditTag tags = follow(apply, ActivityEditTag.class);
        final ListView popular = (ListView) view(tags, R.id.lvTagPopular);
        waitFor(() -> popular.getAdapter().getCount() > 0);
        // Touches the first popular tag, adds three typed tags, removes the first tag kept, and
        // adds 儿童 again; only the saved result is checked.
        tap(row(popular, 0).findViewById(R.id.lnEffect));
        for (String tag : new String[]{"减重", "孕期", "儿童"}) {
            type(tags, R.id.edTag, tag);
            click(tags, R.id.lnAdd);
        }
        ListView have = (ListView) view(tags, R.id.lvTagHave);
        assertEquals(3, have.getAdapter().getCount());
        tap(row(have, 0).findViewById(R.id.lnEffect));
        type(tags, R.id.edTag, "儿童");
        click(tags, R.id.lnAdd);
        click(tags, R.id.txtMenu);
        waitFor(tags::isFinishing);
        // After saving, the backend's first tag group must hold three values, with 减重 first and 儿童
        // third.
        JSONArray major = get("get_tags").getJSONArray("data").getJSONObject(0).getJSONArray("value");
        assertEquals(3, major.length());
        assertEquals("减重", major.getJSONObject(0).getString("value"));
        assertEquals("儿童", major.getJSONObject(2).getString("value"));
    }

    private ActivityMyAccount wallet() throws Exception {
        // The paid booking gives the expert's wallet its 300.0 balance before the screen opens.
        server.markPaid(book(USER));
        meTab(EXPERT);
        click(main, R.id.rlDoctor);
        final ActivityMyAccount account = follow(main, ActivityMyAccount.class);
        waitFor(() -> "300.0".equals(((TextView) view(account, R.id.moneyBig)).getText().toString()));
        return account;
    }

    @Test
    public void earningsAreShown() throws Exception {
        ActivityMyAccount account = wallet();
        assertEquals(1, ((ListView) view(account, R.id.lvMyAccount)).getAdapter().getCount());
    }

    /** Fills in the Alipay account on the draw screen and confirms it. */
    private static void enterAlipayAccount(ActivityMyAccount account) {
        type(account, R.id.edEnterAcc, "zhang@alipay.example");
        type(account, R.id.eProEditTextView, "王立明");
        click(account, R.id.BtDrawSubmit);
        // The confirm dialog must already show when the click returns; there is no wait before
        // tapping it.
        tap(dialogView(R.id.dlBtShow));
    }

    /** Sends a withdrawal the balance covers and closes its completion dialog. */
    private static void withdraw(ActivityMyAccount account, String amount) throws Exception {
        type(account, R.id.amount, amount);
        click(account, R.id.BtDrawSubmit);
        // Waiting for settled as well makes sure the withdrawal call has finished before the
        // dialog closes.
        waitFor(() -> dialogView(R.id.dlBtOk) != null && settled());
        tap(dialogView(R.id.dlBtOk));
    }

    private static void waitForBalance(ActivityMyAccount account, String balance) throws Exception {
        waitFor(() -> balance.equals(((TextView) view(account, R.id.moneyBig)).getText().toString()));
    }

    @Test
    public void balanceIsWithdrawn() throws Exception {
        final ActivityMyAccount account = wallet();
        menu(account, R.id.menu_save);
        // Submitting the draw form before an account is entered must give the incomplete-form
        // alert.
        click(account, R.id.BtDrawSubmit);
        assertEquals("信息填写不完整", alert());
        enterAlipayAccount(account);
        assertTrue(shown(account) instanceof Frag_Draw);

        // A lone "." and an amount of 500, above the 300 balance, must each be refused with an OK
        // dialog and leave the form open.
        type(account, R.id.amount, ".");
        click(account, R.id.BtDrawSubmit);
        tap(dialogView(R.id.dlBtOk));
        type(account, R.id.amount, "500");
        click(account, R.id.BtDrawSubmit);
        tap(dialogView(R.id.dlBtOk));
        withdraw(account, "100");
        assertTrue(shown(account) instanceof Frag_My_Account);
        // 300 minus 100 leaves 200.0; the account has to be entered again for the second
        // withdrawal, and 200 minus 200 leaves 0.0.
        waitForBalance(account, "200.0");

        menu(account, R.id.menu_save);
        enterAlipayAccount(account);
        withdraw(account, "200");
        waitForBalance(account, "0.0");
    }
}
