/*
 * "Decorations" configuration tab that edits decoration settings of the plot's "default activity"
 * ScheduleDefinition through a property sheet, with a live preview above it. The entry date
 * indicator and planned outline properties are always listed. Three optional groups each pair a
 * toggle with its color and are added only when both properties exist. Edits wait in the sheet
 * until acceptChanges applies them or cancelChanges clears them. Every slot value change reported
 * to this listener posts a PlotDefaultActivityDefinitionChangedEvent carrying the whole activity
 * definition.
 */
package com.drarator.boeing.ui.plugins.gantt.config;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotDefaultActivityDefinitionChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.view.dynamicslots.SlotChangeListener;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;
import com.drarator.aurora.ui.view.dynamicslots.embedded.PropertySheetComponentFactory;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.boeing.ui.plugins.plot.config.BoeingPlotItemProperty;

import java.awt.BorderLayout;
import java.util.Arrays;

// TODO: limit visible config options based on chart type?
// TODO: preset configs?

/** The configuration panel for the decoration tab of a gantt plot */
public class BoeingGanttDecorationPanel extends PluginConfigurationPanel implements SlotChangeListener, BoeingPlotItemProperty
    {

    private static final long serialVersionUID = -3831540105976181370L;

    /**
     * Read once from the display logic in the constructor and never refreshed.
     */
    private final PlotDefinition _plotDefinition;
    /**
     * Package-private; must be present and be a ScheduleDefinition, or construction fails with a
     * NullPointerException or ClassCastException.
     */
    final ScheduleDefinition _activityDefinition;
    private final CustomPropertySheet _propertySheet;

    private final SchedulingPlotDisplayLogic _displayLogic;
    private final PlotEventHandler _eventHandler;

    public BoeingGanttDecorationPanel(SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHandler)
        {
        _displayLogic = displayLogic;
        _eventHandler = eventHandler;

        _plotDefinition = _displayLogic.getPlotDefinition();
        _activityDefinition = (ScheduleDefinition) _plotDefinition.getProperty("default activity");

        CustomPropertySheet.PropertySheetConfiguration psc = new CustomPropertySheet.PropertySheetConfiguration();
        // These two properties are added without the null checks the grouped ones below receive.
        psc.addProperty(_activityDefinition.getPropertyAsElementProperty("entry date indicator"));
        psc.addProperty(_activityDefinition.getPropertyAsElementProperty("planned start/end outline"));

        ElementProperty shortageIndicator = _activityDefinition.getPropertyAsElementProperty("parts shortage highlight");
        ElementProperty shortageColor = _activityDefinition.getPropertyAsElementProperty("parts shortage color");

        // A group is added only when both its toggle and its color exist; otherwise neither
        // appears, never the toggle alone.
        if (shortageIndicator != null && shortageColor != null)
            {
            psc.addPropertyGroup( new CustomPropertySheet.ElementPropertyGroup("parts shortage highlight", 
                Arrays.asList(shortageIndicator, shortageColor)) );
            }
        
        ElementProperty inProgressBar = _activityDefinition.getPropertyAsElementProperty("completion bar (in progress)");
        ElementProperty inProgressColor = _activityDefinition.getPropertyAsElementProperty("in progress bar color");
        
        if (inProgressBar != null && inProgressColor != null)
            {
            psc.addPropertyGroup( new CustomPropertySheet.ElementPropertyGroup("completion bar (in progress)", 
                Arrays.asList(inProgressBar, inProgressColor)) );
            }
        
        ElementProperty completeBar = _activityDefinition.getPropertyAsElementProperty("completion bar (complete)");
        ElementProperty completeColor = _activityDefinition.getPropertyAsElementProperty("completion bar color");
        
        if (completeBar != null && completeColor != null)
            {
            psc.addPropertyGroup( new CustomPropertySheet.ElementPropertyGroup("completion bar (complete)", 
                Arrays.asList(completeBar, completeColor)) );
            }

        PropertySheetComponentFactory factory = new PropertySheetComponentFactory();
        _propertySheet = new CustomPropertySheet(psc, factory);
        // The factory and sheet reference each other, so the factory gets the sheet only after the
        // sheet is built.
        factory.setPropertySheet(_propertySheet);

        // This panel hears value changes, while the sheet edits _activityDefinition itself as its
        // embedded object.
        _propertySheet.setSlotChangeListener(this);
        _propertySheet.setEmbeddedObject(_activityDefinition);

        // The preview registers on the same sheet, so it redraws from edits that are not yet
        // applied.
        BoeingGanttDecorationPreviewPanel previewPanel = new BoeingGanttDecorationPreviewPanel(_propertySheet, _activityDefinition);

        // BorderLayout gives the preview its preferred height at the top and the sheet all
        // remaining space.
        setLayout(new BorderLayout());
        add(previewPanel, BorderLayout.NORTH);
        add(_propertySheet, BorderLayout.CENTER);
        }

    @Override
    public void acceptChanges(AuroraTab plugin, boolean isOkClick, boolean tabIsSelected)
        {
        // isOkClick and tabIsSelected are ignored; pending edits are applied on every call.
        _propertySheet.applyEdits();
        }

    @Override
    public void cancelChanges(AuroraTab plugin)
        {
        // Discards the sheet's pending edits.
        _propertySheet.clearEdits();
        }

    @Override
    public String getConfigurationPanelName()
        {
        return "Decorations";
        }

    /**
     * The changed slot and context are ignored; the event always wraps the whole definition under
     * "default activity", with null as its second argument.
     */
    @Override
    public void slotValueChanged(AttributeValue slot, Object context)
        {
        String attribute = "default activity";
        AttributeValue aSlot = new AttributeValue(attribute, _activityDefinition);
        _eventHandler.postEvent(new PlotDefaultActivityDefinitionChangedEvent(aSlot, null));
        }

    /**
     * Only value changes matter here; added or removed slots post no event.
     */
    @Override
    public void slotAdded(String description, TypeMultiplicity type, Object context)
        {
        // disregard
        }

    @Override
    public void slotRemoved(String description, Object context)
        {
        // disregard
        }

    }
