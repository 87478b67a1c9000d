/*
 * Shows the signed-in user's chat list and opens a chat when a row is tapped. Each server call is
 * an AccountAsync request with a function name, uid and token; it is pushed on the stack AppUtil
 * keeps for the host activity, and then startCallApi is called. When the list request succeeds,
 * the JSON "data" rows become ChatListItem entries and User maps. These are stored in the AppUtil
 * singleton and in DemoApplication, and the SwipeListView is bound to AppUtil's copy. Opening a
 * chat sends join_chat and records the peer uid in AppUtil. onResume sends leave_chat for that uid
 * and then clears it.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.ActivityListContact;
import com.obnotra.apps.wepeers.activities.MainActivity;
import com.obnotra.apps.wepeers.adapters.AdapterNotification;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.chatlib.DemoApplication;
import com.obnotra.apps.wepeers.chatlib.activity.ChatActivity;
import com.obnotra.apps.wepeers.chatlib.domain.User;
import com.obnotra.apps.wepeers.codeexampele.activity.utils.SettingsManager;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.Start_HX;
import com.obnotra.apps.wepeers.common.switchview.BaseSwipeListViewListener;
import com.obnotra.apps.wepeers.common.switchview.SwipeListView;
import com.obnotra.apps.wepeers.objects.ChatListItem;
import com.obnotra.apps.wepeers.viewhelper.OnSwipeTouchListener;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Notification extends Fragment {
    private static String LOG_TAG = Frag_Notification.class.getSimpleName();
    /**
     * Host activity, set in onCreateView before any request is built; it serves as the Context for
     * requests, intents, toasts and dialogs.
     */
    public MainActivity parent;
    private AdapterNotification adapter;
    /**
     * Rows of the chat list; after a successful load it refers to the list stored in AppUtil, and
     * leaveChat searches it by uid.
     */
    public List<ChatListItem> lists;
    private SwipeListView listView;
    private ImageView listContactImage;
    /**
     * Loading dialog of getListContact; progress is true from its creation until its dismiss
     * listener runs.
     */
    public ProgressDialog pd;
    public boolean progress;
    /**
     * Placeholder shown instead of the list when the server returns no rows.
     */
    private LinearLayout lnShowNothing;
    private ImageView mImgService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_notification, container, false);
        // Must be assigned before initWiget, because getListApi hands parent to AccountAsync and
        // its callbacks start activities from it.
        parent = (MainActivity) getActivity();
        initWiget(view);
        return view;
    }

    /**
     * Initialing wiget into screen
     */
    public void initWiget(View v) {
        listView = (SwipeListView) v.findViewById(R.id.lvNotification);
        listContactImage = (ImageView) v.findViewById(R.id.imglistContact);
        lnShowNothing = (LinearLayout) v.findViewById(R.id.lnShowNothing);

        // Starts the chat login if it has not happened yet; the list request below is sent either
        // way.
        if (!AppUtil.getInstance().isChkLoginChat()) {
            Log.e(LOG_TAG, "On login!");
            new Start_HX(getActivity()).startHX();
        }

        // Asynchronous: the list and its click handling appear only when the request's onSuccess
        // runs.
        getListApi();

        listContactImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                parent.startActivity(new Intent(parent, ActivityListContact.class));
            }
        });

    }

    /**
     * Call api from server to get listviews
     */
    public List<ChatListItem> getListApi() {
        // The list returned at the end is this fresh empty one. The caller gets it before the
        // response arrives, and onSuccess fills it later.
        lists = new ArrayList<>();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "get_chat_user_list"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        // Success parses and binds the rows; failure only shows a toast and leaves the list view
        // unbound.
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {

                // A null or empty body skips parsing but still reaches the binding below, which
                // then shows whatever AppUtil held from an earlier load.
                if (resul != null && !resul.equals("")) {
                    // Hashtable throws NullPointerException on a null key or value, so every field
                    // put into these two maps must be present.
                    Map<String, User> mapListContact = new Hashtable<String, User>();
                    Map<String, String> map = new Hashtable<>();

                    try {
                        Log.i(LOG_TAG, resul);
                        JSONObject jsonObject = new JSONObject(resul);
                        // getJSONArray throws if "data" is missing or not an array; the catch
                        // below then skips all publishing to AppUtil.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");


                        for (int i = 0; i < jsonArray.length(); i++) {
                            APIHelper apiHelper = new APIHelper(jsonArray.getJSONObject(i));
                            ChatListItem chatListItem = new ChatListItem(apiHelper.getString("discussion_id"),
                                    apiHelper.getString("uid"),
                                    apiHelper.getString("username"),
                                    apiHelper.getString("showName"),
                                    apiHelper.getString("job_title"),
                                    apiHelper.getString("avatar"),
                                    apiHelper.getString("chat_username"),
                                    apiHelper.getString("chat_nickname"),
                                    apiHelper.getString("last_message_text"),
                                    apiHelper.getString("last_message_time"),
                                    apiHelper.getInt("unread_message_count")
                            );
                            // Maps chat_username to chat_nickname for every row.
                            map.put(apiHelper.getString("chat_username"), apiHelper.getString("chat_nickname"));
                            User user = new User();
                            user.setAvatar(apiHelper.getString("avatar"));
                            user.setUsername(apiHelper.getString("chat_username"));
                            user.setNick(apiHelper.getString("showName"));
                            user.setUnreadMsgCount(apiHelper.getInt("unread_message_count"));
                            // Keyed by showName, so two rows with the same showName keep only the
                            // later User in the map, while both rows stay in lists.
                            mapListContact.put(user.getNick(), user);
                            lists.add(chatListItem);

                        }
                        // The list is never negative in size, so this test shows the placeholder
                        // only when the array had zero rows.
                        if (lists.size() <= 0) {
                            lnShowNothing.setVisibility(View.VISIBLE);
                        } else {
                            lnShowNothing.setVisibility(View.GONE);
                        }
                        // These calls publish the parsed data to the shared singletons; the click
                        // handlers and getDataTolist read the rows back through
                        // AppUtil.getListsChatItems().
                        AppUtil.getInstance().setListsChatItems(lists);
                        DemoApplication.getInstance().setContactList(mapListContact);
                        AppUtil.getInstance().setMapListUser(mapListContact);
                        AppUtil.getInstance().setListUserNick(map);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reading back from AppUtil makes the empty and failed cases fall back to the last
                // stored list.
                lists = AppUtil.getInstance().getListsChatItems();
                getDataTolist(lists);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Indexes AppUtil's list, which is the same source the adapter was built
                        // from in getDataTolist, so position i matches the row shown.
                        ChatListItem chatListItem = AppUtil.getInstance().getListsChatItems().get(i);
                        AppUtil.getInstance().setNickNameChose(chatListItem.getNickName());
                        AppUtil.getInstance().setUserName(chatListItem.getUserChatName());
                        List<String> listUserAdd = new ArrayList<>();
                        // The chosen chat user name is stored as a one-element list.
                        listUserAdd.add(AppUtil.getInstance().getUserName());
                        AppUtil.getInstance().setListUserNameAdd(listUserAdd);


                        // Without a chat login, a tap only starts the login, and the user has to
                        // tap again once it is done.
                        if (!AppUtil.getInstance().isChkLoginChat()) {
                            Log.e(LOG_TAG, "On login!");
                            new Start_HX(getActivity()).startHX();
                        } else {
                            Log.e(LOG_TAG, "Logined goo!");
                            // join_chat is sent without waiting for its reply, and the chat screen
                            // opens at once.
                            joinChat(chatListItem.getuId());
                            Intent chatIntent = new Intent(parent, ChatActivity.class);
                            chatIntent.putExtra("userId", AppUtil.getInstance().getUserName());
                            chatIntent.putExtra("userName", AppUtil.getInstance().getNickNameChose());
                            // Remembering the peer uid is what makes onResume send leave_chat when
                            // the user comes back from the chat.
                            AppUtil.getInstance().setUidRecive(chatListItem.getuId());
                            parent.startActivity(chatIntent);
                        }
                    }
                });

            }

            @Override
            public void onFail(String resul) {
                Toast.makeText(parent, "You don't have notifiatios !", Toast.LENGTH_SHORT).show();
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        // Queue first, then start: every request in this class follows the same
        // push-then-startCallApi order.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
        return lists;
    }

    /**
     * 退出讨论组。
     *
     * @param id
     */
    public void leaveChat(final String id) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "leave_chat"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        // Identifies the chat peer by the uid taken from the list row.
        nameValuePairs.add(new BasicNameValuePair("chat_user_id", id));
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                Log.e(LOG_TAG, resul);
                // Resets the unread count of the first row whose uid equals id and stops there. If
                // no row matches, nothing changes, but the list is still rebound.
                for (int i = 0; i < lists.size(); i++) {
                    if (lists.get(i).getuId().equals(id)) {
                        ChatListItem chat = lists.get(i);
                        chat.setUnreadMessageCount(0);
                        lists.set(i, chat);
                        break;
                    }
                }
                // A new adapter is built over lists and set on the view, so the reset count is
                // drawn from the current rows.
                adapter = new AdapterNotification(parent, lists);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFail(String resul) {
                // A failure is only logged; no row is changed.
                if (resul != null && !resul.equals("")) {
                    Log.e(LOG_TAG, resul);

                }
            }
        }, nameValuePairs);
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }

    /**
     * 加入讨论组。
     *
     * @param id
     */
    public void joinChat(final String id) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "join_chat"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        nameValuePairs.add(new BasicNameValuePair("chat_user_id", id));
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                // Success is only logged; the chat screen was already opened by the caller.
                Log.e(LOG_TAG, resul);
            }

            @Override
            public void onFail(String resul) {
                if (resul != null && !resul.equals("")) {
                    try {
                        // The object is parsed only to check that the body is JSON; a non-JSON
                        // body prints a stack trace instead of being logged.
                        new JSONObject(resul);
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

    public void getListContact() {
        // progress is set before the dialog is shown and cleared by the dismiss listener, so it
        // stays true for as long as the request is running.
        progress = true;
        pd = new ProgressDialog(parent);
        pd.setMessage("\u8f7d\u5165");
        // Touches outside the dialog do not close it; only the dismiss calls in the callbacks
        // below do.
        pd.setCanceledOnTouchOutside(false);
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                progress = false;
            }
        });
        pd.show();
        // Replaces the chat-row list with an empty one; the contact response goes into the User
        // maps below, not into this list.
        lists = new ArrayList<>();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "get_contact_list"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                // The dialog is dismissed first in both callbacks, so progress returns to false
                // whatever the outcome.
                pd.dismiss();
                if (resul != null && !resul.equals("")) {
                    Map<String, User> mapListContact = new Hashtable<String, User>();
                    try {
                        Log.i(LOG_TAG, resul);
                        JSONObject jsonObject = new JSONObject(resul);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            User user = new User();
                            // JSONObject.getString throws when a key is missing, which abandons
                            // the whole parse before anything is published.
                            user.setAvatar(temp.getString("avatar"));
                            user.setUsername(temp.getString("chat_username"));
                            user.setNick(temp.getString("showName"));
                            user.setJobTitle(temp.getString("job_title"));
                            // Keyed by showName, so contacts that share a showName collapse into
                            // the last one read.
                            mapListContact.put(user.getNick(), user);
                        }
                        DemoApplication.getInstance().setContactList(mapListContact);
                        AppUtil.getInstance().setMapListUser(mapListContact);
                        Log.i(LOG_TAG, "Size :" + mapListContact.size());
                        // The fully qualified name selects the chat library's MainActivity, not
                        // the host activity class imported above.
                        Intent intent = new Intent(parent, com.obnotra.apps.wepeers.chatlib.activity.MainActivity.class);
                        parent.startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String resul) {
                pd.dismiss();
                Toast.makeText(parent, "You don't have notifycation!", Toast.LENGTH_SHORT).show();
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }

    /**
     * Builds the adapter from AppUtil.getListsChatItems(), the same list the click handlers index
     * into.
     */
    public void getDataTolist(List<ChatListItem> list) {
        lists = AppUtil.getInstance().getListsChatItems();
        adapter = new AdapterNotification(parent, lists);


        // Most swipe callbacks do nothing or only log; the front-view click follows the same path
        // as the item click listener.
        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
            }

            @Override
            public void onStartClose(int position, boolean right) {
                Log.d("swipe", String.format("onStartClose %d", position));
            }

            // Stores the chosen row in AppUtil. If the chat login is missing, it starts the login;
            // otherwise it sends join_chat, remembers the uid for onResume and opens ChatActivity.
            @Override
            public void onClickFrontView(int position) {
                ChatListItem chatListItem = AppUtil.getInstance().getListsChatItems().get(position);
                AppUtil.getInstance().setNickNameChose(chatListItem.getNickName());
                AppUtil.getInstance().setUserName(chatListItem.getUserChatName());
                List<String> listUserAdd = new ArrayList<>();
                listUserAdd.add(AppUtil.getInstance().getUserName());
                AppUtil.getInstance().setListUserNameAdd(listUserAdd);

                if (!AppUtil.getInstance().isChkLoginChat()) {
                    Log.e(LOG_TAG, "On login!");
                    new Start_HX(getActivity()).startHX();
                } else {
                    Log.e(LOG_TAG, "Logined goo!");
                    joinChat(chatListItem.getuId());
                    Intent chatIntent = new Intent(parent, ChatActivity.class);
                    chatIntent.putExtra("userId", AppUtil.getInstance().getUserName());
                    chatIntent.putExtra("userName", AppUtil.getInstance().getNickNameChose());
                    AppUtil.getInstance().setUidRecive(chatListItem.getuId());
                    parent.startActivity(chatIntent);
                }
            }

            @Override
            public void onClickBackView(int position) {
                Log.d("swipe", String.format("onClickBackView %d", position));
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

            }

        });

        // The adapter is set before reload applies the swipe settings, and the view is then asked
        // to redraw.
        listView.setAdapter(adapter);
        reload();
        adapter.notifyDataSetChanged();

    }

    /**
     * Copies the swipe mode, actions, timing and long-press behaviour from SettingsManager onto
     * the list view.
     */
    private void reload() {
        final SettingsManager settings = SettingsManager.getInstance();
        listView.setSwipeMode(settings.getSwipeMode());
        listView.setSwipeActionLeft(settings.getSwipeActionLeft());
        listView.setSwipeActionRight(settings.getSwipeActionRight());
        // Side offsets are scaled to two thirds before conversion; for example, 150 becomes 100,
        // which is 200 px on a 320 dpi screen.
        listView.setOffsetLeft(convertDpToPixel(settings.getSwipeOffsetLeft() * 2 / 3));
        listView.setOffsetRight(convertDpToPixel(settings.getSwipeOffsetRight() * 2 / 3));
        listView.setAnimationTime(settings.getSwipeAnimationTime());
        listView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
    }

    /**
     * px = dp × densityDpi / 160, truncated toward zero; for example, 100 dp on a 480 dpi screen
     * is 300 px, and 1.5 dp on a 160 dpi screen is 1 px.
     */
    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty uid means a chat was opened from this list; leave_chat is sent for it once,
        // and the uid is cleared at once so later resumes send nothing.
        if (AppUtil.getInstance().getUidRecive() != null && !AppUtil.getInstance().getUidRecive().equals("")) {
            leaveChat(AppUtil.getInstance().getUidRecive());
            AppUtil.getInstance().setUidRecive("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Touch handling for the list's rows. DOWN finds the row under the finger, MOVE attaches a
     * swipe listener to that row, and CANCEL opens the chat for it.
     */
    public void setEventForItemListView() {
        listView.setOnTouchListener(new View.OnTouchListener() {
            // Lives in the listener object, so the row found on DOWN is still known to the MOVE
            // and CANCEL events that follow.
            public View lineV;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        float x = event.getX();
                        float y = event.getY();

                        Log.e("Touch coordinates : ", String.valueOf(event.getX()) + "x" + String.valueOf(event.getY()));
                        Rect rect = new Rect();
                        int childCount = listView.getChildCount();
                        // Cleared on every DOWN; if the touch hits no child, MOVE and CANCEL do
                        // nothing until the next DOWN.
                        lineV = null;
                        for (int ii = 0; ii < childCount; ii++) {
                            View child = listView.getChildAt(ii);

                            // The hit rectangle is in the list's coordinates, the same space as
                            // the event's x and y, so no conversion is needed.
                            child.getHitRect(rect);
                            if (rect.contains((int) x, (int) y)) {
                                Log.e(LOG_TAG, "postions of item listview: " + listView.getPositionForView(child));
                                lineV = child;
                                break;
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        if (lineV == null) {
                            break;
                        }
                        // A fresh swipe listener is attached to the row on every MOVE event,
                        // replacing the one set before.
                        lineV.setOnTouchListener(new OnSwipeTouchListener(parent) {

                                                     @Override
                                                     public void onSwipeDown() {
                                                     }

                                                     @Override
                                                     public void onSwipeLeft() {

                                                         Toast.makeText(parent, "Left", Toast.LENGTH_SHORT).show();

                                                         // When the left-swipe animation ends, the row is
                                                         // made visible again.
                                                         Animation animation = AnimationUtils.loadAnimation(parent, R.anim.switch_left);
                                                         animation.setAnimationListener(new Animation.AnimationListener() {
                                                             @Override
                                                             public void onAnimationStart(Animation animation) {
                                                             }

                                                             @Override
                                                             public void onAnimationRepeat(Animation animation) {
                                                             }

                                                             @Override
                                                             public void onAnimationEnd(Animation animation) {
                                                                 lineV.setVisibility(View.VISIBLE);
                                                             }
                                                         });
                                                         lineV.startAnimation(animation);
                                                     }

                                                     @Override
                                                     public void onSwipeUp() {
                                                     }

                                                     @Override
                                                     public void onSwipeRight() {
                                                         Toast.makeText(parent, "Right", Toast.LENGTH_SHORT).show();

                                                         // The right swipe works like the left one, with its
                                                         // own animation and toast.
                                                         Animation animation = AnimationUtils.loadAnimation(parent, R.anim.switch_right);
                                                         animation.setAnimationListener(new Animation.AnimationListener() {
                                                             @Override
                                                             public void onAnimationStart(Animation animation) {
                                                             }

                                                             @Override
                                                             public void onAnimationRepeat(Animation animation) {
                                                             }

                                                             @Override
                                                             public void onAnimationEnd(Animation animation) {
                                                                 lineV.setVisibility(View.VISIBLE);
                                                             }
                                                         });
                                                         lineV.startAnimation(animation);
                                                     }
                                                 }

                        );

                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i(LOG_TAG, "Action up1=== " + event.getAction());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (lineV == null) {
                            break;
                        }
                        // Maps the touched row back to its adapter position and reads that item
                        // from AppUtil's list.
                        ChatListItem chatListItem = AppUtil.getInstance().getListsChatItems().get(listView.getPositionForView(lineV));
                        AppUtil.getInstance().setNickNameChose(chatListItem.getNickName());
                        AppUtil.getInstance().setUserName(chatListItem.getUserChatName());
                        List<String> listUserAdd = new ArrayList<>();
                        listUserAdd.add(AppUtil.getInstance().getUserName());
                        AppUtil.getInstance().setListUserNameAdd(listUserAdd);

                        if (!AppUtil.getInstance().isChkLoginChat()) {
                            Log.e(LOG_TAG, "On login!");
                            new Start_HX(getActivity()).startHX();
                        } else {
                            Log.e(LOG_TAG, "Logined goo!");
                            joinChat(chatListItem.getuId());
                            Intent chatIntent = new Intent(parent, ChatActivity.class);
                            chatIntent.putExtra("userId", AppUtil.getInstance().getUserName());
                            chatIntent.putExtra("userName", AppUtil.getInstance().getNickNameChose());
                            // As with a tap, the stored uid makes onResume send leave_chat later.
                            AppUtil.getInstance().setUidRecive(chatListItem.getuId());
                            parent.startActivity(chatIntent);
                        }
                        break;
                    default:
                        break;
                }
                // Returning true consumes every event, so the list view's own touch handling does
                // not see them.
                return true;
            }
        });

    }
}
