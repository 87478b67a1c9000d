/*
 * Fetches the question list from the server and shows it in a ListView inside ExpertActivity.
 * initWiget looks up the views, starts the request through getData and wires the clicks. getData
 * queues an AccountAsync on the AppUtil stack. Its success callback turns the JSON into
 * QuestionItems, each with a user and two tag groups, and only then installs the adapter. Tapping
 * a row stores the question's id and title in AppUtil and swaps in Frag_List_Comment.
 */
package com.obnotra.apps.wepeers.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnotra.apps.wepeers.activities.ExpertActivity;
import com.obnotra.apps.wepeers.adapters.AdapterList;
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

public class Frag_Search_Location extends Fragment {
	private static String LOG_TAG = Frag_Search_Location.class.getSimpleName();
	private ListView listView;
	public ArrayList<QuestionItems> questionItemses;
	private AdapterList adapter;
	private ImageView imgAddQuestion;
	public ExpertActivity parent;
	private QuestionItems.SkillItem skillItem;
	private ImageView mImgService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.frag_search_location,container,false);
		initWiget(view);
		return view;
	}

	public void initWiget(View v){
		listView= (ListView) v.findViewById(R.id.listSearchLocation);
		imgAddQuestion= (ImageView) v.findViewById(R.id.imgAddQuestion);

		// parent must be set before getData, because AccountAsync and the adapter both receive it.
		// The cast requires the host activity to be an ExpertActivity.
		parent= (ExpertActivity) getActivity();

		getData();

		imgAddQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtil.getInstance().setPathFile("");
			}
		});

		// questionItemses is null until the request succeeds, but rows exist only after that,
		// because the adapter is set in the same callback.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				AppUtil.getInstance().setQuestionId(questionItemses.get(i).getId());
				AppUtil.getInstance().setTitleQuestion(questionItemses.get(i).getTitle());
				// The comment fragment has no arguments; it is given the question only through the
				// id and title stored just above.
				parent.changeFrag(new Frag_List_Comment(), false);
			}
		});

	}

	public void getData(){
		// Form fields for the request: the function name, plus the uid and token taken from
		// AppUtil.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("function", "get_questions_list"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
		nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
		AccountAsync ac = new AccountAsync(parent, new Delegate() {
			@Override
			public void onSuccess(String resul) {
				try {
					JSONObject jsonObject = new JSONObject(resul);
					// A new list is built for each response, so the old rows are replaced, not
					// appended to.
					questionItemses = new ArrayList<QuestionItems>();

						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i=0 ;i <jsonArray.length(); i++ ){
							QuestionItems questionItems = new QuestionItems();

								questionItems.setCommentCount(((JSONObject) jsonArray.get(i)).getString("comment_count"));
								questionItems.setId(((JSONObject) jsonArray.get(i)).getString("id"));
								questionItems.setQuestion(((JSONObject) jsonArray.get(i)).getString("question"));
								questionItems.setShortDescription(((JSONObject) jsonArray.get(i)).getString("short_description"));
								questionItems.setTitle(((JSONObject) jsonArray.get(i)).getString("title"));

								JSONObject objectUser = (((JSONObject) jsonArray.get(i)).getJSONObject("user"));
								questionItems.setUser(objectUser.getString("avatar"), objectUser.getString("id"), objectUser.getString("showName"), objectUser.getString("username"));

							// question_tags must have at least two entries: index 0 becomes the
							// major skill and index 1 the field skill. Fewer entries throw a
							// JSONException.
							JSONArray jsonArr = jsonArray.getJSONObject(i).getJSONArray("question_tags");
								skillItem = questionItems.new SkillItem();
								JSONObject jsonSkill = jsonArr.getJSONObject(0);
								skillItem.setType(jsonSkill.getString("type"));
								JSONArray jsonValueSkill = jsonSkill.getJSONArray("value");
								// Each tag group's skill names come from the inner value field of
								// every element in its value array. For example,
								// [{"value":"a"},{"value":"b"}] gives the names a and b.
								skillItem.setNameSkills(new ArrayList<String>());
								for (int j=0; j< jsonValueSkill.length(); j++){
									skillItem.addSkill(((JSONObject) jsonValueSkill.get(j)).getString("value"));
								}
								questionItems.setSkillMajor(skillItem);

								// A new SkillItem is needed here; reusing the first one would
								// overwrite the major skill that was just stored.
								skillItem = questionItems.new SkillItem();
								jsonSkill = jsonArr.getJSONObject(1);
								skillItem.setType(jsonSkill.getString("type"));
								jsonValueSkill = jsonSkill.getJSONArray("value");
								skillItem.setNameSkills(new ArrayList<String>());
								for (int j=0; j< jsonValueSkill.length(); j++){
									skillItem.addSkill(((JSONObject) jsonValueSkill.get(j)).getString("value"));
								}
								questionItems.setSkillField(skillItem);

							questionItemses.add(questionItems);
						}
					// The adapter is created only after every item has parsed. A JSONException in
					// any item skips this step, so the list keeps its previous contents.
					adapter= new AdapterList(parent, questionItemses);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String resul) {
				Log.e("Frag_list", resul);
			}
		}, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
		// The request is pushed onto the app's stack first, then startCallApi is called to run the
		// queued calls.
		AppUtil.getInstance().getStackApp(parent).push(ac);
		AppUtil.getInstance().startCallApi(parent);
	}
}
