/*
 * Handles OneSignal remote-notification callbacks; the received event reaches an empty method, so
 * nothing acts on it.
 */
package com.garmelin.sayedaty.services;

import android.content.Context;

import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

public class SignalService implements OneSignal.OSRemoteNotificationReceivedHandler {
    /**
     * Both the context and the event are ignored.
     */
    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
    }
}
