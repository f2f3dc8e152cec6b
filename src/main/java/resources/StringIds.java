package resources;

public abstract class StringIds {
	public static int kiosk_device_not_found = R.string.kiosk_device_not_found;
	public static int kiosk_wrong_device_password = R.string.kiosk_wrong_device_password;
}
