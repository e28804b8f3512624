/*
 * Gives swipe-back activities one lazily created loading dialog, plus a destroyed flag that blocks
 * showing and dismissing once onDestroy has run.
 */
package com.zendafen.shapp.base;

import android.app.ProgressDialog;

import com.zendafen.shapp.customview.LoadingDialog;

public class BaseActivity extends GestureAnimActivity {

    private ProgressDialog progressDialog;
    private LoadingDialog loadingDialog;

    private boolean destroyed;

    public BaseActivity() {
        super();
        destroyed = false;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && !destroyed) {
            progressDialog.dismiss();
        }
    }

    public void setLoadingCancelable(boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    /**
     * Creates the dialog on the first call and reuses it after that. After onDestroy the dialog
     * may still be created but is never shown, so no window is added to a destroyed activity.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
        }

        if (!destroyed && loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && !destroyed && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super so that later show or dismiss calls on this instance do nothing.
        destroyed = true;
    }
}
