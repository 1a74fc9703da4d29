/*
 * A background service that, on each start, asks a RestClient for the base URL's getAllKeywords
 * endpoint. In the success callback it writes the returned categories, chefs and cuisines into the
 * default Realm. One Realm instance is opened on the first start, shared by later starts'
 * callbacks, and closed when the service is destroyed.
 */
package com.garmelin.sayedaty.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garmelin.sayedaty.R;
import com.garmelin.sayedaty.models.Category;
import com.garmelin.sayedaty.models.Chef;
import com.garmelin.sayedaty.models.Cusine;
import com.garmelin.sayedaty.models.RecipeListResult;
import com.garmelin.sayedaty.network.RestClient;

import io.realm.Realm;

import java.util.List;

public class UpdateKeywords extends Service {
	
	private Realm realm;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (realm == null) realm = Realm.getDefaultInstance();
		new RestClient<RecipeListResult>(getApplicationContext(),
				getString(R.string.base_url), "getAllKeywords", RecipeListResult.class) {
			@Override
			public void onSuccess(Object result) {
				RecipeListResult recipeListResult = (RecipeListResult) result;
				if (recipeListResult != null) {
					List<Category> categoryList = recipeListResult.getCategories();
					// only store keywords when categories came back
					if (categoryList != null && categoryList.size() > 0) {
						List<Chef> chefList = recipeListResult.getChefs();
						List<Cusine> cusineList = recipeListResult.getCuisine();
						// One transaction holds all three writes, so categories, chefs and
						// cuisines are committed together; insertOrUpdate replaces rows that share
						// a primary key.
						realm.beginTransaction();
						realm.insertOrUpdate(categoryList);
						
						if (chefList != null && chefList.size() > 0) {
							realm.insertOrUpdate(chefList);
						}
						
						if (cusineList != null && cusineList.size() > 0) {
							realm.insertOrUpdate(cusineList);
						}
						realm.commitTransaction();
					}
				}
				
				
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
		
		// START_STICKY asks the system to recreate the service if it is killed after starting.
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (realm != null && !realm.isClosed()) {
			realm.close();
		}
	}
}
