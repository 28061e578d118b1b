/** Stand-in for Segment's integration base (analytics service, not served). */
package com.segment.analytics.integrations;

public abstract class Integration {
    public interface Factory {
        String key();
    }
}
