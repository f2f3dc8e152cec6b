package resources;

public abstract class Styles {
	public static int windowControlTheme = R.style.windowControlTheme;
}
