// Stand-in for the OneSignal push SDK (stubs/onesignal): the push service is not rebuilt here. It keeps the
// handlers the app registers, and notificationOpened/notificationReceived act as the service does when a push arrives.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {
    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    private static OSNotificationOpenedHandler openedHandler;

    public static void initWithContext(Context context) {
        openedHandler = null;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    /** The user opened a notification carrying this data (null when it has none). */
    public static void notificationOpened(JSONObject additionalData) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData)));
        }
    }
}
