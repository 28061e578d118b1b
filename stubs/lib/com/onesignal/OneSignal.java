/** Stand-in for OneSignal (push service, not served): the init chain keeps its settings and
 * handlers, tags are kept locally; nothing is sent and no push arrives. */
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class OneSignal {
    private static Builder current;
    private static final Map<String, String> tags = new HashMap<>();

    private OneSignal() {
    }

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static synchronized void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static final class Builder {
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenDisabled;
        NotificationOpenedHandler openedHandler;
        NotificationReceivedHandler receivedHandler;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenDisabled = set;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            // Only the builder that calls init last is kept, and its handlers are stored but never
            // called here; the real SDK calls them when a push is received or opened.
            current = this;
        }
    }
}
