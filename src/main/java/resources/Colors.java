package resources;

public abstract class Colors {
	public static int refreshBackground = R.color.refreshBackground;
	public static int refreshForeground = R.color.refreshForeground;
}
