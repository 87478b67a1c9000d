package com.obnotra.apps.wepeers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.liaofu.R;
import com.obnotra.apps.wepeers.activities.ActivitySetting;
import com.obnotra.apps.wepeers.activities.Login_Activity;
import com.obnotra.apps.wepeers.activities.MainActivity;
import com.obnotra.apps.wepeers.common.AppUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the backend replacement for each test and drives the app's screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        System.setProperty("api.url", server.url());
        AppUtil.resetAppUtil();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

    protected <T extends Activity> T launch(Class<T> activity) {
        return start(Robolectric.buildActivity(activity));
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        T started = controller.setup().get();
        controllers.put(started, controller);
        idle();
        return started;
    }

    /** Comes back to an activity once the one above it has closed. */
    protected void returnTo(Activity activity) {
        controllers.get(activity).pause().stop().restart().resume();
        idle();
    }

    /** Picks a picture from the gallery by tapping the button with the given id. */
    protected static void pickImage(Activity activity, int buttonId) throws Exception {
        click(activity, buttonId);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File image = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
    }

    /** The screen the last login opened. */
    protected MainActivity main;

    /** Logs in from the launcher as a user would and returns the screen the login opens. */
    protected MainActivity logIn(String phone) throws Exception {
        final Login_Activity login = launch(Login_Activity.class);
        type(login, R.id.lgTxtPhone, phone);
        type(login, R.id.lgTxtPassWord, "123456");
        click(login, R.id.lgBtLogin);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        main = follow(login, MainActivity.class);
        return main;
    }

    /** Logs in and shows the "me" tab once its profile has loaded. */
    protected void meTab(String phone) throws Exception {
        logIn(phone);
        tab(3);
        waitFor(() -> settled() && ((TextView) view(main, R.id.applyDoctorText)).getText().length() > 0);
    }

    /** Logs out from the settings of the "me" tab and gives the login screen it returns to. */
    protected Login_Activity logOut() throws Exception {
        final ActivitySetting settings = settingsScreen();
        click(settings, R.id.eProTextLogOut);
        tap(popup(R.id.btn_logout));
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        return follow(settings, Login_Activity.class);
    }

    /** Opens the settings from the "me" tab. */
    protected ActivitySetting settingsScreen() {
        tab(3);
        click(main, R.id.rlSetting);
        return follow(main, ActivitySetting.class);
    }

    protected void tab(int position) {
        ((TabLayout) view(main, R.id.tabs)).getTabAt(position).select();
        idle();
    }

    protected static RecyclerView.Adapter<?> adapterOf(Activity activity, int id) {
        return ((RecyclerView) view(activity, id)).getAdapter();
    }

    /** Taps row `position` of a list of cards, as a user would. */
    protected static void tapCard(Activity activity, int listId, int position) {
        tap(row(view(activity, listId), position));
    }

    /** Row `position` of a laid-out list, scrolled to as a user would. */
    protected static View row(View list, int position) {
        View row;
        if (list instanceof RecyclerView) {
            RecyclerView cards = (RecyclerView) list;
            cards.scrollToPosition(position);
            idle();
            RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(position);
            row = card == null ? null : card.itemView;
        } else {
            AdapterView<?> rows = (AdapterView<?>) list;
            rows.setSelection(position);
            idle();
            row = rows.getChildAt(position - rows.getFirstVisiblePosition());
        }
        if (row == null) {
            fail("row " + position + " does not show");
        }
        return row;
    }

    /** Taps row `position` of a list whose rows are items, as a user would. */
    protected static void tapItem(AdapterView<?> list, int position) {
        View row = row(list, position);
        assertShows(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    protected static void menu(Activity activity, int itemId) {
        ((Toolbar) view(activity, R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Taps the back arrow of the screen's toolbar. */
    protected static void back(Activity activity) {
        Toolbar toolbar = (Toolbar) view(activity, R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                tap(toolbar.getChildAt(i));
                return;
            }
        }
        fail("the toolbar shows no back arrow");
    }

    /** Starts the activity that the given one asked to start last, as the system would. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return start(Robolectric.buildActivity(expected, intent));
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Lets background calls finish and their results land, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }

    /** No call through the app's queue is on its way. */
    protected static boolean settled() {
        return !AppUtil.getInstance().isChkApiOnRunning();
    }

    protected static View view(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            fail("no view " + activity.getResources().getResourceEntryName(id) + " on screen");
        }
        return view;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        tap(view(activity, id));
    }

    /** Taps a view as a user would: it must show and measure more than 0 px on its laid-out window. */
    protected static void tap(View view) {
        idle();
        assertShows(view);
        view.performClick();
        idle();
    }

    private static void assertShows(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            String name = view.getId() == View.NO_ID ? "a row" : view.getResources().getResourceEntryName(view.getId());
            fail(name + " does not show: " + view.getWidth() + "x" + view.getHeight() + (view.isShown() ? "" : ", hidden"));
        }
    }

    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The text of the app's alert dialog on top, or null while none shows. */
    protected static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = (TextView) dialog.findViewById(R.id.dlTxtAlert);
        return text == null ? null : text.getText().toString();
    }

    /** A view of the dialog on top, or null while none shows. */
    protected static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }

    /** A view of the pop-up window shown last. */
    protected static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Books the first service of the first expert for the user, as another client would; gives the meeting id. */
    protected String book(String phone) throws Exception {
        JSONObject login = call("function", "login", "username", phone, "password", "123456").getJSONObject("data");
        String uid = login.getString("uid"), token = login.getString("token");
        String expert = call("function", "get_experts_list", "uid", uid, "token", token).getJSONArray("data")
                .getJSONObject(0).getString("uid");
        String service = call("function", "check_expert_available", "uid", uid, "token", token, "expert_id", expert)
                .getJSONObject("data").getJSONArray("services").getJSONObject(0).getString("service_id");
        return call("function", "make_expert_appointment", "uid", uid, "token", token, "expert_id", expert,
                "service_id", service, "question", "最近胸闷", "background", "有高血压史", "patient_age", "40",
                "patient_gender", "男").getJSONObject("data").getString("meeting_id");
    }

    protected JSONObject call(String... kv) throws Exception {
        return new JSONObject(server.call(kv));
    }
}
