/*
 * Plot panel for the context PERT chart that runs on a ContextPertPlotLogic and adjusts its
 * constraint layer. The "Start Driver" relation is switched off in the layer's display
 * configuration. Confirming the constraint display dialog re-applies the current basis activity.
 */
package com.drarator.boeing.ui.plugins.contextpert.component;

import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfigurationDialog;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.basisActivityPert.BasisActivityPertPlotPanel;
import com.drarator.boeing.ui.plugins.contextpert.logic.ContextPertPlotLogic;
import com.drarator.boeing.ui.plugins.pert.constraints.BoeingPertConstraintLayer;

public class ContextPertPlotPanel extends BasisActivityPertPlotPanel {
	private static final long serialVersionUID = 1L;

	public ContextPertPlotPanel(ContextPertPlotLogic logic, PlotEventHandler eventHandler) {
		super(logic, eventHandler);
	}
	
	@Override
	public ContextPertPlotLogic getLogic() {
		// The constructor accepts only a ContextPertPlotLogic and passes it to the parent, so
		// narrowing the getter's result is expected to hold.
		return (ContextPertPlotLogic) super.getLogic();
	}
	
	@Override
	protected void customizeConstraintLayer(ConstraintLayer layer) {
		// The parent customisation runs first, so this override only turns one relation off on top
		// of the inherited settings rather than replacing them.
		super.customizeConstraintLayer(layer);
		
		// Disable start driver relation
		ConstraintDisplayConfiguration displayConfig = layer.getDisplayConfiguration();
		displayConfig.setEnabledForRelation("Start Driver", false);
	}
	
	@Override
	protected ConstraintLayer createConstraintLayer() {
		// An anonymous subclass of the Boeing layer, used only to hook the OK button of the
		// display configuration dialog.
		return new BoeingPertConstraintLayer(this, getLogic(), getEventHandler()) {
			@Override
			protected void okClickedInConstraintDisplayConfigurationDialog(ConstraintDisplayConfigurationDialog dialog) {
				super.okClickedInConstraintDisplayConfigurationDialog(dialog);
				
				// Update basis activity
				ContextPertPlotLogic plotLogic = (ContextPertPlotLogic) ContextPertPlotPanel.this.getPlotDisplay()
						.getPlotPanel().getLogic();
				// The id is read before it is cleared; otherwise the second call would have
				// nothing to restore. Setting null and then the same id passes setBasisActivity
				// through a change while leaving the value as it was.
				Identifier basisAct = plotLogic.getBasisActivity();
				plotLogic.setBasisActivity(null);
				plotLogic.setBasisActivity(basisAct);
			}
		};
	}
}
