package resources;

public abstract class Integers {
	public static int splashDuration = R.integer.splashDuration;
	public static int minOpacity = R.integer.minOpacity;
	public static int maxOpacity = R.integer.maxOpacity;
}
