/*
 * Lists the followers of the expert whose id AppUtil holds, with the follower count in the header.
 * initWiget binds the views and calls getData, which sends a get_expert_followers request through
 * AccountAsync and the AppUtil request stack. On success, each entry of the response's "data"
 * array becomes a Follower, and a new AdapterListFolowed is installed on the list. The back image
 * runs the normal back action.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotra.apps.wepeers.adapters.AdapterListFolowed;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.objects.ExpertDetailItems;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_List_Folowed extends Activity {
    private static String LOG_TAG = Activity_List_Folowed.class.getSimpleName();
    public Activity_List_Folowed parent;
    private  ListView listView;
    private List<ExpertDetailItems.User> expertItems;
    public TextView titleTop;
    private ImageView imgBackPressTop;
    private AdapterListFolowed adapter;
    /**
     * Followers from the latest successful response; emptied when getData starts and rebuilt in
     * onSuccess.
     */
    public List<Follower> followers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_list_folowed);
        parent = this;
        initWiget();
    }
    public void initWiget(){
        titleTop = (TextView) findViewById(R.id.titleTop);
        listView = (ListView) findViewById(R.id.lvExtpert);
        // getData returns once the request is started, and the list is filled later in the
        // callback, so setting listeners afterwards is fine.
        getData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			}
		});

        imgBackPressTop = (ImageView) findViewById(R.id.btChatBackPress);
        imgBackPressTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.onBackPressed();
            }
        });

    }

    /**
     * Sends the current uid, access token and the expert id from AppUtil, and shows a progress
     * dialog that both callbacks dismiss.
     */
    public void getData() {
        followers = new ArrayList<>();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function",
                "get_expert_followers"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil
                .getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil
                .getInstance().getAccessToken()));
        nameValuePairs.add(new BasicNameValuePair("expert_id",AppUtil.getInstance().getIdExpertProfile()));
        final ProgressDialog pd = new ProgressDialog(parent);
        // Unlike the tag editor's dialog, this one closes on an outside touch; the request carries
        // on and its callback still fills the list.
        pd.setCanceledOnTouchOutside(true);
        pd.setMessage("载入");
        pd.show();

        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                pd.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(resul);
                    // Reset before parsing so entries from an earlier response are not kept.
                    followers = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
						// Each array element is wrapped in APIHelper, and its string fields are
						// read in the Follower constructor's argument order.
						APIHelper jsonApi = new APIHelper(jsonArray.getJSONObject(i));
						Follower follower = new Follower(jsonApi.getString("id"),jsonApi.getString("username"),
                                jsonApi.getString("showName"),
                                jsonApi.getString("avatar"),
                                jsonApi.getString("user_type"),
                                jsonApi.getString("job_title"));
						followers.add(follower);
					}
                    // A new adapter is built over the finished list, and the header shows the
                    // count, for example "3 人关注" for three entries.
                    adapter = new AdapterListFolowed(Activity_List_Folowed.this, followers);
                    titleTop.setText(followers.size() + " 人关注");
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String resul) {
                pd.dismiss();
                // Failures are only logged; the list stays as it was.
                Log.e("Frag_list", resul);
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        // The request is pushed onto AppUtil's stack for this activity, then startCallApi is
        // called.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);

    }

    /**
     * Holds the six string fields of one follower entry. As a non-static inner class, each
     * instance also keeps a reference to its enclosing activity.
     */
    public class Follower {
        private String id;
        private String username;
        private String showName;
        private String avatar;
        private String user_type;
        private String job_title;

        public Follower(String id, String username, String showName, String
                avatar, String user_type, String job_title) {
            this.id = id;
            this.username = username;
            this.showName = showName;
            this.avatar = avatar;
            this.user_type = user_type;
            this.job_title = job_title;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getShowName() {
            return showName;
        }

        public void setShowName(String showName) {
            this.showName = showName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUser_type() {
            return user_type;
        }

        public void setUser_type(String user_type) {
            this.user_type = user_type;
        }

        public String getJob_title() {
            return job_title;
        }

        public void setJob_title(String job_title) {
            this.job_title = job_title;
        }
    }
}
