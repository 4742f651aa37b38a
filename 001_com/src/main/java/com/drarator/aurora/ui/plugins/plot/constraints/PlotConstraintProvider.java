package com.drarator.aurora.ui.plugins.plot.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.util.datachange.DataChangeEvent;

import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 * Base class for providers of the constraints that apply to the elements of a 
 * plot.
 */
public abstract class PlotConstraintProvider {
	
	
	/**
	 * The stages in which a provider's constraints are used; isApplicable lets a provider opt out
	 * of any of them.
	 */
	public enum Situation {
		ARRANGEMENT,
		HALO_CALCULATION, 
		CONSTRAINT_LINK_CREATION;
	}
	
	
	
	/**
	 * Whether this provider applies to the specified situation. By default it 
	 * applies to all of them; by returning <code>false</code> its output is 
	 * ignored in that situation.
	 */
	public boolean isApplicable(PlotConstraintProvider.Situation situation) {
		// Subclasses override this to return false for situations in which their constraints must
		// not be applied.
		return true;
	}
	
	
	
	/**
	 * Get the constraints that apply to the specified element.
	 * 
	 * @param elementToArrange The element to get the constraints for.
	 */
	public abstract Iterable<ConstraintWrapper> getConstraints(
			GuiModelElementWrapper elementToArrange);
	
	
	/**
	 * Notification of a change of a plot entity. Does nothing by default; 
	 * override only if needed.
	 * 
	 * @param dce The change event.
	 */
	public void handlePlotEntityChange(DataChangeEvent dce) { }
	
	
	/**
	 * Whether this provider has to be recreated when the plot configuration 
	 * changes.
	 * 
	 * @return <code>true</code> to force re-creation, <code>false</code> 
	 * 	otherwise (the default).
	 */
	public boolean shouldRecreateWhenPlotConfigurationChanges() {
		// Returning true means the provider is rebuilt rather than notified through
		// handlePlotEntityChange.
		return false;
	}
	

	/**
	 * Whether the specified property of the specified plot entity affects the 
	 * constraints of this provider.
	 * 
	 * @param p The plot entity.
	 * @param propName Name of the changed property.
	 * @return <code>true</code> if the constraints have to be re-examined 
	 * 	following a change of the property, <code>false</code> otherwise. 
	 */
	public abstract boolean isConstraintProperty(LinkedPlotEntity p, String propName);
	
	
	/**
	 * Display name of the constraint provider.
	 */
	public abstract String getProviderName();
	
	
	/**
	 * Tool tip for the specified constraint. Returns <code>null</code> by 
	 * default.
	 * 
	 * @param constraint A constraint that was created by this provider.
	 * @return The tool tip text, or <code>null</code>.
	 */
	public String getToolTipText(ConstraintWrapper constraint) { return null; }
	
	
	
	/**
	 * Add context menu items relevant for the specified constraint. Does 
	 * nothing by default.
	 * 
	 * @param popupMenu The context menu passed by the host plot.
	 * @param constraint The constraint the menu is shown for.
	 * @param physicalCoordinates The position of the mouse click.
	 */
	public void addConstraintContextMenuItems(JPopupMenu popupMenu, 
			ConstraintWrapper constraint, Point physicalCoordinates) {}
	
	
}
