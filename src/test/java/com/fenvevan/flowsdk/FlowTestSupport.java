/*
 * Base class for the Robolectric tests. Before each test it starts a StandInBackend on a free port
 * with one app key and one limited unit, writes its URL into the app's manifest meta-data under
 * MyCommon.SERVER_URL, and builds a bare Activity to play the game. After each test it stops that
 * backend. Subclasses use the helpers to swap the backend, change settings, wait for answers that
 * arrive on other threads, start ads, find ad overlays by their label text and press their close
 * control.
 */
package com.fenvevan.flowsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvevan.flowsdk.api.WSDKCallback;
import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.manager.ad.TTAdUtils;
import com.fenvevan.flowsdk.standin.StandInBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** A game's bare Activity and the stand-in backend on port 0, with FLOW_SERVER_URL pointed at it. */
public abstract class FlowTestSupport {
    protected static final String APP_ID = "10001";
    /**
     * Given to the backend as its only limited unit; the tests expect "广告位异常限制" for it.
     */
    protected static final String LIMITED_UNIT = "limited_unit";

    /**
     * Kept mutable so a test can change a key partway through, as
     * refusedCredentialFailsTheNextAdShow does.
     */
    protected final Map<String, String> appKeys = new HashMap<>();
    protected StandInBackend backend;
    protected Activity game;
    protected int port;

    @Before
    public void startBackend() throws Exception {
        appKeys.put(APP_ID, "flowkey10001");
        // Tests that need the credential to run out build their own backend with 1000 as this last
        // argument instead.
        useBackend(new StandInBackend(appKeys, Arrays.asList(LIMITED_UNIT), 30 * 60 * 1000L));
        // setup() takes the Activity through create, start and resume, so it has a window for ad
        // overlays.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected void useBackend(StandInBackend backend) throws Exception {
        this.backend = backend;
        // start(0) binds any free port and returns it. The URL setting must follow, because the
        // SDK is pointed at the backend only through that setting.
        port = backend.start(0);
        setSetting(MyCommon.SERVER_URL, "http://127.0.0.1:" + port);
    }

    protected static void setSetting(String key, String value) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Writes into the meta-data Robolectric keeps for the app's package, which is where these
        // settings are read from. This assumes metaData is non-null.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData.putString(key, value);
    }

    /** Runs the main looper until the condition holds; OkHttp answers from its own threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows 10 seconds in total. The condition is checked before each pause, the 10 ms sleep
        // gives the network threads time to answer, and idle() then delivers the callbacks they
        // posted.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** adInit and the credential, as a game starts; ad calls come after it. */
    protected void startAds() throws Exception {
        TTAdUtils.getInstance().adInit(game);
        TTAdUtils.getInstance().requestAdCert(game, false);
        // The status leaves 0 once the credential answer arrives. The tests then expect 1 on
        // acceptance and 2 on refusal.
        waitFor(() -> TTAdUtils.getAdRefreshStatus() != 0);
    }

    protected ViewGroup root() {
        return (ViewGroup) game.getWindow().getDecorView().getRootView();
    }

    /** The ad views placed right in the parent, shown or hidden, whose text names the unit. */
    protected static ArrayList<View> adViews(ViewGroup parent, String unit) {
        // Looks only at direct children and adds each child at most once. The text search is
        // case-insensitive and matches on containment, so a unit whose name begins with another
        // unit's name is found under both.
        ArrayList<View> placed = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            parent.getChildAt(i).findViewsWithText(found, "广告 " + unit, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                placed.add(parent.getChildAt(i));
            }
        }
        return placed;
    }

    protected static void clickClose(View root) {
        ArrayList<View> found = new ArrayList<>();
        // Matches the "close" content description that the stub's ad views give their close
        // button. The first match is clicked, so with several overlays only one of them closes.
        root.findViewsWithText(found, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue("no close control", !found.isEmpty());
        found.get(0).performClick();
    }

    /** Keeps the last answer of a WSDKCallback. */
    protected static class Answer implements WSDKCallback {
        public JSONObject result;
        /**
         * -1 shows that no answer has arrived. Each call overwrites both fields, so only the last
         * answer is kept.
         */
        public int flag = -1;

        @Override
        public void onFinished(int flag, JSONObject result) {
            this.flag = flag;
            this.result = result;
        }
    }
}
