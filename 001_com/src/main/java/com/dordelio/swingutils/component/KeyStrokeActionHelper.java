/*
 * Binds a keystroke to an action on one component through Swing's input map and action map.
 * Chained setters record the component, trigger, action id, action, focus condition and deferral
 * flag. setUp() then maps trigger to id in the input map for the chosen condition, and id to a
 * wrapped action in the action map. Component, trigger, id and action therefore have to be set
 * before setUp is called. The wrapper can repost each invocation to the event queue instead of
 * running it at once.
 */
package com.dordelio.swingutils.component;

import com.dordelio.swingutils.event.RunnableAction;
import com.dordelio.swingutils.event.SimpleAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class KeyStrokeActionHelper {
    
    private JComponent component;
    private KeyStroke keyStrokeTrigger;
    private String actionId;
    private Action action;
    private boolean invokeActionLater;
    /**
     * WHEN_FOCUSED fires only while the component itself has focus; the two when… methods widen
     * this to its focused descendants or its whole focused window.
     */
    private int condition = JComponent.WHEN_FOCUSED;
    
    public KeyStrokeActionHelper setComponent(JComponent component) {
        this.component = component;
        return this;
    }
    
    public KeyStrokeActionHelper setKeyStrokeTrigger(KeyStroke keyStrokeTrigger) {
        this.keyStrokeTrigger = keyStrokeTrigger;
        return this;
    }
    
    public KeyStrokeActionHelper setUnmodifiedKeyCodeTrigger(int keyCodeTrigger) {
        // A modifier mask of 0 means the plain key, so VK_ENTER triggers only on Enter without
        // Ctrl, Shift or Alt.
        return setKeyStrokeTrigger(KeyStroke.getKeyStroke(keyCodeTrigger, 0));
    }
    
    public KeyStrokeActionHelper setControlDownKeyCodeTrigger(int keyCodeTrigger) {
        return setKeyStrokeTrigger(KeyStroke.getKeyStroke(keyCodeTrigger, KeyEvent.CTRL_DOWN_MASK));
    }
    
    public KeyStrokeActionHelper setShiftDownKeyCodeTrigger(int keyCodeTrigger) {
        return setKeyStrokeTrigger(KeyStroke.getKeyStroke(keyCodeTrigger, KeyEvent.SHIFT_DOWN_MASK));
    }
    
    public KeyStrokeActionHelper forCopyKeyStroke() {
        return setKeyStrokeTrigger(CommonKeyStrokes.COPY);
    }
    
    public KeyStrokeActionHelper forCutKeyStroke() {
        return setKeyStrokeTrigger(CommonKeyStrokes.CUT);
    }
    
    public KeyStrokeActionHelper forPasteKeyStroke() {
        return setKeyStrokeTrigger(CommonKeyStrokes.PASTE);
    }
    
    /**
     * The id is the link between the input-map entry and the action-map entry; reusing an id
     * already in the component's action map replaces that action.
     */
    public KeyStrokeActionHelper setActionId(String actionId) {
        this.actionId = actionId;
        return this;
    }
    
    public KeyStrokeActionHelper setAction(Action action) {
        this.action = action;
        return this;
    }
    
    public KeyStrokeActionHelper setActionListener(ActionListener actionListener) {
        return setAction(new SimpleAction(actionListener));
    }
    
    public KeyStrokeActionHelper setRunnable(Runnable runnable) {
        return setAction(new RunnableAction(runnable));
    }
    
    public KeyStrokeActionHelper whenInFocusedWindow() {
        this.condition = JComponent.WHEN_IN_FOCUSED_WINDOW;
        return this;
    }
    
    public KeyStrokeActionHelper whenAncestorOfFocusedComponent() {
        this.condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        return this;
    }
    
    public KeyStrokeActionHelper setInvokeActionLater(boolean invokeActionLater) {
        this.invokeActionLater = invokeActionLater;
        return this;
    }
    
    public void setUp() {
        // Each condition has its own input map, so the same keystroke bound under a different
        // condition is a separate entry.
        component.getInputMap(condition).put(keyStrokeTrigger, actionId);
        // The action map is shared by all conditions, so one action entry serves whichever input
        // map resolved to this id.
        component.getActionMap().put(actionId, new KeyStrokeAction(action, invokeActionLater));
    }
    
    /**
     * Wraps the chosen action so deferral can be decided per binding; only actionPerformed is
     * forwarded to the delegate.
     */
    private static class KeyStrokeAction extends AbstractAction {
        
        private static final long serialVersionUID = 1L;
        private Action delegate;
        private boolean invokeLater;
        
        private KeyStrokeAction(Action delegate, boolean invokeLater) {
            this.delegate = delegate;
            this.invokeLater = invokeLater;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (invokeLater) {
                // Defers the delegate until events already queued have been handled, passing along
                // the same event object.
                SwingUtilities.invokeLater(() -> delegate.actionPerformed(evt));
            } else {
                delegate.actionPerformed(evt);
            }
        }
        
    }

}
