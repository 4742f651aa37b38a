/*
 * Plugs a Gantt chart into the temporal plot plugin by returning Gantt types from the factory
 * methods: Y axis logic, plot logic, panel, display, display logic, plot type and state object,
 * while the X axis logic may instead be one passed in to the constructor. Saved state carries the
 * Gantt configuration, vertical scale, display mode, activity positions and constraint display
 * settings, and restoring it marks the plugin as restored. init reads the section-prompt flag
 * before the superclass init runs and registers for terminology changes, which closing undoes.
 * completeInitialization opens the section definition dialog only when prompting is enabled, no
 * state was restored and the plugin is not in the edit tab.
 */
package com.drarator.aurora.ui.plugins.gantt.component;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttVerticalScaleModel;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsReconfigureEvent;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.plugins.plot.logic.ArrangeablePlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDefinitionPanel;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.terminology.TerminologyManager;

/**
 * A plugin that displays a gantt.
 *
 */
public class GanttPlotPlugin extends TemporalPlotPlugin implements TerminologyManager.I_TerminologyListener {
    private static final long serialVersionUID = 3074592238769858644L;
    //property to control if we want to prompt for section definition
    private static final String GANTT_PROMPT_PROPERTY = "GanttPromptForSections";
    
    public static final PluginMetadata METADATA = 
        PluginMetadata.create("title", "Gantt Chart",
                              "defaults subfolder", "gantt");

    /**
     * When non-null, createXAxisLogic returns this instance instead of building a new axis, so the
     * Gantt uses the X axis logic handed to the constructor.
     */
    private AxisLogic<?> _hijackedXAxisLogic;

    /**
     * Set at the end of restorePlotState; completeInitialization checks it so a plot rebuilt from
     * saved state does not prompt for sections again.
     */
    private boolean _stateWasRestored = false;

    /**
     * Loaded from the GanttPromptForSections config parameter in init; createPlotLogic passes its
     * negation to GanttPlotLogic, and completeInitialization uses it to decide on the section
     * dialog.
     */
    protected boolean _promptForSections = false;

    /**
     * Default Ctor.
     */
    public GanttPlotPlugin() {
    }

    /**
     * Ctor that uses the given X axis logic instead of creating one.
     * @param hijackedXAxisLogic 
     */
    public GanttPlotPlugin(AxisLogic<?> hijackedXAxisLogic) {
        _hijackedXAxisLogic = hijackedXAxisLogic;
    }

    /**
     * Returns the GanttPlotDisplay component of this plot.
     * @return 
     */
    @Override
    public GanttPlotDisplay getPlotDisplay() {
        return (GanttPlotDisplay) super.getPlotDisplay();
    }

    /**
     * Returns the GanttPlotLogic engine behind this plot.
     * @return 
     */
    @Override
    public GanttPlotLogic getPlotLogic() {
        return (GanttPlotLogic) super.getPlotLogic();
    }

    @Override
    public GanttPlotPanel getPlotPanel() {
        return (GanttPlotPanel) super.getPlotPanel();
    }

    @Override
    protected AxisLogic<?> createXAxisLogic() {
        if (_hijackedXAxisLogic != null) {
            return _hijackedXAxisLogic;
        } else {
            return super.createXAxisLogic();
        }
    }
    
    @Override
    protected AxisLogic<?> createYAxisLogic() {
        return new GanttAxisLogic(this, _eventHandler);
    }

    @Override
     protected PlotLogic createPlotLogic(AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic) {
         // The casts rely on the other factories: createYAxisLogic yields a GanttAxisLogic and
         // createPlotDisplayLogic a GanttPlotDisplayLogic, while the X axis logic, supplied or
         // created, must be a TemporalAxisLogic or this cast throws.
         return new GanttPlotLogic(getDataModel(), (TemporalAxisLogic) xAxisLogic, (GanttAxisLogic) yAxisLogic, (SchedulingPlotDisplayLogic) _displayLogic, !_promptForSections, _eventHandler);
     }

    @Override
     protected PlotPanel createPlotPanel() {
         return new GanttPlotPanel((GanttPlotLogic) _plotLogic, getEventHandler());
     }

    @Override
    protected PlotDisplay createPlotDisplay() {
        // Reads the _plotPanel field, so the panel must already be created when the display is
        // built.
        return new GanttPlotDisplay(this.getDataModel(), (GanttPlotPanel) this._plotPanel, this.getEventHandler());
    }

    @Override
    protected PlotDisplayLogic createPlotDisplayLogic() {
        return new GanttPlotDisplayLogic(getDataModel(), getPlotType(), _eventHandler);
    }

    /**
     * Returns the PlotType for the Gantt.
     */
    @Override
    protected PlotType getPlotType() {
        return new PlotType.GanttType();
    }

    @Override
    protected UIPluginState createState() {
        return new GanttPlotState();
    }

    public GanttConfiguration getConfiguration() {
        return getPlotLogic().getConfiguration();
    }

    public void setConfiguration(GanttConfiguration configuration) {
        // The configuration goes to the display, and the redraw is requested through a
        // DISPLAY_ONLY reconfigure event with no property or function attached.
        getPlotDisplay().setConfiguration(configuration);
        getEventHandler().postEvent(new PlotNeedsReconfigureEvent(null, null, PlotNeedsReconfigureEvent.ReconfigureTarget.DISPLAY_ONLY));
    }

    @Override
    protected void buildState(UIPluginState state) {
        super.buildState(state);
        
        GanttPlotLogic logic = getPlotLogic();
        GanttPlotState gState = (GanttPlotState) state;
        GanttAxisLogic yLogic = getPlotLogic().getYAxisLogic();
        GanttVerticalScaleModel scaleModel = yLogic.getVerticalScaleModel();

        gState._configuration = logic.getConfiguration();
        // Spacing and height are stored unscaled, alongside the scale factor, so restoring applies
        // the same three values back to the vertical scale model.
        gState._yScale = scaleModel.getScale();
        gState._ySpacing = scaleModel.getUnscaledSpacing();
        gState._yHeight = scaleModel.getUnscaledHeight();
        gState._displayMode = getPlotLogic().getDisplayMode();

        storeActivityData(gState);
        // Saved so that which constraints are shown survives a restore; getConstraintLayer builds
        // the layer on first use if needed.
        gState._constraintConfiguration = getPlotPanel().getConstraintLayer().getDisplayConfiguration();
    }

    /**
     * Stores the activity data in the state, encapsulated using
     * {@link ArrangeablePlotEntity}.
     * @param gState 
     */
    protected void storeActivityData(GanttPlotState gState) {
        // Activity positions are captured as a position map built from the current plot logic, and
        // restoreActivityData applies the map back.
        gState._activityData =
                ArrangeablePlotEntity.buildPositionMap(getPlotLogic());
    }

    @Override
    protected void restorePlotState(SchedulingPlotState sState) {
        super.restorePlotState(sState);
        
        GanttPlotState gState = (GanttPlotState) sState;
        GanttAxisLogic yLogic = getPlotLogic().getYAxisLogic();
        GanttVerticalScaleModel scaleModel = yLogic.getVerticalScaleModel();

        // setConfiguration also posts a display reconfigure event, so the display refreshes after
        // the configuration is restored.
        setConfiguration(gState._configuration);
        scaleModel.setScale(gState._yScale);
        scaleModel.setUnscaledSpacing(gState._ySpacing);
        scaleModel.setUnscaledHeight(gState._yHeight);
        getPlotLogic().setDisplayMode(gState._displayMode);

        ElementRepresentative.resetElementCache();
        restoreActivityData(gState);

        // States without a constraint configuration leave the layer with the settings
        // GanttPlotPanel applies on creation, which show only selected constraints and enable the
        // Start Driver relation.
        if (gState._constraintConfiguration != null) {
            getPlotPanel().getConstraintLayer().setDisplayConfiguration(gState._constraintConfiguration);
        }

        // Set last, after every restore step, so completeInitialization sees the plot as restored.
        _stateWasRestored = true;
    }

    /**
     * Restores the activity data from the state and applies it to the plot.
     * @param gState 
     */
    protected void restoreActivityData(GanttPlotState gState) {
        ArrangeablePlotEntity.restoreFromPositionMap(getPlotLogic(), gState._activityData, true);
    }

    @Override
    public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
        // Read before super.init so the flag already holds the configured value during the
        // superclass initialization and the factory calls made then.
        _promptForSections = config.getBooleanParam(GANTT_PROMPT_PROPERTY);

        super.init(dataModel, config);

        // Paired with the removal in closing; without it the terminology manager would keep
        // calling this plugin after it closes.
        GuiFacade.getTerminologyManager().addTerminologyListener(this);
    }

    @Override
    public void closing() {
        super.closing();
        GuiFacade.getTerminologyManager().removeTerminologyListener(this);
    }

    /**
     * Terminology listener callback: requests a reconfiguration of the labels
     * when the label function for a type changes.
     * @param type
     * @param function 
     */
    @Override
    public void functionForTypeChanged(String type, PlotLabelFunction function) {
        // Asks for a full reconfigure of the labels with the changed function; the type argument
        // is not used to narrow it.
        getEventHandler().postEvent(new PlotNeedsReconfigureEvent("labels", function, PlotNeedsReconfigureEvent.ReconfigureTarget.ALL));
    }

    @Override
    protected void completeInitialization() {
        super.completeInitialization();

        /*
         * We should prompt for section configuration if we are supposed to, and we aren't in the
         * act of restoring from state, and this isn't part of the Edit UI:
         */
        if (!isInEditTab() && !_stateWasRestored && _promptForSections) {
            // Opens the configuration dialog on the section definition panel so the user defines
            // sections for a new Gantt.
            getPlotDisplay().showConfigurationDialog(PlotSectionDefinitionPanel.class);
        }
    }
}
