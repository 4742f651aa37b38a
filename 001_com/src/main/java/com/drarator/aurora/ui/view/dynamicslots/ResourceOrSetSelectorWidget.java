/*
 * A selector widget whose tree combines resources and resource sets from the shared GUI data
 * model, passing false as the third argument of the combined tree data.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.trees.ResourceAndSetTreeData;

public class ResourceOrSetSelectorWidget extends ElementSelectorWidget {
	private static final long serialVersionUID = 3375133058777252799L;
	
	public ResourceOrSetSelectorWidget(){
		super(new ResourceAndSetTreeData(	GuiFacade.getGuiDataModel().getResourceTreeData(), 
											GuiFacade.getGuiDataModel().getResourceSetTreeData(),
											false),
				GuiFacade.getGuiDataModel());
	}
}
