/*
 * Shows the signed-in user's account screen: the balance, income and withdrawn totals, plus a list
 * of payment logs, each with its payer. onCreateView calls initWiget, which wires the widgets and
 * toolbar and then calls getData to fetch the profile; a successful reply goes to initViewData,
 * which fills the totals and builds the adapter. Pressing showMore calls loadMorePaylogs, which
 * fetches the log list in one request and swaps it into that same adapter. Both requests go
 * through AccountAsync, with a progress dialog dismissed in the success and failure callbacks.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotra.apps.wepeers.activities.ActivityMyAccount;
import com.obnotra.apps.wepeers.adapters.AdapterMyAccount;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.common.UtilHelper;
import com.obnotra.apps.wepeers.objects.ExpertItem;
import com.obnotra.apps.wepeers.objects.MyPaymentItem;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_My_Account extends Fragment {
    private static String LOG_TAG = Frag_My_Account.class.getSimpleName();
    private ImageView btChatBackPress;
    private TextView moneyBig, showMore;
    private TextView income, withdraw, outcome;
    private ListView lvMyAccount;
    private AdapterMyAccount adapter;
    private TextView titleTopBarRightSave;

    /**
     * Host activity, set in onCreateView before initWiget runs, because initWiget reads its
     * toolbar and menu inflater.
     */
    public ActivityMyAccount parent;
    public ProgressDialog pd;
    public ProgressDialog pd2;
    /**
     * Starts at 2 and rises by one on each successful loadMorePaylogs reply; the request itself
     * always asks for page 1.
     */
    private int pageNumber = 2;
    /**
     * Holds the list from the last successful loadMorePaylogs reply; it stays empty until then.
     */
    private List<MyPaymentItem.PayLog> payLogs = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my_account, container, false);
        // This cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        parent = (ActivityMyAccount) getActivity();
        initWiget(view);

        return view;
    }

    /**
     * Must run after parent is set, and it ends by starting the profile request, so each new view
     * triggers one fetch.
     */
    public void initWiget(View v) {
        moneyBig = (TextView) v.findViewById(R.id.moneyBig);
        lvMyAccount = (ListView) v.findViewById(R.id.lvMyAccount);
        showMore = (TextView) v.findViewById(R.id.showMore);
        showMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full list is shown when loadMorePaylogs succeeds. A list already stored in
                // payLogs is shown again here before the request starts.
                if (payLogs.size() > 0) {
                    adapter.setDataList(payLogs);
                    lvMyAccount.setAdapter(adapter);
                    UtilHelper.getListViewSize(lvMyAccount, 0);
                }
                // Relies on adapter having been built by initViewData, since the success callback
                // calls setDataList on it.
                loadMorePaylogs();
            }
        });

        // Adds menu_rating's items to the host toolbar's menu; each time this runs, they are added
        // to that same menu again.
        parent.getMenuInflater().inflate(R.menu.menu_rating, parent.toolbar.getMenu());
        parent.toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the menu_save item swaps to the withdraw fragment; other items do
                        // nothing.
                        if (item.getItemId() == R.id.menu_save) {
                            parent.changeFrag(new Frag_With_Draw());
                        }
                        // Returning true marks every item click as handled, including ones that do
                        // nothing.
                        return true;
                    }
                });
        showMore = (TextView) v.findViewById(R.id.showMore);
        moneyBig = (TextView) v.findViewById(R.id.moneyBig);
        income = (TextView) v.findViewById(R.id.income);
        withdraw = (TextView) v.findViewById(R.id.withdraw);

        // Called last, so moneyBig, income, withdraw and showMore are all bound before the reply
        // can reach initViewData.
        getData();
    }

    private void getData() {
        pd = new ProgressDialog(parent);
        pd.setMessage("载入");
        pd.setCancelable(true);
        pd.show();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The function, uid and token pairs make up the request; the token comes from the shared
        // AppUtil instance.
        nameValuePairs.add(new BasicNameValuePair("function", "get_my_expert_profile"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));

        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                // A null or empty reply skips parsing, so the views keep their layout values, but
                // the dialog is still dismissed.
                if (resul != null && !resul.equals("")) {
                    initViewData(resul);
                }
                pd.dismiss();
            }

            @Override
            public void onFail(String resul) {
                // The dialog closes first, so it goes away even when the error body is not JSON or
                // has no msg key; in that case the JSONException is only printed and no toast
                // appears.
                pd.dismiss();
                if (resul != null && !resul.equals("")) {
                    JSONObject jsonOb;
                    try {
                        jsonOb = new JSONObject(resul);
                        Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        // The request is pushed onto the app stack before startCallApi is called.
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }

    /**
     * Reads only the first element of the data array. A JSONException there, or in any later
     * getDouble, getJSONArray or getJSONObject call, stops parsing, but the text views and adapter
     * are still set from whatever MyPaymentItem holds at that point.
     */
    public void initViewData(String result) {
        MyPaymentItem myPaymentItem = new MyPaymentItem();
        APIHelper api = new APIHelper(result);
        JSONArray jsonArray = api.getJSONArray("data");
        try {
            JSONObject payObject = jsonArray.getJSONObject(0);
            myPaymentItem.setBalance((float) payObject.getDouble("balance"));
            // The balance is also stored app-wide through setBalancer, so other screens can read
            // it without this reply.
            AppUtil.getInstance().setBalancer((float)payObject.getDouble("balance"));
            myPaymentItem.setInCome((float) payObject.getDouble("income"));
            myPaymentItem.setWithDraw((float) payObject.getDouble("withdraw"));
            JSONArray paymentLogs = payObject.getJSONArray("payment_logs");
            // Each log object becomes a PayLog whose payer sub-object is copied into an
            // ExpertItem; the setPayLog calls add entries to the list that getPayLog later hands
            // to the adapter.
            for (int i = 0; i < paymentLogs.length(); i++) {
                MyPaymentItem.PayLog payLog = myPaymentItem.new PayLog();
                APIHelper apiPayLog = new APIHelper(paymentLogs.getJSONObject(i));
                payLog.setId(apiPayLog.getString("id"));
                payLog.setType(apiPayLog.getString("type"));
                payLog.setAmount(apiPayLog.getString("amount"));
                payLog.setPayDes(apiPayLog.getString("pay_desc"));
                payLog.setDate(apiPayLog.getString("date"));
                APIHelper objectPayer = apiPayLog.getJSONObject("payer");
                ExpertItem expertItem = new ExpertItem();
                expertItem.setExpId(objectPayer.getString("id"));
                expertItem.setExpName(objectPayer.getString("username"));
                expertItem.setExpShowName(objectPayer.getString("showName"));
                expertItem.setExpAvatar(objectPayer.getString("avatar"));
                expertItem.setExpJobTitle(objectPayer.getString("job_title"));
                payLog.setPayer(expertItem);
                myPaymentItem.setPayLog(payLog);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The floats are shown through string concatenation, so a balance of 12.5f appears as
        // "12.5".
        moneyBig.setText(myPaymentItem.getBalance() + "");
        income.setText(myPaymentItem.getInCome() + "");
        withdraw.setText(myPaymentItem.getWithDraw() + "");
        adapter = new AdapterMyAccount(parent, myPaymentItem.getPayLog());
        lvMyAccount.setAdapter(adapter);
        // showMore appears only when more than two logs came back: three logs make it visible, two
        // make it GONE.
        if (adapter.getDataList().size() > 2) {
            showMore.setVisibility(View.VISIBLE);
        } else {
            showMore.setVisibility(View.GONE);
        }
        // Run after each adapter change in this class, so it works on the rows now in the list.
        UtilHelper.getListViewSize(lvMyAccount, 0);
    }


    /**
     * Uses pd2, its own dialog, so it never shares a dialog with the profile load held in pd.
     */
    public void loadMorePaylogs() {
        pd2 = new ProgressDialog(parent);
        pd2.setMessage("载入");
        pd2.setCancelable(true);
        pd2.show();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("function", "get_my_expert_payment_logs"));
        nameValuePairs.add(new BasicNameValuePair("uid", AppUtil.getInstance().getUid()));

        nameValuePairs.add(new BasicNameValuePair("token", AppUtil.getInstance().getAccessToken()));
        // Asks for page 1 with a page count of 1000, so one reply is meant to hold the whole log
        // list.
        nameValuePairs.add(new BasicNameValuePair("page_count", "1000"));
        nameValuePairs.add(new BasicNameValuePair("page_number", "1"));
        AccountAsync ac = new AccountAsync(parent, new Delegate() {
            @Override
            public void onSuccess(String resul) {
                pageNumber++;
                MyPaymentItem myPaymentItem = new MyPaymentItem();
                APIHelper api = new APIHelper(resul);
                JSONArray paymentLogs = api.getJSONArray("data");
                for (int i = 0; i < paymentLogs.length(); i++) {
                    MyPaymentItem.PayLog payLog = myPaymentItem.new PayLog();
                    // If element i is not a JSON object, the helper from the no-argument
                    // constructor is read instead, and a PayLog is still added for that position.
                    APIHelper apiPayLog = new APIHelper();
                    try {
                        apiPayLog = new APIHelper(paymentLogs.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    payLog.setId(apiPayLog.getString("id"));
                    payLog.setType(apiPayLog.getString("type"));
                    payLog.setAmount(apiPayLog.getString("amount"));
                    payLog.setPayDes(apiPayLog.getString("pay_desc"));
                    payLog.setDate(apiPayLog.getString("date"));
                    APIHelper objectPayer = apiPayLog.getJSONObject("payer");
                    ExpertItem expertItem = new ExpertItem();
                    expertItem.setExpId(objectPayer.getString("id"));
                    expertItem.setExpName(objectPayer.getString("username"));
                    expertItem.setExpShowName(objectPayer.getString("showName"));
                    expertItem.setExpAvatar(objectPayer.getString("avatar"));
                    expertItem.setExpJobTitle(objectPayer.getString("job_title"));
                    payLog.setPayer(expertItem);
                    myPaymentItem.setPayLog(payLog);
                }
                // Replaces any earlier list rather than appending to it, and shows it in the
                // adapter.
                payLogs = myPaymentItem.getPayLog();
                adapter.setDataList(payLogs);
                lvMyAccount.setAdapter(adapter);
                UtilHelper.getListViewSize(lvMyAccount, 0);
                // INVISIBLE hides the button but keeps its space in the layout, unlike the GONE
                // used in initViewData.
                showMore.setVisibility(View.INVISIBLE);
                pd2.dismiss();
            }

            @Override
            public void onFail(String resul) {
                // Same handling as the profile request: dismiss first, then toast the msg field
                // when the body parses as JSON.
                pd2.dismiss();
                if (resul != null && !resul.equals("")) {
                    JSONObject jsonOb;
                    try {
                        jsonOb = new JSONObject(resul);
                        Toast.makeText(parent, jsonOb.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, AppUtil.getInstance().getUrlAPI(), nameValuePairs);
        AppUtil.getInstance().getStackApp(parent).push(ac);
        AppUtil.getInstance().startCallApi(parent);
    }
}
