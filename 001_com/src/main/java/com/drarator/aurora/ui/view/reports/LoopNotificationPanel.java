/*
 * Lists the dependency loops found in a scheduling network and lets the user flag them so that the
 * flow tree and a PERT plot can be filtered to the flagged activities. Loops arrive as lists of
 * activity ids, become named, size-sorted Loop objects, and are shown in one to three trees
 * (definite, possible, unclassified). Flagging a loop sets the "active loop el" property on each
 * of its activities, both by an edit message and directly on the wrapper. The toolbar toggles add
 * or remove a filter on that property in the linked tree and in the chosen PERT plot. The arrange
 * button lays out the PERT plot on a background thread using only constraints that lie along a
 * loop. _flaggedLoops is the shared record of which loops are flagged; the menus, the renderer and
 * the flag methods all read and update it.
 */
package com.drarator.aurora.ui.view.reports;

import com.google.common.base.Objects;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.exceptionhandling.CurrentOperationTracker;
import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.DependencyCycleCheckPreprocessingStep;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.ArrangeableProvider;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.logic.trees.AbstractTreePanelData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.GlobalTabSelectionModel;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ArrangerConstraintCriteria;
import com.drarator.aurora.ui.plugins.plot.constraints.PlotConstraintProvider;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.plot.events.PlotCriteriaFiltrationChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.arrangement.ArrangeEvent;
import com.drarator.aurora.ui.view.arrangement.ArrangeListener;
import com.drarator.aurora.ui.view.arrangement.ArrangeableCollection;
import com.drarator.aurora.ui.view.arrangement.LoopArranger;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.ui.view.query.CompoundFilter;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.QueryFilter;
import com.drarator.aurora.ui.view.reports.actions.ExportAction;
import com.drarator.aurora.ui.view.trees.OgmaTreeCellRenderer;
import com.drarator.aurora.ui.view.trees.TreePanel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.RunnableAction;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.progress.ProgressBarKeeper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel shown as a tab of the pre-schedule analysis view; the instance itself is the tab component
 * and both constructors build it fully, flags included.
 */
public class LoopNotificationPanel extends JComponent implements PreSchedAnalysis.PreSchedAnalysisTab
{
	/**
	 * A cycle of activity ids in dependency order, ordered by length so that sorting puts the
	 * shortest loops first.
	 */
	private static class Loop implements Comparable<Loop>
	{
		/**
		 * Set after sorting by convertLoops, e.g. "Loop 3"; it is the text shown in the tree and
		 * part of equality.
		 */
		private String name;
		/**
		 * Consecutive ids form edges and the last id links back to the first; the arrange action
		 * depends on this order.
		 */
		private final List<Identifier> activityIds;
		
		private Loop(List<Identifier> activityIds)
		{
			this.activityIds = activityIds;
		}
		
		/**
		 * Compares lengths only, so two different loops of equal length compare as 0 and keep
		 * their input order under Collections.sort, which is stable.
		 */
		public int compareTo(Loop otherLoop)
		{
			Integer size1 = activityIds.size();
			Integer size2 = otherLoop.activityIds.size();
			
			return size1.compareTo(size2);
		}
		
		/**
		 * Equal only when both the name and the id list match; list contains and remove calls on
		 * _flaggedLoops rely on this, and names are unique within one panel.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof Loop)
			{
				Loop l = (Loop)o;
				if (Objects.equal(name, l.name) && Objects.equal(activityIds, l.activityIds))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		
		@Override
		public String toString()
		{
			return name;
		}
	}
	
	/**
	 * Tree data for the loop trees; selecting a single row in one of them selects and reveals the
	 * same element in the linked flow tree.
	 */
	private class LoopTreeData extends AbstractTreePanelData
	{
		private final DefaultTreeModel treeModel;
		/**
		 * Last singly selected node, or null when the selection is empty or holds more than one
		 * row.
		 */
		private DefaultMutableTreeNode selNode;
		
		public LoopTreeData(DefaultTreeModel treeModel)
		{
			this.treeModel = treeModel;
		}
		
		/**
		 * The new instance shares the same tree model, so both see the same nodes.
		 */
		@Override
		public TreePanelData createNewInstance()
		{
			return new LoopTreeData(treeModel);
		}
		
		@Override
		public String getTitle()
		{
			return null;
		}
		
		@Override
		public DefaultTreeModel getTreeModel()
		{
			return treeModel;
		}
		
		@Override
		public TreeCellRenderer getTreeCellRenderer()
		{
			return new LoopTreeRenderer();
		}
		
		/**
		 * Only a single-row selection is mirrored; a multi-row selection clears selNode and leaves
		 * the flow tree as it is.
		 */
		@Override
		public void dataSelected(TreePath[] selPaths, MouseEvent mouseEvent)
		{
			if (selPaths == null || selPaths.length != 1)
			{
				selNode = null;
			}
			else
			{
				selNode = (DefaultMutableTreeNode)(selPaths[0].getLastPathComponent());
			}
			
			// Loop rows carry a Loop and are skipped; only rows holding an element wrapper are
			// looked up in the flow tree.
			if (selPaths != null && selNode != null)
			{
				Object obj = selNode.getUserObject();
				if (obj instanceof GuiModelElementWrapper)
				{
					GuiModelElementWrapper element = (GuiModelElementWrapper)obj;
					// The flow tree is searched by the element's unique name; when the element is
					// not in it, for example because a filter hides it, nothing happens.
					DefaultMutableTreeNode node = _treePanel.findNode(element.getUniqueName());
					if (node != null)
					{
						TreePath treePath = new TreePath(node.getPath());
						_treePanel.getTree().setSelectionPath(treePath);
						_treePanel.getTree().scrollPathToVisible(treePath);
					}
				}
			}
		}
	}
	
	private static final Logger LOGGER = LoggerFactory.getLogger(LoopNotificationPanel.class);
	
	/**
	 * Upper bound on loops kept per category; convertLoops keeps the shortest loops and drops the
	 * rest.
	 */
	private static final int MAXIMUM_LOOPS_TO_DISPLAY = 2000;
	
	private static final long serialVersionUID = -7423645684925079856L;
	
	/**
	 * Flow tree that this panel filters and whose selection it drives.
	 */
	private final TreePanel _treePanel;
	/**
	 * Definite loops followed by possible loops; the flag-all and arrange steps use this combined
	 * list.
	 */
	private final List<Loop> _allLoops;
	private final List<Loop> _definiteLoops;
	private final List<Loop> _possibleLoops;
	/**
	 * Activity ids not placed in any loop; null when built from analysis results, which hides the
	 * Unclassified tab and its export rows.
	 */
	private final Collection<Identifier> _unclassifiedList;
	
	// Loops whose activities are currently flagged as active loop elements
	private final List<Loop> _flaggedLoops;
	
	// Components to put in toolbar
	private JButton _exportBtn;
	private JToggleButton _treeButton;
	private JToggleButton _pertButton;
	private JButton _arrangeButton;
	private JButton _newPertButton;
	
	/**
	 * Created in addListenersToButtons; fireFlagEditMessage reads it, so no flags may be changed
	 * before initGui has run.
	 */
	private TreeFilterAction _treeAction;
	private PertFilterAction _pertAction;
	
	private final SchedulingGuiDataModel _dataModel;
	
	/**
	 * Builds the panel from raw id lists; warningLoopLists become the possible loops.
	 */
	public LoopNotificationPanel(Collection<List<Identifier>> definiteLoopLists,
			Collection<List<Identifier>> warningLoopLists, Collection<Identifier> unclassifiedList, 
			TreePanel linkedTreePanel, SchedulingGuiDataModel dataModel)
	{
		_treePanel = linkedTreePanel;
		_dataModel = dataModel;
		_definiteLoops = convertLoops(definiteLoopLists, 0);
		// Numbering of possible loops starts after the definite ones. Example: 3 definite loops
		// are Loop 0 to Loop 2, so possible loops start at Loop 3.
		_possibleLoops = convertLoops(warningLoopLists, _definiteLoops.size());
		
		_allLoops = new ArrayList<>();
		_allLoops.addAll(_definiteLoops);
		_allLoops.addAll(_possibleLoops);
		
		_flaggedLoops = new ArrayList<>();
		
		_unclassifiedList = unclassifiedList;
		
		// Must come before the flag calls below, because those read _treeAction, which initGui
		// creates.
		initGui();
		
		// Guarantee all loops are flagged and all others are unflagged
		clearAllFlags();
		// Flags every loop and fills _flaggedLoops with all of them, so each loop row starts out
		// in normal colors.
		flagAllLoops(true);
	}
	
	/**
	 * Builds the panel from the cycle check results; error results become definite loops and
	 * warning results possible loops.
	 */
	public LoopNotificationPanel(DependencyCycleCheckPreprocessingStep.LoopCheckAnalysisResults errorResults, 
			DependencyCycleCheckPreprocessingStep.LoopCheckAnalysisResults warningResults, TreePanel linkedTreePanel,
			SchedulingGuiDataModel dataModel)
	{
		_treePanel = linkedTreePanel;
		_dataModel = dataModel;
		_definiteLoops = convertLoops(errorResults, 0);
		_possibleLoops = convertLoops(warningResults, _definiteLoops.size());
		
		_allLoops = new ArrayList<>();
		_allLoops.addAll(_definiteLoops);
		_allLoops.addAll(_possibleLoops);
		
		_flaggedLoops = new ArrayList<>();
		
		// This path has no unclassified activities, so the Unclassified tab and its export rows
		// are left out.
		_unclassifiedList = null;
		
		initGui();
		
		// Guarantee all loops are flagged and all others are unflagged
		clearAllFlags();
		flagAllLoops(true);
	}
	
	public Component getTabComponent()
	{
		return this;
	}
	
	public String getTabName()
	{
		return "Dependency Loops";
	}
	
	public String getTabDescription()
	{
		return "Jobs that have constraint-based loops in the network";
	}
	
	/**
	 * Removes whatever loop filters the toggle buttons have applied to the flow tree and to the
	 * PERT plot; it checks the button states, not the filters themselves.
	 */
	public void clearFilters()
	{
		// Remove tree filter if present
		if (_treeButton.isSelected())
		{
			// The tree filter is removed from its coordinator, which is then set back on the panel
			// so the tree refilters.
			CriteriaCoordinator cc = _treePanel.getFilterInfo().getCriteriaCoordinator();
			BasicFilter loopFilter = findLoopFilter(cc.getFilter());
			cc.removeAndFilter(loopFilter);
			_treePanel.setCriteriaCoordinator(cc);
		}
		
		// Remove strong-inclusion filter if present
		if (_pertButton.isSelected())
		{
			// false keeps the current tab; the plot is only looked up, not brought forward.
			SchedulingPlotLogic plotLogic = getPertLogic(false);
			if (plotLogic != null)
			{
				CriteriaModel criteriaModel = plotLogic.getCriteriaModel();
				CriteriaRule rule = _pertAction.findCriteriaRule();
				if (rule != null)
				{
					criteriaModel.removeRule(rule);
					plotLogic.postEvent(new PlotCriteriaFiltrationChangedEvent(criteriaModel));
				}
			}
		}
	}
	
	/**
	 * Builds the loop trees, a message pane and the toolbar, then lays them out with the toolbar
	 * on top.
	 */
	private void initGui()
	{
		// The definite tree is always built, even when empty, because it is the first tab or the
		// only content.
		TreePanel loopTreePanel = createLoopTreePanel(_definiteLoops);
		TreePopupMenuManager tpmm = new TreePopupMenuManager();
		loopTreePanel.getTree().addMouseListener(tpmm);
		
		// Warn user about possible loops
		JComponent warningPanel = null;
		// Possible loops get their own tree under a red note, and share the popup handler with the
		// definite tree.
		if (_possibleLoops != null && !_possibleLoops.isEmpty())
		{
			TreePanel treePanel = createLoopTreePanel(_possibleLoops);
			treePanel.getTree().addMouseListener(tpmm);
			
			JTextPane textPane = new JTextPane();
			textPane.setOpaque(false);
			textPane.setEditable(false);
			textPane.setForeground(Color.red);
			textPane.setText("The following loops prevent arrangement and may result in an incorrect schedule depending on individual task durations.");
			textPane.setFont(textPane.getFont().deriveFont(10f));
			
			warningPanel = new JPanel(new BorderLayout());
			warningPanel.add(textPane, BorderLayout.NORTH);
			warningPanel.add(treePanel, BorderLayout.CENTER);
		}
		
		// Note: Unclassified tree panel has no popup menu listener.
		TreePanel unclassifiedTreePanel = null;
		// Each unclassified id becomes a leaf directly under the root; there is no loop node above
		// it.
		if (_unclassifiedList != null && !_unclassifiedList.isEmpty())
		{
			DefaultMutableTreeNode unclassifiedParent = new DefaultMutableTreeNode();
			SchedulableWrapper schedulable;
			DefaultMutableTreeNode unclassifiedNode;
			for (Identifier unclassifiedID : _unclassifiedList)
			{
				schedulable = (SchedulableWrapper)_dataModel.getElement(unclassifiedID);
				unclassifiedNode = new DefaultMutableTreeNode(schedulable);
				unclassifiedParent.add(unclassifiedNode);
			}
			LoopTreeData treeData = new LoopTreeData(new DefaultTreeModel(unclassifiedParent));
			unclassifiedTreePanel = TreePanel.builder(treeData).setFilter(false)
					.setSort(false).setFind(true).build();
		}
		
		JComponent centerComponent;
		// With no possible and no unclassified loops the definite tree is used as is; otherwise
		// the trees go into tabs.
		if (warningPanel == null && unclassifiedTreePanel == null)
		{
			// Only definite loops exist
			centerComponent = loopTreePanel;
		}
		else
		{
			JTabbedPane tabPane = new JTabbedPane();
			tabPane.add("Loops", loopTreePanel);
			if (warningPanel != null)
			{
				tabPane.add("Possible Loops", warningPanel);
				// When there are only possible loops, their tab is selected so the user does not
				// land on an empty tree.
				if (_definiteLoops.isEmpty())
				{
					tabPane.setSelectedComponent(warningPanel);
				}
			}
			if (unclassifiedTreePanel != null)
			{
				tabPane.add("Unclassified", unclassifiedTreePanel);
			}
			
			centerComponent = tabPane;
		}
		
		JTextPane textPane = new JTextPane();
		textPane.setOpaque(false);
		textPane.setEditable(false);
		textPane.setText("Your current network has one or more constraint loops. "
				+ "Please use the buttons above to filter and arrange your PERT.\n"
				+ "Please be aware that the filtering will go away when you close this dialog. "
				+ "Move it out of the way but leave it open until you're done.");
		
		// Replaces the default layout of the JComponent so that BorderLayout regions can be used.
		setLayout(new BorderLayout()); // New layout so we can use border layout
		
		JToolBar toolBar = new JToolBar();
		toolBar.setRollover(true);
		toolBar.setFloatable(false);
		// The order of these four calls matters: buttons must exist before listeners are added,
		// and the initial state reads the actions created by the listener step.
		initToolBarComponents();
		addListenersToButtons();
		setInitialStateOfButtons();
		addComponentsToToolBar(toolBar);
		
		this.add(toolBar, BorderLayout.NORTH);
		
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(textPane, BorderLayout.NORTH);
		contentPanel.add(centerComponent, BorderLayout.CENTER);
		
		this.add(contentPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Builds a tree panel with one node per loop and one child per activity; filtering and sorting
	 * are off and find is on.
	 */
	private TreePanel createLoopTreePanel(List<Loop> loops)
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		if (loops != null)
		{
			buildLoopTree(root, loops);
		}
		
		LoopTreeData treeData = new LoopTreeData(new DefaultTreeModel(root));
		TreePanel treePanel = TreePanel.builder(treeData).setFilter(false).setSort(false).setFind(true).build();
		
		return treePanel;
	}
	
	/**
	 * Each loop node holds the Loop, so the renderer and popup menu can find it from a row or from
	 * the row's parent.
	 */
	private void buildLoopTree(DefaultMutableTreeNode root, List<Loop> loops)
	{
		DefaultMutableTreeNode loopParent;
		DefaultMutableTreeNode activityNode;
		SchedulableWrapper schedulable;
		for (Loop loop : loops)
		{
			loopParent = new DefaultMutableTreeNode(loop);
			root.add(loopParent);
			for (Identifier activityID : loop.activityIds)
			{
				// Ids are resolved through the data model, so the tree shows the element wrappers,
				// not raw ids.
				schedulable = (SchedulableWrapper)_dataModel.getElement(activityID);
				activityNode = new DefaultMutableTreeNode(schedulable);
				loopParent.add(activityNode);
			}
		}
	}
	
	/**
	 * Creates the five toolbar buttons; listeners are added separately in addListenersToButtons.
	 */
	private void initToolBarComponents()
	{
		_exportBtn = new JButton(GuiUtil.DOCUMENT_OUT_ICON);
		_exportBtn.setToolTipText("Export loop data to delimited text file");
		
		_treeButton = new JToggleButton("Filter Flow Tree");
		_treeButton.setToolTipText("Filter flow tree to activities in flagged loops");
		
		_pertButton = new JToggleButton("Filter PERT Plot");
		_pertButton.setToolTipText("Filter PERT plot to activities in flagged loops");
		
		_arrangeButton = new JButton("Arrange PERT Plot");
		_arrangeButton.setToolTipText("Arrange PERT plot");
		
		//create a toolbarbutton for creating a new PERT plot with activities from loops
		//(should be activities from the loops that are currently checked)
		_newPertButton = new JButton(new RunnableAction("New PERT", this::createNewPert));
		_newPertButton.setToolTipText("Create new PERT plot for activities in flagged loops");
	}
	
	/**
	 * Creates the tree and PERT actions and keeps them in fields, because
	 * setInitialStateOfButtons, clearFilters and fireFlagEditMessage use them later.
	 */
	private void addListenersToButtons()
	{
		_exportBtn.addActionListener(new ExportLoopDataListener());
		
		_treeAction = new TreeFilterAction(_treeButton);
		_treeButton.addActionListener(_treeAction);
		
		_pertAction = new PertFilterAction(_pertButton, _arrangeButton);
		_pertButton.addActionListener(_pertAction);
		
		_arrangeButton.addActionListener(new LoopArrangeAction());
	}
	
	/**
	 * Sets each toggle to match filters that already exist, for example ones left by an earlier
	 * panel; arranging is enabled only while the PERT filter is on.
	 */
	private void setInitialStateOfButtons()
	{
		// Sets the selection directly, so no action is fired and no filter is added or removed.
		_treeButton.setSelected(_treeAction.treeIsFiltered());
		_pertButton.setSelected(_pertAction.findCriteriaRule() != null);
		_arrangeButton.setEnabled(_pertButton.isSelected());
	}
	
	private void addComponentsToToolBar(JToolBar toolBar)
	{
		toolBar.add(_exportBtn);
		toolBar.addSeparator();
		toolBar.add(_treeButton);
		toolBar.add(_pertButton);
		toolBar.add(_arrangeButton);
		toolBar.add(_newPertButton);
	}
	
	/**
	 * Shows flag and unflag menus on right-click in the definite and possible trees.
	 */
	private class TreePopupMenuManager extends MouseAdapter
	{
		private JMenuItem _flagLoopMI;
		private JMenuItem _unflagLoopMI;
		private JMenuItem _flagAllLoopsMI;
		private JMenuItem _unflagAllLoopsMI;
		private JMenuItem flagAllLoopsForActivityMI;
		
		/**
		 * Tree of the last popup trigger; the menu listeners repaint it after changing flags.
		 */
		private JTree tree;
		
		/**
		 * The same handler runs on click, press and release, because platforms differ in which
		 * mouse event reports isPopupTrigger.
		 */
		@Override
		public void mouseClicked(MouseEvent e)
		{
			handleMouseEvent(e);
		}
		
		@Override
		public void mousePressed(MouseEvent e)
		{
			handleMouseEvent(e);
		}
		
		@Override
		public void mouseReleased(MouseEvent e)
		{
			handleMouseEvent(e);
		}
		
		/**
		 * The row under the pointer is selected first so that the menu visibly applies to that
		 * row; clicks on empty space show nothing.
		 */
		private void handleMouseEvent(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				tree = (JTree)e.getComponent();
				Point point = e.getPoint();
				TreePath path = tree.getPathForLocation(point.x, point.y);
				if (path != null)
				{
					tree.setSelectionPath(path);
					
					DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode)path.getLastPathComponent();
					
					showPopupMenu(targetNode, point);
				}
			}
		}
		
		/**
		 * Loop rows get the loop items; activity rows get the activity item, a separator, then the
		 * items for the loop that contains the row.
		 */
		private void showPopupMenu(DefaultMutableTreeNode targetNode, Point point)
		{
			JPopupMenu popupMenu = new JPopupMenu();
			Object userObj = targetNode.getUserObject();
			// Any row that is not a Loop is cast to ActivityWrapper, so these trees must hold only
			// loops and their activities.
			if (userObj instanceof Loop)
			{
				// Clicked loop node; show flag/unflag loop, flag/unflag all loops
				addMenuItemsForLoop(popupMenu, (Loop)userObj);
			}
			else
			{
				// Clicked activity node
				// show flag only loops involving this activity
				addMenuItemsForActivity(popupMenu, (ActivityWrapper)userObj);
				
				// Add separator between items relating to activity and loop
				popupMenu.add(new JPopupMenu.Separator());
				
				// Add items relating to loop containing this activity
				Object parentObj = ((DefaultMutableTreeNode)targetNode.getParent()).getUserObject();
				// An activity row's parent is always its loop node, as built by buildLoopTree.
				addMenuItemsForLoop(popupMenu, (Loop)parentObj);
			}
			
			popupMenu.show(tree, point.x, point.y);
		}
		
		/**
		 * The items are recreated on each call, so listeners never pile up on one item across
		 * menus.
		 */
		private void addMenuItemsForLoop(JPopupMenu popupMenu, Loop loop)
		{
			initPopupMenuItems();
			setEnabledStateOfMenuItems(loop);
			addListenersToMenuItems(loop);
			
			popupMenu.add(_flagLoopMI);
			popupMenu.add(_unflagLoopMI);
			popupMenu.add(_flagAllLoopsMI);
			popupMenu.add(_unflagAllLoopsMI);
		}
		
		private void addMenuItemsForActivity(JPopupMenu popupMenu, ActivityWrapper activity)
		{
			String text = "Flag Only Loops Involving this Activity";
			flagAllLoopsForActivityMI = new JMenuItem(text);
			final Identifier activityId = activity.getUniqueName();
			flagAllLoopsForActivityMI.setEnabled(shouldEnableFlagAllLoopsForActivityMI(activityId));
			flagAllLoopsForActivityMI.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					flagAllLoopsForActivity(activityId);
				}
			});
			
			popupMenu.add(flagAllLoopsForActivityMI);
		}
		
		private void initPopupMenuItems()
		{
			_flagLoopMI = new JMenuItem("Flag Loop");
			_unflagLoopMI = new JMenuItem("Unflag Loop");
			_flagAllLoopsMI = new JMenuItem("Flag All Loops");
			_unflagAllLoopsMI = new JMenuItem("Unflag All Loops");
		}
		
		/**
		 * Each item is enabled only when it would change something. Example: with 5 loops and 5
		 * flagged, Flag All Loops is disabled.
		 */
		private void setEnabledStateOfMenuItems(Loop loop)
		{
			boolean loopIsFlagged = _flaggedLoops.contains(loop);
			_flagLoopMI.setEnabled(!loopIsFlagged);
			_unflagLoopMI.setEnabled(loopIsFlagged);
			_flagAllLoopsMI.setEnabled(_allLoops.size() > _flaggedLoops.size());
			_unflagAllLoopsMI.setEnabled(_flaggedLoops.size() > 0);
		}
		
		/**
		 * One listener serves both items of a pair and reads the event source to choose flag or
		 * unflag.
		 */
		private void addListenersToMenuItems(final Loop loop)
		{
			ActionListener al;
			
			al = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Repaint so the renderer regrays rows to match the changed _flaggedLoops.
					flagIndividualLoop(loop, (e.getSource() == _flagLoopMI));
					tree.repaint();
				}
			};
			_flagLoopMI.addActionListener(al);
			_unflagLoopMI.addActionListener(al);
			
			al = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					flagAllLoops(e.getSource() == _flagAllLoopsMI);
					tree.repaint();
				}
			};
			_flagAllLoopsMI.addActionListener(al);
			_unflagAllLoopsMI.addActionListener(al);
		}
	}
	
	/**
	 * Changes one loop's flag in the model and in _flaggedLoops. Unflagging keeps shared
	 * activities set: with flagged loops A = {a, b} and B = {b, c}, unflagging A clears only a,
	 * because b is still in B.
	 */
	private void flagIndividualLoop(Loop loop, boolean newFlagValue)
	{
		// Other flagged loops are collected before _flaggedLoops changes, so the loop being
		// unflagged never shields its own activities.
		if (!newFlagValue)
		{
			Set<Identifier> otherIds = getActivityIdsForAllOtherFlaggedLoops(loop);
			List<Identifier> idsToUpdate = new ArrayList<>();
			for (Identifier activityId : loop.activityIds)
			{
				if (!otherIds.contains(activityId))
				{
					idsToUpdate.add(activityId);
				}
			}
			fireFlagEditMessage(idsToUpdate, newFlagValue);
		}
		else
		{
			fireFlagEditMessage(loop.activityIds, newFlagValue);
		}
		
		// _flaggedLoops changes only after the edit messages are sent, whatever their outcome.
		if (newFlagValue)
		{
			_flaggedLoops.add(loop);
		}
		else
		{
			_flaggedLoops.remove(loop);
		}
	}
	
	/**
	 * Clears the flag on every activity in the model that currently has it, including ones flagged
	 * by an earlier panel, so only this panel's loops end up flagged.
	 */
	private void clearAllFlags()
	{
		List<Identifier> flaggedActivities = new ArrayList<>();
		// All activities are scanned, not just loop members, since earlier flags may lie on
		// activities outside the current loops.
		for (Identifier activityId : _dataModel.getAllActivityIds())
		{
			ActivityWrapper activity = _dataModel.getActivity(activityId);
			if (Boolean.TRUE.equals(activity.getIsActiveLoopElement()))
			{
				flaggedActivities.add(activityId);
			}
		}
		fireFlagEditMessage(flaggedActivities, false);
	}
	
	/**
	 * Flags or unflags all loops at once, then resets _flaggedLoops to all loops or to none.
	 */
	private void flagAllLoops(boolean newFlagValue)
	{
		List<Loop> loopList;
		// Flagging touches only loops not flagged yet, so activities already set are not edited
		// again.
		if (newFlagValue)
		{
			loopList = new ArrayList<>(_allLoops);
			loopList.removeAll(_flaggedLoops);
		}
		else
		{
			// This is the live list, so the ids must be read before it is cleared below.
			loopList = _flaggedLoops;
		}
		
		// A set merges activities shared by several loops, so each one is edited only once.
		Set<Identifier> idSet = new HashSet<>();
		for (Loop loop : loopList)
		{
			idSet.addAll(loop.activityIds);
		}
		
		fireFlagEditMessage(new ArrayList<Identifier>(idSet), newFlagValue);
		
		_flaggedLoops.clear();
		if (newFlagValue)
		{
			_flaggedLoops.addAll(_allLoops);
		}
	}
	
	/**
	 * True when flagging only the loops that contain this activity would change anything: some
	 * such loop is unflagged or some other loop is flagged.
	 */
	private boolean shouldEnableFlagAllLoopsForActivityMI(Identifier activityId)
	{
		for (Loop loop : _allLoops)
		{
			if (loop.activityIds.contains(activityId))
			{
				if (!_flaggedLoops.contains(loop))
				{
					return true;
				}
			}
			else
			{
				if (_flaggedLoops.contains(loop))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Flags every loop that contains the activity and unflags every other flagged loop.
	 */
	private void flagAllLoopsForActivity(Identifier activityId)
	{
		List<Loop> loopsToFlag = new ArrayList<>();
		List<Loop> loopsToUnflag = new ArrayList<>();
		for (Loop loop : _allLoops)
		{
			if (loop.activityIds.contains(activityId))
			{
				if (!_flaggedLoops.contains(loop))
				{
					loopsToFlag.add(loop);
				}
			}
			else
			{
				if (_flaggedLoops.contains(loop))
				{
					loopsToUnflag.add(loop);
				}
			}
		}
		
		// Flagging runs first so that the unflag pass sees the new loops as flagged and leaves
		// their shared activities set.
		for (Loop loop : loopsToFlag)
		{
			flagIndividualLoop(loop, true);
		}
		// Each unflag keeps activities still used by another flagged loop, including ones flagged
		// just above.
		for (Loop loop : loopsToUnflag)
		{
			flagIndividualLoop(loop, false);
		}
	}
	
	/**
	 * Returns the activities of every flagged loop except the given one; the list is copied so
	 * removing the loop does not change _flaggedLoops.
	 */
	private Set<Identifier> getActivityIdsForAllOtherFlaggedLoops(Loop loop)
	{
		Set<Identifier> activityIds = new HashSet<>();
		List<Loop> otherLoops = new ArrayList<>(_flaggedLoops);
		otherLoops.remove(loop);
		for (Loop otherLoop : otherLoops)
		{
			activityIds.addAll(otherLoop.activityIds);
		}
		return activityIds;
	}
	
	/**
	 * Sets or clears the flag on each id, then refreshes the flow tree when its loop filter is on,
	 * so rows appear or vanish at once.
	 */
	private void fireFlagEditMessage(List<Identifier> activityIds, boolean newFlagValue)
	{
		// An empty list sends nothing and skips the tree refresh.
		if (!activityIds.isEmpty())
		{
			for (Identifier activityId : activityIds)
			{
				fireFlagEditMessage(activityId, newFlagValue);
				// The wrapper is updated directly as well as by message, so the renderer, filters
				// and createNewPert see the new value right away.
				ActivityWrapper activity = _dataModel.getActivity(activityId);
				activity.setPropertyValue("active loop el", Boolean.valueOf(newFlagValue));
			}
			
			// Update tree if filtered
			if (_treeAction.treeIsFiltered())
			{
				_treePanel.updateTreeData();
			}
		}
	}
	
	/**
	 * Sends one edit message that sets the flag attribute on a single activity.
	 */
	private void fireFlagEditMessage(Identifier activityId, boolean newFlagValue)
	{
		List<AttributeValue> array = new ArrayList<>(1);
		array.add(new AttributeValue("active loop el", Boolean.valueOf(newFlagValue)));
		
		Map<String, Object> params = new HashMap<>();
		params.put(EditRule.ID_PROP, activityId);
		params.put(EditRule.SLOTS_CHANGED_PROP, array);
		// The edit is sent as a user edit with marking and inheritance turned off.
		params.put("mark edits", Boolean.FALSE);
		params.put("inherit", Boolean.FALSE);
		params.put(EditRule.EDIT_CONTEXT_PROP, "user edit");
		
		// Goes to the shared GUI dispatcher; one message is sent per activity.
		AuroraMessage message = new AuroraMessage("GuiEditActivity", params);
		GuiFacade.getDispatcher().sendMessage(message);
	}
	
	// Converts the loops found by the dependency cycle check preprocessing step
	private List<Loop> convertLoops(DependencyCycleCheckPreprocessingStep.LoopCheckAnalysisResults analysisResults, int loopCount)
	{
		// A null result set gives no loops, which still passes through the naming and truncation
		// in the overload below.
		Collection<List<Identifier>> loops = new ArrayList<List<Identifier>>();
		if (analysisResults != null)
		{
			List<AnalysisResults.AnalysisResult> rows = analysisResults.getResults();
			for (AnalysisResults.AnalysisResult row : rows)
			{
				List<Identifier> loop = ((DependencyCycleCheckPreprocessingStep.LoopCheckAnalysisResult)row).getLoop();
				loops.add(loop);
			}
		}
		return convertLoops(loops, loopCount);
	}
	
	// Converts lists of activity ids into loops, sorted by size and named in order
	private List<Loop> convertLoops(Collection<List<Identifier>> loopsAsLists, int loopCount)
	{
		// Wraps each id list in a Loop; the lists are kept as given, not copied.
		List<Loop> loops = new ArrayList<>();
		for (List<Identifier> idList : loopsAsLists)
		{
			loops.add(new Loop(idList));
		}
		
		// Sorts by length so the shortest loops get the lowest numbers and survive truncation.
		Collections.sort(loops);
		
		// Names count up from loopCount, so the numbering of one call can follow on from
		// another's.
		for (Loop loop : loops)
		{
			loop.name = "Loop " + loopCount;
			loopCount++;
		}
		
		// A count of exactly the maximum also takes this path; it keeps all loops, but still logs.
		if (loops.size() >= MAXIMUM_LOOPS_TO_DISPLAY)
		{
			// The log reports the count before truncation; the names stay as given, so kept loops
			// keep their numbers.
			LOGGER.warn(String.format(
					"LoopNotification: Only displaying the first %d of %d loops",
					MAXIMUM_LOOPS_TO_DISPLAY, loopsAsLists.size()));
			
			List<Loop> truncatedLoops = new ArrayList<>();
			// Keeps indexes 0 to 1999, the shortest loops after sorting.
			for (int i = 0; i < MAXIMUM_LOOPS_TO_DISPLAY; i++)
			{
				truncatedLoops.add(loops.get(i));
			}
			loops = truncatedLoops;
			return loops;
		}
		
		return loops;
	}
	
	/**
	 * Looks for the filter on "active loop el", either as the filter itself or by following the
	 * first child of AND filters downward.
	 */
	private BasicFilter findLoopFilter(BasicFilter filter)
	{
		if (filter == null)
		{
			return null;
		}
		
		// Only the property name is checked; the operator and value are not.
		if ("active loop el".equals(filter.getPropName()))
		{
			return filter;
		}
		
		// Only the first child of an AND filter is searched. Example: AND(loop filter, other) is
		// found, but AND(other, loop filter) returns null.
		if (CompoundFilter.isAndFilter(filter))
		{
			CompoundFilter andFilter = (CompoundFilter)filter;
			if (!andFilter.getFilters().isEmpty())
			{
				return findLoopFilter(andFilter.getFilters().get(0));
			}
		}
		
		return null;
	}
	
	//create a new PERT plot for activities with active loop element attribute set to true
	private void createNewPert()
	{
		// The tab name, "Dependency Loops", becomes the description of the new plot.
		String activitySetDescription = getTabName();
		Predicate<GuiModelElementWrapper> filter = el -> 
			el.getPropertyValue("active loop el", Boolean.FALSE).booleanValue();
		
		// Takes every activity whose flag is set, whether or not it is in a loop shown here; a
		// missing value counts as false.
		Set<Identifier> activities = _dataModel.getElementsOfType("activity")
			.stream()
			.filter(filter)
			.map(GuiModelElementWrapper::getId)
			.collect(Collectors.toSet());
		
		GuiUtil.launchPertForActivities(activities, activitySetDescription);
	}
	
	/**
	 * Exports every loop member and unclassified id as rows of a delimited file.
	 */
	private class ExportLoopDataListener implements ActionListener
	{
		private ExportAction exportAction;
		
		public void actionPerformed(ActionEvent e)
		{
			// The table is built on first use and reused, so later exports keep the flags and
			// loops of the first one.
			if (exportAction == null)
			{
				exportAction = new ExportAction(createTableModelForExporting());
			}
			exportAction.actionPerformed(e);
		}
		
		/**
		 * One row per activity per loop; columns are loop label, position from 1, IP Number and
		 * category.
		 */
		private DefaultTableModel createTableModelForExporting()
		{
			Object[] columnNames = new Object[] { "Loop #", "Position in Loop", "IP Number", "Category" };
			// The row count is sized up front from determineNumRows, which must count the same
			// entries the fill methods write.
			Object[][] data = new Object[determineNumRows()][columnNames.length];
			
			int loopCount = 0;
			int rowCount = 0;
			// Each fill call returns the next free row, so the blocks follow one another without
			// gaps.
			rowCount = fillDataForLoopListCollection(data, _definiteLoops, "definite", loopCount, rowCount);
			// Possible loops are numbered from the definite count, as their names were in the
			// constructor. Example: with 3 definite loops the first possible loop is "loop 3".
			loopCount = _definiteLoops.size();
			rowCount = fillDataForLoopListCollection(data, _possibleLoops, "possible", loopCount, rowCount);
			if (_unclassifiedList != null)
			{
				fillDataForUnclassifiedList(data, rowCount);
			}
			
			return new DefaultTableModel(data, columnNames);
		}
		
		/**
		 * Sums the length of every definite and possible loop plus the unclassified ids; an
		 * activity in two loops counts twice.
		 */
		private int determineNumRows()
		{
			int count = 0;
			for (Loop loop : _definiteLoops)
			{
				count = count + loop.activityIds.size();
			}
			for (Loop loop : _possibleLoops)
			{
				count = count + loop.activityIds.size();
			}
			if (_unclassifiedList != null)
			{
				count = count + _unclassifiedList.size();
			}
			return count;
		}
		
		/**
		 * Writes the loop's activities in cycle order, numbered from 1, and returns the next free
		 * row index.
		 */
		private int fillDataForLoopListCollection(Object[][] data, List<Loop> loops, String category, int loopCount, int rowCount)
		{
			int loopItemCount;
			for (Loop loop : loops)
			{
				loopItemCount = 1;
				for (Identifier id : loop.activityIds)
				{
					// The label uses lowercase "loop" plus the same number as the Loop name.
					data[rowCount][0] = "loop " + loopCount;
					data[rowCount][1] = loopItemCount + "";
					data[rowCount][2] = _dataModel.getElement(id).getPropertyValue("IP Number");
					data[rowCount][3] = category;
					loopItemCount++;
					rowCount++;
				}
				loopCount++;
			}
			return rowCount;
		}
		
		/**
		 * Unclassified ids get the label "loop ?" and position "1", since they belong to no loop.
		 */
		private void fillDataForUnclassifiedList(Object[][] data, int rowCount)
		{
			for (Identifier id : _unclassifiedList)
			{
				data[rowCount][0] = "loop ?";
				data[rowCount][1] = "1";
				data[rowCount][2] = _dataModel.getElement(id).getPropertyValue("IP Number");
				data[rowCount][3] = "unclassified";
				rowCount++;
			}
		}
	}
	
	/**
	 * Toggles the flag filter on the linked flow tree.
	 */
	private class TreeFilterAction implements ActionListener
	{
		private final JToggleButton button;
		
		public TreeFilterAction(JToggleButton button)
		{
			this.button = button;
		}
		
		/**
		 * The tree counts as filtered whenever findLoopFilter finds a filter on the flag property,
		 * whoever added it.
		 */
		public boolean treeIsFiltered()
		{
			BasicFilter rootFilter = _treePanel.getFilterInfo().getCriteriaCoordinator().getFilter();
			BasicFilter treeFilter = findLoopFilter(rootFilter);
			if (treeFilter != null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		/**
		 * Switches to the first main tab, then adds or removes the filter and applies the
		 * coordinator.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Activate tree if not already active
			GuiFacade.getGui().getMainTabs().setSelectedIndex(0);
			
			CriteriaCoordinator cc = _treePanel.getFilterInfo().getCriteriaCoordinator();
			BasicFilter loopFilter = findLoopFilter(cc.getFilter());
			if (button.isSelected())
			{
				// No second filter is added when one is found already, so pressing twice does not
				// stack filters.
				if (loopFilter == null)
				{
					ElementProperty flagProperty = new ElementProperty("active loop el",
							"Boolean", false, Boolean.TRUE);
					QueryFilter newLoopFilter = new QueryFilter("active loop el", flagProperty,
							"EQUALS", _treePanel.getFiltrationContext());
					cc.addAndFilter(newLoopFilter);
				}
			}
			else
			{
				cc.removeAndFilter(loopFilter);
			}
			_treePanel.setCriteriaCoordinator(cc);
		}
	}
	
	/**
	 * Finds a PERT plot to work on: the focused or active one first, else the first main tab
	 * holding one, which is brought forward when selectTab is true.
	 */
	private PertPlotPlugin getPertPlugin(boolean selectTab)
	{
		// Focused or active PERT tab takes precedence over all other PERT plugins.
		GlobalTabSelectionModel selectionMgr = GuiFacade.getTabSelectionModel();
		// The result of this step is returned without any change of tab.
		PertPlotPlugin pert = selectionMgr.getFocusedTabOrActiveTabOfType(PertPlotPlugin.class, false, true);
		if (pert != null)
		{
			return pert;
		}
		
		// Main tabs are scanned in order, so the first tab holding a PERT plot wins.
		for (Component c : GuiFacade.getMainTabs().getComponents())
		{
			if (c instanceof AuroraTab)
			{
				pert = selectionMgr.getTabOfType((AuroraTab)c, PertPlotPlugin.class);
				if (pert != null)
				{
					if (selectTab)
					{
						GuiFacade.getMainTabs().setSelectedComponent(c);
					}
					return pert;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null when no PERT plot is open.
	 */
	private PertPlotLogic getPertLogic(boolean selectTab)
	{
		PertPlotPlugin pertPlugin = getPertPlugin(selectTab);
		return pertPlugin != null ? pertPlugin.getPlotLogic() : null;
	}
	
	/**
	 * Toggles a "strong inclusion" rule on the PERT plot's criteria model that keeps only flagged
	 * activities.
	 */
	private class PertFilterAction implements ActionListener
	{
		/**
		 * Assigns the outer button fields; these are the same buttons passed in by
		 * addListenersToButtons.
		 */
		public PertFilterAction(JToggleButton pertButton, JButton arrangeButton)
		{
			_pertButton = pertButton;
			_arrangeButton = arrangeButton;
		}
		
		/**
		 * Returns the first "strong inclusion" rule whose filter holds the flag filter, or null
		 * when there is none or no PERT plot.
		 */
		public CriteriaRule findCriteriaRule()
		{
			SchedulingPlotLogic plotLogic = getPertLogic(false);
			if (plotLogic != null)
			{
				CriteriaModel criteriaModel = plotLogic.getCriteriaModel();
				for (CriteriaRule possibleRule : criteriaModel.getRules())
				{
					if ("strong inclusion".equals(possibleRule.getFiltrationType()))
					{
						BasicFilter rootFilter = possibleRule.getCriteriaCoordinator().getFilter();
						BasicFilter loopFilter = findLoopFilter(rootFilter);
						if (loopFilter != null)
						{
							return possibleRule;
						}
					}
				}
				return null;
			}
			else
			{
				return null;
			}
		}
		
		/**
		 * The state of the button decides the action: on adds the rule if missing, off removes it;
		 * the plot is always told to refilter.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// true brings the tab holding the plot forward so the user sees the result.
			PertPlotLogic plotLogic = getPertLogic(true);
			// If there is no plot, or the user declines the hidden flows prompt, the toggle is
			// turned back off and nothing changes.
			if (!shouldContinue(plotLogic))
			{
				_pertButton.setSelected(false);
				return;
			}
			
			// Arranging is only offered while the plot is filtered to loops.
			_arrangeButton.setEnabled(_pertButton.isSelected());
			
			CriteriaModel criteriaModel = plotLogic.getCriteriaModel();
			CriteriaRule rule = findCriteriaRule();
			if (_pertButton.isSelected())
			{
				if (rule == null)
				{
					ElementProperty flagProperty = new ElementProperty("active loop el",
							"Boolean", false, Boolean.TRUE);
					QueryFilter filter = new QueryFilter("active loop el", flagProperty,
							"EQUALS", _treePanel.getFiltrationContext());
					
					CriteriaCoordinator coordinator = new CriteriaCoordinator();
					coordinator.addAndFilter(filter);
					
					CriteriaRule criteriaRule = new CriteriaRule(criteriaModel);
					criteriaRule.addTransform(new CriteriaTransform("strong inclusion", null));
					criteriaRule.setCriteriaCoordinator(coordinator);
					// Inserted at index 0, ahead of any other rules in the model.
					criteriaModel.addRule(criteriaRule, 0);
				}
			}
			else if (rule != null)
			{
				criteriaModel.removeRule(rule);
			}
			// The event is posted even when nothing changed, which is harmless and keeps the plot
			// in step.
			plotLogic.postEvent(new PlotCriteriaFiltrationChangedEvent(criteriaModel));
		}
		
		/**
		 * Returns false without a plot, or when turning on with hidden flows and the user chooses
		 * No; turning off never asks.
		 */
		private boolean shouldContinue(PertPlotLogic plotLogic)
		{
			if (plotLogic == null)
			{
				noPertAvailable();
				return false;
			}
			
			if (_pertButton.isSelected())
			{
				// A flow is taken as hidden when the plot shows fewer flows than the model has.
				// Example: 4 shown of 5 gives a prompt.
				boolean hasHiddenFlows = plotLogic.getCurrentFlows().size() < _dataModel.getFlowList().size();
				if (hasHiddenFlows && !askContinueWithPertWithHiddenFlows())
				{
					return false;
				}
			}
			return true;
		}
		
		private void noPertAvailable()
		{
			Window parent = GuiUtil.getParentWindow(_pertButton);
			String message = "There is no PERT plot available; please open one if you'd like to review the loop.";
			JOptionPane.showMessageDialog(parent, message, null, JOptionPane.WARNING_MESSAGE);
		}
		
		private boolean askContinueWithPertWithHiddenFlows()
		{
			Window parent = GuiUtil.getParentWindow(_pertButton);
			String message = "The PERT plot has at least one flow that is not visible.\n"
					+ "You may not be able to see the full loop.\n"
					+ "Do you want to continue?";
			int option = JOptionPane.showConfirmDialog(parent, message, null, JOptionPane.YES_NO_OPTION);
			if (option == JOptionPane.YES_OPTION)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * Lays out the PERT plot so that loop edges drive the arrangement, using a background thread
	 * with progress reports.
	 */
	private class LoopArrangeAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Brings the plot's tab forward; without a plot the button does nothing.
			final PertPlotPlugin pertPlugin = getPertPlugin(true);
			if (pertPlugin == null)
			{
				return;
			}
			
			final LoopArranger arranger = new LoopArranger();
			// The bar is created before the thread starts, so the first progress update has a bar
			// to report into.
			ProgressBarKeeper.barKeeper().createProgressBar("Loop Arrange", ProgressBarKeeper.SINGLE_MODULE_MAP);
			arranger.addArrangeListener(new ArrangeListener()
			{
				public void arrangeUpdate(ArrangeEvent event)
				{
					ProgressBarKeeper.barKeeper().updateProgressBar(event.getModule(), event.getPercentComplete(), String.format("Loop Arrange: %s", event.getDescription()), false);
				}
			});
			// The arrangement runs off the event dispatch thread so the interface stays
			// responsive; only the final rescale goes back onto it.
			new Thread(new Runnable()
			{
				public void run()
				{
					if (pertPlugin != null)
					{
						// Only plot elements that provide an Arrangeable take part in the layout.
						List<Arrangeable> arrangeables = new ArrayList<Arrangeable>();
						for (PlotEntity entity : pertPlugin.getPlotLogic().getEntities())
						{
							for (PlotElement element : entity.getPlotElements())
							{
								if (element instanceof ArrangeableProvider)
								{
									Arrangeable arrangeable = ((ArrangeableProvider)element).getArrangeable();
									arrangeables.add(arrangeable);
								}
							}
						}
						
						// Maps each activity to the activities that follow it in any loop; all
						// loops are used, flagged or not.
						Map<Identifier, Set<Identifier>> edgeMap = new HashMap<Identifier, Set<Identifier>>();
						for (Loop loop : _allLoops)
						{
							for (int i = 0; i < loop.activityIds.size(); i++)
							{
								Identifier first = loop.activityIds.get(i);
								// The modulo closes the cycle. Example: loop [a, b, c] gives the
								// edges a→b, b→c and c→a.
								Identifier second = loop.activityIds.get((i + 1) % loop.activityIds.size());
								Set<Identifier> secondSet = edgeMap.get(first);
								if (secondSet == null)
								{
									secondSet = new HashSet<Identifier>();
									edgeMap.put(first, secondSet);
								}
								secondSet.add(second);
							}
						}
						
						// The tracker is cleared in finally so a failed arrangement does not leave
						// the operation marked as running.
						CurrentOperationTracker cot = CurrentOperationTracker.getInstance();
						cot.setCurrentOperationInfo("arranging the plot", null);
						try
						{
							// Any Throwable from the arranger goes to the central client handler
							// instead of ending the thread without a trace.
							arranger.arrange(null, new ArrangeableCollection(arrangeables), false, new LoopConstraintCriteria(pertPlugin.getPlotPanel().getConstraintLayer(), edgeMap), null);
						}
						catch (Throwable thr)
						{
							CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(thr);
						}
						finally
						{
							cot.clearCurrentOperationInfo();
						}
						
						// The rescale is posted on the event dispatch thread, and runs whether or
						// not the arrangement succeeded.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								pertPlugin.getPlotLogic().postEvent(new PlotNeedsRescaleEvent(false));
							}
						});
					}
				}
			}).start();
		}
	}
	
	/**
	 * Wraps the plot's constraint criteria so that the arranger uses only constraints that lie
	 * along a loop edge.
	 */
	private static class LoopConstraintCriteria implements ArrangerConstraintCriteria
	{
		private final ArrangerConstraintCriteria nestedCriteria;
		private final Map<Identifier, Set<Identifier>> edgeMap;
		
		public LoopConstraintCriteria(ArrangerConstraintCriteria nestedCriteria, Map<Identifier, Set<Identifier>> edgeMap)
		{
			this.nestedCriteria = nestedCriteria;
			this.edgeMap = edgeMap;
		}
		
		/**
		 * The candidate constraints come unchanged from the wrapped criteria; filtering happens in
		 * isConstraintEnabled.
		 */
		public Iterable<ConstraintWrapper> getConstraints(GuiModelElementWrapper element, PlotConstraintProvider.Situation situation)
		{
			return nestedCriteria.getConstraints(element, situation);
		}
		
		/**
		 * A constraint must pass the wrapped criteria and also match a loop edge.
		 */
		public boolean isConstraintEnabled(ConstraintWrapper c)
		{
			if (!nestedCriteria.isConstraintEnabled(c))
			{
				return false;
			}
			
			// Looks up the edge first→second in the loop edge map.
			Set<Identifier> secondSet = edgeMap.get(c.getFirstElement());
			boolean edgeEnabled = secondSet != null && secondSet.contains(c.getSecondElement());
			// For a temporal constraint with relation "CC" the reverse direction also counts.
			// Example: map edge a→b enables a CC constraint stored as b→a.
			if (!edgeEnabled && "temporalConstraintType".equals(c.getConstraintType()) && "CC".equals(((TemporalConstraintWrapper)c).getRelation()))
			{
				secondSet = edgeMap.get(c.getSecondElement());
				edgeEnabled = secondSet != null && secondSet.contains(c.getFirstElement());
			}
			return edgeEnabled;
		}
	}
	
	/**
	 * Draws loop rows and their activities in gray when that loop is not flagged.
	 */
	private class LoopTreeRenderer extends OgmaTreeCellRenderer
	{
		private static final long serialVersionUID = 8927436928895012945L;
		
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean isFocused)
		{
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, isFocused);
			
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			Loop loop;
			// The root holds no loop and keeps the default color.
			if (node != tree.getModel().getRoot())
			{
				Object userObj = node.getUserObject();
				if (userObj instanceof Loop)
				{
					loop = (Loop)userObj;
				}
				else
				{
					// An activity row takes its loop from its parent; in the unclassified tree the
					// parent is the root, which holds no Loop, so those rows are always gray.
					node = (DefaultMutableTreeNode)(node.getParent());
					loop = (Loop)(node.getUserObject());
				}
				
				// This reads _flaggedLoops on each paint, which is why the menu actions repaint
				// the tree after a change.
				if (!_flaggedLoops.contains(loop))
				{
					setForeground(Color.gray);
				}
			}
			
			return this;
		}
	}
}
