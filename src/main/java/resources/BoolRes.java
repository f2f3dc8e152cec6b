package resources;

public abstract class BoolRes {
	public static int fullScreenDialog = R.bool.fullScreenDialog;
}
