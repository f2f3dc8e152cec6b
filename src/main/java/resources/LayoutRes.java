package resources;

public abstract class LayoutRes {
	public static int window_view = R.layout.window_view;
	public static int windows_view = R.layout.windows_view;
	public static int control_view = R.layout.control_view;
	public static int meeting_control_button = R.layout.meeting_control_button;
	public static int meeting_header = R.layout.meeting_header;
	public static int waiting_room_notification = R.layout.waiting_room_notification;
	public static int spinnerItem = R.layout.spinner_item;
	public static int zoomConfigFragment = R.layout.zoom_config_fragment;
}
