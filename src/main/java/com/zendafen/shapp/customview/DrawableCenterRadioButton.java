/*
 * A radio button that draws its left drawable and text as one block centred across its width.
 * Before normal drawing it measures the widest text line and adds the left drawable's width and
 * the drawable padding. It then shifts the canvas right by half of the width left over.
 */
package com.zendafen.shapp.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 控制drawablecener的位置.
 */

public class DrawableCenterRadioButton extends RadioButton {

    public DrawableCenterRadioButton(Context context) {
        super(context);
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }




    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = this.getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            // Only a left drawable triggers centring; without one the button draws as usual.
            if (drawableLeft != null) {  
                float textWidth;

                String topText = getText().toString();
                // Multi-line text is sized by its widest line; because the test is indexOf > 0, a
                // newline at position 0 falls to the single-line branch.
                if (topText.indexOf("\n") > 0) {
                    String[] textArray = topText.split("\n");
                    textWidth = getPaint().measureText(textArray[0]);
                    for (int i = 0; i < textArray.length; i++) {
                        if (textWidth < getPaint().measureText(textArray[i])) {
                            textWidth = getPaint().measureText(textArray[i]);
                        }
                    }
                } else {
                    textWidth = getPaint().measureText(getText().toString());
                }

                int drawablePadding = this.getCompoundDrawablePadding();
                int drawableWidth;
                drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Example: a 300px wide button with 100px text, a 40px drawable and 10px padding
                // gives a 150px body, so the canvas shifts 75px right.
                canvas.translate((this.getWidth() - bodyWidth) / 2, 0);
            }
        }

        // Drawing after the translate moves the drawable and the text together.
        super.onDraw(canvas);
    }

}
