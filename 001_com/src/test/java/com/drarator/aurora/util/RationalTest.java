package com.drarator.aurora.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The zoom steps of the plot and PERT views are kept as Rational: it must stay exact. */
public class RationalTest {

	@Test
	public void keepsLowestTermsWithPositiveDenominator() {
		// 2/-4 becomes -1/2: the gcd 2 is divided out and the sign moves to the numerator.
		assertEquals(Rational.valueOf(-1, 2), new Rational(2, -4));
		assertEquals(Rational.ONE, Rational.ONE_HALF.add(Rational.ONE_HALF));
		assertEquals(Rational.valueOf(1, 6), Rational.ONE_HALF.subtract(Rational.ONE_THIRD));
		// (1/2) / (1/3) = 3/2.
		assertEquals(Rational.valueOf(3, 2), Rational.ONE_HALF.divide(Rational.ONE_THIRD));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesZeroDenominator() {
		Rational.valueOf(1, 0);
	}
}
