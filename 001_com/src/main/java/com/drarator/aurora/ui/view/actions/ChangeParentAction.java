package com.drarator.aurora.ui.view.actions;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;

/**
 * Class represents the menu options for moving elements to a new parent.
 */
public class ChangeParentAction {

    /**
     * Map holding the elements that are waiting to be moved to a new parent,
     * keyed by their element type.
     */
	protected Multimap<String, GuiModelElementWrapper> _pendingReparent = ArrayListMultimap.create();

    /**
     * Method to add the appropriate menu options for the given element type.
     * The map of pending elements is utilized to see if there is something
     * to change parents for.
     */
	public void addParentChangeActions(String elementType, GuiModelElementWrapper targetElement,
			ContextMenuBuilder.ActionMap actionMap) {
		// An ArrayListMultimap returns an empty collection for unknown keys, so the null check
		// below is defensive.
		Collection<GuiModelElementWrapper> flowsPendingReparenting = _pendingReparent.get(elementType);
		boolean noTargetsHaveBeeSpecifiedSoFar = flowsPendingReparenting == null || flowsPendingReparenting.isEmpty();
		// The start option is always offered; with elements of this type pending, it adds this one.
		actionMap.add(ContextMenuBuilder.Category.UTILITY, new StartChangeAction(elementType,
				targetElement));
		if (!noTargetsHaveBeeSpecifiedSoFar) {
			Boolean isTargetInstance = (Boolean) targetElement.getPropertyValue("isInstance");
			// A missing "isInstance" property also suppresses the complete option, so only
			// elements known to be types can become parents.
			if ((isTargetInstance != null) && (!isTargetInstance.booleanValue()))
			{
				CompleteChangeAction completeAction = new CompleteChangeAction(elementType, targetElement);

				// Types with no edit message, currently anything but "flow", get no complete
				// option, though they may still be started and cleared.
				if (completeAction.getParentEditMsg() != null) {
					actionMap.add(ContextMenuBuilder.Category.UTILITY, completeAction);
				}
			}
			actionMap.add(ContextMenuBuilder.Category.UTILITY, new ClearAction(elementType));
		}
	}

	/**
	 * Shared base that holds the element type the pending map is keyed by and the element the menu
	 * was opened on.
	 */
	public abstract class ParentChangeAction extends AbstractAction {
		String _elementType;
		GuiModelElementWrapper _targetElement;
		public ParentChangeAction(String uiText, String elementType, GuiModelElementWrapper targetElement) {
			super(uiText);
			_elementType = elementType;
			_targetElement = targetElement;
		}
	}

    /**
     * An action that starts the change of parent of an element.
     */
    public class StartChangeAction extends ParentChangeAction {

        /**
         * Constructs a new StartChangeAction object.
         */
        public StartChangeAction(String elementType,
        		GuiModelElementWrapper targetElement) {
        	// The label depends on whether elements of this type are already pending, which lets
        	// several elements be queued for a single move.
        	super(_pendingReparent.get(elementType).isEmpty() ? 
        			"Initiate Move to Different Parent" : 
        				"Add Move to Different Parent", 
        				elementType, targetElement);
        }

        /**
         * Handles the menu option selection and records the pending element.
         */
        @Override
		public void actionPerformed(ActionEvent e) {
        	// Pending elements accumulate per type, and adding the same element twice queues it
        	// twice because the map is a list multimap.
        	_pendingReparent.put(_elementType, _targetElement);
        }
    }

	/**
	 * An action that completes the change of parent of the pending elements.
	 */
	public class CompleteChangeAction extends ParentChangeAction {

		/**
		 * Constructs a new CompleteChangeAction object.
		 */
		public CompleteChangeAction(String elementType,
				GuiModelElementWrapper targetElement) {
			super("Set This as New Parent", elementType, targetElement);
		}

		/**
		 * Handles the menu item selection.  Sends a message requesting the edit.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			String editMsgName = getParentEditMsg();
			if (editMsgName == null) {
				return;
			}
			// One edit message is sent for each pending element, all naming the same new parent.
			for (GuiModelElementWrapper toMove : _pendingReparent.get(_elementType)) {
				AuroraMessage editMsg = new AuroraMessage(editMsgName);
				editMsg.setField("name", toMove.getId());
				editMsg.setField("newParent", _targetElement.getId());
				GuiFacade.getDispatcher().sendMessage(editMsg);
			}
			// The pending list is cleared only after every message has been sent, so the next menu
			// offers a fresh start.
			_pendingReparent.removeAll(_elementType);
		}

		/**
		 * Looks up the proper edit message.
		 */
		protected String getParentEditMsg() {
			// Only "flow" currently maps to an edit message; every other type yields null.
			switch(_elementType) {
			case "flow":
				return "GuiChangeFlowParent";
			}
			return null;
		}
	}
	
	/**
	 * Drops all pending elements of this type without sending anything; the null target is never
	 * read.
	 */
	public class ClearAction extends ParentChangeAction {
		public ClearAction(String elementType) {
			super("Clear Parent Edit", elementType, null);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			_pendingReparent.removeAll(_elementType);
		}
	}

}
