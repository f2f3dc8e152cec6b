package res;

public abstract class LayoutIds {
	public static int typeDispatcher = R.layout.type_dispatcher;
	public static int contentDialog = R.layout.content_dialog;
}
