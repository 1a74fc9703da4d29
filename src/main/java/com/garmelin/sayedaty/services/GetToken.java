/*
 * Reacts to a new Firebase messaging token by passing it as a header, with fixed app, device-type
 * and demo values, to a RestClient aimed at the notification URL resource. The client's callbacks
 * are empty, so no result is handled, and incoming messages are received without any action.
 */
package com.garmelin.sayedaty.services;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.models.Result;
import com.garmelin.sayedaty.network.RestClient;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class GetToken extends FirebaseMessagingService {
	
	@Override
	public void onNewToken(String token) {
		// A null or empty token is ignored and no client is built.
		if (token != null && !token.isEmpty()) {
			
			// register the device token with the notification server
			Map<String, String> headers = new HashMap<>();
			headers.put("device_id", token);
			headers.put("app_id", "YOUR_APP_ID");
			headers.put("device_type","1");
			headers.put("demo","0");
			new RestClient<Result>(getApplicationContext(),
					getString(R.string.notification_url), "", Result.class, headers) {
				@Override
				public void onSuccess(Object result) {
				
				}
				
				@Override
				public void onAuthentication(String message) {
				
				}
				
				@Override
				public void onError(String error) {
				
				}
				
				@Override
				public void internetError() {
				
				}
			};
			
		}
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}
}
