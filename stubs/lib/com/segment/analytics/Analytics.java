/** Stand-in for Segment Analytics (analytics service, not served): events are dropped, nothing is sent. */
package com.segment.analytics;

import android.content.Context;

import com.segment.analytics.integrations.Integration;

public class Analytics {
    private static Analytics singleton;

    Analytics() {
    }

    public static synchronized void setSingletonInstance(Analytics analytics) {
        singleton = analytics;
    }

    public static synchronized Analytics with(Context context) {
        if (singleton == null) singleton = new Analytics();
        return singleton;
    }

    public void track(String event) {
        track(event, null);
    }

    public void track(String event, Properties properties) {
    }

    public static class Builder {
        /**
         * The write key is accepted here without any check, unlike Segment's builder, which throws
         * on a null or empty key.
         */
        public Builder(Context context, String writeKey) {
        }

        public Builder use(Integration.Factory factory) {
            return this;
        }

        public Builder trackApplicationLifecycleEvents() {
            return this;
        }

        public Analytics build() {
            return new Analytics();
        }
    }
}
