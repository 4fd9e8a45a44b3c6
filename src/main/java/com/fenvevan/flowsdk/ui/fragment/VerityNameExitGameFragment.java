/*
 * Prompt with one line of text and one button. The text comes from the "msg" entry of the bundle
 * info, which VerificationNameFragment sets. The button dismisses the dialog, finishes the
 * activity and kills the process.
 */
package com.fenvevan.flowsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.ui.UIManager;

//提示用户退出游戏
public class VerityNameExitGameFragment extends BaseDialog{
    private static final String TAG = "[VerityNameExitGameFragment]";

    private FrameLayout rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView == null){
            rootView = new FrameLayout(getActivity());
            initView();
        }

        return rootView;
    }

    private void initView(){
        View view = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "flow_fragment_verifiname_msg"), null);
        final Button btnExitGame=view.findViewById(UIManager.getID(getActivity(), "bt_flow_verifiname_msg_exit_game")); //退出游戏

        //退出游戏
        btnExitGame.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try{
                    LogUtil.d(TAG + "onClick exitGame");
                    // The steps run in order; a Throwable stops the rest and is only printed.
                    dismiss();
                    getActivity().finish();
                    int pid = android.os.Process.myPid();
                    if (pid != 0) {
                        android.os.Process.killProcess(pid);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });

        // Stays empty when no bundle info was set. A bundle without "msg" yields null, and setText
        // shows that as no text.
        String msg = "";
        Bundle bundle = getBundleInfo();
        if(bundle != null){
            msg= bundle.getString("msg");
        }

        TextView textView = view.findViewById(UIManager.getID(getActivity(), "tv_flow_verifiname_msg_text"));
        textView.setText(msg);

        // Built once; later onCreateView calls on the same instance reuse this view, so msg is
        // read only the first time.
        rootView.addView(view);
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

}
