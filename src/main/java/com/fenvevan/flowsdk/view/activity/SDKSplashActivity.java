/*
 * Shows a splash ad that was loaded before this activity started and handed over through the
 * static mySplashAd, then finishes with result code 110001 and an int extra "ret". onCreate builds
 * a full-screen layout and calls loadAd, which attaches the listener, shows the ad in the
 * container and arms a 5-second fallback check. The listener callbacks set retCode to 1, report
 * show and click analytics, bump per-ad counters in the map from TTAdUtils, and end the activity
 * on skip or dismiss. Pause and stop are tracked so that coming back to the foreground also ends
 * the activity, and onDestroy releases the ad.
 */
package com.fenvevan.flowsdk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdListener;
import com.google.gson.Gson;
import com.fenvevan.flowsdk.analytics.AnalyticsUtils;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.entity.AdTjEntity;
import com.fenvevan.flowsdk.entity.MySplashAd;
import com.fenvevan.flowsdk.manager.ad.TTAdUtils;
import com.fenvevan.flowsdk.ui.UIManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKSplashActivity extends Activity {
    private static final String TAG="[SDKSplashActivity]";
    private FrameLayout splashContainer;
    /**
     * Must be set before this activity starts. If it or its ad is null, the activity finishes at
     * once with ret 0.
     */
    public static MySplashAd mySplashAd;
    /**
     * Set by onAdClicked; together with onPaused and the setGtdBd flag from loadAd, it makes
     * onAdDismiss do nothing and onResume finish instead.
     */
    private boolean baiduSplashAdClicked=false;
    /**
     * Stays 0 until a show, click, skip or dismiss callback sets it to 1; goMainActivity sends it
     * as "ret", and the 5-second check only acts while it is still 0.
     */
    private int retCode = 0;
    public TTSplashAd mTTSplashAd;
    /**
     * Set on the first onPause and never reset, so any earlier pause counts in the dismiss and
     * resume checks.
     */
    private boolean onPaused=false;
    /**
     * Set in onStop, so the next onResume finishes the activity at once.
     */
    private boolean mForceGoMain;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(this, "sdk_splash_acticity"));
        // Layout and id are looked up by name through UIManager; the container must be set before
        // loadAd because showAd draws into it.
        splashContainer = findViewById(UIManager.getID(this, "fl_sdk_splash_container"));

        FullScreen();
        loadAd();
    }

    /**
     * Every path that cannot show the ad (no holder, no ad object, or a throw) finishes with
     * retCode still 0.
     */
    private void loadAd() {
        LogUtil.d(TAG+"load start");
        if(mySplashAd==null){
            LogUtil.d(TAG+"load start mySplashAd is null");
            goMainActivity();
            return;
        }
        mTTSplashAd = mySplashAd.getMyTTSplashAd();
        if (mTTSplashAd != null) {
            LogUtil.d(TAG+"load start mTTSplashAd not null");
            mTTSplashAd.setTTAdSplashListener(mSplashAdListener);
            // Anything thrown while showing, reading the network fields or arming the timer lands
            // in the catch and ends the activity with ret 0.
            try {
                LogUtil.d(TAG+"show mTTSplashAd mySplashAd state:"+mySplashAd.getState());
                mTTSplashAd.showAd(splashContainer);
                LogUtil.d(TAG+"show");
                int pid = mTTSplashAd.getAdNetworkPlatformId();
                LogUtil.d(TAG + "Splash pid:" + pid + ",runionName:" + mTTSplashAd.getAdNetworkRitId() + ",ecpm:" + mTTSplashAd.getPreEcpm());
                // Platform ids 6 and 3 mark the holder with setGtdBd(true), which onAdDismiss and
                // onResume use to let a click-and-return flow finish on resume.
                if(pid==6 || pid==3){
                    mySplashAd.setGtdBd(true);
                }
                setSplashCallback();
            } catch (Throwable e) {
                LogUtil.d(TAG+"show mTTSplashAd throwable msg:"+e.getMessage());
                e.printStackTrace();
                retCode = 0;
                goMainActivity();
            }
        } else {
            LogUtil.d(TAG+"show mTTSplashAd mySplashAd state:"+mySplashAd.getState());
            LogUtil.d(TAG+"show mTTSplashAd is null");
            goMainActivity();
        }
    }

    private void setSplashCallback(){
        // Posted to the main looper so run executes on the UI thread; the timer is never
        // cancelled, so the retCode and null checks are what keep it from acting late.
        Handler check=new Handler(Looper.getMainLooper());
        check.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 5 秒后平台 3 的开屏仍未回调展示，视为白屏，直接跳主屏
                // 页面已销毁时 mTTSplashAd 为空, 不再处理
                if(retCode==0 && mTTSplashAd!=null && mTTSplashAd.getAdNetworkPlatformId()==3){
                    LogUtil.d(TAG+"白屏了");
                    goMainActivity();
                }
            }
        },5000);

    }


    TTSplashAdListener mSplashAdListener = new TTSplashAdListener() {
        @Override
        public void onAdShow() {
            //开屏广告展示
            LogUtil.d(TAG+"onAdShow");
            retCode=1;
            // Built inside try so a throw from the ad getters only skips the show report instead
            // of stopping the counter update below.
            HashMap<String,Object> params=new HashMap<>();
            try {
                params.put("adtype", "1");
                params.put("pname", "开屏");
                params.put("rcode", mTTSplashAd.getAdNetworkRitId());
                params.put("runion", mTTSplashAd.getAdNetworkPlatformId()+"");
                params.put("recpm", getEcpm(mTTSplashAd.getPreEcpm()));
                params.put("id",mySplashAd.getId());
                AnalyticsUtils.getInstance().adShow("开屏", "开屏",
                        "开屏", mySplashAd.getUniId(), "view", params);
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
            // gson is set at declaration; this only rebuilds it if it was cleared.
            if(gson==null){
                gson=new Gson();
            }
            HashMap<String,JSONObject> adTjMap=TTAdUtils.getAdTjMap();
            try {
                AdTjEntity entity;
                // Counter per uniId: with no entry v starts at 1, otherwise the stored JSON is
                // parsed and v incremented, e.g. a second show gives v=2; t is set to "1" and the
                // entity is stored back as a JSONObject.
                if(!adTjMap.containsKey(mySplashAd.getUniId())){
                    entity=new AdTjEntity();
                    entity.setV(1);
                }else{
                    entity=gson.fromJson(String.valueOf(adTjMap.get(mySplashAd.getUniId())), AdTjEntity.class);
                    entity.setV(entity.getV()+1);
                }
                entity.setT("1");
                adTjMap.put(mySplashAd.getUniId(), new JSONObject(gson.toJson(entity)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClicked() {
            // Recorded before reporting so the dismiss and resume checks see the click; the
            // counter logic mirrors onAdShow but increments c instead of v.
            baiduSplashAdClicked=true;
            LogUtil.d(TAG+"onAdClicked");
            HashMap<String,Object> params=new HashMap<>();
            try {
                params.put("adtype", "1");
                params.put("pname", "开屏");
                params.put("rcode", mTTSplashAd.getAdNetworkRitId());
                params.put("id",mySplashAd.getId());
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
            AnalyticsUtils.getInstance().adClick("开屏", "开屏",
                    "开屏", mySplashAd.getUniId(), "click", params);
            retCode=1;
            if(gson==null){
                gson=new Gson();
            }
            HashMap<String,JSONObject> adTjMap=TTAdUtils.getAdTjMap();
            try {
                AdTjEntity entity;
                if(!adTjMap.containsKey(mySplashAd.getUniId())){
                    entity=new AdTjEntity();
                    entity.setC(1);
                }else{
                    entity=gson.fromJson(String.valueOf(adTjMap.get(mySplashAd.getUniId())), AdTjEntity.class);
                    entity.setC(entity.getC()+1);
                }
                entity.setT("1");
                adTjMap.put(mySplashAd.getUniId(), new JSONObject(gson.toJson(entity)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdSkip() {
            LogUtil.d(TAG+"onAdSkip");
            //开屏广告跳过
            retCode=1;
            goMainActivity();
        }

        @Override
        public void onAdDismiss() {
            Log.d(TAG, "onAdDismiss");
            // For a flagged ad that was clicked and has taken the activity to the background,
            // dismissal is ignored; onResume finishes the activity when the user comes back.
            if(mySplashAd.isGtdBd() && onPaused && baiduSplashAdClicked){
                return;
            }
            retCode=1;
            // 开屏广告结束
            goMainActivity();
        }
    };

    private void FullScreen() {
        // Only on API 28 and up: hides the status bar, lets content draw under it, and extends the
        // window into short-edge display cutouts; older versions keep the default window.
        if (Build.VERSION.SDK_INT >= 28) {
            LogUtil.d("phone is Full screen , open LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Parses the string as a float, truncates to int and divides by 100 when not negative:
     * "1234.5" gives 1234, then "12"; "-250" stays "-250"; null or unparseable input is caught and
     * gives "0".
     */
    private String getEcpm(String ecpmStr){
        int ecpm = 0;
        try {
            ecpm = (int) Float.parseFloat(ecpmStr);
            if(ecpm>=0){
                ecpm = ecpm/100;
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return ecpm+"";
    }

    private void goMainActivity() {
        Intent intent = new Intent();
        intent.putExtra("ret", retCode);
        // The caller reads result code 110001 and the "ret" extra; passing 0,0 to
        // overridePendingTransition after finish removes the exit animation.
        setResult(110001, intent);
        finish();
        SDKSplashActivity.this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG+"onPause");
        onPaused=true;
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG+"onResume");
        // 离开过前台后再回来，直接跳主屏
        if(mForceGoMain){
            goMainActivity();
        }

        // Finishes when a flagged, clicked ad was paused and is now back in front, the case that
        // onAdDismiss leaves open.
        if(mySplashAd!=null && mySplashAd.isGtdBd() && onPaused && baiduSplashAdClicked){
            goMainActivity();
        }
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(TAG+"onStop");
        mForceGoMain=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG+"onDestroy");
        // Destroys the ad object held by the static holder and clears the local reference, which
        // also makes the pending 5-second check skip.
        if(mySplashAd!=null){
            // 销毁预加载的 TTSplashAd
            if(mySplashAd.getMyTTSplashAd()!=null){
                mySplashAd.getMyTTSplashAd().destroy();
            }
            mTTSplashAd=null;
        }
        if (splashContainer != null) {
            splashContainer.removeAllViews();
        }
    }

    /**
     * Left empty so Back cannot close the splash; only the goMainActivity paths end it.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}
