/*
 * Plays reward video, full-screen video and interstitial ads through TTAdUtils against the stub
 * mediation SDK, which draws each ad as a labelled overlay on the game's window. Each test runs
 * startAds first so that a credential exists. Watching time is simulated by advancing the main
 * looper's clock, and each ad is ended by clicking its close control. Results arrive through the
 * Answer callback. The backend's fields record which rewards it verified and which events were
 * reported.
 */
package com.fenvevan.flowsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.manager.ad.TTAdUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Reward video, full-screen video, interstitial. */
@RunWith(RobolectricTestRunner.class)
public class RewardFullInterstitialTest extends FlowTestSupport {

    private static void play(long millis) {
        // Runs every task due within the given time on Robolectric's looper clock, so a video
        // plays to its end without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void earnedRewardIsVerifiedByTheBackend() throws Exception {
        setSetting(MyCommon.REWARD_OPTION, "true");
        startAds();
        Answer answer = new Answer();
        TTAdUtils.getInstance().rewardAdShow(game, "关卡", "reward_unit", "{\"gold\":10}", answer);
        // The overlay appears only after asynchronous work, so the test waits for exactly one to
        // be placed.
        waitFor(() -> adViews(root(), "reward_unit").size() == 1);
        // Watching the whole video before closing is what makes the expected ret 1.
        play(TTRewardAd.VIDEO_MILLIS);
        clickClose(root());
        waitFor(() -> answer.result != null);

        assertEquals(1, answer.result.getInt("ret"));
        // The result's content is itself a JSON string. The options passed to rewardAdShow must
        // come back unchanged, and its id must be the one the backend verified.
        JSONObject content = new JSONObject(answer.result.getString("content"));
        assertEquals("{\"gold\":10}", content.getString("options"));
        assertEquals(1, backend.verifiedRewards.size());
        assertTrue(backend.verifiedRewards.contains(content.getString("id")));
    }

    @Test
    public void preloadedRewardClosedEarlyIsSkipped() throws Exception {
        startAds();
        // Preloading and idling first lets the later show place the overlay synchronously, which
        // the next assertion checks without waiting.
        TTAdUtils.getInstance().rewardAdPerload(game, "关卡", "preloaded_reward");
        shadowOf(Looper.getMainLooper()).idle();
        Answer answer = new Answer();
        TTAdUtils.getInstance().rewardAdShow(game, "关卡", "preloaded_reward", answer);
        assertEquals(1, adViews(root(), "preloaded_reward").size());
        // Closing before any playing time is expected to give ret 2 with "跳过" and to remove the
        // overlay.
        clickClose(root());

        assertEquals(2, answer.result.getInt("ret"));
        assertEquals("跳过", answer.result.getString("msg"));
        assertEquals(0, adViews(root(), "preloaded_reward").size());
    }

    @Test
    public void fullVideoPlayedToTheEnd() throws Exception {
        startAds();
        Answer answer = new Answer();
        TTAdUtils.getInstance().fullVideoAdShow(game, "关卡", "full_unit", answer);
        // Lets the load and show posts run, then plays the full length before closing.
        shadowOf(Looper.getMainLooper()).idle();
        play(TTFullVideoAd.VIDEO_MILLIS);
        clickClose(root());

        assertEquals(1, answer.result.getInt("ret"));
        assertEquals("播放完毕", answer.result.getString("msg"));
    }

    @Test
    public void fullVideoWithEmptyUnitAnswersTheLoadError() throws Exception {
        startAds();
        Answer answer = new Answer();
        // The stub's empty-unit load error is expected to reach the callback as ret 0 with the
        // error's message.
        TTAdUtils.getInstance().fullVideoAdShow(game, "关卡", "", answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answer.result.getInt("ret"));
        assertEquals("ad unit id is empty", answer.result.getString("msg"));
    }

    @Test
    public void interstitialShowAndClickAreCountedAndReported() throws Exception {
        startAds();
        Answer answer = new Answer();
        TTAdUtils.getInstance().chapingAdShow(game, "关卡", "chaping_unit", 0, 0, answer);
        shadowOf(Looper.getMainLooper()).idle();
        // One click on the overlay before closing it. The count map then holds 1 under "v" and 1
        // under "c" for this unit.
        adViews(root(), "chaping_unit").get(0).performClick();
        clickClose(root());
        assertEquals(1, answer.result.getInt("ret"));
        assertEquals("插屏关闭", answer.result.getString("msg"));

        JSONObject counts = TTAdUtils.getAdTjMap().get("chaping_unit");
        assertEquals(1, counts.getInt("v"));
        assertEquals(1, counts.getInt("c"));
        // Reports reach the backend from network threads, so the test polls until both the show
        // and the click events have arrived.
        waitFor(() -> reported("adShow", "chaping_unit") && reported("adClick", "chaping_unit"));
    }

    @Test
    public void interstitialWithEmptyUnitAnswersTheLoadError() throws Exception {
        startAds();
        Answer answer = new Answer();
        TTAdUtils.getInstance().chapingAdShow(game, "关卡", "", 0, 0, answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answer.result.getInt("ret"));
        assertEquals("ad unit id is empty", answer.result.getString("msg"));
    }

    private boolean reported(String type, String unit) throws Exception {
        // Iterates an array copy rather than the live collection, which server threads may still
        // be appending to. optString gives "" for events without uniId, so those are skipped
        // instead of throwing.
        for (String event : backend.events.toArray(new String[0])) {
            JSONObject data = new JSONObject(event);
            if (type.equals(data.getString("type")) && unit.equals(data.optString("uniId"))) {
                return true;
            }
        }
        return false;
    }
}
