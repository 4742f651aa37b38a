package com.drarator.aurora.util;

/**
 * Immutable fraction kept in lowest terms with a positive denominator, so equal values always have
 * equal fields.
 */
public class Rational extends Number implements Comparable<Rational> {
	private static final long serialVersionUID = 5052779417746793067L;

	// Immutable members
    private final long n;
    private final long d;
    
    //global constants
    public static Rational ZERO = Rational.valueOf(0);
    public static Rational ONE = Rational.valueOf(1);
    public static Rational ONE_HALF = Rational.valueOf(1, 2);
    public static Rational ONE_THIRD = Rational.valueOf(1, 3);
    
    /**
     * Get an instance of Rational.
     */
    public static Rational valueOf(long numerator, long denominator) {
        return new Rational(numerator, denominator);
    }

    /**
     * Get an instance of Rational.
     */
    public static Rational valueOf(long numerator) {
        return valueOf(numerator, 1);
    }

    /**
     * Create a new instance. The rational number is canonicalized.
     * 
     * @throws IllegalArgumentException
     *             if {@code denominator} is zero.
     */
    public Rational(long numerator, long denominator) {
        if (denominator == 0)
            throw new IllegalArgumentException("Denominator must be non-zero");

        //Ensure that only the numerator can be negative.
        if (denominator < 0) {
            numerator = -numerator;
            denominator = -denominator;
        }

        //Ensure that the numerator and denominator have no common factors.
        long gcd = gcd(Math.abs(numerator), Math.abs(denominator));
        n = numerator / gcd;
        d = denominator / gcd;
    }

    /**
     * Calculate the GCD of a and b using the Euclidean recursive algorithm. It is assumed that both a
     * and b are not negative.
     * 
     * @return the greatest common divisor
     */
    private static long gcd(long a, long b) {
        if (b == 0) {
            return a;
        } else {
            return gcd(b, a % b);
        }
    }

    /**
     * Add two rational numbers.
     * 
     * @return the sum of this + other.
     */
    public Rational add(Rational other) {
        // Products are computed in long without overflow checks before reduction.
        return Rational.valueOf(n * other.d + other.n * d, d * other.d);
    }

    /**
     * Subtract two rational numbers.
     * 
     * @return the result of this - other.
     */
    public Rational subtract(Rational other) {
        return add(other.negate());
    }

    /**
     * Return the negation of this Rational.
     * 
     * @return -this
     */
    public Rational negate() {
        return Rational.valueOf(-n, d);
    }

    /**
     * Multiply two rational numbers.
     * 
     * @return this * other.
     */
    public Rational multiply(Rational other) {
        return Rational.valueOf(n * other.n, d * other.d);
    }

    /**
     * Multiply the rational numbers with an integer.
     * 
     * @param f integer factor
     * @return this * f.
     */
    public Rational multiply(long f) {
        return Rational.valueOf(f * n, d);
    }

    /**
     * Divide the rational number by another rational number.
     * 
     * @return this / other
     */
    public Rational divide(Rational other) {
        return multiply(other.inverse());
    }

    /**
     * Return the multiplicative inverse.
     * 
     * @return 1 / this
     */
    public Rational inverse() {
        // Inverting zero throws IllegalArgumentException through the constructor.
        return Rational.valueOf(d, n);
    }


    /**
     * Convert to an integer by rounding towards the nearest integer.
     * 
     * @return an integer
     */
    public int intValue() {
        return (int) longValue();
    }

    /**
     * Convert to an 64-bit integer by rounding towards the nearest integer.
     * 
     * @return a long integer
     */
    public long longValue() {
        if ((n < 0) ^ (d < 0)) {
            // Rounds half away from zero: -7/2 gives (-7 - 1) / 2 = -4 and 7/2 gives 4.
            return (n - d / 2) / d;
        } else {
            return (n + d / 2) / d;
        }
    }

    /**
     * Convert to a floating point.
     * 
     * @return the floating point representation.
     */
    public float floatValue() {
        return (float) n / d;
    }

    /**
     * Convert to a double.
     * 
     * @return the double representation.
     */
    public double doubleValue() {
        return (double) n / d;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Rational) {
            Rational r = (Rational) obj;
            if (this.n == r.n && this.d == r.d)
                return true;
            else
                return false;
        } else {
            return false;
        }
    }
    
    public int hashCode() {
    	// Consistent with equals, since equal fractions share the same canonical fields and so the
    	// same rounded value.
    	return intValue();
    }

    @Override
    public String toString() {
        return String.format("%d/%d", n, d);
    }

	@Override
	public int compareTo(Rational o) {
		// This could potentially cause an overflow in some cases.
		long self = this.n * o.d;
		long them = o.n * this.d;
		return self < them ? -1 : self > them ? 1 : 0;
	}
}
