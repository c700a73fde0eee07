package com.jalbebex.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Flavour layer under HubbleAnalyticsManager: hands events, screens and user properties to
 * Firebase Analytics.
 */
public class FlavourAnalyticsManager {

	private FirebaseAnalytics mFirebaseAnalytics;

	protected void initAnalyticsContext(Context context) {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	protected void logEvent(String name, Bundle bundle) {
		mFirebaseAnalytics.logEvent(name, bundle);
	}

	public void setCurrentScreen(Activity activity, String screenName) {
		mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
	}

	public void setUserId(String userId) {
		mFirebaseAnalytics.setUserId(userId);
	}

	public void setUserPlanProperty(String userPlan) {
		mFirebaseAnalytics.setUserProperty("user_plan", userPlan);
	}

	public void setUserTypeProperty(String userType) {
		mFirebaseAnalytics.setUserProperty("user_type", userType);
	}
}
