/*
 * Extends the comparison tree node with a pair of activity wrappers, one for each side being
 * compared, held in mutable fields.
 */
package com.drarator.boeing.ui.comparison.drilldown;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

public class ActivityComparisonNode extends ComparisonNode {

    GuiModelElementWrapper _leftAct;
    GuiModelElementWrapper _rightAct;

    public ActivityComparisonNode(String name, GuiModelElementWrapper leftAct, GuiModelElementWrapper rightAct) {
        super(name);
        this._leftAct = leftAct;
        this._rightAct = rightAct;
    }

    public GuiModelElementWrapper getLeftAct() {
        return _leftAct;
    }

    public void setLeftAct(GuiModelElementWrapper leftAct) {
        this._leftAct = leftAct;
    }

    public GuiModelElementWrapper getRightAct() {
        return _rightAct;
    }

    public void setRightAct(GuiModelElementWrapper rightAct) {
        this._rightAct = rightAct;
    }

    /**
     * Builds a new node that shares the same name and wrapper references, and carries over the
     * category and all five difference flags. The children list is not copied, so the copy starts
     * as a leaf with null children.
     */
    public ActivityComparisonNode copy() {
    	ActivityComparisonNode nodeCopy = new ActivityComparisonNode(_name,_leftAct,_rightAct);
    	nodeCopy.setCategory(_category);
    	nodeCopy.setHasDetailedDifferences(_hasDetailedDifferences);
    	nodeCopy.setHasExtraLeft(_hasExtraLeft);
    	nodeCopy.setHasExtraLeftMoved(_hasExtraLeftMoved);
    	nodeCopy.setHasExtraRight(_hasExtraRight);
    	nodeCopy.setHasExtraRightMoved(_hasExtraRightMoved);
    	return nodeCopy;
    }
}
