/*
 * Gives LanguageBaseActivity subclasses one lazily created loading dialog, shown by showProgress
 * and hidden by hideProgress. Both calls are ignored once onDestroy has set the destroyed flag.
 */
package com.zendafen.shapp.base;

import com.zendafen.shapp.customview.LoadingDialog;

public class ProgressActivity extends LanguageBaseActivity {

    private LoadingDialog progressDialog;
    private boolean destroyed;

    public ProgressActivity() {
        super();
        destroyed = false;
    }

    public void showProgress() {
        if (progressDialog == null){
            progressDialog = new LoadingDialog(this);
        }

        if (!destroyed && progressDialog != null) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        // Dismisses only a dialog that is currently showing, so repeated calls do nothing.
        if (progressDialog != null && !destroyed && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
}
