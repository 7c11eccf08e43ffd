// Stand-in for Firebase Performance Monitoring: Trace (not the real library). It keeps its
// attributes and logs its name, duration and attributes when stopped.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {

    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startedAt;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
        Log.d("Trace", name + " started");
    }

    public void stop() {
        Log.d("Trace", name + " stopped after " + (SystemClock.elapsedRealtime() - startedAt) + " ms " + attributes);
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }
}
