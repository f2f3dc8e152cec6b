package resources;

public abstract class AttrRes {
	public static int highlight_background = R.attr.highlight_background;
}
