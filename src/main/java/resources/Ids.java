package resources;

public abstract class Ids {
	public static int provider_settings_title = R.id.provider_settings_title;
	public static int provider_settings_logout = R.id.provider_settings_logout;
	public static int provider_settings_email_title = R.id.provider_settings_email_title;
	public static int provider_settings_email = R.id.provider_settings_email;
	public static int personal_meeting_room_id_title = R.id.personal_meeting_room_id_title;
	public static int personal_meeting_room_id = R.id.personal_meeting_room_id;
	public static int view_provider_logout_name = R.id.view_provider_logout_name;
	public static int view_provider_meetings_title_recurring = R.id.view_provider_meetings_title_recurring;
	public static int view_provider_meetings_title = R.id.view_provider_meetings_title;
	public static int view_provider_meetings_progressbar = R.id.view_provider_meetings_progressbar;
	public static int view_provider_meetings_list = R.id.view_provider_meetings_list;
	public static int view_provider_meetings_list_recurring = R.id.view_provider_meetings_list_recurring;
	public static int deviceConnect = R.id.deviceConnect;
	public static int deviceIcon = R.id.deviceIcon;
	public static int deviceName = R.id.deviceName;
	public static int deviceIp = R.id.deviceIp;
	public static int deviceFavorite = R.id.deviceFavorite;
	public static int deviceBeacon = R.id.deviceBeacon;
	public static int deviceGrayedOut = R.id.deviceGrayedOut;
	public static int deviceManual = R.id.deviceManual;
	public static int deviceSleep = R.id.deviceSleep;
	public static int sectionTitle = R.id.sectionTitle;
	public static int sectionCount = R.id.sectionCount;
	public static int sectionHeader = R.id.sectionHeader;
	public static int sectionArrow = R.id.sectionArrow;
	public static int participantApprove = R.id.participantApprove;
	public static int participantAvatar = R.id.participantAvatar;
	public static int participantDeny = R.id.participantDeny;
	public static int participantName = R.id.participantName;
	public static int root = R.id.root;
	public static int closeButton = R.id.closeButton;
	public static int webView = R.id.webView;
	public static int progressBar = R.id.progressBar;
}
