/*
 * Redo action dispatching the GuiRedo message, registered to fire on Ctrl plus Y.
 */
package com.drarator.aurora.ui.logic.undo;

import java.awt.event.KeyEvent;

public class RedoAction extends UndoRedoAction {

    public RedoAction() {
        super("GuiRedo");
    }

    @Override
    protected int getTriggerKey() {
        return KeyEvent.VK_Y;
    }

}
