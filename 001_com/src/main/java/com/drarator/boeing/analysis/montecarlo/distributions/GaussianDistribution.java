/*
 * Models a normal spread of durations around a basis, with one parameter, the standard deviation.
 * prepareToRollDice scales the deviation by the learning curve into _currStdDev,
 * primeBasisDuration loads the basis as the mean together with that deviation into the generator,
 * and rollDice then draws from it. The generator is static and shared by every instance, so each
 * instance must prime it just before rolling; a roll made after another instance primed it uses
 * that instance's parameters. Only _stdDev is serialized.
 */
package com.drarator.boeing.analysis.montecarlo.distributions;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.probability.GaussianGenerator;
import com.drarator.aurora.util.probability.ProbabilityGenerator;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GaussianDistribution extends ProbabilityDistribution implements Cloneable
{
    private static final long serialVersionUID = 369636083558668255L;
    public static final String NAME = "Gaussian";
    private static final String STANDARD_DEVIATION_PARAM_NAME = "stdDev";
    private static final List<String> PARAM_NAMES = Lists.newArrayList(STANDARD_DEVIATION_PARAM_NAME);
    
    /**
     * Shared across instances; whichever instance primed it last decides the mean and deviation of
     * the next roll.
     */
    protected static GaussianGenerator _generator = new GaussianGenerator();
    
    protected double _stdDev;
    
    protected transient Double _currMean;
    /**
     * Null until prepareToRollDice or primeBasisDuration sets it, and reset to null by
     * setStandardDeviation when the value changes, so the next priming falls back to the new
     * _stdDev.
     */
    protected transient Double _currStdDev; // includes LC if applicable
    protected transient Map<String, Double> _parameters;

    @Override
    public String getDistributionName()
    {
        return NAME;
    }
    
    public double getStandardDeviation()
    {
        return _stdDev; 
    }
    
    public void setStandardDeviation(double stdDev)
    {
        // Only a real change clears the scaled copy, so setting the same value keeps a
        // learning-curve result.
        if (_stdDev != stdDev)
        {
            _currStdDev = null;
        }
        _stdDev = stdDev;
    }
    
    @Override
    public Double getParameter1()
    {
        return getStandardDeviation();
    }
    
    @Override
    public void setParameter1(Double param1)
    {
        // A null parameter becomes a deviation of 0.
        if (param1 == null) param1 = 0.0;
        setStandardDeviation(param1);
    }
    
    @Override
    public double getMin(double basisValue)
    {
        // The standard deviation is divided by 24 here while the basis is not, so for example
        // basis 5 with stdDev 24 gives min 2 and max 8. The unscaled deviation is used if
        // _currStdDev has not been set yet.
        double stdDev = (_currStdDev != null) ? _currStdDev : _stdDev;
        double min = basisValue - 3 * (stdDev/24.0); // 3 sigma
        
        if (min < 0)
        {
            return 0;
        }
        
        return min;
    }

    @Override
    public double getMax(double basisValue)
    {
        double stdDev = (_currStdDev != null) ? _currStdDev : _stdDev;
        double max = basisValue + 3 * (stdDev/24.0); // 3 sigma
        
        return max;
    }
    
    @Override
    public GaussianDistribution createInstance()
    {
        return new GaussianDistribution();
    }
    
    @Override
    public GaussianDistribution clone()
    {
        GaussianDistribution copy = createInstance();
        // Only the configured deviation is copied; in the copy the transient scaled values and
        // parameters start out unset.
        copy._stdDev = _stdDev;
        return copy;
    }

    @Override
    public List<String> getParameterNames()
    {
        return PARAM_NAMES;
    }

    @Override
    public List<AttributeValue> getParameters()
    {
        return Lists.newArrayList(new AttributeValue(STANDARD_DEVIATION_PARAM_NAME, _stdDev));
    }

    @Override
    public void setParameters(List<AttributeValue> parameters)
    {
        for (AttributeValue param : parameters)
        {
            // Values under other names are ignored; a value that is not a Double throws
            // ClassCastException.
            if (STANDARD_DEVIATION_PARAM_NAME.equals(param.getName()))
            {
                setStandardDeviation((Double)param.getValue());
            }
        }
    }
    
    
    @Override
    public boolean prepareToRollDice(SchedulingRuleActionHandler srah, Identifier client, Integer steadyStateLine, Integer targetLine, Double learningRate) throws DomainException
    {
        Double currDur = (Double)srah.getPropertyValueSingle(client, "days duration");
        // A missing or negative duration leaves the earlier scaled deviation in place and still
        // reports success.
        if (currDur == null || currDur < 0)
        {
            return true;
        }
        
        _currMean = currDur;
        // Negative deviations pass through the scaling unchanged, so a stdDev of -2 stays -2 and
        // the method returns false; without a full set of learning-curve arguments the result
        // equals _stdDev.
        _currStdDev = ProbabilityDistribution.getLineScaledValueInHours(_stdDev, steadyStateLine,targetLine,learningRate);
        if (_currStdDev < 0)
        {
            return false;
        }
        
        return true;
    }

    @Override
    public String getErrorString()
    {
        // The only failures reported by prepareToRollDice and primeBasisDuration are negative
        // deviations, so one fixed message serves both.
        return "Standard deviation is less than 0";
    }

    @Override
    public boolean primeBasisDuration(double basisDurationHours, boolean isForUiPreview)
    {
        if (_currStdDev == null) // in case this is the first time we've run this
        {
            _currStdDev = _stdDev;
        }
        
        // A fresh map each time, which getGenerator(true) later primes the shared generator with
        // again.
        _parameters = new HashMap<String, Double>();
        _parameters.put("mean", basisDurationHours);
        _parameters.put("standard deviation", _currStdDev);
        
        super.primeBasisDuration(basisDurationHours, isForUiPreview);
        
        _generator.primeParameters(_parameters);
        
        // Validity is judged on the unscaled _stdDev, while the generator was primed with
        // _currStdDev.
        if (_stdDev >= 0)
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public ProbabilityGenerator getGenerator(boolean primeParameters)
    {
        // _parameters is null until primeBasisDuration has run once on this instance.
        if (primeParameters)
        {
            _generator.primeParameters(_parameters);
        }
        return _generator;
    }
    
    @Override
    public double rollDice()
    {
        // Draws with whatever parameters the shared generator last received; nothing is primed
        // here.
        double generatedVal = _generator.rollDice();
        return generatedVal;
    }
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Only the configured deviation is written; readExternal reads back the same single
        // double.
        out.writeDouble(_stdDev);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        try
        {
            _stdDev = in.readDouble();
        }
        catch(Exception e)
        {
            // a missing or unreadable value leaves the current standard deviation unchanged
        }
    }
    
    @Override
    public String toString()
    {
        return "Gaussian Distribution, std dev=" + _stdDev;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (! (obj instanceof GaussianDistribution) )
        {
            return false;
        }
        
        GaussianDistribution other = (GaussianDistribution)obj;
        // Boxes both values, so Double.equals applies: NaN equals NaN, and 0.0 differs from -0.0.
        return Objects.equal(_stdDev, other._stdDev);
    }

}
