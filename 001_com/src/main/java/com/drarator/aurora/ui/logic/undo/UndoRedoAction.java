package com.drarator.aurora.ui.logic.undo;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.actions.MessageDispatchAction;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyEventPostProcessor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class UndoRedoAction extends MessageDispatchAction {

    private static final long serialVersionUID = 1L;
    long _lastTriggerTime = 0;

    public UndoRedoAction(String message) {
        super(message);

        // The key processor is static and shared, so every action registers into one
        // post-processor. A second action with the same trigger key replaces the first in its map.
        if (_keyProcessor == null) { // only register at most one listener
            _keyProcessor = new RobustKeyProcessor();
            DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(_keyProcessor);

        }
        // This calls an overridable method from the constructor, so a subclass getTriggerKey must
        // not depend on subclass fields, which are still unset here.
        _keyProcessor.registerAction(getTriggerKey(), this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The key processor can see both orders of the combination and repeated key events, so the
        // throttle keeps one keystroke from running the action twice.
        if (throttle()) {
            return;
        }
        doTrigger(e);
    }

    /**
     * Returns true, and leaves the timestamp alone, when the last accepted trigger was under 500
     * ms ago. A first call always passes because the initial time is 0.
     */
    protected boolean throttle() {
        long currTime = System.currentTimeMillis();
        long timeDiff = currTime - _lastTriggerTime;

        // don't even think about triggering the action more frequently than once
        // per 500 ms
        if (timeDiff < 500) {
            return true;
        }

        // The time is recorded only on accepted triggers, so a burst of presses cannot keep
        // pushing the window forward.
        _lastTriggerTime = currTime;
        return false;
    }

    protected void doTrigger(ActionEvent e) {
        super.actionPerformed(e);
    }

    protected abstract int getTriggerKey();

    @Override
    protected void sendMessage(Map<String, Object> args) {
        // Every undo or redo message carries the long user name in addition to the caller's
        // arguments.
        args.put("username", GuiFacade.getLongUsername());
        super.sendMessage(args);
    }

    static RobustKeyProcessor _keyProcessor = null;

    /**
     * Recognises Ctrl plus a target key by pairing each key event with the one before it, instead
     * of relying on modifier state.
     */
    protected static class RobustKeyProcessor implements KeyEventPostProcessor {
        protected Map<Integer, UndoRedoAction> _actionMap = new HashMap<Integer, UndoRedoAction>();
        protected Set<Integer> _targetSet = new HashSet<Integer>();

        KeyEvent _mostRecentEvent = null;

        public RobustKeyProcessor() {
        }

        public void registerAction(int keyCode, UndoRedoAction action) {
            _actionMap.put(keyCode, action);
            _targetSet.add(keyCode);
        }

        protected void combinationTriggered(int keyCode) {
            UndoRedoAction action = _actionMap.get(keyCode);
            // The action gets a null event, so actionPerformed and doTrigger overrides must accept
            // null.
            action.actionPerformed(null);
        }

        /*
         * If a Ctrl key event and a target key event (like Z or Y) directly follow each other within one second,
         * in either order, count it as a ctrl-z or ctrl-y press.
         */
        @Override
        public boolean postProcessKeyEvent(KeyEvent e) {
            boolean closeTogether = false;
            // two events should be close together in time
            if (_mostRecentEvent != null) {
                // Uses the event timestamps, not the wall clock. An example: events at 1000 and
                // 1800 ms are 800 apart and pair; at 1000 and 2100 ms they do not.
                long timeDiff = e.getWhen() - _mostRecentEvent.getWhen();
                closeTogether = timeDiff < 1000; // at most one second
            }

            // the only events we care about are triggered by keys in the
            // target set or the ctrl key.
            if (closeTogether) {
                if (_targetSet.contains(e.getKeyCode())) {
                    // Only presses pair with each other, so releasing Ctrl and then pressing Z
                    // does not fire. The throttle absorbs duplicates from repeated presses.
                    if (_mostRecentEvent != null && _mostRecentEvent.getKeyCode() == KeyEvent.VK_CONTROL
                            && e.getID() == KeyEvent.KEY_PRESSED && _mostRecentEvent.getID() == KeyEvent.KEY_PRESSED) {
                        combinationTriggered(e.getKeyCode());
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
                    if (_mostRecentEvent != null && _targetSet.contains(_mostRecentEvent.getKeyCode())
                            && e.getID() == KeyEvent.KEY_PRESSED && _mostRecentEvent.getID() == KeyEvent.KEY_PRESSED) {
                        combinationTriggered(_mostRecentEvent.getKeyCode());
                    }
                }
            }

            // drop each event into a box,
            // another event can take the event out of the box

            _mostRecentEvent = e;

            // the registered object does not affect the key event in any way
            return true;
        }

    }
}
