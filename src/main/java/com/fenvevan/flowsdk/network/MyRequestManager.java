/*
 * Builds each backend call as a form body, sends it asynchronously on OkHttp's threads, and posts
 * every outcome back to the main looper so callbacks may touch UI. The Context-taking post does
 * the work: it stores the application Context, puts app_id first and drops null-valued params. It
 * then treats a malformed URL, a transport error, a non-2xx status and a failed body read alike,
 * as onFailure. The Context-less post reuses the stored Context, so it works only after at least
 * one Context-taking call.
 */
package com.fenvevan.flowsdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks to the SDK's backend, whose address is the FLOW_SERVER_URL setting. Each request is a form
 * POST with the app id; its answer reaches the CallBack on the main thread.
 */
public class MyRequestManager {
    /**
     * Appended to the FLOW_SERVER_URL text by plain concatenation, so a setting ending in a slash
     * yields a doubled slash.
     */
    public static final String PATH_AD_CERT = "/ad/cert";
    public static final String PATH_REAL_NAME = "/user/realname";
    public static final String PATH_REWARD_VERIFY = "/ad/reward/verify";
    public static final String PATH_EVENT = "/event";

    private static final String TAG = "[MyRequestManager]";
    private static MyRequestManager instance;

    /**
     * One client for all requests, so every call shares OkHttp's connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper; every CallBack method is posted through it, never run on a network
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    //最近一次请求的 Application, 供没有 Context 的上报使用
    private Context appContext;

    public static MyRequestManager getInstance() {
        if (instance == null) {
            instance = new MyRequestManager();
        }
        return instance;
    }

    //刷新广告凭证
    public void reFreshAdCert(Context context, String data, OkHttpInterface.CallBack callBack) {
        // LinkedHashMap keeps the form fields in insertion order, after app_id.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("data", data);
        post(context, PATH_AD_CERT, params, callBack);
    }

    //实名认证
    public void bindRealName(Context context, String type, String token, String name, String idCard, OkHttpInterface.CallBack callBack) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", type);
        params.put("token", token);
        params.put("name", name);
        params.put("id_card", idCard);
        post(context, PATH_REAL_NAME, params, callBack);
    }

    /**
     * Posts to the backend with the Context of the last request; with none yet, nothing is sent.
     */
    public void post(String path, Map<String, String> params, OkHttpInterface.CallBack callBack) {
        // Until a Context-taking post has run, the request is dropped without ever calling
        // callBack.
        if (appContext == null) {
            LogUtil.d(TAG + "no context yet, not sent: " + path);
            return;
        }
        post(appContext, path, params, callBack);
    }

    public void post(Context context, String path, Map<String, String> params, OkHttpInterface.CallBack callBack) {
        // Stores the application Context rather than the Activity, so this long-lived field does
        // not hold an Activity after it is destroyed.
        appContext = context.getApplicationContext();
        // app_id is always the first field; a missing FLOW_APP_ID still sends the key, with an
        // empty value.
        FormBody.Builder form = new FormBody.Builder().add("app_id", MyCommon.getAppID(context));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with null values are left out of the form instead of being sent.
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        Request request;
        try {
            // A server URL setting that is missing or lacks an http or https scheme makes
            // url(String) throw IllegalArgumentException.
            request = new Request.Builder().url(MyCommon.getServerUrl(context) + path).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            // Reported with code 0 and a null Call, since no call exists yet; it still reaches
            // callBack through the main handler.
            onFailure(callBack, 0, null, "bad server url: " + e.getMessage());
            return;
        }
        // enqueue runs the call on OkHttp's dispatcher threads, so neither method below runs on
        // the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as a timeout or no network use code 0, which sets them
                // apart from HTTP statuses; String.valueOf turns a null message into "null".
                MyRequestManager.this.onFailure(callBack, 0, call, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read here on the network thread, because it can be read only
                    // once and the finally block closes the response before the posted Runnable
                    // runs.
                    String body = response.body() == null ? "" : response.body().string();
                    int code = response.code();
                    // isSuccessful covers 200 to 299; a 404, for example, goes to onFailure with
                    // msg "http 404" and its body is discarded.
                    if (response.isSuccessful()) {
                        // By the time this runs the Response is closed and its body can no longer
                        // be read; data carries the text.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(code, call, response, body);
                            }
                        });
                    } else {
                        MyRequestManager.this.onFailure(callBack, code, call, "http " + code);
                    }
                } catch (IOException e) {
                    // A failed body read reports the HTTP status code together with the
                    // IOException text.
                    MyRequestManager.this.onFailure(callBack, response.code(), call, String.valueOf(e.getMessage()));
                } finally {
                    // Closing on every path returns the connection to the pool.
                    response.close();
                }
            }
        });
    }

    /**
     * Logs on the calling thread, then delivers the failure on the main thread.
     */
    private void onFailure(OkHttpInterface.CallBack callBack, int code, Call call, String msg) {
        LogUtil.d(TAG + "request failed, code:" + code + ", msg:" + msg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(code, call, msg);
            }
        });
    }
}
