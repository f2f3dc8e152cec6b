package resources;

public abstract class LayoutRes {
	public static int window_view = R.layout.window_view;
	public static int windows_view = R.layout.windows_view;
}
