/*
 * Comparison editor in which create, delete and every undo hook do nothing. Property transfers are
 * carried out by asking the comparison results for edit messages and sending them, either for all
 * properties of an element or for one named property.
 */
package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class ContinuousComparisonTableEditor extends ComparisonTableEditor
{

	@Override
	protected void createElement(Identifier tempId, PropertyMap properties) 
	{

	}

	@Override
	protected void deleteElement(Identifier id) 
	{

	}

	@Override
	protected void undoCreateElementInternal(Identifier elId) 
	{

	}

	@Override
	protected void undoDeleteElement(Identifier id) 
	{

	}

	@Override
	protected void performTransferAllProperties(Identifier elToEdit) 
	{
		// The comparison results build the full list of edits for the element, and they are sent
		// together in one call.
		List<AuroraMessage> editMsgs = _comparisonResults.getFullTransferEditMessages(elToEdit);
		sendElementManipulationMessages(editMsgs);

	}

	@Override
	protected void transferSingleProperty(Identifier elToEdit, TabularPropertyHandler<?> propHandler, String propName)
	{
		// The property is chosen only by name, and the handler argument is not read.
		List<AuroraMessage> editMsgs = _comparisonResults.getSingleTransferEditMessages(elToEdit, propName);
		sendElementManipulationMessages(editMsgs);
	}

	@Override
	protected void undoTransferSingleProperty(Identifier elToEdit,
			String propName) 
	{

	}

}
