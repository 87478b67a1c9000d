/*
 * Tests the medical records screen under the "me" tab. addRecord can create a record through the
 * backend before the UI opens. records(count) opens ActivityMedicalRecord and waits for that many
 * rows. stored() reads the backend list for the current session, so tests can compare it with the
 * screen after adding, deleting or commenting.
 */
package com.obnotra.apps.wepeers;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.liaofu.R;
import com.obnotra.apps.wepeers.activities.ActivityMedicalRecord;
import com.obnotra.apps.wepeers.activities.Activity_Add_Comment_Record;
import com.obnotra.apps.wepeers.activities.Activity_Add_Record;
import com.obnotra.apps.wepeers.common.AppUtil;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My medical records, from the "me" tab. */
public class RecordTest extends AppDriver {
    private static final String USER = "13922220001";

    /**
     * count may be 0 for an account with no records; settled is part of the wait condition.
     */
    private ActivityMedicalRecord records(final int count) throws Exception {
        meTab(USER);
        click(main, R.id.rlDoctor);
        final ActivityMedicalRecord records = follow(main, ActivityMedicalRecord.class);
        waitFor(() -> settled() && list(records).getAdapter().getCount() == count);
        return records;
    }

    /**
     * The rcView here is a ListView, not a RecyclerView.
     */
    private static ListView list(ActivityMedicalRecord records) {
        return (ListView) view(records, R.id.rcView);
    }

    private static View row(ActivityMedicalRecord records, int position) {
        return row(list(records), position);
    }

    /**
     * Records of the current session, read with AppUtil's uid and token.
     */
    private JSONArray stored() throws Exception {
        return call("function", "get_records_list", "uid", AppUtil.getInstance().getUid(), "token",
                AppUtil.getInstance().getAccessToken()).getJSONArray("data");
    }

    /**
     * Logs in through the backend because no UI session exists yet; the title and the body are
     * both set to text.
     */
    private void addRecord(String text) throws Exception {
        String[] login = {"username", USER, "password", "123456"};
        org.json.JSONObject data = call("function", "login", login[0], login[1], login[2], login[3]).getJSONObject("data");
        call("function", "add_record", "uid", data.getString("uid"), "token", data.getString("token"),
                "title", text, "record", text);
    }

    @Test
    public void recordsAreListed() throws Exception {
        addRecord("血压 150/95");
        ActivityMedicalRecord records = records(1);
        // The row shows the record text.
        assertEquals("血压 150/95", ((TextView) row(records, 0).findViewById(R.id.medicalRecordConvention)).getText().toString());
    }

    @Test
    public void recordIsAdded() throws Exception {
        ActivityMedicalRecord records = records(0);
        // With no records, the empty-state view is visible.
        assertEquals(View.VISIBLE, view(records, R.id.lnShowNothing).getVisibility());
        click(records, R.id.ic_menuMeeting);
        final Activity_Add_Record add = follow(records, Activity_Add_Record.class);
        click(add, R.id.txtSave);
        // Saving with empty content gives a toast, and the form stays open.
        assertEquals("Content is null!", toast());
        type(add, R.id.edContent, "空腹血糖 6.1");
        pickImage(add, R.id.formLocal);
        click(add, R.id.txtSave);
        waitFor(add::isFinishing);
        // The new record is read as element 0 of the backend list, and its image must have been
        // uploaded.
        assertEquals("空腹血糖 6.1", stored().getJSONObject(0).getString("record"));
        assertTrue(stored().getJSONObject(0).getString("image").contains("/files/"));
        returnTo(records);
        // Returning to the list reloads it with the new record.
        waitFor(() -> settled() && list(records).getAdapter().getCount() == 1);
    }

    @Test
    public void recordIsDeleted() throws Exception {
        addRecord("血压 150/95");
        final ActivityMedicalRecord records = records(1);
        tap(row(records, 0).findViewById(R.id.icBin));
        // Waits first for the backend to drop the record, then for the list to empty.
        waitFor(() -> settled() && stored().length() == 0);
        waitFor(() -> list(records).getAdapter().getCount() == 0);
    }

    @Test
    public void recordIsCommentedAndTheCommentDeleted() throws Exception {
        addRecord("血压 150/95");
        final ActivityMedicalRecord records = records(1);
        // The tap goes to the child view of the ripple layout that wraps btAddComment.
        tap(((MaterialRippleLayout) row(records, 0).findViewById(R.id.btAddComment)).getChildView());
        final Activity_Add_Comment_Record comment = follow(records, Activity_Add_Comment_Record.class);
        type(comment, R.id.edContent, "复查正常");
        click(comment, R.id.txtSave);
        waitFor(() -> settled() && stored().getJSONObject(0).getJSONArray("record_comments").length() == 1);
        assertEquals("复查正常", stored().getJSONObject(0).getJSONArray("record_comments").getJSONObject(0)
                .getString("record_comment"));

        returnTo(records);
        // The row is looked up again on each check instead of being kept.
        waitFor(() -> settled() && ((ListView) row(records, 0).findViewById(R.id.lvComment)).getAdapter().getCount() == 1);
        ListView comments = (ListView) row(records, 0).findViewById(R.id.lvComment);
        // Deleting the comment leaves the records screen open.
        tap(row(comments, 0).findViewById(R.id.textDel));
        waitFor(() -> settled() && stored().getJSONObject(0).getJSONArray("record_comments").length() == 0);
        assertFalse(records.isFinishing());
    }
}
