/*
 * Combo box and list model over its own list of real property names; getElementAt returns each
 * name's display form from the terminology translator.
 */
package com.drarator.aurora.ui.propertymgmt;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class PropertyNameComboModel extends DefaultComboBoxModel
{
	private static final long	serialVersionUID	= 1927019141774972126L;
	
	private final List<String>		_array				= new ArrayList<String>();
	
	public PropertyNameComboModel(Collection<String> propNameArray)
	{
		_array.addAll(propNameArray);
	}
	
	public void setData(Collection<String> array)
	{
		int sizeBefore = _array.size();
		_array.clear();
		_array.addAll(array);
		
		// Reports the old range as removed and the new one as added, so attached views refresh
		// after the list is replaced.
		fireIntervalRemoved(this, 0, sizeBefore);
		fireIntervalAdded(this, 0, getSize());
	}
	
	@Override
	public Object getElementAt(int index)
	{
		// Out-of-range indexes give null.
		if (index >= 0 && index < getSize())
		{
	    String propertyName = _array.get(index);
      TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
			return translator.getDisplay(propertyName);
		}
		
		return null;
	}
	
	@Override
	public int getSize()
	{
		return _array.size();
	}
}
