/*
 * A compound row view that inflates a layout of three text views (label, value and code) into
 * itself and keeps references to them. Initial texts come from XML attributes at construction.
 * Afterwards, callers change texts, code color and background through the setters, or work on the
 * text views directly.
 */
package com.zendafen.shapp.module.subdevctrl.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendafen.shapp.R;

/**
 * EM item控件<br>
 */
public class EMItemLayout extends RelativeLayout {
    
    private TextView labelView;
    
    private TextView valueView;
    
    private TextView codeView;

    public EMItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor funnels here. Inflating must come before the lookups, because the text
     * views exist only once the layout is attached to this view.
     */
    public EMItemLayout(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	LayoutInflater.from(context).inflate(R.layout.lyt_list_em_item_single,
		this, true);
	labelView = (TextView)findViewById(R.id.em_item_label);
	valueView = (TextView)findViewById(R.id.em_item_value);
	codeView = (TextView)findViewById(R.id.em_item_code);
	// Attributes are read by raw index into the EMItemStyle array, so reordering that styleable
	// would swap which text each view gets. Missing or empty strings leave the layout's own text
	// in place.
	TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.EMItemStyle);
	if(attr != null)
	{
	    String labelStr = attr.getString(6);
	    if(!TextUtils.isEmpty(labelStr))
	    {
		labelView.setText(labelStr);
	    }
	    String valueStr = attr.getString(9);
	    if(!TextUtils.isEmpty(valueStr))
	    {
		valueView.setText(valueStr);
	    }
	    String codeStr = attr.getString(0);
	    if(!TextUtils.isEmpty(codeStr))
	    {
		codeView.setText(codeStr);
	    }
	    attr.recycle();
	}
    }

    public EMItemLayout(Context context) {
	this(context, null);
    }
    
    public TextView getCodeTextView() {
	return codeView;
    }
    
    public TextView getLabelTextView() {
	return labelView;
    }
    
    public TextView getValueTextView() {
	return valueView;
    }
    
    
    public void setCodeText(int resId)
    {
	codeView.setText(getContext().getString(resId));
    }
    
    public void setCodeText(String text)
    {
	codeView.setText(text);
    }
    
    /**
     * Takes a color resource id, not a color value, and resolves it against this view's context.
     */
    public void setCodeTextColor(int id) { 	
    	codeView.setTextColor(ContextCompat.getColor(getContext(), id));
        }
    
    public void setLabelText(int resId)
    {
	labelView.setText(getContext().getString(resId));
    }
    
    public void setLabelText(String text)
    {
	labelView.setText(text);
    }
    
    /**
     * Sets the background of the whole row, not of a title view.
     */
    public void setTitleBg(int resId)
    {
	setBackgroundResource(resId);
    }
    
    public void setTitleBg(Drawable resId)
    {
	setBackgroundDrawable(resId);
    }
    
    public void setValueText(int resId)
    {
	valueView.setText(getContext().getString(resId));
    }
    
    public void setValueText(String text)
    {
	valueView.setText(text);
    }
}
