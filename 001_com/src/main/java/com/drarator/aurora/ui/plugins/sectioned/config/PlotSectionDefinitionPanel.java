/*
 * Lets the user edit the list of sections that a sectioned plot splits its entities into, and
 * applies the edits back to the plot logic. The constructor loads copies of the configuration's
 * sections into _sections through SectionListModel. Toolbar buttons, list buttons, the sort dialog
 * and the header field then change that list. Selecting a row builds a header field and a criteria
 * editor for that section on the right of the split pane. acceptChanges pushes the combined flag,
 * the sections, the per-section custom criteria models and the allow-duplicates flag to the plot
 * logic, but only the ones that differ from the stored configuration. cancelChanges reloads from
 * the configuration.
 */
package com.drarator.aurora.ui.plugins.sectioned.config;

import com.google.common.base.Objects;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.criteria_group.CriteriaGroupGeneratorDialog;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.SimpleElementCollection;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotEntity;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.AbstractPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.sectioned.logic.PlotSectionGenerator;
import com.drarator.aurora.ui.plugins.sectioned.logic.SectionedPlotLogic;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.helpers.TwoLineListCellRenderer;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;
import com.drarator.aurora.ui.view.query.ActiveFilterInfo;
import com.drarator.aurora.ui.view.query.CriteriaChangeListener;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.CriteriaCoordinatorEditor;
import com.drarator.aurora.ui.view.query.DefaultCriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.ui.view.query.QueryFilter;
import com.drarator.aurora.ui.view.query.TreeFilterer;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Also registered as the criteria listener of each criteria editor it builds, so edits made in the
 * right-hand panel refresh the section list and can replace the selected section's criteria.
 */
public class PlotSectionDefinitionPanel extends PluginConfigurationPanel implements CriteriaChangeListener {

	private static final long serialVersionUID = 6517806006063242225L;

	/**
	 * Orders sections by the total time span their included entities cover, from the earliest
	 * start to the latest end, with the largest span first. The shared set is cleared between the
	 * two getIncludedEntities calls, so each lookup starts with nothing marked as classified.
	 */
	private static class DurationComparator implements Comparator<PlotSectionDescriptor> {

		private final SectionedPlotLogic _plotLogic;

		private DurationComparator(SectionedPlotLogic plotLogic) {
			_plotLogic = plotLogic;
		}

		/**
		 * Compares duration2 to duration1 to get descending order. For example, spans of 5h for
		 * gsd1 and 3h for gsd2 give 3h.compareTo(5h) < 0, so gsd1 sorts first. If either section
		 * has no entities, the two count as equal.
		 */
		public int compare(PlotSectionDescriptor gsd1, PlotSectionDescriptor gsd2) {
			Set<GanttPlotEntity> alreadyClassified = new HashSet<GanttPlotEntity>();
			List<GanttPlotEntity> entities1 = _plotLogic.getIncludedEntities(gsd1, alreadyClassified);
			alreadyClassified.clear();
			List<GanttPlotEntity> entities2 = _plotLogic.getIncludedEntities(gsd2, alreadyClassified);

			Long duration1 = getDuration(entities1);
			Long duration2 = getDuration(entities2);
			if(duration1 != null && duration2 != null) {
				return duration2.compareTo(duration1);
			}
			else {
				return 0;
			}
		}

		/**
		 * Returns null for an empty list. Each entity's element is cast to ActivityWrapper. For
		 * example, activities running 08:00–10:00 and 09:00–13:00 give earliest 08:00 and latest
		 * 13:00, so the result is 5h, or 18,000,000 ms.
		 */
		private Long getDuration(List<GanttPlotEntity> entities) {
			if(entities.isEmpty()) {
				return null;
			}

			ActivityWrapper activity = (ActivityWrapper)entities.get(0).getGuiModelElement();
			ShaiCalendar earliest = activity.getStartDate();
			ShaiCalendar latest = activity.getEndDate();

			for(int i = 1; i < entities.size(); i++) {
				activity = (ActivityWrapper)entities.get(i).getGuiModelElement();
				ShaiCalendar startDate = activity.getStartDate();
				if(startDate.before(earliest)) {
					earliest = startDate;
				}

				ShaiCalendar endDate = activity.getEndDate();
				if(endDate.after(latest)) {
					latest = endDate;
				}
			}

			return latest.getTimeInMillis() - earliest.getTimeInMillis();
		}

	}

	/**
	 * Orders sections by the earliest start date among their included entities, earliest first.
	 * Sections with no entities compare equal to everything.
	 */
	private static class EarliestStartDateComparator implements Comparator<PlotSectionDescriptor> {

		private final SectionedPlotLogic _plotLogic;

		private EarliestStartDateComparator(SectionedPlotLogic plotLogic) {
			_plotLogic = plotLogic;
		}

		public int compare(PlotSectionDescriptor gsd1, PlotSectionDescriptor gsd2) {
			Set<GanttPlotEntity> alreadyClassified = new HashSet<GanttPlotEntity>();
			List<GanttPlotEntity> entities1 = _plotLogic.getIncludedEntities(gsd1, alreadyClassified);
			alreadyClassified.clear();
			List<GanttPlotEntity> entities2 = _plotLogic.getIncludedEntities(gsd2, alreadyClassified);

			ShaiCalendar earliest1 = getEarliestStartDate(entities1);
			ShaiCalendar earliest2 = getEarliestStartDate(entities2);
			if(earliest1 != null && earliest2 != null) {
				if(earliest1.before(earliest2)) {
					return -1;
				}
				else if(earliest1.after(earliest2)) {
					return 1;
				}
			}

			return 0;
		}

		/**
		 * The first entity's start date is taken as the starting value without a null check. Later
		 * entities with a null start date are skipped.
		 */
		private ShaiCalendar getEarliestStartDate(List<GanttPlotEntity> entities) {
			if(entities.isEmpty()) {
				return null;
			}

			ShaiCalendar earliest = ((ActivityWrapper)entities.get(0).getGuiModelElement()).getStartDate();
			for(int i = 1; i < entities.size(); i++) {
				ActivityWrapper activity = (ActivityWrapper)entities.get(i).getGuiModelElement();
				ShaiCalendar startDate = activity.getStartDate();
				if (startDate != null) {
					if(startDate.before(earliest)) {
						earliest = startDate;
					}
				}
			}

			return earliest;
		}

	}

	/**
	 * Orders sections by the latest end date among their included entities. It returns 1 when
	 * latest1 is before latest2, so the section that ends later sorts first.
	 */
	private static class LatestEndDateComparator implements Comparator<PlotSectionDescriptor> {

		private final SectionedPlotLogic _plotLogic;

		private LatestEndDateComparator(SectionedPlotLogic plotLogic) {
			_plotLogic = plotLogic;
		}

		public int compare(PlotSectionDescriptor gsd1, PlotSectionDescriptor gsd2) {
			Set<GanttPlotEntity> alreadyClassified = new HashSet<GanttPlotEntity>();
			List<GanttPlotEntity> entities1 = _plotLogic.getIncludedEntities(gsd1, alreadyClassified);
			alreadyClassified.clear();
			List<GanttPlotEntity> entities2 = _plotLogic.getIncludedEntities(gsd2, alreadyClassified);

			ShaiCalendar latest1 = getLatestStartDate(entities1);
			ShaiCalendar latest2 = getLatestStartDate(entities2);
			if(latest1 != null && latest2 != null) {
				if(latest1.before(latest2)) {
					return 1;
				}
				else if(latest1.after(latest2)) {
					return -1;
				}
			}

			return 0;
		}

		/**
		 * Despite its name, returns the latest end date of the entities, or null when the list is
		 * empty.
		 */
		private ShaiCalendar getLatestStartDate(List<GanttPlotEntity> entities) {
			if(entities.isEmpty()) {
				return null;
			}

			ShaiCalendar latest = ((ActivityWrapper)entities.get(0).getGuiModelElement()).getEndDate();
			for(int i = 1; i < entities.size(); i++) {
				ActivityWrapper activity = (ActivityWrapper)entities.get(i).getGuiModelElement();
				ShaiCalendar endDate = activity.getEndDate();
				if(endDate.after(latest)) {
					latest = endDate;
				}
			}

			return latest;
		}

	}

	/**
	 * Orders sections by the longest single entity duration they contain, longest first. The
	 * "total duration" option, by contrast, measures the overall span.
	 */
	private static class LongestDurationComparator implements Comparator<PlotSectionDescriptor> {

		private final SectionedPlotLogic _plotLogic;

		private LongestDurationComparator(SectionedPlotLogic plotLogic) {
			_plotLogic = plotLogic;
		}

		public int compare(PlotSectionDescriptor gsd1, PlotSectionDescriptor gsd2) {

			Set<GanttPlotEntity> alreadyClassified = new HashSet<GanttPlotEntity>();
			List<GanttPlotEntity> entities1 = _plotLogic.getIncludedEntities(gsd1, alreadyClassified);
			alreadyClassified.clear();
			List<GanttPlotEntity> entities2 = _plotLogic.getIncludedEntities(gsd2, alreadyClassified);

			Long longestDuration1 = getLongestDuration(entities1);
			Long longestDuration2 = getLongestDuration(entities2);
			if(longestDuration1 != null && longestDuration2 != null) {
				return longestDuration2.compareTo(longestDuration1);
			}
			else {
				return 0;
			}
		}

		/**
		 * Takes the maximum of end minus start over all entities. For example, activities lasting
		 * 2h and 4h give 14,400,000 ms. An empty list gives null, which makes compare return 0.
		 */
		private Long getLongestDuration(List<GanttPlotEntity> entities) {
			if(entities.isEmpty()) {
				return null;
			}

			ActivityWrapper activity = (ActivityWrapper)entities.get(0).getGuiModelElement();
			ShaiCalendar startDate = activity.getStartDate();
			ShaiCalendar endDate = activity.getEndDate();

			long maxDiff = endDate.getTimeInMillis() - startDate.getTimeInMillis();

			for(int i = 1; i < entities.size(); i++) {
				activity = (ActivityWrapper)entities.get(i).getGuiModelElement();
				startDate = activity.getStartDate();
				endDate = activity.getEndDate();
				long diff = endDate.getTimeInMillis() - startDate.getTimeInMillis();
				if(diff > maxDiff) {
					maxDiff = diff;
				}
			}

			return maxDiff;
		}

	}

	/**
	 * Orders sections by their header lists, comparing one header at a time without regard to
	 * case. Serializable so it can travel with serialized state.
	 */
	private static class NameComparator implements Comparator<PlotSectionDescriptor>, Serializable {
		private static final long serialVersionUID = -5683301566167939452L;

		public int compare(PlotSectionDescriptor sectionDesc1, PlotSectionDescriptor sectionDesc2) {
			List<String> headers1 = sectionDesc1.getHeaders();
			List<String> headers2 = sectionDesc2.getHeaders();

			// The early exit is the only path that returns 0 for identical lists, because the
			// final line always returns -1 or 1.
			if(headers1.equals(headers2)) {
				return 0;
			}

			for(int i = 0; i < headers1.size() && i < headers2.size(); i++) {
				String header1 = headers1.get(i);
				String header2 = headers2.get(i);
				// Only the first header pair that differs exactly decides the order. Headers that
				// differ only in case, such as "a" and "A", make compareToIgnoreCase return 0.
				if(!header1.equals(header2)) {
					return header1.compareToIgnoreCase(header2);
				}
			}

			// Reached when one list is a prefix of the other. For example, ["A"] against ["A","x"]
			// returns -1, so the shorter list sorts first.
			return headers1.size() < headers2.size() ? -1 : 1;
		}
	}

	private JPanel _queryPanelHolder;
	private JList _sectionList;
	private SectionListModel _listModel;
	/**
	 * Backing store for SectionListModel. Mutating it through the model fires list events, so the
	 * JList stays in step with it.
	 */
	private final List<PlotSectionDescriptor> _sections = new ArrayList<PlotSectionDescriptor>();
	/**
	 * Custom criteria models keyed by the descriptor objects held in _sections. The renderer reads
	 * this map for its icon, the popup listener receives it, and acceptChanges copies it.
	 */
	private final Map<PlotSectionDescriptor,CriteriaModel> _customCriteriaModels = new HashMap<PlotSectionDescriptor,CriteriaModel>();

	// GUI controls
	private JCheckBox _combinedCheck;
	/**
	 * When selected, jobs that meet several sections' criteria may appear in more than one
	 * section.
	 */
	private JCheckBox _allowDuplicatesCheck;
	/**
	 * When selected, acceptChanges appends the factory's uncategorized section to the end of the
	 * list.
	 */
	private JCheckBox _uncategorizedCheck;

	// Parameters (other than sections list) used to generate the GUI
	protected final SchedulingGuiDataModel _dataModel;

	// components
	private JPanel _mainPanel;
	/**
	 * Created on first use and reused afterwards, so the combo box keeps the last chosen sort
	 * option.
	 */
	private SectionSortDialog _ssDialog;
	/**
	 * Maps the sort option label shown in the dialog to its comparator. The key order sets the
	 * combo box order.
	 */
	private Map<String,Comparator<PlotSectionDescriptor>> _sortMap;

	// Factory for generating PlotSectionDescriptors
	private final PlotSectionFactory _sectionFactory;
	private final SchedulingPlotDisplay _plotDisplay;
	private final FiltrationContext _filtrationContext;

	/**
	 * _plotDisplay must be assigned before initializeGui, because createSectionListPanel reads it.
	 * initializeGui must run before initializeData, which uses the list model and checkboxes it
	 * creates.
	 */
	public PlotSectionDefinitionPanel(SchedulingGuiDataModel dataModel, SchedulingPlotDisplay plotDisplay, SectionedPlotLogic plotLogic) {
		_dataModel = dataModel;
		_plotDisplay = plotDisplay;
		_sectionFactory = plotLogic.getSectionFactory();
		// A single filtration context is shared by the query editors, the auto generator and the
		// flow filters that this panel creates.
		_filtrationContext = FiltrationContextFactory.create("QueryFilter");

		initSortMap(plotLogic);

		initializeGui();
		initializeData(plotLogic);
	}

	/**
	 * Rebuilds the editor state from the plot logic's configuration. It is used at construction
	 * and on cancel.
	 */
	private void initializeData(SectionedPlotLogic plotLogic) {
		PlotSectionConfiguration configuration = plotLogic.getConfiguration();

		_listModel.clearList();
		_uncategorizedCheck.setSelected(false);

		// Set combined layout checkbox
		setCombined(configuration.isCombined());

		List<? extends PlotSectionDescriptor> sections;
		// In combined mode the previously saved sections are loaded instead, so the user's section
		// list returns when combined is switched off.
		if(configuration.isCombined()) {
			sections = configuration.getSavedSections();
		}
		else {
			sections = configuration.getSections();
		}

		if(sections != null) {
			for(PlotSectionDescriptor section : sections) {
				// The list holds copies, so edits made here do not touch the configuration's
				// descriptors until acceptChanges.
				PlotSectionDescriptor sectionCopy = section.copy();

				// The custom model is looked up by the original descriptor but stored under the
				// copy, because the renderer and acceptChanges look it up by list entries.
				if(configuration.hasCustomCriteriaModel(section)) {
					CriteriaModel customCriteriaModel = configuration.getCustomCriteriaModel(section);
					_customCriteriaModels.put(sectionCopy, new CriteriaModel(customCriteriaModel));
				}

				// Only criteria sections become editable rows. A combined (uncategorized) section
				// is shown by ticking the checkbox instead, and any other kind is dropped.
				if(sectionCopy instanceof CriteriaSectionDescriptor) {
					_listModel.addSection(sectionCopy);
				} else if(sectionCopy instanceof CombinedSectionDescriptor) {
					_uncategorizedCheck.setSelected(true);
				}
			}
		}

		_allowDuplicatesCheck.setSelected(configuration.isAllowDuplicates());
	}

	/**
	 * Applies changes made on this panel to the tab
	 *
	 * @param isOkClick If true, the OK button was clicked.
	 */
	public void acceptChanges(final AuroraTab plugin, boolean isOkClick, boolean tabIsSelected) {
		boolean combinedSelected = _combinedCheck.isSelected();

		List<PlotSectionDescriptor> sectionsCopy = new ArrayList<PlotSectionDescriptor>(_sections.size());
		Map<PlotSectionDescriptor,CriteriaModel> criteriaCopy = new HashMap<PlotSectionDescriptor,CriteriaModel>();

		for (PlotSectionDescriptor section : _sections) {
			final PlotSectionDescriptor sectionCopy = section.copy();
			sectionsCopy.add(sectionCopy);

			CriteriaModel customCriteria = _customCriteriaModels.get(section);
			if(customCriteria != null) {
				criteriaCopy.put(sectionCopy, new CriteriaModel(customCriteria));
			}
		}

		// Appended last, so the uncategorized section ends up at the bottom of the plot.
		if(_uncategorizedCheck.isSelected()) {
			PlotSectionDescriptor combined = _sectionFactory.createUncategorizedSection();
			sectionsCopy.add(combined);
		}

		// The tab must be an AbstractPlotPlugin whose plot logic is a SectionedPlotLogic, or these
		// casts throw ClassCastException.
		SectionedPlotLogic plotLogic = (SectionedPlotLogic)((AbstractPlotPlugin)plugin).getPlotLogic();

		PlotSectionConfiguration config = plotLogic.getConfiguration();

		// Update the plot logic if the combined option or the sections have changed
		if(shouldUpdatePlotLogicSections(combinedSelected, config, sectionsCopy)) {
			if(combinedSelected) {
				plotLogic.setCombinedSections(true);
			}
			else {
				plotLogic.setSectionDescriptors(sectionsCopy);
			}
		}

		// Custom criteria models are compared and sent separately, so a criteria-only change does
		// not reset the sections.
		if(!config.sameCustomCriteriaModels(criteriaCopy)) {
			plotLogic.setSectionCustomCriteriaModels(criteriaCopy);
		}

		boolean duplicatesSelected = _allowDuplicatesCheck.isSelected();
		// The flag is written straight to the configuration, then applySectionChanges makes the
		// logic regroup with the new setting.
		if(duplicatesSelected != config.isAllowDuplicates()) {
			config.setAllowDuplicates(duplicatesSelected);
			plotLogic.applySectionChanges();
		}
	}

	/**
	 * Returns true when the combined flag changed. While combined stays on, section edits are
	 * ignored. Otherwise the lists are compared with null-safe equals. For example, with combined
	 * off, stored [A,B] and edited [A,B,Uncategorized] give true.
	 */
	private boolean shouldUpdatePlotLogicSections(boolean combinedSelected, PlotSectionConfiguration config, List<PlotSectionDescriptor> sectionsCopy) {
		if(combinedSelected != config.isCombined()) {
			return true;
		}

		if(combinedSelected) {
			return false;
		}

		return !Objects.equal(config.getSections(), sectionsCopy);
	}

	/**
	 * Cancels changes made in the tab config; this method is called if the "cancel" option is selected
	 */
	public void cancelChanges(AuroraTab plugin) {
		// Reloading from the configuration discards every unaccepted edit, including the sort
		// order and header changes.
		SectionedPlotLogic plotLogic = (SectionedPlotLogic)((AbstractPlotPlugin)plugin).getPlotLogic();
		initializeData(plotLogic);
	}

	public String getConfigurationPanelName() {
		return("Sections");
	}

	/**
	 * Initialize sort criteria for sections.
	 */
	private void initSortMap(final SectionedPlotLogic plotLogic) {
		// LinkedHashMap keeps insertion order, so "section name" comes first in the dialog's combo
		// box and is its default selection.
		_sortMap = new LinkedHashMap<String,Comparator<PlotSectionDescriptor>>();

		_sortMap.put("section name", new NameComparator());
		_sortMap.put("start date", new EarliestStartDateComparator(plotLogic));
		_sortMap.put("end date", new LatestEndDateComparator(plotLogic));
		_sortMap.put("individual duration", new LongestDurationComparator(plotLogic));
		_sortMap.put("total duration", new DurationComparator(plotLogic));
	}

	/**
	 * Builds the section list on the left and an initially empty query holder on the right. The
	 * combined checkbox sits above _mainPanel so it is never disabled by setCombined.
	 */
	protected void initializeGui() {
		setLayout(new BorderLayout());

		JComponent sectionListPanel = createSectionListPanel();

		_queryPanelHolder = new JPanel(new BorderLayout());

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sectionListPanel, _queryPanelHolder);
		// The divider starts 225 pixels from the left, and a resize weight of 0.5 shares any extra
		// width equally between the two sides.
		splitPane.setDividerLocation(225);
		splitPane.setResizeWeight(0.5);

		_combinedCheck = new JCheckBox("Show all jobs in a combined group");
		_combinedCheck.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				// setCombined calls setSelected with the state that just changed, which fires no
				// second item event, so there is no loop.
				if (e.getStateChange() == ItemEvent.SELECTED){
					setCombined(true);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					setCombined(false);
				}
			}
		});

		_mainPanel = new JPanel(new BorderLayout());
		// The toolbar and split pane live inside _mainPanel so setCombined can enable or disable
		// all of them in one recursive call.
		_mainPanel.add(createToolBar(), BorderLayout.NORTH);
		_mainPanel.add(splitPane, BorderLayout.CENTER);

		// These are the main components
		add(_combinedCheck, BorderLayout.NORTH);
		add(_mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Sets whether the combined option is checked.
	 *
	 * @param combined Whether the combined option is checked.
	 */
	private void setCombined(boolean combined) {
		// Shared by the checkbox listener and initializeData. It keeps the checkbox state and the
		// enabled state of the editing area in step.
		_combinedCheck.setSelected(combined);
		GuiUtil.recursiveSetEnabled(_mainPanel, !combined);
	}

	protected JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setRollover(true);
		toolBar.setFloatable(false);

		JButton autoButton = new JButton("Auto");
		autoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The "activity" collection is built from every element the plot currently
				// includes, and the generator proposes criteria groups from it.
				Set<GuiModelElementWrapper> entityElementSet = _plotDisplay.getPlugin().getPlotLogic().getIncludedElements();
				List<GuiModelElementWrapper> entityElements = new ArrayList<GuiModelElementWrapper>(entityElementSet);
				SimpleElementCollection entitiesOnly = new SimpleElementCollection("activity", entityElements);

				Window window = SwingUtilities.getWindowAncestor(PlotSectionDefinitionPanel.this);
				CriteriaGroupGeneratorDialog<CriteriaSectionDescriptor> autoDialog =
					new CriteriaGroupGeneratorDialog<>(window, new PlotSectionGenerator(entitiesOnly, _filtrationContext, _sectionFactory));
				autoDialog.setVisible(true);

				// isAccepted is read after setVisible returns. On acceptance the selected groups
				// replace the whole list, and on cancel the list is left untouched.
				if(autoDialog.isAccepted()) {
					List<PlotSectionDescriptor> sections = new ArrayList<PlotSectionDescriptor>();
					autoDialog.getSelectedGroups().forEach(sections::add);
					_listModel.clearList();
					_listModel.addSections(sections);
				}
			}
		});

		JButton flowsButton = new JButton(SchedulingGuiUtil.FLOW_ICON);
		flowsButton.setToolTipText("Create one group for each flow");
		flowsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Replaces the current list with one section per flow.
				generateFlowsSections();
			}
		});

		JButton sortButton = new JButton("Sort");
		sortButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSectionSortDialog();
			}
		});

		toolBar.add(autoButton);
		toolBar.add(flowsButton);
		toolBar.add(sortButton);
		return toolBar;
	}

	private void showSectionSortDialog() {
		// Lazily instantiate _ssDialog
		if(_ssDialog == null) {
			// The owner window is cast to Dialog whenever it is not a Frame, since JDialog only
			// takes one of those two as its owner.
			Window w = SwingUtilities.windowForComponent(this);
			if(w instanceof Frame) {
				_ssDialog = new SectionSortDialog((Frame)w);
			}
			else {
				_ssDialog = new SectionSortDialog((Dialog)w);
			}

			_ssDialog.pack();
			_ssDialog.setLocationRelativeTo(w);
		}

		_ssDialog.showDialog();
		// The dialog is modal, so this line runs only after OK or Cancel hides it.
		if(_ssDialog._okClicked) {
			// Sorting a copy is needed because clearList empties _sections itself.
			// Collections.sort is stable, so sections that compare equal, such as ones without
			// entities, keep their current order.
			List<PlotSectionDescriptor> sections = new ArrayList<PlotSectionDescriptor>(_sections);
			String selSort = (String)_ssDialog._sortOptionsCombo.getSelectedItem();
			Collections.sort(sections, _sortMap.get(selSort));

			_listModel.clearList();
			for(PlotSectionDescriptor section : sections) {
				_listModel.addSection(section);
			}
		}
	}

	/**
	 * Creates _listModel, which initializeData later fills. The popup listener gets the shared
	 * custom criteria map and the plot's own criteria model as the default.
	 */
	protected JComponent createSectionListPanel() {
		_listModel = new SectionListModel();
		_sectionList = new JList<>(_listModel);

		CriteriaModel unmodifiableDefaultModel = _plotDisplay.getPlotPanel().getLogic().getCriteriaModel();
		_sectionList.addMouseListener(new SectionListPopupListener(_dataModel, _customCriteriaModels, unmodifiableDefaultModel));

		_sectionList.setCellRenderer(new SectionListRenderer());
		JScrollPane scrollPane = new JScrollPane(_sectionList);
		scrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 10, 0, 0),
				scrollPane.getBorder()));

		_sectionList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int selectedIndex = _sectionList.getSelectedIndex();
				// The right side is rebuilt on every selection change and left empty when nothing
				// is selected. That also refreshes the index captured by HeaderListener.
				_queryPanelHolder.removeAll();
				if(selectedIndex != -1) {
					PlotSectionDescriptor section = (PlotSectionDescriptor)_listModel.getElementAt(selectedIndex);
					JComponent queryPanel = createQueryPanel(section, selectedIndex);
					_queryPanelHolder.add(queryPanel);

				}

				HighlightedDialog.makeChildrenMatch(_queryPanelHolder);
				// Revalidate and repaint are needed after swapping children, or the old panel
				// stays on screen.
				_queryPanelHolder.revalidate();
				_queryPanelHolder.repaint();
			}
		});

		JButton addButton = new JButton("Add");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new section gets an empty criteria coordinator and the header "Unnamed". It is
				// auto-selected only when no row is selected yet.
				CriteriaSectionDescriptor section = _sectionFactory.createCriteriaSection();
				section.setCriteria(new CriteriaCoordinator());
				section.addHeader("Unnamed");

				_listModel.addSection(section);
				if(_sectionList.getSelectedIndex() == -1) {
					_sectionList.setSelectedIndex(_listModel.getSize() - 1);
				}
			}
		});

		JButton removeButton = new JButton("Remove");
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] selection = _sectionList.getSelectedIndices();
				// Indices are removed from last to first, so each removal does not shift indices
				// still to be removed. For example, a selection of [1,3] removes 3 and then 1.
				// After each removal, the row before the removed one is selected, never below 0.
				for(int index = selection.length - 1; index >= 0; index--) {
					_listModel.removeSection(selection[index]);
					if(_listModel.getSize() >= 0) {
						_sectionList.setSelectedIndex(Math.max(0, selection[index] - 1));
					}
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);

		JButton upButton = new JButton(PlotGuiUtil.UP_ARROW_ICON);
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int index = _sectionList.getSelectedIndex();
				// moveSection clamps at the ends, and selecting the returned index keeps the moved
				// section highlighted.
				if (index >= 0 && index < _listModel.getSize()) {
					int newIndex = _listModel.moveSection(index,true);
					_sectionList.setSelectedIndex(newIndex);
				}
			}
		});

		JButton downButton = new JButton(PlotGuiUtil.DOWN_ARROW_ICON);
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int index = _sectionList.getSelectedIndex();
				if (index >= 0 && index < _listModel.getSize()) {
					int newIndex = _listModel.moveSection(index,false);
					_sectionList.setSelectedIndex(newIndex);
				}
			}
		});

		// Fixed 32x32 sizes give the two arrow buttons equal squares in the vertical layout.
		upButton.setPreferredSize(new Dimension(32,32));
		downButton.setPreferredSize(new Dimension(32,32));
		JPanel upDownPanel = new JPanel(new VerticalFlowLayout());
		upDownPanel.add(upButton);
		upDownPanel.add(downButton);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(scrollPane, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		panel.add(upDownPanel, BorderLayout.EAST);

		_allowDuplicatesCheck = new JCheckBox("Allow duplicates");
		_allowDuplicatesCheck.setToolTipText("Allow jobs that meet multiple criteria to appear in more than one section");

		_uncategorizedCheck = new JCheckBox("Show uncategorized jobs");
		_uncategorizedCheck.setToolTipText("Show all uncategorized jobs in a section at the bottom of the display");

		Box checkPanel = Box.createVerticalBox();
		checkPanel.add(_allowDuplicatesCheck);
		checkPanel.add(_uncategorizedCheck);

		JPanel outerPanel = new JPanel(new BorderLayout());
		outerPanel.add(panel, BorderLayout.CENTER);
		outerPanel.add(checkPanel, BorderLayout.SOUTH);

		return outerPanel;
	}

	/**
	 * The section's headers are joined with ", " into one text field. HeaderListener splits the
	 * text back into headers, so ["Flow A","Night"] shows as "Flow A, Night" and round-trips to
	 * the same list.
	 */
	private JComponent createQueryPanel(PlotSectionDescriptor section, int index) {
		JPanel panel = new JPanel(new BorderLayout());

		// Create the header piece first
		StringBuilder headerString = new StringBuilder();
		List<String> headers = section.getHeaders();
		if(headers != null) {
			int i = 0;
			for(String header : headers) {
				headerString.append(header);
				if(i++ < headers.size() - 1) {
					headerString.append(", ");
				}
			}
		}

		JTextField nameField = new JTextField();
		nameField.setText(headerString.toString());
		// index is the row at the time the panel is built. HeaderListener uses it to repaint that
		// row.
		nameField.getDocument().addDocumentListener(new HeaderListener(section, index));

		Box namePanel = Box.createHorizontalBox();
		JLabel headerLabel = new JLabel("Header:");
		headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
		namePanel.add(headerLabel);
		namePanel.add(Box.createHorizontalStrut(5));
		namePanel.add(nameField);
		namePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		panel.add(namePanel, BorderLayout.NORTH);

		// Now, the criteria piece
		if(section instanceof CriteriaSectionDescriptor) {
			CriteriaSectionDescriptor criteriaSection = (CriteriaSectionDescriptor)section;

			// The filterer runs the section's own criteria coordinator over the flow tree data.
			// Registering this panel on the filter info lets editor changes repaint the list and
			// write replaced criteria back to the selected section.
			TreeFilterer filterer = new TreeFilterer(_dataModel.getFlowTreeData(), criteriaSection.getCriteria());

			ActiveFilterInfo filterInfo = new ActiveFilterInfo();
			filterInfo.setCurrentFilter(filterer);
			filterInfo.addCriteriaChangeListener(this);

			// Wired before the editor is created, so the coordinator already carries the header
			// text as its name.
			syncHeaderNameWithFilterInfo(nameField,filterInfo);

			DefaultCriteriaEditorComponentFactory factory = new DefaultCriteriaEditorComponentFactory();
			CriteriaCoordinatorEditor queryPanel = factory.createQueryPanel(filterInfo,_filtrationContext);

			queryPanel.setBorder(BorderFactory.createTitledBorder("Group Criteria"));

			panel.add(queryPanel, BorderLayout.CENTER);
		}

		return panel;
	}

	/**
	 * Sets up listeners on filterInfo and nameField so that they stay in sync and changes to one
	 * are replicated to the other.
	 *
	 * @param nameField  the text field containing the filter set name
	 * @param filterInfo the active filter
	 */
	private void syncHeaderNameWithFilterInfo(final JTextField nameField, final ActiveFilterInfo filterInfo) {
		// Copies the field text into the coordinator's name now, then on every edit. In the other
		// direction, criteriaReplaced writes the new coordinator's name into the field. That edit
		// also reaches HeaderListener and so updates the section headers.
		filterInfo.getCriteriaCoordinator().setName(nameField.getText());
		nameField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				updateName(e.getDocument());
			}
			public void insertUpdate(DocumentEvent e) {
				updateName(e.getDocument());
			}
			public void removeUpdate(DocumentEvent e) {
				updateName(e.getDocument());
			}
			private void updateName(Document doc) {
				try {
					String text = doc.getText(0, doc.getLength());
					filterInfo.getCriteriaCoordinator().setName(text);
				}
				catch(BadLocationException ex) {
					// A bad range cannot occur when reading from 0 to getLength, so the exception
					// is only printed.
					ex.printStackTrace();
				}
			}
		});

		filterInfo.addCriteriaChangeListener(new CriteriaChangeListener() {

			@Override
			public void criteriaChanged() {

			}

			@Override
			public void filterSetNameChanged() {

			}

			@Override
			public void criteriaReplaced(CriteriaCoordinator newCriteria) {
				// Only replacement is mirrored back; plain criteria edits and name-change notices
				// are ignored here.
				nameField.setText(newCriteria.getName());
			}
		});
	}

	/**
	 * Generates a section for every flow instance in the data model.
	 */
	protected void generateFlowsSections() {
		// Clears the list first, so the flow sections replace whatever was there, one per flow
		// instance in the data model's order.
		_listModel.clearList();

		for (Identifier flowID : _dataModel.getFlowInstanceList()) {
			FlowWrapper flow = _dataModel.getFlow(flowID);

			CriteriaSectionDescriptor section = _sectionFactory.createCriteriaSection();
			section.addHeader(getSectionName(flow));

			// Each section's criteria is a single AND filter matching the "flow" property EQUALS
			// this flow's identifier.
			ElementProperty prop = new ElementProperty("flow", "Flow", false, flowID);
			QueryFilter filter = new QueryFilter("flow", prop, "EQUALS", _filtrationContext);
			CriteriaCoordinator criteria = new CriteriaCoordinator();
			criteria.addAndFilter(filter);
			section.setCriteria(criteria);

			_listModel.addSection(section);
		}
	}

	/**
	 * Protected so subclasses can choose a different header for flow sections.
	 */
	protected String getSectionName(FlowWrapper flow) {
		return flow.getDescriptiveName();
	}

	//*****************************************************************
	// Inner classes
	//*****************************************************************

	private class SectionListModel extends AbstractListModel {
		private static final long serialVersionUID = -1006755540697379489L;

		public void addSection(PlotSectionDescriptor section) {
			_sections.add(section);
			fireIntervalAdded(this, _sections.size() - 1, _sections.size() - 1);
		}

		public void addSections(Collection<PlotSectionDescriptor> sections) {
			// With nothing to add, no event is sent. Otherwise, adding 3 to a list of 2 fires an
			// added interval of 2..4.
			if(!sections.isEmpty()) {
				int sizeBefore = _sections.size();
				_sections.addAll(sections);
				fireIntervalAdded(this, sizeBefore, _sections.size() - 1);
			}
		}

		public void removeSection(int index) {
			_sections.remove(index);
			fireIntervalRemoved(this, index, index);
		}

		public void clearList() {
			if(!_sections.isEmpty()) {
				// The last index is captured before clearing, because the size is 0 afterwards.
				int lastIndex = _sections.size() - 1;
				_sections.clear();
				fireIntervalRemoved(this, 0, lastIndex);
			}
		}

		public int moveSection(int index, boolean up) {
			// Moves are clamped at the ends, so moving index 0 up stays at 0. Moving index 2 down
			// in a list of 5 gives 3, and the changed range fired is always from lower to higher
			// index.
			int newIndex = up ? Math.max(index - 1,0) : Math.min(_sections.size() -1,index+1);
			PlotSectionDescriptor section = _sections.remove(index);
			_sections.add(newIndex,section);
			fireContentsChanged(this,up ? newIndex : index,up ? index : newIndex);
			return(newIndex);
		}

		@Override
		public Object getElementAt(int index) {
			return _sections.get(index);
		}

		@Override
		public int getSize() {
			return _sections.size();
		}

		/**
		 * Publishes a contentsChanged message for the given index.
		 *
		 * @param index the index changed
		 */
		public void publishContentsChanged(int index) {
			fireContentsChanged(this, index, index);
		}
	}

	/**
	 * Draws each section as two lines, the joined headers above the criteria text. A palette icon
	 * on the right marks sections that have a custom criteria model.
	 */
	private class SectionListRenderer extends TwoLineListCellRenderer {

		private static final long serialVersionUID = -8439200776598764755L;

		private JLabel _criteriaIconLabel;

		public SectionListRenderer() {
			super(true,false);
		}

		@Override
		protected void addComponents(JPanel panel, JLabel firstLineLabel, JLabel secondLineLabel) {
			_criteriaIconLabel = new JLabel(PlotGuiUtil.PALETTE_ICON);
			_criteriaIconLabel.setOpaque(true);

			JPanel leftPanel = new JPanel(new GridLayout(2,1));
			leftPanel.setOpaque(false);
			leftPanel.add(firstLineLabel);
			leftPanel.add(secondLineLabel);


			panel.setLayout(new BorderLayout());
			panel.setOpaque(false);
			panel.add(leftPanel,BorderLayout.CENTER);
			panel.add(_criteriaIconLabel,BorderLayout.EAST);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			PlotSectionDescriptor section = (PlotSectionDescriptor) value;
			// Set on every call because one renderer instance paints all rows.
			_criteriaIconLabel.setVisible(_customCriteriaModels.containsKey(section));

			Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// Copies this renderer's colors and enabled state as they stand after the superclass
			// call, so the icon matches the row's look.
			_criteriaIconLabel.setBackground(getBackground());
			_criteriaIconLabel.setForeground(getForeground());
			_criteriaIconLabel.setEnabled(isEnabled());

			return component;
		}

		@Override
		public String getFirstLine(Object value) {
			StringBuilder title = new StringBuilder();
			PlotSectionDescriptor section = (PlotSectionDescriptor)value;
			List<String> headers = section.getHeaders();
			int i = 0;
			for(String header : headers) {
				title.append(header);
				if(i++ < headers.size() - 1) {
					title.append(", ");
				}
			}

			return title.toString();
		}

		@Override
		public String getSecondLine(Object value) {
			PlotSectionDescriptor section = (PlotSectionDescriptor)value;
			if(section instanceof CriteriaSectionDescriptor) {
				CriteriaSectionDescriptor cSection = (CriteriaSectionDescriptor)section;
				return cSection.getCriteria().toString();
			}
			return "";
		}

	} // End inner class SectionListRenderer

	/**
	 * Keeps a section's header list in step with its header text field, splitting the text on
	 * commas followed by optional whitespace.
	 */
	private class HeaderListener implements DocumentListener {

		private final PlotSectionDescriptor _section;
		private final int _index;

		public HeaderListener(PlotSectionDescriptor section, int index) {
			_section = section;
			_index = index;
		}

		private void updateHeaders(Document doc) {
			try {
				String text = doc.getText(0, doc.getLength());
				// For example, "Flow A,  Night" gives ["Flow A","Night"], and "A," gives ["A"]
				// because split drops trailing empty strings. Empty text gives one empty header.
				String[] split = text.split(",\\s*");
				// Headers are rebuilt from scratch on each keystroke, so the section always
				// matches the full field text.
				_section.clearHeaders();
				for(String header : split) {
					_section.addHeader(header);
				}

				_listModel.publishContentsChanged(_index);
			}
			catch(BadLocationException e) {
				e.printStackTrace();
			}
		}

		public void changedUpdate(DocumentEvent e) {
			updateHeaders(e.getDocument());
		}

		public void insertUpdate(DocumentEvent e) {
			updateHeaders(e.getDocument());
		}

		public void removeUpdate(DocumentEvent e) {
			updateHeaders(e.getDocument());
		}

	} // End inner class HeaderListener

	/**
	 * Dialog to select how to sort sections. Modal.
	 */
	private class SectionSortDialog extends JDialog {

		private static final long serialVersionUID = -8945822223249768493L;
		private JComboBox<String> _sortOptionsCombo;
		private boolean _okClicked;

		private SectionSortDialog(Frame frame) {
			super(frame,"Sort Sections",true);
			initContentPane();
		}

		/**
		 * A second constructor exists because the owner window may be a Dialog rather than a
		 * Frame.
		 */
		private SectionSortDialog(Dialog dialog) {
			super(dialog, "Sort Sections", true);
			initContentPane();
		}

		private void initContentPane() {
			JPanel panel = new JPanel(new BorderLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));

			JLabel label = new JLabel("Select the criteria to sort by:");
			panel.add(label,BorderLayout.NORTH);

			JPanel comboPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			DefaultComboBoxModel<String> cbModel = new DefaultComboBoxModel<>();
			// Filled from _sortMap's keys, which initSortMap sets up in the outer constructor
			// before this dialog can be opened.
			for(String sortType : _sortMap.keySet()) {
				cbModel.addElement(sortType);
			}

			_sortOptionsCombo = new JComboBox<>(cbModel);
			comboPanel.add(_sortOptionsCombo);
			panel.add(comboPanel,BorderLayout.CENTER);
			
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JButton okBtn = new JButton("OK");
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The flag is set before hiding, because hiding lets the blocked showDialog
					// call return to the caller.
					_okClicked = true;
					SectionSortDialog.this.setVisible(false);
				}
			});
			buttonPanel.add(okBtn);
			JButton cancelBtn = new JButton("Cancel");
			cancelBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SectionSortDialog.this.setVisible(false);
				}
			});
			buttonPanel.add(cancelBtn);
			panel.add(buttonPanel, BorderLayout.SOUTH);

			setContentPane(panel);
		}
		
		/**
		 * Resetting the flag first means Cancel, or closing the window, leaves it false.
		 */
		private void showDialog() {
			_okClicked = false;
			setVisible(true);
		}
	}

	//*****************************************************************
	// Implementation of the CriteriaChangeListener interface
	//*****************************************************************

	public void criteriaChanged() {
		_sectionList.repaint();
		GuiUtil.revalidateJListIfNecessary(_sectionList);
	}

	public void criteriaReplaced(CriteriaCoordinator newCriteria) {
		// Only criteria editors register this panel, and the editor shown always belongs to the
		// selected row, so that row is treated as a criteria section and takes the new
		// coordinator.
		CriteriaSectionDescriptor csd = (CriteriaSectionDescriptor)_sectionList.getModel().getElementAt(_sectionList.getSelectedIndex());
		csd.setCriteria(newCriteria);
		_sectionList.repaint();
		GuiUtil.revalidateJListIfNecessary(_sectionList);
	}

	public void filterSetNameChanged() {
		// Name changes only need the list redrawn; the headers themselves are handled by the text
		// field listeners.
		_sectionList.repaint();
		GuiUtil.revalidateJListIfNecessary(_sectionList);
	}
}
