// Stand-in for the maker's analytics SDK (not available): logs what it gets.
package com.star.libtrack.core;

import android.util.Log;

public class TrackCore {
    private static final TrackCore INSTANCE = new TrackCore();
    private String uid = "";

    public static TrackCore getInstance() {
        return INSTANCE;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void track(String event, String properties) {
        Log.i("TrackCore", event + " uid=" + uid + " " + properties);
    }
}
