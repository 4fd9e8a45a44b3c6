/*
 * Asks the user for a name and an ID number, checks that neither is empty, and sends both through
 * MyRequestManager.bindRealName with a token from the bundle info. The JSON reply is turned into a
 * result holding ret and msg, and getCallBack().onFinished receives it on each path that reads a
 * reply. The dialog is dismissed only when ret is nonzero, or when ret is 0 and is_adult in
 * content is "1". In that second case VerityNameExitGameFragment opens first with msg. A second
 * button finishes the activity and kills the process.
 */
package com.fenvevan.flowsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenvevan.flowsdk.api.OkHttpInterface;
import com.fenvevan.flowsdk.commom.LogUtil;
import com.fenvevan.flowsdk.network.MyRequestManager;
import com.fenvevan.flowsdk.ui.UIManager;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

//实名认证Fragment
public class VerificationNameFragment extends BaseDialog {

    private static final String TAG = "[VerificationNameFragment]";

    /**
     * Built once in onCreateView and reused, so the typed text survives later onCreateView calls
     * on the same instance.
     */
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
        View view = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "flow_fragement_verifiname"),null);
        final EditText edName=view.findViewById(UIManager.getID(getActivity(), "ed_flow_name"));
        final EditText edCode=view.findViewById(UIManager.getID(getActivity(), "ed_flow_code"));
        Button btnExitGame=view.findViewById(UIManager.getID(getActivity(), "bt_flow_verifiname_exit_game"));
        Button btnVerity=view.findViewById(UIManager.getID(getActivity(), "bt_flow_verifiname_verity"));

        //退出游戏
        btnExitGame.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try{
                    LogUtil.d(TAG + "onClick exitGame");
                    dismiss();
                    getActivity().finish();
                    // Dismiss, finish and killProcess run in this order; a Throwable at any step
                    // is printed and the remaining steps are skipped.
                    int pid = android.os.Process.myPid();
                    if (pid != 0) {
                        android.os.Process.killProcess(pid);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });

        //开始认证
        btnVerity.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                String name=  edName.getText().toString().trim();
                String code=  edCode.getText().toString().trim();

                // The input is trimmed, so whitespace-only counts as empty. The name is checked
                // first, so with both fields empty only the name toast appears.
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(getActivity(), "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(code)){
                    Toast.makeText(getActivity(), "身份证不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Unlike VerityNameExitGameFragment, this makes no null check on the bundle, so
                // bundle info holding "token" must be set before the button is pressed.
                String token = getBundleInfo().getString("token");
                bindRealName(name,code,token);
            }
        });

        rootView.addView(view);
    }

    //上传实名认证
    private void bindRealName(String name,String code,String token){
        MyRequestManager.getInstance().bindRealName(getActivity(),"0",token,name,code, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int statusCode, Call call, Response response, Object data) {
                // String.valueOf turns null data into the text "null". That text is not empty, so
                // it fails JSON parsing and ends in the catch below.
                String json = String.valueOf(data);
                if (TextUtils.isEmpty(json)) {
                    Toast.makeText(getActivity(), "验证失败, 请稍后再试", Toast.LENGTH_SHORT).show();
                    LogUtil.d(TAG + "返回数据为空");
                    try {
                        JSONObject result = new JSONObject();
                        result.put("ret", 0);
                        result.put("msg", "验证失败,请稍后再试");
                        // The empty-reply case reports ret 0, the same code a success uses, but
                        // with a failure message; the dialog stays open.
                        getCallBack().onFinished(0, result);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    JSONObject dataJsonObject = new JSONObject(json);
                    // A reply without ret is read as 0 and takes the success branch.
                    int ret = dataJsonObject.optInt("ret", 0);
                    String msg = dataJsonObject.optString("msg");

                    JSONObject result = new JSONObject();
                    result.put("ret", ret);
                    result.put("msg", msg);

                    if (ret == 0) {
                        JSONObject content = dataJsonObject.optJSONObject("content");

                        // When content is missing, or when is_adult below is not "1", the callback
                        // still gets ret 0, but the dialog stays open for another try.
                        if (content == null) {
                            LogUtil.d(TAG + "content is null");
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            getCallBack().onFinished(ret, result);
                            return;
                        }

                        String adult = content.optString("is_adult");
                        if (!adult.equals("1")) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            getCallBack().onFinished(ret, result);
                            return;
                        }
                        // When is_adult is "1", the exit-game prompt opens with the server's msg,
                        // and then control falls through to the callback and the dismiss.
                        showVerifNameMsg(msg);
                    }
                    // Reached when ret is nonzero or after the is_adult "1" case; both report the
                    // result and close this dialog.
                    getCallBack().onFinished(ret, result);
                    dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                    // An answer that can't be read is shown like a failed request.
                    Toast.makeText(getActivity(), "验证失败, 请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Call call, String errorMsg) {
                // A network failure only shows the error text; no callback is made and the dialog
                // stays open.
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showVerifNameMsg(String msg) {
        VerityNameExitGameFragment verityNameExitGameFragment = new VerityNameExitGameFragment();
        verityNameExitGameFragment.disableBackPress(false);


        Bundle bundle = new Bundle();
        // The prompt reads this "msg" entry in its own initView.
        bundle.putString("msg", msg);
        verityNameExitGameFragment.setBundleInfo(bundle);

        // Shown through the activity's fragment manager with an empty tag, just before this dialog
        // reports its result and dismisses itself.
        verityNameExitGameFragment.show(getActivity().getFragmentManager(), "");
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

}
