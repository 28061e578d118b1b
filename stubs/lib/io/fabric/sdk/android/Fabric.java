/** Stand-in for Fabric (crash-report service, not served): starts no kit, sends nothing. */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static final Fabric instance = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return instance;
    }
}
