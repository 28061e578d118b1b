/** Stand-in for Facebook's app events logger (analytics service, not served): logs nothing. */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
