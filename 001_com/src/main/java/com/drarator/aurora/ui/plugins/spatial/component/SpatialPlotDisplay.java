/*
 * Builds the spatial plot's on-screen part on top of the temporal plot display: a fixed Y-axis row
 * header, a quick-load menu of per-resource groups, configuration panels for grouping and scale,
 * and the toolbar entries. Loading a set of resource groups always runs the same chain: the groups
 * become an AssignmentPage, calendars are checked within each group, snapshot groups are inserted
 * by the plot logic, and the page is handed to the Y-axis logic, which then recomputes its sizes.
 * The current grouping selection is kept here so the grouping configuration panel can read and
 * replace it. A nested slider panel keeps the Y-axis row spacing and the slider in step in both
 * directions.
 */
package com.drarator.aurora.ui.plugins.spatial.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.AxisDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotBackground;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.config.PlotPluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.config.VerticalSpacingPanel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.spatial.actions.GenerateTabularView;
import com.drarator.aurora.ui.plugins.spatial.actions.SpatialPlotContextMenuBuilder;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.SpatialGroupingConfigurationPanel;
import com.drarator.aurora.ui.plugins.spatial.config.SpatialPlotConfigurationView;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisDisplayLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.ui.plugins.spatial.menu.SetDragAndDropModeMenuComponent;
import com.drarator.aurora.ui.plugins.spatial.zooming.SpatialPreciseScaleControlPanel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JViewport;

/**
 * This class provides the display level implementation for Spatial Plot. It
 * extends TemporalPlotDisplay and provides additional capability for vertical
 * scale management.
 * 
 */
public class SpatialPlotDisplay extends TemporalPlotDisplay {
	private static final long serialVersionUID = -2044652698375296224L;
	
	/**
	 * Starts as an empty mutable list, so initGroupingSelection can clear and refill it before any
	 * selection has been set.
	 */
	private List<NamedElementGroup> _currentGroupingSelection = new ArrayList<NamedElementGroup>();
	/**
	 * Stays null unless initializeDisplayMenu runs with drag and drop support enabled.
	 */
	private SetDragAndDropModeMenuComponent _dndModeCommand;

	public SpatialPlotDisplay(SchedulingGuiDataModel dataModel, SpatialPlotPanel panel, PlotEventHandler eventManager) {
		super(dataModel, panel, eventManager);
	}

	@Override
	protected PlotPluginConfigurationView createConfigurationView(AuroraTab plugin, List<PluginConfigurationPanel> configPanels, Class<? extends PluginConfigurationPanel> classOfPanelToSelect, FiltrationContext filtrationContext) {
		return new SpatialPlotConfigurationView((SpatialPlotPlugin)plugin, configPanels, classOfPanelToSelect, filtrationContext);
	}
	
	@Override
	public SpatialPlotPanel getPlotPanel() {
		return (SpatialPlotPanel)super.getPlotPanel();
	}

	@Override
	protected ContextMenuBuilder createPlotContextMenuBuilder() {
		return new SpatialPlotContextMenuBuilder(this);
	}

	@Override
	protected void initYBorder() {
		// The Y-axis header is installed as the scroll pane's row header, so it scrolls vertically
		// with the plot but stays put when the plot scrolls sideways.
		AxisLogic<?> yAxisLogic = _plotPanel.getLogic().getYAxisLogic();
		_yAxisDisplayLogic = createYAxisLogic(yAxisLogic);
		_fixedYAxisHeader = createYAxisDisplay(_yAxisDisplayLogic);
		_fixedYAxisHeader.setFont(new Font("Arial", Font.PLAIN, 10));
		_scrollPane.setRowHeaderView(_fixedYAxisHeader);
		// Simple scroll mode repaints the whole row header on each scroll instead of copying
		// pixels.
		_scrollPane.getRowHeader().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
	}
	
	protected SpatialAxisDisplayLogic createYAxisLogic(AxisLogic<?> yAxisLogic) {
		// The basis height from getMinorDivisionBasisHeight, 50 here, can be changed by subclasses
		// that override that method.
		return new SpatialAxisDisplayLogic((SpatialAxisLogic)yAxisLogic, getMinorDivisionBasisHeight());
	}
	
	protected int getMinorDivisionBasisHeight() {
		return 50;
	}
	
	protected AxisDisplay createYAxisDisplay(AxisDisplayLogic displayLogic) {
		return new SpatialAxisDisplay(this, displayLogic, 100, 15, getEventHandler());
	}

	/**
	 * Quickload: create a group for each instance resource, plus one entry
	 * that loads all of those groups together.
	 * 
	 * Group label is the resource's name.
	 */
	// TODO: remove redundant resource wrapper
	public <ResourceWrapper> JPopupMenu getQuickLoadPopupMenu() {

		// The result is one "All Resources" entry, then a separator, then at most 20
		// single-resource entries, then a " . . . " item if there are more.
		JPopupMenu menu = new JPopupMenu();

		List<Identifier> ids = _dataModel.getResourceList();

		int count = 0;
		List<NamedElementGroup> all = new ArrayList<NamedElementGroup>();
		for (Identifier id: ids) {
			GuiModelElementWrapper el = _dataModel.getElement(id);
			
			// Each resource element is cast to SchedulableWrapper. A null isInstance result counts
			// as not an instance, so that resource is skipped.
			Boolean instance = ((SchedulableWrapper) el).isInstance();
			if (instance != null && instance) {
				NamedElementGroup group = new NamedElementGroup(el.getDescriptiveName(), Arrays.asList(el));
				// Entries 0 to 19 get their own item, and the 21st instance gets the " . . . "
				// item that opens the grouping dialog. Every instance, even past the 20th, still
				// goes into the "All Resources" list. With 25 instances, the menu shows 20 entries
				// and the " . . . " item, while "All Resources" loads all 25.
				if (count < 20) {
					menu.add(new QuickLoadAction(el.getDescriptiveName(), Arrays.asList(group)));
				} else if (count == 20) {
					JMenuItem item = new JMenuItem(" . . . ");
					item.addActionListener(new CustomDialogActionListener());
					menu.add(item);
				}

				all.add(group);
				count++;
			}
		}
		JMenuItem allItem = new JMenuItem(new QuickLoadAction("All Resources", all));
		// These are added after the loop because the full list is only known then. Index 0 and
		// index 1 place them above the per-resource entries.
		menu.add(allItem, 0);

		menu.add(new JSeparator(), 1);

		return menu;
	}

	/**
	 * Menu action that loads a fixed list of groups, chosen when the menu is built, as the plot's
	 * new assignment page.
	 */
	class QuickLoadAction extends AbstractAction {
		private static final long serialVersionUID = -1977341080440860065L;
		List<NamedElementGroup> _groups;

		public QuickLoadAction(String name, List<NamedElementGroup> groups) {
			super(name);
			_groups = groups;
		}

		/**
		 * event is ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			SpatialPlotLogic	logic = SpatialPlotDisplay.this.getPlotPanel().getLogic();
			SpatialAxisLogic axisLogic = logic.getYAxisLogic();

			// Same steps in the same order as newAssignmentPageCreated. The calendar check only
			// warns and does not stop the load.
			AssignmentPage page = createAssignmentPage(_groups);
			checkForMismatchedCalendars(page);

			logic.insertSnapshotAssignmentGroups(page);
			axisLogic.setAssignmentPage(page);
			axisLogic.updateSizes();
		}
	}
	
	/**
	 * Opens the configuration dialog with the grouping panel selected. It is used by both the
	 * overflow quick-load item and the "configurespatial" toolbar button.
	 */
	class CustomDialogActionListener implements ActionListener {
		
		public void actionPerformed(ActionEvent event) {
			showConfigurationDialog(SpatialGroupingConfigurationPanel.class);
		}
	}
	
	@Override
	protected String getConfigurationDialogTitle() {
		return "Spatial Plot Configuration";
	}

	@Override
	protected List<PluginConfigurationPanel> getConfigurationPanels() {
		SpatialPlotLogic logic = getPlotPanel().getLogic();
		List<PluginConfigurationPanel> configPanels = super.getConfigurationPanels();
		// The grouping panel is added after the superclass panels. The scale panel comes last, and
		// only when createScaleControlPanel returns non-null, so a subclass can leave it out by
		// returning null.
		configPanels.add(createGroupingPanel().init());
		SpatialPreciseScaleControlPanel scalePanel = createScaleControlPanel(logic);
		if (scalePanel != null)
			configPanels.add(scalePanel);		
		return configPanels;
	}
	
	protected SpatialPreciseScaleControlPanel createScaleControlPanel(SpatialPlotLogic logic) {
	    return new SpatialPreciseScaleControlPanel(logic);
	}
	
	protected SpatialGroupingConfigurationPanel createGroupingPanel() {
		return new SpatialGroupingConfigurationPanel(this);
	}

	public AssignmentPage createAssignmentPage(List<NamedElementGroup> elementGroups) {
		// A null list gives no page at all, while an empty list gives a page with no groups.
		if (elementGroups == null)
			return null;
		
		AssignmentPage page = new AssignmentPage("Spatial Plot Assignment Page");

		for (NamedElementGroup elementGroup : elementGroups) {
			// One AssignmentGroup is built per element group, and they are added to the page in
			// list order.
			AssignmentGroup assnGroup = getPlotPanel().getLogic().createAssignmentGroup(elementGroup, false);
			page.addGroup(assnGroup);
		}
		
		return page;
	}
	
	private void checkForMismatchedCalendars(AssignmentPage page) {
		// Checks each group on its own and compares every SchedulableWrapper's calendar with the
		// first non-null calendar seen in that group. If the first element's calendar is null, the
		// next element becomes the baseline. Elements that are not SchedulableWrapper are skipped.
		for (AssignmentGroup group : page.getGroups()) {
			Identifier calendarID = null;
			String firstResourceName = null;
			for (GuiModelElementWrapper element : group.getElements()) {
				if (element instanceof SchedulableWrapper) {
					Identifier thisCalendarID = ((SchedulableWrapper) element).getCalendar();
					if (calendarID == null) {
						calendarID = thisCalendarID;
						firstResourceName = element.getDescriptiveName();
					} else if (!calendarID.equals(thisCalendarID)) {
						StringBuilder warning = new StringBuilder();
						warning.append(firstResourceName);
						warning.append(" and ");
						warning.append(element.getDescriptiveName());
						warning.append(" have differing calendars\n");
						warning.append("Unable to show down-time for group ");
						warning.append(group.getName());
						
						JOptionPane.showConfirmDialog(this, warning, "Mismatched Calendars", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
						// Returns after the first mismatch, so the user sees at most one warning
						// per page even when several groups differ.
						return;
					}
				}
			}
		}
	}
	
	@Override
	protected void initializeDisplayMenu(PluginMenuBuilder buttons) {
		super.initializeDisplayMenu(buttons);
		buttons.add(PluginMenuComponent.create("configurespatial", PlotGuiUtil.FORM_ICON, "Resource Configuration","Configure which resource groups to display", new CustomDialogActionListener()));
		buttons.add(PluginMenuComponent.createToggle("lock", PlotGuiUtil.LOCK_ICON, "Lock Aspect Ratio", "Lock aspect ratio to maintain the current height to width ratio", false, _plotPanel.getLogic().SetAspectRatioLocked()));
		buttons.add(PluginMenuComponent.create("snapshot", PlotGuiUtil.COMPARE_ICON, "Compare Snapshot", "Compare current schedule with a snapshot",
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							SpatialPlotLogic logic = getPlotPanel().getLogic();
						    // The dialog starts from the current snapshot id, and whatever it
						    // returns is stored as the new snapshot id.
						    String snapshotName = showSnapshotDialog(logic.getSnapshotId());
						    logic.setSnapshotId(snapshotName);
						}
					}));
			     
	    // The drag-and-drop mode button, and the _dndModeCommand field that setDragAndDropMode
	    // uses, exist only when drag and drop support is enabled.
	    if (ConfigObject.SUPPORT_DND) {
	        _dndModeCommand = new SetDragAndDropModeMenuComponent("draganddropmode", this, false);
			buttons.add(_dndModeCommand);
	    }

		buttons.add(PluginMenuComponent.create("tabreport", GuiUtil.TABLE_ICON, "Show Data", "Show detailed task/resource data in a table", createGenerateTabularViewAction()));

		buttons.add(createVerticalSpacingButton());
			
	}
	
	protected GenerateTabularView createGenerateTabularViewAction() {
		return new GenerateTabularView(this);
	}
	
	protected boolean supportBatchDnD() {
		return false;
	}
	
	@Override
	protected PlotBackground createPlotBackground() {
		return new SpatialPlotBackground((SpatialPlotPanel)_plotPanel, (SpatialPlotLogic)_plotPanel.getLogic(), this);
	}
	
	/**
	 * Entry point for pages built elsewhere, such as by the grouping panel. It follows the same
	 * sequence as QuickLoadAction.
	 */
	public void newAssignmentPageCreated(AssignmentPage aPage) {
		checkForMismatchedCalendars(aPage);
		SpatialPlotLogic logic = getPlotPanel().getLogic();
		SpatialAxisLogic axisLogic = logic.getYAxisLogic();
		logic.insertSnapshotAssignmentGroups(aPage);
		axisLogic.setAssignmentPage(aPage);
		axisLogic.updateSizes();
	}
	
	public List<NamedElementGroup> getCurrentGroupingSelection() {
		return _currentGroupingSelection;
	}
	
	public void setCurrentGroupingSelection(List<NamedElementGroup> newSelection) {
		_currentGroupingSelection = newSelection;
	}
	
	/**
	 * Clears the list in place, so this also empties any list that was last passed to
	 * setCurrentGroupingSelection. The list is then rebuilt from the page's groups in page order.
	 */
	public void initGroupingSelection(AssignmentPage aPage) {
		_currentGroupingSelection.clear();
		
		for (AssignmentGroup aGroup : aPage.getGroups()) {
			_currentGroupingSelection.add(aGroup.getElementGroup());
		}
	}
	
	/**
	 * Sets the mode in the plot logic first, then updates the menu component so its shown
	 * selection matches.
	 */
	public void setDragAndDropMode(SpatialPlotLogic.DragAndDropMode dragAndDropMode) {
		getPlotPanel().getLogic().setDragAndDropMode(dragAndDropMode);
		_dndModeCommand.setDragAndDropModeSelection(dragAndDropMode);
	}

	private PluginMenuComponent createVerticalSpacingButton() {
		JComponent spacingPanel = new SpatialVerticalSpacingPanel();
		return super.createVerticalSpacingButton(spacingPanel, "rowspacing");
	}
	
	/**
	 * Slider panel for the Y-axis row spacing. Slider moves push changes to the axis logic, and
	 * axis spacing changes are pushed back to the slider.
	 */
	private class SpatialVerticalSpacingPanel extends VerticalSpacingPanel implements SpatialAxisLogic.VerticalSpacingListener {
		private static final long serialVersionUID = 1L;

		private SpatialVerticalSpacingPanel() {
			init();
			// Registering here means spacing changes made elsewhere reach verticalSpacingChanged
			// and move the slider.
			getPlotPanel().getLogic().getYAxisLogic().addScaleListener(this);
		}

		@Override
		protected int getCurrentSpacing() {
			return getPlotPanel().getLogic().getYAxisLogic().getSpacing();
		}

		@Override
		protected void handleSpacingChanged(int spacing) {
			SpatialPlotLogic plotLogic = getPlotPanel().getLogic();
			plotLogic.getYAxisLogic().setSpacing(spacing);
			// After a new spacing is set, a rescale event is posted so the plot is laid out again
			// with it.
			plotLogic.postEvent(new PlotNeedsRescaleEvent());
		}

		@Override
		public void verticalSpacingChanged() {
			setSliderValue(getPlotPanel().getLogic().getYAxisLogic().getSpacing());
		}
		
		@Override
		protected SliderSettings getSliderSettings() {
			// The slider covers a window 40 wide, centred on the current spacing and never
			// starting below 10. With spacing 30 it runs from 10 to 50. With spacing 100 it runs
			// from 80 to 120. With spacing 20, the start of 0 is raised to 10, giving 10 to 50.
			int spacing = getPlotPanel().getLogic().getYAxisLogic().getSpacing();
			int range = 40;
			int major = 5;
			int minor = 1;
			int min = spacing - range/2;
			min = Math.max(10, min);
			int max = min + range;
			return new SliderSettings(min, max, major, minor);
		}

	}

}
