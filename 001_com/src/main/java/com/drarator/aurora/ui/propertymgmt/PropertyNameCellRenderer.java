/*
 * Renders each property name as a list cell, in bold when PropertyMgmtUtil reports it recursive.
 */
package com.drarator.aurora.ui.propertymgmt;

import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class PropertyNameCellRenderer extends DefaultListCellRenderer
{
	private static final long	serialVersionUID	= 5351126445495832475L;
	
	private final FiltrationContext	_context;
	private final FilterInfo		_filterInfo;
	
	public PropertyNameCellRenderer(FilterInfo filterInfo, FiltrationContext context)
	{
		_context = context;
		_filterInfo = filterInfo;
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The superclass call sets selection colors and resets the font to the list's font, so
		// bold from a previously rendered cell does not carry over.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The model must supply String values, or this cast fails.
		String propertyName = (String) value;
		setText(propertyName);
		
		// bold the item if it is recursive
		if (PropertyMgmtUtil.propertyIsRecursive(propertyName, _filterInfo, _context))
			setFont(getFont().deriveFont(Font.BOLD));
		
		return this; // this class is already a label
	}

}
