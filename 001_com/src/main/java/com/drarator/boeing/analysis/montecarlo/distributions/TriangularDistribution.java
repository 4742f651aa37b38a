/*
 * Keeps a user minimum and maximum in hours and turns them, per activity, into a primed triangular
 * generator. The expected order of calls is as follows. prepareToRollDice first scales the bounds
 * with the learning curve into _currMin and _currMax. primeBasisDuration then takes those scaled
 * bounds, falling back to the raw ones, uses the basis duration as the mode and primes the
 * generator. rollDice then draws from the generator. The setters clear a cached scaled bound
 * whenever its raw value changes. Only _min and _max are externalized; the generator and the
 * per-run state are transient and are rebuilt lazily.
 */
package com.drarator.boeing.analysis.montecarlo.distributions;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.probability.ProbabilityGenerator;
import com.drarator.aurora.util.probability.TriangularGenerator;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Triangular distribution of durations: a minimum and a maximum (in hours) set by the user, with
 * the basis duration as the mode. Without a maximum, the minimum is mirrored around the mode.
 * Both bounds follow the learning curve of the client's line.
 */
public class TriangularDistribution extends ProbabilityDistribution implements Cloneable
{
    private static final long serialVersionUID = 369636083558668253L;
    public static final String NAME = "Triangular";
    private static final String MIN_PARAM_NAME = "min";
    private static final String MAX_PARAM_NAME = "max";
    /**
     * Parameter names in the order min, max, which matches getParameter1 as min and getParameter2
     * as max.
     */
    private static final List<String> PARAM_NAMES = Lists.newArrayList(MIN_PARAM_NAME, MAX_PARAM_NAME);

    /** Minimum and maximum in hours; null when not set. */
    protected Double _min;
    protected Double _max;

    /** Per-run bounds after the learning curve, set by prepareToRollDice; not serialized. */
    protected transient Double _currMin;
    protected transient Double _currMax;
    protected transient TriangularGenerator _generator = new TriangularGenerator();
    /**
     * The last min, mode and max map built by primeBasisDuration; getGenerator(true) primes the
     * generator again from it.
     */
    protected transient Map<String, Double> _parameters = new HashMap<String, Double>();

    @Override
    public String getDistributionName()
    {
        return NAME;
    }

    public Double getMin()
    {
        return _min;
    }

    public void setMin(Double min)
    {
        // Objects.equal compares nulls safely; setting the same value keeps the scaled bound from
        // the last prepareToRollDice.
        if (!Objects.equal(_min, min))
        {
            _currMin = null;
        }
        _min = min;
    }

    public Double getMax()
    {
        return _max;
    }

    public void setMax(Double max)
    {
        if (!Objects.equal(_max, max))
        {
            _currMax = null;
        }
        _max = max;
    }

    @Override
    public Double getParameter1()
    {
        return getMin();
    }

    @Override
    public void setParameter1(Double param1)
    {
        setMin(param1);
    }

    @Override
    public Double getParameter2()
    {
        return getMax();
    }

    @Override
    public void setParameter2(Double param2)
    {
        setMax(param2);
    }

    @Override
    public List<String> getParameterNames()
    {
        return PARAM_NAMES;
    }

    @Override
    public List<AttributeValue> getParameters()
    {
        return Lists.newArrayList(new AttributeValue(MIN_PARAM_NAME, _min), new AttributeValue(MAX_PARAM_NAME, _max));
    }

    @Override
    public void setParameters(List<AttributeValue> parameters)
    {
        // Unknown names are ignored, and a bound absent from the list stays as it was; each value
        // is cast to Double, so a value of another type throws ClassCastException.
        for (AttributeValue param : parameters)
        {
            if (MIN_PARAM_NAME.equals(param.getName()))
            {
                setMin((Double)param.getValue());
            }
            else if (MAX_PARAM_NAME.equals(param.getName()))
            {
                setMax((Double)param.getValue());
            }
        }
    }

    @Override
    public TriangularDistribution createInstance()
    {
        return new TriangularDistribution();
    }

    @Override
    public TriangularDistribution clone()
    {
        // Only the raw bounds are copied; the copy starts with no scaled bounds and a fresh
        // generator, so it must be prepared and primed again before rolling.
        TriangularDistribution copy = createInstance();
        copy._min = _min;
        copy._max = _max;
        return copy;
    }

    /**
     * Scales the bounds with the learning curve of the given lines.
     */
    @Override
    public boolean prepareToRollDice(SchedulingRuleActionHandler srah, Identifier client, Integer steadyStateLine, Integer targetLine, Double learningRate) throws DomainException
    {
        // Both bounds are scaled with the same lines and learning rate, and the method reports
        // success in every case.
        _currMin = ProbabilityDistribution.getLineScaledValueInHours(_min, steadyStateLine, targetLine, learningRate);
        _currMax = ProbabilityDistribution.getLineScaledValueInHours(_max, steadyStateLine, targetLine, learningRate);
        return true;
    }

    @Override
    public String getErrorString()
    {
        return "Triangular distribution needs 0 <= min <= duration <= max";
    }

    /**
     * Primes the generator with the bounds and the basis duration as the mode. Fails when the
     * minimum is missing or the bounds do not surround the mode.
     */
    @Override
    public boolean primeBasisDuration(double basisDurationHours, boolean isForUiPreview)
    {
        super.primeBasisDuration(basisDurationHours, isForUiPreview);
        double mode = basisDurationHours;
        // Uses the raw bounds when prepareToRollDice has not run or a setter has cleared the
        // scaled value.
        Double min = _currMin != null ? _currMin : _min;
        Double max = _currMax != null ? _currMax : _max;
        if (min == null || min < 0)
        {
            return false;
        }
        // Mirrors a missing or negative max around the mode: min 6 with mode 10 gives max 14; when
        // the mode is not above min, no max is made and the check below fails.
        if ((max == null || max < 0) && mode > min)
        {
            max = mode + (mode - min);
        }
        // The bounds must surround the mode: min 6, mode 10, max 8 fails, and so does min 12 with
        // mode 10.
        if (max == null || min > mode || max < mode)
        {
            return false;
        }
        _parameters = new HashMap<String, Double>();
        _parameters.put(TriangularGenerator.MIN_PARAM, min);
        _parameters.put(TriangularGenerator.MODE_PARAM, mode);
        _parameters.put(TriangularGenerator.MAX_PARAM, max);
        // The result is the generator's own verdict on the three parameters.
        return getGenerator(false).primeParameters(_parameters);
    }

    @Override
    public ProbabilityGenerator getGenerator(boolean primeParameters)
    {
        if (_generator == null)
        {
            _generator = new TriangularGenerator();
        }
        // The generator is primed again only after primeBasisDuration has filled the map;
        // otherwise it is returned as it is.
        if (primeParameters && _parameters != null && !_parameters.isEmpty())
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
        // A missing or negative minimum gives the basis itself, and a minimum above the basis is
        // capped: min 12 with basis 10 returns 10.
        Double min = _currMin != null ? _currMin : _min;
        return min == null || min < 0 ? basisValue : Math.min(min, basisValue);
    }

    @Override
    public double getMax(double basisValue)
    {
        Double max = _currMax != null ? _currMax : _max;
        // A missing or negative max is mirrored through getMin: min 6 with basis 10 gives 14, and
        // no min gives 10.
        if (max == null || max < 0)
        {
            return basisValue + (basisValue - getMin(basisValue));
        }
        return Math.max(max, basisValue);
    }

    /**
     * Bounds are written as doubles, -1 standing for a missing bound.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // -1 stands for a missing bound, so a bound set to exactly -1 is read back as null.
        out.writeDouble(_min == null ? -1 : _min);
        out.writeDouble(_max == null ? -1 : _max);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // Reads in the write order, min then max.
        double min = in.readDouble();
        double max = in.readDouble();
        _min = min == -1 ? null : min;
        _max = max == -1 ? null : max;
    }

    @Override
    public String toString()
    {
        return "Triangular Distribution, min=" + _min + ", max=" + _max;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof TriangularDistribution))
        {
            return false;
        }
        TriangularDistribution other = (TriangularDistribution)obj;
        // Equality uses only the raw bounds, ignoring scaled bounds and the generator; hashCode
        // uses the same two fields.
        return Objects.equal(_min, other._min) && Objects.equal(_max, other._max);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(_min, _max);
    }
}
