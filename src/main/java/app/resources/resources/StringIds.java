package app.resources.resources;

import com.mitevo.phoenix.R;

public abstract class StringIds {
	public static int error_invalid_link = R.string.error_invalid_link;
	public static int error_teams_disabled = R.string.error_teams_disabled;
	public static int error_zoom_disabled = R.string.error_zoom_disabled;
}
