package app.resources;

public abstract class StyleRes {
	public static int dialogTheme = R.style.dialogTheme;
}
