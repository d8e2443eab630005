/*
 * Finds the four corners of a black shape in a BitMatrix. It starts from a small square around a
 * centre point and grows each side outward until all four borders are white. For each corner it
 * then sweeps short diagonals inward to find the first black pixel, and shifts the four hits by
 * one pixel. It throws NotFoundException if growth reaches an image edge, no black was ever met,
 * or a corner cannot be found.
 */
package detector.util;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;

public final class MatrixBorderDetector {
    private final BitMatrix image;
    private final int height;
    private final int width;
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    public MatrixBorderDetector(BitMatrix image) throws NotFoundException {
        // Uses a 10-pixel start square at the image centre. On a 100×80 image that gives left 45,
        // right 55, top 35, bottom 45.
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    public MatrixBorderDetector(BitMatrix image, int initSize, int centerX, int centerY) throws NotFoundException {
        super();
        this.image = image;
        this.height = image.getHeight();
        this.width = image.getWidth();
        initSize /= 2;
        this.left = centerX - initSize;
        this.right = centerX + initSize;
        this.top = centerY - initSize;
        this.bottom = centerY + initSize;
        // The starting square must lie fully inside the image, with right and bottom strictly
        // below width and height.
        if(this.top < 0 || this.left < 0 || this.bottom >= this.height || this.right >= this.width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Shifts each corner by one pixel on each axis and returns them in the order top-left,
     * bottom-left, top-right, bottom-right. The shift directions depend on whether bottomRight
     * lies left of the image's horizontal middle. Otherwise every point moves toward the inside of
     * an upright box, so a top-left at (20,20) becomes (21,21) and a bottom-right at (80,60)
     * becomes (79,59).
     */
    private ResultPoint[] expandCorners(ResultPoint bottomRight, ResultPoint bottomLeft, ResultPoint topRight, ResultPoint topLeft) {
        ResultPoint[] corners;
        float brX = bottomRight.getX();
        float brY = bottomRight.getY();
        float blX = bottomLeft.getX();
        float blY = bottomLeft.getY();
        float trX = topRight.getX();
        float trY = topRight.getY();
        float tlX = topLeft.getX();
        float tlY = topLeft.getY();
        if (brX < ((float)this.width / 2f)) {
            corners = new ResultPoint[]{new ResultPoint(tlX - 1f, tlY + 1f), new ResultPoint(blX + 1f, blY + 1f), new ResultPoint(trX - 1f, trY - 1f), new ResultPoint(brX + 1f, brY - 1f)};
            return corners;
        }

        corners = new ResultPoint[]{new ResultPoint(tlX + 1f, tlY + 1f), new ResultPoint(blX + 1f, blY - 1f), new ResultPoint(trX - 1f, trY + 1f), new ResultPoint(brX - 1f, brY - 1f)};
        return corners;
    }

    /**
     * Scans start..end inclusive. With horizontal set it walks x along row fixed, otherwise it
     * walks y down column fixed, and it returns true at the first black pixel.
     */
    private boolean hasBlackInRange(int start, int end, int fixed, boolean horizontal) {
        if(horizontal) {
            while(start <= end) {
                if(this.image.get(start, fixed)) {
                    return true;
                }

                ++start;
            }
        } else {
            while(start <= end) {
                if(this.image.get(fixed, start)) {
                    return true;
                }

                ++start;
            }
        }

        return false;
    }

    /**
     * Samples round(distance) points spaced about one pixel apart from the start toward the end,
     * never including the end point, and returns the first black one or null. From (10,20) to
     * (11,19) the distance is 1.414, which rounds to 1 step, so only (10,20) is tested. A
     * zero-length segment runs no iterations and returns null.
     */
    private ResultPoint findBlackPoint(float fromX, float fromY, float toX, float toY) {
        int steps = GeometryUtils.round(GeometryUtils.distance(fromX, fromY, toX, toY));
        float count = ((float) steps);
        float xStep = (toX - fromX) / count;
        float yStep = (toY - fromY) / count;
        int i;
        for(i = 0; i < steps; ++i) {
            int x = GeometryUtils.round(((float)i) * xStep + fromX);
            int y = GeometryUtils.round(((float)i) * yStep + fromY);
            if(this.image.get(x, y)) {
                return new ResultPoint(((float)x), ((float)y));
            }
        }

        return null;
    }

    public ResultPoint[] detect() throws NotFoundException {
        int left = this.left;
        int right = this.right;
        int top = this.top;
        int bottom = this.bottom;
        boolean sizeExceeded = false;
        boolean blackFoundInAnyPass = false;
        boolean blackFoundOnRight = false;
        boolean blackFoundOnBottom = false;
        boolean blackFoundOnLeft = false;
        boolean blackFoundOnTop = false;
        // Starts true so the outer growth loop runs at least once.
        boolean blackFoundOnBorder = true;
        // Grow the rectangle outward on each side until all four borders are white
        while(blackFoundOnBorder) {
            // Cleared at the start of each pass, so the loop ends after a pass in which no side
            // met black.
            blackFoundOnBorder = false;

            boolean rightHasBlack = true;
            // Until black is first seen on this side it keeps stepping outward through white
            // columns. After that, blackFoundOnRight stays true across passes, so the side
            // advances only while its column holds black.
            while((rightHasBlack || !blackFoundOnRight) && right < this.width) {
                rightHasBlack = this.hasBlackInRange(top, bottom, right, false);
                if(rightHasBlack) {
                    ++right;
                    blackFoundOnRight = true;
                    blackFoundOnBorder = true;
                }
                else if(!blackFoundOnRight) {
                    ++right;
                }
            }

            // Reaching the image edge means the shape is not enclosed by white, so detection
            // fails.
            if(right >= this.width) {
                sizeExceeded = true;
                break;
            }

            boolean bottomHasBlack = true;
            // This pass scans rows from left to the right value just grown, so black exposed by
            // the wider span is caught.
            while((bottomHasBlack || !blackFoundOnBottom) && bottom < this.height) {
                bottomHasBlack = this.hasBlackInRange(left, right, bottom, true);
                if(bottomHasBlack) {
                    ++bottom;
                    blackFoundOnBottom = true;
                    blackFoundOnBorder = true;
                }
                else if(!blackFoundOnBottom) {
                    ++bottom;
                }
            }

            if(bottom >= this.height) {
                sizeExceeded = true;
                break;
            }

            boolean leftHasBlack = true;
            // Same rule as the right side, moving leftward over the top..bottom span that already
            // includes rows added by the bottom pass.
            while((leftHasBlack || !blackFoundOnLeft) && left >= 0) {
                leftHasBlack = this.hasBlackInRange(top, bottom, left, false);
                if(leftHasBlack) {
                    --left;
                    blackFoundOnLeft = true;
                    blackFoundOnBorder = true;
                }
                else {
                    if(!blackFoundOnLeft) {
                        --left;
                    }
                }
            }

            if(left < 0) {
                sizeExceeded = true;
                break;
            }

            boolean topHasBlack = true;
            while((topHasBlack || !blackFoundOnTop) && top >= 0) {
                topHasBlack = this.hasBlackInRange(left, right, top, true);
                if(topHasBlack) {
                    --top;
                    blackFoundOnBorder = true;
                    blackFoundOnTop = true;
                }
                else {
                    if(!blackFoundOnTop) {
                        --top;
                    }
                }
            }

            if(top < 0) {
                sizeExceeded = true;
                break;
            }

            // Another pass follows whenever any side grew, because sides scanned earlier covered a
            // shorter span and may now touch black.
            if(blackFoundOnBorder) {
                blackFoundInAnyPass = true;
            }
        }

        // Fails when growth hit an image edge or when no pass ever met a black pixel.
        if(sizeExceeded || !blackFoundInAnyPass) {
            throw NotFoundException.getNotFoundInstance();
        }
        int i;
        ResultPoint bottomRight = null;

        // The box width bounds the diagonal sweep length for all four corners.
        int maxSize = right - left;

        ResultPoint bottomLeft = null;

        // For i = 1, 2, ... this tests the diagonal from (left, bottom−i) to (left+i, bottom),
        // moving inward from the corner, and keeps the first black hit. At i = 1 that diagonal is
        // √2 long, which rounds to one sample, so only (left, bottom−1) is tested.
        for (i = 1; bottomLeft == null && i < maxSize; ++i) {
            bottomLeft = this.findBlackPoint(((float) left), (float) (bottom - i), (float) (left + i), (float) bottom);
        }

        if (bottomLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint topLeft = null;

        for (i = 1; topLeft == null && i < maxSize; ++i) {
            topLeft = this.findBlackPoint(((float) left), (float) (top + i), (float) (left + i), (float) top);
        }

        if (topLeft == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint topRight = null;

        for (i = 1; topRight == null && i < maxSize; ++i) {
            topRight = this.findBlackPoint(((float) right), (float) (top + i), (float) (right - i), (float) top);
        }

        if (topRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        for (i = 1; bottomRight == null && i < maxSize; ++i) {
            bottomRight = this.findBlackPoint(((float) right), (float) (bottom - i), (float) (right - i), (float) bottom);
        }

        if (bottomRight == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The corners are passed in bottom-right, bottom-left, top-right, top-left order, and
        // expandCorners returns them top-left first.
        return this.expandCorners(bottomRight, bottomLeft, topRight, topLeft);
    }
}
