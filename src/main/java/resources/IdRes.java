package resources;

public abstract class IdRes {
	public static int window_highlight = R.id.window_highlight;
	public static int window_slot_1 = R.id.window_slot_1;
	public static int window_slot_2 = R.id.window_slot_2;
	public static int window_slot_3 = R.id.window_slot_3;
	public static int window_slot_4 = R.id.window_slot_4;
	public static int window_thumbnail = R.id.window_thumbnail;
	public static int window_title = R.id.window_title;
	public static int windows_overflow = R.id.windows_overflow;
}
