package res;

public abstract class LayoutRes {
	public static int vcastSettings = R.layout.vcast_settings;
}
