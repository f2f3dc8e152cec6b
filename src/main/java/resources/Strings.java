package resources;

public abstract class Strings {
	public static int device = R.string.device;
	public static int devices = R.string.devices;
	public static int noDevices = R.string.noDevices;
	public static int discoveryRequirementsAction = R.string.discoveryRequirementsAction;
	public static int discoveryRequirementsMessage = R.string.discoveryRequirementsMessage;
	public static int sectionNearby = R.string.section_nearby;
	public static int sectionFavorites = R.string.section_favorites;
	public static int sectionOthers = R.string.section_others;
	public static int closeWindowCancel = R.string.closeWindowCancel;
	public static int closeWindowTitle = R.string.closeWindowTitle;
	public static int joiningMeeting = R.string.joiningMeeting;
	public static int meetingBeforeHostError = R.string.meetingBeforeHostError;
	public static int retryJoin = R.string.retryJoin;
	public static int notification_files_convert = R.string.notification_files_convert;
	public static int notification_files_convert_text = R.string.notification_files_convert_text;
	public static int files_channel_name = R.string.files_channel_name;
	public static int files_channel_description = R.string.files_channel_description;
	public static int notification_recording_transcode = R.string.notification_recording_transcode;
	public static int notification_recording_transcode_text = R.string.notification_recording_transcode_text;
	public static int notification_recording_transcode_done = R.string.notification_recording_transcode_done;
	public static int notification_recording_transcode_error = R.string.notification_recording_transcode_error;
	public static int transcode_channel_ongoing_name = R.string.transcode_channel_ongoing_name;
	public static int transcode_channel_ongoing_description = R.string.transcode_channel_ongoing_description;
	public static int transcode_channel_finished_name = R.string.transcode_channel_finished_name;
	public static int transcode_channel_finished_description = R.string.transcode_channel_finished_description;
}
