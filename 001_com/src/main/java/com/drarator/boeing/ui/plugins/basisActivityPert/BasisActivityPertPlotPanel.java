/*
 * Shows a PERT plot centred on one basis activity. After each rebuild it notifies the logic,
 * arranges the layout, enlarges the axes so the basis activity can sit in the middle of the view,
 * scrolls to it and selects it. The constraint layer enables "Start Driver" relations, hides
 * filter bridge constraints, and turns off both selection-only display and selection highlighting.
 * A rescale does not pack the panel, and once elements are positioned the logic is notified.
 */
package com.drarator.boeing.ui.plugins.basisActivityPert;

import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.pert.constraints.FilteredTaskBridgeConstraintProvider;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLocation;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.basisActivityPert.logic.BasisActivityPertPlotLogic;
import com.drarator.boeing.ui.plugins.pert.component.BoeingPertPlotPanel;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

public class BasisActivityPertPlotPanel extends BoeingPertPlotPanel {
    private static final long serialVersionUID = 1L;

    public BasisActivityPertPlotPanel(BasisActivityPertPlotLogic logic, PlotEventHandler eventHandler) {
        super(logic, eventHandler);
    }

    @Override
    public BasisActivityPertPlotLogic getLogic() {
        return (BasisActivityPertPlotLogic)super.getLogic();
    }

    @Override
    protected void completeRecreation() {
        // The base rebuild runs first so that plot elements exist before the logic is notified and
        // the entity is looked up. If there is no basis activity, or it has no entity in the plot,
        // nothing is arranged, centred or selected.
        super.completeRecreation();
        getLogic().notifyPlotElementsCreated();
        Identifier basisActivity = getLogic().getBasisActivity();
        if (basisActivity != null) {
            PertPlotEntity entity = (PertPlotEntity)_logic.lookupEntity(basisActivity);
            if (entity != null) {
                getLogic().arrange(getConstraintLayer(), true);
                recenter(entity);
                // Every plot element of the basis entity is selected, not only the one used for
                // centring.
                getSelectionModel().setSelection(entity.getPlotElements());
            }
        }
    }

    @Override
    protected void customizeConstraintLayer(ConstraintLayer layer) {
        ConstraintDisplayConfiguration displayConfig = layer.getDisplayConfiguration();
        displayConfig.setHighlightSelectedConstraints(false);
        displayConfig.setOnlyShowSelectedConstraints(false);
        displayConfig.setEnabledForRelation("Start Driver", true);
        // Bridge constraints from the filtered-task provider are hidden, so only real relations
        // among the shown activities are drawn.
        displayConfig.setEnabledForRelation(FilteredTaskBridgeConstraintProvider.FILTER_BRIDGE_CONSTRAINT_TYPE, false);
    }

    private void recenter(PertPlotEntity entity) {
        if (entity != null) {
            // Any one element of the entity serves as the centring target.
            final PertPlotElement element = (PertPlotElement)entity.getAnyPlotElement();
            if (element != null) {
                PlotSectionDescriptor section = element.getSection();
                // The axes must already cover half a viewport around the element; otherwise the
                // centre point could lie outside the scrollable area.
                increasePanelSizeIfNecessary(element, section);
                // Centring is queued on the Swing event thread, so it runs after events already
                // queued there, including work caused by the resize above.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        centerOnPoint(element.getRelativeX(), new PertYAxisLocation(section, element.getRelativeY()));
                    }
                });
                // This hook is called immediately, before the queued centring has run.
                elementRecentered(element);
            }
        }
    }

    /**
     * An empty hook for subclasses, called with the element chosen for centring.
     */
    protected void elementRecentered(PertPlotElement element) {
    }

    @Override
    protected boolean shouldPackOnRescale() {
        // Returning false means a rescale does not pack the panel.
        return false;
    }

    @Override
    protected void rescaleDisplay() {
        super.rescaleDisplay();
        // The logic is notified only after the base rescale, so listeners see the final element
        // positions.
        getLogic().notifyPlotElementsInPosition();
    }

    private void increasePanelSizeIfNecessary(PertPlotElement element, PlotSectionDescriptor section) {
        // Requesting screen locations half a viewport away from the element in each direction,
        // with immediate updates on, lets the axes grow far enough to center on the element.
        JScrollBar hScroll = getScrollPane().getHorizontalScrollBar();
        JScrollBar vScroll = getScrollPane().getVerticalScrollBar();
        PertXAxisLogic xLogic = getLogic().getXAxisLogic();
        PertYAxisLogic yLogic = getLogic().getYAxisLogic();
        // Pixel spans are converted to relative axis units by dividing by the scale. For example,
        // an 800 px wide bar at scale 4 gives 200 units, so the requests below reach 100 units on
        // either side of the element.
        double relativeWidth = hScroll.getWidth() / xLogic.getScale();
        double relativeHeight = vScroll.getHeight() / yLogic.getScale();

        // Extend past the element in the positive direction
        xLogic.setUpdateImmediately(true);
        yLogic.setUpdateImmediately(true);
        xLogic.getScreenLocation(element.getRelativeX() + (relativeWidth / 2));
        yLogic.getScreenLocation(new PertYAxisLocation(section, element.getRelativeY() + (relativeHeight / 2)));

        // Extend past the element in the negative direction
        xLogic.getScreenLocation(element.getRelativeX() - (relativeWidth / 2));
        yLogic.getScreenLocation(new PertYAxisLocation(section, element.getRelativeY() - (relativeHeight / 2)));
        // Immediate updates are switched off again, so only the four lookups above use them.
        xLogic.setUpdateImmediately(false);
        yLogic.setUpdateImmediately(false);
    }
}
