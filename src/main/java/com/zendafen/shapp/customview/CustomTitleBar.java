/*
 * A title bar with a left image, a centre title and a right image, inflated from a fixed layout
 * over a default background and set up from XML attributes. The constructor reads left and right
 * visibility, a title background or else the title text, and a right image. Afterwards the getters
 * expose the three views. Setters swap the images, the bar background and the title colour, and
 * attach one shared click listener to the left and right images.
 */
package com.zendafen.shapp.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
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
public class CustomTitleBar extends RelativeLayout {
    //左侧图标
    private ImageView titleBarLeft;
    //右侧图标
    private ImageView titleBarRight;
    //中间栏中间
    private TextView titleBarTitle;

    public CustomTitleBar(Context context) {
        this(context, null);
    }

    public CustomTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors come here, so each inflates and styles the bar.
     */
    public CustomTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.lyt_custom_title_bar, this, true);
        titleBarLeft = (ImageView) findViewById(R.id.title_bar_left);
        titleBarRight = (ImageView) findViewById(R.id.title_bar_right);
        titleBarTitle = (TextView) findViewById(R.id.title_bar_title);
        //背景
        setBackgroundResource(R.drawable.title_bg);
        // Indices 0, 7 and 9 match CustomRightTvTitleBar; here 1 and 2 give the right image and
        // its visibility.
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
            // A title background replaces the text path: the title text is only read when no
            // background resource is given.
            if (backgroundResId != -1) {
                titleBarTitle.setBackgroundResource(backgroundResId);
            } else {
                //标题显示控制
                String title = typedArray.getString(7);
                if (!TextUtils.isEmpty(title)) {
                    titleBarTitle.setText(title);
                }
            }
            //右侧图标显示控制
            boolean isRightShow = typedArray.getBoolean(2, true);
            // INVISIBLE keeps the right slot's space while it is hidden.
            if (isRightShow) {
                titleBarRight.setVisibility(VISIBLE);
            } else {
                titleBarRight.setVisibility(INVISIBLE);
            }
            //右侧图片设置
            int rightResId = typedArray.getResourceId(1, -1);
            // -1 means no image was given, so the layout's image stays.
            if (rightResId != -1) {
                titleBarRight.setImageResource(rightResId);
            }

            //使用完成后，需要调用此方法。
            typedArray.recycle();
        }
    }

    public ImageView getTitleBarLeft() {
        return titleBarLeft;
    }

    public ImageView getTitleBarRight() {
        return titleBarRight;
    }

    public TextView getTitleBarTitle() {
        return titleBarTitle;
    }

    public void setTitleBarLeftImg(Drawable drawable) {
        titleBarLeft.setImageDrawable(drawable);
    }

    public void setTitleBarRightImg(Drawable drawable) {
        // Goes through the getter, but acts on the same titleBarRight field.
        getTitleBarRight().setImageDrawable(drawable);
    }

    public void setTitleBg(int resid) {
        setBackgroundResource(resid);
    }

    public void setTitleBg(Drawable drawable) {
        // Passing null removes the bar's background.
        setBackgroundDrawable(drawable);
    }

    /**
     * 设置子view点击事件
     */
    public void setTitleClickListener(View.OnClickListener onClickListener) {
        // A null listener is ignored rather than clearing existing ones; the title view gets no
        // listener here.
        if (onClickListener != null) {
            titleBarLeft.setOnClickListener(onClickListener);
            titleBarRight.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置标题颜色
     */
    public void setTitleTextColor(ColorStateList csl) {
        // Takes a ColorStateList, so the title colour can follow pressed or enabled state.
        titleBarTitle.setTextColor(csl);
    }
}
