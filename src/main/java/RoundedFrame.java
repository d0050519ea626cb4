/*
 * Produces rounded-rectangle shapes either as ARGB pixels with a one-pixel contour and cleared
 * corners, or by painting black around a rounded square on a Graphics. Both trace a quarter arc
 * with FixedMath, x = radius - radius*cos(i) and y = radius - radius*sin(i) for i from 0 to 90,
 * and mirror each point into four corners.
 */
import javax.microedition.lcdui.Graphics;

public class RoundedFrame {
	/**
	 * Builds ARGB pixels of a filled rectangle with a one-pixel border
	 * and transparent rounded corners.
	 */
	public static int[] buildMaskPixels(int alpha, int width, int height,
			int radius, int opaqueColor, int contourColor) {
		int[] res = new int[width * height];
		int color = opaqueColor & 0x00FFFFFF;
		int alpha24 = (alpha << 24);
		// Rows 0 and height-1 and columns 0 and width-1 get the opaque contour color; every other
		// pixel gets the caller's alpha over opaqueColor's RGB.
		for (int i = 0; i < res.length; i++) {
			if (i / width == 0 || i % width == 0
					|| i % width == width - 1 || i / width == height - 1)
				res[i] = 0xFF000000 | contourColor;
			else
				res[i] = alpha24 | color;

		}
		int counter = 0;
		for (int i = 0; i <= 90; i++) {
			int x = FixedMath.round(FixedMath.subtract(FixedMath
					.pack(radius, 0L), FixedMath.multiply(FixedMath.pack(radius,
					0L), FixedMath.cos(FixedMath.pack(i, 0L)))));
			int y = FixedMath.round(FixedMath.subtract(FixedMath
					.pack(radius, 0L), FixedMath.multiply(FixedMath.pack(radius,
					0L), FixedMath.sin(FixedMath.pack(i, 0L)))));
			// clear the same spot in all four corners
			for (int j = 0; j < y; j++) {
				int ind = x + width * j;
				res[ind] = 0x00000000;
				// This mirrors ind across the vertical centre line, keeping its row; the next two
				// writes mirror it vertically. With width 10, height 8 and ind 12 (row 1, column
				// 2), the other corners get indexes 17, 62 and 67.
				res[ind - ind % width + width - 1 - ind % width] = 0x00000000;
				res[(height - 1 - ind / width) * width + ind % width] = 0x00000000;
				res[(height - 1 - ind / width) * width + width - 1
						- ind % width] = 0x00000000;
			}
			// The arc point itself is set to the contour color after the pixels above it in its
			// column have been cleared.
			int ind = x + width * y;
			res[ind] = 0xFF000000 | contourColor;
			res[ind - ind % width + width - 1 - ind % width] = 0xFF000000 | contourColor;
			res[(height - 1 - ind / width) * width + ind % width] = 0xFF000000
					| contourColor;
			res[(height - 1 - ind / width) * width + width - 1
					- ind % width] = 0xFF000000 | contourColor;
		}
		return res;
	}

	/**
	 * Fills with black everything outside a rounded square of the given
	 * radius around (width, height).
	 */
	public static void drawCorners(int width, int height, int fullWidth,
			int fullHeight, int radius, Graphics g) {
		g.setColor(0x00000000);
		g.fillRect(0, 0, fullWidth, height - radius);
		g.fillRect(0, 0, width - radius + 2, fullHeight);
		g.fillRect(width + radius, 0, fullWidth - (width + radius), fullHeight);
		g
				.fillRect(0, height + radius, fullWidth, fullHeight
						- (height + radius));
		int left = width - radius;
		int top = height - radius;
		int prevX = left;
		for (int i = 0; i <= 90; i++) {
			int x = FixedMath.round(FixedMath.subtract(FixedMath
					.pack(radius, 0L), FixedMath.multiply(FixedMath.pack(radius,
					0L), FixedMath.cos(FixedMath.pack(i, 0L)))));
			int y = FixedMath.round(FixedMath.subtract(FixedMath
					.pack(radius, 0L), FixedMath.multiply(FixedMath.pack(radius,
					0L), FixedMath.sin(FixedMath.pack(i, 0L)))));
			x += left;
			y += top;
			// radius + left equals width, so this reflects x about the centre column; with width
			// 50, radius 10 and x 43, mirroredX is 57.
			int mirroredX = 2 * (radius + left) - x;
			int mirroredY = 2 * (radius + top) - y;
			g.fillRect(x, height - radius, x - prevX + 1, y - height + radius);
			g.fillRect(mirroredX, height - radius, x - prevX + 1, y - height + radius);
			g.fillRect(x, mirroredY, x - prevX + 1, y - height + radius);
			g.fillRect(mirroredX, mirroredY, x - prevX + 1, y - height + radius);
			// Keeping the last x makes each strip start from the previous arc column, so
			// neighbouring strips leave no gap.
			prevX = x;
		}
	}
}
