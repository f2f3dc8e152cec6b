/*
 * Holds one public int that is not final, so any code may reassign it.
 */
package gardarix;

public abstract class IdConstants {

    public static int idValue = 2131362642;
}
