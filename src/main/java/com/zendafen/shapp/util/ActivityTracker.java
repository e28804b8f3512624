/*
 * Attaches an activity to the skin library through SkinManager and detaches it through SkinLoader,
 * bound to that activity as its context.
 */
package com.zendafen.shapp.util;

import android.app.Activity;
import android.content.Context;

import com.zalsabex.core.SkinLoader;
import com.zalsabex.core.SkinManager;

public class ActivityTracker {

	public static void addActivity(Activity activity){
        SkinManager.getInstance().attachActivity(activity);
	}
	
	public static void removeActivity(Activity activity){
		SkinLoader.from((Context) activity).removeActivity(activity);
	}
	
}
