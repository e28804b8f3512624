/*
 * A title bar with a left image, a centre title and a right text, inflated from a fixed layout and
 * set up from the same CustomTitleBar attributes as the image-based bar. The constructor reads
 * left and right visibility, then either a title background or the title text and colour, and
 * finally the right text and its colour. The getters expose the three views. setTitleClickListener
 * wires one listener to both the left and right views, so that listener must tell them apart by
 * the view it receives.
 */
package com.zendafen.shapp.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendafen.shapp.R;

/**
 * 自定义标题栏.
 */
public class CustomRightTvTitleBar extends RelativeLayout {
    //左侧图标
    private ImageView titleBarLeft;
    //右侧标题
    private TextView titleBarRight;
    //中间栏中间
    private TextView titleBarTitle;

    public CustomRightTvTitleBar(Context context) {
        this(context, null);
    }

    public CustomRightTvTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors come here, so each inflates the layout.
     */
    public CustomRightTvTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.lyt_custom_right_tv_title_bar, this, true);
        titleBarLeft = (ImageView) findViewById(R.id.right_tv_title_bar_left);
        titleBarRight = (TextView) findViewById(R.id.right_tv_title_bar_right);
        titleBarTitle = (TextView) findViewById(R.id.right_tv_title_bar_title);


        // Shares R.styleable.CustomTitleBar, so indices 0, 7 and 9 address the same attributes
        // that CustomTitleBar reads.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
        if (typedArray != null) {
            //左侧图标显示控制
            boolean isLeftShow = typedArray.getBoolean(0, true);
            if (isLeftShow) {
                titleBarLeft.setVisibility(VISIBLE);
            } else {
                titleBarLeft.setVisibility(INVISIBLE);
            }
            //标题显示控制
            int backgroundResId = typedArray.getResourceId(9, -1);
            if (backgroundResId != -1) {
                titleBarTitle.setBackgroundResource(backgroundResId);
            } else {
                //标题显示控制
                String title = typedArray.getString(7);
                if (!TextUtils.isEmpty(title)) {
                    titleBarTitle.setText(title);
                }
                //标题颜色控制
                int titleColor = typedArray.getColor(8, -1);
                // -1 marks no colour given, keeping the layout's colour.
                if (titleColor != -1) {
                    titleBarTitle.setTextColor(titleColor);
                }
            }
            // The right text is shown unless turned off; hiding uses INVISIBLE, like the left
            // view.
            boolean isRightTvShow = typedArray.getBoolean(6, true);
            if (isRightTvShow) {
                titleBarRight.setVisibility(VISIBLE);
            } else {
                titleBarRight.setVisibility(INVISIBLE);
            }


            int rightTv = typedArray.getColor(4, -1);
            if (rightTv != -1) {
                titleBarRight.setTextColor(rightTv);
            }

            // Empty or missing text keeps the layout's text.
            String rightString = typedArray.getString(3);
            if (!TextUtils.isEmpty(rightString)) {
                titleBarRight.setText(rightString);
            }
            //使用完成后，需要调用此方法。
            typedArray.recycle();
        }
    }

    public ImageView getTitleBarLeft() {
        return titleBarLeft;
    }

    public TextView getTitleBarRight() {
        return titleBarRight;
    }

    public TextView getTitleBarTitle() {
        return titleBarTitle;
    }

    /**
     * 设置子view点击事件
     */
    public void setTitleClickListener(View.OnClickListener onClickListener) {
        // A null listener is ignored, so this cannot clear listeners already set; the title gets
        // no listener here.
        if (onClickListener != null) {
            titleBarLeft.setOnClickListener(onClickListener);
            titleBarRight.setOnClickListener(onClickListener);
        }
    }
}
