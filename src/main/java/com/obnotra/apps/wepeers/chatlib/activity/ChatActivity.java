/*
 * Shows one chat conversation from the chat SDK's local store and rebuilds the whole row list at
 * start and after each message sent. The other user's id comes from the intent extra userId and
 * the title from userName. The keyboard's send action sends the trimmed text to that user, clears
 * the field and reloads the rows.
 */
package com.obnotra.apps.wepeers.chatlib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.obnotra.apps.wepeers.adapters.AdapterChatContent;
import com.obnotra.apps.wepeers.objects.ChatContentItems;
import com.liaofu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One conversation: the messages with the chat user in the extra userId; a text typed and sent
 * from the keyboard joins them.
 */
public class ChatActivity extends FragmentActivity {
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced; a new list would leave the adapter showing the old one.
     */
    private final List<ChatContentItems> rows = new ArrayList<ChatContentItems>();
    private AdapterChatContent adapter;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_chat_content);
        userId = getIntent().getStringExtra("userId");
        ((TextView) findViewById(R.id.menuCenter)).setText(getIntent().getStringExtra("userName"));
        adapter = new AdapterChatContent(this, rows);
        ((ListView) findViewById(R.id.lvChat)).setAdapter(adapter);
        findViewById(R.id.btChatBackPress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The field is final so the anonymous listener below can read it.
        final EditText chatEdTextChat = (EditText) findViewById(R.id.chatEdTextChat);
        chatEdTextChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = chatEdTextChat.getText().toString().trim();
                // Returning false lets the editor handle other actions as usual; text of only
                // spaces trims to "" and sends nothing.
                if (actionId != EditorInfo.IME_ACTION_SEND || text.equals("")) {
                    return false;
                }
                EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, userId));
                // The field is cleared only after the send call, so the text is read first.
                chatEdTextChat.setText("");
                showMessages();
                return true;
            }
        });
        showMessages();
    }

    private void showMessages() {
        rows.clear();
        // Only hours and minutes are shown, so a message from 14:05 yesterday and one from 14:05
        // today look the same.
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // All messages are re-read each time, so the row count always matches the stored
        // conversation.
        for (EMMessage message : EMChatManager.getInstance().getConversation(userId).getAllMessages()) {
            // The fourth argument is true when the sender is not the logged-in chat user, which
            // marks a row as the other side's message.
            rows.add(new ChatContentItems(message.getFrom(), message.getText(), time.format(new Date(message.getMsgTime())),
                    !message.getFrom().equals(EMChatManager.getInstance().getCurrentUser()), "", false));
        }
        adapter.notifyDataSetChanged();
    }
}
