package resources;

public abstract class Dimens {
	public static int corner_radius = R.dimen.cornerRadius;
	public static int searchBarWidth = R.dimen.searchBarWidth;
}
