/*
 * Lazily builds one shared factory that maps distribution names to widget instances. getInstance
 * registers the three built-in widgets first and then one ConfiguredDistributionWidget for each
 * definition from DistributionFactory; because the map put overwrites, a configured name equal to
 * a built-in replaces it. Each name holds a single widget instance, so every lookup for that name
 * returns the same object.
 */
package com.drarator.boeing.ui.view.montecarlo.distributions;

import com.drarator.boeing.analysis.montecarlo.distributions.DistributionFactory;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistributionDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * Very simple model-view mapping - simply maps "model name" strings to widgets.
 */
public class WidgetDistributionFactory {
	
	protected static WidgetDistributionFactory _instance;
	
	public static WidgetDistributionFactory getInstance() {
		// Registration happens only on the first call; definitions configured after that are not
		// picked up.
		if (_instance == null) {
			_instance = new WidgetDistributionFactory();
			_instance.registerDistributionWidget("Gaussian", new GaussianDistributionWidget());
			_instance.registerDistributionWidget("Triangular", new TriangularDistributionWidget());
			_instance.registerDistributionWidget("Constant", new NoParamDistributionWidget("Constant"));
			
			// now register configured distributions
			Map<String, ProbabilityDistributionDefinition> configuredDistributions = DistributionFactory.getInstance().getConfiguredDistributions();
			for (String name : configuredDistributions.keySet()) {
				ProbabilityDistributionDefinition distDef = configuredDistributions.get(name);
				_instance.registerDistributionWidget(name, new ConfiguredDistributionWidget(distDef));
			}
		}
		
		return _instance;
	}
	
	protected Map<String,HelperDistributionWidget> _distributionToWidget = new HashMap<String, HelperDistributionWidget>();
	protected HelperDistributionWidget _defaultWidget = null;
	
	public void registerDistributionWidget(String distName, HelperDistributionWidget widget) {
		_distributionToWidget.put(distName, widget);
	}
	
	public HelperDistributionWidget getWidgetForDistribution(String distName) {
		// "Constant" always yields null, even though a widget is registered under that name.
		if ("Constant".equals(distName)) return null;
		
		HelperDistributionWidget widget = _distributionToWidget.get(distName);
		if (widget == null) {
			// Unknown names fall back to _defaultWidget, which starts as null.
			return _defaultWidget;
		}
		
		return widget;
	}
}
