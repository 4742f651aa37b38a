package com.syvoto.yfiles.layout.orthogonal;

import java.math.BigInteger;

/**
 * A point with BigInteger coordinates x and y and a BigInteger weight w.
 */
class RationalPoint {
	/**
	 * Holds value of property x.
	 */
	private final BigInteger x;

	/**
	 * Holds value of property y.
	 */
	private final BigInteger y;

	/**
	 * Holds value of property w.
	 */
	private final BigInteger w;

	/**
	 * The double value of {@link #x}
	 */
	private final double xValue;

	/**
	 * The double value of {@link #y}
	 */
	private final double yValue;

	/**
	 * The double value of {@link #w}
	 */
	private final double wValue;

	/**
	 * Creates a new instance of this RationalPoint with the specified coordinates.
	 * If w is not positive, all three values are negated.
	 * @param x the x
	 * @param y the y
	 * @param w the w
	 */
	public RationalPoint(BigInteger x, BigInteger y, BigInteger w) {
		// Normalizes so w is always positive; a zero w is also negated and stays zero.
		if (w.signum() > 0) {
			this.x = x;
			this.y = y;
			this.w = w;
		} else {
			this.x = x.negate();
			this.y = y.negate();
			this.w = w.negate();
		}
		// The double values are taken once after normalization, so they share the signs of the
		// stored BigIntegers.
		this.xValue = this.x.doubleValue();
		this.yValue = this.y.doubleValue();
		this.wValue = this.w.doubleValue();
	}

	/**
	 * Getter method for the property 'x'.
	 * @return the x
	 */
	public final BigInteger getX() {
		return x;
	}

	/**
	 * Getter method for the property 'y'.
	 * @return the y
	 */
	public final BigInteger getY() {
		return y;
	}

	/**
	 * Getter method for the property 'w'.
	 * @return the w
	 */
	public final BigInteger getW() {
		return w;
	}

	/**
	 * Returns the x value.
	 * @return the x value
	 */
	public final double getXValue() {
		return xValue;
	}

	/**
	 * Returns the y value.
	 * @return the y value
	 */
	public final double getYValue() {
		return yValue;
	}

	/**
	 * Returns the w value.
	 * @return the w value
	 */
	public final double getWValue() {
		return wValue;
	}

	/**
	 * Compares the specified Object to this RationalPoint.
	 * Returns true if and only if the specified Object is an instanceof RationalPoint <b>and</b>
	 * x/w and y/w of both points are equal, compared exactly by cross multiplication.
	 * @param o the Object to compare to this.
	 * @return true if the Object is a RationalPoint that denotes the same point, otherwise false.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof RationalPoint)) {
			return false;
		}
		RationalPoint p = (RationalPoint) o;
		// Cross multiplication compares x/w exactly without division; for (1,2,2) and (2,4,4), 1*4
		// equals 2*2.
		int compx = this.getX().multiply(p.getW()).compareTo(p.getX().multiply(this.getW()));
		int compy = this.getY().multiply(p.getW()).compareTo(p.getY().multiply(this.getW()));
		return compx == 0 && compy == 0;
	}

	/**
	 * Computes a hash code for this RationalPoint.
	 * @return a hash value for this object.
	 */
	@Override
	public int hashCode() {
		// Hashes x, y and w divided by their greatest common divisor, so points equal by ratio,
		// such as (1,2,2) and (2,4,4), get the same hash code. A zero w hashes like (0,0,1).
		BigInteger g = x.gcd(y).gcd(w);
		BigInteger rx = w.signum() == 0 ? BigInteger.ZERO : x.divide(g);
		BigInteger ry = w.signum() == 0 ? BigInteger.ZERO : y.divide(g);
		BigInteger rw = w.signum() == 0 ? BigInteger.ONE : w.divide(g);
		int result = rx.hashCode();
		result = 31 * result + ry.hashCode();
		result = 31 * result + rw.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "X: " + x + " Y: " + y + " W: " + w;
	}
}
