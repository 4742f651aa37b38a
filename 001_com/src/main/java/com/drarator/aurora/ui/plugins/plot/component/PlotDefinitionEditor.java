/*
 * Configuration tab that edits a plot definition and its default activity definition in two
 * side-by-side property sheets. The constructor builds the plot sheet, reads the activity
 * definition from the same plot definition, builds its sheet, and places both in equal growable
 * columns of a scrolling panel. Each value change in either sheet posts a PlotEvent through the
 * supplied handler. acceptChanges applies pending edits to both sheets and cancelChanges clears
 * them; the tab argument and flags are not used.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotDefaultActivityDefinitionChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotDefinitionChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.view.dynamicslots.SlotChangeListener;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.dynamicslots.embedded.CustomPropertySheet;
import com.drarator.aurora.ui.view.dynamicslots.embedded.PropertySheetComponentFactory;
import com.drarator.aurora.ui.view.helpers.ScrollablePanel;
import com.drarator.aurora.util.AttributeValue;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * ConfigurationPanel used to configure the plot display
 */
public class PlotDefinitionEditor
extends PluginConfigurationPanel {
	private static final long serialVersionUID = 8307185225475806874L;
	
	private final /* readonly */ SchedulingPlotDisplayLogic _displayLogic;
	/**
	 * Receives every change event from both sheets.
	 */
	private final /* readonly */ PlotEventHandler _eventHander;
	private CustomPropertySheet _plotDefPropSheet;
	private final /* readonly */ ScheduleDefinition _defaultActDef;
	private CustomPropertySheet _defaultActDefPropSheet;
	
	/**
	 * Creates a panel for a plot display logic's plot definition
	 * @param displayLogic display logic for which this panel configures plot definition
	 * @param eventHander event handler for posting events when any property sheet values are updated
	 */
	public PlotDefinitionEditor(SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHander){
		_displayLogic = displayLogic;
		_eventHander = eventHander;
		initPropertySheetForPlotDefinition();
		// Must be set before the activity sheet is built, because
		// initPropertySheetForDefaultActivityDefinition reads this field.
		_defaultActDef = displayLogic.getPlotDefinition().getActivityDefinition();
		initPropertySheetForDefaultActivityDefinition();
		// The shared "sg" size group keeps the two sheet columns the same width while both grow.
		ScrollablePanel mainPanel = new ScrollablePanel(new MigLayout("", "[sg,grow][sg,grow]"), true, false);
		mainPanel.add(_plotDefPropSheet, "grow");
		mainPanel.add(_defaultActDefPropSheet,"grow");
		setLayout(new BorderLayout());
		add(new JScrollPane(mainPanel));
	}
	
	public void acceptChanges(AuroraTab plugin, boolean isOkClick, boolean tabIsSelected){
		// Plot settings are applied before activity settings.
		_plotDefPropSheet.applyEdits();
		_defaultActDefPropSheet.applyEdits();
	}


	public void cancelChanges(AuroraTab plugin){
		// Pending edits in both sheets are thrown away.
		_plotDefPropSheet.clearEdits();
		_defaultActDefPropSheet.clearEdits();
	}
	
	public String getConfigurationPanelName(){return "Plot Definition";}

	private void initPropertySheetForPlotDefinition(){
		PlotDefinition plotDef = _displayLogic.getPlotDefinition();
		CustomPropertySheet.PropertySheetConfiguration psConfig = _displayLogic.getPscForPlotDefinition(plotDef);
		PropertySheetComponentFactory pscFactory = new PropertySheetComponentFactory();
		_plotDefPropSheet = new CustomPropertySheet(psConfig, pscFactory);
		// The factory and sheet refer to each other, so the sheet is handed to the factory only
		// after it exists.
		pscFactory.setPropertySheet(_plotDefPropSheet);
		// Only value changes matter here; slot additions and removals fall through to the
		// adapter's empty methods.
		_plotDefPropSheet.setSlotChangeListener(new SlotChangeAdapter(){
			public void slotValueChanged(AttributeValue slot, Object context){
				// The event carries the changed slot and context unchanged.
				PlotEvent evt = new PlotDefinitionChangedEvent(slot, context);
				_eventHander.postEvent(evt);
			}
		});
		_plotDefPropSheet.setBorder(BorderFactory.createTitledBorder("Plot Settings"));
		// Binds the sheet to the live plot definition, which is what applyEdits writes back to.
		_plotDefPropSheet.setEmbeddedObject(plotDef);
	}
	
	private void initPropertySheetForDefaultActivityDefinition(){
		CustomPropertySheet.PropertySheetConfiguration psConfig = _displayLogic.getPscForDefaultActivityDefinition(_defaultActDef);
		PropertySheetComponentFactory pscFactory = new PropertySheetComponentFactory();
		_defaultActDefPropSheet = new CustomPropertySheet(psConfig, pscFactory);
		pscFactory.setPropertySheet(_defaultActDefPropSheet);
		_defaultActDefPropSheet.setSlotChangeListener(new SlotChangeAdapter(){
			// The changed slot and context are ignored; the event instead names "default activity"
			// with the whole definition as its value and a null context, so listeners receive the
			// full object.
			public void slotValueChanged(AttributeValue slot, Object context){
				String attribute = "default activity";
				AttributeValue aSlot = new AttributeValue(attribute, _defaultActDef);
				PlotEvent evt = new PlotDefaultActivityDefinitionChangedEvent(aSlot, null);
				_eventHander.postEvent(evt);
			}
		});
		_defaultActDefPropSheet.setBorder(BorderFactory.createTitledBorder("Activity Settings"));
		_defaultActDefPropSheet.setEmbeddedObject(_defaultActDef);
	}
	
	/**
	 * Empty SlotChangeListener so the anonymous listeners above override only slotValueChanged.
	 */
	private class SlotChangeAdapter implements SlotChangeListener {
		@Override
		public void slotValueChanged(AttributeValue slot, Object context) {}
		@Override
		public void slotAdded(String description, TypeMultiplicity type,
				Object context) {}
		@Override
		public void slotRemoved(String description, Object context) {}
	}


}
