package priritec.gui.component.text;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import priritec.system.manage.BasicResourceManager;

public class UndoAdministrator extends UndoManager {

    /*********************************
     * VARIABLES
     ********************************/

    protected final UndoAction UNDO_ACTION;
    protected final RedoAction REDO_ACTION;
    private final UndoRedoObserver OBSERVER;
    private final boolean IS_TO_UPDATE_ACTION_STATE;
    private boolean editedFlag = false;

    /*********************************
     * CONSTRUCTORS
     ********************************/

    /**
     * Creates a new {@link UndoAdministrator}
     *
     * @param theTextComponent - {@link JTextComponent}, which utilizes the {@link UndoAdministrator}
     * @param isToUpdateActionState - flag indicating whether the state of the {@link AbstractAction} executed by the undo/redo possibility is updated when a value is changed.
     */
    public UndoAdministrator(JTextComponent theTextComponent, boolean isToUpdateActionState) {
        this(theTextComponent, null, isToUpdateActionState);
    }

    /**
     * Creates a new {@link UndoAdministrator}
     *
     * @param theTextComponent - {@link JTextComponent}, which utilizes the {@link UndoAdministrator}
     * @param theObserver - {@link UndoRedoObserver}
     * @param isToUpdateActionState - flag indicating whether the state of the {@link AbstractAction} executed by the undo/redo possibility is updated when a value is changed.
     */
    public UndoAdministrator(JTextComponent theTextComponent, UndoRedoObserver theObserver, boolean isToUpdateActionState) {
        this.OBSERVER = theObserver;
        this.IS_TO_UPDATE_ACTION_STATE = isToUpdateActionState;
        // With state updates on, both actions start disabled, since nothing can be undone yet;
        // with them off, they stay enabled and a failed undo or redo beeps instead.
        this.UNDO_ACTION = new UndoAction(!isToUpdateActionState); // only enabled, if state is not to update initially
        this.REDO_ACTION = new RedoAction(!isToUpdateActionState);
        addKeyboardActions(theTextComponent);

        // Registering on the document that is current now means a document set later on the
        // component is not tracked by this manager.
        theTextComponent.getDocument().addUndoableEditListener(this);
    }

    /*********************************
     * PUBLIC METHODS
     ********************************/

    /**
     * Returns the edit-state.
     * @return {@code true}, if something has been tampered with, else {@code false}
     */
    public boolean isEditedFlagSet() {
        return editedFlag;
    }

    /**
     * Resets the edit-state.
     */
    public void resetEditedFlag() {
        editedFlag = false;
    }

    /**
     * Overrides {@link UndoManager#undoableEditHappened}: <br>
     * If the variable {@link #IS_TO_UPDATE_ACTION_STATE} is set, the state of the {@link AbstractAction}
     * executed by the undo/redo possibility is updated. <br>
     * Registers that editing took place.
     * @param theEvent - {@link UndoableEditEvent}
     */
    @Override
    public void undoableEditHappened(UndoableEditEvent theEvent) {
        // The superclass records the edit first, so canUndo and canRedo already reflect it when
        // the actions update.
        super.undoableEditHappened(theEvent);

        if (IS_TO_UPDATE_ACTION_STATE) {
            updateActionState();
        }

        // The flag is set on every recorded edit and is cleared only by resetEditedFlag; undoing
        // back to the start does not clear it.
        setEditedFlag();
    }

    /*********************************
     * PRIVATE HELPER METHODS
     ********************************/

    /**
     * Adds the undo/redo keyboard actions to the text component.
     *
     * @param theTextComponent - {@link JTextComponent}
     */
    private void addKeyboardActions(JTextComponent theTextComponent) {
        InputMap theInputMap = theTextComponent.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap theActionMap = theTextComponent.getActionMap();
        String theActionName = null;

        theActionName = "Undo"; // NON-NLS
        // Ctrl+Z and Ctrl+Y apply only while the component has focus, because the WHEN_FOCUSED
        // input map is used.
        theInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK), theActionName); // NON-NLS
        theActionMap.put(theActionName, UNDO_ACTION); // NON-NLS

        theActionName = "Redo"; // NON-NLS
        theInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK), theActionName); // NON-NLS
        theActionMap.put(theActionName, REDO_ACTION); // NON-NLS
    }

    /**
     * Notifies {@link #OBSERVER} about a {@code redo()}
     */
    private void notifyObserverRedone() {
        if (OBSERVER != null) {
            OBSERVER.redone();
        }
    }

    /**
     * Notifies {@link #OBSERVER} about a {@code undo()}
     */
    private void notifyObserverUndone() {
        if (OBSERVER != null) {
            OBSERVER.undone();
        }
    }

    /**
     * Sets the edit-state.
     */
    private void setEditedFlag() {
        editedFlag = true;
    }

    /**
     * Updates the name of the {@link #UNDO_ACTION} and {@link #REDO_ACTION}.
     */
    private void updateActionState() {
        UNDO_ACTION.updateUndoState();
        REDO_ACTION.updateRedoState();
    }

    /*********************************
     * INNER CLASSES
     ********************************/

    protected class UndoAction extends AbstractAction {

        public UndoAction(boolean isEnabled) {
            super("Undo"); // NON-NLS
            setEnabled(isEnabled);
        }

        /**
         * {@inheritDoc}<br>
         * Performs the following actions: <br>
         * - Performs an undo. <br>
         * - Notifies the {@link #OBSERVER}. <br>
         * - Updates the state of the {@link #UNDO_ACTION} and {@link #REDO_ACTION}. <br>
         */
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            try {
                // The observer is told only when the undo succeeds; a CannotUndoException skips it
                // and just beeps.
                undo();
                notifyObserverUndone();
            } catch (CannotUndoException theEx) {
                BasicResourceManager.beep();
            }

            // The action state is refreshed after failed attempts too, so the enabled state and
            // name follow canUndo and canRedo.
            if (IS_TO_UPDATE_ACTION_STATE) {
                updateActionState();
            }
        }

        /**
         * Updates the state of the undo-action. It enables it, if an undo is possible.
         */
        protected void updateUndoState() {
            if (canUndo()) {
                setEnabled(true);
                // The action name takes the presentation name of the next undoable edit, so menus
                // bound to this action show what will be undone.
                putValue(Action.NAME, getUndoPresentationName());
            } else {
                setEnabled(false);
                putValue(Action.NAME, "Undo");
            }
        }
    }

    protected class RedoAction extends AbstractAction {
        public RedoAction(boolean isEnabled) {
            super("Redo"); // NON-NLS
            setEnabled(isEnabled);
        }

        /**
         * {@inheritDoc}<br>
         * Performs the following actions: <br>
         * - Performs a redo. <br>
         * - Notifies the {@link #OBSERVER}. <br>
         * - Updates the state of the {@link #UNDO_ACTION} and {@link #REDO_ACTION}. <br>
         */
        @Override
        public void actionPerformed(ActionEvent theEvent) {
            try {
                // As with undo, the observer is told only when the redo succeeds.
                redo();
                notifyObserverRedone();
            } catch (CannotRedoException theEx) {
                BasicResourceManager.beep();
            }

            if (IS_TO_UPDATE_ACTION_STATE) {
                updateActionState();
            }
        }

        /**
         * Updates the state of the redo-action. It enables it, if a redo is possible.
         */
        protected void updateRedoState() {
            if (canRedo()) {
                setEnabled(true);
                // The action name takes the presentation name of the next redoable edit.
                putValue(Action.NAME, getRedoPresentationName());
            } else {
                setEnabled(false);
                putValue(Action.NAME, "Redo");
            }
        }
    }

    public interface UndoRedoObserver {

        /**
         * A redo has been performed.
         */
        void redone();

        /**
         * An un-do has been performed.
         */
        void undone();
    }
}
