package resources;

public abstract class Bools {
	public static int isTablet = R.bool.isTablet;
	public static int large_screen = R.bool.large_screen;
}
