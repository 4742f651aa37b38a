/*
 * Builds exclusivity rules for the GUI and converts between display and internal property names
 * through the terminology translator. Negated rules are made by wrapping a relation in
 * InverseRelation under a name prefixed with "not ", and ExclusivityInfo undoes that wrapping to
 * recover the base relation and an inverse flag.
 */
package com.drarator.boeing.ui.logic;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.LayerDefinitionEditUi;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.terminology.TranslationMap;
import com.drarator.boeing.model.exclusivity.Exclusivity;
import com.drarator.boeing.model.exclusivity.ExclusivityRelation;
import com.drarator.boeing.model.exclusivity.ExclusivityRelationType;
import com.drarator.boeing.model.exclusivity.InverseRelation;
import com.drarator.boeing.model.exclusivity.SimplePropertyExclusivityRelation;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ExclusivityLogic
{
	private static final String SPECIFIED_PROPERTY_TYPE = "String";

	/**
	 * @return the display names of the string properties from which an exclusivity 
	 *          relationship can be defined
	 */
	public static List<String> getSpecifiedPropertyOptions()
	{
		// The empty set is passed as the context for the string-property lookup; the internal
		// names are then mapped one by one to display names.
		List<String> internalProps = LayerDefinitionEditUi.LayerSelectionPanel.
				getStringPropertiesForContext(Collections.emptySet());
		TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
		List<String> externalProps = internalProps.stream().
				map(p -> translator.getDisplay(p)).
				collect(Collectors.toList());
		return externalProps;
	}
	
	public static Exclusivity createExclusivity(
			ExclusivityRelationType relationType, 
			Object target, 
			boolean inverse)
	{
		if (inverse)
		{
			// A negated rule keeps the type's relation inside an InverseRelation, and a type named
			// X is shown as "not X".
			InverseRelation inverseRelation = new InverseRelation(relationType.getRelation());
			return new Exclusivity(new Pair<String, ExclusivityRelation>(
					"not " + relationType.getName(), inverseRelation), target);
		}
		return new Exclusivity(relationType, target);
	}
	
	public static Exclusivity createExclusivity(String propName, boolean inverse)
	{
		// The caller supplies a display name, so it is translated back to the internal property
		// name before the relation is built.
		final String internalPropName = GuiFacade.getTerminologyManager().getTranslator().
				getReal(propName);
		ExclusivityRelation relation = 
				new SimplePropertyExclusivityRelation(internalPropName, SPECIFIED_PROPERTY_TYPE);
		if (inverse)
			relation = new InverseRelation(relation);
		final String altPropName = inverse ? "not " + propName : propName;
		// Property-based rules carry no target, so null is passed.
		return new Exclusivity(new Pair<String, ExclusivityRelation>(altPropName, relation), null);
	}
	
	public static class ExclusivityInfo
	{
		public ExclusivityInfo(Exclusivity exclusivity)
		{
			_relation = exclusivity.getExclusivityRelation();
			ExclusivityRelationType relationType = exclusivity.getRelationType();
			// NOT_JOB_TYPE is reported as JOB_TYPE with _inverse set, and its relation is
			// unwrapped once here.
			if (relationType == ExclusivityRelationType.NOT_JOB_TYPE)
			{
				relationType = ExclusivityRelationType.JOB_TYPE;
				_relation = ((InverseRelation)_relation).getRelationBasis();
				_inverse = true;
			}
			// Unwraps any remaining single InverseRelation, so _relation is left holding the base
			// relation.
			if (_relation instanceof InverseRelation)
			{
				_inverse = true;
				_relation = ((InverseRelation)_relation).getRelationBasis();
			}
		}
		
		public ExclusivityRelation _relation;
		public boolean _inverse;
	}
}
