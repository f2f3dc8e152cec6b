/*
 * Holds four fixed int resource ids; 2131427330, for example, is 0x7F0B0000 plus 2, matching its
 * name.
 */
package app.resources;

/*
 * 资源id组I
 */
public abstract class ResourceIdsGroupI {
	public static int res_7f0b0002 = 2131427330;
	public static int res_7f0b0003 = 2131427331;
	public static int res_7f0b0030 = 2131427376;
	public static int res_7f0b0048 = 2131427400;
}
