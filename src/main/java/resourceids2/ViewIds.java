package resourceids2;

/**
 * Three static view resource ids. They are not final, so they can be reassigned.
 */
public abstract class ViewIds {
    public static int viewOne = 2131362144;

    public static int viewTwo = 2131362611;

    public static int viewThree = 2131362825;
}
