package priritec.gui.utility;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class KeyboardActionUtility {

	private static final String NO_ACTION_NAME = "<<No Action>>";
	
	/**
	 * Add an action map and input map to an 'action'.  This adds an action
	 * that can happen only if the provided key code is pressed while the 
	 * component has focus.
	 * @param theTargetComponent is the the component, or container, on which 
	 * to add the action.
	 * @param theActionName is a name for the action to add.
	 * @param theKeyCode is the associating AWT key code.  If this key is
	 * pressed while the provided component has focus the provided action is
	 * executed.
	 * @param theAction is the action to execute.
	 */
	public static void addFocusedKeyboardAction(JComponent theTargetComponent
			, String theActionName, int theKeyCode
			, AbstractAction theAction) {
		// A modifier value of 0 binds only the plain key, so Shift or Ctrl with that key is not
		// caught.
		addFocusedKeyboardAction(theTargetComponent, theActionName
				, KeyStroke.getKeyStroke(theKeyCode, 0), theAction);
	}
	
	/**
	 * Add a key binding for an 'action'.  See overloaded method for 
	 * details.
	 * @param theTargetComponent see other method
	 * @param theActionName see other method
	 * @param theKeyCode see other method
	 * @param theKeyModifiers from KeyEvent.getModifiers()
	 * @param theAction see other method
	 */
	public static void addFocusedKeyboardAction(JComponent theTargetComponent
			, String theActionName, int theKeyCode, int theKeyModifiers
			, AbstractAction theAction) {
		addFocusedKeyboardAction(theTargetComponent, theActionName
				, KeyStroke.getKeyStroke(theKeyCode, theKeyModifiers)
				, theAction);
	}
	
	/**
	 * Add a key binding for an 'action' using a keystroke.
	 * @param theTargetComponent see other method.
	 * @param theActionName see other method.
	 * @param theKeyStroke is the keystroke (with modifiers).
	 * @param theAction see other method.
	 */
	public static void addFocusedKeyboardAction(JComponent theTargetComponent
			, String theActionName, KeyStroke theKeyStroke
			, AbstractAction theAction) {
		// The binding fires only while this component itself holds focus, not while a child does.
		InputMap theInputMap = theTargetComponent.getInputMap(JComponent.WHEN_FOCUSED);
		ActionMap theActionMap = theTargetComponent.getActionMap();
	
		// The input map links the keystroke to a name and the action map links that name to the
		// action; both entries are needed for the key to do anything.
		theInputMap.put(theKeyStroke, theActionName);
		theActionMap.put(theActionName, theAction);
	}
	
	/**
	 * Disable an action that can happen if this key is pressed
	 * when any descendant of this component has focus.
	 * @param theTargetComponent is the container the default 
	 * action will be prevented on.
	 * @param theKeyCode is the associating AWT key code.
	 */
	public static void disableAncestorKeyboardAction(JComponent theTargetComponent
			, int theKeyCode) {
		disableAncestorKeyboardAction(theTargetComponent, KeyStroke.getKeyStroke(theKeyCode, 0));
	}
	
	/**
	 * Disable an action that can happen if this key is pressed
	 * when any descendant of this component has focus.
	 * @param theTargetComponent is the container the default 
	 * action will be prevented on.
	 * @param theKeyCode is the associating AWT key code.
	 * @param theKeyModifiers from KeyEvent.getModifiers()
	 */
	public static void disableAncestorKeyboardAction(JComponent theTargetComponent
			, int theKeyCode, int theKeyModifiers) {
		disableAncestorKeyboardAction(theTargetComponent
				, KeyStroke.getKeyStroke(theKeyCode, theKeyModifiers));
	}
	
	/**
	 * Disable an action that can happen if this key is pressed
	 * when any descendant of this component has focus.
	 * @param theTargetComponent is the container the default 
	 * action will be prevented on.
	 * @param theKeyStroke is the keystroke, including modifiers.
	 */
	public static void disableAncestorKeyboardAction(JComponent theTargetComponent
			, KeyStroke theKeyStroke) {
		InputMap theInputMap = null;
		
		// Mapping the keystroke to a name that no action map entry uses stops the lookup here, so
		// an ancestor binding for the same key no longer runs while a descendant has focus.
		theInputMap = theTargetComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		theInputMap.put(theKeyStroke, NO_ACTION_NAME);
	}
	
	/**
	 * Disable an action that can happen if this key is pressed
	 * when a component has focus.
	 * @param theTargetComponent is the component the default 
	 * action will be disabled for.
	 * @param theKeyCode is the associating AWT key code.
	 */
	public static void disableFocusedKeyboardAction(JComponent theTargetComponent
			, int theKeyCode) {
		disableFocusedKeyboardAction(theTargetComponent, KeyStroke.getKeyStroke(theKeyCode, 0));
	}

	/**
	 * Disable an action that can happen if this key is pressed
	 * when a component has focus.
	 * @param theTargetComponent is the component the default 
	 * action will be disabled for.
	 * @param theKeyStroke is the keystroke, including modifiers.
	 */
	public static void disableFocusedKeyboardAction(JComponent theTargetComponent
			, KeyStroke theKeyStroke) {
		InputMap theInputMap = null;
		
		// Only the focused-component binding is overridden; bindings in the ancestor or window
		// maps for the same keystroke are untouched.
		theInputMap = theTargetComponent.getInputMap(JComponent.WHEN_FOCUSED);
		theInputMap.put(theKeyStroke, NO_ACTION_NAME);
	}
	
	/**
	 * Disable the Page Up, Page Down, Home and End key actions that can
	 * happen when a descendant of the component has focus.  Calling this
	 * method is equivalent to calling:
	 * <br/>KeyboardActionUtility.disableAncestorKeyboardAction(theTargetComponent, KeyEvent.VK_PAGE_DOWN);
	 * <br/>KeyboardActionUtility.disableAncestorKeyboardAction(theTargetComponent, KeyEvent.VK_PAGE_UP);
	 * <br/>KeyboardActionUtility.disableAncestorKeyboardAction(theTargetComponent, KeyEvent.VK_HOME);
	 * <br/>KeyboardActionUtility.disableAncestorKeyboardAction(theTargetComponent, KeyEvent.VK_END);
	 * <br/>
	 * @param theTargetComponent is the component for which to disable the actions.
	 */
	public static void disablePageNavigationKeyActions(JComponent theTargetComponent) {
		// Each key is disabled without modifiers only; combinations with modifiers stay bound.
		disableAncestorKeyboardAction(theTargetComponent, KeyEvent.VK_PAGE_DOWN);
		disableAncestorKeyboardAction(theTargetComponent, KeyEvent.VK_PAGE_UP);
		disableAncestorKeyboardAction(theTargetComponent, KeyEvent.VK_HOME);
		disableAncestorKeyboardAction(theTargetComponent, KeyEvent.VK_END);
	}
	
	/**
	 * Disable the unmodified Page Up and Page Down keyboard actions, and
	 * optionally Home and End, on a text component while it has focus.
	 * @param theTargetComponent is the component that keyboard commands will be disabled on.
	 * @param isToDisableHomeEnd if set true the unmodified Home and End keys are disabled too.
	 */
	public static void disablePageNavigationKeyActions(JTextComponent theTargetComponent
			, boolean isToDisableHomeEnd) {
		InputMap theInputMap = theTargetComponent.getInputMap(JComponent.WHEN_FOCUSED);
		
		//Disable the no-modifier keyboard commands.
		theInputMap.put(KeyStroke.getKeyStroke("pressed PAGE_DOWN"), NO_ACTION_NAME);
		theInputMap.put(KeyStroke.getKeyStroke("pressed PAGE_UP"), NO_ACTION_NAME);
		if(isToDisableHomeEnd) {
			theInputMap.put(KeyStroke.getKeyStroke("pressed HOME"), NO_ACTION_NAME);
			theInputMap.put(KeyStroke.getKeyStroke("pressed END"), NO_ACTION_NAME);
		}
	}
	
	/**
	 * Enable the keystroke to the specified event.  Primarily useful when
	 * removing the key function specifically by adding a 'no op' action for
	 * the key to replace the default action, and subsequently you don't want
	 * the key to be 'disabled' anymore.
	 * @param theTargetComponent is the component for which the key
	 * should again be usable.
	 * @param theKeyCode is the key to the action.
	 * @param theActionName is the name of the action that defines the
	 * associated key.
	 */
	public static void enableFocusedKeyboardAction(JComponent theTargetComponent
			, int theKeyCode, String theActionName) {
		enableFocusedKeyboardAction(theTargetComponent, KeyStroke.getKeyStroke(theKeyCode, 0), theActionName);
	}

	/**
	 * Enable the keystroke to the specified event.  Primarily useful when
	 * removing the key function specifically by adding a 'no op' action for
	 * the key to replace the default action, and subsequently you don't want
	 * the key to be 'disabled' anymore.
	 * @param theTargetComponent is the component for which the key
	 * should again be usable.
	 * @param theKeyStroke is the keystroke, including modifiers.
	 * @param theActionName is the name of the action that defines the
	 * associated key.
	 */
	public static void enableFocusedKeyboardAction(JComponent theTargetComponent
			, KeyStroke theKeyStroke, String theActionName) {
		InputMap theInputMap = null;
		
		theInputMap = theTargetComponent.getInputMap(JComponent.WHEN_FOCUSED);
		// This replaces any earlier disabled entry for the keystroke; the name must already exist
		// in the component's action map or the key will still do nothing.
		theInputMap.put(theKeyStroke, theActionName);
	}
}
