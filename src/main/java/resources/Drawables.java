package resources;

import com.mitevo.phoenix.R;

public abstract class Drawables {
	public static int airplay_chromecast = R.drawable.airplay_chromecast;
	public static int audio = R.drawable.audio;
	public static int browser = R.drawable.browser;
	public static int disc_player = R.drawable.disc_player;
	public static int hdmi = R.drawable.hdmi;
	public static int image = R.drawable.image;
	public static int miracast = R.drawable.miracast;
	public static int office_365 = R.drawable.office_365;
	public static int office_doc = R.drawable.office_doc;
	public static int office_ppt = R.drawable.office_ppt;
	public static int office_xls = R.drawable.office_xls;
	public static int pdf = R.drawable.pdf;
	public static int stream_input = R.drawable.stream_input;
	public static int video = R.drawable.video;
	public static int visualizer = R.drawable.visualizer;
	public static int vsolution_cast_app = R.drawable.vsolution_cast_app;
	public static int whiteboard = R.drawable.whiteboard;
	public static int vcastNotification = R.drawable.vcast_notification;
	public static int close = R.drawable.ic_close;
	public static int search = R.drawable.ic_search;
	public static int progressDarkBlue = R.drawable.progress_dark_blue;
	public static int progressDarkRed = R.drawable.progress_dark_red;
	public static int trashCanBackground = R.drawable.trash_can;
}
