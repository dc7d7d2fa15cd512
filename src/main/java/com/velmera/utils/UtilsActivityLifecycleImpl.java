/*
 * Singleton registered with the Application that keeps an ordered list of activities and a map
 * from each activity to its callbacks. Creation and resumption move an activity to the end of the
 * list and destruction removes it. Each event goes to that activity's callbacks, first as a
 * generic event and then through the matching method.
 */
package com.velmera.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the app's activities (the top one last) and hands each activity's events to the
 * Utils.ActivityLifecycleCallbacks registered for it.
 */
final class UtilsActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {

    static final UtilsActivityLifecycleImpl INSTANCE = new UtilsActivityLifecycleImpl();

    /**
     * Guarded by synchronizing on the list itself, because LinkedList is not thread-safe. Ordered
     * from oldest to most recently created or resumed.
     */
    private final LinkedList<Activity> activityList = new LinkedList<>();
    /**
     * Each callback list is copy-on-write, so adds and removes can run while a dispatch is walking
     * it.
     */
    private final Map<Activity, List<Utils.ActivityLifecycleCallbacks>> callbacksMap = new ConcurrentHashMap<>();

    void init(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    void unInit(Application app) {
        app.unregisterActivityLifecycleCallbacks(this);
        synchronized (activityList) {
            activityList.clear();
        }
        callbacksMap.clear();
    }

    Activity getTopActivity() {
        synchronized (activityList) {
            // Walks from the end, so the most recent activity wins, and skips finishing or
            // destroyed ones. Example: the list [A, B] with B finishing returns A.
            for (int i = activityList.size() - 1; i >= 0; i--) {
                Activity activity = activityList.get(i);
                if (ActivityUtils.isActivityAlive(activity)) {
                    return activity;
                }
            }
        }
        return null;
    }

    void addActivityLifecycleCallbacks(Activity activity, Utils.ActivityLifecycleCallbacks callbacks) {
        if (activity == null || callbacks == null) return;
        // computeIfAbsent creates the list on an activity's first registration. Adding the same
        // callbacks twice makes them run twice.
        callbacksMap.computeIfAbsent(activity, a -> new CopyOnWriteArrayList<>()).add(callbacks);
    }

    void removeActivityLifecycleCallbacks(Activity activity) {
        if (activity != null) callbacksMap.remove(activity);
    }

    void removeActivityLifecycleCallbacks(Activity activity, Utils.ActivityLifecycleCallbacks callbacks) {
        if (activity == null) return;
        List<Utils.ActivityLifecycleCallbacks> list = callbacksMap.get(activity);
        // Removes only the first equal entry. An activity that has no list is ignored.
        if (list != null) list.remove(callbacks);
    }

    private void setTop(Activity activity) {
        synchronized (activityList) {
            // Removing before adding keeps each activity in the list once and moves it to the end.
            // Example: [A, B] with A resumed becomes [B, A].
            activityList.remove(activity);
            activityList.addLast(activity);
        }
    }

    /**
     * Iterates over a snapshot, so a callback may remove itself while it is being called.
     */
    private void dispatch(Activity activity, Lifecycle.Event event) {
        List<Utils.ActivityLifecycleCallbacks> list = callbacksMap.get(activity);
        if (list == null) return;
        for (Utils.ActivityLifecycleCallbacks callbacks : new ArrayList<>(list)) {
            callbacks.onLifecycleChanged(activity, event);
            // onLifecycleChanged always comes first. ON_ANY has no specific method and hits the
            // default case.
            switch (event) {
                case ON_CREATE: callbacks.onActivityCreated(activity); break;
                case ON_START: callbacks.onActivityStarted(activity); break;
                case ON_RESUME: callbacks.onActivityResumed(activity); break;
                case ON_PAUSE: callbacks.onActivityPaused(activity); break;
                case ON_STOP: callbacks.onActivityStopped(activity); break;
                case ON_DESTROY: callbacks.onActivityDestroyed(activity); break;
                default: break;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setTop(activity);
        dispatch(activity, Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        dispatch(activity, Lifecycle.Event.ON_START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setTop(activity);
        dispatch(activity, Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatch(activity, Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        dispatch(activity, Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The activity leaves the list first, so getTopActivity no longer returns it while its
        // callbacks run.
        synchronized (activityList) {
            activityList.remove(activity);
        }
        dispatch(activity, Lifecycle.Event.ON_DESTROY);
        // The map entry is dropped only after dispatch, so the destroy callbacks still fire, and
        // the activity is not kept afterwards.
        callbacksMap.remove(activity);
    }
}
