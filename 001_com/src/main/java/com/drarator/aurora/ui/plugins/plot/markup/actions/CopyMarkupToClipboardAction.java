/*
 * Puts a copy of one markup shape on the system clipboard, together with the runtime classes of
 * the source plot's first X and Y axis locations, so that a later paste can check whether the
 * target plot is of the same type.
 */
package com.drarator.aurora.ui.plugins.plot.markup.actions;

import com.drarator.aurora.ui.plugins.plot.markup.MarkupLogic;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupShape;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupShapeTransferable;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CopyMarkupToClipboardAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private MarkupShape _markupShape;
	private MarkupLogic _markupLogic;
	
	public CopyMarkupToClipboardAction(MarkupShape markupShape, MarkupLogic markupLogic) {
		super("Copy");
		_markupShape = markupShape;
		_markupLogic = markupLogic;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
    	// Only the class of axis location 0 is recorded. The transferable is also passed as the
    	// clipboard owner.
    	Class xAxisClass = _markupLogic.getXLogic().getAxisLocation(0).getClass();
    	Class yAxisClass = _markupLogic.getYLogic().getAxisLocation(0).getClass();
		MarkupShapeTransferable transferable = new MarkupShapeTransferable(_markupShape, xAxisClass, yAxisClass);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, transferable);
	}	
}
