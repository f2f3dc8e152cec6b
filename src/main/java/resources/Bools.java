package resources;

public abstract class Bools {
	public static int isTablet = R.bool.isTablet;
}
