/*
 * Keeps a static list of live activities: BaseActivity adds to it in onCreate and removes from it
 * in onDestroy, and exit finishes everything still listed.
 */
package com.cy.hd_card.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有存活的Activity
 */
public class ActivityManager {

    private static final List<Activity> activityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有Activity
     */
    public static void exit() {
        // Iterating over a copy keeps the loop independent of the removeActivity calls made as the
        // activities are destroyed.
        List<Activity> list = new ArrayList<>(activityList);
        activityList.clear();
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
