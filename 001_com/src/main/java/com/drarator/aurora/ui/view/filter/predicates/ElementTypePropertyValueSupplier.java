package com.drarator.aurora.ui.view.filter.predicates;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Supplies the values for a particular property among all elements of a given type. For instance, if we supply "brand",
 * then we'll get all the brands that exist among the targeted elements
 * 
 *
 */
public class ElementTypePropertyValueSupplier implements Supplier<List<String>> {
	protected String _type;
	protected String _propName;
	protected StringManipulationHelper _manipulator;

	public ElementTypePropertyValueSupplier(String type, String propName) {
		_type = type;
		_propName = propName;
	}


	@Override
	public List<String> get() {
		// Builds a sorted list of the distinct, non-empty string values of the property across all
		// elements of _type.
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		List<GuiModelElementWrapper> allEls = dataModel.getElementsOfType( _type );

		// iterate through elements and extract all different values
		Set<String> values = new HashSet<>(100);

		for( GuiModelElementWrapper el : allEls ) {
			String value = getPropValue( el );
			// Empty values are dropped before the manipulator runs. A value the manipulator turns
			// into null is dropped after.
			if( value != null && (! "".equals( value )) ) {  // do not include values that are empty!
				if( _manipulator != null ) {
					value = _manipulator.apply( value );
				}
				
				if( value != null ) {
					values.add( value );
				}
			}
		}

		return values.stream().sorted().collect( Collectors.toList() );
	}


	public String getPropValue(GuiModelElementWrapper el) {
		// This cast assumes the property holds a String. getPropValueUntyped exists for other
		// types.
		return (String) el.getPropertyValue( _propName );
	}


	public <T> T getPropValueUntyped(GuiModelElementWrapper el) {
		return (T) el.getPropertyValue( _propName );
	}


	public void setStringManipulationHelper(StringManipulationHelper manipulator) {
		_manipulator = manipulator;
	}
}
