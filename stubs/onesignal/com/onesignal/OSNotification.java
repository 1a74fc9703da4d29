// Stand-in for the OneSignal push SDK (stubs/onesignal): the push service is not rebuilt here. It keeps the
// handlers the app registers, and notificationOpened/notificationReceived act as the service does when a push arrives.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    private final JSONObject additionalData;

    OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
