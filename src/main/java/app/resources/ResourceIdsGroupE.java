/*
 * Groups color resource ids: four literals whose hex forms match their names, and two fields
 * copied from R.color on first use.
 */
package app.resources;

/*
 * 资源id组E
 */
public abstract class ResourceIdsGroupE {
	public static int res_7f060238 = 2131100216;
	public static int res_7f06023d = 2131100221;
	public static int res_7f06027f = 2131100287;
	public static int res_7f060525 = 2131100965;
	public static int avatarRing = R.color.avatarRing;
	public static int black = R.color.black;
}
