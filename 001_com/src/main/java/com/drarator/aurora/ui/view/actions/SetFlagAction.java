package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.datachange.CompoundEditMessagingHub;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;

public class SetFlagAction extends AbstractAction {
	private static final long serialVersionUID = -4672502403432461908L;
	
	private final String _propertyName;
	private final boolean _value;
	private final Collection<GuiModelElementWrapper> _elements;
	
	/**
	 * Creates the action
	 * @param elements the elements to update
	 * @param displayProperty the display name
	 * @param realProperty the real property name
	 * @param value the value to set
	 */
	public SetFlagAction(Collection<GuiModelElementWrapper> elements, String displayProperty,
			String realProperty, boolean value) {
		super(displayProperty);
		_elements = elements;
		_propertyName = realProperty;
		_value = value;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// If there are a lot of elements to change, start a compound edit
		boolean compoundEdit = (_elements.size() > 10);
		if (compoundEdit) {
			startCompoundEdit();
		}
		
		for (GuiModelElementWrapper element : _elements) {
			// A new list is built per element so no message shares its slots list with another.
			List<AttributeValue> slotsChanged = Arrays.asList(new AttributeValue[] {
						new AttributeValue(_propertyName, _value) });
			// The element's edit message is copied before fields are set, so the element's own
			// message is left unchanged.
			AuroraMessage editMessage = new AuroraMessage(element.getEditMessage());
			editMessage.setField(EditSchedulable.ID_PROP, element.getUniqueName());
			editMessage.setField("slotsChangedArray", slotsChanged);
			GuiFacade.getDispatcher().sendMessage(editMessage);			
		}
		
		// If sending throws midway, the compound edit is never completed.
		if (compoundEdit) {
			completeCompoundEdit();
		}
	}
	
	/**
	 * Send messages telling the rest of the system that a compound edit is about to start.
	 */
	private void startCompoundEdit() {
		CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
		compoundEditHub.sendStartCompoundEditMessage("Set Flag", false);
	}
	
	/**
	 * Send messages telling the rest of the system that a compound edit is finished.
	 */
	private void completeCompoundEdit() {
		CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
		compoundEditHub.sendCompleteCompoundEditMessage();
	}
}
