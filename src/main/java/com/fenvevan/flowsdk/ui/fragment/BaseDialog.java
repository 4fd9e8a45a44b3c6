/*
 * Abstract DialogFragment base that carries an argument Bundle and a game callback for its
 * subclasses, each of which supplies its own layout id.
 */
package com.fenvevan.flowsdk.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;

import com.fenvevan.flowsdk.api.WSDKCallback;

//SDK 弹窗的基类
public abstract class BaseDialog extends DialogFragment {
    private Bundle bundleInfo;
    private WSDKCallback callBack;

    protected abstract int getLayoutResId();

    public void setBundleInfo(Bundle bundleInfo) {
        this.bundleInfo = bundleInfo;
    }

    public Bundle getBundleInfo() {
        return bundleInfo;
    }

    public void setCallBack(WSDKCallback callBack) {
        this.callBack = callBack;
    }

    public WSDKCallback getCallBack() {
        return callBack;
    }

    //true: 返回键不关闭弹窗
    public void disableBackPress(boolean disable) {
        // Cancelable false stops both the back key and, by default, a touch outside from closing
        // the dialog.
        setCancelable(!disable);
    }
}
