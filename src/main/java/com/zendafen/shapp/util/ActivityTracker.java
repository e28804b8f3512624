package com.zendafen.shapp.util;

import android.app.Activity;
import android.content.Context;

import com.zalsabex.manager.SkinActivityHelper;
import com.zalsabex.manager.SkinManager;

/**
 * Registers activities with the skin library so their theme can be updated.
 */
public class ActivityTracker {

	public static void addActivity(Activity activity){
        SkinManager.getInstance().addActivity(activity);
	}
	
	public static void removeActivity(Activity activity){
		SkinActivityHelper.getInstance((Context) activity).removeActivity(activity);
	}
	
}
