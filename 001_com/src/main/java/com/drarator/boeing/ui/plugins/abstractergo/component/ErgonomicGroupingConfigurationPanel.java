/*
 * Extends the spatial grouping dialog with a second list for labor resources beside the ergonomic
 * groups. The labor selection is the live set held by the plot display. It is compared with a
 * snapshot copy to detect changes, restored from that copy on cancel and re-snapshotted on accept.
 * When an assignment page is built, the labor elements form one cross-reference group rather than
 * an ordinary group.
 */
package com.drarator.boeing.ui.plugins.abstractergo.component;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.ListTreePanelData;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotDisplay;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.SpatialGroupingConfigurationPanel;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.ui.view.trees.SelectionTreePanel;
import com.drarator.boeing.ui.plugins.abstractergo.logic.CrossRefAssignmentGroup;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ErgonomicGroupingConfigurationPanel extends
		SpatialGroupingConfigurationPanel {

	protected ListTreePanelData<GuiModelElementWrapper> _laborTreeData;
	protected SelectionTreePanel<GuiModelElementWrapper> _laborTree;
	protected JButton _removeLaborButton;
	protected Set<GuiModelElementWrapper> _laborSelection;
	protected ErgonomicPlotDisplayInterface _ergoDisplay;
	/**
	 * Snapshot of the labor selection taken at control creation or at the last accept.
	 */
	private Set<GuiModelElementWrapper> _baseLaborSelection;
	
	public ErgonomicGroupingConfigurationPanel(SpatialPlotDisplay plotDisplay, ErgonomicPlotDisplayInterface ergoDisplay) {
		super(plotDisplay);
		_ergoDisplay = ergoDisplay;
	}	
	
	@Override
	public ErgonomicGroupingConfigurationPanel init() {
		super.init();
		return this;
	}
	
	@Override
	protected ErgonomicGroupingConfigurationControl createControl() {
		// This must run before the control is built, because the control's constructor reads
		// _laborSelection. The set is the display's own, so edits reach the display at once; only
		// the baseline is a copy.
		_laborSelection = _ergoDisplay.getCurrentLaborGroupingSelection();
		_baseLaborSelection = new LinkedHashSet<GuiModelElementWrapper>(_laborSelection);
		return new ErgonomicGroupingConfigurationControl(this);
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		// Relies on createControl having already set _laborSelection.
		_laborTreeData = new ListTreePanelData<GuiModelElementWrapper>(_laborSelection);
		_laborTree = SelectionTreePanel.builder(_laborTreeData, GuiModelElementWrapper.class)
				.setSingleSelection(false).setSortAlpha(false)
				.build();
		_removeLaborButton = new JButton("Remove");
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		_removeLaborButton.addActionListener(_control);
	}

	
	@Override
	protected JComponent getAddButtonPanel() {
		return _addButton;
	}

	@Override
	protected JComponent getRightPanel() {
		JComponent rightPanel = super.getRightPanel();
		// The base ergonomic panel goes on top and the labor list with its Remove button goes
		// below. A resize weight of .5 splits any extra height equally between them.
		rightPanel.setBorder(BorderFactory.createTitledBorder("Ergonomics"));
		JPanel laborPanel = new JPanel(new BorderLayout());
		laborPanel.setBorder(BorderFactory.createTitledBorder("Labor"));
		laborPanel.add(_laborTree, BorderLayout.CENTER);
		laborPanel.add(_removeLaborButton, BorderLayout.SOUTH);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, rightPanel, laborPanel);
		split.setResizeWeight(.5);
		return split;
	}

	public void refreshLaborTree() {
		_laborTreeData.setElements(_laborSelection);
	}
	
	public List<GuiModelElementWrapper> getLaborTreeSelection() {
		return _laborTree.getSelectedAll();
	}

	@Override
	protected AssignmentPage createAssignmentPage() {
		SpatialPlotLogic plotLogic = _plotDisplay.getPlotPanel().getLogic();
		ErgonomicAssignmentPage page = new ErgonomicAssignmentPage("Spatial Plot Assignment Page", 
				_plotDisplay.getPlotPanel().getLogic());
		for(NamedElementGroup element : _selectedElements) {
			// Each selected ergonomic group becomes an assignment group. Cross-reference groups
			// also get a back-reference to their page.
			AssignmentGroup group = plotLogic.createAssignmentGroup(element, false);
			if(group instanceof CrossRefAssignmentGroup) {
				((CrossRefAssignmentGroup) group).setPage(page);
			}
			page.addGroup(group);
		}
		// The labor set always yields exactly one group named Labor, even when it is empty. That
		// group is set as the page's cross-reference group rather than added through addGroup.
		List<GuiModelElementWrapper> laborElements = new ArrayList<GuiModelElementWrapper>(_laborSelection);
		NamedElementGroup crossRef = new NamedElementGroup("Labor",laborElements);
		AssignmentGroup group = plotLogic.createAssignmentGroup(crossRef, false);
		if(group instanceof CrossRefAssignmentGroup) {
			((CrossRefAssignmentGroup) group).setPage(page);
		}
		page.setCrossReferenceGroup(group);
		return page;
	}
	
	@Override
	protected boolean changesExist() {
		// For example, a baseline of {A} and a current set of {A, B} differ, so changes exist even
		// when the ergonomic groups are unchanged.
		if(super.changesExist() ||
				!_laborSelection.equals(_baseLaborSelection)) {
			return true;
		}
		return false;
	}
	
	@Override
	protected void doAcceptChanges() {
		super.doAcceptChanges();
		_baseLaborSelection = new LinkedHashSet<GuiModelElementWrapper>(_laborSelection);
	}

	@Override
	public void cancelChanges(AuroraTab plugin) {
		super.cancelChanges(plugin);
		// A fresh copy of the baseline replaces the set and is passed to both the display and the
		// control, so all three hold the same object again. Without this, the control would keep
		// adding to the discarded set.
		_laborSelection = new LinkedHashSet<GuiModelElementWrapper>(_baseLaborSelection);
		refreshLaborTree();
		_ergoDisplay.setCurrentLaborGroupingSelection(_laborSelection);	
		((ErgonomicGroupingConfigurationControl) _control)._laborElements = _laborSelection;
	}
	
}
