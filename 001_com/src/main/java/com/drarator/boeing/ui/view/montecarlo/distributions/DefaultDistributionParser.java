/*
 * Converts probability distributions to and from display text such as "Name: p1=v1, p2=v2". format
 * writes the distribution name and, when there are parameters, each name-value pair after scaling
 * the value to view units. parse reverses this: it looks the name up in DistributionFactory,
 * creates a new instance and checks that the parsed names are exactly that distribution's
 * parameter names. The private verify methods turn each malformed case into a ParseException at
 * offset 0. convFactor is the hook for unit scaling; it returns 1 here, so values pass through
 * unchanged.
 */
package com.drarator.boeing.ui.view.montecarlo.distributions;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.boeing.analysis.montecarlo.distributions.DistributionFactory;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

public class DefaultDistributionParser extends StringParser<Object> {

	@Override
	public String format(Object val, StringParserContext context) {
		if(val == null) return "";
		StringBuilder sb = new StringBuilder();
		// Any non-null value that is not a ProbabilityDistribution fails this cast with a
		// ClassCastException.
		ProbabilityDistribution dist = (ProbabilityDistribution) val; 
		sb.append(dist.getDistributionName());
		List<AttributeValue> parameters = dist.getParameters();
		if(!parameters.isEmpty()){
			String paramsStr = Joiner.on(", ").join(
					Lists.transform(parameters, new Function<AttributeValue, String>(){
						@Override
						public String apply(AttributeValue param) {
							// Each parameter value is cast to Double. Example: with a factor of 1,
							// a parameter named mean with value 2.0 is written as "mean=2.0".
							return String.format("%s=%s", param.getName(), convertUnitsToView((Double) param.getValue()));
						}
					}));
			sb.append(String.format(": %s", paramsStr));
		}
		return sb.toString();
	}
	@Override
	public Object parse(String displayStr, StringParserContext context) throws ParseException {
		if(displayStr == null) displayStr = "";
		// Null or blank text parses to null, which mirrors format returning "" for null.
		if("".equals(displayStr.trim())) return null;
		// String.split drops trailing empty pieces, so "Name:" yields one piece. It is then
		// treated as having no parameter section.
		String[] splitStr = displayStr.split(":");
		verifySplitIsValid(splitStr);
		String distName = splitStr[0].trim();
		ProbabilityDistribution distBasis = DistributionFactory.getInstance().getDistributionByType(distName);
		// An unknown distribution name is reported as a ParseException.
		if(distBasis == null) throw new ParseException("Unknown distribution type: " + distName, 0);
		// Parameters are set on the instance that createInstance returns, not on the basis object
		// the factory handed back.
		ProbabilityDistribution pDist = distBasis.createInstance();
		if(!pDist.getParameterNames().isEmpty()){
			verifyHasParams(splitStr, distName);
			String paramsStr = splitStr[1];
			Map<String, Double> paramsMap = Maps.newHashMap();
			// Example: "Normal: mean=5, sd=2" gives the pairs "mean=5" and "sd=2". Only each
			// pair's ends are trimmed, so "mean =5" stores the key "mean " and fails the name
			// check.
			for(String paramStr : paramsStr.split(",")){
				paramStr = paramStr.trim();
				String[] nameValuePair = paramStr.split("=");
				verifyParamSplitIsValid(nameValuePair);
				// A repeated name overwrites the earlier value, so duplicates are not rejected on
				// their own.
				paramsMap.put(nameValuePair[0], convertUnitsToInternal(getParamValue(nameValuePair)));
			}
			// The check is set equality: every expected name must be present and no extra name is
			// allowed.
			verifyParamNamesMatch(pDist, paramsMap);
			List<AttributeValue> parsedParameters = Lists.newArrayList();
			// The list follows HashMap order, which is neither the typed order nor the order of
			// getParameterNames.
			for(Map.Entry<String, Double> mapEntry : paramsMap.entrySet()){
				parsedParameters.add(new AttributeValue(mapEntry.getKey(), mapEntry.getValue()));
			}
			pDist.setParameters(parsedParameters);
		} else {
			verifyHasNoParams(splitStr, distName);
		}
		return pDist;
	}
	
	private void verifySplitIsValid(String[] splitStr) throws ParseException{
		if(splitStr.length > 2){
			throw new ParseException("Invalid format for distribution", 0);
		}
	}
	
	private void verifyHasNoParams(String[] splitStr, String distName) throws ParseException{
		if(splitStr.length > 1){
			throw new ParseException(distName + " distribution has no parameters", 0);
		}
	}
	
	private void verifyHasParams(String[] splitStr, String distName) throws ParseException{
		if(splitStr.length == 1){
			throw new ParseException(distName + " distribution has parameters", 0);
		}
	}

	private void verifyParamSplitIsValid(String[] nameValuePair) throws ParseException{
		if(nameValuePair.length != 2){
			throw new ParseException("Invalid format for distribution", 0);
		}
	}
	
	/**
	 * Values that cannot be parsed, or are negative, are rejected unless the parameter is named
	 * "threshold". An unparseable threshold returns null, and convertUnitsToInternal passes that
	 * null into the map.
	 */
	private Double getParamValue(String[] nameValuePair) throws ParseException{
		Double value = null;
		try{
			value = Double.parseDouble(nameValuePair[1]);
		} catch(NumberFormatException ignore){}
		if(value == null || value < 0){
			if(!"threshold".equals(nameValuePair[0])){
				throw new ParseException("Parameter values other than threshold must be a non-negative number", 0);
			}
		}
		return value;
	}
	
	private void verifyParamNamesMatch(ProbabilityDistribution pDist, Map<String, Double> paramsMap) throws ParseException{
		if(!paramsMap.keySet().equals(Sets.newHashSet(pDist.getParameterNames()))) {
			throw new ParseException("The distribution parameters are incorrect", 0);
		}
	}
	
	@Override
	public String getExpectation(StringParserContext context) {
		List<String> sampleDistributions = Lists.newArrayList();
		for(String distName : DistributionFactory.getInstance().getDistributionOptions()) {
			ProbabilityDistribution distBasis = DistributionFactory.getInstance().getDistributionByType(distName);
			if(!distBasis.getParameterNames().isEmpty()){
				List<String> sampleNameValuePairs = Lists.newArrayList();
				int paramIndex = 0;
				for(String paramName : distBasis.getParameterNames()) {
					sampleNameValuePairs.add(String.format("%s=%s", paramName, Double.valueOf(paramIndex++)));
				}
				String sampleNameValuePairsStr = Joiner.on(", ").join(sampleNameValuePairs);
				sampleDistributions.add(String.format("%s: %s", distName, sampleNameValuePairsStr));
			} else {
				sampleDistributions.add(distName);
			}
		}
		sampleDistributions = Lists.transform(sampleDistributions, new Function<String, String>(){
			@Override
			public String apply(String sampleDistribution) {
				return "&nbsp;&nbsp;" + sampleDistribution;
			}
		});
		String sampleDistributionsStr = Joiner.on("<br>").join(sampleDistributions);
		return "A duration distribution type followed by name-value pairs for each of the distribution's parameters, e.g.<br><br>" + sampleDistributionsStr;
	}
	
	/**
	 * View value = internal value × convFactor, and convertUnitsToInternal divides by the same
	 * factor. Example: with a factor of 24, an internal 2 is shown as 48.
	 */
	protected Double convertUnitsToView(Double inVal){
		if(inVal == null) return null;
		return inVal * convFactor();
	}

	protected Double convertUnitsToInternal(Double inVal){
		if(inVal == null) return null;
		return inVal / convFactor();
	}

	protected double convFactor(){
		return 1;
	}

}
