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
    private static OSRemoteNotificationReceivedHandler receivedHandler;

    /** Starts the SDK: the received-handler is the class the manifest names, as OneSignal's extension. */
    public static void initWithContext(Context context) {
        openedHandler = null;
        receivedHandler = null;
        try {
            android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            String extension = meta == null ? null : meta.getString("com.onesignal.NotificationServiceExtension");
            if (extension != null) {
                receivedHandler = (OSRemoteNotificationReceivedHandler) Class.forName(extension).getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("OneSignal: cannot start the notification extension", e);
        }
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    /** A notification arrived. */
    public static void notificationReceived(Context context) {
        if (receivedHandler != null) receivedHandler.remoteNotificationReceived(context, new OSNotificationReceivedEvent());
    }

    /** The user opened a notification carrying this data (null when it has none). */
    public static void notificationOpened(JSONObject additionalData) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData)));
        }
    }
}
