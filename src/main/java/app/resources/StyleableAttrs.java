package app.resources;

import com.mitevo.phoenix.R;

public abstract class StyleableAttrs {
	public static int[] MeetingControlButton = R.styleable.MeetingControlButton;
	public static int MeetingControlButton_icon = R.styleable.MeetingControlButton_icon;
	public static int MeetingControlButton_outlined = R.styleable.MeetingControlButton_outlined;
	public static int MeetingControlButton_text = R.styleable.MeetingControlButton_text;
}
