/*
 * Covers starting the mediation SDK, the ad credential that TTAdUtils asks the backend for and
 * refreshes, and the splash ad shown in SDKSplashActivity. Credential state is read through
 * TTAdUtils statics: the refresh status is 0 until an answer arrives and 1 or 2 after it, the cert
 * time, the limited units, and the per-unit counts of shown ads sent with the next request. To
 * make a credential run out, tests swap in a backend built with 1000 and advance the looper clock
 * past it. Ad calls made during a refresh are answered after it.
 */
package com.fenvevan.flowsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.fenvevan.flowsdk.entity.MySplashAd;
import com.fenvevan.flowsdk.manager.ad.TTAdUtils;
import com.fenvevan.flowsdk.standin.StandInBackend;
import com.fenvevan.flowsdk.ui.UIManager;
import com.fenvevan.flowsdk.view.activity.SDKSplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;

/** Start the ad SDK, the ad credential, the splash ad. */
@RunWith(RobolectricTestRunner.class)
public class StartCredentialSplashTest extends FlowTestSupport {

    @Test
    public void adInitStartsTheMediationSdkWithTheSettingsAppId() {
        // TTAdUtils and the SDK config are static, so a previous adInit may already have run.
        // Resetting sInit forces adInit to initialize again, and the assertion checks the app id
        // it passes.
        TTMediationAdSdk.initialize(game, null);
        TTAdUtils.sInit = false;
        TTAdUtils.getInstance().adInit(game);
        assertEquals("5001001", TTMediationAdSdk.getConfig().getAppId());
    }

    @Test
    public void credentialBringsCertTimeAndLimitsThenTheCountsOfShownAds() throws Exception {
        // Taken before the request, so a cert time set from the answer must be later.
        long requested = SystemClock.elapsedRealtime();
        startAds();
        assertEquals(1, TTAdUtils.getAdRefreshStatus());
        assertTrue(TTAdUtils.getCertTime() > requested);
        // The limits array is expected to be exactly the backend's limited list.
        assertEquals("[\"" + LIMITED_UNIT + "\"]", TTAdUtils.getLimitsAry().toString());

        Answer answer = new Answer();
        // Shows one interstitial and waits until it is counted. The next credential request must
        // then carry those counts, read here from the backend's second recorded request.
        TTAdUtils.getInstance().chapingAdShow(game, "关卡", "counted_unit", 0, 0, answer);
        waitFor(() -> TTAdUtils.getAdTjMap().containsKey("counted_unit"));
        TTAdUtils.getInstance().requestAdCert(game, false);
        waitFor(() -> backend.certCounts.size() == 2);
        JSONObject counts = new JSONObject(backend.certCounts.get(1)).getJSONObject("counted_unit");
        assertEquals(1, counts.getInt("v"));
        assertEquals("2", counts.getString("t"));
    }

    @Test
    public void credentialIsAskedAgainEveryTwoMinutes() throws Exception {
        // true makes TTAdUtils schedule the next request itself.
        TTAdUtils.getInstance().requestAdCert(game, true);
        // the answer, which posts the next request, is in before the clock moves
        waitFor(() -> TTAdUtils.getAdRefreshStatus() != 0);
        assertEquals(1, backend.certCounts.size());
        // Advancing the clock two minutes must make that scheduled request fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor(() -> backend.certCounts.size() == 2);
    }

    @Test
    public void refusedCredentialFailsTheNextAdShow() throws Exception {
        // The default backend is stopped before the replacement starts. useBackend then repoints
        // the server setting at the new port.
        backend.stop();
        useBackend(new StandInBackend(appKeys, Collections.<String>emptyList(), 1000));
        startAds();
        assertEquals(1, TTAdUtils.getAdRefreshStatus());
        // the credential runs out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // With the key changed, the next credential request is refused (status 2). A following ad
        // call answers at once with "广告凭证刷新失败".
        appKeys.put(APP_ID, "another-key");
        TTAdUtils.getInstance().requestAdCert(game, false);
        waitFor(() -> TTAdUtils.getAdRefreshStatus() != 0);
        assertEquals(2, TTAdUtils.getAdRefreshStatus());
        Answer answer = new Answer();
        TTAdUtils.getInstance().rewardAdShow(game, "关卡", "reward_unit", answer);
        assertEquals("广告凭证刷新失败", answer.result.getString("msg"));
    }

    @Test
    public void adCallsMadeDuringACredentialRefreshWaitForIt() throws Exception {
        backend.stop();
        useBackend(new StandInBackend(appKeys, Collections.singletonList(LIMITED_UNIT), 1000));
        startAds();
        // the credential runs out and is being asked again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Starts a refresh and leaves it unanswered while every ad call below is made against the
        // limited unit. After the refresh completes and one more second has passed, each callback
        // must hold "广告位异常限制". The preload calls take no callback, so only the six answers are
        // checked.
        TTAdUtils.getInstance().requestAdCert(game, false);

        TTAdUtils ads = TTAdUtils.getInstance();
        Answer[] answers = {new Answer(), new Answer(), new Answer(), new Answer(), new Answer(), new Answer()};
        ads.splashPerLoad(game, LIMITED_UNIT, "splash_code");
        ads.splashShow(game, LIMITED_UNIT, "splash_code", answers[0]);
        ads.rewardAdPerload(game, "关卡", LIMITED_UNIT);
        ads.rewardAdShow(game, "关卡", LIMITED_UNIT, "{}", answers[1]);
        ads.rewardAdShow(game, "关卡", LIMITED_UNIT, answers[2]);
        ads.fullVideoAdPreload(game, "关卡", LIMITED_UNIT);
        ads.fullVideoAdShow(game, "关卡", LIMITED_UNIT, answers[3]);
        ads.chapingAdPreload(game, "关卡", LIMITED_UNIT, 0, 0);
        ads.chapingAdShow(game, "关卡", LIMITED_UNIT, 0, 0, answers[4]);
        ads.pageBannerAdShow(game, "[{\"uniondId\":\"" + LIMITED_UNIT + "\",\"pname\":\"主页\"}]");
        ads.nativeAdPreload(game, "主页", LIMITED_UNIT, 600, 300);
        ads.showNativeAd(game, "主页", LIMITED_UNIT, 600, 300, 0, 0, answers[5]);

        waitFor(() -> TTAdUtils.getAdRefreshStatus() != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Answer answer : answers) {
            assertEquals("广告位异常限制", answer.result.getString("msg"));
        }
    }

    @Test
    public void splashActivityLeavesWhenItsAdIsMissingOrNotShownYet() {
        // A MySplashAd with no ad set makes the activity finish at once with ret 0 in its result.
        SDKSplashActivity.mySplashAd = new MySplashAd();
        SDKSplashActivity empty = Robolectric.buildActivity(SDKSplashActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(0, shadowOf(empty).getResultIntent().getIntExtra("ret", -1));

        SDKSplashActivity.mySplashAd = new MySplashAd();
        // Overriding showAd to do nothing simulates an ad the network has not shown yet. After the
        // player leaves and returns, the activity must finish.
        SDKSplashActivity.mySplashAd.setMyTTSplashAd(new TTSplashAd(game, "slow_unit") {
            @Override
            public void showAd(ViewGroup container) {
                // the network has not shown it yet
            }
        });
        ActivityController<SDKSplashActivity> slow = Robolectric.buildActivity(SDKSplashActivity.class).setup();
        // the player leaves and comes back
        slow.pause().stop().restart().start().resume();
        assertTrue(slow.get().isFinishing());
        slow.pause().stop().destroy();
        // Destroys the activity and runs five seconds of delayed tasks, so any it scheduled run
        // inside this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void splashShowsInItsActivityAndItsResultReachesTheCallback() throws Exception {
        startAds();
        Answer answer = new Answer();
        TTAdUtils.getInstance().splashShow(game, "splash_unit", "splash_code", answer);
        // splashShow starts SDKSplashActivity for a result with request code 110001. Robolectric
        // does not launch it, so the test builds it from the recorded intent.
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(110001, started.requestCode);

        SDKSplashActivity splash = Robolectric.buildActivity(SDKSplashActivity.class, started.intent).setup().get();
        ViewGroup container = splash.findViewById(UIManager.getID(splash, "fl_sdk_splash_container"));
        assertEquals(1, adViews(container, "splash_unit").size());
        clickClose(container);
        assertTrue(splash.isFinishing());
        Intent result = shadowOf(splash).getResultIntent();
        // Passes the activity's result back to TTAdUtils the way the game would, which completes
        // the callback.
        TTAdUtils.getInstance().onActivityResult(game, started.requestCode, shadowOf(splash).getResultCode(), result);
        assertEquals(1, answer.result.getInt("ret"));
    }

    @Test
    public void limitedSplashUnitAnswersAtOnce() throws Exception {
        startAds();
        Answer answer = new Answer();
        // A limited unit is answered synchronously with ret 0, without starting the activity.
        TTAdUtils.getInstance().splashShow(game, LIMITED_UNIT, "splash_code", answer);
        assertEquals(0, answer.result.getInt("ret"));
        assertEquals("广告位异常限制", answer.result.getString("msg"));
    }
}
