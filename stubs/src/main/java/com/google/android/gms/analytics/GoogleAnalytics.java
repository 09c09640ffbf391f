// Stand-in for Google Analytics (not served here): one per app, hands out in-memory trackers and counts started activities; nothing is sent.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    private int startedActivities;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The tracker for a tracking id; the same id gives the same tracker. */
    public synchronized Tracker newTracker(String trackingId) {
        Tracker t = trackers.get(trackingId);
        if (t == null) {
            t = new Tracker(trackingId);
            trackers.put(trackingId, t);
        }
        return t;
    }

    /** The tracker for a configuration resource, keyed by the resource id. */
    public Tracker newTracker(int configResId) {
        return newTracker("res:" + configResId);
    }

    public synchronized void reportActivityStart(Activity activity) {
        startedActivities++;
    }

    public synchronized void reportActivityStop(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    /** Activities reported started and not yet stopped. */
    public synchronized int getStartedActivityCount() {
        return startedActivities;
    }
}
