/*
 * Shows the user's chat contacts and opens a chat with one of them. onResume reloads the list from
 * get_contact_list each time the screen becomes visible and hands the parsed items to the adapter.
 * Tapping a row stores the chosen contact in AppUtil. If chat login has not happened yet, it
 * starts Start_HX; otherwise it sends join_chat and opens ChatActivity.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.adapters.AdapterListContact;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.chatlib.activity.ChatActivity;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.Start_HX;
import com.obnotra.apps.wepeers.objects.ChatListItem;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListContact extends ActionBarActivity {

	private static String LOG_TAG = ActivityListContact.class.getSimpleName();
	public ActivityListContact parent;

	private LinearLayout lnShowNothing;
	private LinearLayoutManager linearLayoutManager;
	private ListView listView;
	private AdapterListContact adapter;
	private List<ChatListItem> lists;

	private Toolbar toolbar;
	public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_list_contact);

		parent = this;

		initWiget();

	}

	// ==========================================================
	// InitWidget
	// ==========================================================

	public void initWiget() {

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.drawble_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		lnShowNothing = (LinearLayout) findViewById(R.id.lnShowNothing);
		listView = (ListView) findViewById(R.id.rcView);
		// Starts empty; getListContact, called from onResume, supplies the rows.
		adapter = new AdapterListContact(parent, new ArrayList<ChatListItem>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes adapter.getListContact(), so that list must be the one the
				// ListView is showing.
				gotoChat(adapter.getListContact().get(position));
			}
		});
	}

	/**
	 * The AppUtil setters run before the login check, so the chosen contact is stored even when
	 * only login is started. listUserAdd holds the one chat user name just set.
	 */
	private void gotoChat(ChatListItem chatListItem) {
		AppUtil.getInstance().setNickNameChose(chatListItem.getNickName());
		AppUtil.getInstance().setUserName(chatListItem.getUserChatName());
		List<String> listUserAdd = new ArrayList<String>();
		listUserAdd.add(AppUtil.getInstance().getUserName());
		AppUtil.getInstance().setListUserNameAdd(listUserAdd);

		if (!AppUtil.getInstance().isChkLoginChat()) {
			Log.e(LOG_TAG, "On login!");
			// On this path neither join_chat nor ChatActivity is started.
			new Start_HX(this).startHX();
		} else {
			Log.e(LOG_TAG, "Logined goo!");
			joinChat(chatListItem.getuId());

			Intent intent2 = new Intent(parent, ChatActivity.class);
			// "userId" carries the contact's chat user name and "userName" its chat nickname, both
			// read back from AppUtil.
			intent2.putExtra("userId", AppUtil.getInstance().getUserName());
			intent2.putExtra("userName", AppUtil.getInstance().getNickNameChose());
			AppUtil.getInstance().setUidRecive(chatListItem.getuId());
			parent.startActivity(intent2);
		}
	}

	/**
	 * Tells the server that the current user joins a chat with the given user.
	 * 
	 * @param id
	 */
	public void joinChat(String id)
	{

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("function", "join_chat"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance()
				.getAccessToken()));
		nameValuePairs.add(new BasicNameValuePair("chat_user_id", id));

		// Both callbacks only log, so a failed join does not stop ChatActivity from opening. No
		// URL argument is passed here, unlike the other requests.
		AccountAsync ac = new AccountAsync(parent, new Delegate() {

			@Override
			public void onSuccess(String resul) {
				Log.e(LOG_TAG, resul);
			}

			@Override
			public void onFail(String resul) {

				if (resul != null && !resul.equals("")) {
					JSONObject jsonOb;
					try {
						jsonOb = new JSONObject(resul);
						Log.e(LOG_TAG, resul);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, nameValuePairs);
		AppUtil.getInstance().getStackApp(parent).push(ac);
		AppUtil.getInstance().startCallApi(parent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here means returning from ChatActivity refreshes the contacts.
		getListContact();
	}

	// ==========================================================
	// GetListContact
	// ==========================================================
	public void getListContact() {

		pd = new ProgressDialog(parent);
		pd.setMessage("载入");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The callback closes this copy, so it dismisses its own dialog even if a later onResume
		// has replaced the field pd.
		final ProgressDialog dialog = pd;

		// A fresh list on every call keeps repeated loads from adding rows twice.
		lists = new ArrayList<ChatListItem>();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("function", "get_contact_list"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance()
				.getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance()
				.getAccessToken()));

		AccountAsync ac = new AccountAsync(parent, new Delegate() {

			@Override
			public void onSuccess(String resul) {

				dialog.dismiss();

				if (resul != null && !resul.equals("")) {

					Hashtable<String, String> obj = new Hashtable<String, String>();
					JSONObject jsonOb;
					try {
						

						Log.i(LOG_TAG, resul);
						jsonOb = new JSONObject(resul);
						// A missing "data" array or one bad entry throws, so the catch below
						// leaves the adapter showing its previous data.
						JSONArray jsonArray = jsonOb.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							APIHelper jsonObject = new APIHelper(jsonArray.getJSONObject(i));
							ChatListItem chatListItem = new ChatListItem(
									jsonObject.getString("discussion_id"),
									jsonObject.getString("uid"),
									jsonObject.getString("username"),
									jsonObject.getString("showName"),
									jsonObject.getString("job_title"),
									jsonObject.getString("avatar"),
									jsonObject.getString("chat_username"),
									jsonObject.getString("chat_nickname"),
									jsonObject.getString("last_message_text"),
									jsonObject.getString("last_message_time"),
									jsonObject.getInt("unread_message_count"));
							lists.add(chatListItem);

						}

						// Only reached after every entry has parsed.
						adapter.notificationData(lists);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFail(String resul) {
				dialog.dismiss();
				// Every failure shows this same fixed message, whatever the server returned.
				Toast.makeText(parent, "You don't have notifycation!",
						Toast.LENGTH_SHORT).show();
			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		AppUtil.getInstance().getStackApp(parent).push(ac);
		AppUtil.getInstance().startCallApi(parent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
