package cn.velsalin;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

public class BCUtilPrivate {

    /**
     * Lower-case hex MD5 of the app id followed by the secret.
     */
    public static String getAppSignature(String appId, String appSecret) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((appId + appSecret).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The parameters as one URL-encoded JSON text, the value of the request's "para" argument.
     */
    public static String getWrappedParametersForGetRequest(Map<String, Object> parameters) {
        try {
            return URLEncoder.encode(new Gson().toJson(parameters), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The pay server's base address, ending in its API version; the system property pay.url sets it.
     */
    public static String getRandomHostWithVersion() {
        return System.getProperty("pay.url", "https://pay.backend.example/1/");
    }

    /**
     * The server's error text when its result code is not 0, else null.
     */
    public static String getErrorMsgInResponse(Map<String, Object> response) {
        Object code = response.get("result_code");
        if (code == null || ((Number) code).intValue() == 0) {
            return null;
        }
        return response.get("result_msg") + " " + response.get("err_detail");
    }
}
