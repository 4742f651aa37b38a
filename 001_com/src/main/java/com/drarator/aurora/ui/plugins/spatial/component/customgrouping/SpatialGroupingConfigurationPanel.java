/*
 * Builds a Swing configuration panel where the user picks resources, resource sets or tasks from
 * tabbed source trees and edits an ordered list of NamedElementGroup entries for a spatial plot
 * display. Construct it, then call init(), which creates the control, builds the trees and
 * buttons, registers the control as their listener and lays everything out in a split pane. The
 * edited list lives in _selectedElements, which the control also references. _baseSelection is a
 * snapshot of that list. acceptChanges compares the two and sends a new assignment page to the
 * display, while cancelChanges restores the snapshot to the panel, the display and the control.
 */
package com.drarator.aurora.ui.plugins.spatial.component.customgrouping;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.ListTreePanelData;
import com.drarator.aurora.ui.logic.trees.SelectableTreeData;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotDisplay;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.menu.PopupMenuManager;
import com.drarator.aurora.ui.view.tabs.HighlightedTabbedPane;
import com.drarator.aurora.ui.view.trees.SelectionTreePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Left side holds the source trees with Add and Add Group. Right side holds the ordered groups
 * tree with separator, remove and up/down buttons. Button clicks go to a
 * SpatialGroupingConfigurationControl, which calls back into the public getters and setters here.
 */
public class SpatialGroupingConfigurationPanel extends PluginConfigurationPanel {
    private static final long serialVersionUID = 1L;

    protected SchedulingGuiDataModel _dataModel;
    protected SpatialGroupingConfigurationControl _control;
    
    protected ListTreePanelData<NamedElementGroup> _selectedTreeData;
    
    protected SpatialPlotDisplay _plotDisplay;
    protected List<NamedElementGroup> _selectedElements;
    /**
     * Last committed state, set at construction and after each accept; changesExist compares
     * against it.
     */
    private List<NamedElementGroup> _baseSelection;
    
    protected SelectionTreePanel<GuiModelElementWrapper> _resourceTree;
    protected SelectionTreePanel<GuiModelElementWrapper> _resourceSetTree;
    protected SelectionTreePanel<GuiModelElementWrapper> _taskTree;
    protected SelectionTreePanel<NamedElementGroup> _selectedTree;
    
    protected JButton _addButton;
    protected JButton _addGroupButton;
    protected JButton _addSeparatorBtn;
    protected JButton _removeButton;
    protected JButton _upButton;
    protected JButton _downButton;
    
    protected JSplitPane _splitPane;
    protected JTabbedPane _tabbedPane;
    
    public SpatialGroupingConfigurationPanel(SpatialPlotDisplay plotDisplay) {
        super(new BorderLayout());
        _plotDisplay = plotDisplay;
        _dataModel = plotDisplay.getDataModel();
        _selectedElements = plotDisplay.getCurrentGroupingSelection();
        // Copied, so later edits to _selectedElements do not alter the snapshot that cancel
        // restores.
        _baseSelection = new ArrayList<>(_selectedElements);
    }
    
    /**
     * Must be called once after the constructor. The control is created first because addListeners
     * registers it. Components are built before addComponents lays them out. Returns this for
     * chaining.
     */
    public SpatialGroupingConfigurationPanel init() {
        _control = createControl();
        
        initComponents();
        decorateComponents();
        addListeners();
        addComponents();
        
        return this;
    }
    
    /**
     * Override point so a subclass can supply its own control.
     */
    protected SpatialGroupingConfigurationControl createControl() {
        return new SpatialGroupingConfigurationControl(this);
    }
    
    protected void initComponents() {
        SelectableTreeData resourceData = new SelectableTreeData(_dataModel.getResourceTreeData());
        SelectableTreeData resourceSetData = new SelectableTreeData(_dataModel.getResourceSetTreeData());
        
        _resourceTree = SelectionTreePanel.builder(resourceData, GuiModelElementWrapper.class)
                                          .setSingleSelection(false)
                                          .setSortAlpha(true)
                                          .setFilter(true)
                                          .build();
        _resourceSetTree = SelectionTreePanel.builder(resourceSetData, GuiModelElementWrapper.class)
                                             .setSingleSelection(false)
                                             .setSortAlpha(true)
                                             .setFilter(true)
                                             .build();
        GuiUtil.expandAll(_resourceSetTree.getTree(), false); // Collapse sets
        
        // Every later use of _taskTree is null-checked, so an override of createTaskTree may
        // return null to omit the By Task tab.
        _taskTree = createTaskTree();
        
        // The right-hand tree is fed from _selectedElements, and refreshSelectedTree pushes the
        // list into it again after edits.
        _selectedTreeData = new NamedElementGroupTreeData(_selectedElements);
        _selectedTree = SelectionTreePanel.builder(_selectedTreeData, NamedElementGroup.class)
                                          .setSingleSelection(false)
                                          .setSortAlpha(false)
                                          .setFilter(false)
                                          .setExpandCollapse(false) 
                                          .setSort(false)
                                          .build();
        // The sort action below sorts one block from the minimum to the maximum selected row, so
        // the selection is kept contiguous.
        _selectedTree.getTree().getSelectionModel().setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
        _selectedTree.getTree().addMouseListener(new PopupMenuManager(new SelectedTreePopupMenuHelper()));
        
        _addButton = new JButton("Add");
        _addGroupButton = new JButton("Add Group");
        _addSeparatorBtn = new JButton("Add Separator");
        _removeButton = new JButton("Remove");
        _upButton = new JButton(PlotGuiUtil.UP_ARROW_ICON);
        _downButton = new JButton(PlotGuiUtil.DOWN_ARROW_ICON);
    }
    
    protected SelectionTreePanel<GuiModelElementWrapper> createTaskTree() {
        SelectableTreeData flowData = new SelectableTreeData(_dataModel.getFlowTreeData());
        return SelectionTreePanel.builder(flowData, GuiModelElementWrapper.class)
                                 .setSingleSelection(false)
                                 .setSortAlpha(true)
                                 .setFilter(true)
                                 .build();
    }
    
    protected void decorateComponents() {
        setPreferredSize(new Dimension(640, 480));
    
        _upButton.setPreferredSize(new Dimension(32, 32));
        _downButton.setPreferredSize(new Dimension(32, 32));
    }
    
    protected void addListeners() {
        _addButton.addActionListener(_control);
        _addGroupButton.addActionListener(_control);
        _addSeparatorBtn.addActionListener(_control);
        _removeButton.addActionListener(_control);
        _upButton.addActionListener(_control);
        _downButton.addActionListener(_control);

        // A double-click in any source tree calls the control's add directly rather than going
        // through the Add button.
        AbstractAction action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _control.add();
            }
        };
        _resourceTree.setDoubleClickAction(action);
        _resourceSetTree.setDoubleClickAction(action);
        if (_taskTree != null) {
            _taskTree.setDoubleClickAction(action);
        }
    }
    
    protected void addComponents() {
        _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // A resize weight of 0.5 gives each side half of any extra width when the dialog is
        // resized.
        _splitPane.setDividerLocation(0.5);
        _splitPane.setResizeWeight(0.5);
        
        _splitPane.add(getLeftPanel());
        _splitPane.add(getRightPanel());
        
        add(_splitPane, BorderLayout.CENTER);
    }
    
    protected JComponent getLeftPanel() {
        _tabbedPane = new HighlightedTabbedPane();
        
        _tabbedPane.add("By Resource Type", _resourceTree);
        _tabbedPane.add("By ResourceSet", _resourceSetTree);
        if (_taskTree != null) {
            _tabbedPane.add("By Task", _taskTree);
        }
        
        // Set focus on the tree when tab is selected 
        for (Component c : _tabbedPane.getComponents()) {
            // Every tab added above is a SelectionTreePanel, which is what makes the cast in
            // componentShown hold. The focus request is deferred with invokeLater so it runs after
            // the tab switch has finished.
            c.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    final SelectionTreePanel<?> treePanel = (SelectionTreePanel<?>) e.getComponent();
                    
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            treePanel.getTree().requestFocusInWindow();
                        }
                    });
                }
            });
        }
        
        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(_tabbedPane, BorderLayout.CENTER);
        leftPanel.add(getAddButtonPanel(), BorderLayout.SOUTH);
        
        return leftPanel;
    }
    
    protected JComponent getAddButtonPanel() {
        JPanel gridPanel = new JPanel(new GridLayout(1, 2));
        gridPanel.add(_addButton);
        gridPanel.add(_addGroupButton);
        return gridPanel;
    }
    
    protected JComponent getRightPanel() {
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        
        // Fillers with a large maximum height above and below the arrow buttons keep them
        // vertically centred beside the tree.
        buttonPane.add(new Box.Filler(new Dimension(0, 0), new Dimension(0, 1000), new Dimension(0, 1000)));
        buttonPane.add(_upButton);
        buttonPane.add(Box.createVerticalStrut(5));
        buttonPane.add(_downButton);
        buttonPane.add(new Box.Filler(new Dimension(0, 0), new Dimension(0, 1000), new Dimension(0, 1000)));

        JPanel rightPanel = new JPanel(new BorderLayout());
        rightPanel.add(_selectedTree, BorderLayout.CENTER);
        JPanel southPanel = new JPanel(new GridLayout(1, 2));
        southPanel.add(_addSeparatorBtn);
        southPanel.add(_removeButton);
        rightPanel.add(southPanel, BorderLayout.SOUTH);
        rightPanel.add(buttonPane, BorderLayout.EAST);
        
        return rightPanel;
    }
    
    /**
     * Call after any change to _selectedElements, or after replacing it, so the right-hand tree
     * shows the current list.
     */
    public void refreshSelectedTree() {
        _selectedTreeData.setElements(_selectedElements);
    }

    /**
     * Tab index 0 is resource type, 1 is resource set, and 2 is task when the task tree exists.
     */
    public int getSelectedTab() {
        return _tabbedPane.getSelectedIndex();
    }

    public List<GuiModelElementWrapper> getSelectedResources() {
        return _resourceTree.getSelectedInstances();
    }

    public List<GuiModelElementWrapper> getSelectedResourceSets() {
        return _resourceSetTree.getSelectedInstances();
    }
    
    protected SelectionTreePanel<GuiModelElementWrapper> getResourceSetTree() {
        return _resourceSetTree;
    }

    public List<GuiModelElementWrapper> getSelectedTasks() {
        // With no task tree, an empty list is returned so callers need no null check.
        if (_taskTree == null) { return new ArrayList<>(0); }
        return _taskTree.getSelectedAll();
    }

    public List<NamedElementGroup> getSelectedTreeSelection() {
        return _selectedTree.getSelectedAll();
    }

    public String getDefaultResourceName() {
        // Uses the first selected node's descriptive name, or an empty string when nothing is
        // selected.
        GuiModelElementWrapper el = _resourceTree.getFirstSelection();
        return el != null ? el.getDescriptiveName() : "";
    }
    
    public String getDefaultResourceSetName() {
        GuiModelElementWrapper el = _resourceSetTree.getFirstSelection();
        return el != null ? el.getDescriptiveName() : "";
    }
    
    public String getDefaultTaskName() {
        if (_taskTree == null) { return ""; }
        
        GuiModelElementWrapper el = _taskTree.getFirstSelection();
        return el != null ? el.getDescriptiveName() : "";
    }

    public void setSelectionRow(int i) {
        _selectedTree.getTree().setSelectionRow(i);
    }

    /**
     * JTree may return null or an empty array when nothing is selected; both cases give -1.
     */
    public int getFirstSelectionRow() {
        int[] selRows = _selectedTree.getTree().getSelectionRows();
        if (selRows != null && selRows.length > 0) {
            return selRows[0];
        }
        return -1;
    }

    public int[] getSelectionRows() {
        return _selectedTree.getTree().getSelectionRows();
    }

    public void setSelectionRows(int[] rows) {
        _selectedTree.getTree().setSelectionRows(rows);
    }

    public boolean isSelectedRootVisible() {
        return _selectedTree.getTree().isRootVisible();
    }

    public void clearSelections() {
        _resourceTree.clearSelection();
        _resourceSetTree.clearSelection();
        if (_taskTree != null) { _taskTree.clearSelection(); }
    }
    
    @Override
    public void acceptChanges(AuroraTab plugin, boolean isOkClick, boolean tabIsSelected) {
        if (changesExist()) {
            doAcceptChanges();
        } else if (isOkClick && tabIsSelected) {
            Collection<GuiModelElementWrapper> selection = _control.getSelection();
            if (selection.size() > 0) {
                Window parent = SwingUtilities.windowForComponent(_tabbedPane);
                String question = generateQuestion(selection);
                int result = JOptionPane.showConfirmDialog(parent, question, "Auto-Add Selected Resources?", JOptionPane.YES_NO_OPTION);
                // OK_OPTION and YES_OPTION share the same value in JOptionPane, so this matches
                // the Yes answer.
                if (result == JOptionPane.OK_OPTION) {
                    // doClick fires the button's action listeners before returning, so the control
                    // handles the add before doAcceptChanges builds the page.
                    _addButton.doClick();
                    doAcceptChanges();
                }
            }
        }
    }

    @Override
    public void cancelChanges(AuroraTab plugin) {
        // A fresh copy is used, so later edits cannot alter _baseSelection. The display and the
        // control are then given this same new list so all three refer to one object.
        _selectedElements = new ArrayList<NamedElementGroup>(_baseSelection);
        refreshSelectedTree();
        _plotDisplay.setCurrentGroupingSelection(_selectedElements);
        _control._selectedElements = _selectedElements;
    }
    
    @Override
    public String getConfigurationPanelName() {
        return "Grouping";
    }
    
    protected boolean changesExist() {
        // List.equals compares element by element in order, so reordering alone counts as a
        // change.
        return !_selectedElements.equals(_baseSelection);
    }
    
    /**
     * The page is built from the current list and handed to the display. The snapshot is then
     * advanced, so a second accept without edits finds no changes.
     */
    protected void doAcceptChanges() {
        _plotDisplay.newAssignmentPageCreated(createAssignmentPage());
        _baseSelection = new ArrayList<>(_selectedElements);
    }

    protected AssignmentPage createAssignmentPage() {
        return _plotDisplay.createAssignmentPage(_selectedElements);
    }

    /**
     * The caller checks that selection is non-empty, which iterator().next() requires. One element
     * X gives "resource (X)". Three elements starting with X give "resources (X, etc.)".
     */
    private String generateQuestion(Collection<GuiModelElementWrapper> selection) {
        String format = "<html>You didn't transfer anything to a resource group.<br><br>Would you like to show the selected %s (%s)?</html>";

        boolean singleSelection = selection.size() == 1;
        String formOfResource = singleSelection ? "resource" : "resources"; 
        GuiModelElementWrapper firstEl = selection.iterator().next();
        String elementName = firstEl.getDescriptiveName();
        String elementDesc = elementName;
        
        if (!singleSelection) { elementDesc += ", etc."; }
        
        return String.format(format, formOfResource, elementDesc);
    }

    /**
     * Context menu for the selected tree; it offers a name sort over the selected block.
     */
    private class SelectedTreePopupMenuHelper extends PopupMenuManager.DefaultTreeHelper {
        /**
         * Orders groups by getName.
         */
        private Comparator<NamedElementGroup> _sortByName = Comparator.comparing(NamedElementGroup::getName);
        
        @Override
        public void updateUI(MouseEvent e) {
            ((JTree) e.getSource()).addSelectionPath(new TreePath(_node.getPath()));
        }

        @Override
        protected void addPopupMenuItems(JPopupMenu popupMenu, MouseEvent e) {
            JTree tree = (JTree) e.getSource();
            
            popupMenu.add(new SelectedTreeNodeSortingAction("name", tree, _sortByName));
        }
    }
    
    private class SelectedTreeNodeSortingAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private JTree _tree;
        private Comparator<NamedElementGroup> _comparator;
        
        private SelectedTreeNodeSortingAction(
                String sortType, 
                JTree tree,
                Comparator<NamedElementGroup> comparator) 
        {
            // Produces the menu label, for example "Sort by name".
            super(String.format("Sort by %s", sortType));
            _tree = tree;
            _comparator = comparator;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // The selected row numbers are used directly as indices into _selectedElements. For
            // example, rows 2 to 4 sort subList(2, 5).
            int fromIndex = _tree.getMinSelectionRow();
            int toIndex = _tree.getMaxSelectionRow() + 1; // exclusive
            
            // subList is a view, so sorting it reorders _selectedElements in place. The tree is
            // then refreshed from that list.
            Collections.sort(_selectedElements.subList(fromIndex, toIndex), _comparator);
            refreshSelectedTree();
        }
    }
}
