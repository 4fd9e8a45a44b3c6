package com.fenvevan.flowsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.ui.UIManager;
import com.fenvevan.flowsdk.ui.fragment.UserProtocolDialogFragment;
import com.fenvevan.flowsdk.ui.fragment.VerificationNameFragment;
import com.fenvevan.flowsdk.ui.fragment.VerityNameExitGameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The user agreement, real-name and exit dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends FlowTestSupport {
    /**
     * Used wherever verification is expected to succeed (ret 0); wrongIdAnswersTheBackendsRet
     * changes only its last character and expects a non-zero ret.
     */
    private static final String ADULT_ID = "11010519491231002X";

    /**
     * Only DialogFragment subclasses may be passed, or the cast throws. Idling runs the pending
     * fragment transaction, so getView() is non-null once this returns.
     */
    private <T extends Fragment> T show(T dialog) {
        ((android.app.DialogFragment) dialog).show(game.getFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private UserProtocolDialogFragment agreement(String type) {
        UserProtocolDialogFragment dialog = new UserProtocolDialogFragment();
        dialog.setType(type);
        return show(dialog);
    }

    /**
     * Resolves the id by name through the SDK's UIManager.getID, so the name must match a layout
     * id. It gives null when the dialog has no such view.
     */
    private static <T extends View> T find(Fragment dialog, String name) {
        return dialog.getView().findViewById(UIManager.getID(dialog.getActivity(), name));
    }

    /**
     * Depth-first search that checks root itself first and then each child in order, returning the
     * first match or null. It is used for views the tests reach by class rather than by id.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void agreementAndPrivacyShowTheirTitleAndPageAndClose() {
        // The "agreement" type is expected to show the 用户协议 title exactly once and to load
        // /privacy/user/ followed by APP_ID.
        UserProtocolDialogFragment dialog = agreement("agreement");
        ArrayList<View> title = new ArrayList<>();
        dialog.getView().findViewsWithText(title, "用户协议", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        assertTrue(shadowOf(first(dialog.getView(), WebView.class)).getLastLoadedUrl().endsWith("/privacy/user/" + APP_ID));
        // The first ImageView in the tree is taken to be the close control. After idling, the
        // dialog must no longer be added, and the same instance must still be showable again.
        first(dialog.getView(), android.widget.ImageView.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        show(dialog);
        assertTrue(dialog.getDialog().isShowing());
        dialog.dismiss();

        // Any other type, here the empty string, gives the privacy policy title and the
        // /privacy/index/ page.
        UserProtocolDialogFragment privacy = agreement("");
        assertEquals("隐私政策", first(privacy.getView(), TextView.class).getText().toString());
        assertTrue(shadowOf(first(privacy.getView(), WebView.class)).getLastLoadedUrl().endsWith("/privacy/index/" + APP_ID));
    }

    /**
     * The token put in the bundle is the one adultIsBoundAndAskedToExit expects the backend to
     * receive. The fields are filled after show() because their views exist only then.
     */
    private VerificationNameFragment realName(String name, String id, Answer answer) {
        VerificationNameFragment dialog = new VerificationNameFragment();
        Bundle bundle = new Bundle();
        bundle.putString("token", "token-1");
        dialog.setBundleInfo(bundle);
        dialog.setCallBack(answer);
        show(dialog);
        ((EditText) find(dialog, "ed_flow_name")).setText(name);
        ((EditText) find(dialog, "ed_flow_code")).setText(id);
        find(dialog, "bt_flow_verifiname_verity").performClick();
        return dialog;
    }

    @Test
    public void emptyNameIsToastedAndNotSentAndExitEndsTheGame() throws Exception {
        // A name of one space counts as empty: the test expects a toast and no request reaching
        // the backend.
        VerificationNameFragment dialog = realName(" ", ADULT_ID, new Answer());
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        // Idles before checking the backend so that any posted work would have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.realNameRequests.isEmpty());
        find(dialog, "bt_flow_verifiname_exit_game").performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void adultIsBoundAndAskedToExit() throws Exception {
        Answer answer = new Answer();
        VerificationNameFragment dialog = realName("张三", ADULT_ID, answer);
        // The answer comes from OkHttp threads, so the test polls instead of asserting at once.
        waitFor(() -> answer.result != null);
        assertEquals(0, answer.result.getInt("ret"));
        assertEquals("token-1", backend.realNameRequests.get(0).get("token"));
        shadowOf(Looper.getMainLooper()).idle();
        // On success the verification dialog is removed and an exit prompt is added. The loop
        // keeps the last such fragment. If there is none, prompt stays null and find() throws,
        // which fails the test.
        assertFalse(dialog.isAdded());
        VerityNameExitGameFragment prompt = null;
        for (Fragment fragment : game.getFragmentManager().getFragments()) {
            if (fragment instanceof VerityNameExitGameFragment) {
                prompt = (VerityNameExitGameFragment) fragment;
            }
        }
        assertEquals(answer.result.getString("msg"), ((TextView) find(prompt, "tv_flow_verifiname_msg_text")).getText().toString());
    }

    @Test
    public void wrongIdAnswersTheBackendsRet() throws Exception {
        Answer answer = new Answer();
        // The flag passed to the callback is expected to equal the backend's non-zero ret.
        realName("张三", "110105194912310021", answer);
        waitFor(() -> answer.result != null);
        assertTrue(answer.result.getInt("ret") != 0);
        assertEquals(answer.result.getInt("ret"), answer.flag);
    }

    @Test
    public void failedRequestOnlyToasts() throws Exception {
        // Points the server at a path that answers 404, so the request fails. The test expects
        // only the toast "http 404" and no callback.
        setSetting(MyCommon.SERVER_URL, "http://127.0.0.1:" + port + "/missing");
        Answer answer = new Answer();
        realName("张三", ADULT_ID, answer);
        waitFor(() -> "http 404".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, answer.result);
    }

    @Test
    public void exitPromptShowsTheMessageAndEndsTheGame() {
        // Shows the prompt on its own, with the message passed in the bundle under "msg".
        VerityNameExitGameFragment prompt = new VerityNameExitGameFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", "未成年人请退出游戏");
        prompt.setBundleInfo(bundle);
        show(prompt);
        assertEquals("未成年人请退出游戏", ((TextView) find(prompt, "tv_flow_verifiname_msg_text")).getText().toString());
        find(prompt, "bt_flow_verifiname_msg_exit_game").performClick();
        assertTrue(game.isFinishing());
    }
}
