// Stand-in for Firebase Performance Monitoring: FirebasePerformance (not the real library; the
// real one needs an androidx.core that cannot link here). It hands out traces that log.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
