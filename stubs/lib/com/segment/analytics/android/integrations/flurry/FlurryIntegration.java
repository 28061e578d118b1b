/** Stand-in for Segment's Flurry integration (analytics service, not served): only its factory. */
package com.segment.analytics.android.integrations.flurry;

import com.segment.analytics.integrations.Integration;

public class FlurryIntegration extends Integration {
    public static final Factory FACTORY = () -> "Flurry";
}
