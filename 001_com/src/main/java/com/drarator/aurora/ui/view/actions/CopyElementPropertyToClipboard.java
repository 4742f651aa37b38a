/*
 * Base clipboard action: subclasses choose the label suffix and the text, and actionPerformed
 * places that text on the system clipboard. The label is computed once in the constructor; the
 * text is read at the moment the action runs.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Copies a specific property of an Element into the System Clipboard
 */
public abstract class CopyElementPropertyToClipboard extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private final GuiModelElementWrapper _element;

    public CopyElementPropertyToClipboard(GuiModelElementWrapper element) {
        _element = element;
        // getPropertyName runs inside this constructor, before any subclass fields are set, so
        // overrides must rely only on the element argument.
        putValue(Action.NAME, "Copy " + getPropertyName(element));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With a null element the action does nothing, and no clipboard access happens.
        if (_element != null) {
            Clipboard clipboard = Toolkit.getDefaultToolkit()
                    .getSystemClipboard();
            StringSelection string = new StringSelection(
                    getProperty(_element));
            // The same StringSelection is passed as both contents and owner, so it receives the
            // notice when other content replaces it.
            clipboard.setContents(string, string);
        }
    }
    
    protected abstract String getPropertyName(GuiModelElementWrapper element);

    protected abstract String getProperty(GuiModelElementWrapper element);

}
