package cn.velsalin;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BCUtil {
    public static final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    public static boolean isValidString(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * The answer to a GET of the url, or null when it cannot be fetched.
     */
    public static HttpResponse httpGet(String url) {
        try {
            return new DefaultHttpClient().execute(new HttpGet(url));
        } catch (Exception e) {
            return null;
        }
    }
}
