/*
 * Tests the "me" tab: the profile card, the help call, the avatar upload, the name, email and job
 * title edits, the password change, logout, and the homepage link. Edits go through the
 * ActivityEditProfile that editProfile opens, and results are checked with profile(), which reads
 * get_edit_profile_data for the current session. The FileImageView shadow is active only in the
 * avatar test.
 */
package com.obnotra.apps.wepeers;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.liaofu.R;
import com.obnotra.apps.wepeers.activities.ActivityEditProfile;
import com.obnotra.apps.wepeers.activities.ActivitySetting;
import com.obnotra.apps.wepeers.activities.Login_Activity;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.SharedPreferencesHelper;
import com.obnotra.apps.wepeers.fragments.Activity_Reset_Pass;
import com.obnotra.apps.wepeers.fragments.Frag_Edit_Profile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile, its editing and the settings, from the "me" tab. */
public class ProfileTest extends AppDriver {
    /**
     * Customer account used by most tests; the expert account appears in expertsSeeTheirAccount.
     */
    private static final String USER = "13922220001";

    private JSONObject profile() throws Exception {
        return call("function", "get_edit_profile_data", "uid", AppUtil.getInstance().getUid(), "token",
                AppUtil.getInstance().getAccessToken()).getJSONObject("data");
    }

    /**
     * Opens the editor from the main menu item, then waits for the mobile field to fill, which
     * marks the profile as loaded.
     */
    private ActivityEditProfile editProfile() throws Exception {
        meTab(USER);
        menu(main, R.id.ic_meeing);
        final ActivityEditProfile edit = follow(main, ActivityEditProfile.class);
        waitFor(() -> ((TextView) view(edit, R.id.eProTextMobileShow)).getText().length() > 0);
        return edit;
    }

    @Test
    public void profileCardIsShown() throws Exception {
        meTab(USER);
        assertEquals("小张", ((TextView) view(main, R.id.proName)).getText().toString());
        // For a customer the card row shows the records label; for an expert the next test expects
        // the account label.
        assertEquals("我的病例", ((TextView) view(main, R.id.applyDoctorText)).getText().toString());
    }

    @Test
    public void expertsSeeTheirAccount() throws Exception {
        meTab("13911110001");
        assertEquals("我的帐户", ((TextView) view(main, R.id.applyDoctorText)).getText().toString());
    }

    @Test
    public void customerServiceIsCalled() throws Exception {
        meTab(USER);
        click(main, R.id.rlHelp);
        // The help row first shows an alert with the service number; only after OK is tapped does
        // a dial intent to the same number start.
        assertEquals("了肤客服:  4000000000", alert());
        tap(dialogView(R.id.dlBtOk));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getData().toString());
    }

    /** Robolectric's default (legacy) graphics have no image decoder for a file address; this one reads the file. */
    @Implements(ImageView.class)
    public static class FileImageView extends ShadowView {
        /**
         * Robolectric injects the ImageView being shadowed here, so the decoded bitmap goes onto
         * the real view.
         */
        @RealObject
        private ImageView real;

        @Implementation
        protected void setImageURI(Uri uri) {
            // BitmapFactory.decodeFile returns null for a file it cannot decode, and the view then
            // gets no bitmap.
            real.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        }
    }

    @Test
    @Config(shadows = FileImageView.class)
    public void avatarIsCroppedAndSent() throws Exception {
        final ActivityEditProfile edit = editProfile();
        // Kept so the test can tell when the server's avatar value changes.
        String before = profile().getString("avatar");
        click(edit, R.id.proMeImageAvatar);
        // The popup row with id lnAlipay starts the image picker, which is read back as an
        // activity started for a result.
        tap(popup(R.id.lnAlipay));
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // An empty temp file serves as the picked image. The crop request that follows carries an
        // EXTRA_OUTPUT Uri, and a real PNG from the stubs folder is copied there before the crop
        // result is delivered.
        File picked = File.createTempFile("picked", ".png");
        shadowOf(edit).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/backend/avatar.png"), java.nio.file.Paths.get(output.getPath()),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(edit).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // The upload runs asynchronously, so the test waits until the stored avatar differs from
        // the old one.
        waitFor(() -> settled() && !before.equals(profile().getString("avatar")));
        assertTrue(profile().getString("avatar").contains("/files/"));
    }

    @Test
    public void nameIsChanged() throws Exception {
        final ActivityEditProfile edit = editProfile();
        click(edit, R.id.eProArrowName);
        // A blank name is rejected with a toast; a valid one returns the editor to
        // Frag_Edit_Profile.
        type(edit, R.id.eProEditTextView, " ");
        click(edit, R.id.rightText);
        assertEquals("Missing information !", toast());
        type(edit, R.id.eProEditTextView, "张先生");
        click(edit, R.id.rightText);
        waitFor(() -> settled() && shown(edit) instanceof Frag_Edit_Profile);
        assertEquals("张先生", profile().getString("showName"));
    }

    @Test
    public void emailIsChanged() throws Exception {
        final ActivityEditProfile edit = editProfile();
        click(edit, R.id.eProArrowEmail);
        // An address without an at sign brings up a dialog, and its OK button must be tapped
        // before retrying.
        type(edit, R.id.eProEditTextView, "zhang.example.com");
        click(edit, R.id.rightText);
        assertTrue(dialogView(R.id.dlBtOk) != null);
        tap(dialogView(R.id.dlBtOk));
        type(edit, R.id.eProEditTextView, "zhang@example.com");
        click(edit, R.id.rightText);
        waitFor(() -> settled() && "zhang@example.com".equals(profile().getString("email")));
    }

    @Test
    public void jobTitleIsChanged() throws Exception {
        final ActivityEditProfile edit = editProfile();
        click(edit, R.id.eProArrowIntro);
        // The job title is saved through the options menu; saving with the field empty gives a
        // toast instead.
        menu(edit, R.id.menu_save);
        assertEquals("Missing information! ", toast());
        type(edit, R.id.eProEditTextView, "教师");
        menu(edit, R.id.menu_save);
        waitFor(() -> settled() && "教师".equals(profile().getString("job_title")));
    }

    private ActivitySetting settings() throws Exception {
        meTab(USER);
        return settingsScreen();
    }

    @Test
    public void passwordIsChanged() throws Exception {
        ActivitySetting settings = settings();
        click(settings, R.id.eProArrResetPass);
        final Activity_Reset_Pass reset = follow(settings, Activity_Reset_Pass.class);
        // Mismatched entries raise an alert and keep the screen open. After a match the screen
        // finishes, the new password logs in with status "1", and the old one gets "0".
        type(reset, R.id.edPass, "abc123");
        type(reset, R.id.edPassRe, "abc124");
        click(reset, R.id.menuRight);
        assertEquals("两次密码输入不一致", alert());
        type(reset, R.id.edPassRe, "abc123");
        click(reset, R.id.menuRight);
        waitFor(reset::isFinishing);
        assertEquals("1", call("function", "login", "username", USER, "password", "abc123").getString("status"));
        assertEquals("0", call("function", "login", "username", USER, "password", "123456").getString("status"));
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        meTab(USER);
        // Captured before logout so the old session can be tried against the backend afterwards;
        // any status other than "1" means it was refused.
        String token = AppUtil.getInstance().getAccessToken();
        String uid = AppUtil.getInstance().getUid();
        Login_Activity login = logOut();
        // The logined flag in shared preferences is cleared on logout.
        assertFalse(SharedPreferencesHelper.getBooleanFromSharePreferences(login, "logined"));
        assertNotEquals("1", call("function", "get_my_profile", "uid", uid, "token", token).getString("status"));
    }

    @Test
    public void homepageOpens() throws Exception {
        ActivitySetting settings = settings();
        // The version row starts an ACTION_VIEW intent for the homepage address.
        click(settings, R.id.eProArrVersion);
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://homepage.example", view.getData().toString());
    }
}
