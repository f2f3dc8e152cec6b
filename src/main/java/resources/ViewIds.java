package resources;

public abstract class ViewIds {
	public static int splashLogo = R.id.splashLogo;
}
