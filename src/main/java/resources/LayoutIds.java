package resources;

public abstract class LayoutIds {
	public static int fragment_kiosk_settings = R.layout.fragment_kiosk_settings;
	public static int fragment_kiosk_overview = R.layout.fragment_kiosk_overview;
	public static int fragment_kiosk_placeholder = R.layout.fragment_kiosk_placeholder;
	public static int fragment_kiosk_room = R.layout.fragment_kiosk_room;
	public static int item_kiosk_room_control = R.layout.item_kiosk_room_control;
}
