/*
 * Swaps in a special column definition for the "IP Number" property of the activity tabular editor
 * and leaves every other property to the inherited factory. The nested definition narrows editing:
 * a cell is editable only if the inherited check passes, the row's element is found in the GUI
 * data model, and that element's "CMAD ID" property is unset or -1.
 */
package com.drarator.boeing.ui.plugins.tabulareditor.config;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ActivityConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.util.identifiers.Identifier;

public class BoeingActivityConfiguration extends ActivityConfiguration
{
	
	@SuppressWarnings("rawtypes")
	@Override
	protected ColumnDefinition createDefaultColumnDefinition(String columnName, String propertyName, 
														     StringParser<?> parser, TabularPropertyHandler<?> propertyHandler, 
														     String propertyCategory, boolean enabled)
	{
		// The match is exact and case-sensitive on the property name, not the column name. Any
		// other name, including null, falls through to the superclass.
		if ("IP Number".equals(propertyName))
		{
			return new IpNumberModelDefinition(columnName, propertyName, parser, 
											   propertyHandler, propertyCategory, enabled);
		}
		
		return super.createDefaultColumnDefinition(columnName, propertyName, parser, propertyHandler, propertyCategory, enabled);
	}
	
	
public static class IpNumberModelDefinition extends ColumnDefinition
{
	private static final long serialVersionUID = 89745623L;
	

	public IpNumberModelDefinition() {}
	
	public IpNumberModelDefinition(String columnName, String propertyName, 
			 					   StringParser<?> parser, 
			 					   TabularPropertyHandler<?> propertyHandler, String propertyCategory, boolean enabled)
	{
		super(columnName, propertyName, parser, propertyHandler, propertyCategory, enabled);
	}

	@Override
	public boolean isEditable(Identifier id)
	{
		if (!super.isEditable(id))
			return false;
		
		GuiModelElementWrapper el = GuiFacade.getGuiDataModel().getElement(id);
		if (el == null)
			return false;
		
		// The cast assumes the property holds an Integer. For example, a value of 42 makes the
		// cell read-only, while null or -1 keeps it editable.
		Integer cmadId = (Integer) el.getPropertyValue("CMAD ID");
		if ((cmadId != null) && (cmadId.intValue() != -1))
			return false;
		
		return true;
	}
}}
