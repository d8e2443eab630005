/*
 * Samples a width by height grid of bits out of a binary image. createBinarizer builds a
 * perspective transform from the first four corners to the second four. createBinarizerForMatrix
 * then walks the grid one row at a time, maps each cell centre into the image and copies the bit
 * found there.
 */
package app.decode.bitmap;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.PerspectiveTransform;

/**
 * Samples a grid of modules out of an image: each module centre is mapped through the perspective
 * transform and the image bit there is copied.
 */
final class DefaultBinarizerFactory extends BinarizerFactory {

	@Override
	public BitMatrix createBinarizer(BitMatrix image, int width, int height,
			float p1x, float p1y, float p2x, float p2y, float p3x, float p3y, float p4x, float p4y,
			float p1dx, float p1dy, float p2dx, float p2dy, float p3dx, float p3dy, float p4dx, float p4dy)
			throws NotFoundException {
		// The first quad must be in grid coordinates and the second in image coordinates, because
		// the transform is applied to grid centres.
		PerspectiveTransform transform = PerspectiveTransform.quadrilateralToQuadrilateral(
				p1x, p1y, p2x, p2y, p3x, p3y, p4x, p4y,
				p1dx, p1dy, p2dx, p2dy, p3dx, p3dy, p4dx, p4dy);
		return createBinarizerForMatrix(image, width, height, transform);
	}

	@Override
	public BitMatrix createBinarizerForMatrix(BitMatrix image, int width, int height,
			PerspectiveTransform transform) throws NotFoundException {
		// An empty grid is reported as not found rather than built.
		if (width <= 0 || height <= 0) {
			throw NotFoundException.getNotFoundInstance();
		}
		BitMatrix bits = new BitMatrix(width, height);
		float[] points = new float[2 * width];
		for (int y = 0; y < height; y++) {
			float rowCentre = y + 0.5f;
			for (int x = 0; x < points.length; x += 2) {
				// transformPoints overwrites the array in place, so the grid coordinates are
				// rewritten for every row. For example, cell 3 sits at x 3.5.
				points[x] = (x / 2) + 0.5f;
				points[x + 1] = rowCentre;
			}
			transform.transformPoints(points);
			clampToBounds(image, points);
			try {
				for (int x = 0; x < points.length; x += 2) {
					if (image.get((int) points[x], (int) points[x + 1])) {
						bits.set(x / 2, y);
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				// A point the clamping let through still fell outside the image.
				throw NotFoundException.getNotFoundInstance();
			}
		}
		return bits;
	}
}
