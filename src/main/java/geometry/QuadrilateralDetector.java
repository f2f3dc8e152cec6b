/*
 * Finds the four corners of a dark shape in a binary image. It grows a rectangle from a small
 * starting box until each edge rests on a row or column with no black pixel, then probes each
 * corner of that rectangle diagonally for black. The constructors only fix the starting box;
 * findCorners does the work, using hasBlackInRange to test edges, findBlackOnLine for corner
 * probes and expandCorners to nudge the four hits. A shape that cannot be found is reported as
 * NotFoundException.
 */
package geometry;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

/**
 * <p>Encapsulates logic that can detect a quadrilateral in an image, even if it's rotated or skewed.</p>
 */
public final class QuadrilateralDetector {

    private final BitMatrix image;
    private final int height;
    private final int width;
    /**
     * Inclusive edges of the starting box. Being final, they stay fixed; findCorners grows local
     * copies, so each call starts from the same box.
     */
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    /**
     * @param image barcode image to find a quadrilateral in
     */
    public QuadrilateralDetector(BitMatrix image) throws NotFoundException {
        // A 100x80 image gives the box left 45, right 55, top 35, bottom 45; an image under 11
        // pixels wide or high fails the bounds check.
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    /**
     * Searches for a quadrilateral around offsetX, offsetY. In other words, tries to
     * locate a smaller quadrilateral within a larger one.
     *
     * @param image   barcode image to find a quadrilateral in
     * @param init    size of initial area to search for quadrilateral corners in pixels
     * @param offsetX ideal x coordinate of quadrilateral center
     * @param offsetY ideal y coordinate of quadrilateral center
     */
    public QuadrilateralDetector(BitMatrix image, int init, int offsetX, int offsetY) throws NotFoundException {
        this.image = image;
        this.height = image.getHeight();
        this.width = image.getWidth();
        // Integer halving: init 11 gives the same box as init 10.
        int halfsize = init / 2;
        this.left = offsetX - halfsize;
        this.right = offsetX + halfsize;
        this.top = offsetY - halfsize;
        this.bottom = offsetY + halfsize;
        if (this.top < 0 || this.left < 0 || this.bottom >= this.height || this.right >= this.width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Moves each corner one pixel on each axis and returns them as top-left, bottom-left,
     * top-right, bottom-right, unlike the parameter order. The sign pattern depends on whether the
     * bottom-right x lies left of the image middle: in the else branch each point moves into the
     * box, so top-left (20, 20) becomes (21, 21); otherwise it becomes (19, 21).
     */
    private ResultPoint[] expandCorners(ResultPoint bottomRight, ResultPoint bottomLeft, ResultPoint topRight, ResultPoint topLeft) {
        float brX = bottomRight.getX();
        float brY = bottomRight.getY();
        float blX = bottomLeft.getX();
        float blY = bottomLeft.getY();
        float trX = topRight.getX();
        float trY = topRight.getY();
        float tlX = topLeft.getX();
        float tlY = topLeft.getY();
        ResultPoint[] expandedCorners;
        if (brX < this.width / 2.0f) {
            expandedCorners = new ResultPoint[]{
                    new ResultPoint(tlX - 1, tlY + 1),
                    new ResultPoint(blX + 1, blY + 1),
                    new ResultPoint(trX - 1, trY - 1),
                    new ResultPoint(brX + 1, brY - 1)
            };
        } else {
            expandedCorners = new ResultPoint[]{
                    new ResultPoint(tlX + 1, tlY + 1),
                    new ResultPoint(blX + 1, blY - 1),
                    new ResultPoint(trX - 1, trY + 1),
                    new ResultPoint(brX - 1, brY - 1)
            };
        }
        return expandedCorners;
    }

    /**
     * Returns true at the first black pixel of an inclusive span: x from begin to end along row
     * other when horizontal, else y from begin to end down column other.
     */
    private boolean hasBlackInRange(int begin, int end, int other, boolean horizontal) {
        if (horizontal) {
            for (int x = begin; x <= end; x++) {
                if (this.image.get(x, other)) {
                    return true;
                }
            }
        } else {
            for (int y = begin; y <= end; y++) {
                if (this.image.get(other, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Samples about one pixel apart from (x1, y1) toward (x2, y2), excluding the endpoint, and
     * returns the first black sample or null. From (0, 2) to (2, 0) the length 2.83 rounds to 3,
     * giving steps of 0.667 and samples (0, 2), (1, 1), (1, 1). Callers pass distinct points, so
     * end is at least 1.
     */
    private ResultPoint findBlackOnLine(float x1, float y1, float x2, float y2) {
        int end = GeometryMath.round(GeometryMath.distance(x1, y1, x2, y2));
        float dx = (x2 - x1) / end;
        float dy = (y2 - y1) / end;
        for (int i = 0; i < end; i++) {
            int x = GeometryMath.round(x1 + (i * dx));
            int y = GeometryMath.round(y1 + (i * dy));
            if (this.image.get(x, y)) {
                return new ResultPoint(x, y);
            }
        }
        return null;
    }

    /**
     * <p>Detects a quadrilateral in an image.</p>
     *
     * @return {@link ResultPoint}[] of points of quadrilateral; at the point they are expected to be found assuming proper alignment
     * @throws NotFoundException if no quadrilateral can be found
     */
    public ResultPoint[] findCorners() throws NotFoundException {
        int left = this.left;
        int top = this.top;
        int right = this.right;
        int bottom = this.bottom;
        // error means an edge ran off the image; foundOnBorder means a round finished in bounds
        // after growing an edge over black.
        boolean foundOnBorder = false;
        boolean error = false;
        boolean inc = true;
        boolean rightInc = false;
        boolean bottomInc = false;
        boolean leftInc = false;
        boolean topInc = false;
        // Each round pushes right, bottom, left and top outward in that order, each scan spanning
        // the current edges, including ones moved earlier in the round. Rounds repeat while any
        // edge crossed black, so the search ends on a round where all four edges see only white.
        while (inc && !error) {
            inc = false;
            boolean rightBlack = true;
            // Until this edge first meets black it also steps over white, since rightInc is still
            // false; after that it moves only across black. Starting in white space, it therefore
            // travels to the shape, crosses it and stops on the first clear column. Bottom, left
            // and top follow the same pattern.
            while ((rightBlack || !rightInc) && right < this.width) {
                rightBlack = hasBlackInRange(top, bottom, right, false);
                if (rightBlack) {
                    right++;
                    inc = true;
                    rightInc = true;
                } else if (!rightInc) {
                    right++;
                }
            }
            if (right >= this.width) {
                error = true;
            } else {
                boolean bottomBlack = true;
                while ((bottomBlack || !bottomInc) && bottom < this.height) {
                    bottomBlack = hasBlackInRange(left, right, bottom, true);
                    if (bottomBlack) {
                        bottom++;
                        inc = true;
                        bottomInc = true;
                    } else if (!bottomInc) {
                        bottom++;
                    }
                }
                if (bottom >= this.height) {
                    error = true;
                } else {
                    boolean leftBlack = true;
                    while ((leftBlack || !leftInc) && left >= 0) {
                        leftBlack = hasBlackInRange(top, bottom, left, false);
                        if (leftBlack) {
                            left--;
                            inc = true;
                            leftInc = true;
                        } else if (!leftInc) {
                            left--;
                        }
                    }
                    if (left >= 0) {
                        boolean topBlack = true;
                        while ((topBlack || !topInc) && top >= 0) {
                            topBlack = hasBlackInRange(left, right, top, true);
                            if (topBlack) {
                                top--;
                                inc = true;
                                topInc = true;
                            } else if (!topInc) {
                                top--;
                            }
                        }
                        if (top < 0) {
                            error = true;
                        } else if (inc) {
                            foundOnBorder = true;
                        }
                    } else {
                        error = true;
                    }
                }
            }
        }

        if (error || !foundOnBorder) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The rectangle width caps the diagonal length for all four corner probes.
        int maxSize = right - left;

        ResultPoint bottomLeft = null;
        ResultPoint bottomRight = null;
        ResultPoint topLeft = null;
        ResultPoint topRight = null;

        // Bottom left
        int len = 1;
        // Each len cuts the corner with a deeper 45-degree diagonal, from (left, bottom-len)
        // toward (left+len, bottom), so the first black pixel found lies on the shallowest cut
        // that touches the shape; the other corners mirror this with their own edges.
        while (bottomLeft == null && len < maxSize) {
            bottomLeft = findBlackOnLine(left, bottom - len, left + len, bottom);
            len++;
        }
        if (bottomLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        // top left
        len = 1;
        while (topLeft == null && len < maxSize) {
            topLeft = findBlackOnLine(left, top + len, left + len, top);
            len++;
        }
        if (topLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        // top right
        len = 1;
        while (topRight == null && len < maxSize) {
            topRight = findBlackOnLine(right, top + len, right - len, top);
            len++;
        }
        if (topRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        // bottom right
        len = 1;
        while (bottomRight == null && len < maxSize) {
            bottomRight = findBlackOnLine(right, bottom - len, right - len, bottom);
            len++;
        }
        if (bottomRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        return expandCorners(bottomRight, bottomLeft, topRight, topLeft);

    }

}
