package app.resources;

import com.mitevo.phoenix.R;

public abstract class StyleableAttrs {
	public static int[] MeetingControlButton = R.styleable.MeetingControlButton;
	public static int MeetingControlButton_icon = R.styleable.MeetingControlButton_icon;
	public static int MeetingControlButton_outlined = R.styleable.MeetingControlButton_outlined;
	public static int MeetingControlButton_text = R.styleable.MeetingControlButton_text;
	public static int[] colorButton = R.styleable.ColorButton;
	public static int colorButtonColor = R.styleable.ColorButton_swatchColor;
	public static int colorButtonBackground = R.styleable.ColorButton_swatchBackground;
}
