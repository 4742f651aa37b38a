/*
 * Provides a pair-based query value editor for delay information. setValues expands each incoming
 * husk into one pair husk per official delay type, pairing that delay type name with the husk's
 * original value, and then passes the expanded list to the parent editor.
 */
package com.drarator.boeing.ui.view.query;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.query.PairPropertyHusk;
import com.drarator.aurora.ui.view.query.PairQueryValueEditor;
import com.drarator.aurora.ui.view.query.PropertyHusk;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.model.elements.DelayInformation;

import java.util.Iterator;
import java.util.List;

class DelayInformationValueEditor extends PairQueryValueEditor
{
	private static final long serialVersionUID = 1L;

	public DelayInformationValueEditor(String propertyName, TypeMultiplicity propertyType)
	{
		super(propertyName, propertyType);
	}
	
	@Override
	public void setValues(Iterator<PropertyHusk> values)
	{
		List<PropertyHusk> pairHusks = Lists.newArrayList();
		while (values.hasNext())
		{
			PropertyHusk husk = values.next();
			ElementProperty elProp = husk.getProperty();
			// The type and multiplicity are rebuilt from the property itself, so the new husks
			// carry its type and aggregate flag.
			TypeMultiplicity tm = new TypeMultiplicity(elProp.getType(), elProp.isAggregate());
			Object value = husk.getValue();
			// With M incoming husks and N official delay types, the parent receives M times N
			// husks, grouped by husk and then ordered by delay type.
			for (String delayType: DelayInformation.OFFICIAL_DELAY_TYPES)
			{
				Pair<String, Object> pairValue = new Pair<String, Object>(delayType, value);
				pairHusks.add(new PairPropertyHusk(elProp.getName(), tm, pairValue));
			}
		}
		super.setValues(pairHusks.iterator());
	}
}
