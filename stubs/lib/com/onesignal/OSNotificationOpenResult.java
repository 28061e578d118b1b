/** Stand-in for OneSignal's opened-notification result (push service, not served). */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
