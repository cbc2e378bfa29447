package com.lannotix.mobilecam.data.GlobalApp;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the camera screens so that exit() can close them all.
 */
public class ExitApp {
    private static ExitApp instance;
    private final List<Activity> activityList = new LinkedList<Activity>();

    public static synchronized ExitApp getInstance() {
        if (instance == null) {
            instance = new ExitApp();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /** Finishes every kept screen that is still open. */
    public synchronized void exit() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
