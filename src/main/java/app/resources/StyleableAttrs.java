package app.resources;

import com.mitevo.phoenix.R;

public abstract class StyleableAttrs {
	public static int[] MeetingControlButton = R.styleable.MeetingControlButton;
	public static int MeetingControlButton_icon = R.styleable.MeetingControlButton_icon;
	public static int MeetingControlButton_outlined = R.styleable.MeetingControlButton_outlined;
	public static int MeetingControlButton_text = R.styleable.MeetingControlButton_text;
	public static int[] ColorButton = R.styleable.ColorButton;
	public static int ColorButton_swatchColor = R.styleable.ColorButton_swatchColor;
	public static int ColorButton_swatchBackground = R.styleable.ColorButton_swatchBackground;
}
