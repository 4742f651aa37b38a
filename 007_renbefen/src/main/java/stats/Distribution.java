package stats;

import java.util.Random;

/**
 * Probability distribution of an action duration: a constant, a uniform law on [a, b] or a normal
 * law N(mean, sd). The planner uses the mean and the variance; the simulator draws values with the
 * shared {@link #random} generator, which the -seed option replaces for reproducible runs.
 */
public class Distribution {

	/** Generator shared by every draw. */
	public static Random random = new Random();

	public enum Kind { CONSTANT, UNIFORM, NORMAL }

	private final Kind kind;
	/**
	 * For a constant both hold the value; for a uniform law they are the bounds; for a normal law
	 * a is the mean and b the standard deviation.
	 */
	private final double a;
	private final double b;

	private Distribution(Kind kind, double a, double b) {
		this.kind = kind;
		this.a = a;
		this.b = b;
	}

	public static Distribution constant(double value) {
		return new Distribution(Kind.CONSTANT, value, value);
	}

	public static Distribution uniform(double min, double max) {
		if (max < min) {
			throw new IllegalArgumentException("uniform: max " + max + " < min " + min);
		}
		return new Distribution(Kind.UNIFORM, min, max);
	}

	public static Distribution normal(double mean, double sd) {
		if (sd < 0) {
			throw new IllegalArgumentException("normal: negative standard deviation " + sd);
		}
		return new Distribution(Kind.NORMAL, mean, sd);
	}

	public double mean() {
		switch (kind) {
			case UNIFORM:
				// On [1, 3] this gives (1 + 3) / 2 = 2.
				return (a + b) / 2;
			default:
				// Constant and normal laws both keep their mean in a.
				return a;
		}
	}

	public double variance() {
		switch (kind) {
			case UNIFORM:
				// On [1, 3]: 2 * 2 / 12 = 1/3.
				return (b - a) * (b - a) / 12;
			case NORMAL:
				// b is the standard deviation, so the variance is its square.
				return b * b;
			default:
				return 0;
		}
	}

	/** Draws one value; a duration is never negative, so normal draws are cut at zero. */
	public double sample() {
		switch (kind) {
			case UNIFORM:
				return a + (b - a) * random.nextDouble();
			case NORMAL:
				// Cutting at zero raises the average of the draws above mean() when the law
				// reaches below zero.
				return Math.max(0, a + b * random.nextGaussian());
			default:
				return a;
		}
	}

	/**
	 * Quantile of the standard normal law (inverse of its distribution function), found by
	 * bisection on the distribution function.
	 */
	public static double normalQuantile(double p) {
		if (p <= 0) {
			return Double.NEGATIVE_INFINITY;
		}
		if (p >= 1) {
			return Double.POSITIVE_INFINITY;
		}
		// 100 halvings of this width of 80 leave an interval far below double precision.
		double lo = -40, hi = 40;
		for (int i = 0; i < 100; i++) {
			double mid = (lo + hi) / 2;
			if (normalCdf(mid) < p) {
				lo = mid;
			} else {
				hi = mid;
			}
		}
		return (lo + hi) / 2;
	}

	/** Standard normal distribution function, from the complementary error function. */
	public static double normalCdf(double x) {
		// Phi(x) = erfc(-x / sqrt 2) / 2.
		return 0.5 * erfc(-x / Math.sqrt(2));
	}

	// Complementary error function with a Chebyshev fit (relative error below 1.2e-7).
	private static double erfc(double x) {
		double z = Math.abs(x);
		double t = 1 / (1 + 0.5 * z);
		double r = t * Math.exp(-z * z - 1.26551223 + t * (1.00002368 + t * (0.37409196 + t * (0.09678418
				+ t * (-0.18628806 + t * (0.27886807 + t * (-1.13520398 + t * (1.48851587
				+ t * (-0.82215223 + t * 0.17087277)))))))));
		// The fit holds for z >= 0; negative x uses erfc(-z) = 2 - erfc(z).
		return x >= 0 ? r : 2 - r;
	}

	@Override
	public String toString() {
		switch (kind) {
			case UNIFORM:
				return "(uniform " + a + " " + b + ")";
			case NORMAL:
				return "(normal " + a + " " + b + ")";
			default:
				return Double.toString(a);
		}
	}
}
