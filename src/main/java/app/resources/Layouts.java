package app.resources;

import com.mitevo.phoenix.R;

public abstract class Layouts {
	public static int conference_top_controls = R.layout.conference_top_controls;
	public static int invite_popup = R.layout.invite_popup;
	public static int phone_conference_control = R.layout.phone_conference_control;
}
