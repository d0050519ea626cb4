/*
 * Checks FixedMath on values made by pack from a whole part and a fraction in hundred-thousandths,
 * both carrying the value's sign. It covers rounding, subtraction, multiplication, sine and
 * cosine, arcsine and decimal strings, and the pixels of RoundedFrame.buildMaskPixels.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The fixed point calls that RoundedFrame's frames are built from, and the air bar's pixels. */
public class FixedMathTest {
	private static long number(int whole, int frac) {
		return FixedMath.pack(whole, frac);
	}

	@Test
	public void roundGoesHalfAwayFromZero() {
		// 2.49999 gives 2 and 2.5 gives 3; -2.5 gives -3 and -0.6 gives -1, so halves go away from
		// zero.
		assertEquals(2, FixedMath.round(number(2, 49999)));
		assertEquals(3, FixedMath.round(number(2, 50000)));
		assertEquals(-3, FixedMath.round(number(-2, -50000)));
		assertEquals(-2, FixedMath.round(number(-2, -49999)));
		assertEquals(1, FixedMath.round(number(0, 50000)));
		assertEquals(-1, FixedMath.round(number(0, -60000)));
		assertEquals(0, FixedMath.round(number(0, 40000)));
	}

	@Test
	public void subtractAndMultiplyKeepSignsAndFractions() {
		// 1 - 2.5 = -1.5 comes back as whole -1 and fraction -50000, and -1.5 × 2.5 = -3.75 as -3
		// and -75000.
		long difference = FixedMath.subtract(number(1, 0), number(2, 50000));
		assertEquals(-1, FixedMath.unpackWhole(difference));
		assertEquals(-50000, FixedMath.unpackFrac(difference));
		long product = FixedMath.multiply(number(-1, -50000), number(2, 50000));
		assertEquals(-3, FixedMath.unpackWhole(product));
		assertEquals(-75000, FixedMath.unpackFrac(product));
	}

	@Test
	public void sineAndCosineInEveryQuadrant() {
		int[] angles = { 0, 30, 90, 150, 210, 330, 360, -30, -210 };
		// Expected sines are scaled by 100000: sin 30 = 0.5 gives 50000, and -210 behaves like
		// 150.
		int[] sines = { 0, 50000, 100000, 50000, -50000, -50000, 0, -50000, 50000 };
		for (int i = 0; i < angles.length; i++) {
			long sine = FixedMath.sin(number(angles[i], 0));
			assertEquals("sin " + angles[i], sines[i], FixedMath.unpackWhole(sine) * 100000 + FixedMath.unpackFrac(sine));
		}
		int[] cosines = { 100000, 86603, 0, -86603, -86603, 86603, 100000, 86603, -86603 };
		for (int i = 0; i < angles.length; i++) {
			long cosine = FixedMath.cos(number(angles[i], 0));
			// A delta of 1 allows for √3/2 = 0.866025… cut to five digits.
			assertEquals("cos " + angles[i], cosines[i], FixedMath.unpackWhole(cosine) * 100000 + FixedMath.unpackFrac(cosine), 1);
		}
	}

	@Test(timeout = 5000)
	public void arcsineAndStringsKeepTheSignOfNegativeValues() {
		long arcsine = FixedMath.asin(number(0, -50000));
		// asin(-0.5) is -30 degrees; whole × 10 + fraction / 10000 gives tenths of a degree, -300.
		assertEquals(-300, FixedMath.unpackWhole(arcsine) * 10 + FixedMath.unpackFrac(arcsine) / 10000, 1);
		assertEquals("-0.50000", FixedMath.toDecimalString(number(0, -50000)));
		assertEquals("-1.50000", FixedMath.toDecimalString(number(-1, -50000)));
	}

	@Test
	public void maskPixelsHaveABorderAndTransparentRoundedCorners() {
		int width = 20, height = 10;
		int[] pixels = RoundedFrame.buildMaskPixels(128, width, height, 4, 0x00ff00, 0xff0000);
		assertEquals(width * height, pixels.length);
		// The inside pixel has alpha 0x80 (128) over the first colour, and the edge pixels have
		// the second colour opaque.
		assertEquals(0x8000ff00, pixels[5 * width + 10]);
		assertEquals(0xffff0000, pixels[10]);
		assertEquals(0xffff0000, pixels[(height - 1) * width + 10]);
		assertEquals(0xffff0000, pixels[5 * width]);
		int[] corners = { 0, width - 1, (height - 1) * width, height * width - 1 };
		for (int corner : corners)
			assertEquals(0, pixels[corner]);
	}
}
