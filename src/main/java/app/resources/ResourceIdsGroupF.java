/*
 * Gathers dimension resource ids into one abstract holder that is read statically and cannot be
 * created with new. Twenty-one fields are fixed literals in the 0x7F07 range; the rest copy
 * R.dimen values when the class is first initialized. Every field is a non-final public static
 * int, so any caller can overwrite one, and later readers see the new value.
 */
package app.resources;

/*
 * 资源id组F
 */
public abstract class ResourceIdsGroupF {
	/**
	 * Each literal equals the hex in its field name; for example 2131165266 is 0x7F070000
	 * (2131165184) plus 0x52 (82), that is 0x7F070052.
	 */
	public static int res_7f070052 = 2131165266;
	public static int res_7f070053 = 2131165267;
	public static int res_7f070054 = 2131165268;
	public static int res_7f070057 = 2131165271;
	public static int res_7f070058 = 2131165272;
	public static int res_7f070059 = 2131165273;
	public static int res_7f07005a = 2131165274;
	public static int res_7f07005c = 2131165276;
	public static int res_7f07005d = 2131165277;
	public static int res_7f07006d = 2131165293;
	public static int res_7f0700a9 = 2131165353;
	public static int res_7f0700b1 = 2131165361;
	public static int res_7f070340 = 2131166016;
	public static int res_7f070349 = 2131166025;
	public static int res_7f070350 = 2131166032;
	public static int res_7f070352 = 2131166034;
	public static int res_7f070355 = 2131166037;
	public static int res_7f070356 = 2131166038;
	public static int res_7f070357 = 2131166039;
	public static int res_7f070358 = 2131166040;
	public static int res_7f070359 = 2131166041;
	public static int partMargin = R.dimen.partMargin;
	public static int phoneControlMarginTop = R.dimen.phoneControlMarginTop;
	public static int deviceInfoMarginTop = R.dimen.deviceInfoMarginTop;
	public static int controlMarginTop = R.dimen.controlMarginTop;
	public static int controlMinWidth = R.dimen.controlMinWidth;
	public static int controlMaxWidth = R.dimen.controlMaxWidth;
	public static int typeMaxHeight = R.dimen.typeMaxHeight;
	public static int cornerRadius = R.dimen.cornerRadius;
	/**
	 * Reads the same R.dimen.cornerRadius as cornerRadius above, so both names start out equal;
	 * reassigning one leaves the other unchanged.
	 */
	public static int rounded_corner_radius = R.dimen.cornerRadius;
	public static int list_item_spacing = R.dimen.list_item_spacing;
	public static int avatarRingWidth = R.dimen.avatarRingWidth;
	public static int avatarSpacing = R.dimen.avatarSpacing;
	public static int panelCornerRadius = R.dimen.panelCornerRadius;
}
