/*
 * Ten public int fields that are not final, so they are not compile-time constants; each value
 * also appears in StyleableConstants.styleableK1, attrA at offset 0.
 */
package gardarix;

public abstract class AttrConstants {

    public static int attrA = 2130968771;

    public static int attrB = 2130968981;

    public static int attrC = 2130969021;

    public static int attrD = 2130969026;

    public static int attrE = 2130969591;

    public static int attrF = 2130969597;

    public static int attrG = 2130969598;

    public static int attrH = 2130969652;

    public static int attrI = 2130969765;

    public static int attrJ = 2130969766;
}
