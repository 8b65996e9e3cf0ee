/*
 * Static helpers that convert between cents, ratios, floats and BigDecimal, and that test values
 * for zero.
 */
package br.com.lorvidor.rd.parkingplus.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Various utils for BigDecimal.
 *
 */
public class BigDecimalUtils {

	public static BigDecimal ONE_HUNDRED = BigDecimal.valueOf(100);

	public static BigDecimal valueOfDivision(int n, int divisor) {
		// Three decimals rounded half up: valueOfDivision(2, 3) gives 0.667; a zero divisor throws
		// ArithmeticException.
		return BigDecimal.valueOf(n).divide(BigDecimal.valueOf(divisor), 3, BigDecimal.ROUND_HALF_UP);
	}

	public static BigDecimal centsToBigDecimal(final int cents) {
		// Treats the int as an unscaled value with scale 2: 1999 becomes 19.99.
		return BigDecimal.valueOf(cents, 2);
	}

	public static int cents(final BigDecimal value) {
		// Rounds to cents first: 12.345 becomes 12.35, then 1235.00, then 1235.
		return value.setScale(2, RoundingMode.HALF_UP).multiply(ONE_HUNDRED).intValue();
	}

	public static long centsLong(final BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).multiply(ONE_HUNDRED).longValue();
	}

	public static boolean isNullOrZero(final BigDecimal value) {
		// Uses compareTo rather than equals, so 0.00 also counts as zero.
		return value == null || BigDecimal.ZERO.compareTo(value) == 0;
	}

	public static boolean greaterThanZero(final BigDecimal value) {
		if (value == null) {
			return false;
		}
		return value.compareTo(BigDecimal.ZERO) > 0;
	}

	/**
	 * Converts float to BigDecimal with scale 2
	 * @param value value with two decimals
	 * @return BigDecimal with scale 2
	 */
	public static BigDecimal fromCurrencyFloat(final float value) {
		// The float is widened to a double, so 0.1f becomes 0.10000000149011612, and setScale then
		// rounds it back to 0.10.
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
	}

}
