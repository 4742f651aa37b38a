/*
 * Maps distribution names to StringParsers. getParserForDistribution returns the registered
 * parser, or _defaultParser when none is registered; that field is null here, so unregistered
 * names yield null. Registering the same name again replaces the earlier parser.
 */
package com.drarator.boeing.ui.view.montecarlo.distributions;

import com.drarator.aurora.ui.logic.stringparser.StringParser;

import java.util.HashMap;
import java.util.Map;

public class ParserDistributionFactory {

	protected static ParserDistributionFactory _instance;

	protected Map<String, StringParser<?>> _distributionToParser = new HashMap<String, StringParser<?>>();
	protected StringParser<?> _defaultParser = null;

	
	/**
	 * getInstance is an instance method, so an existing factory object is needed to reach the
	 * lazily created shared instance.
	 */
	public ParserDistributionFactory getInstance() {
		if (_instance == null){
			_instance = new ParserDistributionFactory();
		}
		return _instance;
	}
	
	public void registerDistributionParser(String distName, StringParser<?> parser){
		_distributionToParser.put(distName, parser);
	}
	
	public StringParser<?> getParserForDistribution(String distName){
		StringParser<?> parser = _distributionToParser.get(distName);
		if(parser == null) return _defaultParser;
		return parser;
	}
	
}
