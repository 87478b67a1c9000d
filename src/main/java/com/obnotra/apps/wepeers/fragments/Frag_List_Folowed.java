/*
 * Lists the followers of the expert whose id is held in AppUtil's expert-profile slot, with a
 * header that shows how many there are. onCreateView caches the host ExpertActivity and calls
 * initWiget, which binds the title, list and back button and starts getData. getData posts
 * get_expert_followers with uid, token and expert_id. Its callback builds one Follower per entry
 * of the reply's data array, then sets the count text and attaches the list adapter. Follower is a
 * holder class nested in the fragment.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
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

public class Frag_List_Folowed extends Fragment {

    private static String LOG_TAG = Frag_List_Folowed.class.getSimpleName();
    private ListView listView;
    private AdapterListFolowed adapter;
    /**
     * Reset to an empty list when getData starts and replaced again on success, so its size
     * reflects only the latest reply.
     */
    public List<Follower> followers;
    private List<ExpertDetailItems.User> expertItems;
    private ImageView imgBackPressTop;
    /**
     * Host activity cast in onCreateView; the cast throws ClassCastException for any other host.
     */
    public ExpertActivity parent;
    public TextView titleTop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list_folowed, container, false);
        parent = (ExpertActivity) getActivity();
        initWiget(view);
        return view;
    }

    public void initWiget(View v) {
        titleTop = (TextView) v.findViewById(R.id.titleTop);
        parent.hidenAndShowBottomBar(false);
        listView = (ListView) v.findViewById(R.id.lvExtpert);
        // The request is issued before the row and back-button listeners are set up.
        getData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Row taps are handled with an empty body, so selecting a follower has no effect.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        imgBackPressTop = (ImageView) v.findViewById(R.id.btChatBackPress);
        imgBackPressTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.onBackPressed();
            }
        });
    }

    /**
     * The progress dialog here is a final local so the anonymous callback can close it; unlike the
     * question lists, it is not kept in a field.
     */
    public void getData() {
        followers = new ArrayList<Follower>();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("function", "get_expert_followers"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        // expert_id selects whose followers come back; it is read from shared state that must
        // already be set when this fragment opens.
        nameValuePairs.add(new BasicNameValuePair("expert_id", AppUtil.getInstance().getIdExpertProfile()));

        final ProgressDialog pd = new ProgressDialog(parent);
        pd.setCanceledOnTouchOutside(true);
        pd.setMessage("载入");
        pd.show();

        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                // Closed before parsing, so a malformed reply still removes the dialog.
                pd.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(resul);
                    followers = new ArrayList<Follower>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Each data entry is wrapped in APIHelper, and its six fields are read in
                        // the order the Follower constructor takes them: id, username, showName,
                        // avatar, user_type, job_title.
                        APIHelper jsonApi = new APIHelper(jsonArray.getJSONObject(i));

                        Follower follower = new Follower(jsonApi.getString("id"),
                                jsonApi.getString("username"),
                                jsonApi.getString("showName"),
                                jsonApi.getString("avatar"),
                                jsonApi.getString("user_type"),
                                jsonApi.getString("job_title"));

                        followers.add(follower);
                    }

                    // The header is the parsed count followed by a fixed label; for example, three
                    // entries give 3 and then the label.
                    titleTop.setText(followers.size() + " 人关注");

                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    // A JSONException stops parsing, so neither the header nor the adapter is
                    // updated for that reply.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String resul) {
                // On failure the dialog closes and the failure text is logged under the tag
                // Frag_list; unlike the question lists, the screen stays open.
                pd.dismiss();
                Log.e("Frag_list", resul);
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }

    /**
     * Holds one follower's six string fields as the server sends them. As an inner, non-static
     * class, each instance keeps a reference to the enclosing fragment.
     */
    public class Follower {
        private String id;
        private String username;
        private String showName;
        private String avatar;
        private String user_type;
        private String job_title;

        /**
         * Stores each argument exactly as given, with no null or format checks.
         */
        public Follower(String id, String username, String showName, String avatar, String user_type, String job_title) {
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
