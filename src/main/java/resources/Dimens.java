package resources;

public abstract class Dimens {
	public static int corner_radius = R.dimen.cornerRadius;
	public static int searchBarWidth = R.dimen.searchBarWidth;
	public static int minThickness = R.dimen.minThickness;
	public static int maxThickness = R.dimen.maxThickness;
	public static int minRubberThickness = R.dimen.minRubberThickness;
	public static int maxRubberThickness = R.dimen.maxRubberThickness;
}
