package com.drarator.boeing.analysis.montecarlo.distributions;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.probability.ProbabilityGenerator;
import com.drarator.boeing.model.rules.UpdateDurationsBasedOnLearningCurve;

import java.io.Externalizable;
import java.util.ArrayList;
import java.util.List;

/**
 * Externalizable, so subclasses need a public no-arg constructor and must read fields in the order
 * they write them.
 */
public abstract class ProbabilityDistribution implements Externalizable
{
    private static final long serialVersionUID = 2687122499514935699L;
    
    /**
     * Transient, so it is zero after deserialization until primeBasisDuration runs again.
     */
    protected transient double _basisDurationHours; // set by primeBasisDuration
            
    public abstract ProbabilityDistribution createInstance();
    
    public abstract ProbabilityGenerator getGenerator(boolean primeParameters);
    
    public abstract String getDistributionName();
    
    /**
     * 
     * @return a list of parameters that can be set for this distribution in the GUI. 
     */
    public List<AttributeValue> getParameters()
    {
        return new ArrayList<>(0);
    }
    
    public void setParameters(List<AttributeValue> parameters)
    {   
    }
    
    public Double getParameter1()
    {
        return null;
    }
    
    public void setParameter1(Double param1)
    {   
    }
    
    public Double getParameter2()
    {
        return null;
    }
    
    public void setParameter2(Double param1)
    {   
    }
    
    public Double getParameter3()
    {
        return null;
    }
    
    public void setParameter3(Double param1)
    {   
    }
    
    public boolean prepareToRollDice(SchedulingRuleActionHandler srah, Identifier client, Integer steadyStateLine, Integer targetLine, Double learningRate) throws DomainException
    {
        return true;
    }
    
    public String getErrorString()
    {
        return null;
    }
    
    /**
     * Passes in a duration (in hours) to be used by child distribution when creating next duration roll
     * @param basisDurationHours the basis duration, in hours
     * @param isForUiPreview if this is being done for a UI preview instead of actual execution
     * @return true if things went ok, false if not (e.g., preset parameter values are incorrect)
     */
    public boolean primeBasisDuration(double basisDurationHours, boolean isForUiPreview)
    {
        _basisDurationHours = basisDurationHours;
        
        return true;
    }

    /**
     * @return a randomly-generated duration using the specified distribution
     */
    public double rollDice()
    {
       // The default roll returns the basis unchanged.
       return _basisDurationHours; // don't scale
    }
    
    public int rollDice(double[] results, long maxTimeMillis)
    {
        ProbabilityGenerator generator = getGenerator(true);
        return(generator.rollDice(results, maxTimeMillis));
    }

    /**
     * Minimum value you could expect to see from this distribution, if specific to a basis value
     */
    public double getMin(double basisValue)
    {
        return basisValue;
    }
    
    /**
     * Maximum value you could expect to see from this distribution, if specific to a basis value
     */
    public double getMax(double basisValue)
    {
        return basisValue;
    }
     
    /**
     * @return a list of the names of the parameter(s) defined by this distribution
     */
    public List<String> getParameterNames()
    {
        return new ArrayList<>(0);
    }
    
    public static Double getLineScaledValue(Double basisValue, Integer steadyStateLine, Integer targetLine, Double learningRate)
    {   
        if (basisValue == null || basisValue < 0)
        {
            return basisValue;
        }
        
        // apply learning curve to durations, if defined
        if (steadyStateLine == null || targetLine == null || learningRate == null || steadyStateLine == targetLine)
        {
            return basisValue;
        }
        
        // create a single-element array so we can pass it as an array to the learning curve
        // method without paying the overhead of having to convert it before and after
        double[] conversionArray = { basisValue.doubleValue() }; 
        UpdateDurationsBasedOnLearningCurve.applyLearningRate(steadyStateLine, targetLine, learningRate, conversionArray);
        return conversionArray[0];
    }
    
    /**
     * @return the basis value scaled with any learning curve, or null if the basis value is null
     */
    public static Double getLineScaledValueInHours(Double basisValue, Integer steadyStateLine, Integer targetLine, Double learningRate)
    {
        if (basisValue == null)
        {
            return null;
        }
        
        Double lnScaledVal = getLineScaledValue(basisValue, steadyStateLine, targetLine, learningRate);
        if (lnScaledVal == null) 
        {
            // Unreachable for a non-null basis, since getLineScaledValue returns null only when
            // its input is null.
            lnScaledVal = 0.0; 
        }
        
        return lnScaledVal;
    }

}
