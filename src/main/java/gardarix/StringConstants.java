/*
 * One public static int that is not final, so it is not a compile-time constant.
 */
package gardarix;

public abstract class StringConstants {

    public static int stringValue = 2131821204;
}
