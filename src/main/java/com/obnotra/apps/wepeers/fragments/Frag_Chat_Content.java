/*
 * Shows a chat screen filled with a hard-coded list of seven ChatContentItems, displayed through
 * AdapterChatContent in the lvChat list view. On creation it casts the host to ExpertActivity and
 * hides that activity's bottom bar before building the widgets. The back arrow returns to
 * Frag_List through the activity's changeFrag.
 */
package com.obnotra.apps.wepeers.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.obnotra.apps.wepeers.adapters.AdapterChatContent;
import com.obnotra.apps.wepeers.objects.ChatContentItems;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

public class Frag_Chat_Content extends Fragment {
    private static String LOG_TAG = Frag_Chat_Content.class.getSimpleName();
    private ListView listView;
    private ImageView chatIconSwithVoice,imgBackPressTop,mImgService;
    private EditText chatEdTextChat;
    private AdapterChatContent adapter;
    /**
     * Set in onCreateView before initWiget runs. The back-arrow handler and the adapter both use
     * it, so initWiget must not be called before it is assigned.
     */
    public ExpertActivity parent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_chat_content, container, false);
        parent = (ExpertActivity) getActivity();
        // The bottom bar is hidden each time the view is created, before the widgets are built.
        parent.hidenAndShowBottomBar(false);
        initWiget(view);

        return view;
    }

    public void initWiget(View v){
        listView = (ListView) v.findViewById(R.id.lvChat);
        chatIconSwithVoice = (ImageView) v.findViewById(R.id.chatIconSwithVoice);
        chatEdTextChat = (EditText) v.findViewById(R.id.chatEdTextChat);
        imgBackPressTop = (ImageView) v.findViewById(R.id.btChatBackPress);
        imgBackPressTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.changeFrag(new Frag_List(), false);
            }
        });

        // The messages are fixed literals rather than loaded data, so the list shows the same
        // seven rows on every visit. What the boolean and empty-string arguments mean is defined
        // by ChatContentItems.
        List<ChatContentItems> listItems = new ArrayList<>();
        listItems.add(new ChatContentItems("you1", "content of chat ajsdnjasd", "15:03", false, "", false));
        listItems.add(new ChatContentItems("you1", "content of chat ", "15:09", false, "", false));
        listItems.add(new ChatContentItems("you2", "content of chat ", "15:10", true, "", false));
        listItems.add(new ChatContentItems("you2", "content of chasjdasdadasdasdas asda dad asd sdsjnasdat ", "15:03", true, "", false));
        listItems.add(new ChatContentItems("you1", "content of chat ", "15:20", false, "", true));
        listItems.add(new ChatContentItems("you1", "content of chat ", "15:32", false, "", true));
        listItems.add(new ChatContentItems("you2", "content of chat ", "15:35", false, "",false));

        adapter = new AdapterChatContent(parent, listItems);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

}
