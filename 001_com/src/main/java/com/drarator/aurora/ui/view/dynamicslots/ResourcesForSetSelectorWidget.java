/*
 * A resource selector for one resource set: the set comes from the element context, and the
 * selection dialog is built for that set.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.trees.ResourceSetTreeSelectionWindow;
import com.drarator.aurora.ui.view.ElContext;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class ResourcesForSetSelectorWidget extends ResourceSelectorWidget {
	private static final long serialVersionUID = 1L;

	private ResourceSetWrapper _resourceSet;

	public ResourcesForSetSelectorWidget() {
		super(true, false);
	}
	@Override
	public void setContext(Object contextForProperty) {
		// The context must be an ElContext whose element is a resource set; any other object
		// causes a ClassCastException here.
		ElContext context = (ElContext) contextForProperty;
		_resourceSet = (ResourceSetWrapper) context.getElement();
	}
	@Override
	protected List<GuiModelElementWrapper> showElementSelectionDialog(){
		final ResourceSetTreeSelectionWindow selectionWindow = 	
				new ResourceSetTreeSelectionWindow(_dataModel, _resourceSet);
		final List<GuiModelElementWrapper> selection = new ArrayList<GuiModelElementWrapper>();
		// The window's result is copied into a new list before the warning step.
		selection.addAll(selectionWindow.showResourceSelectionWindow());
		Window parent = SwingUtilities.getWindowAncestor(this);
		// Any warning dialog is shown after the selection is made, using the window around this
		// widget as its parent.
		selectionWindow.maybeShowSelectionWarningDialog(parent);
		
		return selection;
	}
}
