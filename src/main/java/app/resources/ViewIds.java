package app.resources;

import com.mitevo.phoenix.R;

public abstract class ViewIds {
	public static int conference_top_controls_button_container = R.id.conference_top_controls_button_container;
	public static int conference_top_controls_control = R.id.conference_top_controls_control;
	public static int conference_top_controls_content = R.id.conference_top_controls_content;
	public static int conference_top_controls_close = R.id.conference_top_controls_close;
	public static int conference_top_controls_leave = R.id.conference_top_controls_leave;
	public static int conference_top_controls_invite = R.id.conference_top_controls_invite;
	public static int conference_top_controls_keyboard = R.id.conference_top_controls_keyboard;
	public static int conference_top_controls_vcast = R.id.conference_top_controls_vcast;
	public static int invite_popup_copy = R.id.invite_popup_copy;
	public static int invite_popup_share = R.id.invite_popup_share;
	public static int phone_conference_copy_meeting_link = R.id.phone_conference_copy_meeting_link;
	public static int phone_conference_share_meeting_link = R.id.phone_conference_share_meeting_link;
	public static int phone_conference_leave = R.id.phone_conference_leave;
}
