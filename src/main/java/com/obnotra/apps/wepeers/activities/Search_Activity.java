/*
 * Runs a keyword search screen. The toolbar's text field stores its trimmed text in the AppUtil
 * singleton on every edit, and the toolbar's search item hides the keyboard and calls getData.
 * getData sends a search request with the user's uid and token. Its success callback turns the
 * returned questions and users into QuestionItems and ExpertItem lists using getQuestionItem and
 * getExpertItemFromJson, then hands both lists to AppUtil. The frame starts with a
 * Frag_ListKeyWord and, after the first successful search, shows or re-resumes a Frag_Search.
 */
package com.obnotra.apps.wepeers.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.fragments.Frag_ListKeyWord;
import com.obnotra.apps.wepeers.fragments.Frag_Search;
import com.obnotra.apps.wepeers.objects.ExpertItem;
import com.obnotra.apps.wepeers.objects.QuestionItems;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class Search_Activity extends ActionBarActivity {

    /**
     * Set in initV, so changeFragment and changeFragNotSaveFrag can only be used after onCreate
     * has run.
     */
    private FragmentManager mFragmenManager;
    private FragmentTransaction mFragmentTransaction;
    public Toolbar toolbar;
    /**
     * Always this activity; anonymous callbacks use it as their Context, because inside them this
     * means the callback object.
     */
    private Search_Activity parent;
    public EditText edToolbarSearh;
    private ImageView icSearchtoobar;
    public TextView menuCenter;
    /**
     * Scratch slot that getQuestionItem overwrites on every call, so after a search it holds the
     * second SkillItem built for the last question parsed.
     */
    private QuestionItems.SkillItem skillItem;
    /**
     * Both lists are rebuilt on each successful search and then given to AppUtil.
     */
    private List<ExpertItem> listExperts;
    private  List<QuestionItems> listMeetings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_search);
        parent = this;
        initV();
    }

    private void initV() {

        mFragmenManager = getSupportFragmentManager();
        // On recreation the FragmentManager restores the frame's fragment itself, so the keyword
        // list is added only when the frame is empty.
        if (mFragmenManager.findFragmentById(R.id.frame) == null) {
            changeFragment(new Frag_ListKeyWord());
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.drawble_back);
        // The back arrow goes through onBackPressed, which finishes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        icSearchtoobar = (ImageView) findViewById(R.id.icSearchtoobar);


        edToolbarSearh = (EditText) findViewById(R.id.edToolbarSearh);

        // The search icon is hidden while the field has focus and shown again when focus leaves.
        edToolbarSearh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    icSearchtoobar.setVisibility(View.GONE);
                } else {
                    icSearchtoobar.setVisibility(View.VISIBLE);
                }
            }
        });

        edToolbarSearh.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s,
                                                  int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Both branches store the trimmed text. For example, typing "  flu "
                        // stores "flu", while a field holding only spaces stores an empty keyword
                        // that getData then rejects.
                        if (!edToolbarSearh.getText().toString().equals("")) {
                            AppUtil.getInstance().setKeyWordSearch(edToolbarSearh.getText().toString().trim());
                        } else
                            AppUtil.getInstance().setKeyWordSearch(edToolbarSearh.getText().toString().trim());
                    }
                });


        // Clearing first keeps the search item from being added twice if the toolbar menu already
        // has items.
        toolbar.getMenu().clear();
        getMenuInflater().inflate(R.menu.menu_search, toolbar.getMenu());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_search) {
                    // Stores the current text again just before searching, then closes the
                    // keyboard before getData shows its progress dialog.
                    AppUtil.getInstance().setKeyWordSearch(edToolbarSearh.getText().toString().trim());
                    hideKeypad(edToolbarSearh);
                    getData();
                }
                // Returns true for every item, so every menu click counts as handled, even when it
                // is not the search item.
                return true;
            }
        });
    }

    public void hideKeypad(EditText editText){
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Needs the token of a window the field is attached to; flag 0 means no extra hide
        // conditions.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every change is added to the back stack. The keyword list is swapped in with plain commit
     * and no animation. Any other fragment gets enter/exit animations and commitAllowingStateLoss,
     * which does not throw if the activity state has already been saved; getData's async callback
     * can call this method at such a time.
     */
    public Fragment changeFragment(Fragment frag) {
        FragmentTransaction ft = mFragmenManager.beginTransaction();
        if (frag instanceof Frag_ListKeyWord) {
            ft.addToBackStack(null);
            ft.replace(R.id.frame, frag).commit();
        } else {
            ft.addToBackStack(null);
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_edit);
            ft.replace(R.id.frame, frag).commitAllowingStateLoss();
        }
        return frag;
    }

    /**
     * Finishes the activity outright, so back never pops fragments from the back stack.
     */
    @Override
    public void onBackPressed() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame);
        finish();
    }

    /**
     * Pops the top back stack entry before pushing the new one, so the stack depth stays the same.
     * The pop is queued rather than run at once, and it is executed before the replace that is
     * committed next.
     */
    public void changeFragNotSaveFrag(Fragment frag) {
        mFragmenManager.popBackStack();
        mFragmentTransaction = mFragmenManager.beginTransaction();
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.setCustomAnimations(R.anim.enter,
                R.anim.exit,
                R.anim.pop_enter,
                R.anim.pop_edit);
        mFragmentTransaction.replace(R.id.frame, frag).commit();
    }

    /**
     * An empty stored keyword only shows a toast. Otherwise the request is sent with four form
     * fields: function, uid, token and search_term.
     */
    public void getData(){
        if(AppUtil.getInstance().getKeyWordSearch().equals(""))
            Toast.makeText(this, "Please input keyword", Toast.LENGTH_SHORT).show();
        else {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("function", "search"));
            nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));
            nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
            nameValuePairs.add(new BasicNameValuePair("search_term", AppUtil.getInstance().getKeyWordSearch()));

            // The dialog is final so both onSuccess and onFail can dismiss it.
            final ProgressDialog pd = new ProgressDialog(parent);
            pd.setCanceledOnTouchOutside(true);
            pd.setMessage("载入");
            pd.show();
            pd.setCancelable(true);
            AccountAsync ac = new AccountAsync(parent, new Delegate() {
                @Override
                public void onSuccess(String resul) {
                    pd.dismiss();
                    APIHelper jsonObject = new APIHelper(resul);
                    listMeetings = new ArrayList<QuestionItems>();
                    listExperts = new ArrayList<ExpertItem>();

                    // Expects a response shaped like {"data": {"questions": [...], "users":
                    // [...]}}.
                    APIHelper jsonObj = jsonObject.getJSONObject("data");
                    JSONArray jsonArrayMeeting = jsonObj.getJSONArray("questions");
                    for (int i = 0; i < jsonArrayMeeting.length(); i++) {
                        // An array entry that is not a JSON object raises JSONException and is
                        // skipped by continue, so the list may be shorter than the array.
                        APIHelper apiQuestions = new APIHelper();
                        try {
                            apiQuestions = new APIHelper(jsonArrayMeeting.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                        listMeetings.add(getQuestionItem(apiQuestions));
                    }
                    AppUtil.getInstance().setListQuestionsSearchs(listMeetings);

                    JSONArray jsonArrayDoctor = jsonObj.getJSONArray("users");
                    for (int j = 0; j < jsonArrayDoctor.length(); j++) {
                        APIHelper apiQuestions = new APIHelper();
                        try {
                            apiQuestions = new APIHelper(jsonArrayDoctor.getJSONObject(j));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                        listExperts.add(getExpertItemFromJson(apiQuestions));
                    }
                    AppUtil.getInstance().setListExpertSearchs(listExperts);
                    // If results are already on screen, the existing Frag_Search is re-resumed in
                    // place instead of being replaced. Otherwise it replaces the keyword list and
                    // joins the back stack.
                    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame);
                    if (frag instanceof Frag_Search) {
                        frag.onResume();
                    } else
                        parent.changeFragment(new Frag_Search());


                }

                @Override
                public void onFail(String resul) {
                    pd.dismiss();
                    // A failure only dismisses the dialog and logs the response; the user sees no
                    // message.
                    Log.e("Frag_list", resul);
                }
            }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
            // The task is pushed onto the activity's stack in AppUtil before startCallApi is
            // invoked.
            AppUtil.getInstance().getStackApp(parent).push(ac);
            AppUtil.getInstance().startCallApi(parent);
        }
    }
    /**
     * Returns null for a null input. Otherwise it copies the flat user fields, then builds two
     * SkillItems from skill_tags: the entry at index 0 becomes the major and the entry at index 1
     * becomes the field. For each, the tag's type is copied, and the "value" string of every
     * object in its value array is added as a skill name.
     */
    public ExpertItem getExpertItemFromJson(APIHelper jsonO) {
        if (jsonO == null) {
            return null;
        } else {
            ExpertItem expertItem = new ExpertItem();
            APIHelper jsonData = jsonO;
            expertItem.setExpId(jsonData.getString("uid"));
            expertItem.setExpAvatar(jsonData.getString("avatar"));
            expertItem.setExpFolow(jsonData.getString("follower_count"));
            expertItem.setExpJobTitle(jsonData.getString("job_title"));
            expertItem.setExpServiceTitle(jsonData.getString("job_title"));
            expertItem.setExpServiceDescription(jsonData.getString("service_description"));
            expertItem.setExpServiceTitle(jsonData.getString("service_title"));
            expertItem.setExpShowName(jsonData.getString("showName"));
            expertItem.setExpServiceTitle(jsonData.getString("service_title"));
            expertItem.setExpChatUserName(jsonData.getString("chat_username"));
            expertItem.setExUserName(jsonData.getString("username"));
            expertItem.setExphasUnreadMessage(jsonData.getInt("has_unread_message"));
            JSONArray jsonArr = jsonData.getJSONArray("skill_tags");
            ExpertItem.SkillItem skillItem = expertItem.new SkillItem();
            APIHelper jsonSkill = new APIHelper();
            // If skill_tags has no entry 0, the JSONException is caught and jsonSkill stays the
            // empty helper built just above, so type and skills are read from that helper instead.
            try {
                jsonSkill = new APIHelper(jsonArr.getJSONObject(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            skillItem.setType(jsonSkill.getString("type"));
            JSONArray jsonValueSkill = jsonSkill.getJSONArray("value");
            // The list is reset before adding, so skills start empty even when the value array is
            // absent.
            skillItem.setNameSkills(new ArrayList<String>());
            // The null check lets a tag with no value array produce an empty skill list. An array
            // element that is not an object is logged and skipped.
            for (int j = 0; jsonValueSkill != null && j < jsonValueSkill.length(); j++) {
                try {
                    skillItem.addSkill(new APIHelper(jsonValueSkill.getJSONObject(j))
                            .getString("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            expertItem.setSkillMajor(skillItem);

            // The second tag holds the field; if it is missing the first one is reused
            skillItem = expertItem.new SkillItem();
            try {
                jsonSkill = new APIHelper(jsonArr.getJSONObject(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            skillItem.setType(jsonSkill.getString("type"));
            jsonValueSkill = jsonSkill.getJSONArray("value");
            skillItem.setNameSkills(new ArrayList<String>());
            for (int j = 0; jsonValueSkill != null && j < jsonValueSkill.length(); j++) {
                try {
                    skillItem.addSkill(new APIHelper(jsonValueSkill.getJSONObject(j))
                            .getString("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            expertItem.setSkillField(skillItem);

            return expertItem;
        }
    }
    /**
     * Copies the question's text fields and the four fields of its nested user object, then builds
     * the major and field SkillItems from question_tags entries 0 and 1 in the same way as
     * getExpertItemFromJson. Unlike that method, it does not check obj for null, and it stores
     * each SkillItem in the skillItem field.
     */
    public QuestionItems getQuestionItem(APIHelper obj) {
        QuestionItems questionItems = new QuestionItems();
        questionItems.setCommentCount(obj.getString("comment_count"));
        questionItems.setId(obj.getString("id"));
        questionItems.setQuestion(obj.getString("question"));
        questionItems.setShortDescription(obj.getString("short_description"));
        questionItems.setTitle(obj.getString("title"));
        APIHelper objectUser = obj.getJSONObject("user");

        questionItems.setUser(objectUser.getString("avatar"),
                objectUser.getString("id"), objectUser.getString("showName"),
                objectUser.getString("username"));
        questionItems.setAlreadyRead(obj.getString("already_read"));
        JSONArray jsonArr = obj.getJSONArray("question_tags");
        skillItem = questionItems.new SkillItem();
        // Starts as an empty helper, so a missing first tag leaves the major built from that
        // helper rather than aborting the question.
        APIHelper jsonSkill = new APIHelper();
        try {
            jsonSkill = new APIHelper(jsonArr.getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        skillItem.setType(jsonSkill.getString("type"));
        JSONArray jsonValueSkill = jsonSkill.getJSONArray("value");
        skillItem.setNameSkills(new ArrayList<String>());
        for (int j = 0; jsonValueSkill != null && j < jsonValueSkill.length(); j++) {
            try {
                skillItem.addSkill(new APIHelper(jsonValueSkill.getJSONObject(j))
                        .getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        questionItems.setSkillMajor(skillItem);

        // If entry 1 is missing, jsonSkill still holds entry 0, so the field ends up with the same
        // type and skills as the major.
        skillItem = questionItems.new SkillItem();
        try {
            jsonSkill = new APIHelper(jsonArr.getJSONObject(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        skillItem.setType(jsonSkill.getString("type"));
        jsonValueSkill = jsonSkill.getJSONArray("value");
        skillItem.setNameSkills(new ArrayList<String>());
        for (int j = 0; jsonValueSkill != null && j < jsonValueSkill.length(); j++) {
            try {
                skillItem.addSkill(new APIHelper(jsonValueSkill.getJSONObject(j))
                        .getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        questionItems.setSkillField(skillItem);
        return questionItems;
    }
}
