/*
 * Builds an Alipay order string from two intent extras and runs the blocking PayTask.pay call on a
 * new background thread. It then returns to the UI thread to record the outcome in the AppUtil
 * singleton, show a toast and close. The activity never sets a layout; its whole life is this one
 * payment attempt.
 */
package com.obnotra.apps.wepeers.common.alipay2;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obnotra.apps.wepeers.common.AppUtil;

/**
 * Pays the order in the extras order_id and fee through Alipay, then closes. A paid order sets
 * AppUtil's order id to "9999", which makes the meeting screen close too.
 */
public class PayDemoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value is quoted and the pairs are joined with &. For example, order_id A1 and fee
        // 0.01 give out_trade_no="A1"&total_fee="0.01".
        final String orderInfo = "out_trade_no=\"" + getIntent().getStringExtra("order_id") + "\"&total_fee=\""
                + getIntent().getStringExtra("fee") + "\"";
        // PayTask.pay blocks until the payment flow ends, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(PayDemoActivity.this).pay(orderInfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The raw result is searched for resultStatus={9000}, the only status the
                        // code treats as paid; every other result counts as failed.
                        boolean paid = result.contains("resultStatus={9000}");
                        // The flag is written for both outcomes, so a failed try stores false.
                        AppUtil.getInstance().setPayed(paid);
                        if (paid) {
                            AppUtil.getInstance().setOrderId("9999");
                        }
                        Toast.makeText(PayDemoActivity.this, paid ? "支付成功" : "支付失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }).start();
    }
}
