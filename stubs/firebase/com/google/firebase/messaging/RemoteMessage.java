// Stand-in for Firebase Cloud Messaging (stubs/firebase): the messaging service is not rebuilt here.
package com.google.firebase.messaging;

public class RemoteMessage {
}
