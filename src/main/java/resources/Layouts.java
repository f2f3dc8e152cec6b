package resources;

public abstract class Layouts {
	public static int activitySplash = R.layout.activity_splash;
	public static int provider_settings = R.layout.provider_settings;
	public static int view_provider_logout = R.layout.view_provider_logout;
	public static int view_provider_meetings = R.layout.view_provider_meetings;
	public static int deviceItem = R.layout.device_item;
	public static int sectionItem = R.layout.section_item;
	public static int activityMeeting = R.layout.activity_meeting;
	public static int fragmentWindowControl = R.layout.fragment_window_control;
	public static int fragmentWindowSelection = R.layout.fragment_window_selection;
	public static int participantItem = R.layout.participant_item;
	public static int activityControl = R.layout.activity_control;
	public static int view_file_actions = R.layout.view_file_actions;
	public static int popup_file_actions = R.layout.popup_file_actions;
	public static int colorButton = R.layout.color_button;
	public static int trashCan = R.layout.trash_can;
}
