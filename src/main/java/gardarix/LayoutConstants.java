/*
 * A single public int that is not final, so a reassignment is visible to every reader.
 */
package gardarix;

public abstract class LayoutConstants {

    public static int layoutValue = 2131558605;
}
