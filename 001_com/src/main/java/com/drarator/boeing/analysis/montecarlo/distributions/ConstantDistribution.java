/*
 * Returns the basis duration unchanged on every roll, acting as its own generator, so getGenerator
 * hands back this object and priming ignores all parameters.
 */
package com.drarator.boeing.analysis.montecarlo.distributions;

import com.drarator.aurora.util.probability.ProbabilityGenerator;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

public class ConstantDistribution extends ProbabilityDistribution implements ProbabilityGenerator
{
    private static final long serialVersionUID = 369636083558668255L;
    public static final String NAME = "Constant";

    @Override
    public String getDistributionName()
    {
        return NAME;
    }
    
    @Override
    public ConstantDistribution createInstance()
    {
        return new ConstantDistribution();
    }

    @Override
    public boolean primeParameters(Map<String, Double> parameters)
    {
        return true;
    }

    @Override
    public ProbabilityGenerator getGenerator(boolean primeParameters)
    {
        return this;
    }

    @Override
    public double rollDice()
    {
        return _basisDurationHours;
    }

    /**
     * Holds no state, so nothing is written or read.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
    }
    
    /**
     * Any two instances are equal, since none holds a value.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof ConstantDistribution)
        {
            return true;
        }
        
        return false;
    }

}
