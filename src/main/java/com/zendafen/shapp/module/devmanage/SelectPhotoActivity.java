/*
 * Shows a dimmed, translucent bottom sheet of photo-source choices and reports the choice to the
 * caller through the activity result code: 1001 for album, 1002 for camera and 1004 for remove.
 * The screenshot and cancel rows close the sheet without setting a result. A caller's "iPageFrom"
 * extra of 1 hides the screenshot row and its divider.
 */
package com.zendafen.shapp.module.devmanage;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.util.AppUtil;

public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SelectPhotoActivity";

    private LinearLayout rootLayout;
    private View removeSpaceView;
    private TextView ipcScreenshotView;
    private View ipcScreenshotLine;
    private TextView fromAlbumView;
    private TextView takePhotoView;
    private TextView removeView;
    private TextView cancelView;
    /**
     * Read from the "iPageFrom" extra in onCreate and defaults to 0; only the value 1 changes the
     * layout.
     */
    private int pageFrom = 0; // 界面来源

    @Override
    public void onClick(View v) {
        // Each handled row falls through to the shared finish() below, and the code set in its
        // branch is what the caller's onActivityResult receives as resultCode.
        if(v == ipcScreenshotView) {
            // 从抓图选择
        }  else if (v == takePhotoView) {
            // 拍照
            setResult(1002);
        } else if(v == fromAlbumView) {
            // 从相册选择
            setResult(1001);
        } else if (v == removeView) {
            // 移除
            setResult(1004);
        } else if(v == cancelView) {
            // 取消
        } else {
            // The root layout is registered for clicks but lands here, so tapping outside the rows
            // leaves the sheet open.
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is translucent from the start and the calling
        // screen stays visible behind the sheet.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // On a scale where 0 is no dimming and 1 is fully dark; FLAG_DIM_BEHIND on the next line
        // is what turns the dimming on.
        lp.dimAmount = 0.3f;
        this.getWindow().setAttributes(lp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setContentView(R.layout.lyt_activity_sel_photo);

        rootLayout = (LinearLayout) findViewById(R.id.activity_sel_photo_lyt);
        rootLayout.setOnClickListener(this);
        ipcScreenshotView = (TextView) findViewById(R.id.activity_sel_photo_ipc_screenshot);
        ipcScreenshotLine = (View) findViewById(R.id.activity_sel_photo_ipc_screenshot_line);
        fromAlbumView = (TextView) findViewById(R.id.activity_sel_photo_from_album);
        takePhotoView = (TextView) findViewById(R.id.activity_sel_photo_take_photo);
        removeView = (TextView) findViewById(R.id.activity_sel_photo_remove);
        removeSpaceView = (View) findViewById(R.id.activity_sel_photo_remove_space);
        pageFrom = getIntent().getIntExtra("iPageFrom", 0);
        cancelView = (TextView) findViewById(R.id.activity_sel_photo_cancel);

        ipcScreenshotView.setOnClickListener(this);
        fromAlbumView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        removeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        if (pageFrom == 1) {
            // 隐藏抓图
            ipcScreenshotView.setVisibility(View.GONE);
            ipcScreenshotLine.setVisibility(View.GONE);
        }

        // Pins the window to the bottom of the screen at full screen width, with the decor padding
        // cleared so the sheet runs edge to edge.
        WindowManager.LayoutParams dialogParams = getWindow().getAttributes();
        dialogParams.gravity = android.view.Gravity.BOTTOM;
        dialogParams.width = AppUtil.getScreenWidth(getBaseContext());
        getWindow().getDecorView().setPadding(0,0,0,0);
        getWindow().setAttributes(dialogParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
