/*
 * Tracks open camera screens in insertion order so that exit() can finish them together; every
 * method is synchronized on the one instance.
 */
package com.lannotix.wcmapp3.global.App;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the camera screens that are open, so that exit() can close them all at once.
 */
public class ExitApp {
    private static ExitApp instance;
    private final List<Activity> activities = new LinkedList<Activity>();

    private ExitApp() {
    }

    public static synchronized ExitApp getInstance() {
        if (instance == null) {
            instance = new ExitApp();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // contains() compares with equals, so registering the same activity twice keeps one entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void exit() {
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing after the loop also drops screens that were already finishing, so none are held
        // afterwards.
        activities.clear();
    }
}
