/*
 * Callback contract for backend requests; MyRequestManager delivers one of the two methods on the
 * main thread.
 */
package com.fenvevan.flowsdk.api;

import okhttp3.Call;
import okhttp3.Response;

public interface OkHttpInterface {
    interface CallBack {
        void onSuccess(int statusCode, Call call, Response response, Object data);

        void onFailure(int statusCode, Call call, String errorMsg);
    }
}
