/*
 * Adapts a distribution whose parameters are defined in configuration rather than in code. A
 * ProbabilityDistributionDefinition supplies the ordered parameter names and their defaults,
 * _paramValues holds the values the user set, and a generator is looked up by name from
 * ProbabilityGeneratorLibrary. Callers run prepareToRollDice and then primeBasisDuration, which
 * together resolve every parameter into the transient _parameters map that is handed to the
 * generator. When the library has no generator for the name, both rollDice methods return the
 * basis duration unchanged. Only the name and the set values are serialized; the definition and
 * generator are looked up again on first use.
 */
package com.drarator.boeing.analysis.montecarlo.distributions;

import com.google.common.base.Objects;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.probability.ProbabilityGenerator;
import com.drarator.aurora.util.probability.ProbabilityGeneratorLibrary;
import com.drarator.aurora.util.probability.ProbabilityGenerator_Abstract;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A probability distribution that is configured dynamically in a config file
 *
 */
public class ConfiguredProbabilityDistribution extends ProbabilityDistribution implements Cloneable
{
    private static final long serialVersionUID = 369636083558668252L;

    /**
     * Name used to find both the definition in DistributionFactory and the generator in
     * ProbabilityGeneratorLibrary.
     */
    protected String                _name;
    protected ProbabilityDistributionDefinition _distributionDefinition;
    /**
     * Values the user set, keyed by parameter name; a name absent here falls back to the
     * definition's default in getParameterValue.
     */
    protected Map<String,Double>    _paramValues                     = new HashMap<String,Double>();
    /**
     * Fetched lazily by getGenerator and left null when the library knows no generator for _name.
     */
    protected ProbabilityGenerator  _generator;

    /**
     * Leaves name and definition null; Externalizable deserialization needs this public no-arg
     * constructor, after which readExternal fills in the name and values.
     */
    public ConfiguredProbabilityDistribution()
    {
        
    }
    
    public ConfiguredProbabilityDistribution(ProbabilityDistributionDefinition definition)
    {
        _name = definition.getDistributionName();
        _distributionDefinition = definition;
    }

    @Override
    public String getDistributionName()
    {
        return _name;
    }

    public ProbabilityDistributionDefinition getDistributionDefinition()
    {
        // After readExternal only _name is known, so the definition is fetched from the factory
        // singleton on first use; it stays null if the factory has no configured definition of
        // that name.
        if (_distributionDefinition == null)
        {
            _distributionDefinition = DistributionFactory.getInstance().getDistribution(_name);
        }
        return _distributionDefinition;
    }

    @Override
    public ConfiguredProbabilityDistribution createInstance()
    {
        ConfiguredProbabilityDistribution copy = new ConfiguredProbabilityDistribution(getDistributionDefinition());
        return copy;
    }

    @Override
    public ConfiguredProbabilityDistribution clone()
    {
        // Shares the definition but gives the copy its own map, so later setParam calls on either
        // object do not affect the other; the generator and the primed _parameters are not copied.
        ConfiguredProbabilityDistribution copy = createInstance();
        copy._name = _name;
        copy._distributionDefinition = _distributionDefinition;
        copy._paramValues = new HashMap<>(_paramValues);
        return copy;
    }
    
    @Override
    public double getMin(double basisValue)
    {
        return 0;
    }
    
    @Override
    public double getMax(double basisValue)
    {
        // Example: a basis of 8 gives a range of 0 to 80.
        return basisValue * 10; 
    }

    @Override
    public Double getParameter1()
    {
        // The 1-based slot follows the definition's parameter order, so getParameter1 reads the
        // first parameter the definition lists.
        return getParamValueForIndex(1,false);
    }
    
    @Override
    public void setParameter1(Double param1)
    {
        setParamValueForIndex(1,false,param1);
    }

    @Override
    public Double getParameter2()
    {
        return getParamValueForIndex(2,false);
    }
    
    @Override
    public void setParameter2(Double param1)
    {
        setParamValueForIndex(2,false,param1);
    }

    @Override
    public Double getParameter3()
    {
        return getParamValueForIndex(3,false);
    }
    
    @Override
    public void setParameter3(Double param1)
    {
        setParamValueForIndex(3,false,param1);
    }
    
    private Double getParamValueForIndex(int index, boolean is0Basis)
    {
        String paramName = getParamForIndex(index,is0Basis);
        if (paramName == null)
        {
            return null;
        }
        
        return _paramValues.get(paramName);
    }

    private void setParamValueForIndex(int index, boolean is0Basis, Double value)
    {
        String paramName = getParamForIndex(index,is0Basis);
        if (paramName == null)
        {
            return;
        }
        
        _paramValues.put(paramName, value);
    }

    /**
     * Converts to a 0-based position when is0Basis is false, so index 2 becomes 1, the second
     * parameter; a null result means the definition has no parameter there, which makes the getter
     * return null and the setter do nothing.
     */
    private String getParamForIndex(int index, boolean is0Basis)
    {
        if (! is0Basis)
        {
            index--;
        }
        
        ProbabilityDistributionDefinition.ParameterInfo paramInfo = getDistributionDefinition().getParamAt(index);
        if (paramInfo == null)
        {
            return null;
        }
        
        return paramInfo.getParamName();
    }

    @Override
    public List<String> getParameterNames()
    {
        return getDistributionDefinition().getOrderedParams();
    }

    @Override
    public List<AttributeValue> getParameters()
    {
        // Left null, so a parameter with no set value whose default is the active duration is
        // listed with a null value.
        Double basisDurationHours = null; // only used for default values that specify to use active duration
        List<String> paramNames = getParameterNames();
        List<AttributeValue> parameters = new ArrayList<>(paramNames.size());
        for (String param : paramNames)
        {
            Double value = getParameterValue(param,basisDurationHours);
            parameters.add(new AttributeValue(param,value));
        }
        
        return parameters;
    }

    @Override
    public void setParameters(List<AttributeValue> parameters)
    {
        for (AttributeValue param : parameters)
        {
            // Keys by attribute name without checking that the name belongs to the definition; a
            // value that is not a Double throws ClassCastException on the cast.
            _paramValues.put(param.getAttribute(),  (Double) param.getValue());
        }
    }
    
    public Double getParam(String paramName)
    {
        return _paramValues.get(paramName);
    }
    
    public void setParam(String paramName, Double value)
    {
        _paramValues.put(paramName, value);
    }

    /**
     * Ignores the learning-curve arguments, copies the set values into _parameters as a fresh
     * snapshot and always returns true; primeBasisDuration then fills in the unset parameters.
     */
    @Override
    public boolean prepareToRollDice(SchedulingRuleActionHandler srah, Identifier client, Integer steadyStateLine, Integer targetLine, Double learningRate) throws DomainException
    {
        // TODO: support for learning curves in configured param values?
        _parameters = new HashMap<String, Double>(_paramValues);
        
        return true;
    }

    @Override
    public String getErrorString()
    {
        // Only generators derived from ProbabilityGenerator_Abstract carry a message; any other
        // generator, or none, yields null.
        return _generator instanceof ProbabilityGenerator_Abstract ? ((ProbabilityGenerator_Abstract)_generator).getErrorMsg() : null;
    }
    
    @Override
    public boolean primeBasisDuration(double basisDurationHours, boolean isForUiPreview)
    {
        // Resolves every parameter the definition lists, so unset ones get their defaults; for
        // example, with no set value and an active-duration default, a basis of 12.5 puts 12.5
        // into _parameters.
        for (String paramName : getDistributionDefinition().getOrderedParams())
        {
            Double value = getParameterValue(paramName, basisDurationHours);
            _parameters.put(paramName, value);
        }
        
        // Passed to the generator alongside the real parameters, as 1.0 for a preview and 0.0
        // otherwise.
        _parameters.put("for UI preview", isForUiPreview ? 1.0 : 0.0);
        
        // Runs before the null-generator return, so rollDice can still fall back to
        // _basisDurationHours.
        super.primeBasisDuration(basisDurationHours, isForUiPreview);       
        ProbabilityGenerator generator = getGenerator(false);
        // As in rollDice, a user-defined distribution has no generator, so there is nothing to prime.
        if (generator == null)
        {
            return true;
        }
        // The generator's verdict on the resolved parameters becomes the result of this priming.
        boolean paramsValid = generator.primeParameters(_parameters);
        return paramsValid;
    }

    protected Double getParameterValue(String paramName, Double basisDurationHours)
    {
        // A set value always wins, even when the definition's default is the active duration.
        Double configuredValue = _paramValues.get(paramName);
        if (configuredValue != null)
        {
            return configuredValue;
        }
        
        ProbabilityDistributionDefinition.ParameterInfo parameter = _distributionDefinition.getParameter(paramName);
        ProbabilityDistributionDefinition.DefaultParameterValue defaultValue = parameter.getDefaultValue();
        // Active-duration defaults take the basis passed in, which may be null as in
        // getParameters; all other defaults come from the definition.
        if (defaultValue instanceof ProbabilityDistributionDefinition.DefaultParameterValue_ActiveDuration)
        {
            return basisDurationHours;
        }
        else
        {
            return defaultValue.getDefaultValue();  // TODO: scale for LN
        }
    }

    @Override
    public ProbabilityGenerator getGenerator(boolean primeParameters)
    {
        // Looked up until found; a null result is retried on each later call because the field
        // stays null.
        if (_generator == null)
        {
            _generator = ProbabilityGeneratorLibrary.getInstance().getGenerator(_name);
        }
        
        // Primes with whatever _parameters holds from the last prepareToRollDice or
        // primeBasisDuration call.
        if (primeParameters && _generator != null)
        {
            _generator.primeParameters(_parameters);
        }
        
        return _generator;
    }

    @Override
    public int rollDice(double[] results, long maxTimeMillis)
    {
        ProbabilityGenerator generator = getGenerator(true);
        
        // if generator is null, this is a user-defined distribution, and there's no Java code 
        // to run as a dice roller, so just return the active duration
        if (generator == null)
        {
            // Only results[0] is written and 1 is returned, so the caller sees a single value.
            results[0] = _basisDurationHours;
            return 1;
        }
        
        // The base method fetches the generator again with priming and fills the array through it.
        return super.rollDice(results, maxTimeMillis);
    }

    @Override
    public double rollDice()
    {
        ProbabilityGenerator generator = getGenerator(false);
        
        // if generator is null, this is a user-defined distribution, and there's no Java code 
        // to run as a dice roller, so just return the active duration
        if (generator == null)
        {
            return _basisDurationHours;
        }
        
        // Primed on every roll because getGenerator(false) skips priming.
        generator.primeParameters(_parameters);
        double generatedVal = generator.rollDice();
        
        if (generatedVal < 0) // don't want negative days durations 
        {
            return 0;
        }
        
        return generatedVal;
    }
    
    /**
     * Transient and replaced by prepareToRollDice; the initializer also runs on deserialization
     * because Externalizable uses the no-arg constructor, so the map starts empty rather than
     * null.
     */
    protected transient Map<String,Double> _parameters = new HashMap<String, Double>();
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // The order here must match readExternal: the name first, then the value map.
        out.writeObject(_name);
        out.writeObject(_paramValues);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        _name = (String)in.readObject();
        // Anything other than a HashMap in this position of the stream throws ClassCastException.
        _paramValues = (HashMap)in.readObject();
    }
    
    @Override
    public String toString()
    {
        return _name;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (! (obj instanceof ConfiguredProbabilityDistribution) )
        {
            return false;
        }
        
        ConfiguredProbabilityDistribution other = (ConfiguredProbabilityDistribution)obj;
        if (! Objects.equal(_name, other._name))
        {
            return false;
        }
        
        // Only parameters listed by this object's definition are compared, so extra entries in
        // either map do not affect equality, and an unset value equals only another unset value.
        for (String param : getParameterNames())
        {
            Double thisVal = _paramValues.get(param);
            Double otherVal = other._paramValues.get(param);
            if (! Objects.equal(thisVal, otherVal) )
            {
                return false;
            }
        }
        
        return true;
    }
    

}
