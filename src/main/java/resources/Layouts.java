package resources;

public abstract class Layouts {
	public static int activitySplash = R.layout.activity_splash;
}
