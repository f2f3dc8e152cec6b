package geometry;

public abstract class GeometryMath {

    /**
     * @param x1 Point A's x-value
     * @param y1 Point A's y-value
     * @param x2 Point B's x-value
     * @param y2 Point B's y-value
     * @return Distance between A and B
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float xDiff = x1 - x2;
        float yDiff = y1 - y2;
        return (float) Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
    }

    /**
     * @param x1 Point A's x-value
     * @param y1 Point A's y-value
     * @param x2 Point B's x-value
     * @param y2 Point B's y-value
     * @return Distance between A and B
     */
    public static float intDistance(int x1, int y1, int x2, int y2) {
        int xDiff = x1 - x2;
        int yDiff = y1 - y2;
        // The squared sum is an int and wraps past Integer.MAX_VALUE, for example when both
        // differences are 32768.
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    /**
     * Rounds a float value to the nearest int, halves away from zero.
     *
     * @param d value
     * @return d rounded to nearest int
     */
    public static int round(float d) {
        // Example: 2.5 becomes 3 and -2.5 becomes -3; the cast then truncates toward zero.
        return (int) (d + (d < 0.0f ? -0.5f : 0.5f));
    }

    public static int sum(int[] array) {
        // An empty array sums to 0; overflow wraps silently.
        int count = 0;
        for (int value : array) {
            count += value;
        }
        return count;
    }
}
