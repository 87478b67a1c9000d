/*
 * Search screen inside ExpertActivity that first shows a grid of tag chips and, once a tag is
 * picked, a list under two tabs: experts from the locally saved list, or questions from a local
 * cache or a network request. The int field checkOnClick ties the pieces together: 0 means no tag
 * chosen yet, so the tabs only bring back the grid; 1 shows experts and 2 shows questions through
 * showData. Tapping the search row swaps in the text field and a hint list built from the same
 * fixed string array as the grid, and the search button returns everything to the starting grid
 * state. Questions fetched from the network are stored back into AppUtil, so later loads can skip
 * the request.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.obnotra.apps.wepeers.adapters.AdapterGridview;
import com.obnotra.apps.wepeers.adapters.AdapterList;
import com.obnotra.apps.wepeers.adapters.AdapterListExpert;
import com.obnotra.apps.wepeers.adapters.AdapterTagChoose;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.objects.QuestionItems;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Search_Old extends Fragment {

    private static String LOG_TAG = Frag_Search_Old.class.getSimpleName();
    private View view;
    public ExpertActivity parent;
    private GridView gridViewTag;
    private View btLineBottomLeft;
    private EditText edTextSearch;
    private View btLineBottomRight;
    private TextView leftTag,rightTag, noResult;
    private LinearLayout lnTextSearch,lnshowData;
    private AdapterTagChoose adapterSearch;
    private AdapterList adapter;
    private ListView listViewDataSearch,listDataHint;
    private TextView txtSearchBt;
    private RelativeLayout topBanner;
    private PopupWindow popupWindow;
    // checkOnclick  = 1 show data Expert
    // checkOnclick = 2 show data Question
    public int checkOnClick = 0;
    /**
     * Question list from the most recent successful fetch; the same list is handed to AppUtil's
     * local cache and to the adapter.
     */
    private  ArrayList<QuestionItems> questionItemses;

    /**
     * Fixed tag labels shared by the tag grid, which splits them into rows through
     * getDataForWidth, and by the hint list built in showDataHint.
     */
    String[] sters = new String[] { "asdasd", "asdas", "111111111", "124134", "asdasdas",
            "asdasdasasdasdasd", "asdasdas", "asdasdas", "asda",
            "sdas", "12ewdada", "adsd12edsdasd", "124rfsad" };

  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_search, container, false);
        // The activity is cast before initWiget runs because every listener and adapter there uses
        // parent as its context; a host that is not an ExpertActivity fails here with a
        // ClassCastException.
        parent = (ExpertActivity) getActivity();
        initWiget(view);
        return view;
    }

    /**
     * Binds the views, wires all listeners and fills the tag grid; parent must already be set, as
     * onCreateView does before calling this.
     */
    public void initWiget(View v){

        parent.hidenAndShowBottomBar(false);
        parent.onWindowFocusChanged(true);
        listDataHint = (ListView) v.findViewById(R.id.listDataHint);
        noResult = (TextView) v.findViewById(R.id.noResult);
        txtSearchBt = (TextView) v.findViewById(R.id.txtSearchBt);
        topBanner = (RelativeLayout) v.findViewById(R.id.topBanner);
        gridViewTag = (GridView) v.findViewById(R.id.gridViewTag);
        edTextSearch = (EditText) v.findViewById(R.id.edTextSearch);
        lnTextSearch = (LinearLayout) v.findViewById(R.id.lnTextSearch);
        listViewDataSearch = (ListView) v.findViewById(R.id.listViewDataSearch);
        rightTag = (TextView) v.findViewById(R.id.rightTag);
        leftTag = (TextView) v.findViewById(R.id.leftTag);
        btLineBottomRight = v.findViewById(R.id.btLineBottomRight);
        btLineBottomLeft = v.findViewById(R.id.btLineBottomLeft);
        lnshowData = (LinearLayout) v.findViewById(R.id.lnshowData);

        // The back arrow hands control to the activity's own back handling rather than changing
        // views here.
        v.findViewById(R.id.btChatBackPress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               parent.onBackPressed();
            }
        });

        // Tapping the collapsed search row puts the edit field in its place and opens the hint
        // list over the results panel.
        lnTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTextSearch.setVisibility(View.VISIBLE);
                lnTextSearch.setVisibility(View.GONE);
                showDataHint();
            }
        });

        // The grid receives the tags grouped into rows whose summed length fits the measured
        // width, not the flat array.
        gridViewTag.setAdapter(new AdapterGridview(parent, getDataForWidth(sters), 0));
        // Any tag, whatever its position, has the same effect: the grid is hidden, both tabs are
        // relabelled, mode 1 is set and the expert list is shown.
        gridViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridViewTag.setVisibility(View.GONE);
                leftTag.setText("话题");
                rightTag.setText("提问");
                checkOnClick =1;
                showData();
            }
        });

        // The left tab highlights itself and its underline and dims the right tab. With a tag
        // already chosen it forces mode 1 (experts); in mode 0 it only brings the grid back and
        // hides the results and the no-result text.
        leftTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftTag.setTextColor(parent.getResources().getColor(R.color.bg_expert));
                btLineBottomLeft.setBackgroundColor(parent.getResources().getColor(R.color.bg_expert));
                rightTag.setTextColor(parent.getResources().getColor(R.color.txt_color_65707a));
                btLineBottomRight.setBackgroundColor(parent.getResources().getColor(R.color.white));
                if(checkOnClick !=0){
                    checkOnClick = 1;
                    showData();
                }else{
                    gridViewTag.setVisibility(View.VISIBLE);
                    listViewDataSearch.setVisibility(View.GONE);
                    noResult.setVisibility(View.GONE);
                }
            }
        });

        // Mirror of the left tab for mode 2 (questions), which can start a network load through
        // getData.
        rightTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftTag.setTextColor(parent.getResources().getColor(R.color.txt_color_65707a));
                btLineBottomLeft.setBackgroundColor(parent.getResources().getColor(R.color.white));
                rightTag.setTextColor(parent.getResources().getColor(R.color.bg_expert));
                btLineBottomRight.setBackgroundColor(parent.getResources().getColor(R.color.bg_expert));
                if(checkOnClick !=0){
                    checkOnClick = 2;
                    showData();
                }else{
                    gridViewTag.setVisibility(View.VISIBLE);
                    listViewDataSearch.setVisibility(View.GONE);
                    noResult.setVisibility(View.GONE);
                }
            }
        });

        // Resets to the starting state: grid and data panel visible, results and hints hidden, and
        // mode 0, so later tab taps only re-show the grid instead of loading data.
        txtSearchBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewDataSearch.setVisibility(View.GONE);
                gridViewTag.setVisibility(View.VISIBLE);
                noResult.setVisibility(View.GONE);
                listDataHint.setVisibility(View.GONE);
                lnshowData.setVisibility(View.VISIBLE);
                checkOnClick = 0;
          }
        });

    }

    /**
     * Packs strings greedily into rows: each string's character count is added to a running total,
     * and a row closes as soon as total times 40 exceeds AppUtil's getWidthView(), so the string
     * that crosses the limit ends its own row. Example with width 400 and lengths 6, 5, 9: 6 gives
     * 240 and the row stays open, 11 gives 440 and closes the row with the first two, then 9 gives
     * 360 and is left open until after the loop.
     */
    public  ArrayList getDataForWidth(String [] str){
        ArrayList<ArrayList<String>> listDataStr = new ArrayList<>();
        int site = 0;
        ArrayList<String>  strtam = new ArrayList<>();
        for(int i =0; i<str.length;i++){
            Log.i(LOG_TAG,"with view gridview= "+ AppUtil.getInstance().getWidthView());
            site +=str[i].length();
            Log.i(LOG_TAG,"size= "+ site);
            strtam.add(str[i]);
            if(site* 40 > AppUtil.getInstance().getWidthView()){
                site = 0;
                Log.i(LOG_TAG,"with view = "+ site);
                listDataStr.add(strtam);
                strtam = new ArrayList<>();
            }
        }
        // Adds the last row, which never crossed the limit; without this the trailing strings
        // would be dropped, and the isEmpty check keeps an empty input from producing an empty
        // row.
        if (!strtam.isEmpty()) {
            listDataStr.add(strtam);
        }
        return  listDataStr;
    }
    /**
     * Mode 1 lists experts from the locally saved list with no request; every other value, 0
     * included, goes to getData for questions.
     */
    public void showData() {
        if (checkOnClick == 1) {
            listViewDataSearch.setVisibility(View.VISIBLE);
            AdapterListExpert adapter = new AdapterListExpert(parent,AppUtil.getInstance().getListExpertsLocalSave());
            listViewDataSearch.setAdapter(adapter);
        } else {
            listViewDataSearch.setVisibility(View.VISIBLE);
            getData();
        }
    }

    public void getData() {
        // The cached question list is used only when it is non-null and non-empty; an empty cache
        // counts as no cache and leads to a fresh request.
        if (AppUtil.getInstance().getQuestionListLocal() != null && AppUtil.getInstance().getQuestionListLocal().size() > 0){

            adapter = new AdapterList(parent, AppUtil.getInstance().getQuestionListLocal());
            listViewDataSearch.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }else{
            // The request names the API function and carries the stored uid and access token as
            // form pairs.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("function", "get_questions_list"));
            nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
            nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
            // A progress dialog covers the request; touching outside closes it, but no cancel
            // listener is attached, so the request carries on.
            final ProgressDialog pd = new ProgressDialog(parent);
            pd.setCanceledOnTouchOutside(true);
            pd.setMessage("载入");
            pd.show();
            new AccountAsync(parent, new Delegate() {
                @Override
                public void onSuccess(String resul) {
                    // Dismissed before parsing so the dialog closes even when the JSON below fails
                    // to parse.
                    pd.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(resul);
                        questionItemses = new ArrayList<>();

                        // Expects a top-level "data" array whose items each carry the string
                        // fields read below and a "user" object; any missing key throws
                        // JSONException, which ends the whole parse, so nothing is cached or
                        // shown.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i =0;i<jsonArray.length();i++){
                            QuestionItems questionItems = new QuestionItems();
                            questionItems.setCommentCount(((JSONObject)jsonArray.get(i)).getString("comment_count"));
                            questionItems.setId(((JSONObject)jsonArray.get(i)).getString("id"));
                            questionItems.setQuestion(((JSONObject)jsonArray.get(i)).getString("question"));
                            questionItems.setShortDescription(((JSONObject)jsonArray.get(i)).getString("short_description"));
                            questionItems.setTitle(((JSONObject)jsonArray.get(i)).getString("title"));
                            JSONObject objectUser = ((JSONObject)jsonArray.get(i)).getJSONObject("user");
                            questionItems.setUser(objectUser.getString("avatar"),objectUser.getString("id"),objectUser.getString("showName"),objectUser.getString("username"));

                            // question_tags must hold at least two objects: index 0 becomes the
                            // major skill and index 1 the field skill, each read from its "type"
                            // and from the "value" string of every item in its "value" array.
                            JSONArray jsonArr = jsonArray.getJSONObject(i).getJSONArray("question_tags");
                            QuestionItems.SkillItem skillItem = questionItems.new SkillItem();
                            JSONObject jsonSkill = jsonArr.getJSONObject(0);
                            skillItem.setType(jsonSkill.getString("type"));

                            JSONArray jsonValueSkill = jsonSkill.getJSONArray("value");
                            skillItem.setNameSkills(new ArrayList<String>());
                            for (int j = 0; j < jsonValueSkill.length(); j++) {
                                skillItem.addSkill(((JSONObject) jsonValueSkill.get(j)).getString("value"));
                            }
                            questionItems.setSkillMajor(skillItem);
                            QuestionItems.SkillItem skillItem1 = questionItems.new SkillItem();
                            jsonSkill = jsonArr.getJSONObject(1);
                            skillItem1.setType(jsonSkill.getString("type"));
                            jsonValueSkill = jsonSkill.getJSONArray("value");
                            skillItem1.setNameSkills(new ArrayList<String>());
                            for(int j=0; j<jsonValueSkill.length();j++){
                                skillItem1.addSkill(((JSONObject)jsonValueSkill.get(j)).getString("value"));
                            }
                            questionItems.setSkillField(skillItem1);

                            questionItemses.add(questionItems);
                        }
                        // Caching the parsed list means the next getData call finds a non-empty
                        // list and skips the network.
                        AppUtil.getInstance().setQuestionListLocal(questionItemses);
                        adapter = new AdapterList(parent, questionItemses);
                        listViewDataSearch.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail(String resul) {
                    pd.dismiss();
                    // On failure the dialog closes and the message is only logged; the list keeps
                    // whatever adapter it had.
                    Log.e("Frag_list", resul);
                }
            },AppUtil.getInstance().getUrlAPI() , nameValuePairs).execute();
        }

    }

    /**
     * Rebuilds the hint list from the tag array on every call, replacing the adapter and hiding
     * the data panel while hints are shown.
     */
    public void showDataHint() {
        listDataHint.setVisibility(View.VISIBLE);
        lnshowData.setVisibility(View.GONE);
        ArrayList<String> arrayList = new ArrayList<>();
        for (String str : sters){
            arrayList.add(str);
        }

        adapterSearch = new AdapterTagChoose(parent, arrayList);
        listDataHint.setAdapter(adapterSearch);

        // Choosing a hint hides the hints and the grid and shows the results panel and list; it
        // leaves checkOnClick unchanged and loads nothing, so the list shows whatever adapter it
        // last received.
        listDataHint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listDataHint.setVisibility(View.GONE);
                lnshowData.setVisibility(View.VISIBLE);
                listViewDataSearch.setVisibility(View.VISIBLE);
                gridViewTag.setVisibility(View.GONE);
            }
        });
        adapterSearch.notifyDataSetChanged();

    }

}
