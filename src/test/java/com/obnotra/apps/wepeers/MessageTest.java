/*
 * Tests the messages tab. conversations() books a meeting for USER, logs in, and waits for exactly
 * one row in lvNotification, so each test relies on that booking producing one conversation.
 * Screens are checked against the backend list from get_chat_user_list. One test sends a message,
 * switches to the other party's account, and finds that message in their chat.
 */
package com.obnotra.apps.wepeers;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.liaofu.R;
import com.obnotra.apps.wepeers.activities.ActivityListContact;
import com.obnotra.apps.wepeers.chatlib.activity.ChatActivity;
import com.obnotra.apps.wepeers.common.AppUtil;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Conversations, from the messages tab. */
public class MessageTest extends AppDriver {
    /**
     * Account that books the meeting and owns the conversation.
     */
    private static final String USER = "13922220001";

    /**
     * Books before logging in, so the conversation exists by the time the tab loads.
     */
    private ListView conversations() throws Exception {
        book(USER);
        logIn(USER);
        tab(2);
        final ListView list = (ListView) view(main, R.id.lvNotification);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return list;
    }

    /**
     * Chat partners of the current session, read with AppUtil's uid and token.
     */
    private JSONArray chats() throws Exception {
        return call("function", "get_chat_user_list", "uid", AppUtil.getInstance().getUid(), "token",
                AppUtil.getInstance().getAccessToken()).getJSONArray("data");
    }

    @Test
    public void conversationsAreListed() throws Exception {
        ListView list = conversations();
        assertEquals("王医生", ((TextView) row(list, 0).findViewById(R.id.adaNotiTextTitle)).getText().toString());
        // With a conversation present, the empty-state view stays hidden.
        assertEquals(View.GONE, view(main, R.id.lnShowNothing).getVisibility());
    }

    @Test
    public void conversationOpensTheChat() throws Exception {
        ListView list = conversations();
        // The tap goes to the row's second child view, not to the row itself.
        tap(((ViewGroup) row(list, 0)).getChildAt(1));
        final ChatActivity chat = follow(main, ChatActivity.class);
        assertEquals(chats().getJSONObject(0).getString("chat_username"), chat.getIntent().getStringExtra("userId"));
        EditText text = (EditText) view(chat, R.id.chatEdTextChat);
        text.setText("医生您好");
        // Sending uses the IME send action, after which the chat list holds one message.
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(1, ((ListView) view(chat, R.id.lvChat)).getAdapter().getCount());
        assertEquals("王医生", ((TextView) view(chat, R.id.menuCenter)).getText().toString());

        // Closes the chat and waits for the driver to settle and for AppUtil's receiving uid to
        // reset before switching accounts.
        chat.finish();
        returnTo(main);
        waitFor(() -> settled() && "".equals(AppUtil.getInstance().getUidRecive()));
        logOut();
        // Logs in as the other party; their single conversation should show the sent message as
        // its first row.
        logIn("13911110001");
        tab(2);
        final ListView doctors = (ListView) view(main, R.id.lvNotification);
        waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 1);
        tap(((ViewGroup) row(doctors, 0)).getChildAt(1));
        ChatActivity reply = follow(main, ChatActivity.class);
        assertEquals("医生您好", ((TextView) row(view(reply, R.id.lvChat), 0).findViewById(R.id.adaChatTxtContent))
                .getText().toString());
    }

    @Test
    public void conversationIsHidden() throws Exception {
        final ListView list = conversations();
        // The row's btDeleteBack button hides the conversation in both the list and the backend.
        tap(row(list, 0).findViewById(R.id.btDeleteBack));
        waitFor(() -> settled() && list.getAdapter().getCount() == 0);
        assertEquals(0, chats().length());
    }

    @Test
    public void contactOpensTheChat() throws Exception {
        conversations();
        // The contacts screen lists the same single partner, whose name reaches the chat as the
        // userName extra.
        click(main, R.id.imglistContact);
        final ActivityListContact contacts = follow(main, ActivityListContact.class);
        final ListView list = (ListView) view(contacts, R.id.rcView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        tapItem(list, 0);
        ChatActivity chat = follow(contacts, ChatActivity.class);
        assertEquals("王医生", chat.getIntent().getStringExtra("userName"));
    }
}
