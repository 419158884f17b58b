// Stand-in for Firebase Performance's Trace (com.google.firebase:firebase-perf, not served): accepts
// start/stop and metrics and drops them.
package com.google.firebase.perf.metrics;

public class Trace {

    public void start() {
    }

    public void stop() {
    }

    public void incrementMetric(String metricName, long incrementBy) {
    }
}
