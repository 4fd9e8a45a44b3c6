package com.fenvevan.flowsdk.manager.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.GDTExtraOption;
import com.bytedance.msdk.api.TTAdConfig;
import com.bytedance.msdk.api.TTDislikeCallback;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.UserInfoForSegment;
import com.bytedance.msdk.api.banner.TTAdBannerListener;
import com.bytedance.msdk.api.banner.TTAdBannerLoadCallBack;
import com.bytedance.msdk.api.banner.TTBannerViewAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdListener;
import com.bytedance.msdk.api.fullVideo.TTFullVideoAdLoadCallback;
import com.bytedance.msdk.api.interstitial.TTInterstitialAd;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdListener;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;
import com.google.gson.Gson;
import com.ibingniao.bnnative.BnFmdsz;
import com.fenvevan.flowsdk.analytics.AnalyticsUtils;
import com.fenvevan.flowsdk.analytics.mode.TTAnalytics;
import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.commom.DensityUtil;
import com.fenvevan.flowsdk.commom.DeviceInfo;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.commom.RC4;
import com.fenvevan.flowsdk.commom.SDKDataUtil;
import com.fenvevan.flowsdk.commom.TimeUtil;
import com.fenvevan.flowsdk.entity.AdTjEntity;
import com.fenvevan.flowsdk.entity.MyBannerAd;
import com.fenvevan.flowsdk.entity.MyChapingAd;
import com.fenvevan.flowsdk.entity.MyFullVideoAd;
import com.fenvevan.flowsdk.entity.MyNativeAd;
import com.fenvevan.flowsdk.entity.MyRewardAd;
import com.fenvevan.flowsdk.entity.MySplashAd;
import com.fenvevan.flowsdk.manager.WZSdkManager;
import com.fenvevan.flowsdk.network.MyRequestManager;
import com.fenvevan.flowsdk.view.activity.SDKSplashActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost all bookkeeping (entity maps, credential state, counters) lives in static fields, so
 * every instance would see the same ads. The callbacks, the refresh counter and the banner fields
 * used by loadBanner are per instance, which is why callers go through getInstance to share them.
 */
public class TTAdUtils {
    private static TTAdUtils adManager;

    /**
     * Creates the instance on the first call and returns that same object on every later call. All
     * per-instance callbacks and the credential request counter therefore belong to this one
     * object.
     */
    public static TTAdUtils getInstance() {
        if (adManager == null) {
            adManager = new TTAdUtils();
        }
        return adManager;
    }

    /**
     * Set to true inside buildConfig only after the config builder returns. adInit reads it to
     * skip initialize and the permission request once a config has been built successfully. If the
     * builder throws, the flag stays false and the next adInit tries again.
     */
    public static boolean sInit;
    /**
     * 2*60*1000 = 120000 ms. This is how long loopRequestCert waits after each response of a
     * looping chain before it sends the next credential request, so a chain refreshes about every
     * two minutes counted from the last answer, not from the last send.
     */
    private static final int REFRESH_TIME = 2*60*1000;
    //激励视频缓存有效时长(秒)
    private static final int REWARD_TIME_OUT = 600;

    /**
     * Used only by the loadBanner/showBanner/closeBanner path. It holds banners that finished
     * loading, keyed by ad unit id. It is separate from myBannerAdMap, which serves
     * pageBannerAdShow and is never touched by closeBanner.
     */
    private static Map<String, TTBannerViewAd> bannerMap = new HashMap<>();

    private static TTNativeAd mlistAd = null;

    /**
     * Page name to an ad view that sits in the window's decor view. closeListAd removes both the
     * view and the entry together, so an entry here always means a view that may still be
     * attached.
     */
    private static Map<String, View> mlistAdMap = new HashMap<>();
    /**
     * Keyed by ad unit id. An entry exists from the moment a load starts (state 0) until the ad
     * closes, hits a playback error, fails while a show is waiting, or a gate failure discards it.
     * So containsKey means "a load was already started", not "an ad is ready".
     */
    private static Map<String, MyRewardAd> myRewardAdMap = new HashMap<>();
    /**
     * Same lifecycle as the rewarded map. Full-screen video and interstitial entries are keyed by
     * ad unit id, page banners by pname_unitId_index, splash by uniId_codeId and native ads by ad
     * unit id. Each factory method replaces whatever entity was already stored under its key.
     */
    private static Map<String, MyFullVideoAd> myFullVideoAdMap = new HashMap<>();
    private static Map<String, MyChapingAd> myChapingAdMap = new HashMap<>();
    private static Map<String, MyBannerAd> myBannerAdMap = new HashMap<>();
    private static Map<String, MySplashAd> mySplashAdMap = new HashMap<>();
    private static Map<String, MyNativeAd> nativeAdMap = new HashMap<>();

    private boolean loadSplashAdType = false;

    private String TAG = "[TTAdUtils]";
    private boolean fullVideoLoadSuccess = false;
    private Timer timer;
    /**
     * One counter shared by every ad kind. Each new entity increments it and builds its id as
     * WZSdkManager.startTime + "_" + counter, for example S_1, S_2, so ids are unique across kinds
     * for one start time and tie the request, fill, view and error events of a single load
     * together.
     */
    private static AtomicLong adAtomicId = new AtomicLong(0);
    /**
     * elapsedRealtime captured when the latest credential request was sent. The gates compare this
     * stored stamp with certTime and never read the clock at check time, so the comparison only
     * changes when requestAdCert runs or a refresh returns a new certTime.
     */
    private static long currentTime = 0l;

    /**
     * Blocked ad unit ids from the last refresh that reached the decode step. Every gate scans it
     * linearly with optString and exact equals, so an id only matches its exact text and a number
     * in the array is compared by its string form.
     */
    private static JSONArray limitsAry = null;
    /**
     * Long parsed from the RC4-decoded cert of the last good refresh. While the stored currentTime
     * is not greater than this value, the gates skip the refresh logic and go straight to the
     * limits scan.
     */
    private static long certTime = 0l;
    private static Gson gson = new Gson();
    /**
     * Unit id to the JSON form of an AdTjEntity holding view count (V), click count (C) and ad
     * type code (T). Show and click listeners update it, and requestAdCert sends it as JSON on
     * every request after the first. It is cleared only when a refresh succeeds, so counts survive
     * failed refreshes and are sent again.
     */
    private static HashMap<String, JSONObject> adTjMap = new HashMap<>();
    /**
     * Returns the live map, not a copy, so a caller that changes it changes the counters the next
     * credential request will send.
     */
    public static HashMap<String, JSONObject> getAdTjMap(){
        return adTjMap;
    }

    private static int refreshStatus = 0; //刷新广告凭证状态   0:刷新中 1:刷新成功 2:刷新失败
    public static int getAdRefreshStatus(){
        return refreshStatus;
    }
    public static long getAdCurrentTime(){
        return currentTime;
    }
    public static JSONArray getLimitsAry(){
        return limitsAry;
    }
    public static long getCertTime(){
        return certTime;
    }
    /**
     * Holds the decoded refresh payload of the last response that got past the content check. It
     * is written twice per response, first with the text decode and then with its Base64 decode,
     * so after a decode error it may hold only the first layer.
     */
    private static String refreshResultJsonStr = "";
    /**
     * Main-looper handler used only to schedule the looping credential refresh. The gates create
     * their own main-looper handlers for their 500 ms retries, so removing callbacks from this
     * handler would not cancel those retries.
     */
    private static Handler myHandler = new Handler(Looper.getMainLooper());

    //凭证请求次数，首次请求不带统计数据
    private long timeCount = 0l;

    /**
     * 初始化广告
     */
    public void adInit(Activity activity) {
        // Skips both initialize and the permission request once a config has been built. Since
        // buildConfig is evaluated as the argument before initialize runs, a successful build sets
        // the flag even before the SDK call happens.
        if (!sInit) {
            TTMediationAdSdk.initialize(activity, buildConfig(activity));
            TTMediationAdSdk.requestPermissionIfNecessary(activity);
        }
    }

    /**
     * 请求广告凭证,以及广告位异常限制
     */
    public void requestAdCert(Context context, boolean isLoop){
        // Sends one credential request, and on every outcome sets refreshStatus and, when isLoop
        // is true, schedules the next request. The gates call this with isLoop=false, so they
        // refresh once and do not start an extra repeating chain beside the one started elsewhere
        // with isLoop=true.
        LogUtil.d(TAG + "adTimerTask timer start ");
        // Marked in flight first, so gates polling every 500 ms keep waiting until the response
        // callback sets 1 or 2. A gate that started this refresh from status 1 therefore sees 0 on
        // its retry and polls instead of refreshing again.
        refreshStatus = 0;
        // Stamped here and nowhere else. It is both the value the gates compare with certTime and
        // the plaintext that is encrypted into the request, so the server receives the same stamp
        // the gates will later check.
        currentTime = SystemClock.elapsedRealtime();
        String adTongJiStr = "";
        // The first request of this instance carries an empty statistics part. From the second
        // request on, the pending adTjMap counters go along as one JSON object keyed by unit id.
        // Serialization errors are only printed and leave the part empty.
        if (timeCount != 0){
            try {
                adTongJiStr = new JSONObject(adTjMap).toString();
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        // Counted before the request goes out, so even if the first request fails, the next one
        // carries statistics.
        timeCount++;

        // Payload layout: RC4 of the stamp string under the app key, then the separator "_^", then
        // the statistics JSON, which may be empty. On the first call the joined string therefore
        // ends with the separator alone.
        String originalPassword = "" + currentTime;
        String password = MyCommon.getAppKey(context);
        String encodeStr = RC4.encodeRC4(originalPassword, password);//RC4加密
        StringBuilder sb = new StringBuilder();
        sb.append(encodeStr);
        sb.append("_^");
        sb.append(adTongJiStr);
        String oriData = sb.toString();

        // The joined string is encoded once more by WZSdkManager before it goes to reFreshAdCert.
        // The server side has to undo both layers, so changing the separator or the order of the
        // parts changes what it receives.
        String encodeData = WZSdkManager.getInstance().getEnCode(context, oriData);

        MyRequestManager.getInstance().reFreshAdCert(context, encodeData, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int flag, Call call, Response response, Object result) {
                String getBackDataStr = "";
                // A success callback with no body counts as a failed refresh. Like every failure
                // branch below, it still reschedules when looping, so one bad response does not
                // end the two-minute chain.
                if (result == null) {
                    refreshStatus = 2; //刷新失败
                    LogUtil.d(TAG + "reFreshAdCert Success but data is null");
                    if (isLoop){
                        loopRequestCert(context);
                    }
                    return;
                }
                getBackDataStr = String.valueOf(result);
                try{
                    JSONObject getBackJsonObj = new JSONObject(getBackDataStr);
                    int ret = getBackJsonObj.optInt("ret");
                    String msg = getBackJsonObj.optString("msg");
                    // ret 0 from the server means the refresh was refused. The server message goes
                    // to analytics as a credential error with ad type "1", the state becomes 2,
                    // and the gates waiting on status 0 now take their failure branch.
                    if (ret == 0){
                        refreshStatus = 2; //刷新失败
                        LogUtil.d(TAG + "reFreshAdCert Success but ret is 2 msg:" + msg);
                        errEvent("1","凭证刷新","广告凭证刷新失败 msg:" + msg,"","","");
                        if (isLoop){
                            loopRequestCert(context);
                        }
                        return;
                    }
                    // A response without a content object is also treated as a failed refresh. It
                    // is reported with the server message and, when looping, the chain continues.
                    JSONObject contentObj = getBackJsonObj.optJSONObject("content");
                    if (null == contentObj){
                        refreshStatus = 2; //刷新失败
                        LogUtil.d(TAG + "reFreshAdCert Success but content is null msg:" + msg);
                        errEvent("","凭证刷新","广告凭证刷新失败 msg:" + msg,"","","");
                        if (isLoop){
                            loopRequestCert(context);
                        }
                        return;
                    }
                    // Decoding has two layers: BnFmdsz.textDecode on the result string, then
                    // Base64 without line wrapping. The outcome must be JSON with a "cert" string
                    // and a "limits" array, otherwise the parse throws into the catch below.
                    String encodeResultStr = contentObj.optString("result");
                    refreshResultJsonStr = new BnFmdsz().textDecode(context, encodeResultStr);
                    refreshResultJsonStr = new String(Base64.decode(refreshResultJsonStr,Base64.NO_WRAP));

                    JSONObject refreshResultJsonObj = new JSONObject(refreshResultJsonStr);
                    String certStr = refreshResultJsonObj.optString("cert");
                    // optJSONArray gives null when "limits" is missing, and that null replaces the
                    // previous list before the cert is checked.
                    limitsAry = refreshResultJsonObj.optJSONArray("limits");

                    // The cert is RC4-decoded with the app key and must come out as a decimal
                    // long. Any other text throws NumberFormatException into the catch, which
                    // marks the refresh as failed even though limitsAry has already been replaced.
                    String originalPassword = MyCommon.getAppKey(context);
                    String password = certStr;
                    String decodeStr = RC4.decodeRC4(password, originalPassword);//RC4解密
                    certTime = Long.parseLong(decodeStr);

                    LogUtil.d(TAG + "cert is " + decodeStr + ",limitsAry" + limitsAry );
                    // Counters are dropped only here, after the server accepted the request that
                    // carried them. Events counted while the request was in flight are dropped as
                    // well, because the clear removes everything in the map.
                    adTjMap.clear();

                    //刷新成功
                    refreshStatus = 1;
                    // Rescheduling comes after the status is set to 1, so each step of the chain
                    // records its outcome before the next two-minute wait starts.
                    if (isLoop){
                        loopRequestCert(context);
                    }

                }catch (Throwable e){
                    // Any parse, decode or number error ends as status 2, and when looping the
                    // chain continues as with the other failures.
                    e.printStackTrace();

                    LogUtil.d(TAG + "reFreshAdCert Success but Throwable err msg:" + e.getMessage());
                    refreshStatus = 2; //刷新失败
                    if (isLoop){
                        loopRequestCert(context);
                    }
                }
            }

            @Override
            public void onFailure(int flag, Call call, String msg) {
                // Transport failures follow the same rule as refused responses: status 2, an
                // analytics error, and a reschedule only when looping.
                refreshStatus = 2; //刷新失败

                LogUtil.d(TAG + "reFreshAdCert on Fail msg:" + msg);
                errEvent("1","凭证刷新","广告凭证刷新失败 msg:" + msg,"","","");

                if (isLoop){
                    loopRequestCert(context);
                }
            }
        });
    }

    /**
     * 定时请求广告凭证
     */
    private void loopRequestCert(Context context){
        // Posts one looping request to the main looper after REFRESH_TIME. requestAdCert calls
        // this again from its response callback, so each response arms exactly one next request
        // and one chain never sends two requests at once.
        LogUtil.d(TAG + "loopRequestCert");
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestAdCert(context, true);
            }
        }, REFRESH_TIME);
    }

    /**
     * Builds the mediation config from MyCommon and DeviceInfo values: app id, app name, device id
     * as publisher id, and the channel as segment sub-channel, with test mode and debug logging
     * off. Returns null if any builder call throws.
     */
    private static TTAdConfig buildConfig(Context context) {
        UserInfoForSegment userInfoForSegment = new UserInfoForSegment();
        // 代表渠道信息
        userInfoForSegment.setSubChannel(SDKDataUtil.getInstance().getChannel(context));
        TTAdConfig config = null;
        try {
            config = new TTAdConfig.Builder()
                    .appId(MyCommon.getTtMediationAppId(context))
                    .appName(MyCommon.getAppName(context))
                    .openAdnTest(false)
                    .setPublisherDid(DeviceInfo.getInstance().getDeviceId(context))  //用户标识监测
                    .openDebugLog(false)
                    .setUserInfoForSegment(userInfoForSegment)
                    .build();
            // Set only after build() has returned, so a throwing builder leaves sInit false and
            // the next adInit retries the whole initialization.
            sInit = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * 开屏广告预加载
     *
     * @param activity
     * @param uniId
     */
    public void splashPerLoad(Activity activity, String uniId, String codeId) {
        // Splash entries are keyed by both ids, so the same uniId with another codeId is a
        // separate entry, for example "u1_c1" and "u1_c2". Both preload and show must build the
        // key the same way to find each other's entry.
        String key = uniId + "_" + codeId;

        // Any existing entry, whether loading, loaded or failed, blocks another preload. Entries
        // leave the map only through splashShow, a load failure, or a display from the success
        // callback.
        if (mySplashAdMap.containsKey(key)) {
            LogUtil.d("已经加载过当前闪屏");
            return;
        }

        // Credential gate: currentTime > certTime means the stamp of the last request is past the
        // credential's validity. Status 0 retries this whole call in 500 ms, status 2 drops the
        // preload without a report, and status 1 means the last good credential has run out, so a
        // one-off refresh starts and the call is retried. Example: certTime 5000, currentTime
        // 6000, status 1; requestAdCert sets status 0 and a new stamp, the retries poll, and once
        // a certTime above the stamp comes back, the call goes on.
        if (currentTime > certTime) {
            if (refreshStatus == 0){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashPerLoad(activity,  uniId,  codeId);
                    }
                }, 500);
                return;
            }else if (refreshStatus == 2){
                return;
            }else {
                requestAdCert(activity, false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashPerLoad(activity,  uniId,  codeId);
                    }
                }, 500);
                return;
            }
        }

        // A blocked uniId is reported to analytics once per call and never loaded. The match is
        // exact text against every entry of the last limits list.
        for (int i = 0; i < limitsAry.length(); i++) {
            if (limitsAry.optString(i).equals(uniId)) {
                errEvent("1","开屏","广告位异常限制","request","",uniId);
                return;
            }
        }

        // Only reached with a usable credential and an unblocked uniId. The returned entity is not
        // needed here because a preload never sets the showed flag.
        doLoadSplash(activity, uniId, codeId, key);
    }

    /**
     * One field for all splash units. Each splashShow overwrites it, and the load callbacks, the
     * 5-second watchdog and onActivityResult all report to whichever callback was set last.
     */
    private WSDKCallback mSplashCallback;

    /**
     * Shows the splash for uniId/codeId, reusing a preloaded entry when there is one. Failures are
     * answered at once with ret 0 and flag 0. A successful display is answered later, through
     * onActivityResult, after SDKSplashActivity finishes.
     */
    public void splashShow(Activity activity, String uniId, String codeId, WSDKCallback callback) {
        LogUtil.d(TAG + "splash splashShow start");

        mSplashCallback = callback;
        String key = uniId + "_" + codeId;

        // Same credential gate as splashPerLoad, except that a failed refresh is answered on the
        // callback and the cached entry is discarded, so the next call after a good refresh loads
        // anew.
        if (currentTime > certTime) {
            if (refreshStatus == 0){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashShow(activity, uniId, codeId,callback);
                    }
                }, 500);
                return;
            }else if(refreshStatus == 2){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret",0);
                    jsonObject.put("msg","广告凭证刷新失败");
                    LogUtil.d(TAG + "splashShow jsonObject:" + jsonObject);
                    callback.onFinished(0, jsonObject);
                }catch (Throwable e){
                    e.printStackTrace();
                }

                mySplashAdMap.remove(key);
                return;
            }else{
                requestAdCert(activity, false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashShow(activity, uniId, codeId,callback);
                    }
                }, 500);
                return;
            }
        }

        // A blocked unit is reported to both analytics and the callback. Any cached entry for the
        // key stays where it is.
        for (int i = 0; i < limitsAry.length(); i++) {
            if (limitsAry.optString(i).equals(uniId)) {
                errEvent("1","开屏","广告位异常限制","request","",uniId);

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret",0);
                    jsonObject.put("msg","广告位异常限制");
                    LogUtil.d(TAG + "splashShow jsonObject:" + jsonObject);
                    callback.onFinished(0, jsonObject);
                }catch (Throwable e){
                    e.printStackTrace();
                }

                return;
            }
        }

        LogUtil.d(TAG + "splash splashShow start check end");

        try {
            // Counted as a show attempt before it is known whether anything can be displayed.
            AnalyticsUtils.getInstance().adButtonClick("开屏广告", "开屏", "开屏",new HashMap<>());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // No entry: start a load and flag it as showed, so onSplashAdLoadSuccess opens the splash
        // activity as soon as the ad arrives, and the load callbacks or the watchdog report
        // failures to mSplashCallback.
        if (!mySplashAdMap.containsKey(key)){
            //重新加载
            MySplashAd mySplashAd = doLoadSplash(activity, uniId, codeId, key);
            mySplashAd.setShowed(true);
        }else {
            MySplashAd mySplashAd = mySplashAdMap.get(key);
            if (mySplashAd != null){
                if (mySplashAd.getMyTTSplashAd() != null){
                    int state = mySplashAd.getState();
                    // State 1: hand the entity to SDKSplashActivity through its static field,
                    // launch it with request code 110001 (the code onActivityResult checks) and no
                    // transition animation, then drop the entry so the next show loads a new ad.
                    if (state == 1){
                        //加载完成 展示广告
                        Intent intent = new Intent(activity, SDKSplashActivity.class);
                        SDKSplashActivity.mySplashAd = mySplashAd;
                        activity.startActivityForResult(intent, 110001);
                        activity.overridePendingTransition(0,0);
                        mySplashAdMap.remove(key);
                    }else if (state == 2){
                        //加载失败
                        try {
                            // A failed entry is answered with the stored SDK message and removed,
                            // so the following call starts a new load.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ret",0);
                            jsonObject.put("msg",mySplashAd.getMsg());
                            callback.onFinished(0, jsonObject);
                        }catch (Throwable e){
                            e.printStackTrace();
                        }

                        mySplashAdMap.remove(key);
                    }else if(state == 0){
                        //加载中
                        mySplashAd.setShowed(true);
                    }
                }else {
                    // The ad object is attached only in onSplashAdLoadSuccess, so an entry without
                    // one is either still loading or was marked failed by the watchdog or the
                    // timeout callback. Both cases end here with a failure answer and removal of
                    // the entry.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ret",0);
                        jsonObject.put("msg","开屏广告加载失败");
                        callback.onFinished(0, jsonObject);
                    }catch (Throwable e){
                        e.printStackTrace();
                    }

                    mySplashAdMap.remove(key);
                }
            }else {
                // A null value under an existing key gets the same failure answer and removal.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret",0);
                    jsonObject.put("msg","开屏广告加载失败");
                    callback.onFinished(0, jsonObject);
                }catch (Throwable e){
                    e.printStackTrace();
                }

                mySplashAdMap.remove(key);
            }
        }
    }

    /**
     * Registers a state-0 entry, starts the SDK load, and arms a 5-second watchdog. The entity is
     * returned right away so a caller can set its showed flag, and the callbacks decide on display
     * or failure reports from that flag.
     */
    private MySplashAd doLoadSplash(Activity activity, String uniId, String codeId, String key){
        MySplashAd mySplashAd = getMySplashAd(uniId, codeId, key, 0, "");

        try {
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("adtype", "1");
            requestMap.put("pname", "开屏");
            requestMap.put("id",mySplashAd.getId());
            AnalyticsUtils.getInstance().requestAd(uniId, "request",requestMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A new SDK splash object is created for each load and attached to the entity only on
        // success.
        TTSplashAd myTTSplashAd = new TTSplashAd(activity, uniId);

        // Every splash asks for a 1080x1920 image size, whatever the screen.
        AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                .setImageAdSize(1080, 1920);

        // Both parts of the key are used: uniId goes into the TTSplashAd constructor and codeId
        // into the network request info, together with the mediation app id.
        PangleNetworkRequestInfo pangleNetworkRequestInfo = new PangleNetworkRequestInfo(MyCommon.getTtMediationAppId(activity), codeId); //穿山甲的配置，如Appid、广告位id等信息
        myTTSplashAd.loadAd(adSlotBuilder.build(), pangleNetworkRequestInfo, new TTSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadFail(AdError adError) {
                LogUtil.d(TAG + "splash load Fail:" + adError.toString());

                // The entry is marked failed and then removed from the map, so a later splashShow
                // starts a new load. The callback is answered only when a show was waiting for
                // this load.
                mySplashAd.setState(2);
                mySplashAd.setMsg(adError.message);

                try {
                    HashMap<String, Object> errMap = new HashMap<>();
                    errMap.put("adtype", "1");
                    errMap.put("pname", "开屏");
                    errMap.put("msg", adError.message);
                    errMap.put("event", "request");
                    errMap.put("id", mySplashAd.getId());
                    AnalyticsUtils.getInstance().adErr(uniId, "err", errMap);
                    mySplashAdMap.remove(key);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (mySplashAd.isShowed() && mSplashCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ret", 0);
                        jsonObject.put("msg", adError.toString());

                        mSplashCallback.onFinished(0, jsonObject);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSplashAdLoadSuccess() {
                LogUtil.d(TAG + "splash load onSplashAdLoadSuccess");

                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("adtype", "1");
                    params.put("pname", "开屏");
                    params.put("id", mySplashAd.getId());
                    AnalyticsUtils.getInstance().stuffAd(codeId, "stuff", params);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // State and ad object are set before the showed check, so a show that arrives
                // after this point takes splashShow's state-1 path instead of the no-ad branch.
                mySplashAd.setState(1);
                mySplashAd.setMyTTSplashAd(myTTSplashAd);

                // A waiting show opens the splash activity right away and removes the entry, the
                // same way as splashShow's state-1 branch.
                if (mySplashAd.isShowed()) {
                    //加载完成 展示广告
                    Intent intent = new Intent(activity, SDKSplashActivity.class);
                    SDKSplashActivity.mySplashAd = mySplashAd;
                    activity.startActivityForResult(intent, 110001);
                    activity.overridePendingTransition(0, 0);
                    mySplashAdMap.remove(key);
                }
            }

            @Override
            public void onAdLoadTimeout() {
                // Unlike the load-fail path, this one keeps the entry in the map, marked failed. A
                // later splashShow finds it without an ad object and answers the failure itself.
                LogUtil.d(TAG + "splash load onAdLoadTimeout");

                try {
                    HashMap<String, Object> errMap = new HashMap<>();
                    errMap.put("adtype", "1");
                    errMap.put("pname", "开屏");
                    errMap.put("msg", "闪屏加载超时");
                    errMap.put("event", "request");
                    AnalyticsUtils.getInstance().adErr(uniId, "err", errMap);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                mySplashAd.setState(2);
                mySplashAd.setMsg("广告加载超时");

                // The stored timeout message goes to the callback only when a show is waiting.
                if (mySplashAd.isShowed() && mSplashCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ret", 0);
                        jsonObject.put("msg", mySplashAd.getMsg());

                        mSplashCallback.onFinished(0, jsonObject);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 3000);

        //5秒后仍在加载中，上报异常并重新走展示流程
        Handler handler = new Handler();
        // Runs after 5 s on the looper of the calling thread. It acts only if the entry is still
        // in state 0 and a splash callback is registered. It then switches to the UI thread,
        // reports the missing callback, marks the entry failed and not showed, and re-enters
        // splashShow.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mySplashAd.getState() == 0) {
                    if (null != mSplashCallback) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    HashMap<String, Object> errMap = new HashMap<>();
                                    errMap.put("adtype", "1");
                                    errMap.put("pname", "开屏");
                                    errMap.put("msg", "超过闪屏加载超时时间仍没回调");
                                    errMap.put("event", "request");
                                    errMap.put("id", mySplashAd.getId());
                                    AnalyticsUtils.getInstance().adErr(uniId, "err", errMap);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                                mySplashAd.setState(2);
                                mySplashAd.setShowed(false);
                                // The entry is still in the map with no ad attached, so once the
                                // gate passes, this re-entry ends in splashShow's no-ad branch,
                                // which answers the callback and removes the entry.
                                splashShow(activity,  uniId,  codeId, mSplashCallback);
                            }
                        });
                    }
                }
            }
        }, 5 * 1000);

       return mySplashAd;
    }

    /**
     * Creates the entity and registers it under key, replacing any previous one. The id is
     * startTime plus the incremented shared counter; for example, a counter at 4 becomes 5 and the
     * id ends in _5.
     */
    private MySplashAd getMySplashAd(String uniId, String codeId, String key, int state, String msg){
        adAtomicId.getAndIncrement();
        LogUtil.d(TAG + "adAtomicId:" + adAtomicId.get());
        LogUtil.d(TAG + "System.currentTimeMillis():" + WZSdkManager.startTime);

        MySplashAd mySplashAd = new MySplashAd();
        mySplashAd.setId(WZSdkManager.startTime + "_" + adAtomicId.get());
        mySplashAd.setState(state);
        mySplashAd.setUniId(uniId);
        mySplashAd.setCodeId(codeId);
        mySplashAd.setKey(key);
        mySplashAd.setMsg(msg);
        mySplashAdMap.put(key, mySplashAd);
        return mySplashAd;
    }

    /**
     * 激励广告预加载
     * @param activity
     * @param pname
     * @param adUnitId
     */
    public void rewardAdPerload(Activity activity, String pname, String adUnitId) {
         // An existing entry stops the preload, but if its load time is at least REWARD_TIME_OUT
         // old, a fresh load replaces it. Example: loaded at 1000, checked at 1700, 700 >= 600, so
         // it reloads. The age is checked whatever the entry's state is.
         if (myRewardAdMap.containsKey(adUnitId)) {
             LogUtil.d("已经加载过当前 激励视频");

             MyRewardAd myRewardInfo = myRewardAdMap.get(adUnitId);
             if (null != myRewardInfo) {
                 long cacheTime = myRewardInfo.getLoadTime();
                 long currentTime = TimeUtil.unixTime();
                 long disTime = currentTime - cacheTime;
                 LogUtil.d(TAG + "已经加载过激励视频 没使用的间隔时间为:" + disTime);
                 if (disTime >= REWARD_TIME_OUT) {
                     LogUtil.d(TAG + "已超时 开始重新加载 激励视频");
                     // doLoadRewardAd overwrites the map entry, so the old entity is simply
                     // dropped. This reload happens before the credential gate and the limits
                     // check below.
                     doLoadRewardAd(activity, pname, adUnitId, adUnitId);
                 }
             }
             return;
         }

        // Same gate as for the splash preload: poll while a refresh is in flight, give up without
        // a report on failure, start a one-off refresh when the credential has run out.
        if (currentTime > certTime) {
            if (refreshStatus == 0){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardAdPerload(activity, pname, adUnitId);
                    }
                }, 500);
                return;
            }else if(refreshStatus == 2){
                return;
            }else{
                requestAdCert(activity, false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardAdPerload(activity, pname, adUnitId);
                    }
                }, 500);
                return;
            }
        }

        for (int i = 0; i < limitsAry.length(); i++) {
            if (limitsAry.optString(i).equals(adUnitId)) {
                errEvent("6",pname,"广告位异常限制","request","",adUnitId);
                return;
            }
        }
        doLoadRewardAd(activity, pname, adUnitId, adUnitId);
    }

    /**
     * Registers a state-0 entry under key and starts the load. The returned entity lets
     * rewardAdShow flag it for display. A load that was flagged shows straight from
     * onRewardVideoAdLoad, with listeners that answer through mRewardCallback.
     */
    private MyRewardAd doLoadRewardAd(Activity activity, String pname, String adUnitId, String key){
        MyRewardAd myRewardAd = getMyRewardAd(pname, adUnitId, key, 0, "");

        try {
            LogUtil.d(TAG + "start doLoadRewardAd");
            // 1:竖屏 2:横屏
            int orientation = DeviceInfo.isLandscape(activity) ? 2 : 1;
            TTRewardAd ttRewardAd = new TTRewardAd(activity, adUnitId);
            TTVideoOption videoOption = new TTVideoOption.Builder()
                    .setMuted(false)
                    .setAdmobAppVolume(1)
                    .build();
            // The user id comes from WZSdkManager data and falls back to an empty string when
            // missing.
            String uid = "";
            if (WZSdkManager.getInstance().getData().get("uid") != null) {
                uid = WZSdkManager.getInstance().getData().get("uid").toString();
            }

            AdSlot.Builder rewardBuilder = new AdSlot.Builder()
                    .setTTVideoOption(videoOption)
                    .setRewardAmount(1)
                    .setUserID(uid)
                    .setAdStyleType(1)
                    .setOrientation(orientation);

            try {
                HashMap<String, Object> requestMap = new HashMap<>();
                requestMap.put("adtype", "6");
                requestMap.put("pname", pname);
                requestMap.put("id",myRewardAd.getId());
                AnalyticsUtils.getInstance().requestAd(adUnitId, "request",requestMap);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Reward amount 1, the user id and the screen orientation are fixed into the slot at
            // load time, so rotating the screen later does not change an already loaded ad.
            ttRewardAd.loadRewardAd(rewardBuilder.build(), new TTRewardedAdLoadCallback() { //加载广告
                @Override
                public void onRewardVideoLoadFail(AdError adError) {
                    try {
                        HashMap<String, Object> errMap = new HashMap<>();
                        errMap.put("adtype", "6");
                        errMap.put("pname", pname);
                        errMap.put("msg",adError.toString());
                        errMap.put("event", "request");
                        errMap.put("id",myRewardAd.getId());
                        AnalyticsUtils.getInstance().adErr(adUnitId, "err", errMap);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // A failed load is answered and removed only when a show is waiting. Otherwise
                    // the failed entry stays, so the next rewardAdShow answers it through its
                    // state-2 branch and then clears it.
                    myRewardAd.setState(2);
                    myRewardAd.setMsg(adError.message);

                    if (myRewardAd.isShowed() && mRewardCallback != null){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("ret",0);
                            jsonObject.put("msg",myRewardAd.getMsg());
                        }catch (Throwable e){
                            e.printStackTrace();
                        }

                        mRewardCallback.onFinished(0,jsonObject);
                        myRewardAdMap.remove(myRewardAd.getKey());
                    }
                }

                //视频资源缓存完成回调
                @Override
                public void onRewardVideoCached() {
                    // Both this callback and onRewardVideoAdLoad set state 1, but only the load
                    // callback stores the ad object that the show paths read.
                    myRewardAd.setState(1);
                }

                //广告素材加载完成回调
                @Override
                public void onRewardVideoAdLoad() {
                    // Ad object stored together with the state, so a show arriving after this
                    // point can display it without another load.
                    myRewardAd.setState(1);
                    myRewardAd.setRewardAd(ttRewardAd);

                    try {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("adtype", "6");
                        params.put("pname", pname);
                        params.put("id",myRewardAd.getId());
                        AnalyticsUtils.getInstance().stuffAd(adUnitId, "stuff", params);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // Shown at once only when a caller flagged this load and the ad reports ready.
                    // Otherwise the entry stays in state 1 with the ad attached for a later
                    // rewardAdShow.
                    if (myRewardAd.isShowed()) {
                        if (myRewardAd.getRewardAd().isReady()){
                            myRewardAd.getRewardAd().showRewardAd(activity, new TTRewardedAdListener() {
                                @Override
                                public void onRewardedAdShow() {
                                    TTAnalytics.getInstance().onEventPurchase(); //打点接口
                                    // The view report carries the serving network's rit id, eCPM
                                    // (through getEcpm) and platform id, read from the live ad at
                                    // show time.
                                    try {
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("adtype", "6");
                                        params.put("pname", pname);
                                        params.put("rcode", myRewardAd.getRewardAd().getAdNetworkRitId()); // 穿山甲激励视频获得rit方法;
                                        params.put("recpm", getEcpm(myRewardAd.getRewardAd().getPreEcpm())); //穿山甲激励视频获取ecmp方法;
                                        params.put("runion", myRewardAd.getRewardAd().getAdNetworkPlatformId() + ""); //穿山甲激励视频获取联盟平台方法;
                                        params.put("id",myRewardAd.getId());
                                        AnalyticsUtils.getInstance().adShow("激励", "激励", "激励", myRewardAd.getUniId(), "view", params);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }

                                    //展示统计
                                    try {
                                        // Read, change, write of the unit's counters. With no
                                        // entry, V starts at 1; otherwise the stored JSON is
                                        // parsed back with Gson and V grows by one, for example 2
                                        // becomes 3. T is set to "6" each time, so the ad kind
                                        // that last touched a unit id decides its type code.
                                        AdTjEntity adTjEntity;
                                        if (!adTjMap.containsKey(myRewardAd.getUniId())){
                                            adTjEntity = new AdTjEntity();
                                            adTjEntity.setV(1);
                                        }else {
                                            String adTjStr = String.valueOf(adTjMap.get(myRewardAd.getUniId()));
                                            adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                            adTjEntity.setV(adTjEntity.getV() + 1);
                                        }
                                        adTjEntity.setT("6");
                                        String adTjStr = gson.toJson(adTjEntity);
                                        adTjMap.put(myRewardAd.getUniId() ,new JSONObject(adTjStr));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onRewardClick() {
                                    try {
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("adtype", "6");
                                        params.put("pname", pname);
                                        params.put("rcode", myRewardAd.getRewardAd().getAdNetworkRitId()); // 穿山甲激励视频获得rit方法
                                        params.put("id",myRewardAd.getId());
                                        AnalyticsUtils.getInstance().adShow("激励", "激励", "激励", myRewardAd.getUniId(), "click", params);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }

                                    //点击统计
                                    try {
                                        // Same round trip for clicks: C starts at 1 or grows by
                                        // one, and T is set to "6" again.
                                        AdTjEntity adTjEntity;
                                        if (!adTjMap.containsKey(myRewardAd.getUniId())){
                                            adTjEntity = new AdTjEntity();
                                            adTjEntity.setC(1);
                                        }else {
                                            String adTjStr = String.valueOf(adTjMap.get(myRewardAd.getUniId()));
                                            adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                            adTjEntity.setC(adTjEntity.getC() + 1);
                                        }
                                        adTjEntity.setT("6");
                                        String adTjStr = gson.toJson(adTjEntity);
                                        adTjMap.put(myRewardAd.getUniId(),new JSONObject(adTjStr));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                //视频播放关闭回调
                                @Override
                                public void onRewardedAdClosed() {
                                    LogUtil.d(TAG + "onRewardedAdClosed");
                                    // Closing goes through rewardedAdClosed, which may ask the
                                    // server to verify the reward before answering the caller.
                                    rewardedAdClosed(activity, myRewardAd, key, pname);
                                }

                                @Override
                                public void onVideoComplete() {
                                }

                                @Override
                                public void onVideoError() {
                                    // A playback error is answered with ret 0 and flag 0 through
                                    // mRewardCallback, and the entry is dropped so the next show
                                    // loads again.
                                    try {
                                        HashMap<String, Object> errMap = new HashMap<>();
                                        errMap.put("adtype", "6");
                                        errMap.put("pname", pname);
                                        errMap.put("event", "view");
                                        errMap.put("msg", "激励视频播放error回调");
                                        errMap.put("id",myRewardAd.getId());
                                        AnalyticsUtils.getInstance().adErr(adUnitId, "err", errMap);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    myRewardAd.setMsg("视频播放失败");
                                    myRewardAd.setVideoState(0);
                                    if (mRewardCallback != null){
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("ret",myRewardAd.getVideoState());
                                            jsonObject.put("msg",myRewardAd.getMsg());
                                        }catch (Throwable e){
                                            e.printStackTrace();
                                        }

                                        mRewardCallback.onFinished(0,jsonObject);
                                    }

                                    myRewardAdMap.remove(key);
                                }

                                @Override
                                public void onRewardVerify(RewardItem rewardItem) {
                                    // Reward granted. videoState 1 is the value rewardedAdClosed
                                    // checks to decide whether to ask for server verification.
                                    myRewardAd.setMsg("领取奖励");
                                    myRewardAd.setVideoState(1);
                                }

                                //视频播放跳过回调
                                @Override
                                public void onSkippedVideo() {
                                    int videoState = myRewardAd.getVideoState();
                                    LogUtil.d(TAG + "激励视频跳过时的状态:" + videoState);
                                    // A skip only counts when no reward was granted: after
                                    // onRewardVerify set 1, a later skip leaves it at 1, and a
                                    // state of 3 is kept as well. Otherwise the state becomes 2.
                                    if (videoState != 1 && videoState != 3){
                                        myRewardAd.setMsg("跳过");
                                        myRewardAd.setVideoState(2);
                                    }
                                }
                            });
                            // Network metadata is copied onto the entity after showRewardAd
                            // returns. rewardedAdClosed puts these values into the final result as
                            // runion, rcode and recpm.
                            myRewardAd.setRunion(myRewardAd.getRewardAd().getAdNetworkPlatformId() + "");
                            myRewardAd.setRcode(myRewardAd.getRewardAd().getAdNetworkRitId());
                            myRewardAd.setRecpm(getEcpm(myRewardAd.getRewardAd().getPreEcpm()));
                        }
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return myRewardAd;
    }

    /**
     * Also records the load time in TimeUtil.unixTime units. This stamp is what the
     * REWARD_TIME_OUT checks subtract from, and a reload always writes a new one.
     */
    private MyRewardAd getMyRewardAd(String pname, String adUnitId, String key, int state, String msg){
        adAtomicId.getAndIncrement();

        MyRewardAd myRewardAd = new MyRewardAd();
        myRewardAd.setState(state);
        myRewardAd.setMsg(msg);
        myRewardAd.setPname(pname);
        myRewardAd.setId(WZSdkManager.startTime + "_" + adAtomicId.get());
        myRewardAd.setUniId(adUnitId);
        myRewardAd.setKey(key);
        myRewardAd.setLoadTime(TimeUtil.unixTime());
        myRewardAdMap.put(key, myRewardAd);

        return myRewardAd;
    }

    /**
     * Last callback stored by rewardAdShow. The listeners created at load time and
     * rewardedAdClosed answer through it, so shows of different units that overlap in time share
     * one receiver.
     */
    private WSDKCallback mRewardCallback;

    /**
     * Turns the SDK's eCPM string into the whole-number string that analytics and results carry.
     */
    private String getEcpm(String ecpmStr){
        int ecpm = 0;
        try {
            ecpm = (int) Float.parseFloat(ecpmStr);

            // Only positive values are divided, and the integer division by 100 drops the
            // remainder. For example, "1234.5" becomes 1234 and then "12", "99" becomes "0", and
            // "-5" stays "-5".
            if (ecpm > 0) {
                ecpm = ecpm / 100;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return ecpm + "";
    }

    /**
     * 激励关闭回调
     * @param activity
     * @param myRewardAd
     * @param key
     * @param pname
     */
    private void rewardedAdClosed(Activity activity, MyRewardAd myRewardAd, String key, String pname){
        // Builds the final reward result. The reward option must be exactly "true" to turn on
        // server verification. In that case, when videoState is 1, the answer waits for
        // AdUtils.rewardAdVerify. In every other case the local state goes back at once with flag
        // 1. Entry removal and the end report happen right away in both cases.
        String rewardOption = MyCommon.getRewardOption(activity);

        boolean isSsv = rewardOption.equals("true");
        if (isSsv){
            if (myRewardAd.getVideoState() == 1){
                // The entity is handed over whole, including the options stored by the options
                // overload of rewardAdShow, with "1" as the second argument.
                AdUtils.getInstance().rewardAdVerify(activity, myRewardAd, "1", new WSDKCallback() {
                    @Override
                    public void onFinished(int flag, JSONObject jsonObject) {
                        JSONObject resultObject = new JSONObject();
                        try {
                            resultObject.put("ret",jsonObject.optInt("ret"));
                            resultObject.put("msg",jsonObject.optString("msg"));
                            resultObject.put("runion",myRewardAd.getRunion());
                            resultObject.put("rcode",myRewardAd.getRcode());
                            resultObject.put("recpm",myRewardAd.getRecpm());
                            // Server content is passed on only when the verification call reports
                            // flag 1. The network metadata is added from the entity in both cases.
                            if (flag == 1){
                                resultObject.put("content",jsonObject.optString("content"));
                            }
                            // The outer flag here is the server's ret, not a fixed value, so the
                            // flag and ret always match on this path.
                            mRewardCallback.onFinished(jsonObject.optInt("ret"), resultObject);
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                // Not rewarded while server verification is on: the local state answers at once.
                // For example, a skipped video gives ret 2 with the skip message and the network
                // metadata.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ret",myRewardAd.getVideoState());
                    jsonObject.put("msg",myRewardAd.getMsg());
                    jsonObject.put("runion",myRewardAd.getRunion());
                    jsonObject.put("rcode",myRewardAd.getRcode());
                    jsonObject.put("recpm",myRewardAd.getRecpm());
                }catch (Throwable e){
                    e.printStackTrace();
                }
                mRewardCallback.onFinished(1, jsonObject);
            }
        }else {
            // Without server verification the local result is sent whenever a callback is set,
            // with runion and recpm turned into strings.
            if (mRewardCallback != null){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ret",myRewardAd.getVideoState());
                    jsonObject.put("msg",myRewardAd.getMsg());
                    jsonObject.put("runion",myRewardAd.getRunion() + "");
                    jsonObject.put("rcode",myRewardAd.getRcode());
                    jsonObject.put("recpm",myRewardAd.getRecpm() + "");
                }catch (Throwable e){
                    e.printStackTrace();
                }
                mRewardCallback.onFinished(1, jsonObject);
            }
        }
        // Removed right away, even while a verification request may still be pending, so a new
        // show can start a fresh load without waiting for the server.
        myRewardAdMap.remove(key);
        try {
            AnalyticsUtils.getInstance().adEnd("激励视频", pname, pname, "成功", new HashMap<>());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示激励视频
     * @param activity
     * @param pname
     * @param adUnitId
     * @param callback
     */
    public void rewardAdShow(Activity activity, String pname, String adUnitId, String options, WSDKCallback callback){
        // Show with options. The credential gate and limits check run first, and their failures
        // answer ret 0 with flag 2 and discard the cached entry. An empty options string then
        // passes to the four-argument overload, whose handler for closing an already loaded ad
        // answers directly and does not call rewardedAdClosed.
        if (currentTime > certTime) {
            if (refreshStatus == 0){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardAdShow(activity, pname, adUnitId,options,callback);
                    }
                }, 500);
                return;
            }else if (refreshStatus == 2){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ret",0);
                    jsonObject.put("msg","广告凭证刷新失败");
                }catch (Throwable e){
                    e.printStackTrace();
                }

                callback.onFinished(2,jsonObject);
                myRewardAdMap.remove(adUnitId);
                return;
            }else {
                requestAdCert(activity, false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardAdShow(activity, pname, adUnitId,options, callback);
                    }
                }, 500);
                return;
            }
        }

        for (int i = 0; i < limitsAry.length(); i++) {
            if (limitsAry.optString(i).equals(adUnitId)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ret",0);
                    jsonObject.put("msg","广告位异常限制");
                }catch (Throwable e){
                    e.printStackTrace();
                }

                callback.onFinished(2,jsonObject);
                myRewardAdMap.remove(adUnitId);

                errEvent("6",pname,"广告位异常限制","request","",adUnitId);
                return;
            }
        }

        // Empty options: the other overload takes over and runs the gate and limits check a second
        // time before showing.
        if (TextUtils.isEmpty(options)){
            rewardAdShow(activity, pname, adUnitId, callback);
            return;
        }

        try {
            AnalyticsUtils.getInstance().adButtonClick("激励视频", pname, pname, new HashMap<>());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Stored before any load starts, so the listeners built inside doLoadRewardAd answer
        // through this call's callback.
        mRewardCallback = callback;
        if (!myRewardAdMap.containsKey(adUnitId)) {
            //重新加载
            MyRewardAd myRewardAd = doLoadRewardAd(activity, pname, adUnitId, adUnitId);
            // Options go onto the entity, which rewardedAdClosed hands to AdUtils.rewardAdVerify.
            myRewardAd.setOptions(options);
            myRewardAd.setShowed(true);
        }else {
            MyRewardAd myRewardAd = myRewardAdMap.get(adUnitId);
            if (null != myRewardAd) {
                myRewardAd.setOptions(options);
                int state = myRewardAd.getState();
                if (state == 1) {
                    //加载完成 展示广告
                    TTRewardAd rewardAd = myRewardAd.getRewardAd();
                    // A loaded ad older than REWARD_TIME_OUT is not shown. A new load replaces it
                    // and is flagged to show on arrival. Example: loaded at 100, shown at 750, 650
                    // >= 600.
                    long cacheTime = myRewardAd.getLoadTime();

                    long currentTime = TimeUtil.unixTime();
                    long disTime = currentTime - cacheTime;
                    if (disTime >= REWARD_TIME_OUT){
                        doLoadRewardAd(activity, pname, adUnitId, adUnitId).setShowed(true);
                        return;
                    }

                    // Shown only when the stored ad reports ready. A missing or not-ready ad
                    // triggers a reload flagged for display instead of a failure answer.
                    if (null != rewardAd && rewardAd.isReady()){
                        try {
                            myRewardAd.getRewardAd().showRewardAd(activity, new TTRewardedAdListener() {
                                @Override
                                public void onRewardedAdShow() {
                                    TTAnalytics.getInstance().onEventPurchase(); //打点接口
                                    try {
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("adtype", "6");
                                        params.put("pname", pname);
                                        params.put("rcode", myRewardAd.getRewardAd().getAdNetworkRitId()); // 穿山甲激励视频获得rit方法
                                        params.put("runion",myRewardAd.getRewardAd().getAdNetworkPlatformId() + ""); //穿山甲激励视频获取联盟平台方法
                                        params.put("recpm",getEcpm(myRewardAd.getRewardAd().getPreEcpm())); //穿山甲激励视频获取ecmp方法
                                        params.put("id",myRewardAd.getId());
                                        AnalyticsUtils.getInstance().adShow("激励", "激励", "激励", myRewardAd.getUniId(), "view", params);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }

                                    //展示统计
                                    try {
                                        AdTjEntity adTjEntity;
                                        if (!adTjMap.containsKey(myRewardAd.getUniId())){
                                            adTjEntity = new AdTjEntity();
                                            adTjEntity.setV(1);
                                        }else {
                                            String adTjStr = String.valueOf(adTjMap.get(myRewardAd.getUniId()));
                                            adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                            adTjEntity.setV(adTjEntity.getV() + 1);
                                        }
                                        adTjEntity.setT("6");
                                        String adTjStr = gson.toJson(adTjEntity);
                                        adTjMap.put(myRewardAd.getUniId() ,new JSONObject(adTjStr));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onRewardClick() {
                                    try {
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("adtype", "6");
                                        params.put("pname", pname);
                                        params.put("rcode", myRewardAd.getRewardAd().getAdNetworkRitId()); // 穿山甲激励视频获得rit方法
                                        params.put("id",myRewardAd.getId());
                                        AnalyticsUtils.getInstance().adShow("激励", "激励", "激励", myRewardAd.getUniId(), "click", params);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }

                                    //点击统计
                                    try {
                                        AdTjEntity adTjEntity;
                                        if (!adTjMap.containsKey(myRewardAd.getUniId())){
                                            adTjEntity = new AdTjEntity();
                                            adTjEntity.setC(1);
                                        }else {
                                            String adTjStr = String.valueOf(adTjMap.get(myRewardAd.getUniId()));
                                            adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                            adTjEntity.setC(adTjEntity.getC() + 1);
                                        }
                                        adTjEntity.setT("6");
                                        String adTjStr = gson.toJson(adTjEntity);
                                        adTjMap.put(myRewardAd.getUniId(),new JSONObject(adTjStr));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                //视频播放关闭回调
                                @Override
                                public void onRewardedAdClosed() {
                                    LogUtil.d(TAG + "onRewardedAdClosed");
                                    // Closing an ad that was loaded earlier also goes through
                                    // rewardedAdClosed, so server verification applies on this
                                    // path too.
                                    rewardedAdClosed(activity, myRewardAd, adUnitId, pname);
                                }

                                @Override
                                public void onVideoComplete() {
                                }

                                @Override
                                public void onVideoError() {
                                    try {
                                        HashMap<String, Object> errMap = new HashMap<>();
                                        errMap.put("adtype", "6");
                                        errMap.put("pname", pname);
                                        errMap.put("event", "view");
                                        errMap.put("msg", "激励视频播放error回调");
                                        errMap.put("id",myRewardAd.getId());
                                        AnalyticsUtils.getInstance().adErr(adUnitId, "err", errMap);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    myRewardAd.setMsg("视频播放失败");
                                    myRewardAd.setVideoState(0);
                                    if (null != callback){
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("ret",myRewardAd.getVideoState());
                                            jsonObject.put("msg",myRewardAd.getMsg());
                                        }catch (Throwable e){
                                            e.printStackTrace();
                                        }
                                        callback.onFinished(0,jsonObject);
                                    }

                                    myRewardAdMap.remove(adUnitId);
                                }

                                @Override
                                public void onRewardVerify(RewardItem rewardItem) {
                                    myRewardAd.setMsg("领取奖励");
                                    myRewardAd.setVideoState(1);
                                }

                                //视频播放跳过回调
                                @Override
                                public void onSkippedVideo() {
                                    int videoState = myRewardAd.getVideoState();
                                    LogUtil.d(TAG + "激励视频跳过时的状态:" + videoState);
                                    if (videoState != 1 && videoState != 3){
                                        myRewardAd.setMsg("跳过");
                                        myRewardAd.setVideoState(2);
                                    }
                                }
                            });
                        }catch (Throwable e){
                            // If showRewardAd throws, the message goes to analytics, the callback
                            // gets the entity's current videoState and message with flag 0, and
                            // the entry is removed. The metadata lines below still run after the
                            // catch.
                            e.printStackTrace();

                            try {
                                HashMap<String, Object> errMap = new HashMap<>();
                                errMap.put("adtype", "6");
                                errMap.put("pname", pname);
                                errMap.put("event", "view");
                                errMap.put("msg", "激励视频播放error回调 msg:" + e.getMessage());
                                errMap.put("id",myRewardAd.getId());
                                AnalyticsUtils.getInstance().adErr(adUnitId, "err", errMap);
                            } catch (Throwable ex) {
                                e.printStackTrace();
                            }
                            if (null != callback){
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("ret",myRewardAd.getVideoState());
                                    jsonObject.put("msg",myRewardAd.getMsg());
                                }catch (Throwable ex){
                                    ex.printStackTrace();
                                }
                                callback.onFinished(0,jsonObject);
                            }

                            myRewardAdMap.remove(adUnitId);
                        }

                        // Metadata is copied after the show attempt, also after a caught failure,
                        // while the ad object is still held by this entity.
                        myRewardAd.setRunion(myRewardAd.getRewardAd().getAdNetworkPlatformId() + "");
                        myRewardAd.setRcode(myRewardAd.getRewardAd().getAdNetworkRitId());
                        myRewardAd.setRecpm(getEcpm(myRewardAd.getRewardAd().getPreEcpm()));
                    }else {
                        //未准备好 重新加载
                        doLoadRewardAd(activity, pname, adUnitId, adUnitId).setShowed(true);
                    }
                } else if(state == 2){
                    // A failed preload answers with flag 2 and the stored SDK message, then is
                    // removed so the next call reloads.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ret", 0);
                        jsonObject.put("msg",myRewardAd.getMsg());
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                    callback.onFinished(2, jsonObject);

                    myRewardAdMap.remove(adUnitId);
                }else if(state == 0){
                    // Still loading: only the flag is set. onRewardVideoAdLoad shows the ad and
                    // answers through mRewardCallback, which now holds this call's callback.
                    myRewardAd.setShowed(true);
                }
            }
        }
    }

    /**
     * Same flow as the options overload, without storing options. The difference is closing an
     * already loaded ad: its listener answers the caller directly with videoState, message and
     * network data, and reports the end as closed. Loads started here still close through
     * rewardedAdClosed via doLoadRewardAd's listener.
     */
    public void rewardAdShow(Activity activity, String pname, String adUnitId, WSDKCallback callback){
        if (currentTime > certTime) {
            if (refreshStatus == 0){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardAdShow(activity, pname, adUnitId, callback);
                    }
                }, 500);
                return;
            }else if (refreshStatus == 2){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ret",0);
                    jsonObject.put("msg","广告凭证刷新失败");
                }catch (Throwable e){
                    e.printStackTrace();
                }

                callback.onFinished(2,jsonObject);
                myRewardAdMap.remove(adUnitId);
                return;
            }else {
                requestAdCert(activity, false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardAdShow(activity, pname, adUnitId, callback);
                    }
                }, 500);
                return;
            }
        }

        for (int i = 0; i < limitsAry.length(); i++) {
            if (limitsAry.optString(i).equals(adUnitId)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ret",0);
                    jsonObject.put("msg","广告位异常限制");
                }catch (Throwable e){
                    e.printStackTrace();
                }

                callback.onFinished(2,jsonObject);
                myRewardAdMap.remove(adUnitId);

                errEvent("6",pname,"广告位异常限制","request","",adUnitId);
                return;
            }
        }

        try {
            AnalyticsUtils.getInstance().adButtonClick("激励视频", pname, pname, new HashMap<>());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Stored before loading for the same reason as in the options overload: flagged loads
        // answer through this field.
        mRewardCallback = callback;
        if (!myRewardAdMap.containsKey(adUnitId)) {
            //重新加载
            MyRewardAd myRewardAd = doLoadRewardAd(activity, pname, adUnitId, adUnitId);
            myRewardAd.setShowed(true);
        }else {
            MyRewardAd myRewardAd = myRewardAdMap.get(adUnitId);
            if (null != myRewardAd) {
                int state = myRewardAd.getState();
                if (state == 1) {
                    //加载完成 展示广告
                    TTRewardAd rewardAd = myRewardAd.getRewardAd();
                    long cacheTime = myRewardAd.getLoadTime();

                    long currentTime = TimeUtil.unixTime();
                    long disTime = currentTime - cacheTime;
                    if (disTime >= REWARD_TIME_OUT){
                        doLoadRewardAd(activity, pname, adUnitId, adUnitId).setShowed(true);
                        return;
                    }

                    if (null != rewardAd && rewardAd.isReady()){
                        try {
                            myRewardAd.getRewardAd().showRewardAd(activity, new TTRewardedAdListener() {
                                @Override
                                public void onRewardedAdShow() {
                                    TTAnalytics.getInstance().onEventPurchase(); //打点接口
                                    try {
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("adtype", "6");
                                        params.put("pname", pname);
                                        params.put("rcode", myRewardAd.getRewardAd().getAdNetworkRitId()); // 穿山甲激励视频获得rit方法
                                        params.put("runion",myRewardAd.getRewardAd().getAdNetworkPlatformId() + ""); //穿山甲激励视频获取联盟平台方法
                                        params.put("recpm",getEcpm(myRewardAd.getRewardAd().getPreEcpm())); //穿山甲激励视频获取ecmp方法
                                        params.put("id",myRewardAd.getId());
                                        AnalyticsUtils.getInstance().adShow("激励", "激励", "激励", myRewardAd.getUniId(), "view", params);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }

                                    //展示统计
                                    try {
                                        AdTjEntity adTjEntity;
                                        if (!adTjMap.containsKey(myRewardAd.getUniId())){
                                            adTjEntity = new AdTjEntity();
                                            adTjEntity.setV(1);
                                        }else {
                                            String adTjStr = String.valueOf(adTjMap.get(myRewardAd.getUniId()));
                                            adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                            adTjEntity.setV(adTjEntity.getV() + 1);
                                        }
                                        adTjEntity.setT("6");
                                        String adTjStr = gson.toJson(adTjEntity);
                                        adTjMap.put(myRewardAd.getUniId() ,new JSONObject(adTjStr));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onRewardClick() {
                                    try {
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("adtype", "6");
                                        params.put("pname", pname);
                                        params.put("rcode", myRewardAd.getRewardAd().getAdNetworkRitId()); // 穿山甲激励视频获得rit方法
                                        params.put("id",myRewardAd.getId());
                                        AnalyticsUtils.getInstance().adShow("激励", "激励", "激励", myRewardAd.getUniId(), "click", params);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }

                                    //点击统计
                                    try {
                                        AdTjEntity adTjEntity;
                                        if (!adTjMap.containsKey(myRewardAd.getUniId())){
                                            adTjEntity = new AdTjEntity();
                                            adTjEntity.setC(1);
                                        }else {
                                            String adTjStr = String.valueOf(adTjMap.get(myRewardAd.getUniId()));
                                            adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                            adTjEntity.setC(adTjEntity.getC() + 1);
                                        }
                                        adTjEntity.setT("6");
                                        String adTjStr = gson.toJson(adTjEntity);
                                        adTjMap.put(myRewardAd.getUniId(),new JSONObject(adTjStr));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                //视频播放关闭回调
                                @Override
                                public void onRewardedAdClosed() {
                                    // Answers with flag 1 and the local videoState (1 rewarded, 2
                                    // skipped, 0 after an error), removes the entry and reports
                                    // the end as closed rather than as success.
                                    LogUtil.d(TAG + "onRewardedAdClosed");
                                    if (null != callback){
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("ret",myRewardAd.getVideoState());
                                            jsonObject.put("msg",myRewardAd.getMsg());
                                            jsonObject.put("runion",myRewardAd.getRunion());
                                            jsonObject.put("rcode",myRewardAd.getRcode());
                                            jsonObject.put("recpm",myRewardAd.getRecpm());

                                        }catch (Throwable e){
                                            e.printStackTrace();
                                        }

                                        callback.onFinished(1,jsonObject);
                                    }

                                    myRewardAdMap.remove(adUnitId);

                                    try {
                                        AnalyticsUtils.getInstance().adEnd("激励视频", pname, pname, "关闭", new HashMap<>());
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onVideoComplete() {
                                }

                                @Override
                                public void onVideoError() {
                                    try {
                                        HashMap<String, Object> errMap = new HashMap<>();
                                        errMap.put("adtype", "6");
                                        errMap.put("pname", pname);
                                        errMap.put("event", "view");
                                        errMap.put("msg", "激励视频播放error回调");
                                        errMap.put("id",myRewardAd.getId());
                                        AnalyticsUtils.getInstance().adErr(adUnitId, "err", errMap);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    myRewardAd.setMsg("视频播放失败");
                                    myRewardAd.setVideoState(0);
                                    if (null != callback){
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("ret",myRewardAd.getVideoState());
                                            jsonObject.put("msg",myRewardAd.getMsg());
                                        }catch (Throwable e){
                                            e.printStackTrace();
                                        }
                                        callback.onFinished(0,jsonObject);
                                    }

                                    myRewardAdMap.remove(adUnitId);
                                }

                                @Override
                                public void onRewardVerify(RewardItem rewardItem) {
                                    LogUtil.d(TAG + "onRewardVerify");
                                    myRewardAd.setMsg("领取奖励");
                                    myRewardAd.setVideoState(1);
                                }

                                //视频播放跳过回调
                                @Override
                                public void onSkippedVideo() {
                                    LogUtil.d(TAG + "onSkippedVideo");
                                    int videoState = myRewardAd.getVideoState();
                                    LogUtil.d(TAG + "激励视频跳过时的状态:" + videoState);
                                    if (videoState != 1 && videoState != 3){
                                        myRewardAd.setMsg("跳过");
                                        myRewardAd.setVideoState(2);
                                    }
                                }
                            });
                        }catch (Throwable e){
                            // A throwing show is handled as in the options overload: analytics
                            // error, answer with flag 0, entry removed.
                            e.printStackTrace();

                            try {
                                HashMap<String, Object> errMap = new HashMap<>();
                                errMap.put("adtype", "6");
                                errMap.put("pname", pname);
                                errMap.put("event", "view");
                                errMap.put("msg", "激励视频播放error回调 msg:" + e.getMessage());
                                errMap.put("id",myRewardAd.getId());
                                AnalyticsUtils.getInstance().adErr(adUnitId, "err", errMap);
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                            if (null != callback){
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("ret",myRewardAd.getVideoState());
                                    jsonObject.put("msg",myRewardAd.getMsg());
                                }catch (Throwable ex){
                                    ex.printStackTrace();
                                }
                                callback.onFinished(0,jsonObject);
                            }

                            myRewardAdMap.remove(adUnitId);
                        }

                        myRewardAd.setRunion(myRewardAd.getRewardAd().getAdNetworkPlatformId() + "");
                        myRewardAd.setRcode(myRewardAd.getRewardAd().getAdNetworkRitId());
                        myRewardAd.setRecpm(getEcpm(myRewardAd.getRewardAd().getPreEcpm()));
                    }else {
                        //未准备好 重新加载
                        doLoadRewardAd(activity, pname, adUnitId, adUnitId).setShowed(true);
                    }
                } else if(state == 2){
                    // Failed preload: answered with flag 2 and the stored message, then removed so
                    // the next call loads again.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ret", 0);
                        jsonObject.put("msg",myRewardAd.getMsg());
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                    callback.onFinished(2, jsonObject);

                    myRewardAdMap.remove(adUnitId);
                }else if(state == 0){
                    myRewardAd.setShowed(true);
                }
            }
        }
    }

    /**
     * 全屏广告预加载
     * @param activity
     * @param pname
     * @param adUnitId
     */
    public void fullVideoAdPreload(Activity activity, String pname, String adUnitId) {
        // Any existing entry blocks another preload. There is no age check here, unlike rewarded
        // ads, so a loaded full-screen ad waits until it is shown or fails.
        if (myFullVideoAdMap.containsKey(adUnitId)) {
            LogUtil.d(TAG + "已经加载过这条全屏广告 adUnitId:" + adUnitId + ",pname:" + pname);
            return;
        }

        // Same credential gate as the other preloaders: poll on 0, return without a report on 2,
        // one-off refresh and retry on 1.
        if (currentTime > certTime) {
            if (refreshStatus == 0){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fullVideoAdPreload(activity, pname,adUnitId);
                    }
                }, 500);
                return;
            }else if (refreshStatus == 2){
                return;
            }else {
                requestAdCert(activity, false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fullVideoAdPreload(activity, pname,adUnitId);
                    }
                }, 500);
                return;
            }
        }

        for (int i = 0; i < limitsAry.length(); i++) {
            if (limitsAry.optString(i).equals(adUnitId)) {
                errEvent("3",pname,"广告位异常限制","request","",adUnitId);
                return;
            }
        }

        doLoadFullVideoAd(activity, pname, adUnitId, adUnitId);
    }

    /**
     * Registers a state-0 entity and loads with sound on (getTTVideoOption(false)). When a show is
     * already waiting and the ad is ready on arrival, it is shown straight from the load callback,
     * with listeners that answer through mFullVideoCallback.
     */
    private MyFullVideoAd doLoadFullVideoAd(Activity activity, String pname, String adUnitId, String key){
        MyFullVideoAd myFullVideoAd = getMyFullVideoAd(adUnitId, key, 0, "");
        TTFullVideoAd myTTFullAd = new TTFullVideoAd(activity, adUnitId);

        TTVideoOption videoOption = getTTVideoOption(false);

        // The user id falls back to an empty string when WZSdkManager holds none.
        String uid = "";
        if (WZSdkManager.getInstance().getData().get("uid") != null) {
            uid = WZSdkManager.getInstance().getData().get("uid").toString();
        }

        AdSlot.Builder builder = new AdSlot.Builder()
                .setTTVideoOption(videoOption)
                .setUserID(uid)
                .setMediaExtra("media_extra");

        try {
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("adtype", "3");
            requestMap.put("pname", pname);
            requestMap.put("id",myFullVideoAd.getId());
            AnalyticsUtils.getInstance().requestAd(adUnitId, "request",requestMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        myTTFullAd.loadFullAd(builder.build(), new TTFullVideoAdLoadCallback() {
            //广告素材加载完成回调
            @Override
            public void onFullVideoAdLoad() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("adtype", "3");
                    params.put("pname", pname);
                    params.put("id",myFullVideoAd.getId());
                    AnalyticsUtils.getInstance().stuffAd(adUnitId, "stuff", params);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // State and ad object are set before the show check, so a show arriving after this
                // point takes fullVideoAdShow's state-1 path.
                myFullVideoAd.setState(1);
                myFullVideoAd.setFullVideoAd(myTTFullAd);

                //需要展示且已准备好时直接展示
                if (myFullVideoAd.isShowed() && myFullVideoAd.getFullVideoAd().isReady()){
                    // If the ad is not ready here, nothing is shown and the entry stays in state 1
                    // with the ad attached.
                    myFullVideoAd.getFullVideoAd().showFullAd(activity, new TTFullVideoAdListener() {
                        //全屏广告展示回调
                        @Override
                        public void onFullVideoAdShow() {
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("adtype", "3");
                                params.put("pname", pname);
                                params.put("id",myFullVideoAd.getId());
                                if (null != myFullVideoAd) {
                                    params.put("rcode", myFullVideoAd.getFullVideoAd().getAdNetworkRitId()); // 穿山甲全屏视频获得rit方法
                                    params.put("recpm", getEcpm(myFullVideoAd.getFullVideoAd().getPreEcpm())); //穿山甲全屏视频获取ecmp方法
                                    params.put("runion", myFullVideoAd.getFullVideoAd().getAdNetworkPlatformId() + ""); //穿山甲全屏视频获取联盟平台方法
                                }
                                AnalyticsUtils.getInstance().adShow("全屏广告", "全屏广告", "全屏广告", myFullVideoAd.getUniId(), "view", params);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            //展示统计
                            try {
                                AdTjEntity adTjEntity;
                                if (!adTjMap.containsKey(myFullVideoAd.getUniId())){
                                    adTjEntity = new AdTjEntity();
                                    adTjEntity.setV(1);
                                }else {
                                    String adTjStr = String.valueOf(adTjMap.get(myFullVideoAd.getUniId()));
                                    adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                    adTjEntity.setV(adTjEntity.getV() + 1);
                                }
                                adTjEntity.setT("3");
                                String adTjStr = gson.toJson(adTjEntity);
                                adTjMap.put(myFullVideoAd.getUniId() ,new JSONObject(adTjStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        //全屏广告栏被点击回调
                        @Override
                        public void onFullVideoAdClick() {
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("adtype", "3");
                                params.put("pname", pname);
                                params.put("id",myFullVideoAd.getId());
                                if (null != myFullVideoAd) {
                                    params.put("rcode", myFullVideoAd.getFullVideoAd().getAdNetworkRitId()); // 穿山甲全屏视频获得rit方法
                                }
                                AnalyticsUtils.getInstance().adClick("全屏广告", "全屏广告", "全屏广告", myFullVideoAd.getUniId(), "click", params);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            //点击统计
                            try {
                                AdTjEntity adTjEntity;
                                if (!adTjMap.containsKey(myFullVideoAd.getUniId())){
                                    adTjEntity = new AdTjEntity();
                                    adTjEntity.setC(1);
                                }else {
                                    String adTjStr = String.valueOf(adTjMap.get(myFullVideoAd.getUniId()));
                                    adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                    adTjEntity.setC(adTjEntity.getC() + 1);
                                }
                                adTjEntity.setT("3");
                                String adTjStr = gson.toJson(adTjEntity);
                                adTjMap.put(myFullVideoAd.getUniId(),new JSONObject(adTjStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        //视频播放完成回调
                        @Override
                        public void onVideoComplete() {
                            // videoState for full-screen ads: 1 completed, 2 skipped, 3 playback
                            // error. The close answer reports whichever value was set last.
                            myFullVideoAd.setVideoState(1);
                            myFullVideoAd.setMsg("播放完毕");
                        }

                        //视频播放失败回调
                        @Override
                        public void onVideoError() {
                            // An error answers at once with ret 3 and flag 1 and drops the entry,
                            // so the next show loads again.
                            myFullVideoAd.setVideoState(3);
                            myFullVideoAd.setMsg("视频播放失败");

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("ret",myFullVideoAd.getVideoState());
                                jsonObject.put("msg",myFullVideoAd.getMsg());
                                if (null != mFullVideoCallback){
                                    mFullVideoCallback.onFinished(1,jsonObject);
                                }

                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                            myFullVideoAdMap.remove(key);
                        }

                        //视频播放关闭回调
                        @Override
                        public void onFullVideoAdClosed() {
                            // Close sends ret = videoState, for example 1 after a full view or 2
                            // after a skip, with flag 1, then removes the entry and reports the
                            // end.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("ret",myFullVideoAd.getVideoState());
                                jsonObject.put("msg",myFullVideoAd.getMsg());
                                if (null != mFullVideoCallback){
                                    mFullVideoCallback.onFinished(1,jsonObject);
                                }
                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                            myFullVideoAdMap.remove(key);

                            try {
                                AnalyticsUtils.getInstance().adEnd("全屏广告", pname, pname, "关闭", new HashMap<>());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        //视频跳过回调
                        @Override
                        public void onSkippedVideo() {
                            myFullVideoAd.setVideoState(2);
                            myFullVideoAd.setMsg("跳过视频");
                        }
                    });
                }

            }

            @Override
            public void onFullVideoCached() {
                // Cached sets state 1 without attaching the ad object; only onFullVideoAdLoad
                // attaches it.
                myFullVideoAd.setState(1);
            }

            @Override
            public void onFullVideoLoadFail(AdError adError) {
                try {
                    HashMap<String, Object> errMap = new HashMap<>();
                    errMap.put("adtype", "3");
                    errMap.put("pname", pname);
                    errMap.put("msg","全屏广告加载失败 msg:" + adError.toString());
                    errMap.put("id",myFullVideoAd.getId());
                    AnalyticsUtils.getInstance().adErr(adUnitId, "err", errMap);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The failure is stored. The callback is answered and the entry removed only when
                // a show is waiting; otherwise fullVideoAdShow's state-2 branch answers it later.
                myFullVideoAd.setState(2);
                myFullVideoAd.setMsg(adError.message);

                if (myFullVideoAd.isShowed() && mFullVideoCallback != null){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ret",0);
                        jsonObject.put("msg",myFullVideoAd.getMsg());
                    }catch (Throwable e){
                        e.printStackTrace();
                    }

                    mFullVideoCallback.onFinished(0,jsonObject);
                    myFullVideoAdMap.remove(key);
                }
            }
        });
        return myFullVideoAd;
    }
    /**
     * Like the other factories: increments the shared counter, builds the id, and registers the
     * entity under key, replacing any older one.
     */
    private MyFullVideoAd getMyFullVideoAd(String adUnitId, String key, int state, String msg){
        adAtomicId.getAndIncrement();

        MyFullVideoAd myFullVideoAd = new MyFullVideoAd();
        myFullVideoAd.setUniId(adUnitId);
        myFullVideoAd.setId(WZSdkManager.startTime + "_" + adAtomicId.get());
        myFullVideoAd.setState(state);
        myFullVideoAd.setMsg(msg);
        myFullVideoAdMap.put(key, myFullVideoAd);

        return myFullVideoAd;
    }

    /**
     * Answers for loads that were flagged for display. Shows of already loaded ads use the
     * callback passed to that call instead.
     */
    private WSDKCallback mFullVideoCallback;

    public void fullVideoAdShow(Activity activity, String pname, String adUnitId, WSDKCallback callback) {
        // Each ad kind uses its own ret/flag pair for gate failures. Full-screen ads answer ret 2
        // with flag 1 and drop the cached entry, both for a failed refresh and for a blocked unit.
        if (currentTime > certTime) {
            if (refreshStatus == 0){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fullVideoAdShow(activity, pname, adUnitId, callback);
                    }
                }, 500);
                return;
            }else if (refreshStatus == 2){

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ret",2);
                    jsonObject.put("msg","广告凭证刷新失败");
                    if(null != callback){
                        callback.onFinished(1,jsonObject);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }

                myFullVideoAdMap.remove(adUnitId);
                return;
            }else {
               requestAdCert(activity, false);
               new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                   @Override
                   public void run() {
                        fullVideoAdShow(activity, pname, adUnitId, callback);
                   }
               }, 500);
               return;
            }
        }

        for (int i = 0; i < limitsAry.length(); i++) {
            if (limitsAry.optString(i).equals(adUnitId)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ret",2);
                    jsonObject.put("msg","广告位异常限制");
                    if(null != callback){
                        callback.onFinished(1,jsonObject);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
                myFullVideoAdMap.remove(adUnitId);

                errEvent("3",pname,"广告位异常限制","request","",adUnitId);
                return;
            }
        }

        try {
            AnalyticsUtils.getInstance().adButtonClick("全屏广告", pname, pname, new HashMap<>());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        mFullVideoCallback = callback;

        // No entry: load it and flag it for display, so onFullVideoAdLoad shows it once it is
        // loaded and ready.
        if (!myFullVideoAdMap.containsKey(adUnitId)) {
            LogUtil.d(TAG + "已经加载过这条全屏广告 adUnitId:" + adUnitId + ",pname:" + pname);
            //重新加载
            MyFullVideoAd myFullVideoAd = doLoadFullVideoAd(activity, pname, adUnitId, adUnitId);
            myFullVideoAd.setShowed(true);
        }else {
            MyFullVideoAd myFullAd = myFullVideoAdMap.get(adUnitId);
            if (null != myFullAd) {
                int state = myFullAd.getState();
                // Loaded: shown at once with listeners that answer through this call's callback.
                // The end report and entry removal happen on close or on a playback error.
                if (state == 1) {
                    //加载完成 展示广告
                    myFullAd.getFullVideoAd().showFullAd(activity, new TTFullVideoAdListener() {
                        //全屏广告展示回调
                        @Override
                        public void onFullVideoAdShow() {
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("adtype", "3");
                                params.put("pname", pname);
                                params.put("id",myFullAd.getId());
                                if (null != myFullAd) {
                                    params.put("rcode", myFullAd.getFullVideoAd().getAdNetworkRitId());
                                    params.put("runion", myFullAd.getFullVideoAd().getAdNetworkPlatformId() + "");
                                    params.put("recpm", getEcpm(myFullAd.getFullVideoAd().getPreEcpm()));
                                }
                                AnalyticsUtils.getInstance().adShow("全屏广告", "全屏广告", "全屏广告", myFullAd.getUniId(), "view", params);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            //展示统计
                            try {
                                AdTjEntity adTjEntity;
                                if (!adTjMap.containsKey(myFullAd.getUniId())){
                                    adTjEntity = new AdTjEntity();
                                    adTjEntity.setV(1);
                                }else {
                                    String adTjStr = String.valueOf(adTjMap.get(myFullAd.getUniId()));
                                    adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                    adTjEntity.setV(adTjEntity.getV() + 1);
                                }
                                adTjEntity.setT("3");
                                String adTjStr = gson.toJson(adTjEntity);
                                adTjMap.put(myFullAd.getUniId() ,new JSONObject(adTjStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        //全屏广告栏被点击回调
                        @Override
                        public void onFullVideoAdClick() {
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("adtype", "3");
                                params.put("pname", pname);
                                params.put("id",myFullAd.getId());
                                if (null != myFullAd) {
                                    params.put("rcode", myFullAd.getFullVideoAd().getAdNetworkRitId()); // 穿山甲全屏视频获得rit方法
                                }
                                AnalyticsUtils.getInstance().adClick("全屏广告", "全屏广告", "全屏广告", myFullAd.getUniId(), "click", params);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            //点击统计
                            try {
                                AdTjEntity adTjEntity;
                                if (!adTjMap.containsKey(myFullAd.getUniId())){
                                    adTjEntity = new AdTjEntity();
                                    adTjEntity.setC(1);
                                }else {
                                    String adTjStr = String.valueOf(adTjMap.get(myFullAd.getUniId()));
                                    adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                    adTjEntity.setC(adTjEntity.getC() + 1);
                                }
                                adTjEntity.setT("3");
                                String adTjStr = gson.toJson(adTjEntity);
                                adTjMap.put(myFullAd.getUniId(),new JSONObject(adTjStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        //视频播放关闭回调
                        @Override
                        public void onFullVideoAdClosed() {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("ret",myFullAd.getVideoState());
                                jsonObject.put("msg",myFullAd.getMsg());
                                if (null != callback){
                                    callback.onFinished(1,jsonObject);
                                }
                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                            myFullVideoAdMap.remove(adUnitId);

                            try {
                                AnalyticsUtils.getInstance().adEnd("全屏广告", pname, pname, "关闭", new HashMap<>());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        //视频播放完成回调
                        @Override
                        public void onVideoComplete() {
                            myFullAd.setVideoState(1);
                            myFullAd.setMsg("播放完毕");
                        }

                        //视频播放失败回调
                        @Override
                        public void onVideoError() {
                            try {
                                HashMap<String, Object> errMap = new HashMap<>();
                                errMap.put("adtype", "3");
                                errMap.put("pname", pname);
                                errMap.put("msg","全屏广告播放出错");
                                errMap.put("event", "view");
                                errMap.put("id",myFullAd.getId());
                                AnalyticsUtils.getInstance().adErr(adUnitId, "err", errMap);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            myFullAd.setVideoState(3);
                            myFullAd.setMsg("视频播放失败");

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("ret",myFullAd.getVideoState());
                                jsonObject.put("msg",myFullAd.getMsg());
                                if (null != callback){
                                    callback.onFinished(1,jsonObject);
                                }

                            }catch (Throwable e){
                                e.printStackTrace();
                            }

                            myFullVideoAdMap.remove(adUnitId);
                        }

                        //视频跳过回调
                        @Override
                        public void onSkippedVideo() {
                            myFullAd.setVideoState(2);
                            myFullAd.setMsg("播放跳过");
                        }

                    });
                } else if(state == 2){
                    // A failed preload answers with ret 0 and flag 0 and is removed, so the next
                    // call loads again.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ret", 0);
                        jsonObject.put("msg",myFullAd.getMsg());
                        callback.onFinished(0, jsonObject);
                    }catch (Throwable e){
                        e.printStackTrace();
                    }

                    myFullVideoAdMap.remove(adUnitId);
                }else if(state == 0){
                    // Still loading: flagged, so the load callback shows it when it arrives.
                    myFullAd.setShowed(true);
                }
            }
        }
    }

    /**
     * Sends an error for the given unit key with adtype, pname, msg, event and id. Gate callers
     * pass an empty id because no entity exists yet at that point. Analytics errors are only
     * printed.
     */
    private void errEvent(String adType,String pname,String msg,String event,String id,String key){
        try {
            HashMap<String, Object> errMap = new HashMap<>();
            errMap.put("adtype", adType);
            errMap.put("pname", pname);
            errMap.put("msg",msg);
            errMap.put("event", event);
            errMap.put("id", id);
            AnalyticsUtils.getInstance().adErr(key, "err", errMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * One flag sets the sound of the main player, the auto-play player and the detail page.
     * Full-screen ads pass false; interstitial and native ads pass true. The network-specific
     * options also fix downloadable video length to 5–15 s and turn user control off.
     */
    private TTVideoOption getTTVideoOption(boolean isMute){
        //广点通配置
        GDTExtraOption gdtExtraOption = new GDTExtraOption.Builder()
                .setGDTAutoPlayMuted(isMute) //视频自动播放时是否静音
                .setGDTDetailPageMuted(isMute) //广告详情页视频播放时是否静音
                .setGDTEnableDetailPage(true)
                .setGDTEnableUserControl(false)
                .setGDTMaxVideoDuration(15) // 允许下载视频的最大秒数
                .setGDTMinVideoDuration(5) // 允许下载视频的最小秒数
                .setAutoPlayPolicy(1) // 自动播放策略
                .setDownAPPConfirmPolicy(0) // 下载 APP 时是否弹出提示
                .setBrowserType(0) // 内置浏览器类型配置
                .build();

        // 视频配置
        return new TTVideoOption.Builder()
                .setMuted(isMute)
                .setAdmobAppVolume(0)
                .setGDTExtraOption(gdtExtraOption)
                .build();
    }
    /**
     * 插屏广告预加载
     */
    public void chapingAdPreload(Activity activity, String pName, String adUnitId, int expressViewWidth, int expressViewHeight) {
        // The duplicate check and the gate each sit in their own try. An exception in either is
        // printed, and the method continues to the load at the end.
        try{
            if (myChapingAdMap.containsKey(adUnitId)) {
                LogUtil.d(TAG + "已经加载过这条广告");
                return;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        try {
            // Same credential gate as the other preloaders.
            if (currentTime > certTime) {
                if (refreshStatus == 0){
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chapingAdPreload(activity, pName, adUnitId,expressViewWidth,expressViewHeight);
                        }
                    }, 500);
                    return;
                }else if (refreshStatus == 2){
                    return;
                }else {
                    requestAdCert(activity, false);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chapingAdPreload(activity, pName, adUnitId,expressViewWidth,expressViewHeight);
                        }
                    }, 500);
                    return;
                }
            }

            for (int i = 0; i < limitsAry.length(); i++) {
                if (limitsAry.optString(i).equals(adUnitId)) {
                    errEvent("2",pName,"广告位异常限制","request","",adUnitId);
                    return;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        doLoadChapingAd(activity, pName, adUnitId, expressViewWidth, expressViewHeight, adUnitId);
    }

    /**
     * Registers a state-0 entity, then loads a muted ad with style 1. A size is requested only
     * when both dimensions are non-zero, so 600x0 loads without any size.
     */
    private MyChapingAd doLoadChapingAd(Activity activity, String pName, String adUnitId, int expressViewWidth, int expressViewHeight, String key){
        MyChapingAd myChapingAd = getMyChapingAd(adUnitId, key, 0, "");

        try {
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("adtype", "2");
            requestMap.put("pname", pName);
            requestMap.put("id",myChapingAd.getId());
            AnalyticsUtils.getInstance().requestAd(adUnitId, "request",requestMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        TTInterstitialAd ttInterstitialAd = new TTInterstitialAd(activity, adUnitId);
        TTVideoOption videoOption = getTTVideoOption(true);

        AdSlot.Builder adSlotBuilder;

        // 宽高任一为0时不指定尺寸
        if (expressViewWidth == 0 || expressViewHeight == 0){
            adSlotBuilder = new AdSlot.Builder()
                    .setAdStyleType(1)
                    .setTTVideoOption(videoOption);
        }else {
            adSlotBuilder = new AdSlot.Builder()
                    .setAdStyleType(1)
                    .setTTVideoOption(videoOption)
                    .setImageAdSize(expressViewWidth, expressViewHeight);
        }

        ttInterstitialAd.loadAd(adSlotBuilder.build(), new TTInterstitialAdLoadCallback() { //加载广告
            @Override
            public void onInterstitialLoad() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("adtype", "2");
                    params.put("pname", pName);
                    params.put("id", myChapingAd.getId());
                    AnalyticsUtils.getInstance().stuffAd(adUnitId, "stuff", params);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // State and ad are set before the showed check, the same way as in the other
                // loaders.
                myChapingAd.setState(1);
                myChapingAd.setMyInterstitialAd(ttInterstitialAd);

                // A waiting show attaches the event listener and displays the ad right away.
                // Results go through mInterstitialAdCallback.
                if (myChapingAd.isShowed()){
                    myChapingAd.getMyInterstitialAd().setTTAdInterstitialListener(new TTInterstitialAdListener() {//插屏广告展示监听回调
                        @Override
                        public void onInterstitialShow() {
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("adtype", "2");
                                params.put("pname", pName);
                                params.put("id", myChapingAd.getId());
                                if (null != myChapingAd.getMyInterstitialAd()) {
                                    params.put("rcode", myChapingAd.getMyInterstitialAd().getAdNetworkRitId());
                                    params.put("recpm", getEcpm(myChapingAd.getMyInterstitialAd().getPreEcpm())); //穿山甲插屏广告获取ecmp方法
                                    params.put("runion", myChapingAd.getMyInterstitialAd().getAdNetworkPlatformId() + "");
                                }
                                AnalyticsUtils.getInstance().adShow("插屏广告", "插屏广告", "插屏广告", myChapingAd.getUniId(), "view", params);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            //展示统计
                            try {
                                AdTjEntity adTjEntity;
                                if (!adTjMap.containsKey(myChapingAd.getUniId())){
                                    adTjEntity = new AdTjEntity();
                                    adTjEntity.setV(1);
                                }else {
                                    String adTjStr = String.valueOf(adTjMap.get(myChapingAd.getUniId()));
                                    adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                    adTjEntity.setV(adTjEntity.getV() + 1);
                                }
                                adTjEntity.setT("2");
                                String adTjStr = gson.toJson(adTjEntity);
                                adTjMap.put(myChapingAd.getUniId() ,new JSONObject(adTjStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onInterstitialAdClick() {
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("adtype", "2");
                                params.put("pname", pName);
                                params.put("id", myChapingAd.getId());
                                if (null != myChapingAd.getMyInterstitialAd()) {
                                    params.put("rcode", myChapingAd.getMyInterstitialAd().getAdNetworkRitId()); // 穿山甲插屏广告获得rit方法
                                }
                                AnalyticsUtils.getInstance().adClick("插屏广告", "插屏广告", "插屏广告", myChapingAd.getUniId(), "click", params);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            //点击统计
                            try {
                                AdTjEntity adTjEntity;
                                if (!adTjMap.containsKey(myChapingAd.getUniId())){
                                    adTjEntity = new AdTjEntity();
                                    adTjEntity.setC(1);
                                }else {
                                    String adTjStr = String.valueOf(adTjMap.get(myChapingAd.getUniId()));
                                    adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                    adTjEntity.setC(adTjEntity.getC() + 1);
                                }
                                adTjEntity.setT("2");
                                String adTjStr = gson.toJson(adTjEntity);
                                adTjMap.put(myChapingAd.getUniId(),new JSONObject(adTjStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onInterstitialClosed() {
                            // Close is the only success answer: ret 1 and flag 1, then the entry
                            // is dropped so the next show loads again.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("ret",1);
                                jsonObject.put("msg","插屏关闭");
                                if (null != mInterstitialAdCallback){
                                    mInterstitialAdCallback.onFinished(1,jsonObject);
                                }

                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                            myChapingAdMap.remove(key);
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLeftApplication() {
                        }
                    });

                    //展示插屏广告
                    myChapingAd.getMyInterstitialAd().showAd(activity);
                 }
            }

            //插屏广告加载失败回调
            @Override
            public void onInterstitialLoadFail(AdError adError) {
                try {
                    HashMap<String, Object> errMap = new HashMap<>();
                    errMap.put("adtype", "2");
                    errMap.put("pname", pName);
                    errMap.put("event", "request");
                    errMap.put("msg","插屏广告加载失败 msg:" + adError.toString());
                    errMap.put("id",myChapingAd.getId());
                    AnalyticsUtils.getInstance().adErr(adUnitId, "err", errMap);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // The failure is stored. The callback is answered and the entry removed only when
                // a show is waiting.
                myChapingAd.setState(2);
                myChapingAd.setMsg(adError.message);

                if (myChapingAd.isShowed() && mInterstitialAdCallback != null){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ret",0);
                        jsonObject.put("msg",myChapingAd.getMsg());
                        mInterstitialAdCallback.onFinished(0, jsonObject);
                    }catch (Throwable e){
                        e.printStackTrace();
                    }

                    myChapingAdMap.remove(key);
                }
            }
        });
        return myChapingAd;
    }
    /**
     * Registers under key like the other factories. The key here is always the ad unit id.
     */
    private MyChapingAd getMyChapingAd(String adUnitId, String key, int state, String msg){
        adAtomicId.getAndIncrement();

        MyChapingAd myChapingAd = new MyChapingAd();
        myChapingAd.setId(WZSdkManager.startTime + "_" + adAtomicId.get());
        myChapingAd.setUniId(adUnitId);
        myChapingAd.setState(state);
        myChapingAd.setMsg(msg);
        myChapingAdMap.put(key, myChapingAd);

        return myChapingAd;
    }

    /**
     * Set by chapingAdShow before it starts or flags a load. It answers for loads flagged as
     * showed.
     */
    private WSDKCallback mInterstitialAdCallback;

    /**
     * 插屏广告展示
     */
    public void chapingAdShow(Activity activity, String pName, String adUnitId, int expressViewWidth, int expressViewHeight, WSDKCallback callback) {
        // Logs the credential values, runs the gate and limits check, and answers their failures
        // with ret 2 and flag 0. It then shows a loaded entry, answers a failed one, or flags a
        // loading one. A blocked unit keeps its cached entry here.
        try {
            LogUtil.d(TAG + "currentTime:" + (currentTime) + "certTime:" + (certTime));
            LogUtil.d(TAG + "limitsAry:" + limitsAry.toString());

            if (currentTime > certTime) {
                if (refreshStatus == 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chapingAdShow(activity, pName, adUnitId, expressViewWidth, expressViewHeight, callback);
                        }
                    }, 500);
                    return;
                } else if (refreshStatus == 2) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ret", 2);
                        jsonObject.put("msg", "广告凭证刷新失败");
                        callback.onFinished(0, jsonObject);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    myChapingAdMap.remove(adUnitId);
                    return;
                } else {
                    requestAdCert(activity, false);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chapingAdShow(activity, pName, adUnitId, expressViewWidth, expressViewHeight, callback);
                        }
                    }, 500);
                    return;
                }
            }

            // Each blocked id is logged next to the requested one before the exact-text
            // comparison.
            for (int i = 0; i < limitsAry.length(); i++) {
                String id = limitsAry.optString(i);
                LogUtil.d(TAG + "获取到的插屏id:" + id);
                LogUtil.d(TAG + "传进来的插屏id:" + adUnitId);
                if (id.equals(adUnitId)) {
                    errEvent("2", pName, "广告位异常限制", "request", "", adUnitId);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ret", 2);
                        jsonObject.put("msg", "广告位异常限制");
                        callback.onFinished(0, jsonObject);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        try {
            AnalyticsUtils.getInstance().adButtonClick("插屏", pName, pName, new HashMap<>());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Stored before any load, so load callbacks for this unit answer through this call's
        // callback.
        mInterstitialAdCallback = callback;

        // No entry: load with the given size and flag it for display.
        if (!myChapingAdMap.containsKey(adUnitId)) {
            //重新加载
            MyChapingAd myChapingAd = doLoadChapingAd(activity, pName, adUnitId, expressViewWidth, expressViewHeight, adUnitId);
            myChapingAd.setShowed(true);
        }else {
            MyChapingAd myChapingAd = myChapingAdMap.get(adUnitId);
            if (null != myChapingAd) {
                int state = myChapingAd.getState();
                if (state == 1) {
                    //加载完成 展示广告
                    TTInterstitialAd ad = myChapingAd.getMyInterstitialAd();
                    // The listener is attached right before showAd, so each show of a loaded entry
                    // reports through this call's callback, not through the field.
                    ad.setTTAdInterstitialListener(new TTInterstitialAdListener() {//插屏广告展示监听回调
                        @Override
                        public void onInterstitialShow() {
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("adtype", "2");
                                params.put("pname", pName);
                                params.put("id", myChapingAd.getId());
                                params.put("rcode", ad.getAdNetworkRitId());
                                params.put("runion", ad.getAdNetworkPlatformId()+ "");
                                params.put("recpm", getEcpm(ad.getPreEcpm())); //穿山甲插屏广告获取ecmp方法
                                AnalyticsUtils.getInstance().adShow("插屏广告", "插屏广告", "插屏广告", myChapingAd.getUniId(), "view", params);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            //展示统计
                            try {
                                AdTjEntity adTjEntity;
                                if (!adTjMap.containsKey(myChapingAd.getUniId())){
                                    adTjEntity = new AdTjEntity();
                                    adTjEntity.setV(1);
                                }else {
                                    String adTjStr = String.valueOf(adTjMap.get(myChapingAd.getUniId()));
                                    adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                    adTjEntity.setV(adTjEntity.getV() + 1);
                                }
                                adTjEntity.setT("2");
                                String adTjStr = gson.toJson(adTjEntity);
                                adTjMap.put(myChapingAd.getUniId() ,new JSONObject(adTjStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onInterstitialAdClick() {
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("adtype", "2");
                                params.put("pname", pName);
                                params.put("id", myChapingAd.getId());
                                params.put("rcode", ad.getAdNetworkRitId()); // 穿山甲插屏广告获得rit方法
                                AnalyticsUtils.getInstance().adClick("插屏广告", "插屏广告", "插屏广告", myChapingAd.getUniId(), "click", params);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            //点击统计
                            try {
                                AdTjEntity adTjEntity;
                                if (!adTjMap.containsKey(myChapingAd.getUniId())){
                                    adTjEntity = new AdTjEntity();
                                    adTjEntity.setC(1);
                                }else {
                                    String adTjStr = String.valueOf(adTjMap.get(myChapingAd.getUniId()));
                                    adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                    adTjEntity.setC(adTjEntity.getC() + 1);
                                }
                                adTjEntity.setT("2");
                                String adTjStr = gson.toJson(adTjEntity);
                                adTjMap.put(myChapingAd.getUniId(),new JSONObject(adTjStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onInterstitialClosed() {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("ret",1);
                                jsonObject.put("msg","插屏关闭");
                                if (null != callback){
                                    callback.onFinished(1,jsonObject);
                                }

                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                            myChapingAdMap.remove(adUnitId);
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdLeftApplication() {
                        }
                    });

                    // Shown once; the entry leaves the map only when the interstitial closes.
                    ad.showAd(activity);
                } else if(state == 2){
                    // Failed preload: ret 0, flag 0, entry removed.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ret", 0);
                        jsonObject.put("msg",myChapingAd.getMsg());
                        callback.onFinished(0, jsonObject);
                    }catch (Throwable e){
                        e.printStackTrace();
                    }

                    myChapingAdMap.remove(adUnitId);
                }else if(state == 0){
                    myChapingAd.setShowed(true);
                }
            }
        }
    }

    /**
     *
     * 信息流banner广告加载展示
     * @param activity
     * @param arrJsonStr
     */
    public void pageBannerAdShow(Activity activity, String arrJsonStr){
        // Treats the JSON array as the full set of page banners that should be visible now. Each
        // listed entry is shown, left to finish loading, or started, and any banner that is not
        // listed is hidden, but not removed or destroyed.
        Set<String> validBannerAds = new HashSet<>();

        // Banners are added directly to the decor view and placed by the x/y margins of their
        // layout params.
        ViewGroup mRootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        // Empty input: every page banner is marked not showed, so banners still loading stay
        // hidden when they arrive, and loaded views are set GONE. Entries stay in the map for
        // reuse.
        if (TextUtils.isEmpty(arrJsonStr)){
            for (String key : myBannerAdMap.keySet()) {
                MyBannerAd myBannerInfo = myBannerAdMap.get(key);
                myBannerInfo.setShowed(false);
                TTBannerViewAd ttBannerViewAd = myBannerInfo.getmTTBannerViewAd();
                if (null != ttBannerViewAd) {
                    View bannerView = ttBannerViewAd.getBannerView();
                    if (bannerView != null) {
                        bannerView.setVisibility(View.GONE);
                    }
                }
            }
            return;
        }

        try {
            JSONArray arr = new JSONArray(arrJsonStr);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // The unit id is read from "uniondId". Width and height are pixel values converted
                // to dp further down. Missing numbers read as 0.
                String adUnitId = obj.optString("uniondId");
                int width = obj.optInt("width");
                int height = obj.optInt("height");
                String pname = obj.optString("pname");
                int x = obj.optInt("x");
                int y = obj.optInt("y");
                int index = obj.optInt("index");

                // The key includes pname and index, so one unit can be placed several times. For
                // example, pname "home", unit "u1" and index 2 give "home_u1_2".
                String key = pname + "_" + adUnitId + "_" + index;
                validBannerAds.add(key);

                MyBannerAd bannerInfo;
                View bannerView;
                // Entries that are still loading are only flagged; onAdLoaded places them using
                // the x/y from the call that started the load.
                if (myBannerAdMap.containsKey(key) && myBannerAdMap.get(key).getState() == 0) {
                    //加载中: 加载完成后展示
                    myBannerAdMap.get(key).setShowed(true);
                    continue;
                }
                // A loaded banner with a view is reused: it is made visible again and attached if
                // it is not currently shown. A unit on the blocked list is taken off the root
                // right after.
                if (myBannerAdMap.containsKey(key) && (bannerInfo = myBannerAdMap.get(key)) != null
                        && bannerInfo.getmTTBannerViewAd() != null
                        && (bannerView = bannerInfo.getmTTBannerViewAd().getBannerView()) != null){
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    params.setMargins(x,y,0,0);
                    if (bannerView.getVisibility() == View.GONE) {
                        bannerView.setVisibility(View.VISIBLE);
                    }
                    // isShown() is false when the view is detached or any ancestor is not visible.
                    // In that case it gets fresh params with this call's x/y and is added to the
                    // root.
                    if (!bannerView.isShown()){
                        bannerView.setLayoutParams(params);
                        mRootView.addView(bannerView);
                    }
                    // The limits are checked on this reuse path without the credential gate, so a
                    // unit blocked after its banner loaded is removed here.
                    for (int j = 0; j < limitsAry.length(); j++) {
                        if (bannerInfo.getUniId().equals(limitsAry.optString(j))){
                            mRootView.removeView(bannerView);
                        }
                    }
                }else {
                    // Credential check for new banners. On 0, the whole call is retried in 500 ms,
                    // and the rest of this array and the hiding pass wait for that retry. On 1,
                    // only the limits are checked and no refresh is started. On 2, an error is
                    // reported and the call ends.
                    if (currentTime > certTime) {
                        if (refreshStatus == 0) {
                            LogUtil.d(TAG + "pageBannerAdShow refreshStatus is 0");
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pageBannerAdShow(activity,arrJsonStr);
                                }
                            }, 500);
                            return;
                        } else if (refreshStatus == 1) {
                            for (int j = 0; j < limitsAry.length(); j++) {
                                if (limitsAry.optString(j).equals(adUnitId)) {
                                    errEvent("4", pname, "广告位异常限制", "request", "", adUnitId);
                                    return;
                                }
                            }
                        } else if (refreshStatus == 2) {
                            errEvent("4", pname, "广告凭证刷新失败", "request", "", adUnitId);
                            return;
                        }
                    } else {
                        for (int j = 0; j < limitsAry.length(); j++) {
                            if (limitsAry.optString(j).equals(adUnitId)) {
                                errEvent("4", pname, "广告位异常限制", "request", "", adUnitId);
                                return;
                            }
                        }
                    }

                    //加载banner
                    adAtomicId.getAndIncrement();
                    // The entity goes into the map with showed=true before loading starts, so a
                    // repeated call during the load takes the state-0 branch instead of starting
                    // another load.
                    MyBannerAd myBannerInfo = new MyBannerAd();
                    myBannerInfo.setId(WZSdkManager.startTime + "_" + adAtomicId.get());
                    myBannerInfo.setState(0);
                    myBannerInfo.setUniId(adUnitId);
                    myBannerInfo.setKey(key);
                    myBannerInfo.setMsg("");
                    myBannerInfo.setShowed(true);

                    myBannerAdMap.put(key, myBannerInfo);

                    try {
                        HashMap<String, Object> requestMap = new HashMap<>();
                        requestMap.put("adtype", "4");
                        requestMap.put("pname", pname);
                        requestMap.put("id", myBannerInfo.getId());
                        AnalyticsUtils.getInstance().requestAd(adUnitId, "request", requestMap);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    TTBannerViewAd mTTBannerViewAd = new TTBannerViewAd(activity, adUnitId);

                    //设置轮播的时间间隔  间隔不小于30秒
                    mTTBannerViewAd.setRefreshTime(30);
                    //允许显示关闭按钮
                    mTTBannerViewAd.setAllowShowCloseBtn(true);
                    // This banner's listener counts clicks and views against its own unit id. A
                    // close by the user removes the map entry, so the next call with the same key
                    // loads a new banner.
                    mTTBannerViewAd.setTTAdBannerListener(new TTAdBannerListener() {//轮播视图相关回调
                        @Override
                        public void onAdOpened() {
                            LogUtil.d(TAG + "pageBanner onAdOpened ");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            LogUtil.d(TAG + "pageBanner onAdLeftApplication ");
                        }

                        @Override
                        public void onAdClosed() {
                            LogUtil.d(TAG + "pageBannerAdShow adClosed");
                            myBannerAdMap.remove(myBannerInfo.getKey());
                        }

                        @Override
                        public void onAdClicked() {
                            LogUtil.d(TAG + "pageBanner onAdClicked ");

                            //点击
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("adtype", "4");
                                params.put("pname", pname);
                                params.put("id", myBannerInfo.getId());
                                params.put("rcode", mTTBannerViewAd.getAdNetworkRitId());
                                AnalyticsUtils.getInstance().adClick("banner广告", "banner广告", pname, myBannerInfo.getUniId(), "click", params);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            //点击统计
                            try {
                                // Same counter round trip as the other ad kinds, with type code
                                // "4".
                                AdTjEntity adTjEntity;
                                if (!adTjMap.containsKey(myBannerInfo.getUniId())){
                                    adTjEntity = new AdTjEntity();
                                    adTjEntity.setC(1);
                                }else {
                                    String adTjStr = String.valueOf(adTjMap.get(myBannerInfo.getUniId()));
                                    adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                    adTjEntity.setC(adTjEntity.getC() + 1);
                                }
                                adTjEntity.setT("4");
                                String adTjStr = gson.toJson(adTjEntity);
                                adTjMap.put(myBannerInfo.getUniId(),new JSONObject(adTjStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdShow() {
                            LogUtil.d(TAG + "pageBanner onAdShow ");

                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("adtype", "4");
                                params.put("pname", pname);
                                params.put("id", myBannerInfo.getId());
                                params.put("rcode", mTTBannerViewAd.getAdNetworkRitId());
                                params.put("recpm", getEcpm(myBannerInfo.getmTTBannerViewAd().getPreEcpm())); //穿山甲bannerecmp方法
                                params.put("runion", mTTBannerViewAd.getAdNetworkPlatformId() + "");
                                AnalyticsUtils.getInstance().adShow("banner广告", "banner广告", pname, myBannerInfo.getUniId(), "view", params);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }



                            //展示统计
                            try {
                                AdTjEntity adTjEntity;
                                if (!adTjMap.containsKey(myBannerInfo.getUniId())){
                                    adTjEntity = new AdTjEntity();
                                    adTjEntity.setV(1);
                                }else {
                                    String adTjStr = String.valueOf(adTjMap.get(myBannerInfo.getUniId()));
                                    adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                    adTjEntity.setV(adTjEntity.getV() + 1);
                                }
                                adTjEntity.setT("4");
                                String adTjStr = gson.toJson(adTjEntity);
                                adTjMap.put(myBannerInfo.getUniId() ,new JSONObject(adTjStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // The requested size is the pixel size converted with DensityUtil.px2dip. The
                    // banner size 6 and style 1 are passed as they stand.
                    AdSlot bannerSlot = new AdSlot.Builder()
                            .setAdStyleType(1)
                            .setBannerSize(6)
                            .setImageAdSize(DensityUtil.px2dip(activity, width), DensityUtil.px2dip(activity, height))
                            .build();

                    mTTBannerViewAd.loadAd(bannerSlot, new TTAdBannerLoadCallBack() {
                        @Override
                        public void onAdFailedToLoad(AdError adError) {
                            LogUtil.d(TAG + "pageBanner onAdFailedToLoad msg:" + adError.message);

                            // A failed banner keeps its entry in state 2. The next call with this
                            // key matches neither the loading branch nor the reuse branch, so it
                            // loads again and replaces the entry.
                            myBannerInfo.setState(2);
                            myBannerInfo.setMsg(adError.message);

                            try {
                                HashMap<String, Object> errMap = new HashMap<>();
                                errMap.put("adtype", "4");
                                errMap.put("id", myBannerInfo.getId());
                                errMap.put("pname", pname);
                                errMap.put("msg",adError.message);
                                errMap.put("event","request");
                                AnalyticsUtils.getInstance().adErr(adUnitId, "err", errMap);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            LogUtil.d(TAG + "pageBanner onAdLoaded ");

                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("adtype", "4");
                                params.put("pname", pname);
                                params.put("id", myBannerInfo.getId());
                                AnalyticsUtils.getInstance().stuffAd(adUnitId, "stuff", params);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            // The ad is stored before the state change, so the reuse branch above
                            // finds it on later calls.
                            myBannerInfo.setmTTBannerViewAd(mTTBannerViewAd);
                            myBannerInfo.setState(1);
                            boolean isShowed = myBannerInfo.isShowed();
                            LogUtil.d(TAG + "pageBanner isShow:" + isShowed);
                            // Placed only if still wanted. A GONE view is only made visible;
                            // otherwise it is attached at the x/y captured when this load started,
                            // if it is not already shown.
                            if (myBannerInfo.isShowed()){
                                View bannerView = mTTBannerViewAd.getBannerView();
                                if (bannerView != null) {
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    params.setMargins(x,y,0,0);
                                    if (bannerView.getVisibility() == View.GONE) {
                                        bannerView.setVisibility(View.VISIBLE);
                                    }else if (!bannerView.isShown()) {
                                        bannerView.setLayoutParams(params);
                                        mRootView.addView(bannerView);
                                    }
                                }
                            }
                        }
                    });
                }
            }

            //隐藏数组中没有的banner
            for (String key : myBannerAdMap.keySet()) {
                // Runs after every entry has been handled. Any key not named in this call is
                // flagged not showed and its view set GONE. For example, passing only index 0
                // after showing indices 0 and 1 hides index 1.
                if (!validBannerAds.contains(key)) {
                    MyBannerAd myBannerInfo = myBannerAdMap.get(key);
                    if (null != myBannerInfo) {
                        //还在加载的, 加载完成后也不展示
                        myBannerInfo.setShowed(false);
                        View bannerView = myBannerInfo.getmTTBannerViewAd() != null ? myBannerInfo.getmTTBannerViewAd().getBannerView() : null;
                        if (bannerView != null) {
                            bannerView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载banner
     * @param activity
     * @param arrjsonStr
     */
    public void loadBanner(Activity activity,String arrjsonStr){
        // Separate loading path. It forgets banners loaded earlier (without removing or destroying
        // them), then loads each array entry. Only banners that finish loading are put in
        // bannerMap, ready for showBanner.
        try {
            if (null == bannerMap) {
                bannerMap = new HashMap<>();
            }
            if (!bannerMap.isEmpty()) {
                bannerMap.clear();
            }

            // Each entry needs adUnitId, expressViewWidth and expressViewHeight as numeric
            // strings, plus pName. A non-numeric size throws in Integer.parseInt, and the outer
            // catch skips the remaining entries.
            JSONArray arr = new JSONArray(arrjsonStr);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // The mBannerAdUnitId and mTTBannerViewAd fields end up holding the last entry of
                // the array, which the shared ttAdBannerListener uses for every banner.
                mBannerAdUnitId = obj.optString("adUnitId");
                String width = obj.optString("expressViewWidth");
                String height = obj.optString("expressViewHeight");
                String pname = obj.optString("pName");

                LogUtil.d(TAG + "loadBanner obj:" + obj.toString());

                try {
                    HashMap<String, Object> requestMap = new HashMap<>();
                    requestMap.put("adtype", "4");
                    requestMap.put("pname", pname);
                    AnalyticsUtils.getInstance().requestAd(mBannerAdUnitId, "request", requestMap);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                mTTBannerViewAd = new TTBannerViewAd(activity, mBannerAdUnitId);
                //设置轮播的时间间隔  间隔不小于30秒
                mTTBannerViewAd.setRefreshTime(30);
                //允许显示关闭按钮
                mTTBannerViewAd.setAllowShowCloseBtn(true);
                // All banners from this path share one listener object.
                mTTBannerViewAd.setTTAdBannerListener(ttAdBannerListener);
                //回调里用本条的广告, 字段此时已是数组最后一条
                TTBannerViewAd bannerViewAd = mTTBannerViewAd;
                // Local copies taken in this loop iteration give each load callback its own unit
                // id and banner for the fill report and the map entry.
                String bannerAdUnitId = mBannerAdUnitId;

                // Sizes are passed as given, with no pixel-to-dp conversion, unlike
                // pageBannerAdShow.
                AdSlot bannerSlot = new AdSlot.Builder()
                        .setAdStyleType(1)
                        .setBannerSize(6)
                        .setImageAdSize(Integer.parseInt(width), Integer.parseInt(height))
                        .build();
                mTTBannerViewAd.loadAd(bannerSlot, new TTAdBannerLoadCallBack() {
                    @Override
                    public void onAdFailedToLoad(AdError adError) {
                        LogUtil.d(TAG + "onAdFailedToLoad mAdUnitId: err, msg:" + adError.message);

                        try {
                            HashMap<String, Object> errMap = new HashMap<>();
                            errMap.put("adtype", "4");
                            errMap.put("pname", pname);
                            errMap.put("msg", adError.message);
                            errMap.put("event", "request");
                            AnalyticsUtils.getInstance().adErr(bannerAdUnitId, "err", errMap);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        try {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("adtype", "4");
                            params.put("pname", pname);
                            AnalyticsUtils.getInstance().stuffAd(bannerAdUnitId, "stuff", params);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        LogUtil.d(TAG + "loadBanner success");

                        // Keyed by unit id, so two entries with the same id leave only the banner
                        // that finished loading last.
                        if (bannerViewAd != null) {
                            //添加进集合
                            bannerMap.put(bannerAdUnitId, bannerViewAd);
                        }
                    }
                });
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 展示banner
     * @param activity
     * @param arrJsonStr
     * @param callback
     */
    public void showBanner(Activity activity,String arrJsonStr,WSDKCallback callback){
        // Places banners loaded by loadBanner at the x/y margins of each array entry. Ids that are
        // not loaded are skipped, and the call still answers ret 1 with flag 1 after the loop.
        try {
            JSONObject retObj = new JSONObject();
            // Nothing loaded yet: answers ret 0 and flag 0 with a request to load first.
            if (bannerMap.isEmpty()) {
                retObj.put("ret", 0);
                retObj.put("msg", "请先加载banner");

                callback.onFinished(0, retObj);
                return;
            }
            ViewGroup mRootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            JSONArray arr = new JSONArray(arrJsonStr);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String uniId = obj.optString("adUnitId");
                String x = obj.optString("x");
                String y = obj.optString("y");

                if (bannerMap.containsKey(uniId)) {
                    TTBannerViewAd mTTBanner = bannerMap.get(uniId);
                    View bannerView = mTTBanner.getBannerView();
                    if (null != mTTBanner) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        params.setMargins(Integer.parseInt(x), Integer.parseInt(y), 0, 0);
                        // Attached only when not currently shown, so repeated calls do not add a
                        // visible banner twice.
                        if (!bannerView.isShown()) {
                            bannerView.setLayoutParams(params);
                            mRootView.addView(bannerView);
                        }
                    }
                }
            }
            retObj.put("ret", 1);
            retObj.put("msg", "展示完毕");
            callback.onFinished(1, retObj);
        }catch (Throwable e){
            e.printStackTrace();

            // Parse or view errors answer ret 0 with the exception message. That answer has its
            // own try, so a throwing callback is only printed.
            try {
                JSONObject retObj = new JSONObject();
                retObj.put("ret", 0);
                retObj.put("msg", "展示异常 msg:" + e.getMessage());
                callback.onFinished(0, retObj);
            }catch (Throwable ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * 关闭banner
     * @param activity
     */
    public void closeBanner(Activity activity){
        // Removes every loadBanner banner from the decor view, destroys it, and empties bannerMap.
        // Page banners in myBannerAdMap are left alone.
        if (null != bannerMap) {
            ViewGroup mRootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();

            Iterator<Map.Entry<String, TTBannerViewAd>> iterator = bannerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, TTBannerViewAd> entry = iterator.next();
                TTBannerViewAd mTTBanner = entry.getValue();
                if (mTTBanner != null) {
                    View bannerView = mTTBanner.getBannerView();
                    mRootView.removeView(bannerView);
                    mTTBanner.destroy();
                }
            }
            bannerMap.clear();
        }
    }

/*
* 信息流逻辑
* */
    /**
     * 信息流广告预加载
     * @param activity
     * @param pname
     * @param adUnitId
     * @param width
     * @param height
     */
    public void nativeAdPreload(Activity activity, String pname, String adUnitId, int width, int height) {
        // An existing entry blocks another preload. The gate and limits check match the other
        // preloaders, with type code "5" for blocked units.
        if (nativeAdMap.containsKey(adUnitId)) {
            LogUtil.d(TAG + "已经加载过这条信息流广告");
            return;
        }

        if (currentTime > certTime) {
            if (refreshStatus == 0){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nativeAdPreload(activity, pname,adUnitId,width,height);
                    }
                }, 500);
                return;
            }else if (refreshStatus == 2){
                return;
            }else {
                requestAdCert(activity, false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nativeAdPreload(activity, pname,adUnitId,width,height);
                    }
                }, 500);
                return;
            }
        }

        for (int i = 0; i < limitsAry.length(); i++) {
            if (limitsAry.optString(i).equals(adUnitId)) {
                errEvent("5",pname,"广告位异常限制","request","",adUnitId);
                return;
            }
        }
        doLoadNativeAd(activity, pname,adUnitId,width,height,adUnitId);
    }

    /**
     * 信息流广告显示
     * @param activity
     * @param pname
     * @param adUnitId
     * @param width
     * @param height
     * @param x
     * @param y
     * @param callback
     */
    public void showNativeAd(Activity activity, String pname, String adUnitId, int width, int height, int x, int y, WSDKCallback callback){
        // The callback is kept both in mNativeAdCallback, which load failures use, and on the
        // entity, which a finished render uses to show the ad. A failed refresh answers ret 0 with
        // flag 0 and drops the entry; a blocked unit answers the same way but keeps it.
        mNativeAdCallback = callback;
        if (currentTime > certTime) {
            if (refreshStatus == 0){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNativeAd(activity, pname, adUnitId, width, height, x, y, callback);
                    }
                }, 500);
                return;
            }else if(refreshStatus == 2){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret",0);
                    jsonObject.put("msg","广告凭证刷新失败");
                    callback.onFinished(0, jsonObject);
                }catch (Throwable e){
                    e.printStackTrace();
                }

                nativeAdMap.remove(adUnitId);
                return;
            }else{
                requestAdCert(activity, false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNativeAd(activity, pname, adUnitId, width, height, x, y, callback);
                    }
                }, 500);
                return;
            }
        }

        for (int i = 0; i < limitsAry.length(); i++) {
            if (limitsAry.optString(i).equals(adUnitId)) {
                errEvent("5",pname,"广告位异常限制","request","",adUnitId);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ret",0);
                    jsonObject.put("msg","广告位异常限制");
                    callback.onFinished(0, jsonObject);
                }catch (Throwable e){
                    e.printStackTrace();
                }
                return;
            }
        }

        // No entry: start the load and store position, callback and showed flag, so
        // onRenderSuccess can place the ad without another call.
        if (!nativeAdMap.containsKey(adUnitId)){
            //重新加载
            MyNativeAd myNativeInfo = doLoadNativeAd(activity, pname,adUnitId,width,height,adUnitId);
            myNativeInfo.setX(x);
            myNativeInfo.setY(y);
            myNativeInfo.setCallback(callback);
            myNativeInfo.setKey(adUnitId);
            myNativeInfo.setShowed(true);
        }else {
            MyNativeAd myNativeInfo = nativeAdMap.get(adUnitId);
            if (null != myNativeInfo){
                myNativeInfo.setX(x);
                myNativeInfo.setY(y);
                myNativeInfo.setCallback(callback);
                TTNativeAd mTTAdNative = myNativeInfo.getmTTAdNative();
                // Branches on nativeState, which the render and load callbacks set; 1 means
                // rendered and ready.
                int nativeState = myNativeInfo.getNativeState();
                if (nativeState == 1){
                    // Choosing a dislike reason or cancelling removes the view and the entry, so
                    // the next call loads a new ad.
                    if(mTTAdNative.hasDislike()){
                        //设置不喜欢原因
                        mTTAdNative.setDislikeCallback(activity, new TTDislikeCallback() {
                            @Override
                            public void onSelected(int i, String s) {
                                LogUtil.d(TAG + "setDislikeCallback onSelected");
                                ViewGroup mRootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                View expressView = myNativeInfo.getmTTAdNative().getExpressView();

                                if (expressView != null) {
                                    mRootView.removeView(expressView);
                                }

                                nativeAdMap.remove(myNativeInfo.getKey());
                            }

                            @Override
                            public void onCancel() {
                                LogUtil.d(TAG + "setDislikeCallback onCancel");

                                ViewGroup mRootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                View expressView = myNativeInfo.getmTTAdNative().getExpressView();

                                if (expressView != null) {
                                    mRootView.removeView(expressView);
                                }

                                nativeAdMap.remove(myNativeInfo.getKey());
                            }

                            @Override
                            public void onRefuse() {
                                LogUtil.d(TAG + "setDislikeCallback onRefuse");
                            }

                            @Override
                            public void onShow() {
                                LogUtil.d(TAG + "setDislikeCallback onShow");
                            }
                        });
                    }

                    // Listener for this show's click and view analytics. Its render callbacks are
                    // empty because nativeState 1 is set only after rendering has already
                    // finished.
                    mTTAdNative.setTTNativeAdListener(new TTNativeExpressAdListener() {
                        @Override
                        public void onAdClick() {
                            LogUtil.d(TAG + "showNativeAd click");
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("adtype", "5");
                                params.put("pname", pname);
                                if (null != myNativeInfo) {
                                    params.put("rcode", myNativeInfo.getmTTAdNative().getAdNetworkRitId());
                                }
                                AnalyticsUtils.getInstance().adClick("信息流点击", "信息流点击", pname, myNativeInfo.getUniId(), "click", params);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            //点击统计
                            try {
                                AdTjEntity adTjEntity;
                                if (!adTjMap.containsKey(myNativeInfo.getUniId())){
                                    adTjEntity = new AdTjEntity();
                                    adTjEntity.setC(1);
                                }else {
                                    String adTjStr = String.valueOf(adTjMap.get(myNativeInfo.getUniId()));
                                    adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                    adTjEntity.setC(adTjEntity.getC() + 1);
                                }
                                adTjEntity.setT("5");
                                String adTjStr = gson.toJson(adTjEntity);
                                adTjMap.put(myNativeInfo.getUniId(),new JSONObject(adTjStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdShow() {
                            LogUtil.d(TAG + "showNativeAd show");
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("adtype", "5");
                                params.put("pname", pname);
                                if (null != myNativeInfo) {
                                    params.put("rcode", myNativeInfo.getmTTAdNative().getAdNetworkRitId());
                                    params.put("runion", myNativeInfo.getmTTAdNative().getAdNetworkPlatformId() + "");
                                    params.put("recpm", getEcpm(myNativeInfo.getmTTAdNative().getPreEcpm())); //穿山甲获取信息流ecmp方法
                                }
                                AnalyticsUtils.getInstance().adShow("信息流展示", "信息流展示", pname, myNativeInfo.getUniId(), "view", params);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            //展示统计
                            try {
                                AdTjEntity adTjEntity;
                                if (!adTjMap.containsKey(myNativeInfo.getUniId())){
                                    adTjEntity = new AdTjEntity();
                                    adTjEntity.setV(1);
                                }else {
                                    String adTjStr = String.valueOf(adTjMap.get(myNativeInfo.getUniId()));
                                    adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                    adTjEntity.setV(adTjEntity.getV() + 1);
                                }
                                adTjEntity.setT("5");
                                String adTjStr = gson.toJson(adTjEntity);
                                adTjMap.put(myNativeInfo.getUniId() ,new JSONObject(adTjStr));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                        }

                        @Override
                        public void onRenderSuccess(float renderWidth, float renderHeight) {
                        }
                    });

                    // Places the rendered view at this call's x/y and answers the callback.
                    doShowNativeAd(activity, x, y, width, height, pname, callback,mTTAdNative);
                }else if(nativeState == 2){
                    // Render or load failure: answered with ret 0 and the stored message, then the
                    // entry is removed so the next call loads again.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ret",0);
                        jsonObject.put("msg",myNativeInfo.getMsg());
                        callback.onFinished(0, jsonObject);
                    }catch (Throwable e){
                        e.printStackTrace();
                    }

                    nativeAdMap.remove(myNativeInfo.getKey());
                }else if(nativeState == 0){
                    // Still loading or rendering: flagged, so onRenderSuccess shows it with the
                    // stored x, y and callback.
                    myNativeInfo.setShowed(true);
                }
            }
        }
    }

    /**
     * Hides by key, which for native ads is the ad unit id. A rendered ad has its view removed and
     * its entry dropped. An entry with no ad yet stays in the map but is marked not showed and
     * state 2, so a render that finishes later does not place it.
     */
    public void nativeAdHide(Activity activity, String pname, String key){
        try {
            // The end event is reported even when no entry matches the key.
            AnalyticsUtils.getInstance().adEnd("信息流", pname, pname, "关闭", new HashMap<>());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        LogUtil.d(TAG + "准备关闭信息流 key:" + key);
        ViewGroup mRootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        if (nativeAdMap.containsKey(key)) {
            LogUtil.d(TAG + "存在该信息流 key:" + key);
            MyNativeAd myNativeInfo = nativeAdMap.get(key);
            if (myNativeInfo != null){

               TTNativeAd nativeAd = myNativeInfo.getmTTAdNative();
               if (nativeAd != null){
                   View expressView = nativeAd.getExpressView();

                   // Without an express view, the entry stays in the map.
                   if (expressView != null) {
                       mRootView.removeView(expressView);
                       nativeAdMap.remove(key);
                   }
               }else {
                   // Only the showed flag and state are changed; nativeState, which showNativeAd
                   // branches on, keeps its value.
                   myNativeInfo.setShowed(false);
                   myNativeInfo.setState(2);
                   myNativeInfo.setMsg("删除该广告");
               }
            }
        }
    }


    /**
     * Answers ret 1 before placing the view. It then either makes a GONE view visible again,
     * keeping its earlier position, or attaches a detached view to the decor root at x/y. Width
     * and height are not used for layout here.
     */
    private void doShowNativeAd(Activity activity,int x, int y, int width, int height, String pname,WSDKCallback callback,TTNativeAd mTTAdNative){
        try {
            // Each display is counted as a button-click event, as the other show paths do before
            // showing.
            AnalyticsUtils.getInstance().adButtonClick("信息流", pname, pname, new HashMap<>());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        int adPlatformId = mTTAdNative.getAdNetworkPlatformId();
        LogUtil.d(TAG + "adPlatformId:" + adPlatformId);
        View expressView = mTTAdNative.getExpressView();
        // Precondition: the express view exists, since its background is set before the null check
        // below.
        expressView.setBackgroundColor(Color.WHITE);
        ViewGroup mRootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(x,y,0,0);

        if (expressView != null) {
            try {
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("ret",1);
                  jsonObject.put("msg","展示完成");

                  callback.onFinished(1, jsonObject);
                  if (expressView.getVisibility() == View.GONE) {
                      expressView.setVisibility(View.VISIBLE);
                  }else {
                      if (!expressView.isShown()){
                          expressView.setLayoutParams(params);
                          mRootView.addView(expressView);

                          // Measured with unspecified specs only to log the natural size; the
                          // result does not change the layout.
                          expressView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                          int w = expressView.getMeasuredWidth();
                          int h = expressView.getMeasuredHeight();

                          LogUtil.d(TAG + "原始 宽高:" + w+","+h);
                      }
                  }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Last callback given to showNativeAd. Load failures of flagged ads answer through it.
     */
    private WSDKCallback mNativeAdCallback;

    /**
     * Registers a nativeState-0 entity, loads one muted express ad sized in dp, and starts
     * rendering it. The render callbacks, not the load callback, decide between ready (1) and
     * failed (2).
     */
    private MyNativeAd doLoadNativeAd(Activity activity,String pname,String adUnitId,int width,int height,String key){
        MyNativeAd myNativeInfo = getMyNativeAd(adUnitId, key, 0, "");

        TTUnifiedNativeAd mTTAdNative = new TTUnifiedNativeAd(activity, adUnitId);
        TTVideoOption videoOption = getTTVideoOption(true);

        // Pixel sizes are converted with DensityUtil.px2dip before they go into the slot.
        int expectedW = DensityUtil.px2dip(activity,width);
        int expectedH = DensityUtil.px2dip(activity,height);

        LogUtil.d("换算后的 宽:" + expectedW + ",换算后的高:" + expectedH);

        AdSlot adSlot = new AdSlot.Builder()
                .setTTVideoOption(videoOption)
                .setAdStyleType(1)
                .setImageAdSize(expectedW,expectedH)
                .setAdCount(1) //请求广告数量
                .build();

        try {
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("adtype", "5");
            requestMap.put("pname", pname);
            requestMap.put("adnum", "1");
            requestMap.put("id", myNativeInfo.getId());
            AnalyticsUtils.getInstance().requestAd(adUnitId, "request", requestMap);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        mTTAdNative.loadAd(adSlot, new TTNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<TTNativeAd> list) {
                try {
                    HashMap<String, Object> requestMap = new HashMap<>();
                    requestMap.put("adtype", "5");
                    requestMap.put("pname", pname);
                    requestMap.put("adnum", "1");
                    requestMap.put("id", myNativeInfo.getId());
                    // The fill is reported through requestAd with event "stuff" rather than
                    // through stuffAd.
                    AnalyticsUtils.getInstance().requestAd(adUnitId, "stuff", requestMap);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Only the first ad is used, matching the count of 1 requested in the slot.
                TTNativeAd ad = list.get(0);

                ad.setTTNativeAdListener(new TTNativeExpressAdListener() {

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // A render failure marks both state fields failed with the render message.
                        // The caller hears of it on the next showNativeAd, whose state-2 branch
                        // answers and removes the entry.
                        myNativeInfo.setNativeState(2);
                        myNativeInfo.setState(2);
                        myNativeInfo.setMsg(msg);
                    }

                    @Override
                    public void onRenderSuccess(float renderWidth, float renderHeight) {
                        // Both state fields become 1 and the ad is stored before the show check,
                        // so a later showNativeAd takes its ready path.
                        myNativeInfo.setNativeState(1);
                        myNativeInfo.setState(1);
                        myNativeInfo.setmTTAdNative(ad);

                        // Shown only if a caller flagged it and nativeAdHide has not cleared the
                        // flag since.
                        if (myNativeInfo.isShowed()) {
                            if(myNativeInfo.getmTTAdNative().hasDislike()){
                                //设置不喜欢原因
                                myNativeInfo.getmTTAdNative().setDislikeCallback(activity, new TTDislikeCallback() {
                                    @Override
                                    public void onSelected(int i, String s) {
                                        LogUtil.d(TAG + "doLoadNativeAd setDislikeCallback onSelected");
                                        ViewGroup mRootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                        View expressView = myNativeInfo.getmTTAdNative().getExpressView();

                                        if (expressView != null) {
                                            mRootView.removeView(expressView);
                                        }

                                        nativeAdMap.remove(myNativeInfo.getKey());
                                    }

                                    @Override
                                    public void onCancel() {
                                        LogUtil.d(TAG + "doLoadNativeAd setDislikeCallback onCancel");

                                        ViewGroup mRootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                        View expressView = myNativeInfo.getmTTAdNative().getExpressView();

                                        if (expressView != null) {
                                            mRootView.removeView(expressView);
                                        }

                                        nativeAdMap.remove(myNativeInfo.getKey());
                                    }

                                    @Override
                                    public void onRefuse() {
                                        LogUtil.d(TAG + "doLoadNativeAd setDislikeCallback onRefuse");
                                    }

                                    @Override
                                    public void onShow() {
                                        LogUtil.d(TAG + "doLoadNativeAd setDislikeCallback onShow");
                                    }
                                });
                            }

                            doShowNativeAd(activity, myNativeInfo.getX(), myNativeInfo.getY(), width, height, pname, myNativeInfo.getCallback(),ad);
                        }

                    }

                    @Override
                    public void onAdClick() {
                        LogUtil.d(TAG + "doLoadNativeAd click");
                        try {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("adtype", "5");
                            params.put("pname", pname);
                            params.put("adnum", "1");
                            params.put("id", myNativeInfo.getId());
                            params.put("rcode", myNativeInfo.getmTTAdNative().getAdNetworkRitId());
                            AnalyticsUtils.getInstance().adClick("信息流点击", "信息流点击", pname, myNativeInfo.getUniId(), "click", params);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        try {
                            AdTjEntity adTjEntity;
                            if (!adTjMap.containsKey(myNativeInfo.getUniId())){
                                adTjEntity = new AdTjEntity();
                                adTjEntity.setC(1);
                            }else {
                                String adTjStr = String.valueOf(adTjMap.get(myNativeInfo.getUniId()));
                                adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                adTjEntity.setC(adTjEntity.getC() + 1);
                            }
                            adTjEntity.setT("5");
                            String adTjStr = gson.toJson(adTjEntity);
                            adTjMap.put(myNativeInfo.getUniId(),new JSONObject(adTjStr));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        LogUtil.d(TAG + "doLoadNativeAd show");

                        try {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("adtype", "5");
                            params.put("pname", pname);
                            params.put("adnum", "1");
                            params.put("id", myNativeInfo.getId());
                            params.put("rcode", myNativeInfo.getmTTAdNative().getAdNetworkRitId());
                            params.put("runion", myNativeInfo.getmTTAdNative().getAdNetworkPlatformId() + "");
                            params.put("recpm", getEcpm(myNativeInfo.getmTTAdNative().getPreEcpm())); //穿山甲获取信息流ecmp方法
                            AnalyticsUtils.getInstance().adShow("信息流展示", "信息流展示", "信息流展示", myNativeInfo.getUniId(), "view", params);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        try {
                            AdTjEntity adTjEntity;
                            if (!adTjMap.containsKey(myNativeInfo.getUniId())){
                                adTjEntity = new AdTjEntity();
                                adTjEntity.setV(1);
                            }else {
                                String adTjStr = String.valueOf(adTjMap.get(myNativeInfo.getUniId()));
                                adTjEntity = gson.fromJson(adTjStr,AdTjEntity.class);
                                adTjEntity.setV(adTjEntity.getV() + 1);
                            }
                            adTjEntity.setT("5");
                            String adTjStr = gson.toJson(adTjEntity);
                            adTjMap.put(myNativeInfo.getUniId() ,new JSONObject(adTjStr));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                // Rendering is started here; until a render callback fires, the entity stays at
                // nativeState 0.
                ad.render();//调用render开始渲染广告
            }

            @Override
            public void onAdLoadedFial(AdError adError) {
                // Load failure sets both state fields to 2. A waiting show is answered through
                // mNativeAdCallback and the entry removed; otherwise the failure waits for the
                // next showNativeAd.
                myNativeInfo.setNativeState(2);
                myNativeInfo.setState(2);
                myNativeInfo.setMsg(adError.message);

                try {
                    HashMap<String, Object> errMap = new HashMap<>();
                    errMap.put("adtype", "5");
                    errMap.put("pname", pname);
                    errMap.put("msg",adError.message);
                    errMap.put("id", myNativeInfo.getId());
                    errMap.put("event","request");
                    AnalyticsUtils.getInstance().adErr(adUnitId, "err", errMap);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (myNativeInfo.isShowed()){
                    if(mNativeAdCallback != null) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ret", 0);
                            jsonObject.put("msg",myNativeInfo.getMsg());
                            mNativeAdCallback.onFinished(0, jsonObject);
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                    }

                    nativeAdMap.remove(myNativeInfo.getKey());
                }
            }
        });
        return myNativeInfo;
    }

    /**
     * Sets nativeState, the field showNativeAd branches on, rather than state, and registers the
     * entity under key.
     */
    private MyNativeAd getMyNativeAd(String adUnitId, String key, int nativeState, String msg){
        adAtomicId.getAndIncrement();

        MyNativeAd myNativeAd = new MyNativeAd();
        myNativeAd.setId(WZSdkManager.startTime + "_" + adAtomicId.get());
        myNativeAd.setNativeState(nativeState);
        myNativeAd.setUniId(adUnitId);
        myNativeAd.setKey(key);
        myNativeAd.setMsg(msg);

        nativeAdMap.put(key, myNativeAd);

        return myNativeAd;
    }

    /**
     * 关闭列表广告
     * @param pageName
     */
    public void closeListAd(Activity activity, String pageName) {
       // Removes the view stored for pageName from the decor root and forgets it. An unknown name
       // or a null view does nothing.
       try {
           if (mlistAdMap.containsKey(pageName)) {
               View expressView = mlistAdMap.get(pageName);
               if (expressView != null) {
                   ViewGroup mRootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                   mRootView.removeView(expressView);
                   mlistAdMap.remove(pageName);
               }
           }
       }catch (Throwable e){
           e.printStackTrace();
       }
    }

    /**
     * Must be forwarded from the host activity. It turns the splash activity's result into the
     * splash callback's answer, using the "ret" extra (0 when missing) as both flag and ret.
     * Without result data nothing is reported.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 110001){  //获取开屏广告返回的数据
            if (null != data) {
                int appRet = data.getIntExtra("ret",0);
                if (null != mSplashCallback) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ret", appRet);
                        mSplashCallback.onFinished(appRet, jsonObject);
                    } catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            }
            LogUtil.d(TAG + "开屏回调");
        }
    }

/****************************************
* --------------banner管理------------------*
* ***************************************/

    private String mBannerAdUnitId = "";
    /**
     * Shared by every banner from loadBanner. It reads mBannerAdUnitId and mTTBannerViewAd, which
     * hold the last entry loaded, so every click and view is reported under that entry's unit id.
     * It does not update adTjMap.
     */
    TTAdBannerListener ttAdBannerListener = new TTAdBannerListener() {

        @Override
        public void onAdOpened() {
            Log.d(TAG, "onAdOpened");
        }

        @Override
        public void onAdLeftApplication() {
            Log.d(TAG, "onAdLeftApplication");
        }

        @Override
        public void onAdClosed() {
            Log.d(TAG, "onAdClosed");
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("adtype", "4");
                params.put("pname","banner广告");
                if (null != mTTBannerViewAd) {
                    params.put("rcode", mTTBannerViewAd.getAdNetworkRitId());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClicked() {
            Log.d(TAG, "onAdClicked");

            //点击
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("adtype", "4");
                params.put("pname","banner广告");
                if (null != mTTBannerViewAd) {
                    params.put("rcode", mTTBannerViewAd.getAdNetworkRitId());
                }
                AnalyticsUtils.getInstance().adClick("信息流点击", "信息流点击", "信息流点击", mBannerAdUnitId, "click", params);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "onAdShow");

            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put("adtype", "4");
                params.put("pname", "banner广告");
                if (null != mTTBannerViewAd) {
                    params.put("rcode", mTTBannerViewAd.getAdNetworkRitId());
                }
                AnalyticsUtils.getInstance().adShow("banner广告", "banner广告", "banner广告", mBannerAdUnitId, "view", params);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The last banner created by loadBanner. ttAdBannerListener reads its rit id for the reports.
     */
    private TTBannerViewAd mTTBannerViewAd;
    private TTSplashAd mTTSplashAd;
}
