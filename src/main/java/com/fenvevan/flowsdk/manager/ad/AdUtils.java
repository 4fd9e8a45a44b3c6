/*
 * Sends a reward ad's stored identifiers to the backend's reward verification path and turns the
 * answer into an onFinished call on the game's callback. The Activity passed in serves as the
 * request's Context, and it also becomes the Context that later Context-less reports use. HTTP
 * errors, transport failures and unparsable bodies all end as a failure answer.
 */
package com.fenvevan.flowsdk.manager.ad;

import android.app.Activity;

import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.entity.MyRewardAd;
import com.fenvevan.flowsdk.network.MyRequestManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class AdUtils {
    /**
     * Lazily created and stateless: each verification builds its own form and callback.
     */
    private static AdUtils instance;

    public static AdUtils getInstance() {
        if (instance == null) {
            instance = new AdUtils();
        }
        return instance;
    }

    /**
     * 激励奖励服务端验证: onFinished(1, 后台的回答) when the backend verified the reward, else
     * onFinished(0, an answer with ret 0 and a msg).
     */
    public void rewardAdVerify(Activity activity, MyRewardAd myRewardAd, String type, WSDKCallback callback) {
        // Null values are fine here: MyRequestManager leaves out every entry whose value is null,
        // so an unset runion, for example, is simply absent from the form.
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        // Form names match the field names except one: uniId travels as uni_id.
        params.put("id", myRewardAd.getId());
        params.put("uni_id", myRewardAd.getUniId());
        params.put("options", myRewardAd.getOptions());
        params.put("runion", myRewardAd.getRunion());
        params.put("rcode", myRewardAd.getRcode());
        params.put("recpm", myRewardAd.getRecpm());
        MyRequestManager.getInstance().post(activity, MyRequestManager.PATH_REWARD_VERIFY, params, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int statusCode, Call call, Response response, Object data) {
                try {
                    // data is the response body string; an empty or non-JSON body throws and goes
                    // to the catch below.
                    JSONObject answer = new JSONObject(String.valueOf(data));
                    // optInt gives 0 for a missing or non-numeric ret, so only 1, or a value that
                    // optInt coerces to 1 such as "1", counts as verified.
                    if (answer.optInt("ret") == 1) {
                        callback.onFinished(1, answer);
                    } else {
                        // A refusal forwards the backend's msg; optString gives an empty string
                        // when msg is missing.
                        fail(answer.optString("msg"));
                    }
                } catch (Throwable e) {
                    // Any parse failure gets this fixed message instead of backend text.
                    fail("奖励验证返回异常");
                }
            }

            @Override
            public void onFailure(int statusCode, Call call, String errorMsg) {
                // HTTP errors arrive with a message such as "http 500"; transport errors carry the
                // IOException text.
                fail(errorMsg);
            }

            // Builds a failure answer in the backend's shape, ret 0 plus msg, so the game reads
            // both outcomes the same way.
            private void fail(String msg) {
                try {
                    JSONObject answer = new JSONObject();
                    answer.put("ret", 0);
                    answer.put("msg", msg);
                    // Runs on the main thread, because MyRequestManager posts both its callbacks
                    // there.
                    callback.onFinished(0, answer);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
