package res;

public abstract class IdRes {
	public static int audioCheckbox = R.id.audioCheckbox;
	public static int framerateSpinner = R.id.framerateSpinner;
	public static int overlayCheckbox = R.id.overlayCheckbox;
	public static int pinHeader = R.id.pinHeader;
	public static int pinInput = R.id.pinInput;
	public static int pinVisibility = R.id.pinVisibility;
	public static int qualitySpinner = R.id.qualitySpinner;
	public static int resolutionSpinner = R.id.resolutionSpinner;
	public static int screenCaptureContainer = R.id.screenCaptureContainer;
	public static int usernameHeader = R.id.usernameHeader;
	public static int usernameInput = R.id.usernameInput;
}
