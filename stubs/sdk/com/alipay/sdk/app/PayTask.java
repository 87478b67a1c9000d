// Stand-in for the Alipay payment SDK (billing): every payment answers unpaid, as cancelled by the user.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID = "resultStatus={6001};memo={\u7528\u6237\u53d6\u6d88};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return UNPAID;
    }
}
