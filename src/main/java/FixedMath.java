/**
 * FixedMath provides fixed point decimal math on packed long values. The
 * whole part is kept in the upper 32 bits and the fractional part, in units
 * of 0.00001, in the lower 32 bits; each half keeps its sign in its top bit.
 * Trigonometric functions work with angles in degrees, resolved to a tenth
 * of a degree through a lookup table.
 */
public class FixedMath {

	// Static members that are used as scratchpad registers for operations.
	private static long aWhole, aFrac, aScaled;
	/**
	 * Every method in this class writes these shared fields, so nothing left in them survives the
	 * next FixedMath call.
	 */
	private static long bWhole, bFrac, bScaled;
	private static long wholePart, fracPart;
	private static long scaled;
	private static long radicand, root, bit;
	private static long tableValue;
	private static int angleIndex;
	private static int low, high, mid;

	/**
	 * Pack takes two input parameters: whole which represents the whole part
	 * of a decimal number and frac which represents the factional part.
	 * It returns a long value which is formatted accordingly: 31 bits plus a
	 * sign bit for the whole part and 31 bits plus a sign bit for the fractional part.
	 * The 1st MSB is used as the sign bit for the whole part and the 33rd MSB is
	 * used as the sign bit for the fractional part.
	 * @param		whole		Whole part of fixed point number to be packed.
	 * @param		frac		Fractional part of fixed point number to be packed.
	 * @return		Packed fixed point number.
	 */
	public static long pack(long whole, long frac) {
		// Each half is stored as sign and magnitude: a negative part keeps its magnitude and sets
		// bit 31 of its half. Example: pack(-2, -50000) gives 0x80000002 in the upper half and
		// 0x8000C350 in the lower. Magnitudes must stay below 2^31, or their extra bits land in a
		// sign bit or in the other half. Both parts should carry the same sign, because the
		// arithmetic below reads a value as whole * 100000 + frac, so pack(-1, 50000) is read as
		// -0.5.
		return ((whole >= 0) ? (whole << 32) : (((-1 * whole) | 0x80000000L) << 32)) |
			   ((frac >= 0) ? (frac) : ((-1 * frac) | 0x80000000L));
	}
	
	/**
	 * unpackWhole takes a long value which is presumed to be a fixed point decimal
	 * number of the format specified in the doc. for <code>pack()</code>. The
	 * whole part of the decimal is returned en toto.
	 * @param		value		Packed fixed point number to obtain whole value from.
	 * @return		The whole part of the unpacked fixed point number.
	 */
	public static long unpackWhole(long value) {
		// The top bit is the whole part's sign. Clearing it before the shift leaves the magnitude,
		// which is then negated. The lower half is shifted out and never affects the whole.
		return ((value & 0x8000000000000000L) == 0) ? (value >> 32) :
			   (-1 * ((value & 0x7fffffffffffffffL) >> 32));
	}
	
	/**
	 * unpackFrac takes a long value which is presumed to be a fixed point decimal
	 * number of the format specified inthe doc. for <code>pack()</code>. The
	 * fractional part of the decimal is returned en toto.
	 * @param		value		Packed fixed point number to obtain fractional
	 *							value from.
	 * @return		The fractional part of the unpacked fixed point number.
	 */
	public static long unpackFrac(long value) {
		// Bit 31 of the lower half is the fraction's sign and the low 31 bits are its magnitude.
		// The upper half is ignored, so the fraction of -2.5 comes back as -50000.
		return ((value & 0x80000000L) == 0) ? (value & 0x7fffffffL) :
			   (-1 * (value & 0x7fffffffL));
	}
	
	/**
	 * Round takes a long value which represents a packed fixed point number
	 * and rounds that number to the nearest whole number. The conversion is
	 * done such that any fractional parts less than 0.5 are rounded down and
	 * any fractional parts of 0.5 or more are rounded up.
	 * @param		value		Packed fixed point number to model as integer.
	 * @return		The fixed point number converted to the nearest integer.
	 */
	public static int round(long value) {
		// Halves round away from zero by the sign of the whole part, so 2.5 gives 3 and -2.5 gives
		// -3. Only a fraction with the same sign as the whole can move the result.
		wholePart = unpackWhole(value);
		fracPart = unpackFrac(value);
		if (wholePart > 0) {
			if (fracPart >= 50000) {
				return (int) (wholePart + 1);
			} else {
				return (int) wholePart;
			}
		} else if (wholePart < 0) {
			if (fracPart <= -50000) {
				return (int) (wholePart - 1);
			} else {
				return (int) wholePart;
			}
		} else {
			// With a zero whole part the sign is held only by the fraction, so both directions are
			// tested here: -0.6 gives -1 and 0.4 gives 0.
			if (fracPart <= -50000) {
				return -1;
			} else if (fracPart >= 50000) {
				return 1;
			} else {
				return 0;
			}
		}
	} 
	
	/**
	 * Add takes two packed decimal fixed point values as inputs and returns as its
     * result the sum of the two input numbers.
     * @param		a			Left operand operand for addition.
     * @param		b			Right operand operand for addition.
     * @return		Resultant sum as a packed fixed point number.
	 */
	public static long add(long a, long b) {
		aWhole = unpackWhole(a);
		bWhole = unpackWhole(b);
		aFrac = unpackFrac(a);
		bFrac = unpackFrac(b);
		// Both operands are merged into one integer in units of 0.00001, so a carry or borrow
		// between the halves comes out of plain long arithmetic. Example: 1.7 + 0.5 is 170000 +
		// 50000 = 220000, which gives 2 and 20000.
		aScaled = aWhole * 100000 + aFrac;
		bScaled = bWhole * 100000 + bFrac;
		// Java division truncates toward zero and the remainder takes the dividend's sign. A
		// negative sum therefore yields a negative whole and a negative fraction, the matching
		// pair pack expects: -220000 becomes -2 and -20000.
		wholePart = (aScaled + bScaled) / 100000;
		fracPart = (aScaled + bScaled) % 100000;
		return pack(wholePart, fracPart);
	}
	
	/**
	 * Subtract takes two packed decimal fixed point values as inputs and returns as its
     * result the difference of the two input numbers.
     * @param		a			Left operand operand for subtraction.
     * @param		b			Right operand operand for subtraction.
     * @return		Resultant difference as a packed fixed point number.
	 */
	public static long subtract(long a, long b) {
		aWhole = unpackWhole(a);
		bWhole = unpackWhole(b);
		aFrac = unpackFrac(a);
		bFrac = unpackFrac(b);
		// This uses the same scaled form as add. Example: 1.2 - 3.5 is 120000 - 350000 = -230000,
		// which packs as -2 and -30000.
		aScaled = aWhole * 100000 + aFrac;
		bScaled = bWhole * 100000 + bFrac;
		wholePart = (aScaled - bScaled) / 100000;
		fracPart = (aScaled - bScaled) % 100000;
		return pack(wholePart, fracPart);
	}
	
	/**
	 * Multiply takes two packed decimal fixed point values as inputs and returns as its
     * result the product of the two input numbers.
     * @param		a			Left operand operand for multiplication.
     * @param		b			Right operand operand for multiplication.
     * @return		Resultant product as a packed fixed point number.
	 */
	public static long multiply(long a, long b) {
		aWhole = unpackWhole(a);
		bWhole = unpackWhole(b);
		aFrac = unpackFrac(a);
		bFrac = unpackFrac(b);
		aScaled = aWhole * 100000 + aFrac;
		bScaled = bWhole * 100000 + bFrac;
		// The product of two scaled values is in units of 10^-10. Example: 1.5 * 2.5 is 150000 *
		// 250000 = 37500000000, which gives whole 3 and fraction 7500000000 / 100000 = 75000. The
		// product must fit a long, so the magnitude of a * b must stay below about 9.2e8. Digits
		// past 0.00001 are truncated toward zero.
		wholePart = (aScaled * bScaled) / 10000000000L;
		fracPart = ((aScaled * bScaled) % 10000000000L) / 100000;
		return pack(wholePart, fracPart);
	}
	
	/**
	 * Divide takes two packed decimal fixed point values as inputs and returns as its
     * result the quotient of the two input numbers.
     * @param		a			Left operand operand for division.
     * @param		b			Right operand operand for division.
     * @return		Resultant quotient as a packed fixed point number.
	 */
	public static long divide(long a, long b) {
		aWhole = unpackWhole(a);
		bWhole = unpackWhole(b);
		aFrac = unpackFrac(a);
		bFrac = unpackFrac(b);
		aScaled = aWhole * 100000 + aFrac;
		bScaled = bWhole * 100000 + bFrac;
		// The integer quotient comes first. The remainder is then scaled by 100000 for five
		// fractional digits, truncated. Example: 7 / 2 is 700000 / 200000 = 3 remainder 100000,
		// and 100000 * 100000 / 200000 = 50000, giving 3.5. The remainder keeps the dividend's
		// sign and dividing by b adds b's sign, so both halves agree. A zero divisor throws
		// ArithmeticException. The scaled remainder fits a long only while the magnitude of b
		// stays below about 9.2e8.
		wholePart = aScaled / bScaled;
		fracPart = ((aScaled % bScaled) * 100000) / bScaled;
		return pack(wholePart, fracPart);
	}
	
	/**
	 * Sqrt takes a packed decimal fixed point value as input and returns as its
     * result the square root of the input number.
     * @param		value		Operand for which the square root will be calculated.
     * @return		Resultant square root as a packed fixed point number.
	 */
	public static long sqrt(long value) {
		
		// The radicand is the value in units of 10^-10, so its integer root is in units of
		// 0.00001. After the scaling by 16 it fits a long only for values below about 5.7e7. A
		// negative radicand never passes the trial test, so negative inputs return 0. The first
		// trial bit, 2^62, is the largest power of four a long holds.
		wholePart = unpackWhole(value);
		fracPart = unpackFrac(value);
		
		// Convert to a scaled integer radicand.
		radicand = wholePart * 10000000000L + fracPart * 100000;
		
		// Scale by 16 so that the root carries two extra bits for rounding.
		radicand <<= 4;
		
		// Initialize root and what will be the current test value.
		root = 0;
		
		// Start with the highest place.
		bit = 4611686018427387904L;
		
		// Bit-by-bit binary square root.
		while (bit > 0) {
			// Subtract the trial value when it fits and set this bit of the root.
	    	if (radicand >= root + bit) {
	    		radicand -= root + bit;
	    		// root holds the result bits found so far, scaled by the current bit. Halving it
	    		// each step keeps that scale as bit drops by a factor of four. After the last step
	    		// root is the integer square root of the radicand.
	    		root >>= 1;
	    		root += bit;
	    	} else {
	    		root >>= 1;
	    	}
			// bit steps through the powers of four down to 1, one per result bit.
			bit >>= 2;
		}
		// Drop the two extra bits, rounding to nearest.
		root = (root + 2) >> 2;
		
		// root is now in units of 0.00001. Example: for 2 the radicand becomes 320000000000, its
		// integer root is 565685, and (565685 + 2) >> 2 = 141421, giving 1.41421.
		wholePart = root / 100000;
		fracPart = root % 100000;
		
		return pack(wholePart, fracPart);
	}
	
	/**
	 * GreaterThan takes two packed decimal fixed point values as inputs and 
	 * returns a boolean value indicating whether the first value is greater than the
	 * second.
	 * @param		a			Left value operand.
	 * @param		b			Right value operand.
	 * @return		True if a > b and false otherwise.
	 */
	public static boolean greaterThan(long a, long b) {
		aWhole = unpackWhole(a);
		bWhole = unpackWhole(b);
		aFrac = unpackFrac(a);
		bFrac = unpackFrac(b);
		// The comparison uses the scaled form because packed bits do not order like the numbers.
		// As raw longs, packed -2 is greater than packed -1, and every negative value is below
		// every positive one. A mixed-sign pair also compares by the value it is read as.
		aScaled = aWhole * 100000 + aFrac;
		bScaled = bWhole * 100000 + bFrac;
		if (aScaled > bScaled) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * LessThan takes two packed decimal fixed point values as inputs and 
	 * returns a boolean value indicating whether the first value is less than the
	 * second.
	 * @param		a			Left value operand.
	 * @param		b			Right value operand.
	 * @return		True if a < b and false otherwise.
	 */
	public static boolean lessThan(long a, long b) {
		aWhole = unpackWhole(a);
		bWhole = unpackWhole(b);
		aFrac = unpackFrac(a);
		bFrac = unpackFrac(b);
		// This is the same scaled comparison as greaterThan.
		aScaled = aWhole * 100000 + aFrac;
		bScaled = bWhole * 100000 + bFrac;
		if (aScaled < bScaled) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Abs returns as its result the absolute value of a given packed decimal
  	 * fixed point number.
	 * @param		value		Operand for which the absolute value will be calculated.
	 * @return		The absolute value of the provided operand.
	 */
	public static long abs(long value) {
		wholePart = unpackWhole(value);
		fracPart = unpackFrac(value);
		// Going through the scaled value handles a mixed-sign pair too: pack(-1, 50000) reads as
		// -0.5 and returns 0.5.
		scaled = wholePart * 100000 + fracPart;
		wholePart = Math.abs(scaled) / 100000;
		fracPart = Math.abs(scaled) % 100000; 
		return pack(wholePart, fracPart);
	}
	
	/**
	 * Min takes two decimal values as input and returns as its result the
	 * smaller of the two given parameters. If the two values are equal then
	 * the second value is returned as the result.
	 * @param		a			Left operand for minimum calculation.
	 * @param		b			Right operand for minimum calculation.
	 * @return		The minimum value of the two given operands.
	 */
	public static long min(long a, long b) {
		if (lessThan(a, b)) {
			return a;
		} else {
			return b;
		}
	}
	
	/**
	 * Max takes two decimal values as input and returns as its result the
	 * larger of the two given parameters. If the two values are equal then
	 * the second value is returned as the result.
	 * @param		a			Left operand for maximum calculation.
	 * @param		b			Right operand for maximum calculation.
	 * @return		The maximum value of the two given operands.
	 */
	public static long max(long a, long b) {
		if (greaterThan(a, b)) {
			return a;
		} else {
			return b;
		}
	}

	/**
	 * A table of the sines for the angles 0 through 90 degrees, inclusive, in
	 * steps of 0.1 degree. Each value is scaled by a factor of 10^5 to preserve
	 * precision to 0.00001.
	 */
	private static final long[] sineTable = {
		/*  0 deg */ 0,
		/*  0.1 deg */ 175,
		/*  0.2 deg */ 349,
		/*  0.3 deg */ 524,
		/*  0.4 deg */ 698,
		/*  0.5 deg */ 873,
		/*  0.6 deg */ 1047,
		/*  0.7 deg */ 1222,
		/*  0.8 deg */ 1396,
		/*  0.9 deg */ 1571,
		/*  1.0 deg */ 1745,
		/*  1.1 deg */ 1920,
		/*  1.2 deg */ 2094,
		/*  1.3 deg */ 2269,
		/*  1.4 deg */ 2443,
		/*  1.5 deg */ 2618,
		/*  1.6 deg */ 2792,
		/*  1.7 deg */ 2967,
		/*  1.8 deg */ 3141,
		/*  1.9 deg */ 3316,
		/*  2.0 deg */ 3490,
		/*  2.1 deg */ 3664,
		/*  2.2 deg */ 3839,
		/*  2.3 deg */ 4013,
		/*  2.4 deg */ 4188,
		/*  2.5 deg */ 4362,
		/*  2.6 deg */ 4536,
		/*  2.7 deg */ 4711,
		/*  2.8 deg */ 4885,
		/*  2.9 deg */ 5059,
		/*  3.0 deg */ 5234,
		/*  3.1 deg */ 5408,
		/*  3.2 deg */ 5582,
		/*  3.3 deg */ 5756,
		/*  3.4 deg */ 5931,
		/*  3.5 deg */ 6105,
		/*  3.6 deg */ 6279,
		/*  3.7 deg */ 6453,
		/*  3.8 deg */ 6627,
		/*  3.9 deg */ 6802,
		/*  4.0 deg */ 6976,
		/*  4.1 deg */ 7150,
		/*  4.2 deg */ 7324,
		/*  4.3 deg */ 7498,
		/*  4.4 deg */ 7672,
		/*  4.5 deg */ 7846,
		/*  4.6 deg */ 8020,
		/*  4.7 deg */ 8194,
		/*  4.8 deg */ 8368,
		/*  4.9 deg */ 8542,
		/*  5.0 deg */ 8716,
		/*  5.1 deg */ 8889,
		/*  5.2 deg */ 9063,
		/*  5.3 deg */ 9237,
		/*  5.4 deg */ 9411,
		/*  5.5 deg */ 9585,
		/*  5.6 deg */ 9758,
		/*  5.7 deg */ 9932,
		/*  5.8 deg */ 10106,
		/*  5.9 deg */ 10279,
		/*  6.0 deg */ 10453,
		/*  6.1 deg */ 10626,
		/*  6.2 deg */ 10800,
		/*  6.3 deg */ 10973,
		/*  6.4 deg */ 11147,
		/*  6.5 deg */ 11320,
		/*  6.6 deg */ 11494,
		/*  6.7 deg */ 11667,
		/*  6.8 deg */ 11840,
		/*  6.9 deg */ 12014,
		/*  7.0 deg */ 12187,
		/*  7.1 deg */ 12360,
		/*  7.2 deg */ 12533,
		/*  7.3 deg */ 12706,
		/*  7.4 deg */ 12880,
		/*  7.5 deg */ 13053,
		/*  7.6 deg */ 13226,
		/*  7.7 deg */ 13399,
		/*  7.8 deg */ 13572,
		/*  7.9 deg */ 13744,
		/*  8.0 deg */ 13917,
		/*  8.1 deg */ 14090,
		/*  8.2 deg */ 14263,
		/*  8.3 deg */ 14436,
		/*  8.4 deg */ 14608,
		/*  8.5 deg */ 14781,
		/*  8.6 deg */ 14954,
		/*  8.7 deg */ 15126,
		/*  8.8 deg */ 15299,
		/*  8.9 deg */ 15471,
		/*  9.0 deg */ 15643,
		/*  9.1 deg */ 15816,
		/*  9.2 deg */ 15988,
		/*  9.3 deg */ 16160,
		/*  9.4 deg */ 16333,
		/*  9.5 deg */ 16505,
		/*  9.6 deg */ 16677,
		/*  9.7 deg */ 16849,
		/*  9.8 deg */ 17021,
		/*  9.9 deg */ 17193,
		/* 10.0 deg */ 17365,
		/* 10.1 deg */ 17537,
		/* 10.2 deg */ 17708,
		/* 10.3 deg */ 17880,
		/* 10.4 deg */ 18052,
		/* 10.5 deg */ 18224,
		/* 10.6 deg */ 18395,
		/* 10.7 deg */ 18567,
		/* 10.8 deg */ 18738,
		/* 10.9 deg */ 18910,
		/* 11.0 deg */ 19081,
		/* 11.1 deg */ 19252,
		/* 11.2 deg */ 19423,
		/* 11.3 deg */ 19595,
		/* 11.4 deg */ 19766,
		/* 11.5 deg */ 19937,
		/* 11.6 deg */ 20108,
		/* 11.7 deg */ 20279,
		/* 11.8 deg */ 20450,
		/* 11.9 deg */ 20620,
		/* 12.0 deg */ 20791,
		/* 12.1 deg */ 20962,
		/* 12.2 deg */ 21132,
		/* 12.3 deg */ 21303,
		/* 12.4 deg */ 21474,
		/* 12.5 deg */ 21644,
		/* 12.6 deg */ 21814,
		/* 12.7 deg */ 21985,
		/* 12.8 deg */ 22155,
		/* 12.9 deg */ 22325,
		/* 13.0 deg */ 22495,
		/* 13.1 deg */ 22665,
		/* 13.2 deg */ 22835,
		/* 13.3 deg */ 23005,
		/* 13.4 deg */ 23175,
		/* 13.5 deg */ 23345,
		/* 13.6 deg */ 23514,
		/* 13.7 deg */ 23684,
		/* 13.8 deg */ 23853,
		/* 13.9 deg */ 24023,
		/* 14.0 deg */ 24192,
		/* 14.1 deg */ 24362,
		/* 14.2 deg */ 24531,
		/* 14.3 deg */ 24700,
		/* 14.4 deg */ 24869,
		/* 14.5 deg */ 25038,
		/* 14.6 deg */ 25207,
		/* 14.7 deg */ 25376,
		/* 14.8 deg */ 25545,
		/* 14.9 deg */ 25713,
		/* 15.0 deg */ 25882,
		/* 15.1 deg */ 26050,
		/* 15.2 deg */ 26219,
		/* 15.3 deg */ 26387,
		/* 15.4 deg */ 26556,
		/* 15.5 deg */ 26724,
		/* 15.6 deg */ 26892,
		/* 15.7 deg */ 27060,
		/* 15.8 deg */ 27228,
		/* 15.9 deg */ 27396,
		/* 16.0 deg */ 27564,
		/* 16.1 deg */ 27731,
		/* 16.2 deg */ 27899,
		/* 16.3 deg */ 28067,
		/* 16.4 deg */ 28234,
		/* 16.5 deg */ 28402,
		/* 16.6 deg */ 28569,
		/* 16.7 deg */ 28736,
		/* 16.8 deg */ 28903,
		/* 16.9 deg */ 29070,
		/* 17.0 deg */ 29237,
		/* 17.1 deg */ 29404,
		/* 17.2 deg */ 29571,
		/* 17.3 deg */ 29737,
		/* 17.4 deg */ 29904,
		/* 17.5 deg */ 30071,
		/* 17.6 deg */ 30237,
		/* 17.7 deg */ 30403,
		/* 17.8 deg */ 30570,
		/* 17.9 deg */ 30736,
		/* 18.0 deg */ 30902,
		/* 18.1 deg */ 31068,
		/* 18.2 deg */ 31233,
		/* 18.3 deg */ 31399,
		/* 18.4 deg */ 31565,
		/* 18.5 deg */ 31730,
		/* 18.6 deg */ 31896,
		/* 18.7 deg */ 32061,
		/* 18.8 deg */ 32227,
		/* 18.9 deg */ 32392,
		/* 19.0 deg */ 32557,
		/* 19.1 deg */ 32722,
		/* 19.2 deg */ 32887,
		/* 19.3 deg */ 33051,
		/* 19.4 deg */ 33216,
		/* 19.5 deg */ 33381,
		/* 19.6 deg */ 33545,
		/* 19.7 deg */ 33710,
		/* 19.8 deg */ 33874,
		/* 19.9 deg */ 34038,
		/* 20.0 deg */ 34202,
		/* 20.1 deg */ 34366,
		/* 20.2 deg */ 34530,
		/* 20.3 deg */ 34694,
		/* 20.4 deg */ 34857,
		/* 20.5 deg */ 35021,
		/* 20.6 deg */ 35184,
		/* 20.7 deg */ 35347,
		/* 20.8 deg */ 35511,
		/* 20.9 deg */ 35674,
		/* 21.0 deg */ 35837,
		/* 21.1 deg */ 36000,
		/* 21.2 deg */ 36162,
		/* 21.3 deg */ 36325,
		/* 21.4 deg */ 36488,
		/* 21.5 deg */ 36650,
		/* 21.6 deg */ 36812,
		/* 21.7 deg */ 36975,
		/* 21.8 deg */ 37137,
		/* 21.9 deg */ 37299,
		/* 22.0 deg */ 37461,
		/* 22.1 deg */ 37622,
		/* 22.2 deg */ 37784,
		/* 22.3 deg */ 37946,
		/* 22.4 deg */ 38107,
		/* 22.5 deg */ 38268,
		/* 22.6 deg */ 38430,
		/* 22.7 deg */ 38591,
		/* 22.8 deg */ 38752,
		/* 22.9 deg */ 38912,
		/* 23.0 deg */ 39073,
		/* 23.1 deg */ 39234,
		/* 23.2 deg */ 39394,
		/* 23.3 deg */ 39555,
		/* 23.4 deg */ 39715,
		/* 23.5 deg */ 39875,
		/* 23.6 deg */ 40035,
		/* 23.7 deg */ 40195,
		/* 23.8 deg */ 40355,
		/* 23.9 deg */ 40514,
		/* 24.0 deg */ 40674,
		/* 24.1 deg */ 40833,
		/* 24.2 deg */ 40992,
		/* 24.3 deg */ 41151,
		/* 24.4 deg */ 41310,
		/* 24.5 deg */ 41469,
		/* 24.6 deg */ 41628,
		/* 24.7 deg */ 41787,
		/* 24.8 deg */ 41945,
		/* 24.9 deg */ 42104,
		/* 25.0 deg */ 42262,
		/* 25.1 deg */ 42420,
		/* 25.2 deg */ 42578,
		/* 25.3 deg */ 42736,
		/* 25.4 deg */ 42894,
		/* 25.5 deg */ 43051,
		/* 25.6 deg */ 43209,
		/* 25.7 deg */ 43366,
		/* 25.8 deg */ 43523,
		/* 25.9 deg */ 43680,
		/* 26.0 deg */ 43837,
		/* 26.1 deg */ 43994,
		/* 26.2 deg */ 44151,
		/* 26.3 deg */ 44307,
		/* 26.4 deg */ 44464,
		/* 26.5 deg */ 44620,
		/* 26.6 deg */ 44776,
		/* 26.7 deg */ 44932,
		/* 26.8 deg */ 45088,
		/* 26.9 deg */ 45243,
		/* 27.0 deg */ 45399,
		/* 27.1 deg */ 45554,
		/* 27.2 deg */ 45710,
		/* 27.3 deg */ 45865,
		/* 27.4 deg */ 46020,
		/* 27.5 deg */ 46175,
		/* 27.6 deg */ 46330,
		/* 27.7 deg */ 46484,
		/* 27.8 deg */ 46639,
		/* 27.9 deg */ 46793,
		/* 28.0 deg */ 46947,
		/* 28.1 deg */ 47101,
		/* 28.2 deg */ 47255,
		/* 28.3 deg */ 47409,
		/* 28.4 deg */ 47562,
		/* 28.5 deg */ 47716,
		/* 28.6 deg */ 47869,
		/* 28.7 deg */ 48022,
		/* 28.8 deg */ 48175,
		/* 28.9 deg */ 48328,
		/* 29.0 deg */ 48481,
		/* 29.1 deg */ 48634,
		/* 29.2 deg */ 48786,
		/* 29.3 deg */ 48938,
		/* 29.4 deg */ 49090,
		/* 29.5 deg */ 49242,
		/* 29.6 deg */ 49394,
		/* 29.7 deg */ 49546,
		/* 29.8 deg */ 49697,
		/* 29.9 deg */ 49849,
		/* 30.0 deg */ 50000,
		/* 30.1 deg */ 50151,
		/* 30.2 deg */ 50302,
		/* 30.3 deg */ 50453,
		/* 30.4 deg */ 50603,
		/* 30.5 deg */ 50754,
		/* 30.6 deg */ 50904,
		/* 30.7 deg */ 51054,
		/* 30.8 deg */ 51204,
		/* 30.9 deg */ 51354,
		/* 31.0 deg */ 51504,
		/* 31.1 deg */ 51653,
		/* 31.2 deg */ 51803,
		/* 31.3 deg */ 51952,
		/* 31.4 deg */ 52101,
		/* 31.5 deg */ 52250,
		/* 31.6 deg */ 52399,
		/* 31.7 deg */ 52547,
		/* 31.8 deg */ 52696,
		/* 31.9 deg */ 52844,
		/* 32.0 deg */ 52992,
		/* 32.1 deg */ 53140,
		/* 32.2 deg */ 53288,
		/* 32.3 deg */ 53435,
		/* 32.4 deg */ 53583,
		/* 32.5 deg */ 53730,
		/* 32.6 deg */ 53877,
		/* 32.7 deg */ 54024,
		/* 32.8 deg */ 54171,
		/* 32.9 deg */ 54317,
		/* 33.0 deg */ 54464,
		/* 33.1 deg */ 54610,
		/* 33.2 deg */ 54756,
		/* 33.3 deg */ 54902,
		/* 33.4 deg */ 55048,
		/* 33.5 deg */ 55194,
		/* 33.6 deg */ 55339,
		/* 33.7 deg */ 55484,
		/* 33.8 deg */ 55630,
		/* 33.9 deg */ 55775,
		/* 34.0 deg */ 55919,
		/* 34.1 deg */ 56064,
		/* 34.2 deg */ 56208,
		/* 34.3 deg */ 56353,
		/* 34.4 deg */ 56497,
		/* 34.5 deg */ 56641,
		/* 34.6 deg */ 56784,
		/* 34.7 deg */ 56928,
		/* 34.8 deg */ 57071,
		/* 34.9 deg */ 57215,
		/* 35.0 deg */ 57358,
		/* 35.1 deg */ 57501,
		/* 35.2 deg */ 57643,
		/* 35.3 deg */ 57786,
		/* 35.4 deg */ 57928,
		/* 35.5 deg */ 58070,
		/* 35.6 deg */ 58212,
		/* 35.7 deg */ 58354,
		/* 35.8 deg */ 58496,
		/* 35.9 deg */ 58637,
		/* 36.0 deg */ 58779,
		/* 36.1 deg */ 58920,
		/* 36.2 deg */ 59061,
		/* 36.3 deg */ 59201,
		/* 36.4 deg */ 59342,
		/* 36.5 deg */ 59482,
		/* 36.6 deg */ 59622,
		/* 36.7 deg */ 59763,
		/* 36.8 deg */ 59902,
		/* 36.9 deg */ 60042,
		/* 37.0 deg */ 60182,
		/* 37.1 deg */ 60321,
		/* 37.2 deg */ 60460,
		/* 37.3 deg */ 60599,
		/* 37.4 deg */ 60738,
		/* 37.5 deg */ 60876,
		/* 37.6 deg */ 61015,
		/* 37.7 deg */ 61153,
		/* 37.8 deg */ 61291,
		/* 37.9 deg */ 61429,
		/* 38.0 deg */ 61566,
		/* 38.1 deg */ 61704,
		/* 38.2 deg */ 61841,
		/* 38.3 deg */ 61978,
		/* 38.4 deg */ 62115,
		/* 38.5 deg */ 62251,
		/* 38.6 deg */ 62388,
		/* 38.7 deg */ 62524,
		/* 38.8 deg */ 62660,
		/* 38.9 deg */ 62796,
		/* 39.0 deg */ 62932,
		/* 39.1 deg */ 63068,
		/* 39.2 deg */ 63203,
		/* 39.3 deg */ 63338,
		/* 39.4 deg */ 63473,
		/* 39.5 deg */ 63608,
		/* 39.6 deg */ 63742,
		/* 39.7 deg */ 63877,
		/* 39.8 deg */ 64011,
		/* 39.9 deg */ 64145,
		/* 40.0 deg */ 64279,
		/* 40.1 deg */ 64412,
		/* 40.2 deg */ 64546,
		/* 40.3 deg */ 64679,
		/* 40.4 deg */ 64812,
		/* 40.5 deg */ 64945,
		/* 40.6 deg */ 65077,
		/* 40.7 deg */ 65210,
		/* 40.8 deg */ 65342,
		/* 40.9 deg */ 65474,
		/* 41.0 deg */ 65606,
		/* 41.1 deg */ 65738,
		/* 41.2 deg */ 65869,
		/* 41.3 deg */ 66000,
		/* 41.4 deg */ 66131,
		/* 41.5 deg */ 66262,
		/* 41.6 deg */ 66393,
		/* 41.7 deg */ 66523,
		/* 41.8 deg */ 66653,
		/* 41.9 deg */ 66783,
		/* 42.0 deg */ 66913,
		/* 42.1 deg */ 67043,
		/* 42.2 deg */ 67172,
		/* 42.3 deg */ 67301,
		/* 42.4 deg */ 67430,
		/* 42.5 deg */ 67559,
		/* 42.6 deg */ 67688,
		/* 42.7 deg */ 67816,
		/* 42.8 deg */ 67944,
		/* 42.9 deg */ 68072,
		/* 43.0 deg */ 68200,
		/* 43.1 deg */ 68327,
		/* 43.2 deg */ 68455,
		/* 43.3 deg */ 68582,
		/* 43.4 deg */ 68709,
		/* 43.5 deg */ 68835,
		/* 43.6 deg */ 68962,
		/* 43.7 deg */ 69088,
		/* 43.8 deg */ 69214,
		/* 43.9 deg */ 69340,
		/* 44.0 deg */ 69466,
		/* 44.1 deg */ 69591,
		/* 44.2 deg */ 69717,
		/* 44.3 deg */ 69842,
		/* 44.4 deg */ 69966,
		/* 44.5 deg */ 70091,
		/* 44.6 deg */ 70215,
		/* 44.7 deg */ 70339,
		/* 44.8 deg */ 70463,
		/* 44.9 deg */ 70587,
		/* 45.0 deg */ 70711,
		/* 45.1 deg */ 70834,
		/* 45.2 deg */ 70957,
		/* 45.3 deg */ 71080,
		/* 45.4 deg */ 71203,
		/* 45.5 deg */ 71325,
		/* 45.6 deg */ 71447,
		/* 45.7 deg */ 71569,
		/* 45.8 deg */ 71691,
		/* 45.9 deg */ 71813,
		/* 46.0 deg */ 71934,
		/* 46.1 deg */ 72055,
		/* 46.2 deg */ 72176,
		/* 46.3 deg */ 72297,
		/* 46.4 deg */ 72417,
		/* 46.5 deg */ 72537,
		/* 46.6 deg */ 72657,
		/* 46.7 deg */ 72777,
		/* 46.8 deg */ 72897,
		/* 46.9 deg */ 73016,
		/* 47.0 deg */ 73135,
		/* 47.1 deg */ 73254,
		/* 47.2 deg */ 73373,
		/* 47.3 deg */ 73491,
		/* 47.4 deg */ 73610,
		/* 47.5 deg */ 73728,
		/* 47.6 deg */ 73846,
		/* 47.7 deg */ 73963,
		/* 47.8 deg */ 74080,
		/* 47.9 deg */ 74198,
		/* 48.0 deg */ 74314,
		/* 48.1 deg */ 74431,
		/* 48.2 deg */ 74548,
		/* 48.3 deg */ 74664,
		/* 48.4 deg */ 74780,
		/* 48.5 deg */ 74896,
		/* 48.6 deg */ 75011,
		/* 48.7 deg */ 75126,
		/* 48.8 deg */ 75241,
		/* 48.9 deg */ 75356,
		/* 49.0 deg */ 75471,
		/* 49.1 deg */ 75585,
		/* 49.2 deg */ 75700,
		/* 49.3 deg */ 75813,
		/* 49.4 deg */ 75927,
		/* 49.5 deg */ 76041,
		/* 49.6 deg */ 76154,
		/* 49.7 deg */ 76267,
		/* 49.8 deg */ 76380,
		/* 49.9 deg */ 76492,
		/* 50.0 deg */ 76604,
		/* 50.1 deg */ 76717,
		/* 50.2 deg */ 76828,
		/* 50.3 deg */ 76940,
		/* 50.4 deg */ 77051,
		/* 50.5 deg */ 77162,
		/* 50.6 deg */ 77273,
		/* 50.7 deg */ 77384,
		/* 50.8 deg */ 77494,
		/* 50.9 deg */ 77605,
		/* 51.0 deg */ 77715,
		/* 51.1 deg */ 77824,
		/* 51.2 deg */ 77934,
		/* 51.3 deg */ 78043,
		/* 51.4 deg */ 78152,
		/* 51.5 deg */ 78261,
		/* 51.6 deg */ 78369,
		/* 51.7 deg */ 78478,
		/* 51.8 deg */ 78586,
		/* 51.9 deg */ 78694,
		/* 52.0 deg */ 78801,
		/* 52.1 deg */ 78908,
		/* 52.2 deg */ 79016,
		/* 52.3 deg */ 79122,
		/* 52.4 deg */ 79229,
		/* 52.5 deg */ 79335,
		/* 52.6 deg */ 79441,
		/* 52.7 deg */ 79547,
		/* 52.8 deg */ 79653,
		/* 52.9 deg */ 79758,
		/* 53.0 deg */ 79864,
		/* 53.1 deg */ 79968,
		/* 53.2 deg */ 80073,
		/* 53.3 deg */ 80178,
		/* 53.4 deg */ 80282,
		/* 53.5 deg */ 80386,
		/* 53.6 deg */ 80489,
		/* 53.7 deg */ 80593,
		/* 53.8 deg */ 80696,
		/* 53.9 deg */ 80799,
		/* 54.0 deg */ 80902,
		/* 54.1 deg */ 81004,
		/* 54.2 deg */ 81106,
		/* 54.3 deg */ 81208,
		/* 54.4 deg */ 81310,
		/* 54.5 deg */ 81412,
		/* 54.6 deg */ 81513,
		/* 54.7 deg */ 81614,
		/* 54.8 deg */ 81714,
		/* 54.9 deg */ 81815,
		/* 55.0 deg */ 81915,
		/* 55.1 deg */ 82015,
		/* 55.2 deg */ 82115,
		/* 55.3 deg */ 82214,
		/* 55.4 deg */ 82314,
		/* 55.5 deg */ 82413,
		/* 55.6 deg */ 82511,
		/* 55.7 deg */ 82610,
		/* 55.8 deg */ 82708,
		/* 55.9 deg */ 82806,
		/* 56.0 deg */ 82904,
		/* 56.1 deg */ 83001,
		/* 56.2 deg */ 83098,
		/* 56.3 deg */ 83195,
		/* 56.4 deg */ 83292,
		/* 56.5 deg */ 83389,
		/* 56.6 deg */ 83485,
		/* 56.7 deg */ 83581,
		/* 56.8 deg */ 83676,
		/* 56.9 deg */ 83772,
		/* 57.0 deg */ 83867,
		/* 57.1 deg */ 83962,
		/* 57.2 deg */ 84057,
		/* 57.3 deg */ 84151,
		/* 57.4 deg */ 84245,
		/* 57.5 deg */ 84339,
		/* 57.6 deg */ 84433,
		/* 57.7 deg */ 84526,
		/* 57.8 deg */ 84619,
		/* 57.9 deg */ 84712,
		/* 58.0 deg */ 84805,
		/* 58.1 deg */ 84897,
		/* 58.2 deg */ 84989,
		/* 58.3 deg */ 85081,
		/* 58.4 deg */ 85173,
		/* 58.5 deg */ 85264,
		/* 58.6 deg */ 85355,
		/* 58.7 deg */ 85446,
		/* 58.8 deg */ 85536,
		/* 58.9 deg */ 85627,
		/* 59.0 deg */ 85717,
		/* 59.1 deg */ 85806,
		/* 59.2 deg */ 85896,
		/* 59.3 deg */ 85985,
		/* 59.4 deg */ 86074,
		/* 59.5 deg */ 86163,
		/* 59.6 deg */ 86251,
		/* 59.7 deg */ 86340,
		/* 59.8 deg */ 86427,
		/* 59.9 deg */ 86515,
		/* 60.0 deg */ 86603,
		/* 60.1 deg */ 86690,
		/* 60.2 deg */ 86777,
		/* 60.3 deg */ 86863,
		/* 60.4 deg */ 86949,
		/* 60.5 deg */ 87036,
		/* 60.6 deg */ 87121,
		/* 60.7 deg */ 87207,
		/* 60.8 deg */ 87292,
		/* 60.9 deg */ 87377,
		/* 61.0 deg */ 87462,
		/* 61.1 deg */ 87546,
		/* 61.2 deg */ 87631,
		/* 61.3 deg */ 87715,
		/* 61.4 deg */ 87798,
		/* 61.5 deg */ 87882,
		/* 61.6 deg */ 87965,
		/* 61.7 deg */ 88048,
		/* 61.8 deg */ 88130,
		/* 61.9 deg */ 88213,
		/* 62.0 deg */ 88295,
		/* 62.1 deg */ 88377,
		/* 62.2 deg */ 88458,
		/* 62.3 deg */ 88539,
		/* 62.4 deg */ 88620,
		/* 62.5 deg */ 88701,
		/* 62.6 deg */ 88782,
		/* 62.7 deg */ 88862,
		/* 62.8 deg */ 88942,
		/* 62.9 deg */ 89021,
		/* 63.0 deg */ 89101,
		/* 63.1 deg */ 89180,
		/* 63.2 deg */ 89259,
		/* 63.3 deg */ 89337,
		/* 63.4 deg */ 89415,
		/* 63.5 deg */ 89493,
		/* 63.6 deg */ 89571,
		/* 63.7 deg */ 89649,
		/* 63.8 deg */ 89726,
		/* 63.9 deg */ 89803,
		/* 64.0 deg */ 89879,
		/* 64.1 deg */ 89956,
		/* 64.2 deg */ 90032,
		/* 64.3 deg */ 90108,
		/* 64.4 deg */ 90183,
		/* 64.5 deg */ 90259,
		/* 64.6 deg */ 90334,
		/* 64.7 deg */ 90408,
		/* 64.8 deg */ 90483,
		/* 64.9 deg */ 90557,
		/* 65.0 deg */ 90631,
		/* 65.1 deg */ 90704,
		/* 65.2 deg */ 90778,
		/* 65.3 deg */ 90851,
		/* 65.4 deg */ 90924,
		/* 65.5 deg */ 90996,
		/* 65.6 deg */ 91068,
		/* 65.7 deg */ 91140,
		/* 65.8 deg */ 91212,
		/* 65.9 deg */ 91283,
		/* 66.0 deg */ 91355,
		/* 66.1 deg */ 91425,
		/* 66.2 deg */ 91496,
		/* 66.3 deg */ 91566,
		/* 66.4 deg */ 91636,
		/* 66.5 deg */ 91706,
		/* 66.6 deg */ 91775,
		/* 66.7 deg */ 91845,
		/* 66.8 deg */ 91914,
		/* 66.9 deg */ 91982,
		/* 67.0 deg */ 92050,
		/* 67.1 deg */ 92119,
		/* 67.2 deg */ 92186,
		/* 67.3 deg */ 92254,
		/* 67.4 deg */ 92321,
		/* 67.5 deg */ 92388,
		/* 67.6 deg */ 92455,
		/* 67.7 deg */ 92521,
		/* 67.8 deg */ 92587,
		/* 67.9 deg */ 92653,
		/* 68.0 deg */ 92718,
		/* 68.1 deg */ 92784,
		/* 68.2 deg */ 92849,
		/* 68.3 deg */ 92913,
		/* 68.4 deg */ 92978,
		/* 68.5 deg */ 93042,
		/* 68.6 deg */ 93106,
		/* 68.7 deg */ 93169,
		/* 68.8 deg */ 93232,
		/* 68.9 deg */ 93295,
		/* 69.0 deg */ 93358,
		/* 69.1 deg */ 93420,
		/* 69.2 deg */ 93483,
		/* 69.3 deg */ 93544,
		/* 69.4 deg */ 93606,
		/* 69.5 deg */ 93667,
		/* 69.6 deg */ 93728,
		/* 69.7 deg */ 93789,
		/* 69.8 deg */ 93849,
		/* 69.9 deg */ 93909,
		/* 70.0 deg */ 93969,
		/* 70.1 deg */ 94029,
		/* 70.2 deg */ 94088,
		/* 70.3 deg */ 94147,
		/* 70.4 deg */ 94206,
		/* 70.5 deg */ 94264,
		/* 70.6 deg */ 94322,
		/* 70.7 deg */ 94380,
		/* 70.8 deg */ 94438,
		/* 70.9 deg */ 94495,
		/* 71.0 deg */ 94552,
		/* 71.1 deg */ 94609,
		/* 71.2 deg */ 94665,
		/* 71.3 deg */ 94721,
		/* 71.4 deg */ 94777,
		/* 71.5 deg */ 94832,
		/* 71.6 deg */ 94888,
		/* 71.7 deg */ 94943,
		/* 71.8 deg */ 94997,
		/* 71.9 deg */ 95052,
		/* 72.0 deg */ 95106,
		/* 72.1 deg */ 95159,
		/* 72.2 deg */ 95213,
		/* 72.3 deg */ 95266,
		/* 72.4 deg */ 95319,
		/* 72.5 deg */ 95372,
		/* 72.6 deg */ 95424,
		/* 72.7 deg */ 95476,
		/* 72.8 deg */ 95528,
		/* 72.9 deg */ 95579,
		/* 73.0 deg */ 95630,
		/* 73.1 deg */ 95681,
		/* 73.2 deg */ 95732,
		/* 73.3 deg */ 95782,
		/* 73.4 deg */ 95832,
		/* 73.5 deg */ 95882,
		/* 73.6 deg */ 95931,
		/* 73.7 deg */ 95981,
		/* 73.8 deg */ 96029,
		/* 73.9 deg */ 96078,
		/* 74.0 deg */ 96126,
		/* 74.1 deg */ 96174,
		/* 74.2 deg */ 96222,
		/* 74.3 deg */ 96269,
		/* 74.4 deg */ 96316,
		/* 74.5 deg */ 96363,
		/* 74.6 deg */ 96410,
		/* 74.7 deg */ 96456,
		/* 74.8 deg */ 96502,
		/* 74.9 deg */ 96547,
		/* 75.0 deg */ 96593,
		/* 75.1 deg */ 96638,
		/* 75.2 deg */ 96682,
		/* 75.3 deg */ 96727,
		/* 75.4 deg */ 96771,
		/* 75.5 deg */ 96815,
		/* 75.6 deg */ 96858,
		/* 75.7 deg */ 96902,
		/* 75.8 deg */ 96945,
		/* 75.9 deg */ 96987,
		/* 76.0 deg */ 97030,
		/* 76.1 deg */ 97072,
		/* 76.2 deg */ 97113,
		/* 76.3 deg */ 97155,
		/* 76.4 deg */ 97196,
		/* 76.5 deg */ 97237,
		/* 76.6 deg */ 97278,
		/* 76.7 deg */ 97318,
		/* 76.8 deg */ 97358,
		/* 76.9 deg */ 97398,
		/* 77.0 deg */ 97437,
		/* 77.1 deg */ 97476,
		/* 77.2 deg */ 97515,
		/* 77.3 deg */ 97553,
		/* 77.4 deg */ 97592,
		/* 77.5 deg */ 97630,
		/* 77.6 deg */ 97667,
		/* 77.7 deg */ 97705,
		/* 77.8 deg */ 97742,
		/* 77.9 deg */ 97778,
		/* 78.0 deg */ 97815,
		/* 78.1 deg */ 97851,
		/* 78.2 deg */ 97887,
		/* 78.3 deg */ 97922,
		/* 78.4 deg */ 97958,
		/* 78.5 deg */ 97992,
		/* 78.6 deg */ 98027,
		/* 78.7 deg */ 98061,
		/* 78.8 deg */ 98096,
		/* 78.9 deg */ 98129,
		/* 79.0 deg */ 98163,
		/* 79.1 deg */ 98196,
		/* 79.2 deg */ 98229,
		/* 79.3 deg */ 98261,
		/* 79.4 deg */ 98294,
		/* 79.5 deg */ 98325,
		/* 79.6 deg */ 98357,
		/* 79.7 deg */ 98389,
		/* 79.8 deg */ 98420,
		/* 79.9 deg */ 98450,
		/* 80.0 deg */ 98481,
		/* 80.1 deg */ 98511,
		/* 80.2 deg */ 98541,
		/* 80.3 deg */ 98570,
		/* 80.4 deg */ 98600,
		/* 80.5 deg */ 98629,
		/* 80.6 deg */ 98657,
		/* 80.7 deg */ 98686,
		/* 80.8 deg */ 98714,
		/* 80.9 deg */ 98741,
		/* 81.0 deg */ 98769,
		/* 81.1 deg */ 98796,
		/* 81.2 deg */ 98823,
		/* 81.3 deg */ 98849,
		/* 81.4 deg */ 98876,
		/* 81.5 deg */ 98902,
		/* 81.6 deg */ 98927,
		/* 81.7 deg */ 98953,
		/* 81.8 deg */ 98978,
		/* 81.9 deg */ 99002,
		/* 82.0 deg */ 99027,
		/* 82.1 deg */ 99051,
		/* 82.2 deg */ 99075,
		/* 82.3 deg */ 99098,
		/* 82.4 deg */ 99122,
		/* 82.5 deg */ 99144,
		/* 82.6 deg */ 99167,
		/* 82.7 deg */ 99189,
		/* 82.8 deg */ 99211,
		/* 82.9 deg */ 99233,
		/* 83.0 deg */ 99255,
		/* 83.1 deg */ 99276,
		/* 83.2 deg */ 99297,
		/* 83.3 deg */ 99317,
		/* 83.4 deg */ 99337,
		/* 83.5 deg */ 99357,
		/* 83.6 deg */ 99377,
		/* 83.7 deg */ 99396,
		/* 83.8 deg */ 99415,
		/* 83.9 deg */ 99434,
		/* 84.0 deg */ 99452,
		/* 84.1 deg */ 99470,
		/* 84.2 deg */ 99488,
		/* 84.3 deg */ 99506,
		/* 84.4 deg */ 99523,
		/* 84.5 deg */ 99540,
		/* 84.6 deg */ 99556,
		/* 84.7 deg */ 99572,
		/* 84.8 deg */ 99588,
		/* 84.9 deg */ 99604,
		/* 85.0 deg */ 99619,
		/* 85.1 deg */ 99635,
		/* 85.2 deg */ 99649,
		/* 85.3 deg */ 99664,
		/* 85.4 deg */ 99678,
		/* 85.5 deg */ 99692,
		/* 85.6 deg */ 99705,
		/* 85.7 deg */ 99719,
		/* 85.8 deg */ 99731,
		/* 85.9 deg */ 99744,
		/* 86.0 deg */ 99756,
		/* 86.1 deg */ 99768,
		/* 86.2 deg */ 99780,
		/* 86.3 deg */ 99792,
		/* 86.4 deg */ 99803,
		/* 86.5 deg */ 99813,
		/* 86.6 deg */ 99824,
		/* 86.7 deg */ 99834,
		/* 86.8 deg */ 99844,
		/* 86.9 deg */ 99854,
		/* 87.0 deg */ 99863,
		/* 87.1 deg */ 99872,
		/* 87.2 deg */ 99881,
		/* 87.3 deg */ 99889,
		/* 87.4 deg */ 99897,
		/* 87.5 deg */ 99905,
		/* 87.6 deg */ 99912,
		/* 87.7 deg */ 99919,
		/* 87.8 deg */ 99926,
		/* 87.9 deg */ 99933,
		/* 88.0 deg */ 99939,
		/* 88.1 deg */ 99945,
		/* 88.2 deg */ 99951,
		/* 88.3 deg */ 99956,
		/* 88.4 deg */ 99961,
		/* 88.5 deg */ 99966,
		/* 88.6 deg */ 99970,
		/* 88.7 deg */ 99974,
		/* 88.8 deg */ 99978,
		/* 88.9 deg */ 99982,
		/* 89.0 deg */ 99985,
		/* 89.1 deg */ 99988,
		/* 89.2 deg */ 99990,
		/* 89.3 deg */ 99993,
		/* 89.4 deg */ 99995,
		/* 89.5 deg */ 99996,
		/* 89.6 deg */ 99998,
		/* 89.7 deg */ 99999,
		/* 89.8 deg */ 99999,
		/* 89.9 deg */ 100000,
		/* 90.0 deg */ 100000,
	};
	
	/**
	 * Sin takes a packed decimal fixed point value as its input and returns as
	 * its result the sine of the input angle. The angle is given in degrees and
	 * truncated to a tenth of a degree for the table lookup. Angles above 90
	 * degrees are mapped into the table by quadrant.
	 * @param		value		Operand to calculate sine of.
	 * @return		The sine of the provided operand.
	 */
	public static long sin(long value) {
		wholePart = unpackWhole(value);
		fracPart = unpackFrac(value);
		
		// Reduce to the range [0, 3600)
		angleIndex = (int) (((wholePart * 10 + fracPart / 10000) % 3600 + 3600) % 3600);
		
		// If we are in the 2nd quadrant...
		tableValue = 0;
		// The quadrants fold onto indices 0..900 as sin(180 - x), -sin(x - 180) and -sin(360 - x).
		// The index is in tenths of a degree, with the rest of the fraction truncated. The double
		// modulo above keeps negative angles in range because Java % keeps the dividend's sign.
		// Example: -30.5 gives -305, then 3295, and reads -sineTable[305], giving -0.50754.
		if (angleIndex <= 1800 && angleIndex > 900) {
			// Example: 120.0 is index 1200 and reads sineTable[600], giving 0.86603.
			tableValue = sineTable[1800 - angleIndex];
		} else if (angleIndex <= 2700 && angleIndex > 1800) {
			tableValue = -sineTable[angleIndex - 1800];
		} else if (angleIndex <= 3600 && angleIndex > 2700) {
			tableValue = -sineTable[3600 - angleIndex];
		} else {
			tableValue = sineTable[angleIndex];
		}

		// Entries run from 0 to 100000, so the whole part is 0 except for entries of exactly
		// 100000. A negative entry yields a negative whole and fraction, the matching pair pack
		// expects.
		wholePart = tableValue / 100000;
		fracPart = tableValue % 100000;
		
		return pack(wholePart, fracPart);
	}
	
	/**
	 * Cos takes a packed decimal fixed point value as its input and returns as
	 * its result the cosine of the input angle. The angle is given in degrees and
	 * truncated to a tenth of a degree for the table lookup. Angles are mapped
	 * into the table by quadrant.
	 * @param		value		Operand to calculate cosine of.
	 * @return		The cosine of the provided operand.
	 */
	public static long cos(long value) {
		wholePart = unpackWhole(value);
		fracPart = unpackFrac(value);
		
		// Reduce to the range [0, 3600)
		angleIndex = (int) (((wholePart * 10 + fracPart / 10000) % 3600 + 3600) % 3600);
		
		// If we are in the 2nd quadrant...
		tableValue = 0;
		// Cosine is read from the sine table as sin(90 - x) in the first quadrant and as -sin(x -
		// 90), -sin(270 - x) and sin(x - 270) in the others, so every index stays within 0..900.
		// Example: 60.0 is index 600 and reads sineTable[300], giving 0.5.
		if (angleIndex <= 1800 && angleIndex > 900) {
			tableValue = -sineTable[angleIndex - 900];
		} else if (angleIndex <= 2700 && angleIndex > 1800) {
			tableValue = -sineTable[2700 - angleIndex];
		} else if (angleIndex <= 3600 && angleIndex > 2700) {
			tableValue = sineTable[angleIndex - 2700];
		} else {
			tableValue = sineTable[900 - angleIndex];
		} 

		wholePart = tableValue / 100000;
		fracPart = tableValue % 100000;
		
		return pack(wholePart, fracPart);
	}
	
	/**
	 * Asin takes a packed decimal fixed point value as its input and returns as
	 * its result the arcsine of the input value in degrees, resolved to a tenth
	 * of a degree by searching the table.
	 * @param		value		Operand to calculate arcsine of.
	 * @return		The arcsine of the provided operand.
	 */
	public static long asin(long value) {
		
		wholePart = unpackWhole(value);
		fracPart = unpackFrac(value);
		
		// The search expects a magnitude of at most 1.0, the last table entry. It also relies on
		// the table being non-decreasing.
		scaled = wholePart * 100000 + fracPart;
		// The arcsine is odd: search the table for the magnitude, then give the result the value's sign.
		int sign = scaled < 0 ? -1 : 1;
		scaled *= sign;
		
		// Binary search the table for the pair of neighbouring entries that
		// brackets the scaled value.
		low = 0;
		high = 900;
		mid = (low + high) / 2;
		// The loop stops when sineTable[mid] <= scaled <= sineTable[mid + 1]. sineTable[low] never
		// exceeds scaled, so mid stays below high and mid + 1 never passes index 900. The result
		// is mid, the lower end of the bracket. Example: 0.5 stops at index 300, which is 30.0
		// degrees.
		while (scaled < sineTable[mid] || scaled > sineTable[mid + 1]) {
			if (scaled < sineTable[mid]) {
				high = mid;
				mid = (low + high) / 2;
			} else {
				low = mid;
				mid = (low + high) / 2;
			} 
		} 

		// Convert the table index (tenths of a degree) back to a real number.
		wholePart = mid / 10;
		// mid % 10 is the tenths digit, and multiplying by 10000 puts it in units of 0.00001. The
		// sign goes on both parts so pack gets a matching pair. Example: index 305 gives 30 and
		// 50000, which is 30.5 degrees.
		fracPart = (mid % 10) * 10000;
		return pack(sign * wholePart, sign * fracPart);
	}
	
	/**
	 * ToDecimalString takes a packed decimal fixed point value as an input and
	 * returns as its result the string representation of the real number.
	 * @param		value		Operand to be converted to a string.
	 * @return		A string which corresponds to the real number representation
	 *				of the given packed fixed point decimal value.
	 */
	public static String toDecimalString(long value) {
		wholePart = unpackWhole(value);
		fracPart = unpackFrac(value);
		
		// Recombining the parts normalizes a mixed-sign pair before printing.
		scaled = wholePart * 100000 + fracPart;

		wholePart = scaled / 100000;
		// The sign is printed with the whole part, so the fraction digits come from the magnitude.
		fracPart = Math.abs(scaled % 100000);
		
		String stringFrac = "";
		// This always emits five digits, zero-padded on the left, so a fraction of 5 prints as
		// 00005.
		for (int i = 0; i < 5; ++i) {
			stringFrac = (fracPart % 10) + stringFrac;
			fracPart /= 10;
		}
		
		// A whole part of 0 prints without a sign, so "-" is added for values between -1 and 0.
		// Example: -0.5 becomes "-0.50000", while -2.5 gets its sign from the whole part as
		// "-2.50000".
		return (scaled < 0 && wholePart == 0 ? "-" : "") + wholePart + "." + stringFrac;
	}
}
