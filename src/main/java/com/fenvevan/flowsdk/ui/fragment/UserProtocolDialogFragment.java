/*
 * Shows the user agreement or the privacy policy in a dialog built in code, with a close button, a
 * bold title and a WebView that loads a page for the current app ID. The type set through setType
 * picks both the title and the page. It is stored in the arguments so onCreateView can restore it
 * before initView reads it. onStart and onConfigurationChanged both call updateRootView, which
 * sizes the WebView from the screen, so the dialog is resized on every start and rotation.
 */
package com.fenvevan.flowsdk.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevan.flowsdk.commom.MyCommon;
import com.fenvevan.flowsdk.ui.UIManager;

public class UserProtocolDialogFragment extends BaseDialog {

    /**
     * Any value other than "agreement", including this empty default, gives the privacy-policy
     * title and page.
     */
    private String type = "";

    private FrameLayout rootView;
    private WebView webView;

    public void setType(String type) {
        this.type = type;
        // Kept in the arguments too, so a dialog that the system recreates shows the same page.
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only once and reused on later onCreateView calls, so the WebView
        // keeps the page it already loaded. Shown again after a dismiss, it leaves the old dialog
        // first.
        if(rootView == null){
            if (getArguments() != null) {
                // Read before initView, which uses type for the title and the page address; if the
                // arguments lack the key, the current field value is kept.
                type = getArguments().getString("type", type);
            }
            rootView = new FrameLayout(getActivity());
            initView();
        }else if(rootView.getParent() != null){
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    private void initView(){
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(rootLayoutParams);
        linearLayout.setBackgroundResource(UIManager.getDrawable(getActivity(), "bn_activity_container"));

        // 关闭按钮布局参数
        LinearLayout.LayoutParams closeLayoutParams = new LinearLayout.LayoutParams(
                UIManager.dip2px(getActivity(), 35), UIManager.dip2px(getActivity(), 35));

        ImageView closeView = new ImageView(getActivity());
        closeView.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(getActivity(), "yh_close")));

        // 设置 closeView 的内边距
        int paddingInPixels = UIManager.dip2px(getActivity(), 6);
        closeView.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);

        // Inside the vertical LinearLayout, RIGHT gravity pins the 35 dp close button to the right
        // edge, above the title.
        closeLayoutParams.gravity = Gravity.RIGHT;
        closeView.setLayoutParams(closeLayoutParams);

        LinearLayout.LayoutParams titleTextViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView titleTextView = new TextView(getActivity());
        String titleText;
        // type is only read in initView, which runs once, so calling setType after the view is
        // built changes neither the title nor the page.
        if(type.equals("agreement")){
            titleText = "用户协议";
        }else{
            titleText = "隐私政策";
        }
        titleTextView.setText(titleText);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleTextViewLayoutParams.gravity = Gravity.CENTER;
        titleTextViewLayoutParams.bottomMargin = UIManager.dip2px(getActivity(), 10);
        titleTextView.setLayoutParams(titleTextViewLayoutParams);

        // 创建 WebView
        webView = new WebView(getActivity());
        // 设置布局参数
        LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(webViewLayoutParams);

        // 将视图添加到布局
        linearLayout.addView(closeView);
        linearLayout.addView(titleTextView);
        linearLayout.addView(webView);

        rootView.addView(linearLayout);

        String url;
        // The app ID from MyCommon is appended as the last path segment of both page addresses.
        if(type.equals("agreement")){
            url = "https://privacy-host.example/index/privacy/user/" + MyCommon.getAppID(getActivity());
        }else{
            url = "https://privacy-host.example/index/privacy/index/" + MyCommon.getAppID(getActivity());
        }
        webView.loadUrl(url);

        // Closing only dismisses; rootView and webView stay in the fields and are reused if the
        // same instance is shown again.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        updateRootView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the screen width and height, so the WebView size is computed again.
        updateRootView();
    }


    public void updateRootView(){
        // Without an attached activity there are no window metrics, so nothing is resized.
        if (getActivity() == null) {
            return;
        }
        WindowManager windowManager = getActivity().getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        if(rootView != null){
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Centers the content inside the FrameLayout that onCreateView returned.
            layoutParams.gravity = Gravity.CENTER;
            rootView.setLayoutParams(layoutParams);
        }

        if(webView != null){
            // The page gets the full screen width and 80% of the height, each less 35 dp. Example:
            // on a 1080×1920 px screen where 35 dp is 105 px, width is 1080 − 105 = 975 and height
            // is (int)(1920 × 0.8) − 105 = 1536 − 105 = 1431.
            int width = screenWidth - UIManager.dip2px(getActivity(), 35);
            int height = (int) (screenHeight * 0.8) - UIManager.dip2px(getActivity(), 35);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            // Keeps the 10 dp gap below the page on every resize; these params replace the
            // WRAP_CONTENT ones from initView.
            layoutParams.bottomMargin = UIManager.dip2px(getActivity(), 10);
            webView.setLayoutParams(layoutParams);
        }
    }


    @Override
    protected int getLayoutResId() {
        // No layout resource is given; the views are built in code in onCreateView.
        return 0;
    }

}
