/*
 * Sends signed GET requests to a payment backend for two QR code payment flows, a WeChat native
 * order and an Alipay web sign, and turns each HTTP and JSON reply into a BCResult. Each request
 * starts from prepareParametersForPay, which reads the app id and secret from the BCCache
 * singleton and returns a fresh map holding the id and a derived signature. The caller's order
 * fields are added to that map, which is wrapped into one para query value and appended to the
 * prefix from BCUtilPrivate.getRandomHostWithVersion. A 200 reply is parsed with Gson into a map
 * and checked for a server error message. The async variants run the same blocking call on
 * BCUtil's shared executor and pass the result to the callback.
 */
package cn.velsalin;

import cn.velsalin.async.BCCallback;
import cn.velsalin.async.BCResult;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class BCQRCodePay {

    private static final String TAG = BCQRCodePay.class.getSimpleName();
    private static BCQRCodePay instance;

    private BCQRCodePay() {
    }

    /**
     * Synchronized so two threads cannot both see a null instance and create two objects; the
     * instance holds no per-call state, so all callers can share it.
     */
    public static synchronized BCQRCodePay getInstance() {

        if (instance == null) {
            instance = new BCQRCodePay();
        }
        return instance;
    }

    private String getValidString(String s) {
        return BCUtil.isValidString(s) ? s : "";
    }

    /**
     * Returns null instead of a partial map when a credential is missing, and both request methods
     * treat that null as "app Key needs to be specified". Each call builds a new map, so the
     * fields one request adds never reach another.
     */
    private Map<String, Object> prepareParametersForPay() {

        Map<String, Object> parameters = new HashMap<String, Object>();

        // 需要先从cache中获取必须的参数
        // 获取app sign
        BCCache mCache = BCCache.getInstance();
        // Only null is rejected here; empty strings pass this check and still get signed.
        if (mCache.appId == null || mCache.appSecret == null) {

            parameters = null;
        } else {

            // 添加app id和app sign
            parameters.put("appId", mCache.appId);
            // Only the id and a signature derived from the id and secret go into the request; the
            // secret itself is not put in the map.
            parameters.put("appSign", BCUtilPrivate.getAppSignature(mCache.appId, mCache.appSecret));
        }

        return parameters;
    }

    /**
     * 期望用户传入下述必须的参数
     *
     * @param body: 商品描述
     * @param total_fee: 总金额
     * @param out_trade_no: 商户自定义订单号
     * @return BCResult
     */
    BCResult reqWXQRCodePay(String body, String total_fee, String out_trade_no) {

        // Blocks on network I/O. The one result variable is set on exactly one branch: missing
        // credentials, no response, a non-200 status, an unreadable body, an error message from
        // the server, or success carrying code_url.
        BCResult result = null;

        // 获取必须参数
        Map<String, Object> parameters = prepareParametersForPay();

        if (parameters == null) {

            result = new BCResult(false, "parameters: app Key needs to be specified.");
        } else {

            // 添加其它参数
            parameters.put("trade_type", "NATIVE");
            // Values are stored as given, so a null argument becomes a null entry for
            // getWrappedParametersForGetRequest to handle.
            parameters.put("body", body);
            parameters.put("total_fee", total_fee);
            parameters.put("out_trade_no", out_trade_no);

            // 获得GET请求的参数字符串
            String uri = BCUtilPrivate.getWrappedParametersForGetRequest(parameters);

            // All parameters travel in the single para query value after the pay/wxmp/prepare
            // path; a null response from BCUtil.httpGet is reported below as "Network Error".
            HttpResponse response = BCUtil.httpGet(BCUtilPrivate.getRandomHostWithVersion() + "pay/wxmp/prepare?para=" + uri);

            if (response == null) {

                result = new BCResult(false, "Network Error");
            } else {

                // Any status other than 200, including other 2xx codes, gets the same "Network
                // Error" message as no response at all.
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {

                    try {
                        String responseText = EntityUtils.toString(response.getEntity(), "UTF-8");

                        Gson gson = new Gson();
                        // Gson parses into a raw HashMap, so JSON numbers in the reply come back
                        // as Double and nested objects as maps.
                        Map<String, Object> responseMap = gson.fromJson(responseText, HashMap.class);

                        // A non-null message means the server reported a failure, and that text
                        // becomes the failure message.
                        String basicErrorMsg = BCUtilPrivate.getErrorMsgInResponse(responseMap);
                        if (basicErrorMsg != null) {

                            result = new BCResult(false, basicErrorMsg);
                        } else {

                            // 请求服务器下单成功，返回微信二维码的code_url
                            String code_url = (String) responseMap.get("code_url");
                            // Success carries whatever code_url holds, which is null when the
                            // reply has no such key.
                            result = new BCResult(true, code_url);
                        }
                    } catch (IOException e) {

                        // A failure to read the entity and a JSON syntax failure both end up as
                        // the same "Invalid Response" result.
                        result = new BCResult(false, "Invalid Response");
                    } catch (JsonParseException e) {

                        result = new BCResult(false, "Invalid Response");
                    }
                } else {

                    result = new BCResult(false, "Network Error");
                }
            }
        }

        return result;
    }

    /**
     * 返回一个微信二维码付款请求参数
     *
     * @param body 商品描述
     * @param total_fee 总金额
     * @param out_trade_no 商户自定义订单号
     * @param callback 回调函数
     */
    public void reqWXQRCodePayAsync(final String body, final String total_fee, final String out_trade_no,
                                    final BCCallback callback) {

        // With a null callback nothing is scheduled and no request is sent.
        if (callback != null) {

            // The request runs on the shared executor so the calling thread is not blocked. done
            // is then called on that worker thread, so a callback that touches Android views must
            // switch back to the main thread itself.
            BCUtil.mExecutorService.execute(new Runnable() {

                @Override
                public void run() {

                    BCResult result = reqWXQRCodePay(body, total_fee, out_trade_no);
                    callback.done(result);
                }
            });
        }
    }

    /**
     * 期望用户传入下述参数
     *
     * @param subject: 商品的标题/交易标题/订单标题/订单关键字等。
     * @param total_fee: 总金额
     * @param out_trade_no: 商户自定义订单号
     * @param return_url: 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
     * @param optional: 用户自定义参数
     * @return BCResult
     */
    BCResult reqAliQRCodePay(String subject, String total_fee, String out_trade_no, String return_url, String optional) {

        // Same flow as reqWXQRCodePay, but it calls pay/ali/websign with Alipay fields and returns
        // the sbHtml string from the reply instead of code_url.
        BCResult result = null;

        // 获取必须参数
        Map<String, Object> parameters = prepareParametersForPay();

        if (parameters == null) {

            result = new BCResult(false, "parameters: app Key needs to be specified.");
        } else {

            // 添加其它参数
            parameters.put("subject", subject);
            // Unlike the WeChat request, no trade_type is sent, and subject takes the place of
            // body.
            parameters.put("total_fee", total_fee);
            parameters.put("out_trade_no", out_trade_no);
            parameters.put("return_url", return_url);
            parameters.put("optional", optional);

            // 获得GET请求的参数字符串
            String uri = BCUtilPrivate.getWrappedParametersForGetRequest(parameters);

            HttpResponse response = BCUtil.httpGet(BCUtilPrivate.getRandomHostWithVersion() + "pay/ali/websign?para=" + uri);

            if (response == null) {

                result = new BCResult(false, "Network Error");
            } else {

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {

                    try {

                        String responseText = EntityUtils.toString(response.getEntity(), "UTF-8");

                        Gson gson = new Gson();
                        Map<String, Object> responseMap = gson.fromJson(responseText, HashMap.class);

                        String basicErrorMsg = BCUtilPrivate.getErrorMsgInResponse(responseMap);
                        if (basicErrorMsg != null) {

                            result = new BCResult(false, basicErrorMsg);
                        } else {

                            // 请求服务器下单成功，返回sbHtml
                            String sbHtml = (String) responseMap.get("sbHtml");
                            // As with code_url, an absent sbHtml key still gives a success result
                            // whose content is null.
                            result = new BCResult(true, sbHtml);
                        }
                    } catch (IOException e) {

                        result = new BCResult(false, "Invalid Response");
                    } catch (JsonParseException e) {

                        result = new BCResult(false, "Invalid Response");
                    }

                } else {

                    result = new BCResult(false, "Network Error");
                }
            }
        }

        return result;
    }

    /**
     * 返回一个支付宝二维码支付的请求参数
     *
     * @param subject 商品的标题/交易标题/订单标题/订单关键字等。
     * @param total_fee 总金额
     * @param out_trade_no 商户自定义订单号
     * @param return_url 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
     * @param optional 用户自定义参数
     * @param callback 回调函数
     */
    public void reqAliQRCodePayAsync(final String subject, final String total_fee, final String out_trade_no,
                                     final String return_url, final String optional, final BCCallback callback) {

        // A null callback means no work is scheduled.
        if (callback != null) {

            BCUtil.mExecutorService.execute(new Runnable() {

                @Override
                public void run() {

                    BCResult result = reqAliQRCodePay(subject, total_fee, out_trade_no, return_url, optional);
                    callback.done(result);

                }
            });
        }
    }
}
