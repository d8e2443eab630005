package app.decode.bitmap;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

/**
 * Binarizes with a local threshold per 8x8 block instead of one global black point.
 */
public final class AdaptiveBinarizer extends GlobalHistogramBinarizer {

	private BitMatrix matrix;

	public AdaptiveBinarizer(LuminanceSource source) {
		super(source);
	}

	/**
	 * Edge blocks are shifted back to stay inside the image and overlap their neighbour, so width
	 * and height must be at least 8.
	 */
	private static int[][] computeBlockThresholds(byte[] luminances,
			int subWidth,
			int subHeight,
			int width,
			int height) {
		// end index of the last 8x8 block for rows and cols
		int maxYOffset = height - 8;
		int maxXOffset = width - 8;
		int[][] blackPoints = new int[subHeight][subWidth];
		for (int j = 0; j < subHeight; j++) {
			int yoffset = j << 3;
			if (yoffset > maxYOffset) {
				yoffset = maxYOffset;
			}
			for (int i = 0; i < subWidth; i++) {
				int xoffset = i << 3;
				if (xoffset > maxXOffset) {
					xoffset = maxXOffset;
				}
				int sum = 0;
				// min starts at 255 so the first pixel always lowers it.
				int min = 0xff;
				int max = 0;
				for (int y = 0, offset = yoffset * width + xoffset; y < 8; y++, offset += width) {
					for (int x = 0; x < 8; x++) {
						int pixel = luminances[offset + x] & 0xff;
						sum += pixel;
						// still looking for good contrast
						if (pixel < min) {
							min = pixel;
						}
						if (pixel > max) {
							max = pixel;
						}
					}
					// short-circuit min/max tests once dynamic range is met
					if (max - min > 24) {
						// finish the rest of the rows quickly
						for (y++, offset += width; y < 8; y++, offset += width) {
							for (int x = 0; x < 8; x++) {
								sum += luminances[offset + x] & 0xff;
							}
						}
					}
				}
				// The default estimate is the average of the values in the block.
				int average = sum >> 6;
				if (max - min <= 24) {
					// If variation within the block is low, assume this is a block with only light or only
					// dark pixels and use half the min for the block instead of the average.
					average = min / 2;
					if (j > 0 && i > 0) {
						// For blocks that have neighbors, compare the pixels in this block to the
						// previously calculated black points of the neighbors.
						int averageNeighborBlackPoint =
								(blackPoints[j - 1][i] + (2 * blackPoints[j][i - 1]) + blackPoints[j - 1][i - 1]) / 4;
						if (min < averageNeighborBlackPoint) {
							average = averageNeighborBlackPoint;
						}
					}
				}
				blackPoints[j][i] = average;
			}
		}
		return blackPoints;
	}

	/**
	 * Assumes min <= max; with 5 blocks, cap(i, 2, 2) is always 2.
	 */
	private static int cap(int value, int min, int max) {
		return value < min ? min : value > max ? max : value;
	}

	private static void thresholdBlock(byte[] luminances, int xoffset, int yoffset, int threshold,
									   int stride, BitMatrix matrix) {
		for (int y = 0, offset = yoffset * stride + xoffset; y < 8; y++, offset += stride) {
			for (int x = 0; x < 8; x++) {
				// Comparison needs to be <= so that black == 0 pixels are black even if the threshold is 0.
				if ((luminances[offset + x] & 0xFF) <= threshold) {
					matrix.set(xoffset + x, yoffset + y);
				}
			}
		}
	}

	@Override
	public Binarizer createBinarizer(LuminanceSource source) {
		return new AdaptiveBinarizer(source);
	}

	@Override
	public BitMatrix getBlackMatrix() throws NotFoundException {
		// Computed once per instance and then returned from the cache.
		if (matrix != null) {
			return matrix;
		}
		LuminanceSource source = getLuminanceSource();
		int width = source.getWidth();
		int height = source.getHeight();
		// At 40 pixels there are at least 5 blocks per side, which the 5x5 averaging window in
		// thresholdBlocks needs.
		if (width >= 40 && height >= 40) {
			byte[] luminances = source.getMatrix();
			// Rounds up: a width of 45 gives 5 + 1 = 6 blocks, the last starting at 37.
			int subWidth = width >> 3;
			if ((width & 0x07) != 0) {
				subWidth++;
			}
			int subHeight = height >> 3;
			if ((height & 0x07) != 0) {
				subHeight++;
			}
			int[][] blackPoints = computeBlockThresholds(luminances, subWidth, subHeight, width, height);

			BitMatrix newMatrix = new BitMatrix(width, height);
			thresholdBlocks(luminances, subWidth, subHeight, width, height, blackPoints, newMatrix);
			matrix = newMatrix;
		} else {
			// If the image is too small, fall back to the global histogram approach.
			matrix = super.getBlackMatrix();
		}
		return matrix;
	}

	private static void thresholdBlocks(byte[] luminances,
			int subWidth,
			int subHeight,
			int width,
			int height,
			int[][] blackPoints,
			BitMatrix matrix) {
		// end index of the last 8x8 block
		int maxYOffset = height - 8;
		int maxXOffset = width - 8;
		for (int j = 0; j < subHeight; j++) {
			int yoffset = j << 3;
			if (yoffset > maxYOffset) {
				yoffset = maxYOffset;
			}
			// Clamping keeps the 5x5 window inside the grid; edge rows reuse the window centred on
			// row 2 or subHeight-3.
			int top = cap(j, 2, subHeight - 3);
			for (int i = 0; i < subWidth; i++) {
				int xoffset = i << 3;
				if (xoffset > maxXOffset) {
					xoffset = maxXOffset;
				}
				int left = cap(i, 2, subWidth - 3);
				int sum = 0;
				for (int z = -2; z <= 2; z++) {
					int[] blackRow = blackPoints[top + z];
					sum += blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2];
				}
				// 25 is the number of blocks in the 5x5 window.
				int average = sum / 25;
				thresholdBlock(luminances, xoffset, yoffset, average, width, matrix);
			}
		}
	}

}
