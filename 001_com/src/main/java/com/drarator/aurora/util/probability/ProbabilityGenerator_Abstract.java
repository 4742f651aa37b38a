package com.drarator.aurora.util.probability;

import java.util.Map;

public abstract class ProbabilityGenerator_Abstract implements ProbabilityGenerator {
	protected abstract String[] getRequiredParameters();       // these are the parameters this distribution requires
	
	protected transient String _errorMsg;
	
	protected boolean checkParameterValidity(Map<String, Double> params) {   // can be overriden by subclasses, if they would like
		String[] requiredParams = this.getRequiredParameters();
		// Stops at the first missing or invalid parameter. Only that parameter's message is kept
		// in _errorMsg.
		for (String reqPar : requiredParams) {
			Double val = params.get(reqPar);
			if (val == null) {
				_errorMsg = reqPar + " must be set";
				return false;
			}
			if (! this.isValidValue(reqPar, val)) {
				return false;
			}
		}
		return true;
	}
	
	protected boolean isValidValue(String paramName, Double value) {
		// Threshold is exempt from the rule below, so a threshold below zero is accepted.
		if ("threshold".equals(paramName)) return true; // threshold can be below zero
		if (value < 0) {
			_errorMsg = paramName + " must be number >= 0";
			return false;
		}
		return true;
	}
	
	public String getErrorMsg() {
		return _errorMsg;
	}
}
