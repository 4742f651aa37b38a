/*
 * A selector widget over the resource set tree of the shared GUI data model.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;

public class ResourceSetSelectorWidget extends ElementSelectorWidget {
	private static final long serialVersionUID = 1341032395723571458L;
	
	public ResourceSetSelectorWidget(){
		super(GuiFacade.getGuiDataModel().getResourceSetTreeData(),
				GuiFacade.getGuiDataModel());
	}
}
