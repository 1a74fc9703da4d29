// Stand-in for the OneSignal push SDK (stubs/onesignal): the push service is not rebuilt here. It keeps the
// handlers the app registers, and notificationOpened/notificationReceived act as the service does when a push arrives.
package com.onesignal;

public class OSNotificationOpenedResult {
    private final OSNotification notification;

    OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
