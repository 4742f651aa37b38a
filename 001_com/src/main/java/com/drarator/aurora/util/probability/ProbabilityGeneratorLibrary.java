/*
 * Holds one shared, lazily built registry that maps display names to generator instances, eight in
 * all, and hands them out by name. Each name maps to a single object, so parameters primed on a
 * generator fetched here are seen by every later caller that fetches the same name.
 */
package com.drarator.aurora.util.probability;

import java.util.HashMap;
import java.util.Map;

public class ProbabilityGeneratorLibrary {
	
	static ProbabilityGeneratorLibrary _instance = null;
	
	Map<String, ProbabilityGenerator> _generators;
	
	public static ProbabilityGeneratorLibrary getInstance() {
		// Only the first call builds and fills the map; later calls return that same instance.
		if (_instance == null) {
			_instance = new ProbabilityGeneratorLibrary();
			_instance._generators.put("LogNormal", new ProbabilityGenerator_LogNormal());
			_instance._generators.put("LogLogistic-LocationScale", new ProbabilityGenerator_LogLogistic());
			_instance._generators.put("LogLogistic-ShapeScale", new ProbabilityGenerator_LogLogisticShapeScale());
			_instance._generators.put("Exponential", new ProbabilityGenerator_Exponential());
			_instance._generators.put("Weibull", new ProbabilityGenerator_Weibull());
			_instance._generators.put("Poisson", new ProbabilityGenerator_Poisson());
			_instance._generators.put("Gamma", new ProbabilityGenerator_Gamma());
			_instance._generators.put("Uniform", new ProbabilityGenerator_UniformMinMax());
		}
		return _instance;
	}
	
	/**
	 * A library made directly with this constructor starts empty; only getInstance registers
	 * generators.
	 */
	public ProbabilityGeneratorLibrary() {
		_generators = new HashMap<>();
	}
	
	public ProbabilityGenerator getGenerator(String generatorName) {
		// Returns null for a name that was never registered.
		return _generators.get(generatorName);
	}

}
