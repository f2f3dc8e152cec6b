package res;

public abstract class Drawables {
	public static int folderIcon = R.drawable.folder_icon;
	public static int videoIcon = R.drawable.video_icon;
	public static int fileIcon = R.drawable.file_icon;
}
