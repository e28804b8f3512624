/*
 * A vertical row widget that inflates a fixed layout of label, value, right icon, and top and
 * bottom divider lines, then sets them up from XML attributes. The constructor reads the divider
 * and icon visibility, the label and value text, the icon image and an enabled flag. The getters
 * hand out the child views and the setters change them later. Enabled state is applied to the row
 * and to the detail layout, label, value and icon together, both from XML and through
 * setItemEnable.
 */
package com.zendafen.shapp.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendafen.shapp.R;

/**
 * 通用条目控件
 */
public class CommonMenuItem extends LinearLayout {
    //布局
    private LinearLayout detailLayout;
    //顶部分割线
    private View topSpaceView;
    //底部分割线
    private View bottomSpaceView;
    //条目标签
    private TextView labelTextView;
    //条目内容
    private TextView valueTextView;
    //右侧图标
    private ImageView rightIcon;

    public CommonMenuItem(Context context) {
        this(context, null);
    }

    public CommonMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors come here, so each inflates the layout and reads the attributes
     * (their defaults when created in code).
     */
    public CommonMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot is true in the next call, so the inflated children are added straight to
        // this vertical layout.
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.lyt_comm_menu_item, this, true);

        // The ids come from lyt_comm_menu_item; a cast here fails if that layout changes a view's
        // type.
        detailLayout = (LinearLayout) findViewById(R.id.comm_menu_item_detail_lyt);
        topSpaceView = findViewById(R.id.comm_menu_item_space_line_t);
        bottomSpaceView = findViewById(R.id.comm_menu_item_space_line_b);
        labelTextView = (TextView) findViewById(R.id.comm_menu_item_label);
        valueTextView = (TextView) findViewById(R.id.comm_menu_item_value);
        rightIcon = (ImageView) findViewById(R.id.comm_menu_item_right_icon);

        // The styleable indices used below follow the order of
        // R.styleable.CommonMenuItem; they must change if that array is
        // reordered.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonMenuItem);
        if (typedArray != null) {
            //顶部分割线显示控制
            boolean isTopAreaShow = typedArray.getBoolean(1, false);
            if (isTopAreaShow) {
                topSpaceView.setVisibility(VISIBLE);
            } else {
                topSpaceView.setVisibility(INVISIBLE);
            }
            //底部分割线显示控制
            boolean isBottomAreaShow = typedArray.getBoolean(0, true);
            if (isBottomAreaShow) {
                bottomSpaceView.setVisibility(VISIBLE);
            } else {
                bottomSpaceView.setVisibility(INVISIBLE);
            }
            //条目标签显示控制
            String labelText = typedArray.getString(4);
            // Empty or missing text keeps whatever the layout XML sets.
            if (!TextUtils.isEmpty(labelText)) {
                labelTextView.setText(labelText);
            }
            //条目内容显示控制
            String valueText = typedArray.getString(8);
            if (!TextUtils.isEmpty(valueText)) {
                valueTextView.setText(valueText);
            }
            //右侧图标显示控制
            int rightIconResId = typedArray.getResourceId(5, -1);
            if (rightIconResId != -1) {
                rightIcon.setImageResource(rightIconResId);
            }
            // GONE rather than INVISIBLE, so a hidden icon takes no space in the row.
            boolean rightIconVisible = typedArray.getBoolean(6, true);
            rightIcon.setVisibility(rightIconVisible ? VISIBLE : GONE);
            //条目可用控制
            boolean itemEnable = typedArray.getBoolean(2, true);
            setEnabled(itemEnable);
            detailLayout.setEnabled(itemEnable);
            labelTextView.setEnabled(itemEnable);
            valueTextView.setEnabled(itemEnable);
            rightIcon.setEnabled(itemEnable);
            //使用完成后，需要调用此方法。
            typedArray.recycle();
        }
    }

    public View getBottomSpaceView() {
        return bottomSpaceView;
    }

    public TextView getLabelTextView() {
        return labelTextView;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public View getTopSpaceView() {
        return topSpaceView;
    }

    /**
     * Reads the displayed text, whether it came from XML or from setValueText.
     */
    public String getValueText() {
        return valueTextView.getText().toString();
    }

    public TextView getValueTextView() {
        return valueTextView;
    }

    /**
     * 底部分割线显示
     *
     * @param visible true显示，false不显示
     */
    public void setBottomSpaceViewVisible(boolean visible) {
        // Uses GONE, so hiding here also removes the line's space, unlike the INVISIBLE used by
        // the constructor.
        bottomSpaceView.setVisibility(visible ? VISIBLE : GONE);
    }


    /**
     * “可点击”子view设置可用
     */
    public void setItemEnable(boolean b) {
        setEnabled(b);
        detailLayout.setEnabled(b);
        labelTextView.setEnabled(b);
        valueTextView.setEnabled(b);
        rightIcon.setEnabled(b);
    }

    /**
     * 设置条目标签
     */
    public void setLabelText(String text) {
        labelTextView.setText(text);
    }

    /**
     * 顶部分割线显示
     *
     * @param visible true显示，false不显示
     */
    public void setTopSpaceViewVisible(boolean visible) {
        // GONE here as well, so the top line's space is removed when hidden.
        topSpaceView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置条目内容
     */
    public void setValueText(String text) {
        valueTextView.setText(text);
    }
}
