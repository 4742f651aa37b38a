/*
 * Edits a Gantt plot's summary bar settings: the full summary bar toggle, an ordered list of
 * conditional summary bars (each with its own criteria and color), the cascade mode and which jobs
 * are shown. The constructor builds the widgets, then loads the plot's configuration into them.
 * Conditional entries live in _conditionalCriteria, which backs the list model, so the list, the
 * up/down/add/remove buttons and acceptChanges all work on the same list. Selecting an entry
 * rebuilds the right-hand editor, whose callbacks (criteriaChanged, criteriaReplaced,
 * valueChanged) write to the selected entry and repaint the list. acceptChanges pushes the state
 * to the plot logic, and cancelChanges reloads it from there.
 */
package com.drarator.aurora.ui.plugins.gantt.config;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttConditionalSummaryConfig;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.ColorChooserWidget;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;
import com.drarator.aurora.ui.view.query.ActiveFilterInfo;
import com.drarator.aurora.ui.view.query.CriteriaChangeListener;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.DefaultCriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.ui.view.query.TreeFilterer;
import com.dordelio.swingutils.list.CustomListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * A panel for configuring the properties of summary bars
 */
public class GanttSummaryConfigurationPanel extends PluginConfigurationPanel implements CriteriaChangeListener, ValueChangeListener {

	private static final long serialVersionUID = 6323136778294918358L;

	
	/**
	 * Storage behind ConditionalListModel. Its order is the display order, and acceptChanges reads
	 * it in that order. It holds entries built from the configuration's entries, not the
	 * configuration's own objects.
	 */
	private final List<GanttConditionalSummaryConfig> _conditionalCriteria = Lists.newArrayList();
	
	private final SchedulingGuiDataModel _dataModel;
	
	private final ScheduleDefinition _activityDefn;
	
	private JCheckBox _conditionalCheck;
	
	private JCheckBox _fullCheck;
	
	private JComboBox<GanttConfiguration.CascadeSummaries> _cascadingComboBox;

	private JRadioButton _selectedJobsRadio;
	
	private JRadioButton _allJobsRadio;
	
	private JRadioButton _onlySummaryRadio;
	
	private JList _conditionalList;

	private JPanel _queryPanelHolder;
	
	private JComponent _conditionalPanel;
	
	private ConditionalListModel _conditionalListModel;

	/**
	 * initializeGui must run before initializeData, because initializeData sets widgets that
	 * initializeGui creates. The two fields are assigned first because the selection and Add
	 * listeners read them later.
	 */
	public GanttSummaryConfigurationPanel(GanttPlotLogic plotLogic) {
		_dataModel = plotLogic.getGuiDataModel();
		_activityDefn = plotLogic.getDisplayLogic().getPlotDefinition().getActivityDefinition();
		initializeGui();
		initializeData(plotLogic);
	}

	/**
	 * Initialize the GUI using the data from the given GanttPlot
	 *
	 * @param plotLogic GanttPlotLogic to use to inialize the data
	 */
	private void initializeData(GanttPlotLogic plotLogic) {
		GanttConfiguration configuration = plotLogic.getConfiguration();
		_fullCheck.setSelected(configuration.isShowFullSummary());
		// Selecting the check box can also fire ConditionalCheckListener. Both paths end in the
		// same enable or disable of the conditional panel.
		setConditionalBarsEnabled(configuration.isShowConditionalSummaries());
		_conditionalListModel.clear();
		if (configuration.getConditionalSummaries() != null) {
			for (GanttConditionalSummaryConfig coord : configuration.getConditionalSummaries()) {
				// Each entry is wrapped in a new object made by the copy constructor, rather than
				// adding the configuration's instance directly.
				_conditionalListModel.add(new GanttConditionalSummaryConfig(coord));
			}
		}
		_cascadingComboBox.setSelectedItem(configuration.getCascadeSummaries());

		// The radio buttons mirror SummarizedJobDisplayMode. acceptChanges maps them back the same
		// way, treating any state other than the first two buttons as SHOW_NONE.
		switch (configuration.getSummarizedDisplayMode()) {
			case SHOW_ALL:
				_allJobsRadio.setSelected(true);
				break;
			case SHOW_SELECTED:
				_selectedJobsRadio.setSelected(true);
				break;
			case SHOW_NONE:
				_onlySummaryRadio.setSelected(true);
				break;
		}
	}

	/**
	 * Initialize the GUI (components and layout)
	 */
	private void initializeGui() {
		setLayout(new BorderLayout());

		_fullCheck = new JCheckBox("Full Summary Bar");
		_conditionalCheck = new JCheckBox("Conditional Summary Bars");
		// The listener is attached before initializeData calls setConditionalBarsEnabled, so
		// toggling the box, by code or by the user, keeps the panel's enabled state in step.
		_conditionalCheck.addItemListener(new ConditionalCheckListener());
		_conditionalPanel = createConditionalPanel();
		// The 20-pixel left inset indents the conditional editor under its check box.
		_conditionalPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 5, 5));
		_cascadingComboBox = new JComboBox<>(GanttConfiguration.CascadeSummaries.values());
		// Shows each enum constant by name, with underscores turned into spaces and the result
		// passed to GuiUtil.capitalizeFirstLetter.
		_cascadingComboBox.setRenderer(new CustomListCellRenderer().setDisplayTextFn((Object o) -> {
			GanttConfiguration.CascadeSummaries cs = (GanttConfiguration.CascadeSummaries)o;
			return GuiUtil.capitalizeFirstLetter(cs.name().replace('_', ' '), true);
		}));
		JPanel cascadingPanel = new JPanel();
		cascadingPanel.setLayout(new MigLayout("insets 0"));
		cascadingPanel.add(new JLabel("Cascade:"));
		cascadingPanel.add(_cascadingComboBox);
		_allJobsRadio = new JRadioButton("Show All Jobs");
		_selectedJobsRadio = new JRadioButton("Show Jobs for Selected Summary Bar");
		_onlySummaryRadio = new JRadioButton("Hide Non-Summary Jobs");
		// The ButtonGroup makes the three display-mode radios mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(_allJobsRadio);
		group.add(_selectedJobsRadio);
		group.add(_onlySummaryRadio);
		
		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));
		
		radioPanel.add(_allJobsRadio);
		radioPanel.add(_selectedJobsRadio);
		radioPanel.add(_onlySummaryRadio);
		radioPanel.setBorder(BorderFactory.createTitledBorder("Displayed Jobs"));
		
		Box upperPanel = Box.createVerticalBox();
		// An X alignment of 0 left-aligns the conditional panel with the check boxes inside the
		// vertical Box.
		_conditionalPanel.setAlignmentX(0.0f);
		upperPanel.add(_fullCheck);
		upperPanel.add(_conditionalCheck);
		upperPanel.add(_conditionalPanel);
		upperPanel.add(cascadingPanel);
		upperPanel.setBorder(BorderFactory.createTitledBorder("Summary Bars"));
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(upperPanel, BorderLayout.CENTER);
		mainPanel.add(radioPanel, BorderLayout.SOUTH);
		add(mainPanel);
	}

	/**
	 * Create and initialize the panel for editing the conditional summary bars
	 * (their list, criteria and colors)
	 *
	 * @return JComponent panel for the conditional summary bars.
	 */
	private JComponent createConditionalPanel() {
		_conditionalListModel = new ConditionalListModel();
		_conditionalList = new JList(_conditionalListModel);
		_conditionalList.setCellRenderer(new ConditionalListRenderer());
		// Each selection change rebuilds the editor from scratch. Clearing the holder first means
		// an empty selection leaves the right side blank.
		_conditionalList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				GanttConditionalSummaryConfig config = (GanttConditionalSummaryConfig)_conditionalList.getSelectedValue();
				_queryPanelHolder.removeAll();
				if (config != null) {
					// The filter info points at the selected entry's own criteria coordinator, so
					// edits in the query panel change that entry. Registering this panel routes
					// those edits to criteriaChanged and criteriaReplaced.
					TreeFilterer filterer = new TreeFilterer(_dataModel.getFlowTreeData());
					ActiveFilterInfo filterInfo = new ActiveFilterInfo();
					filterInfo.setCurrentFilter(filterer);
					filterInfo.setCriteriaCoordinator(config.getCriteria());
					filterInfo.addCriteriaChangeListener(GanttSummaryConfigurationPanel.this);

					FiltrationContext context = FiltrationContextFactory.create("QueryFilter");
					CriteriaEditorComponentFactory factory = new DefaultCriteriaEditorComponentFactory();
					JComponent queryPanel = factory.createQueryPanel(filterInfo, context);
					// A color editor comes from the slot editor factory, and its button text is
					// changed only when it is a ColorChooserWidget. Its changes reach
					// valueChanged, which writes to the selected entry.
					EditorWidget colorWidget = Slot.getEditorWidgetFactory().createEditorWidget(new TypeMultiplicity("Color", false));
					if (colorWidget instanceof ColorChooserWidget) {
						((ColorChooserWidget)colorWidget).setButtonText("Select Color");
					}
					colorWidget.setValue(config.getColor());
					colorWidget.setValueChangeListener(GanttSummaryConfigurationPanel.this);

					// A single growing column, where each "wrap" puts the color widget, the
					// separator and the query panel on rows of their own.
					_queryPanelHolder.setLayout(new MigLayout("", "[fill,grow]"));
					_queryPanelHolder.add(colorWidget, "wrap");
					_queryPanelHolder.add(new JSeparator(), "wrap");
					_queryPanelHolder.add(queryPanel, "wrap");
					HighlightedDialog.makeChildrenMatch(_queryPanelHolder);
				}
				// After removeAll and add, revalidate and repaint are needed for Swing to lay out
				// and draw the new contents.
				_queryPanelHolder.revalidate();
				_queryPanelHolder.repaint();
			}
		});
		JButton upButton = new JButton(PlotGuiUtil.UP_ARROW_SMALL_ICON);
		upButton.setPreferredSize(new Dimension(18,18));
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = _conditionalList.getSelectedIndex();
				if (selectedIndex != -1) {
					GanttConditionalSummaryConfig criteria = _conditionalListModel.getElementAt(selectedIndex);
					_conditionalListModel.remove(selectedIndex);
					// The entry is removed and reinserted one slot earlier. For example, index 3
					// goes to 2, and index 0 stays at 0, so the first entry does not move.
					int newIndex = Math.max(0, selectedIndex - 1);
					_conditionalListModel.add(newIndex, criteria);
					_conditionalList.setSelectedIndex(newIndex);
				}
			}
		});
		JButton downButton = new JButton(PlotGuiUtil.DOWN_ARROW_SMALL_ICON);
		downButton.setPreferredSize(new Dimension(18,18));
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = _conditionalList.getSelectedIndex();
				if (selectedIndex != -1) {
					GanttConditionalSummaryConfig criteria = _conditionalListModel.getElementAt(selectedIndex);
					_conditionalListModel.remove(selectedIndex);
					// The size is taken after the removal, so the last entry stays last. With 3
					// entries and index 2 selected: after removal the size is 2, min(3, 2) = 2,
					// and the entry is appended back at the end.
					int newIndex = Math.min(selectedIndex + 1, _conditionalListModel.getSize());
					_conditionalListModel.add(newIndex, criteria);
					_conditionalList.setSelectedIndex(newIndex);
				}
			}
		});
		
		JButton addButton = new JButton("Add");
		addButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				CriteriaCoordinator coord = new CriteriaCoordinator();
				// A new entry starts with no criteria and the default color stored in the activity
				// definition's "conditional summary bar color" property.
				Color color = (Color)_activityDefn.getProperty("conditional summary bar color");
				GanttConditionalSummaryConfig criteria = new GanttConditionalSummaryConfig(coord, color);
				_conditionalListModel.add(criteria);
				// Selecting the new last entry fires the selection listener, which opens its
				// editor at once.
				_conditionalList.setSelectedIndex(_conditionalListModel.getSize() - 1);
			}
		});
		JButton removeButton = new JButton("Remove");
		removeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int[] selection = _conditionalList.getSelectedIndices();
				// remove from the end so the remaining indices stay valid
				for (int index = selection.length - 1; index >= 0; index--) {
					_conditionalListModel.remove(selection[index]);
				}
			}
		});

		_queryPanelHolder = new JPanel(new BorderLayout());

		JPanel upDownPanel = new JPanel(new VerticalFlowLayout());
		upDownPanel.add(upButton);
		upDownPanel.add(downButton);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);

		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(upDownPanel, BorderLayout.EAST);
		listPanel.add(buttonPanel, BorderLayout.SOUTH);
		listPanel.add(new JScrollPane(_conditionalList), BorderLayout.CENTER);
		listPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
		// The list sits on the left and the selected entry's editor on the right, with the divider
		// starting 150 pixels in.
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPanel, _queryPanelHolder);
		split.setDividerLocation(150);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(split);
		return panel;
	}

	/**
	 * Shows each entry by its toString text. When that text is null, empty or "[no active
	 * filters]", it shows "[uninitialized]" instead.
	 */
	private class ConditionalListRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = -2562787191213079458L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			String str = null;
			if (value != null) {
				str = value.toString();
			}
			if (str == null || str.equals("") || str.equals("[no active filters]") ) {
				str = "[uninitialized]";
			}
			return super.getListCellRendererComponent(list, str, index, isSelected, cellHasFocus);
		}

	}
	
	/**
	 * Set whether the conditional summary bars check box is selected and their panel is enabled
	 *
	 * @param b true to enable, false to disable
	 */
	private void setConditionalBarsEnabled(boolean b) {
		// Sets the check box and passes the same flag to GuiUtil.recursiveSetEnabled on the
		// conditional panel.
		_conditionalCheck.setSelected(b);
		GuiUtil.recursiveSetEnabled(_conditionalPanel, b);
	}

	/**
	 * Keeps the conditional panel's enabled state in step with its check box, acting only on
	 * SELECTED and DESELECTED events.
	 */
	private class ConditionalCheckListener implements ItemListener {

		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				setConditionalBarsEnabled(true);				
			} else if (e.getStateChange() == ItemEvent.DESELECTED) {
				setConditionalBarsEnabled(false);				
			}

		}
	}	
	
	@Override
	public void acceptChanges(AuroraTab plugin, boolean isOkClick, boolean tabIsSelected) {
		// The plugin is cast to GanttPlotPlugin to reach its plot logic.
		GanttPlotLogic logic = ((GanttPlotPlugin)plugin).getPlotLogic();
		logic.setShowFullSummary(_fullCheck.isSelected());
		logic.setShowConditionalSummaries(_conditionalCheck.isSelected());
		logic.setCascadeSummaries((GanttConfiguration.CascadeSummaries)_cascadingComboBox.getSelectedItem());
		// The plot logic receives new objects made by the copy constructor, not the list's own
		// entries, and in the list's current order.
		List<GanttConditionalSummaryConfig> clonedCriteria = Lists.newArrayList();
		for (GanttConditionalSummaryConfig criteria : _conditionalCriteria) {
			clonedCriteria.add(new GanttConditionalSummaryConfig(criteria));
		}
		logic.setConditionalSummaries(clonedCriteria);
		SummarizedJobDisplayMode displayMode;
		if (_allJobsRadio.isSelected()) {
			displayMode = SummarizedJobDisplayMode.SHOW_ALL;
		} else if (_selectedJobsRadio.isSelected()) {
			displayMode = SummarizedJobDisplayMode.SHOW_SELECTED;
		} else {
			displayMode = SummarizedJobDisplayMode.SHOW_NONE;
		}
		logic.setSummarizedDisplayMode(displayMode);
	}
	
	@Override
	public void cancelChanges(AuroraTab plugin) {
		// Reloading from the plot logic drops every unaccepted edit, including new, removed or
		// reordered entries.
		initializeData(((GanttPlotPlugin)plugin).getPlotLogic());
	}
	
	@Override
	public String getConfigurationPanelName() {
		return "Summary Bars";
	}

	/**
	 * Criteria are edited in place, so only a repaint and, when GuiUtil decides it is needed, a
	 * revalidate are required for the entry's text to update.
	 */
	public void criteriaChanged() {
		_conditionalList.repaint();
		GuiUtil.revalidateJListIfNecessary(_conditionalList);		
	}
	
	/**
	 * The query panel supplied a whole new coordinator, so it is stored on the selected entry. The
	 * editor exists only while an entry is selected, which is the case this relies on.
	 */
	public void criteriaReplaced(CriteriaCoordinator newCriteria) {
		GanttConditionalSummaryConfig config = (GanttConditionalSummaryConfig)_conditionalList.getSelectedValue();
		config.setCriteria(newCriteria);
		_conditionalList.repaint();
		GuiUtil.revalidateJListIfNecessary(_conditionalList);
	}
	
	public void filterSetNameChanged() {
		_conditionalList.repaint();
		GuiUtil.revalidateJListIfNecessary(_conditionalList);
	}
	
	/**
	 * Called by the color widget and applied to the currently selected entry, then the list is
	 * repainted.
	 */
	public void valueChanged(Object newValue) {
		GanttConditionalSummaryConfig config = (GanttConditionalSummaryConfig)_conditionalList.getSelectedValue();
		config.setColor((Color)newValue);
		_conditionalList.repaint();
	}

	/**
	 * A custom list model backed by the list of conditional summary configurations
	 */
	private class ConditionalListModel extends AbstractListModel {

		private static final long serialVersionUID = -5659530016759037552L;

		/**
		 * Call to remove an item from the list
		 *
		 * @param index index to remove
		 */
		public void remove(int index) {
			_conditionalCriteria.remove(index);
			fireIntervalRemoved(this, index, index);
		}

		/**
		 * Call to add an item to the list
		 *
		 * @param index index to add to
		 * @param criteria the item to add
		 */
		public void add(int index, GanttConditionalSummaryConfig criteria) {
			_conditionalCriteria.add(index, criteria);
			fireIntervalAdded(this, index, index);
		}

		public void add(GanttConditionalSummaryConfig criteria) {
			_conditionalCriteria.add(criteria);
			// The event fires after the append, so getSize() - 1 is the new entry's index.
			fireIntervalAdded(this, getSize() - 1, getSize() - 1);
		}

		/**
		 * Call to clear the list
		 */
		public void clear() {
			// The old size is captured because the removal event needs the old range. An empty
			// list fires no event.
			int sizeBefore = getSize();
			if (sizeBefore > 0) {
				_conditionalCriteria.clear();
				fireIntervalRemoved(this, 0, sizeBefore - 1);
			}
		}

		/**
		 * Get the item at the given index
		 *
		 * @param index to get the item at
		 * @return GanttConditionalSummaryConfig at the given index
		 */
		public GanttConditionalSummaryConfig getElementAt(int index) {
			return _conditionalCriteria.get(index);
		}

		/**
		 * get the size of the list
		 *
		 * @return int size of the list
		 */
		public int getSize() {
			return _conditionalCriteria.size();
		}
	}

}
