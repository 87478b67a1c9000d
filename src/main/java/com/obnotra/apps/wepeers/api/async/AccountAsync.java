/*
 * Runs one account request on a background thread and reports the result to a Delegate.
 * doInBackground checks connectivity, increments AppUtil's connection count, then calls
 * AccountCode: an upload when no URL was given, a key/value post otherwise. onPostExecute calls
 * onSuccess only when the response's "status" field equals "1", and onFail with the raw text in
 * every other case. It then clears AppUtil's running flag. If AppUtil's app stack is not empty, it
 * pops a task from the application's stackApi, starts it and sets the flag again, so queued
 * requests are started one at a time. Cancellation also clears the flag.
 */
package com.obnotra.apps.wepeers.api.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;

import com.obnotra.apps.wepeers.api.apicode.AccountCode;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.chatlib.DemoApplication;
import com.obnotra.apps.wepeers.common.AppUtil;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async class
 */
public class AccountAsync extends AsyncTask<String, Void, String> {
    private static final String LOG_TAG = AccountAsync.class.getSimpleName();
    private String url;
    private Context mContext;
    public ProgressDialog pd;
    private File file;
    private Delegate mDelegate = null;
    private List<NameValuePair> nameValuePairs;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    /**
     * Construction
     * @param Url
     */
    public AccountAsync(Context context, Delegate delegate, String Url, List<NameValuePair> nameValuePairs) {
        this.url = Url;
        this.mContext = context;
        this.mDelegate = delegate;
        this.nameValuePairs = nameValuePairs;
    }

    /**
     * Leaves url null, which makes doInBackground take the image-upload path.
     */
    public AccountAsync(Context context, Delegate delegate, List<NameValuePair> nameValuePairs) {
        this.mContext = context;
        this.mDelegate = delegate;
        this.nameValuePairs = nameValuePairs;
    }

    @Override
    protected void onPostExecute(String results) {

        try {
            // An empty or null result, which includes the offline case, goes straight to onFail.
            if (results != null && !results.equals("")) {
                JSONObject jsonObject = new JSONObject(results);
                String status = null;
                // A response without a status field throws here and is reported through onFail by
                // the catch below.
                status = jsonObject.getString("status");

                if (status.equals("1")) {
                    mDelegate.onSuccess(results);
                } else {
                    mDelegate.onFail((results));
                }
            } else {
                mDelegate.onFail((results));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mDelegate.onFail((results));
        }

        // Cleared before checking the queue, so the flag is true again only if a queued task was
        // started.
        AppUtil.getInstance().setChkApiOnRunning(false);
        if(!AppUtil.getInstance().getStackApp(mContext).empty()) {
            Log.wtf(AccountAsync.class.getSimpleName() + " start an request", " Start size ofStack : " + AppUtil.getInstance().getStackApp(mContext).size());
            AsyncTask mTask = ((DemoApplication) mContext.getApplicationContext()).stackApi.pop();
            // A task can be executed only once, so each queued task must be a fresh instance.
            mTask.execute(new String[0]);
            AppUtil.getInstance().setChkApiOnRunning(true);
        }
        super.onPostExecute(results);
    }

    @Override
    protected void onProgressUpdate(Void... pd) {
        super.onProgressUpdate(pd);

    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
        AppUtil.getInstance().setChkApiOnRunning(false);
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
        AppUtil.getInstance().setChkApiOnRunning(false);
    }
    /**
     * Starts as true, so a failure in the check itself, such as a missing service, counts as
     * connected.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean value = true;
        Log.e("Network check: ","is");
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected()) {
                value = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    @Override
    protected String doInBackground(String... arg0) {
        String json = "";
        // When offline, no request is made and the empty string leads to onFail.
        if(!isNetworkAvailable(mContext)) {
            Log.e("Network check: ","not connect");
        } else {
            AppUtil.getInstance().setConnectionCount();
            Log.e("Connection count", AppUtil.getInstance().getConnectionCount() + "---------------------------------------");
            if (url == null) {
                json = AccountCode.getInstall().UploadImage(nameValuePairs);
            } else {
                json = AccountCode.getInstall().AccManager(url, nameValuePairs);
            }

        }
        return json;
    }
    /**
     * Stricter than isNetworkAvailable: it also requires the active network to report isAvailable.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = true;
        if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isAvailable() || !cm.getActiveNetworkInfo().isConnected()) {
            isConnected = false;
            Log.i("Connection netword is : ", "Connection is good");
        }
        return isConnected;
    }
}
