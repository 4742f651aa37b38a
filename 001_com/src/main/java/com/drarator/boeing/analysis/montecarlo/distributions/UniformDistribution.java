/*
 * Draws durations from a uniform min/max generator whose bounds come from getMin and getMax for
 * the basis duration. The order of calls is primeBasisDuration, which builds the parameter map and
 * primes the generator, then rollDice for each draw. The distribution keeps no settings of its
 * own. Externalizing therefore reads and writes nothing, and every instance is equal to every
 * other, with a hash taken from NAME.
 */
package com.drarator.boeing.analysis.montecarlo.distributions;

import com.drarator.aurora.util.probability.ProbabilityGenerator;
import com.drarator.aurora.util.probability.ProbabilityGenerator_UniformMinMax;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

/**
 * Durations drawn uniformly between zero and twice the basis duration, so the mean stays the
 * basis duration. It has no parameters of its own.
 */
public class UniformDistribution extends ProbabilityDistribution
{
    private static final long serialVersionUID = 369636083558668254L;
    public static final String NAME = "Uniform";

    /**
     * The generator is transient; getGenerator creates a new one when it is null.
     */
    protected transient ProbabilityGenerator_UniformMinMax _generator = new ProbabilityGenerator_UniformMinMax();
    protected transient Map<String, Double> _parameters = new HashMap<String, Double>();

    @Override
    public String getDistributionName()
    {
        return NAME;
    }

    @Override
    public UniformDistribution createInstance()
    {
        return new UniformDistribution();
    }

    @Override
    public boolean primeBasisDuration(double basisDurationHours, boolean isForUiPreview)
    {
        super.primeBasisDuration(basisDurationHours, isForUiPreview);
        _parameters = new HashMap<String, Double>();
        // A basis of 8 hours gives min 0 and max 16; a negative basis such as -3 gives 0 for both.
        _parameters.put(ProbabilityGenerator_UniformMinMax.MIN_PARAM, getMin(basisDurationHours));
        _parameters.put(ProbabilityGenerator_UniformMinMax.MAX_PARAM, getMax(basisDurationHours));
        return getGenerator(false).primeParameters(_parameters);
    }

    @Override
    public ProbabilityGenerator getGenerator(boolean primeParameters)
    {
        if (_generator == null)
        {
            _generator = new ProbabilityGenerator_UniformMinMax();
        }
        // Primes again whenever the map is non-null, including the empty map held before the first
        // primeBasisDuration.
        if (primeParameters && _parameters != null)
        {
            _generator.primeParameters(_parameters);
        }
        return _generator;
    }

    @Override
    public double rollDice()
    {
        return getGenerator(false).rollDice();
    }

    @Override
    public double getMin(double basisValue)
    {
        return 0;
    }

    @Override
    public double getMax(double basisValue)
    {
        // Math.max clips a negative basis to 0 before doubling, so the range never has a negative
        // upper end.
        return Math.max(0, basisValue) * 2;
    }

    @Override
    public String getErrorString()
    {
        // The text comes from the generator's error message rather than a fixed string; it is null
        // only when no generator exists.
        return _generator == null ? null : _generator.getErrorMsg();
    }

    /**
     * No state is written because the distribution has no parameters.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
    }

    @Override
    public String toString()
    {
        return "Uniform Distribution";
    }

    @Override
    public boolean equals(Object obj)
    {
        // Any two instances are equal; the constant hashCode from NAME keeps hashing consistent
        // with this.
        return obj instanceof UniformDistribution;
    }

    @Override
    public int hashCode()
    {
        return NAME.hashCode();
    }
}
