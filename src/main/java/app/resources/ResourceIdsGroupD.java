/*
 * Exposes resource ids as mutable static ints: two fixed literals, plus three copied from R.bool
 * of the imported package at class initialization.
 */
package app.resources;

import com.mitevo.phoenix.R;

/*
 * 资源id组D
 */
public abstract class ResourceIdsGroupD {
	public static int res_7f050004 = 2131034116;
	public static int res_7f050005 = 2131034117;
	public static int isTablet = R.bool.isTablet;
	public static int fullControlEnabled = R.bool.fullControlEnabled;
	public static int isLandscapeLayout = R.bool.isLandscapeLayout;
}
