package com.drarator.boeing.analysis.comparison.detailed.identifiers;

import com.drarator.aurora.SchedulingLoaderUI;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

public class AbstractIdentifier extends Identifier {
	public static final int NO_IDENTIFIER = -1;
	
	private static final long serialVersionUID = 6630918749681863497L;
	
	protected Object _matchPropertyValue;
	protected String _matchPropertyName;
	protected String _matchType;
	
	public AbstractIdentifier() {
		super(NO_IDENTIFIER);
	}
	
	public AbstractIdentifier(String propName, Object propVal, String matchType) {
		_matchPropertyName = propName;
		_matchPropertyValue = propVal;
		_matchType = matchType;
	}
	
	public boolean identifierDefined() {
		if (getValue() != NO_IDENTIFIER) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return (_matchPropertyValue == null ? "null" : _matchPropertyValue.toString());
	}
	
	@Override
	protected AbstractIdentifier create() {
		return new AbstractIdentifier();
	}
	
	@Override
	protected void copyInto(Identifier copy) {
		super.copyInto(copy);
		((AbstractIdentifier) copy)._matchPropertyName = _matchPropertyName;
		((AbstractIdentifier) copy)._matchPropertyValue = _matchPropertyValue;
		((AbstractIdentifier) copy)._matchType = _matchType;
	}
	
	@Override
	public boolean equals(Object o) {
		return equals(o, true);
	}
	
	public boolean equals(Object o, boolean checkValuesEqual) {
		if (o instanceof AbstractIdentifier) {
			AbstractIdentifier otherId = (AbstractIdentifier) o;
			return abstractIdentifiersEqual(otherId, checkValuesEqual);
		} else if (o instanceof Identifier) {
			// A plain Identifier is resolved through the static GUI model and compared by the
			// matching property. Without a loaded GUI model it never matches.
			return abstractIdentifierMatchesRealEl((Identifier) o, checkValuesEqual);
		} else {
			return false;
		}
	}

	/** Compare this abstract identifier with another potentially identical identifier
	 *@param otherId The other id to check for equality against	 
	 */
	protected boolean abstractIdentifiersEqual(AbstractIdentifier otherId, boolean checkValuesEqual) {
		boolean fullMatch = true;

		// Values match if they are the same reference, or if equal values are found. When
		// checkValuesEqual is false, any non-null value counts as a match.
		fullMatch = fullMatch && 
					(_matchPropertyValue == otherId._matchPropertyValue || 
				    (_matchPropertyValue != null && 
				    (!checkValuesEqual || _matchPropertyValue.equals(otherId._matchPropertyValue))));
		
		fullMatch = fullMatch && 
					(_matchPropertyName == otherId._matchPropertyName || 
					(_matchPropertyName != null && _matchPropertyName.equals(otherId._matchPropertyName)));
		// Note :_matchType may be undefined for source data identifiers 
		fullMatch = fullMatch && (_matchType == otherId._matchType || 
					_matchType == null || _matchType.equals("None") || otherId._matchType == null || otherId._matchType.equals("None") || 
					(_matchType != null && _matchType.equals(otherId._matchType)));
		
		return fullMatch;
	}
	
	/** Check equality against a real model element identifier, looked up in the static GUI data model
	 */
	protected boolean abstractIdentifierMatchesRealEl(Identifier otherId, boolean checkValuesEqual) {
		
		SchedulingGuiDataModel model = SchedulingLoaderUI.getStaticDataModel();
		if (model != null) {
			GuiModelElementWrapper otherElemWrapper = model.getElement(otherId);
			if (otherElemWrapper == null) {
				return false;
			}
			return abstractIdentifierMatchesRealEl(otherElemWrapper, checkValuesEqual);
		} else {
			return false;
		}
	}

	protected boolean abstractIdentifierMatchesRealEl(GuiModelElementWrapper otherElemWrapper, boolean checkValuesEqual) {
		ModelElement otherElem = otherElemWrapper.getModelElement();
		ElementProperty otherElemProp = otherElem.getProperty(_matchPropertyName);
		Object otherElemValue = (otherElemProp == null ? null : otherElemProp.getValue());
		boolean retVal = _matchPropertyValue == otherElemValue || 
						(_matchPropertyValue != null && 
						(!checkValuesEqual || _matchPropertyValue.equals(otherElemValue)));
		return retVal; 
	}

	/** Convenience method to check for two ModelElements having an identical value on the specified property
	 * @param el1 
	 * @param el2 
	 * @param property 
	 */
	protected boolean propertiesEqual(ModelElement el1, ModelElement el2, String property) {
		Object val1 = el1.getPropertyValue(property);
		Object val2 = el2.getPropertyValue(property);
		if (val1 == null && val2 == null) {
			return true;
		} else if (val1 == null || val2 == null) {
			return false;
		} else if (val1 instanceof Double && val2 instanceof Double){
			// This uses a tolerance of 1e-5 rather than the manager's DOUBLE_FUDGE_RANGE.
			if (Math.abs(((Double) val1) - ((Double) val2)) < 0.00001) {
				return true;
			}
			return false;
		} else {
			return val1.equals(val2);
		}
	}
	
	//TODO: Can we get a different hashcode when using object values?
	@Override
	public int hashCode() {
		// The type is left out here because equals() treats a null or "None" type as a
		// wildcard, so identifiers that are equal but have different types must hash
		// the same.
		return getHashcode(_matchPropertyName) + getHashcode(_matchPropertyValue);
	}
	
	public int getHashcode(Object obj) {
		if (obj == null) {
			return 0;
		} else {
			return obj.hashCode();
		}
	}
	
	public Object getMatchPropertyValue() {
		return _matchPropertyValue;
	}
}
