/*
 * Gantt constraint layer that adds two display options, right-angle links and intergroup link
 * visibility, and applies them when drawing and filtering links. The nested configuration holds
 * both flags, copies them in copyInto and appends them after the base fields when externalized.
 * The nested dialog shows one checkbox per flag and writes both back on OK, repositioning elements
 * only when the right-angle flag changed. The layer also installs its own constraint logic, hides
 * intergroup links on request, and limits which selected summary element counts as belonging to a
 * link.
 */
package com.drarator.boeing.ui.plugins.gantt.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotElement;
import com.drarator.aurora.ui.plugins.gantt.component.GanttSummaryElement;
import com.drarator.aurora.ui.plugins.gantt.constraints.GanttConstraintLayer;
import com.drarator.aurora.ui.plugins.gantt.logic.Stripe;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfigurationDialog;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.HeadlessException;
import java.awt.Window;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BoeingGanttConstraintLayer extends GanttConstraintLayer {
	static class GanttConstraintDisplayConfiguration extends ConstraintDisplayConfiguration {
		private static final long serialVersionUID = -1289028392083L;

		/**
		 * Both flags start true, so a new configuration draws right-angle links and shows
		 * intergroup links.
		 */
		private boolean _rightAngleLinks = true;
		private boolean _intergroupLinksVisible = true;

		public GanttConstraintDisplayConfiguration() {

		}

		@Override
		protected GanttConstraintDisplayConfiguration createInstance() {
			return new GanttConstraintDisplayConfiguration();
		}

		/**
		 * The base fields are copied first, then the two flags. The target must be this
		 * configuration type, or the cast throws ClassCastException.
		 */
		@Override
		public void copyInto(ConstraintDisplayConfiguration target) {
			super.copyInto(target);
			((GanttConstraintDisplayConfiguration) target)._rightAngleLinks = _rightAngleLinks;
			((GanttConstraintDisplayConfiguration) target)._intergroupLinksVisible = _intergroupLinksVisible;
		}

		public boolean isRightAngleLinks() {
			return _rightAngleLinks;
		}

		public void setRightAngleLinks(boolean angleLinks) {
			_rightAngleLinks = angleLinks;
		}

		public boolean isIntergroupLinksVisible() {
			return _intergroupLinksVisible;
		}

		public void setIntergroupLinksVisible(boolean linksVisible) {
			_intergroupLinksVisible = linksVisible;
		}

		/**
		 * Reads the base state, then the right-angle flag, then the intergroup flag. This order
		 * must mirror writeExternal, or the flags swap and later reads go out of step.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_rightAngleLinks = in.readBoolean();
			_intergroupLinksVisible = in.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(_rightAngleLinks);
			out.writeBoolean(_intergroupLinksVisible);
		}
	}

	/**
	 * This is an inner class rather than a static one, so handleOkClicked can reach the enclosing
	 * layer to reposition its elements.
	 */
	private class GanttConstraintDisplayConfigurationDialog extends ConstraintDisplayConfigurationDialog {
		private static final long serialVersionUID = 1L;

		private JCheckBox _rightAngleLinksCB;
		private JCheckBox _showIntergroupLinksCB;

		protected GanttConstraintDisplayConfigurationDialog(Dialog owner, ConstraintDisplayConfiguration configurationMgr)
		        throws HeadlessException {
			super(owner, configurationMgr);
		}

		protected GanttConstraintDisplayConfigurationDialog(Frame owner, ConstraintDisplayConfiguration configurationMgr)
		        throws HeadlessException {
			super(owner, configurationMgr);
		}
		
		 @Override
	        public GanttConstraintDisplayConfiguration getConfigurationManager() {
	            return (GanttConstraintDisplayConfiguration) super.getConfigurationManager();
	        }

		/**
		 * The checkboxes stay null until this runs. Each is seeded from the current configuration,
		 * and buildVisAndHlPanel later adds them to the panel.
		 */
		@Override
	        protected void initComponents() {
	            super.initComponents();

	            _rightAngleLinksCB = new JCheckBox("Right-angle links");
	            _showIntergroupLinksCB = new JCheckBox("Show intergroup links");

	            _rightAngleLinksCB.setSelected(getConfigurationManager().isRightAngleLinks());
	            _showIntergroupLinksCB.setSelected(getConfigurationManager().isIntergroupLinksVisible());
		}

	        /**
	         * Appends a separator below the base content, then one checkbox per row. gridy is
	         * bumped before each add so the rows stack vertically.
	         */
	        @Override
	        protected void buildVisAndHlPanel(JPanel visAndHLPanel,  GridBagConstraints gbc) {
	            super.buildVisAndHlPanel(visAndHLPanel, gbc);

	            addHorizontalSeparator(visAndHLPanel, gbc);
	            gbc.gridy++;

	            visAndHLPanel.add(_rightAngleLinksCB, gbc);

	            gbc.gridy++;
	            visAndHLPanel.add(_showIntergroupLinksCB, gbc);

	        }

	        /**
	         * The right-angle change triggers repositionConstraintElements only when the value
	         * actually differs, because it reshapes link polylines. The intergroup flag is always
	         * stored, with no repositioning.
	         */
	        @Override
	        public void handleOkClicked() {
	            super.handleOkClicked();

	            boolean currVal = _rightAngleLinksCB.isSelected();
	            boolean origVal = getConfigurationManager().isRightAngleLinks();
	            if(currVal != origVal) {
	                    getConfigurationManager().setRightAngleLinks(currVal);
	                    BoeingGanttConstraintLayer.this.repositionConstraintElements();
	            }

	            getConfigurationManager().setIntergroupLinksVisible(_showIntergroupLinksCB.isSelected());
	        }

	}

	private static final long serialVersionUID = 8557240634781910908L;

	
	
	/**
	 * The same-resource-type and spatial constraint kinds are switched off in the inherited
	 * configuration as soon as the layer is built.
	 */
	public BoeingGanttConstraintLayer(PlotPanel panel, LinkedPlotLogic logic, PlotEventHandler eventHandler) {
		super(panel, logic, eventHandler);
		_configuration.setSameResourceTypeEnabled(false);
		_configuration.setSpatialTypeEnabled(false);
	}

	@Override
	public GanttConstraintDisplayConfiguration getDisplayConfiguration() {
		return (GanttConstraintDisplayConfiguration) super.getDisplayConfiguration();
	}

	@Override
	protected ConstraintLogic createConstraintLogic(LinkedPlotLogic logic) {
		return new BoeingGanttConstraintLogic(logic, this, getEventHandler());
	}

	/**
	 * Supplies the configuration type that getDisplayConfiguration casts to, so every such cast in
	 * this package depends on this override.
	 */
	@Override
	protected ConstraintDisplayConfiguration initDisplayConfiguration() {
		return new GanttConstraintDisplayConfiguration();
	};

	/**
	 * The dialog owner comes from the window holding the layer. A Frame or Dialog owner is passed
	 * through; otherwise, for example when windowForComponent yields null because the layer is not
	 * in a window, the dialog gets a null Frame owner.
	 */
	@Override
	protected GanttConstraintDisplayConfigurationDialog createConstraintDisplayConfigurationDialog() {
		Window window = SwingUtilities.windowForComponent(this);
		if (window instanceof Frame) {
			return new GanttConstraintDisplayConfigurationDialog((Frame) window, getDisplayConfiguration());
		} else if (window instanceof Dialog) {
			return new GanttConstraintDisplayConfigurationDialog((Dialog) window, getDisplayConfiguration());
		} else {
			return new GanttConstraintDisplayConfigurationDialog((Frame) null, (ConstraintDisplayConfiguration)getDisplayConfiguration());
		}
	}

	/**
	 * When the base check passes but intergroup links are hidden, a link stays visible only if
	 * both ends sit on non-null stripes whose parents are the same object. A link between stripes
	 * under different parents, or with a missing stripe, is hidden. Both ends must be Gantt plot
	 * elements, or the casts fail.
	 */
	@Override
	public boolean isConstraintVisible(ConstraintElement element, ConstraintWrapper constraint) {
        boolean superResult = super.isConstraintVisible(element, constraint);
        if(superResult && !getDisplayConfiguration().isIntergroupLinksVisible()) {
            Stripe stripe1 = ((GanttPlotElement) element.getParent()).getStripe();
            Stripe stripe2 = ((GanttPlotElement) element.getChild()).getStripe();
            if(stripe1 != null && stripe2 != null && stripe1.getParent() == stripe2.getParent()) {
                return true;
            }
            else {
                return false;
            }
        }
        return superResult;
    }
	
	  /**
	   * A selected summary is kept only when it matches one end of the link's first constraint:
	   * either it is the first element and its block index equals startBlockIndex, or it is the
	   * second element and its block index equals endBlockIndex. For a link S-2 to T-5, selecting
	   * S at block 2 keeps it, while S at block 3 gives null. Links lacking either index, and
	   * non-summary selections, keep the base result.
	   */
	  @Override
	  public PlotElement getAssociatedSelectedElement(ConstraintElement constraintElement) {
	        PlotElement selected = super.getAssociatedSelectedElement(constraintElement);
	        if(selected != null && selected instanceof GanttSummaryElement) {
	        	 GanttSummaryElement selectedSummary = (GanttSummaryElement) selected;
	            ConstraintWrapper constraint = constraintElement.getEntity().getConstraints()[0];
	            Integer startIndex = (Integer) constraint.getPropertyValue("startBlockIndex");
	            Integer endIndex = (Integer) constraint.getPropertyValue("endBlockIndex");
	            if(startIndex != null && endIndex != null) {
	            	Identifier summaryId = selectedSummary.getEntity().getUniqueName();
	                if((!constraint.getFirstElement().equals(summaryId) ||
	                	selectedSummary.getSummaryBlock().getIndex() != startIndex) &&
	                   (!constraint.getSecondElement().equals(
	                           summaryId) ||
	                           selectedSummary.getSummaryBlock().getIndex() != endIndex)) {
	                    selected = null;
	                }
	            }
	        }
	        return selected;
	    }
}
