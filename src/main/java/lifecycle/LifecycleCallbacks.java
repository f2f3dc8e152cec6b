package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Gives every activity the app's orientation rule: phones stay in portrait, tablets (and TVs) turn
 * freely. Dialogs that lock the orientation call restoreOrientation when they close.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
	private final boolean isTablet;

	public LifecycleCallbacks(boolean isTablet) {
		this.isTablet = isTablet;
	}

	public void restoreOrientation(Activity activity) {
		if (activity != null) {
			activity.setRequestedOrientation(isTablet ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { restoreOrientation(activity); }
	@Override public void onActivityStarted(Activity activity) {}
	@Override public void onActivityResumed(Activity activity) {}
	@Override public void onActivityPaused(Activity activity) {}
	@Override public void onActivityStopped(Activity activity) {}
	@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
	@Override public void onActivityDestroyed(Activity activity) {}
}
