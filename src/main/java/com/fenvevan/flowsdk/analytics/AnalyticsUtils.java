/*
 * Turns each ad-lifecycle callback into one event report. The typed wrappers differ only in which
 * slots they fill, passing null for the rest, and report packs every slot into one JSON object.
 * That object goes through the shared MyRequestManager, which sends it only after some earlier
 * request has given it a Context. Sending is fire-and-forget: success is ignored and a failure is
 * only logged.
 */
package com.fenvevan.flowsdk.analytics;

import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.network.MyRequestManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reports the ad events to the backend's event address, one request each, as the form field
 * "data": a JSON object with the type of report and its arguments.
 */
public class AnalyticsUtils {
    private static final String TAG = "[AnalyticsUtils]";
    /**
     * Created lazily by getInstance and holds no state, so every call builds a fresh report.
     */
    private static AnalyticsUtils instance;

    public static AnalyticsUtils getInstance() {
        if (instance == null) {
            instance = new AnalyticsUtils();
        }
        return instance;
    }

    /**
     * requestAd, stuffAd and adErr carry only the unit id and event; the page slots and result
     * stay null.
     */
    public void requestAd(String uniId, String event, Map<String, Object> params) {
        report("requestAd", null, null, null, uniId, event, null, params);
    }

    public void stuffAd(String uniId, String event, Map<String, Object> params) {
        report("stuffAd", null, null, null, uniId, event, null, params);
    }

    public void adErr(String uniId, String event, Map<String, Object> params) {
        report("adErr", null, null, null, uniId, event, null, params);
    }

    public void adShow(String name, String page, String pname, String uniId, String event, Map<String, Object> params) {
        report("adShow", name, page, pname, uniId, event, null, params);
    }

    public void adClick(String name, String page, String pname, String uniId, String event, Map<String, Object> params) {
        report("adClick", name, page, pname, uniId, event, null, params);
    }

    /**
     * A button click carries the page slots but neither a unit id nor an event.
     */
    public void adButtonClick(String name, String page, String pname, Map<String, Object> params) {
        report("adButtonClick", name, page, pname, null, null, null, params);
    }

    /**
     * adEnd is the only wrapper that fills result.
     */
    public void adEnd(String name, String page, String pname, String result, Map<String, Object> params) {
        report("adEnd", name, page, pname, null, null, result, params);
    }

    public void report(String type, String name, String page, String pname, String uniId, String event,
                       String result, Map<String, Object> params) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("name", name);
            data.put("page", page);
            data.put("pname", pname);
            data.put("uniId", uniId);
            data.put("event", event);
            data.put("result", result);
            // JSONObject.put with a null value leaves the key out, so null slots are absent rather
            // than null. For example, requestAd sends only type, uniId, event and params, and a
            // null params map adds no params key.
            data.put("params", params == null ? null : new JSONObject(params));
            Map<String, String> form = new HashMap<>();
            form.put("data", data.toString());
            // Uses the Context-less overload, so nothing is sent until a request through
            // post(Context, ...) has stored an application Context.
            MyRequestManager.getInstance().post(MyRequestManager.PATH_EVENT, form, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int statusCode, Call call, Response response, Object data) {
                }

                @Override
                public void onFailure(int statusCode, Call call, String errorMsg) {
                    // Delivered on the main thread; the failure is logged only and never retried.
                    LogUtil.d(TAG + type + " not reported: " + errorMsg);
                }
            });
        } catch (Throwable e) {
            // Catching Throwable means building or posting a report never throws into the caller.
            e.printStackTrace();
        }
    }
}
