/*
 * Pastes a markup shape into the given plot at a reference point, reading it from clipboard
 * contents that were captured when the action was built. It reads the shape data and compares the
 * axis-location classes stored at copy time with those of the target plot. On a mismatch it shows
 * an error dialog; otherwise it hands the shape to MarkupCopyPasteUtils.
 */
package com.drarator.aurora.ui.plugins.plot.markup.actions;

import com.drarator.aurora.ui.plugins.plot.markup.MarkupCopyPasteUtils;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupLogic;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupShape;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupShapeTransferable;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class PasteMarkupFromClipboardAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private Transferable _contents;
	private MarkupLogic _markupLogic;
	private Point _referencePoint;
	
	public PasteMarkupFromClipboardAction(Transferable contents, MarkupLogic markupLogic, Point referencePoint) { 
		super("Paste Markup");
		_contents = contents;
		_markupLogic = markupLogic;
		_referencePoint = referencePoint;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MarkupShapeTransferable.MarkupShapeData data = getMarkupShapeData();
		// A null result means the contents could not be read, so nothing is pasted and no dialog
		// is shown.
		if (data != null && checkForPlotCompatibility( data._xAxisClass, data._yAxisClass, e)) {
			MarkupCopyPasteUtils.copyMarkupShapeToNewPlot(_markupLogic, data._markupShape, _referencePoint);
		}
	}	

	/**
	 * Prints the stack trace and returns null when the contents lack the markup flavor or cannot
	 * be read.
	 */
	private MarkupShapeTransferable.MarkupShapeData getMarkupShapeData () {
		try {
			return (MarkupShapeTransferable.MarkupShapeData)_contents.getTransferData(MarkupShape.DATA_FLAVOR);
		} catch (UnsupportedFlavorException | IOException exc) {
			exc.printStackTrace();
			return null;
		}
	}
	
	private boolean checkForPlotCompatibility(Class xAxisClass, Class yAxisClass, ActionEvent e) {
		boolean plotsAreCompatible = plotsAreXyCompatible(xAxisClass, yAxisClass);
		if (!plotsAreCompatible) {
			// The event source must be a Component so that its window can parent the error dialog.
			Window parent = GuiUtil.getParentWindow((Component)e.getSource());
			String message = "You can only copy and paste markup between two plots of the same type";
			JOptionPane.showMessageDialog(parent, message, "Paste Failed", JOptionPane.ERROR_MESSAGE);
		}
		return plotsAreCompatible;
	}
	
	private boolean plotsAreXyCompatible(Class xAxisClass, Class yAxisClass) {
		// Classes are compared by identity against axis location 0 of the target plot, so a
		// subclass of the stored class does not match.
		if (xAxisClass == _markupLogic.getXLogic().getAxisLocation(0).getClass() && 
			yAxisClass == _markupLogic.getYLogic().getAxisLocation(0).getClass()) 
				return true;
		return false;
	}
}
