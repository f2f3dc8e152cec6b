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
	public static int control_audio_mute = R.id.control_audio_mute;
	public static int control_browser = R.id.control_browser;
	public static int control_close = R.id.control_close;
	public static int control_participants = R.id.control_participants;
	public static int control_raise_hand = R.id.control_raise_hand;
	public static int control_select_window = R.id.control_select_window;
	public static int control_video_mute = R.id.control_video_mute;
	public static int control_web_rtc = R.id.control_web_rtc;
	public static int control_zoom_layout = R.id.control_zoom_layout;
	public static int meeting_control_icon = R.id.meeting_control_icon;
	public static int meeting_control_label = R.id.meeting_control_label;
	public static int meeting_header_timer = R.id.meeting_header_timer;
	public static int meeting_header_title = R.id.meeting_header_title;
	public static int waiting_room_button = R.id.waiting_room_button;
	public static int waiting_room_count = R.id.waiting_room_count;
	public static int clearButton = R.id.clearButton;
	public static int meetingIdInput = R.id.meetingIdInput;
	public static int passwordInput = R.id.passwordInput;
	public static int nameInput = R.id.nameInput;
	public static int savedMeetingsSpinner = R.id.savedMeetingsSpinner;
	public static int saveButton = R.id.saveButton;
	public static int cancelButton = R.id.cancelButton;
}
