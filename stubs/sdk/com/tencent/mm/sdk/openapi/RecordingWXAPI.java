// Stand-in for the old WeChat SDK API implementation: accepts every request and keeps it, opening nothing.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class RecordingWXAPI implements IWXAPI {
    private final String appId;
    private String registeredAppId;
    private final List<BaseReq> requests = new ArrayList<>();

    RecordingWXAPI(String appId) {
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        registeredAppId = appId;
        return true;
    }

    /**
     * Always true; the WeChat SDK returns false if WeChat is absent or arguments fail checks.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        requests.add(req);
        WXAPIFactory.SENT.add(req);
        return true;
    }

    public String getAppId() {
        return appId;
    }

    public String getRegisteredAppId() {
        return registeredAppId;
    }

    public List<BaseReq> getRequests() {
        return new ArrayList<>(requests);
    }
}
