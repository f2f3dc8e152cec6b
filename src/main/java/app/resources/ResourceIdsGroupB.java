/*
 * Holds public static int resource ids read by name: four fixed literals, plus two values copied
 * from R.anim when the class initializes.
 */
package app.resources;

/*
 * 资源id组B
 */
public abstract class ResourceIdsGroupB {
	public static int res_7f01001c = 2130771996;
	public static int res_7f01001d = 2130771997;
	public static int res_7f01001e = 2130771998;
	public static int res_7f01001f = 2130771999;
	public static int slide_in_right = R.anim.slide_in_right;
	public static int slide_out_left = R.anim.slide_out_left;
}
