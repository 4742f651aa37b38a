/*
 * Provides the Gantt version of the temporal plot display. It installs a Gantt Y-axis row header
 * and adds menu and toolbar entries for constraint display, Gantt configuration, vertical spacing,
 * sort order, snapshot comparison, an optional animation tool and full or compact display mode.
 * Nearly every action reads or changes state on the panel's GanttPlotLogic, reached through
 * getPlotPanel().getLogic(). The constructor subscribes to the "GuiRemoveTemporalSnapshot" message
 * so that a removed snapshot currently being compared is cleared from the logic, and closing()
 * unsubscribes that same subscriber instance.
 */
package com.drarator.aurora.ui.plugins.gantt.component;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.gantt.action.CreateAnimationAction;
import com.drarator.aurora.ui.plugins.gantt.config.GanttConfigurationView;
import com.drarator.aurora.ui.plugins.gantt.config.GanttSummaryConfigurationPanel;
import com.drarator.aurora.ui.plugins.gantt.config.GanttVerticalSpacingPanel;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisDisplayLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttVerticalScaleModel;
import com.drarator.aurora.ui.plugins.gantt.zooming.GanttPreciseScaleControlPanel;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.menu.ToggleListener;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.config.PlotPluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.legend.PlotLegendWithConstraintKeys;
import com.drarator.aurora.ui.plugins.plot.legend.SchedulingPlotLegend;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDefinitionPanel;
import com.drarator.aurora.ui.view.comparison.SortDefinitionDialog;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class GanttPlotDisplay extends TemporalPlotDisplay {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Updated by setConfiguration and setCombined so its selected state follows the
	 * combined-sections setting; both skip it while it is null.
	 */
	private PluginMenuComponent _combinedButton;
	/**
	 * Built on the first showSortDialog call and reused on every later call.
	 */
	private SortDefinitionDialog _sortDialog= null;
	/**
	 * One instance is kept so that closing() unsubscribes the same object the constructor
	 * subscribed.
	 */
	private final transient Subscriber _removeSubscriber= new RemoveSnapshotSubscriber();
	
	public GanttPlotDisplay(SchedulingGuiDataModel dataModel, GanttPlotPanel panel, PlotEventHandler eventHandler) {
		super(dataModel, panel, eventHandler);
		
		// Paired with closing(), which removes this subscription.
		subscribeToRemoveSnapshotMessage();
	}
	
	@Override
	protected PlotPluginConfigurationView createConfigurationView(AuroraTab plugin, List<PluginConfigurationPanel> configPanels, Class<? extends PluginConfigurationPanel> classOfPanelToSelect, FiltrationContext filtrationContext) {
		return new GanttConfigurationView((GanttPlotPlugin)plugin, configPanels, classOfPanelToSelect, filtrationContext);
	}
	
	@Override
	public GanttPlotPanel getPlotPanel() {
		return (GanttPlotPanel)super.getPlotPanel();
	}
	
	/**
	 * Replaces the base Y-axis header with the Gantt header; the cast needs the panel's Y-axis
	 * logic to be a GanttAxisLogic, or a ClassCastException is thrown.
	 */
	@Override
	protected void initYBorder() {
		AxisLogic<?> yAxisLogic= _plotPanel.getLogic().getYAxisLogic();
		_yAxisDisplayLogic= new GanttAxisDisplayLogic((GanttAxisLogic)yAxisLogic);
		_fixedYAxisHeader= new GanttYAxisDisplay(this, _yAxisDisplayLogic, 100, 15, getEventHandler());
		_fixedYAxisHeader.setFont(new Font("Arial", Font.PLAIN, 10));
		
		//TODO Reconsider the sizes here
		_scrollPane.setRowHeaderView(_fixedYAxisHeader);
		
		// In Swing's simple scroll mode the viewport repaints the whole row header on each scroll
		// instead of copying pixels already drawn.
		_scrollPane.getRowHeader().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
	}
	
	@Override
	protected void initializeDisplayMenu(PluginMenuBuilder builder) {
		super.initializeDisplayMenu(builder);
		
		builder.add(getPlotPanel().getConstraintLayer().createConstraintDisplayConfigurationButton());
		
		builder.add(PluginMenuComponent.create("configuregantt", BoeingGuiUtil.GANTT_CONFIG_ICON, "Gantt Configuration", "Configure the gantt chart sections, headers, etc.", new ConfigurationDialogAction()));
		builder.add(createVerticalSpacingButton());
		// After the sort dialog, the logic is flagged for a re-sort and a Y-axis rescale event is
		// posted, so rows are reordered and the vertical extent is recomputed.
		builder.add(PluginMenuComponent.create("sort", PlotGuiUtil.SORT_ICON, "Sort Order", "Define the criteria that determines elements' vertical ordering", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showSortDialog();
				
				GanttPlotLogic logic= getPlotPanel().getLogic();
				logic.markNeedsSort();
				logic.postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y, false));
			}
		}));
		
		builder.add(PluginMenuComponent.create("snapshot", PlotGuiUtil.COMPARE_ICON, 
				"Compare Snapshot", "Compare current schedule with a snapshot", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				GanttPlotLogic logic= getPlotPanel().getLogic();
				// The dialog is given the current snapshot id as its starting choice, and its
				// result replaces the logic's snapshot id.
				String snapshotId= showSnapshotDialog(logic.getSnapshotId());					
				logic.setSnapshotId(snapshotId);
			}
		}));
		
		ConfigObject config= _dataModel.getConfigObject();
		// The animation entry is added only when the configuration flag GanttAnimationTool is
		// true; a missing flag counts as false.
		if (config.getBooleanParam("GanttAnimationTool", false))
		{
			builder.add(PluginMenuComponent.create("animate", null, "Create Animation", "Create Animation between two Snapshots", new CreateAnimationAction((GanttPlotPlugin)_plugin, this)));
		}
		
		// Separate groups keep the full and compact radio items mutually exclusive in the menu and
		// in the toolbar independently.
		ButtonGroup displayModeMenuGroup= new ButtonGroup();
		ButtonGroup displayModeToolbarGroup= new ButtonGroup();
		createDisplayModeButtons(builder, displayModeMenuGroup, displayModeToolbarGroup);
	}

	private PluginMenuComponent createVerticalSpacingButton()
	{
		GanttVerticalScaleModel scaleModel= getPlotPanel().getLogic().getYAxisLogic().getVerticalScaleModel();
		JComponent verticalSpacingPanel= new GanttVerticalSpacingPanel(scaleModel);
		return super.createVerticalSpacingButton(verticalSpacingPanel, "spacing");
	}
	
	/**
	 * Full mode is passed true as its initial selection, and compact mode false.
	 */
	protected void createDisplayModeButtons(PluginMenuBuilder builder, 	ButtonGroup displayModeMenuGroup, ButtonGroup displayModeToolbarGroup) {
		builder.add(PluginMenuComponent.createRadio("fullmode", PlotGuiUtil.ELEMENT_DOWN_ICON, 
				"Full Display Mode", "Show elements in the standard cascading gantt arrangement", true, 
				displayModeMenuGroup, displayModeToolbarGroup, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				GanttPlotLogic logic= getPlotPanel().getLogic();
				logic.setDisplayMode(GanttPlotLogic.DisplayMode.FULL);
			}
		}));
		
		builder.add(PluginMenuComponent.createRadio("compactmode", PlotGuiUtil.ELEMENT_UP_ICON, 
				"Compact Display Mode", "Show elements on as few rows as possible without overlapping", false, 
				displayModeMenuGroup, displayModeToolbarGroup, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				GanttPlotLogic logic= getPlotPanel().getLogic();
				logic.setDisplayMode(GanttPlotLogic.DisplayMode.COMPACT);
			}
		}));
	}
	
	protected void subscribeToRemoveSnapshotMessage() {
		GuiFacade.getDispatcher().subscribeToMessage("GuiRemoveTemporalSnapshot", _removeSubscriber);
	}

	@Override
	public void closing() {
		GuiFacade.getDispatcher().unsubscribeToMessage(_removeSubscriber, "GuiRemoveTemporalSnapshot");
	}

	/**
	 * Resets the compared snapshot to SnapshotName.NULL_ID when the removed snapshot's "snapshot
	 * id" field matches the logic's current snapshot id; Objects.equal also treats two nulls as a
	 * match.
	 */
	class RemoveSnapshotSubscriber implements Subscriber {
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			String snapshotName= (String)msg.getField("snapshot id");
			
			GanttPlotLogic logic= (GanttPlotLogic)_plotPanel.getLogic();
			if (Objects.equal(snapshotName, logic.getSnapshotId()))
				logic.setSnapshotId(SnapshotName.NULL_ID);
			
			return true;
		}
	}

	/**
	 * Collects the distinct lookup types of all plotted entities for the sort dialog, skipping
	 * entities without a GUI model element; the HashSet drops duplicates.
	 */
	private Collection<String> getLookupTypes() {
		Collection<String> lookupTypes = new HashSet<String>();
		for (PlotEntity entity : getPlotPanel().getLogic()
				.getEntities()) {
			GuiModelElementWrapper modelElement = entity.getGuiModelElement();
			if (modelElement != null)
				lookupTypes.add(modelElement.getLookupType());
		}

		return lookupTypes;
	}

	/**
	 * Builds a fresh configuration view on every call, so it shows the current panel list, and
	 * reopens it at the saved dialog bounds.
	 */
	@Override
	public void showConfigurationDialog(Class<? extends PluginConfigurationPanel> classOfPanelToSelect) {
		FiltrationContext filtrationContext= getPlotPanel().getLogic().getFiltrationContext();
		PluginConfigurationView pluginConfigView = new GanttConfigurationView((GanttPlotPlugin) _plugin, getConfigurationPanels(), classOfPanelToSelect, filtrationContext);
		Window window= SwingUtilities.getWindowAncestor(this);
		pluginConfigView.showPackedDialog(window, getConfigurationDialogTitle(), _configDialogSavedBounds);
	}

	/**
	 * Runs only when the user clicks Sort Order in the menu; the display actions then mark the
	 * logic for sorting.
	 */
	protected void showSortDialog() {
		if (_sortDialog== null) {
			FiltrationContext filterContext= getPlotPanel().getLogic().getFiltrationContext();
			_sortDialog= new SortDefinitionDialog(getLookupTypes(), filterContext);
			_sortDialog.setSize(280, 360);
			_sortDialog.setLocationRelativeTo(SwingUtilities.getRootPane(this));
		}
		_sortDialog.setVisible(true);
		// A null comparator from the dialog makes the logic fall back to its initial comparator;
		// otherwise the dialog's comparator is applied.
		if(_sortDialog.getComparator()== null)
			getPlotPanel().getLogic().initComparator();
		else
			getPlotPanel().getLogic().setComparator(_sortDialog.getComparator());
	}
	
	/**
	 * Returns a listener that forwards each toggle to setCombined on this display.
	 */
	public ToggleListener SetCombined()
	{
		return new ToggleListener(){

			@Override
			public void toggled(boolean input) {
				GanttPlotDisplay.this.setCombined(input);
			}
			
		};
	}
	
	/**
	 * Updates the button only when its state differs from the configuration, then hands the whole
	 * configuration to the logic.
	 */
	public void setConfiguration(GanttConfiguration configuration)
	{
		if (_combinedButton != null)
			if (_combinedButton.isSelected() != configuration.isCombined())
				_combinedButton.setSelected(configuration.isCombined());
		
		getPlotPanel().getLogic().setConfiguration(configuration);
	}
	
	public void setCombined(boolean combined)
	{
		if (_combinedButton != null)
			if (_combinedButton.isSelected() != combined)
				_combinedButton.setSelected(combined);
		
		getPlotPanel().getLogic().setCombinedSections(combined);
	}

	@Override
	protected SchedulingPlotLegend initPlotLegend(SchedulingPlotPanel plotPanel)
	{
		ConstraintLayer cLayer = getPlotPanel().getConstraintLayer();
		return new PlotLegendWithConstraintKeys(plotPanel, cLayer, getEventHandler());
	}

	@Override
	protected String getConfigurationDialogTitle()
	{
		return "Gantt Plot Configuration";
	}
	
	
	/**
	 * Appends three Gantt panels after the base panels, in this order: section definition, summary
	 * and precise scale control.
	 */
	@Override
	protected List<PluginConfigurationPanel> getConfigurationPanels()
	{
		List<PluginConfigurationPanel> configPanels = super.getConfigurationPanels();
		
		GanttPlotLogic logic = getPlotPanel().getLogic();
		SchedulingGuiDataModel dataModel = logic.getGuiDataModel();
		
		configPanels.add(createPlotSectionDefinitionPanel(dataModel, logic));
		configPanels.add(new GanttSummaryConfigurationPanel(logic));
		configPanels.add(new GanttPreciseScaleControlPanel(logic));
		
		return configPanels;	
	}
	
	/**
	 * Subclasses can override this to supply a different section definition panel.
	 */
	protected PlotSectionDefinitionPanel createPlotSectionDefinitionPanel(SchedulingGuiDataModel dataModel, GanttPlotLogic logic) {
		return new PlotSectionDefinitionPanel(dataModel, this, logic);
	}

	/**
	 * Opens the configuration dialog with the section definition panel preselected.
	 */
	private class ConfigurationDialogAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			showConfigurationDialog(PlotSectionDefinitionPanel.class);
		}
	}
}
