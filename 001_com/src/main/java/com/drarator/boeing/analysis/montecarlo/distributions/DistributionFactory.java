/*
 * Keeps the registry of distributions: built-in prototypes by name, plus definitions read from a
 * configuration file or replaced by a server message. getInstance lazily creates a singleton
 * holding the Constant, Gaussian and Triangular prototypes, and initDistributionFactory then loads
 * the file into it. getDistributionByType hands out the registered prototype itself for built-in
 * names and a new ConfiguredProbabilityDistribution for configured ones. The configured map keeps
 * insertion order, so definitions stay in file order.
 */
package com.drarator.boeing.analysis.montecarlo.distributions;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and registers distributions by type.
 */
public class DistributionFactory
{
    public static String DISTRIBUTION_CONFIG_FILE = "probability_distributions.txt";
    
    public static final String FORWARD_DURATION_DIST_FROM_SERVER_MSG = "ForwardDurationDistFromServerMsg";
    public static final String CONFIGURED_DIST_PARAM = "configured distributions";
    
    protected static DistributionFactory                     _instance;
    /**
     * Built-in prototypes keyed by getDistributionName; a name here shadows a configured
     * definition of the same name in getDistributionByType.
     */
    protected Map<String, ProbabilityDistribution>           _distributionsByType             = new HashMap<String, ProbabilityDistribution>();

    /**
     * Sorted names cached by the first getDistributionOptions call.
     */
    protected String[]                                       _distributionNames;
    protected Map<String, ProbabilityDistributionDefinition> _configuredDistributions         = new LinkedHashMap<String, ProbabilityDistributionDefinition>();

    /**
     * Returns the singleton instance, creating it with only the default distributions registered
     */
    public static DistributionFactory getInstance()
    {
        if (_instance == null)
        {
            _instance = new DistributionFactory();
        }
        
        return _instance;
    }
    
    public void subscribe()
    {
        // The handler swaps in the message's map as a whole rather than merging it, so definitions
        // loaded from file are replaced; returning true marks the message as processed.
        GuiFacade.getDispatcher().subscribeToMessage(FORWARD_DURATION_DIST_FROM_SERVER_MSG, msg->
        {
            _configuredDistributions = (Map) msg.getField(CONFIGURED_DIST_PARAM);
            
            return true; // mark msg as processed
        });      
    }

    /**
     * Read probability distributions from file
     */
    public static void initDistributionFactory(ConfigObject config)
    {
        DistributionFactory instance = DistributionFactory.getInstance();
        instance.loadConfiguredDistributions(config);
    }

    /**
     * Create a new factory, and register the default sample distributions
     */
    public DistributionFactory()
    {
        ConstantDistribution constantDistribution = new ConstantDistribution();
        _distributionsByType.put(constantDistribution.getDistributionName(), constantDistribution);
        
        GaussianDistribution gaussianDistribution = new GaussianDistribution();
        _distributionsByType.put(gaussianDistribution.getDistributionName(), gaussianDistribution);
        
        TriangularDistribution triangularDist = new TriangularDistribution();
        _distributionsByType.put(triangularDist.getDistributionName(), triangularDist);
    }
    
    public ProbabilityDistribution getDistributionByType(String type)
    {
        ProbabilityDistribution distribution = _distributionsByType.get(type);
        // Built-in names return the shared prototype, not a copy, so setting parameters on it
        // changes what every later caller receives; createInstance gives a separate object.
        if (distribution != null)
        {
            return distribution;
        }
        
        ProbabilityDistributionDefinition distributionDefinition = _configuredDistributions.get(type);
        if (distributionDefinition == null)
        {
            return null;
        }
        
        // A new object per call that shares the definition; unknown names have already returned
        // null.
        return new ConfiguredProbabilityDistribution(distributionDefinition);   
    }
    
    /**
     * @return a mapping of distributions by name. Only configured distributions are included, as the factory is assumed to 
     * have a handle on any hard-coded distributions known by the application. To get a list of all supported distributions,
     * use {@link #getDistributionOptions()}
     */
    public Map<String, ProbabilityDistributionDefinition> getConfiguredDistributions()
    {
        // Returns the live map, so changes made through it show in the factory.
        return _configuredDistributions;
    }
    
    public ProbabilityDistributionDefinition getDistribution(String name)
    {
        return _configuredDistributions.get(name);
    }

    /**
     * @return list of all distributions registered with the factory
     */
    public String[] getDistributionOptions()
    {
        // Once computed, the array is returned as is, so it reflects only what was registered and
        // configured at the first call; a name that is both built in and configured appears twice.
        if (_distributionNames != null)
        {
            return _distributionNames;
        }
        
        List<String> distNames = new ArrayList<>(_distributionsByType.keySet());
        distNames.addAll(_configuredDistributions.keySet());
        Collections.sort(distNames);
        
        _distributionNames = distNames.toArray(new String[distNames.size()]);
        
        return _distributionNames;
    }

    /**
     * Registers the distribution under its name
     */
    public void registerDistribution(ProbabilityDistribution sampleDistribution)
    {
        // Replaces any prototype registered under the same name.
        _distributionsByType.put(sampleDistribution.getDistributionName(), sampleDistribution);
    }
    
    /**
     * Loads probability distributions from file
     */
    public void loadConfiguredDistributions(ConfigObject config)
    {
        String configFolder = config.getFullPath("RuntimeConfigDir"); 
        
        // Example: a RuntimeConfigDir of cfg gives
        // cfg//distributions//probability_distributions.txt; with none set, the path starts from
        // the current directory.
        String distributionConfig = (configFolder == null ? "." : configFolder) + "//distributions//" + DISTRIBUTION_CONFIG_FILE;
        
        List<String> rawConfigurations = AuroraUtil.readFromFile(distributionConfig);
        // A null read leaves any existing configured distributions untouched.
        if (rawConfigurations == null)
        {
            return;
        }
        
        // 1 -- partition the raw lines by distribution  
        Map<String,List<String>> definitionsByDistributionRaw = new LinkedHashMap<>();
        List<String> currDistributionRaw = null;
        for (String line : rawConfigurations)
        {
            // Only lines that begin exactly with # count as comments; a # after leading spaces
            // does not.
            if (line.startsWith("#") || line.isBlank())
            {
                continue;
            }
            
            // Any line starting with Name opens a new group, named by the trimmed text between the
            // first and second '='; a line with no '=' throws on split[1]. A repeated name
            // replaces the earlier group's lines but keeps that name's original position in the
            // map.
            if (line.startsWith("Name"))
            {
                currDistributionRaw = new ArrayList<>();
                String[] split = line.split("=");
                String name = split[1].trim();
                definitionsByDistributionRaw.put(name, currDistributionRaw);
            }
            else if (currDistributionRaw != null)
            {
                currDistributionRaw.add(line);
            }
            else
            {
                // Lines before the first Name line are printed as a warning and dropped.
                System.out.println("WARNING: distribution definitions should start with Name= as the first parameter. Got line");
                System.out.println(line);
                System.out.println("Data will not be processed");
            }
        }
        
        // 2 -- now build each distribution definition from its collected lines
        for (String distributionName : definitionsByDistributionRaw.keySet())
        {
            List<String> rawDefinitions = definitionsByDistributionRaw.get(distributionName);
            
            ProbabilityDistributionDefinition definition = new ProbabilityDistributionDefinition(distributionName);
            
            definition.processConfigurations(rawDefinitions);
            
            // Keyed by the definition's own name and merged into the existing map, overwriting any
            // definition with that name.
            _configuredDistributions.put(definition.getDistributionName(), definition);
        }
    }
}
