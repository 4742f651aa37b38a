/*
 * Customizes the Gantt plot display with an extra decoration configuration panel, an arranged
 * display-mode radio, a legend tied to the panel's constraint layer, and a restricted plugin menu
 * for viewer-role users. Each override calls the superclass method first and then adds to or
 * changes its result, so the base items remain. getPlotPanel narrows the panel to
 * BoeingGanttPlotPanel, and the other methods rely on it to reach BoeingGanttPlotLogic and the
 * constraint layer. The display must therefore be built with a BoeingGanttPlotPanel, or the cast
 * throws ClassCastException.
 */
package com.drarator.boeing.ui.plugins.gantt.component;

import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotDisplay;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPanel;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPanel;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.legend.SchedulingPlotLegend;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.boeing.ui.plugins.gantt.config.BoeingGanttDecorationPanel;
import com.drarator.boeing.ui.plugins.gantt.legend.BoeingGanttPlotLegend;
import com.drarator.boeing.ui.plugins.gantt.logic.BoeingGanttPlotLogic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;

/**
 * the display for the customized Gantt plot plugin
 */
public class BoeingGanttPlotDisplay extends GanttPlotDisplay
{
    private static final long serialVersionUID = -8803440843724153572L;

    /**
     * Constructor
     * 
     * @param dataModel the data model
     * @param panel the actual panel that contains the graphics for the plot
     * @param eventHandler the event handler
     */
    public BoeingGanttPlotDisplay(SchedulingGuiDataModel dataModel, GanttPlotPanel panel, PlotEventHandler eventHandler)
    {
        super(dataModel, panel, eventHandler);
    }

    @Override
    public BoeingGanttPlotPanel getPlotPanel()
    {
        return (BoeingGanttPlotPanel)super.getPlotPanel();
    }

    @Override
    protected List<PluginConfigurationPanel> getConfigurationPanels()
    {
        // Inserting at index 1 puts the decoration panel right after the first panel the
        // superclass returns. The returned list must be mutable and hold at least one panel, or
        // add throws.
        List<PluginConfigurationPanel> panels = super.getConfigurationPanels();
        SchedulingPlotDisplayLogic displayLogic = getPlotPanel().getLogic().getDisplayLogic();
        panels.add(1, new BoeingGanttDecorationPanel(displayLogic, getEventHandler()));

        return panels;
    }

    @Override
    protected void createDisplayModeButtons(PluginMenuBuilder builder, ButtonGroup displayModeMenuGroup, ButtonGroup displayModeToolbarGroup)
    {
        super.createDisplayModeButtons(builder, displayModeMenuGroup, displayModeToolbarGroup);

        // Both button groups are passed so the radio sits beside the superclass's display-mode
        // buttons in both the menu and the toolbar.
        builder.add(PluginMenuComponent.createRadio(
                "arrangedmode",
                PlotGuiUtil.ARRANGE_ICON,
                "Arranged Display Mode",
                "Arrange elements vertically using the PERT arrange algorithm",
                false,
                displayModeMenuGroup,
                displayModeToolbarGroup,
                new ArrangeListener()));
    }

    @Override
    protected SchedulingPlotLegend initPlotLegend(SchedulingPlotPanel plotPanel)
    {
        // The legend gets the same constraint layer the panel owns, so it reflects the constraints
        // drawn on the plot.
        ConstraintLayer cLayer = getPlotPanel().getConstraintLayer();
        return new BoeingGanttPlotLegend(plotPanel, cLayer, getEventHandler());
    }

    @Override
    protected void initializePluginMenu(PluginMenuBuilder menuBuilder)
    {
        super.initializePluginMenu(menuBuilder);

        if(RoleManager.getInstance().isAuroraViewer())
        {
            // make sure that the constraints and the starfish menu are not disabled
            menuBuilder.setMenuEnabledException("constraints");
            menuBuilder.setMenuEnabledException("starfish");

            // The exceptions are registered before this call. For any role other than viewer, the
            // menu state set by the superclass is left unchanged.
            menuBuilder.setMenuEnabled(false);
        }
    }

    /**
     * Arranges the plot elements vertically using the PERT arrange algorithm.
     */
    private class ArrangeListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The elements are arranged on the constraint layer first, and only then is the mode
            // switched to ARRANGED, so the new mode shows the arranged layout.
            BoeingGanttPlotLogic logic = getPlotPanel().getLogic();
            logic.arrange(getPlotPanel().getConstraintLayer(), false);
            logic.setDisplayMode(GanttPlotLogic.DisplayMode.ARRANGED);
        }
    }
}
