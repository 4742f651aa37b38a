/*
 * Undo action dispatching the GuiUndo message, registered to fire on Ctrl plus Z.
 */
package com.drarator.aurora.ui.logic.undo;

import java.awt.event.KeyEvent;

public class UndoAction extends UndoRedoAction {

    public UndoAction() {
        super("GuiUndo");
    }

    @Override
    protected int getTriggerKey() {
        return KeyEvent.VK_Z;
    }

}
