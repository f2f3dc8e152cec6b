package res;

public abstract class ViewIds {
	public static int providerDetailsContainer = R.id.providerDetailsContainer;
	public static int contentContainer = R.id.contentContainer;
	public static int dismissButton = R.id.dismissButton;
}
