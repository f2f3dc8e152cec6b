/*
 * Holds two public static view id fields that are not final, so callers may reassign them.
 */
package app.util;

public abstract class LayoutIds {
   public static int primaryViewId = 2131362358;
   public static int secondaryViewId = 2131362503;
}
