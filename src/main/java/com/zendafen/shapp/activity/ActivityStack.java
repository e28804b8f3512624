/*
 * Keeps a process-wide list of live activities so they can be finished one at a time, by class or
 * all at once, or the whole process can be ended. The list is a public static field that the
 * single instance works on; callers add an activity when it starts and remove it when it ends, or
 * finished activities stay referenced.
 */
package com.zendafen.shapp.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    public static List<Activity> activities = new ArrayList<>();

    private static ActivityStack instance = new ActivityStack();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        // The size is read once and the list is cleared only after the loop, so every entry is
        // visited before any is dropped.
        int count = activities.size();
        for (int i = 0; i < count; i++) {
            if (activities.get(i) != null) {
                activities.get(i).finish();
            }
        }
        activities.clear();
    }

    /**
     * 结束活动
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }


    // 按照指定类名找到activity
    public void finishActivityByClass(Class<?> cls) {
        if (activities == null) {
            return;
        }
        // Only the first activity whose class equals cls exactly is finished, and subclasses do
        // not match; returning right after the removal keeps the for-each loop from going on over
        // a changed list.
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                finishActivity(activity);
                return;
            }
        }
    }

    // 退出系统
    @SuppressWarnings("deprecation")
    public void exitApp(Context context) {

        try {
            finishAllActivities();
            // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission; any
            // exception in this block is swallowed, so System.exit may never be reached.
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.killBackgroundProcesses(context.getPackageName());
            System.exit(0);
        } catch (Exception e) {

        }

    }

}
