/*
 * Holds two fixed ids; 2131689493 is 0x7F0F0015, as its name shows.
 */
package app.resources;

/*
 * 资源id组K
 */
public abstract class ResourceIdsGroupK {
	public static int res_7f0f0015 = 2131689493;
	public static int res_7f0f0018 = 2131689496;
}
