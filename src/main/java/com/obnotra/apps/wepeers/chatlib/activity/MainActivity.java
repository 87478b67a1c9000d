/*
 * Lists the contacts that the application holds in a list view built in code. Tapping a row opens
 * ChatActivity with that contact's user name as userId and nick as userName. When no contact map
 * is set, the list is empty.
 */
package com.obnotra.apps.wepeers.chatlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obnotra.apps.wepeers.chatlib.DemoApplication;
import com.obnotra.apps.wepeers.chatlib.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat contacts held by the application; a tap opens the conversation with one.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map's values are copied into a list so that rows can be reached by position, in the
        // map's own iteration order.
        final List<User> contacts = new ArrayList<User>();
        if (DemoApplication.getInstance().getContactList() != null) {
            contacts.addAll(DemoApplication.getInstance().getContactList().values());
        }
        ListView listView = new ListView(this);
        // simple_list_item_1 shows each User through its toString.
        listView.setAdapter(new ArrayAdapter<User>(this, android.R.layout.simple_list_item_1, contacts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                // Position indexes the same list the adapter shows, so the tapped row and the
                // extras always belong to the same contact.
                intent.putExtra("userId", contacts.get(position).getUsername());
                intent.putExtra("userName", contacts.get(position).getNick());
                startActivity(intent);
            }
        });
        setContentView(listView);
    }
}
