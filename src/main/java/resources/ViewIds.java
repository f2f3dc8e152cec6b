package resources;

public abstract class ViewIds {
	public static int splashLogo = R.id.splashLogo;
	public static int fragment_kiosk_settings_password = R.id.fragment_kiosk_settings_password;
	public static int fragment_kiosk_settings_password_visibility = R.id.fragment_kiosk_settings_password_visibility;
	public static int fragment_kiosk_settings_device_password = R.id.fragment_kiosk_settings_device_password;
	public static int fragment_kiosk_settings_device_password_visibility = R.id.fragment_kiosk_settings_device_password_visibility;
	public static int fragment_kiosk_settings_device_address = R.id.fragment_kiosk_settings_device_address;
	public static int fragment_kiosk_settings_lock = R.id.fragment_kiosk_settings_lock;
	public static int fragment_kios_settings_unlock = R.id.fragment_kios_settings_unlock;
	public static int fragment_kiosk_settings_remove_device_ownership = R.id.fragment_kiosk_settings_remove_device_ownership;
	public static int deviceListCoordinator = R.id.deviceListCoordinator;
	public static int deviceListEmpty = R.id.deviceListEmpty;
	public static int deviceListRecycler = R.id.deviceListRecycler;
	public static int deviceListRefresh = R.id.deviceListRefresh;
	public static int fragmentContainer = R.id.fragmentContainer;
	public static int kiosk_overview_control = R.id.kiosk_overview_control;
	public static int kiosk_overview_annotation = R.id.kiosk_overview_annotation;
	public static int kiosk_overview_room = R.id.kiosk_overview_room;
	public static int kiosk_overview_how_to_connect = R.id.kiosk_overview_how_to_connect;
	public static int kiosk_room_recyclerview = R.id.kiosk_room_recyclerview;
	public static int closeButton = R.id.closeButton;
	public static int controlView = R.id.controlView;
	public static int loadingView = R.id.loadingView;
	public static int meetingHeader = R.id.meetingHeader;
	public static int waitingRoomNotification = R.id.waitingRoomNotification;
	public static int windowControlClose = R.id.windowControlClose;
	public static int windowControlContainer = R.id.windowControlContainer;
	public static int windowControlContent = R.id.windowControlContent;
	public static int windowControlImage = R.id.windowControlImage;
	public static int windowControlTitle = R.id.windowControlTitle;
	public static int windowControlToolbar = R.id.windowControlToolbar;
	public static int windowSelectionCancel = R.id.windowSelectionCancel;
	public static int windowSelectionShare = R.id.windowSelectionShare;
	public static int windowSelectionTitle = R.id.windowSelectionTitle;
	public static int windowSelectionWindows = R.id.windowSelectionWindows;
}
