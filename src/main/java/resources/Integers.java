package resources;

public abstract class Integers {
	public static int splashDuration = R.integer.splashDuration;
}
