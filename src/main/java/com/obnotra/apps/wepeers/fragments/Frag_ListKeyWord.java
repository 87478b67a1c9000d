/*
 * Shows popular search terms inside Search_Activity and runs a search when one is tapped.
 * initWidget binds an AdapterListKeyword to an empty list and then calls getData, which queues a
 * get_popular_search request. On success, each entry's search_term and priority become a TabItem,
 * and the whole list is handed to the adapter through notificationList. A tap copies the term into
 * the activity's toolbar field and into AppUtil, then calls the activity's getData.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnotra.apps.wepeers.activities.Search_Activity;
import com.obnotra.apps.wepeers.adapters.AdapterListKeyword;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.objects.TabItem;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class Frag_ListKeyWord extends Fragment {
    public Search_Activity parent;
    private static String LOG_TAG = Frag_ListKeyWord.class.getSimpleName();
    private ListView listView;
    private AdapterListKeyword adapterListKeyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_frag_blank, container, false);
        parent = (Search_Activity) getActivity();
        initWidget(view);
        return view;
    }

    public void getData() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "get_popular_search"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        final ProgressDialog pd = new ProgressDialog(parent);
        pd.setCanceledOnTouchOutside(true);
        pd.setMessage("载入");
        pd.show();
        // Cancelable from both back and an outside touch; cancelling does not stop the queued
        // request, so results can still appear later.
        pd.setCancelable(true);
        Delegate delegate = new Delegate() {
            @Override
            public void onSuccess(String resul) {
                pd.dismiss();
                List<TabItem> tabItems = new ArrayList<TabItem>();
                // The raw response string is wrapped directly; the data array is then read from
                // it.
                APIHelper helper = new APIHelper(resul);
                JSONArray jsonArrayMeeting = helper.getJSONArray("data");
                APIHelper data = null;
                for (int i = 0; i < jsonArrayMeeting.length(); i++) {
                    try {
                        data = new APIHelper(jsonArrayMeeting.getJSONObject(i));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An entry that is not a JSON object is skipped with continue, so the rest
                        // of the terms are still listed.
                        continue;
                    }
                    TabItem tabItem = new TabItem(data.getString("search_term"),
                            data.getString("priority"));
                    tabItems.add(tabItem);
                }
                // Called even when no terms were parsed, which gives the adapter an empty list.
                adapterListKeyword.notificationList(tabItems);
            }

            @Override
            public void onFail(String resul) {
                // On failure only the dialog closes; the adapter keeps whatever it last held,
                // which is empty on the first load.
                pd.dismiss();
            }
        };
        AccountAsync ac = new AccountAsync(parent,
                delegate,
                AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        AppUtil.getInstance().getStackApp(parent).
                push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }

    private void initWidget(View v) {
        // Starts the adapter on an empty list so the ListView is usable before the response
        // arrives.
        List<TabItem> keys = new ArrayList<TabItem>();
        adapterListKeyword = new AdapterListKeyword(parent, keys);
        listView = (ListView) v.findViewById(R.id.lvKeyWord);
        listView.setAdapter(adapterListKeyword);
        adapterListKeyword.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Qualified with Frag_ListKeyWord.this because the listener's parameter named
                // parent shadows the field.
                Frag_ListKeyWord.this.parent.edToolbarSearh.setText(((TabItem) adapterListKeyword.getItem(position)).getSearchTerm());
                AppUtil.getInstance().setKeyWordSearch(((TabItem) adapterListKeyword.getItem(position)).getSearchTerm());
                // The term is written to both the toolbar field and AppUtil before the activity's
                // getData is called.
                Frag_ListKeyWord.this.parent.getData();
            }
        });
        getData();
    }
}
