package com.drarator.aurora.ui.logic.stringparser;

/**
 * Wraps another DurationParser and rescales its values between the basis units and this parser's
 * own units.
 */
public class DurationManipulationParser extends DurationParser {

	DurationParser _basis;

	public DurationManipulationParser(DurationParser basis, DurationUnit targetUnits) {
		_basis = basis;
		// _units is set directly, so getUnits() here returns the target units rather than
		// defaulting to minutes.
		this._units = targetUnits;
	}

	@Override
	/*
	 * gets minutes from a formatted duration by getting minutes from basis then converting
	 */
	protected double getInternalValue(double inVal) {
		
		// get value without conversion
		double rawInternalVal = _basis.getInternalValue(inVal);
		
		// convert
		double convFactor = getConvFactor(_units, _basis.getUnits());
		// Example: a basis in minutes with hours as the target gives a factor of 60, so 2 hours
		// entered becomes 120 before any basis scaling.
		double convInternalVal = rawInternalVal * convFactor;
		
		return convInternalVal;
	}

	@Override
	/*
	 * gets formatted value of duration by getting converted minute value from basis, then converting from that units to our units
	 */
	protected double getNumberToFormat(double inVal) {
		
		//getting minute value from basis without converting
		double rawDisplayVal = _basis.getNumberToFormat(inVal);
		
		//getting converted value to our units
		double convFactor = getConvFactor(_basis.getUnits(), _units);
		// The factor runs opposite to parsing, so formatting and parsing stay inverses of each
		// other.
		double convDisplayVal = rawDisplayVal * convFactor;
		
		return convDisplayVal;
	}
}
