package com.garmelin.sayedaty.services

import android.content.Context
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal

/**
 * Implements OneSignal's remote-notification hook; both context and event arrive nullable, so any
 * use must check them.
 */
class NotificationReceived : OneSignal.OSRemoteNotificationReceivedHandler {

    // Fires when a remote notification is received; nothing is done with it.
    override fun remoteNotificationReceived(
        context: Context?,
        notificationReceivedEvent: OSNotificationReceivedEvent?
    ) {


    }

}
