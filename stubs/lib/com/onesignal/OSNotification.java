/** Stand-in for OneSignal's received notification (push service, not served). */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
