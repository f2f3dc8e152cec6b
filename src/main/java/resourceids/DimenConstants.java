/*
 * Holds one public int that is not final, shared by every class that reads it.
 */
package resourceids;

public abstract class DimenConstants {

    public static int dimenValue = 2131230840;
}
