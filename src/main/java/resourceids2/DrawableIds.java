package resourceids2;

/**
 * Static drawable resource ids. The fields are not final, so code can reassign them at runtime.
 */
public abstract class DrawableIds {
    public static int drawableOne = 2130837511;

    public static int drawableTwo = 2130837512;

    public static int drawableThree = 2130837513;

    public static int drawableFour = 2130837514;

    public static int drawableFive = 2130837515;

    public static int drawableSix = 2130837516;
}
