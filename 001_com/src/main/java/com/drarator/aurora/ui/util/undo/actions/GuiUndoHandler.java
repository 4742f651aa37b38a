/*
 * Keeps one undo callback per property name and routes undo and redo requests to it. addGuiUndo
 * registers the callback and then sends a "ProcessGuiEdit" message carrying the edit's old and new
 * values and the current username. A "PerformGuiUndo" message arriving through the dispatcher
 * given at construction is unpacked by the inner subscriber and passed to performUndo, which swaps
 * the values for redo before calling the registered callback. A property therefore needs an
 * addGuiUndo call before any undo for it can run.
 */
package com.drarator.aurora.ui.util.undo.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.util.tracking.events.ChangeEvent;

import java.util.HashMap;
import java.util.Map;

public class GuiUndoHandler {
	protected Map<String,GuiUndoMethod> _undoMethodMap;
	
	public GuiUndoHandler(GuiMessageHandler guiDispatcher) {
		_undoMethodMap = new HashMap<String, GuiUndoMethod>();
		guiDispatcher.subscribeToMessage("PerformGuiUndo", new UndoSubscriber());
	}
	
	/**
	 * Adds an undo for a simple property change.
	 */
	public void addGuiUndo(ChangeEvent.Initiator initiator, String propName, Object oldVal, Object newVal, GuiUndoMethod undoMethod) {
		//make sure the undoMethod is in the map
		setUndoMethod(propName, undoMethod);
		
		String username = GuiFacade.getUsername();
		AuroraMessage msg = new AuroraMessage("ProcessGuiEdit");
		msg.setField("initiator", initiator);
		msg.setField("property", propName);
		msg.setField("old val", oldVal);
		msg.setField("new val", newVal);
		msg.setField("username", username);
		GuiFacade.getDispatcher().sendMessage(msg);
	}
	
	/**
	 * When undo is true the values pass through unchanged; when false (redo) they are swapped, so
	 * old=1, new=2 reaches the callback as old=2, new=1. A property with no registered callback
	 * only prints a warning.
	 */
	public void performUndo(ChangeEvent.Initiator initiator, String propName, Object oldVal, Object newVal, boolean undo) {
		GuiUndoMethod undoMethod = _undoMethodMap.get(propName);
		if(undoMethod == null) {
			System.out.println("WARNING: Could not perform undo for " + propName + "; no GuiUndoMethod registered");
		} else {
			// The original old value is saved because oldVal is overwritten before newVal is
			// computed from it.
			Object originalOldVal = oldVal;
			oldVal = (undo ? oldVal : newVal);
			newVal = (undo ? newVal : originalOldVal);
			undoMethod.performUndo(initiator, propName, oldVal, newVal);
		}
	}
	
	/**
	 * Registering the same instance again is silent; a different callback for the same property
	 * replaces the earlier one after the warning.
	 */
	protected void setUndoMethod(String propName, GuiUndoMethod undoMethod) {
		GuiUndoMethod existingMethod = _undoMethodMap.get(propName);
		if(existingMethod != null && existingMethod != undoMethod)
			System.out.println("WARNING: currently assumes one undo method for a given property; trying to register different method for " + propName);
		_undoMethodMap.put(propName, undoMethod);
	}
	
	public static class GuiUndoMethod {
		/**
		 * Method to be overridden <p>
		 * Note that the oldVal and newVal should already be switched for undo v. redo by the GuiUndoHandler framework
		 */
		public void performUndo(ChangeEvent.Initiator initiator, String propName, Object oldVal, Object newVal) {
		}
	}
	
	protected class UndoSubscriber implements Subscriber {
		public boolean receiveMsg(AuroraMessage msg) {
			// The message carries no initiator field, so callbacks reached through this path
			// receive a null initiator.
			ChangeEvent.Initiator initiator = null;
			String propName = (String) msg.getField("property");
			Object oldVal = msg.getField("old val");
			Object newVal = msg.getField("new val");
			String username = (String) msg.getField("username");
			// Unboxing throws a NullPointerException if the message has no "is undo" field.
			boolean isUndo = (Boolean) msg.getField("is undo");
			performUndo(initiator,propName,oldVal,newVal,isUndo);
			return true;
		}
	}
}
