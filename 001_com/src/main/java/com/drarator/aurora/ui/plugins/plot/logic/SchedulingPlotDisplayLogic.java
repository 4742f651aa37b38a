/*
 * Supplies the display side of a scheduling plot: it builds the plot definition, keeps a label
 * manager, builds property-sheet configurations, and turns label changes and definition-change
 * events into plot events posted through one shared event handler. The constructor hands the data
 * model to two static holders before asking for the default definition of the plot type, so that
 * order matters. Each property-sheet configuration is made by a protected build step, then, for
 * plot definitions of type DefaultPlotDefinition, augmented by that definition, and last passed to
 * the registered configurators in the order they were added. The constructor attaches this object
 * to the event handler and closing detaches it.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelChangeListener;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager;
import com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;
import com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinitionProperties;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotDefaultActivityDefinitionChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotDefinitionChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotLabelsEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsReconfigureEvent;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Scheduling specific plot display logic. Holds a {@link SchedulingGuiDataModel} which is used to
 * get attribute values and helps wrapping property sheet building.
 * 
 */
public class SchedulingPlotDisplayLogic implements PlotDefinitionProperties, PlotDisplayLogic, ValueChangeListener, LabelChangeListener {
    
    /**
     * Data model given to the static definition holders in the constructor and exposed to
     * subclasses.
     */
    protected SchedulingGuiDataModel _guiModel;
    /**
     * Filled in the constructor from the configured default definition; setPlotDefinition can
     * replace it, and activity visual definitions are read from it.
     */
    private PlotDefinition _plotDef;
    /**
     * Not set by the constructor, so it stays null until setPlotLogic is called; this class itself
     * never reads it.
     */
    protected PlotLogic _plotLogic;
    /**
     * Made in the constructor with this object registered as its label listener; setLabelManager
     * moves the listeners to a replacement manager.
     */
    private LabelManager _labelManager;
    private boolean _grayscaleMode;
    /**
     * Configurators run after the base plot-definition sheet is built and augmented, in the order
     * they were added, so each can see and change everything added before it.
     */
    private final List<CustomPropertySheet.PropertySheetConfigurator> _psConfiguratorsForPlotDefintion = Lists.newArrayList();
    /**
     * Configurators run after the base activity-definition sheet is built, in the order they were
     * added.
     */
    private final List<CustomPropertySheet.PropertySheetConfigurator> _psConfiguratorsForDefaultActivityDefintion = Lists.newArrayList();
    /**
     * Every event from this class is posted through this handler, which also receives this object
     * as a listener.
     */
    private final PlotEventHandler _eventHandler;
    
    /**
     * Constructor.
     */
    public SchedulingPlotDisplayLogic(SchedulingGuiDataModel guiModel, PlotType type, PlotEventHandler eventHandler) {
        _guiModel = guiModel;
        _eventHandler = eventHandler;
        
        // TODO: find out how to get rid of this static stuff
        BroadcastingScheduleDefinition.setDataModel(_guiModel);
        // Both static holders get the data model here, before the default definition is created on
        // the next line.
        DefaultDefinitions.getInstance().setOgmaDataModel(_guiModel);
        // The default definition for the given plot type goes through the overridable hook before
        // it is stored.
        DefaultPlotDefinition definitions = DefaultDefinitions.getInstance().createPlotDefinition(type);
        definitions = configureDefaultDefinitions(definitions);
        setPlotDefinition(definitions);
        
        // Made after the definition is stored; this object listens so that label additions,
        // removals and changes become plot events.
        _labelManager = new LabelManager();
        _labelManager.addLabelChangeListener(this);
        
        // Attaches this object as a listener of the event handler; closing detaches it again.
        _eventHandler.attachListeners(this);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setPlotLogic(PlotLogic plotLogic) {
        _plotLogic = plotLogic;
    }

    /**
     * Hook for subclasses to adjust or replace the default definition; the base returns it
     * unchanged. It is called from the constructor, so an override runs before the subclass's own
     * field initialisers.
     */
    protected DefaultPlotDefinition configureDefaultDefinitions(DefaultPlotDefinition definitions) {
        return definitions;
    }
    
    /**
     * When a plot is completely closing, perform any clean-up tasks
     * required here
     */
    @Override
    public void closing() {
        // Undoes the attachListeners call made in the constructor.
        _eventHandler.detachListeners(this);
    }

    public void postEvent(PlotEvent ev) {
        // Each event posted by this class, including those from the label callbacks and event
        // handlers below, goes through here.
        _eventHandler.postEvent(ev);
    }

    public void addCustomPsConfiguratorForPlotDefinition(CustomPropertySheet.PropertySheetConfigurator configurator) {
        _psConfiguratorsForPlotDefintion.add(configurator);
    }

    public void addCustomPsConfiguratorForDefaultActivityDefinition(CustomPropertySheet.PropertySheetConfigurator configurator) {
        _psConfiguratorsForDefaultActivityDefintion.add(configurator);
    }

    public SchedulingGuiDataModel getGuiModel() {
        return _guiModel;
    }

    /**
     * The plot definition representing the plot config.
     * 
     * @return the {@link PlotDefinition}
     */
    @Override
    public PlotDefinition getPlotDefinition() {
        return _plotDef;
    }

    @Override
    public void setPlotDefinition(PlotDefinition plotDef) {
        // Replaces the definition without posting any event or touching the labels.
        _plotDef = plotDef;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScheduleDefinition getActivityVisualDefinition(Identifier activityId) {
        // Looks the activity id up in the current plot definition.
        return _plotDef.getActivityDefinition(activityId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScheduleDefinition getResourceVisualDefinition(Identifier resourceId) {
        // This class gives no resource, flow or milestone definitions: each of these three lookups
        // returns null, so callers have to handle null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScheduleDefinition getFlowVisualDefinition(Identifier flowId) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScheduleDefinition getMilestoneVisualDefinition(Identifier flowId) {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public LabelManager getLabelManager() {
        return _labelManager;
    }

    /**
     * Sets the {@link LabelManager}.
     * 
     * @param manager
     *            the {@link LabelManager}
     * */
    @Override
    public void setLabelManager(LabelManager manager) {
        // When a different manager replaces a non-null one, the old manager's label listeners,
        // this object among them, are moved to the new one so label events keep arriving; passing
        // the same manager, or replacing a null one, moves nothing.
        if (_labelManager != null && _labelManager != manager)
            _labelManager.transferLabelChangeListeners(manager);
        _labelManager = manager;
    }

    public void setGrayscaleMode(boolean grayscaleMode) {
        _grayscaleMode = grayscaleMode;
    }

    public boolean isGrayscaleMode() {
        return _grayscaleMode;
    }

    /**
     * Creates the PSC for the plot definition.
     * 
     * @param plotDef
     *            the plot definition
     * @return the PSC
     */
    public CustomPropertySheet.PropertySheetConfiguration getPscForPlotDefinition(PlotDefinition plotDef) {
        CustomPropertySheet.PropertySheetConfiguration psConfig = new CustomPropertySheet.PropertySheetConfiguration();

        // The base properties come first, so the augmentation and then the registered
        // configurators can see them and change them.
        buildPscForPlotDefinition(psConfig, plotDef);
        if (plotDef instanceof DefaultPlotDefinition) {
            ((DefaultPlotDefinition) plotDef).augmentConfiguration(psConfig);
        }

        for (CustomPropertySheet.PropertySheetConfigurator configurator : _psConfiguratorsForPlotDefintion) {
            configurator.configure(psConfig, plotDef);
        }
        return psConfig;
    }

    /**
     * Create the PSC for the activity def.
     * 
     * @param actDef
     *            the activity def
     * @return the PSC
     */
    public final CustomPropertySheet.PropertySheetConfiguration getPscForDefaultActivityDefinition(ScheduleDefinition actDef) {
        CustomPropertySheet.PropertySheetConfiguration psConfig = new CustomPropertySheet.PropertySheetConfiguration();

        // Unlike plot definitions there is no augmentation step, and the method is final, so
        // subclasses shape the result only through the build step and configurators.
        buildPscForDefaultActivityDefinition(psConfig, actDef);

        for (CustomPropertySheet.PropertySheetConfigurator configurator : _psConfiguratorsForDefaultActivityDefintion) {
            configurator.configure(psConfig, actDef);
        }
        return psConfig;
    }

    // ----- EVENT HANDLING ------------------------------------------

    @PlotEventMethod(PlotDefinitionChangedEvent.class)
    public void handlePlotDefinitionChangedEvent(PlotDefinitionChangedEvent evt) {
        // The slot carries the changed attribute and its new value, which go on in a reconfigure
        // request limited to the display.
        AttributeValue slot = evt.getSlot();
        postEvent(new PlotNeedsReconfigureEvent(slot.getAttribute(), slot.getValue(), PlotNeedsReconfigureEvent.ReconfigureTarget.DISPLAY_ONLY));
    }

    @PlotEventMethod(PlotDefaultActivityDefinitionChangedEvent.class)
    public void handlePlotDefaultActivityDefinitionChangedEvent(PlotDefaultActivityDefinitionChangedEvent evt) {
        AttributeValue slot = evt.getSlot();
        // A change to the default activity definition asks every target to reconfigure, not just
        // the display.
        postEvent(new PlotNeedsReconfigureEvent(slot.getAttribute(), slot.getValue(), PlotNeedsReconfigureEvent.ReconfigureTarget.ALL));
    }

    // ----- INTERNAL ------------------------------------------------

    protected void buildPscForPlotDefinition(CustomPropertySheet.PropertySheetConfiguration psConfig, PlotDefinition plotDef) {
        // Only the grayscale mode property is added by default; subclasses override this to add
        // more.
        psConfig.addProperty(plotDef.getPropertyAsElementProperty("grayscale mode"));
    }

    protected void buildPscForDefaultActivityDefinition(CustomPropertySheet.PropertySheetConfiguration psConfig, ScheduleDefinition actDef) {
        // Adds the fill, border, selected and text colours and the fill alpha, in that order.
        psConfig.addProperty(actDef.getPropertyAsElementProperty("fill color"));
        psConfig.addProperty(actDef.getPropertyAsElementProperty("border color"));
        psConfig.addProperty(actDef.getPropertyAsElementProperty("selected color"));
        psConfig.addProperty(actDef.getPropertyAsElementProperty("text color"));
        psConfig.addProperty(actDef.getPropertyAsElementProperty("fill alpha"));
    }

    protected CustomPropertySheet.ElementPropertyGroup getPropertyGroupForHorizontalLines(PlotDefinition plotDef) {
        List<ElementProperty> elPropList = new ArrayList<ElementProperty>();
        // The group is named after its first property, so the on/off setting and its colours are
        // grouped under "horizontal lines".
        String propName = "horizontal lines";
        elPropList.add(plotDef.getPropertyAsElementProperty(propName));
        elPropList.add(plotDef.getPropertyAsElementProperty("horizontal line colors"));
        return new CustomPropertySheet.ElementPropertyGroup(propName, elPropList);
    }

    protected CustomPropertySheet.ElementPropertyGroup getPropertyGroupForVerticalLines(PlotDefinition plotDef) {
        List<ElementProperty> elPropList = new ArrayList<ElementProperty>();
        // The group is named after its first property, so the on/off setting and its colours are
        // grouped under "vertical lines".
        String propName = "vertical lines";
        elPropList.add(plotDef.getPropertyAsElementProperty(propName));
        elPropList.add(plotDef.getPropertyAsElementProperty("vertical line colors"));
        return new CustomPropertySheet.ElementPropertyGroup(propName, elPropList);
    }

    // Label Change Listener

    @Override
    public void valueChanged(Object newValue) {
    }

    /** {@inheritDoc} */
    @Override
    public void labelAdded(LabelConfiguration label) {
        // Adding, removing or changing labels each posts a plain labels event; only
        // completeLabelChanges asks for a full reconfigure.
        postEvent(new PlotLabelsEvent());
    }

    /** {@inheritDoc} */
    @Override
    public void labelRemoved(LabelConfiguration label) {
        postEvent(new PlotLabelsEvent());
    }

    /** Do Nothing */
    @Override
    public void labelSelected(LabelConfiguration label) {
    }

    /** {@inheritDoc} */
    @Override
    public void labelsChanged(List<LabelConfiguration> labels) {
        postEvent(new PlotLabelsEvent());
    }

    /** {@inheritDoc} */
    @Override
    public void completeLabelChanges() {
        // Sends the current label manager as the new value of the "labels" attribute and asks
        // every target to reconfigure.
        postEvent(new PlotNeedsReconfigureEvent("labels", getLabelManager(), PlotNeedsReconfigureEvent.ReconfigureTarget.ALL));
    }

}
