package resources;

public abstract class DrawableRes {
	public static int aboutIcon = R.drawable.ic_info;
	public static int imprintIcon = R.drawable.ic_info;
	public static int kioskIcon = R.drawable.ic_info;
	public static int manualIcon = R.drawable.ic_info;
	public static int teamsIcon = R.drawable.provider_teams;
	public static int vcastIcon = R.drawable.vsolution_cast_app;
	public static int webrtcIcon = R.drawable.provider_webrtc;
	public static int zoomIcon = R.drawable.provider_zoom;
	public static int meeting_control_outline = R.drawable.meeting_control_outline;
}
