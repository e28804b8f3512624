/*
 * Bottom-docked, dimmed confirmation sheet with demote and cancel buttons. Demote sets result 4098
 * before finishing; cancel, or any touch no view consumes, finishes without setting a result. The
 * window setup matches the other confirmation sheets: a translucent format, a 0.3 dim behind,
 * gravity BOTTOM and full screen width.
 */
package com.zendafen.shapp.module.devmanage;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.base.BaseActivity;

public class ConfirmDemoteActivity extends BaseActivity implements View.OnClickListener
{
    private static final String LOG_TAG = ConfirmDemoteActivity.class.getSimpleName();

    /**
     * item层
     */
    private LinearLayout itemLayout;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 描述
     */
    private TextView descView;
    /**
     * 降级
     */
    private TextView demoteButton;
    /**
     * 取消
     */
    private TextView cancelButton;

    /**
     * The translucent format is set before super.onCreate, and the dim flags plus the bottom,
     * full-width layout make the sheet sit at the screen edge over the darkened screen beneath.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.3f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.lyt_activity_demote_confirm);

        this.itemLayout = (LinearLayout)findViewById(R.id.confirm_demote_item_lyt);
        this.itemLayout.setOnClickListener(this);

        this.titleView = (TextView)findViewById(R.id.confirm_demote_title);
        this.descView = (TextView)findViewById(R.id.confirm_demote_desc);
        this.demoteButton = (TextView)findViewById(R.id.confirm_demote_demote);
        this.cancelButton = (TextView)findViewById(R.id.confirm_demote_cancel);

        this.demoteButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = AppUtil.getScreenWidth(getBaseContext());
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // 设置窗口系统属性
        getWindow().setAttributes(params);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Closes the sheet on any touch not consumed by a view, for example one on the dimmed area,
     * without setting a result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        finish();
        return true;
    }

    @Override
    public void onClick(View v)
    {
        // The caller can tell a confirmed demote by result code 4098; cancel and outside touches
        // leave the default result.
        if(v == this.demoteButton)
        {// 降级按钮
            setResult(4098);
        }
        else if(v != this.cancelButton)
        {// 其他控件不处理
            return;
        }

        // Reached for both demote and cancel, after any result has been set.
        finish();
    }
    
}
