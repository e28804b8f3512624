/*
 * A centered ProgressDialog that cannot be cancelled. It replaces the standard body with
 * lyt_loading_dialog and starts the animated drawable shown in its image. The layout is set in
 * onCreate, so the views exist only after the dialog is first shown, and the caller must dismiss
 * the dialog.
 */
package com.zendafen.shapp.customview;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendafen.shapp.R;

public class LoadingDialog extends ProgressDialog {

    private TextView tipTextView;
    private ImageView loadingImage;
    private LinearLayout loadingLayout;
    private Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        Window window = getWindow();
        if (this != null && window != null) {
            WindowManager.LayoutParams attrParams = window.getAttributes();
            if (attrParams != null) {
                attrParams.gravity = Gravity.CENTER;
            }
        }
        this.context = context;

        // With both flags off, neither the back key nor a touch outside the dialog closes it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);//设置是否可以取消
    }

    private void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the three ids looked up below.
        setContentView(R.layout.lyt_loading_dialog);


        loadingLayout = (LinearLayout) findViewById(R.id.loading_dialog_lyt);
        tipTextView = (TextView) findViewById(R.id.tipTextView);
        loadingImage = (ImageView) findViewById(R.id.load_anim_img);

        Drawable drawable = loadingImage.getDrawable();
        if (drawable != null) {
            // The image's drawable must implement Animatable or this cast throws. Starting is
            // skipped when the animation is already running.
            Animatable progressBarAnimation = (Animatable) drawable;
            boolean isRunning = progressBarAnimation.isRunning();
            if (!isRunning)
                progressBarAnimation.start();
        }

        initViews();

    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // clearAnimation works on a view Animation set on the image, which is separate from the
        // drawable started in onCreate.
        loadingImage.clearAnimation();
    }
}
