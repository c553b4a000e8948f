package com.lanbelio.client;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {
    private static MainApplication instance;
    /**
     * The app's task list. Screens are held weakly, so a finished screen is not kept alive.
     */
    final List<WeakReference<Activity>> tasks = new ArrayList<>();

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void pushTask(WeakReference<Activity> task) {
        tasks.add(task);
    }
}
