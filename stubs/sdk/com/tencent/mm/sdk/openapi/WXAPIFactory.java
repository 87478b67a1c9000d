// Stand-in for the old WeChat SDK factory; also the test hook for what was sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {
    static final List<BaseReq> SENT = new ArrayList<>();
    private static RecordingWXAPI lastApi;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        lastApi = new RecordingWXAPI(appId);
        return lastApi;
    }

    /** The API object handed out last, or null. */
    public static RecordingWXAPI lastApi() {
        return lastApi;
    }

    /** Every request sent through any API object since the last reset, oldest first. */
    public static List<BaseReq> sentRequests() {
        return new ArrayList<>(SENT);
    }

    /** The request sent last through any API object, or null. */
    public static BaseReq lastRequest() {
        return SENT.isEmpty() ? null : SENT.get(SENT.size() - 1);
    }

    public static void reset() {
        SENT.clear();
        lastApi = null;
    }
}
