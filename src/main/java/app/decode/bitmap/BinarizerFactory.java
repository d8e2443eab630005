/*
 * Defines a single shared factory that turns a matrix region into a bit matrix, plus an
 * edge-clamping helper for subclasses. Callers reach the factory only through getInstance, which
 * returns a DefaultBinarizerFactory created when the class loads.
 */
package app.decode.bitmap;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.PerspectiveTransform;

public abstract class BinarizerFactory {
	/**
	 * Created once when the class loads and never reassigned here, so every caller shares this one
	 * object.
	 */
	private static BinarizerFactory instance = new DefaultBinarizerFactory();

	public static BinarizerFactory getInstance(){
		return instance;
	}

	public abstract BitMatrix createBinarizerForMatrix(
			BitMatrix bitMatrixIn, int xStart, int yStart, PerspectiveTransform hints) throws NotFoundException;

	// Moves points lying one step outside the matrix (-1 or width/height) onto its edge and throws
	// for points further out. Each pass, from the front and from the back, stops after a point that
	// needed no moving.
	protected static void clampToBounds(BitMatrix bitMatrix, float[] points)
			throws NotFoundException {
		int width = bitMatrix.getWidth();
		int height = bitMatrix.getHeight();

		boolean valid = true;
		int index = 0;
		// Points are read as x,y pairs, so the array length is expected to be even.
		int pointsLength = points.length;
		while (valid && index < pointsLength) {
			// The float-to-int cast truncates toward zero, so -0.5 counts as 0 and stays in
			// bounds. With width 100, x = 100.7 becomes 100 and is moved to 99, while x = 101
			// throws.
			int x = (int) points[index];
			int y = (int) points[index + 1];
			if (x < -1 || x > width || y < -1 || y > height) {
				throw NotFoundException.getNotFoundInstance();
			}
			if (x == -1) {
				points[index] = 0.0f;
				valid = true;
			} else if (x == width) {
				points[index] = width - 1;
				valid = true;
			} else {
				valid = false;
			}
			if (y == -1) {
				points[index + 1] = 0.0f;
				valid = true;
			} else if (y == height) {
				points[index + 1] = height - 1;
				valid = true;
			}
			index += 2;
		}
		// The second pass repeats the same checks from the last pair backwards, so stray points at
		// both ends of the list get clamped.
		valid = true;
		index = points.length - 2;
		while (valid && index >= 0) {
			int x = (int) points[index];
			int y = (int) points[index + 1];
			if (x < -1 || x > width || y < -1 || y > height) {
				throw NotFoundException.getNotFoundInstance();
			}
			if (x == -1) {
				points[index] = 0.0f;
				valid = true;
			} else if (x == width) {
				points[index] = width - 1;
				valid = true;
			} else {
				valid = false;
			}
			if (y == -1) {
				points[index + 1] = 0.0f;
				valid = true;
			} else if (y == height) {
				points[index + 1] = height - 1;
				valid = true;
			}
			index -= 2;
		}
	}

	/**
	 * Takes four source points and four destination points, as pN and pNd pairs, for a sampling
	 * grid of the given width and height.
	 */
	public abstract BitMatrix createBinarizer(BitMatrix image, int width, int height,
												   float p1x, float p1y, float p2x, float p2y, float p3x, float p3y, float p4x, float p4y,
												   float p1dx, float p1dy, float p2dx, float p2dy, float p3dx, float p3dy, float p4dx, float p4dy) throws NotFoundException;
}
