/*
 * Holds one fixed int resource id, 2131969983 being 0x7F04057F in hex, as its name spells.
 */
package app.resources;

/*
 * 资源id组C
 */
public abstract class ResourceIdsGroupC {
	public static int res_7f04057f = 2130969983;
}
