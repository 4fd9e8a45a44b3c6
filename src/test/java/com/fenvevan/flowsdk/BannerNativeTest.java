/*
 * Robolectric tests that drive TTAdUtils' page-banner, hand-loaded banner and native-ad calls
 * against the game activity, then check the count, margins and visibility of the views they leave.
 * Ad loads finish on the main looper, so a test idles the looper before checking a view that a
 * load adds. Calls that only rearrange existing views are checked without idling.
 */
package com.fenvevan.flowsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvevan.flowsdk.manager.ad.TTAdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Page banners, banners by hand, native ads. */
@RunWith(RobolectricTestRunner.class)
public class BannerNativeTest extends FlowTestSupport {

    /**
     * Runs every task queued on the main looper; the tests rely on this to let queued ad loads
     * finish before checking views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * JSON for one page-banner entry where only unit, index and position vary; for example,
     * ("page_a", 0, 10, 20) writes x 10 and y 20.
     */
    private static String pageBanner(String unit, int index, int x, int y) {
        return "{\"uniondId\":\"" + unit + "\",\"width\":600,\"height\":100,\"pname\":\"主页\",\"x\":" + x
                + ",\"y\":" + y + ",\"index\":" + index + "}";
    }

    @Test
    public void pageBannersShowAtTheirPlacesAndHideWhenNoLongerListed() throws Exception {
        startAds();
        // Two entries at different positions in one call; a single idle lets both loads finish.
        TTAdUtils.getInstance().pageBannerAdShow(game, "[" + pageBanner("page_a", 0, 10, 20) + "," + pageBanner("page_b", 1, 30, 40) + "]");
        idle();
        View a = adViews(root(), "page_a").get(0);
        View b = adViews(root(), "page_b").get(0);
        // The assertions expect the given numbers unchanged: x 10 becomes leftMargin 10 and y 40
        // becomes topMargin 40.
        assertEquals(10, ((ViewGroup.MarginLayoutParams) a.getLayoutParams()).leftMargin);
        assertEquals(40, ((ViewGroup.MarginLayoutParams) b.getLayoutParams()).topMargin);

        // A later list is the whole set to show: page_b, absent from it, becomes GONE but is not
        // removed, and page_a stays visible.
        TTAdUtils.getInstance().pageBannerAdShow(game, "[" + pageBanner("page_a", 0, 10, 20) + "]");
        assertEquals(View.VISIBLE, a.getVisibility());
        assertEquals(View.GONE, b.getVisibility());
        // An empty string hides every page banner.
        TTAdUtils.getInstance().pageBannerAdShow(game, "");
        assertEquals(View.GONE, a.getVisibility());
    }

    /**
     * Checks that a banner whose load is still pending does not hold back other banners, and that
     * it adds no view once it is no longer listed.
     */
    @Test
    public void pageBannerStillLoadingIsLeftToItsLoad() throws Exception {
        startAds();
        String a = pageBanner("loading_a", 0, 0, 0);
        String b = pageBanner("loading_b", 1, 0, 200);
        TTAdUtils.getInstance().pageBannerAdShow(game, "[" + a + "]");
        idle();
        View shownA = adViews(root(), "loading_a").get(0);
        // Hides loading_a, then asks for loading_b without idling, so loading_b's load stays
        // pending.
        TTAdUtils.getInstance().pageBannerAdShow(game, "");
        TTAdUtils.getInstance().pageBannerAdShow(game, "[" + b + "]");
        // asked again while loading_b still loads
        TTAdUtils.getInstance().pageBannerAdShow(game, "[" + b + "," + a + "]");
        // loading_a's existing view is visible again at once, without waiting for loading_b to
        // load.
        assertEquals(View.VISIBLE, shownA.getVisibility());
        // The last list drops loading_b before its load is allowed to finish.
        TTAdUtils.getInstance().pageBannerAdShow(game, "[" + a + "]");
        idle();
        // When the pending load completes, loading_b is no longer listed, so no view for it
        // appears.
        assertEquals(0, adViews(root(), "loading_b").size());
    }

    @Test
    public void bannersLoadedByHandAreShownThenClosed() throws Exception {
        startAds();
        Answer answer = new Answer();
        // closeBanner before any load must not throw, and showBanner then answers a failure asking
        // for a banner to be loaded first.
        TTAdUtils.getInstance().closeBanner(game);
        TTAdUtils.getInstance().showBanner(game, "[]", answer);
        assertEquals("请先加载banner", answer.result.getString("msg"));

        // Sizes and positions are strings in this JSON, unlike the numeric page-banner entries.
        TTAdUtils.getInstance().loadBanner(game, "[{\"adUnitId\":\"hand_a\",\"expressViewWidth\":\"300\",\"expressViewHeight\":\"50\",\"pName\":\"主页\"},"
                + "{\"adUnitId\":\"hand_b\",\"expressViewWidth\":\"300\",\"expressViewHeight\":\"50\",\"pName\":\"主页\"}]");
        idle();
        // One answer covers both units: ret 1 and exactly one view per unit are expected.
        TTAdUtils.getInstance().showBanner(game, "[{\"adUnitId\":\"hand_a\",\"x\":\"0\",\"y\":\"0\"},{\"adUnitId\":\"hand_b\",\"x\":\"0\",\"y\":\"60\"}]", answer);
        assertEquals(1, answer.result.getInt("ret"));
        assertEquals(1, adViews(root(), "hand_a").size());
        assertEquals(1, adViews(root(), "hand_b").size());

        // closeBanner removes the views rather than hiding them, so the combined count drops to 0.
        TTAdUtils.getInstance().closeBanner(game);
        assertEquals(0, adViews(root(), "hand_a").size() + adViews(root(), "hand_b").size());
    }

    @Test
    public void nativeAdIsPlacedThenHiddenOrDisliked() throws Exception {
        startAds();
        Answer answer = new Answer();
        // Without a preload, showNativeAd loads and places the ad; the answer and the view are
        // checked after idling, since the load finishes on the looper.
        TTAdUtils.getInstance().showNativeAd(game, "主页", "native_a", 600, 300, 0, 100, answer);
        idle();
        assertEquals(1, answer.result.getInt("ret"));
        assertEquals(1, adViews(root(), "native_a").size());
        // Hiding removes the native view rather than setting it GONE.
        TTAdUtils.getInstance().nativeAdHide(game, "主页", "native_a");
        assertEquals(0, adViews(root(), "native_a").size());

        // After a preload and an idle, the show places the view at once: the count is checked
        // without idling.
        TTAdUtils.getInstance().nativeAdPreload(game, "主页", "native_b", 600, 300);
        idle();
        TTAdUtils.getInstance().showNativeAd(game, "主页", "native_b", 600, 300, 0, 100, answer);
        assertEquals(1, adViews(root(), "native_b").size());
        // clickClose on the placed view removes it as well, just as nativeAdHide does.
        clickClose(adViews(root(), "native_b").get(0));
        assertEquals(0, adViews(root(), "native_b").size());
    }
}
