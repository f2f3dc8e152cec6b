package app.resources;

import com.mitevo.phoenix.R;

public abstract class StringRes {
	public static int airplay_chromecast = R.string.airplay_chromecast;
	public static int audio = R.string.audio;
	public static int browser = R.string.browser;
	public static int camera = R.string.camera;
	public static int computer = R.string.computer;
	public static int cynap_invalid_password = R.string.cynap_invalid_password;
	public static int disc_player = R.string.disc_player;
	public static int hdmi = R.string.hdmi;
	public static int image = R.string.image;
	public static int login_failed = R.string.login_failed;
	public static int miracast = R.string.miracast;
	public static int office_365_excel = R.string.office_365_excel;
	public static int office_365_onenote = R.string.office_365_onenote;
	public static int office_365_outlook = R.string.office_365_outlook;
	public static int office_365_powerpoint = R.string.office_365_powerpoint;
	public static int office_365_teams = R.string.office_365_teams;
	public static int office_365_whiteboard = R.string.office_365_whiteboard;
	public static int office_365_word = R.string.office_365_word;
	public static int office_doc = R.string.office_doc;
	public static int office_ppt = R.string.office_ppt;
	public static int office_xls = R.string.office_xls;
	public static int pdf = R.string.pdf;
	public static int standby_toast_message = R.string.standby_toast_message;
	public static int stream_input = R.string.stream_input;
	public static int video = R.string.video;
	public static int visualizer = R.string.visualizer;
	public static int vmatrix_groupwork_stream = R.string.vmatrix_groupwork_stream;
	public static int vmatrix_pull_stream = R.string.vmatrix_pull_stream;
	public static int vsolution_cast_app = R.string.vsolution_cast_app;
	public static int webconference = R.string.webconference;
	public static int whiteboard = R.string.whiteboard;
}
