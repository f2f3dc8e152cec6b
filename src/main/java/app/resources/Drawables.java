package app.resources;

import com.mitevo.phoenix.R;

public abstract class Drawables {
	public static int invite_icon = R.drawable.invite_icon;
	public static int popup_open_indicator = R.drawable.popup_open_indicator;
	public static int popup_closed_indicator = R.drawable.popup_closed_indicator;
}
