/*
 * Shows tree data in a scrollable JTree with a toolbar that can hold a type/instance combo box and
 * Filter, Sort and Expand/Collapse buttons, each switched on or off by the Builder. When filter
 * criteria change or the view mode is reset, updateTreeData discards the displayed tree and builds
 * a new GuiTree from the filtered data. When the source model's structure changes, TreeListener
 * gives the existing GuiTree freshly filtered data instead. Either way, expanded paths and the
 * selection are carried across by matching nodes on their element's unique name through findNode.
 * _filterInfo, _filtrationContext and _typeInstanceFilterManager exist only when filtering is on,
 * and the constructor must set _ogmaTree, _filter and _find before initGraphics runs, because that
 * first rebuild reads them.
 */
package com.drarator.aurora.ui.view.trees;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.google.common.primitives.Ints;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.AbstractTreePanelData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.logic.trees.TreePanelData.TypeInstanceFilter;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.comparison.CompoundPropertyComparator;
import com.drarator.aurora.ui.view.comparison.PropertyComparator;
import com.drarator.aurora.ui.view.comparison.SortDefinitionDialog;
import com.drarator.aurora.ui.view.find.FindDialog;
import com.drarator.aurora.ui.view.find.FindStrategy;
import com.drarator.aurora.ui.view.find.TreeFindStrategy;
import com.drarator.aurora.ui.view.query.ActiveFilterInfo;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.ui.view.query.CriteriaChangeListener;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.ui.view.query.QueryFilter;
import com.drarator.aurora.ui.view.query.TreeFilterer;
import com.drarator.aurora.ui.view.query.integrated.FilterDefinitionDialog;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree panel with an embedded filter.
 */
public class TreePanel extends JPanel implements CriteriaChangeListener 
{    
    private static final long serialVersionUID = 70672176409392822L;

    protected static final boolean FILTER = true, SORT = true, EXPAND_COLLAPSE = true;

    /**
     * Replaced by a new GuiTree on every updateTreeData call, so a reference obtained through
     * getTree goes stale after the next rebuild and should be fetched again.
     */
    protected JTree _tree;
    /**
     * Unfiltered source data; it also supplies the south button panel, popup menus, selection
     * callbacks and key handling for whichever tree is currently displayed.
     */
    protected TreePanelData _ogmaTree;
    
    /**
     * Narrows the return type of refreshFilteredData so the result can go straight to GuiTree; the
     * cast throws ClassCastException at runtime if the filtered data is not a TreePanelData.
     */
    protected class ComplexTreeDataFilterer extends ActiveFilterInfo
    {
        @Override
        public TreePanelData refreshFilteredData()
        {
            return (TreePanelData) super.refreshFilteredData();
        }
    }
    
    /**
     * Run on a left double click with _tree as the event source and "mouse select" as the command;
     * while it is null, double clicks do nothing.
     */
    protected Action _doubleClickAction = null;
    /**
     * Stays null when the panel is built without filtering, so callers must go through the
     * null-aware getters.
     */
    protected ComplexTreeDataFilterer _filterInfo;
    protected JScrollPane _scrollPane;
    /**
     * While true, updateTreeData records no expansions, so the rebuilt tree falls back to being
     * fully expanded; callers must set it back to false, or expansion state is never kept again.
     */
    private boolean _loadingNewTree = false;
    /**
     * Created only when filtering is on and the data offers a default TypeInstanceFilter; every
     * public combo-box method therefore checks it for null first.
     */
    private TypeInstanceFilterManager _typeInstanceFilterManager;
    private FiltrationContext _filtrationContext;
    private JToolBar _fnPanel;
    /**
     * Kept as fields because initTree reads them on every rebuild, whereas the sort and
     * expand/collapse flags matter only once, while the toolbar is being built.
     */
    private final boolean _filter, _find;

    
    /**
     * Fluent configuration for a TreePanel; all four features start enabled, and an instance is
     * obtained through builder(treeData).
     */
    public static class Builder
    {
        protected final TreePanelData _ogmaTree;
        protected boolean _sort = true;
        protected boolean _filter = true;
        protected boolean _find = true;
        protected boolean _expandCollapse = true;

        protected Builder(TreePanelData ogmaTree)
        {
            _ogmaTree = ogmaTree;
        }

        public Builder setSort(boolean sort)
        {
            _sort = sort;
            return this;
        }

        public Builder setFilter(boolean filter)
        {
            _filter = filter;
            return this;
        }

        public Builder setFind(boolean find)
        {
            _find = find;
            return this;
        }

        public Builder setExpandCollapse(boolean expandCollapse)
        {
            _expandCollapse = expandCollapse;
            return this;
        }

        /**
         * Arguments follow the constructor's order (filter, sort, find, expandCollapse), not the
         * order the setters are declared in.
         */
        public TreePanel build()
        {
            return new TreePanel(_ogmaTree, _filter, _sort, _find, _expandCollapse);
        }
    }
    
    
    public static Builder builder(TreePanelData treeData)
    {
        return new Builder(treeData);
    }
    
    protected TreePanel(TreePanelData ogmaTree, boolean filter, boolean sort, boolean find, boolean expandCollapse)
    {
        _ogmaTree = ogmaTree;
        _filter = filter;
        _find = find;
        // initGraphics creates _typeInstanceFilterManager when it applies, so the reset
        // subscription below can only be decided after this call.
        initGraphics(filter, sort, find, expandCollapse);
        
        if (_typeInstanceFilterManager != null)
        {
            // On a new or loaded file, puts the combo box back to its recorded default value,
            // reapplies the matching secondary filter and rebuilds the tree; it always reports the
            // message as handled.
            Subscriber resetListener = new Subscriber()
            {
                @Override
                public boolean receiveMsg(AuroraMessage msg)
                {
                    setViewModeHelper(new ViewModeHelper(_typeInstanceFilterManager._defaultValue));
                    return true;
                }
            };
            
            GuiFacade.getDispatcher().subscribeToMessage(FileManager.START_NEW, resetListener);
            GuiFacade.getDispatcher().subscribeToMessage(FileManager.START_LOAD, resetListener);
        }
    }
    
    public TreePanelData getOgmaTreeData()
    {
        return _ogmaTree;
    }
    
    public JToolBar getFnPanel()
    {
        return _fnPanel;
    }
    
    
    /**
     * Ignored silently when the panel has no combo box; choosing the item later runs
     * onItemSelection instead of changing the secondary filter.
     */
    public void addCustomFilterBoxItem(Object item, Runnable onItemSelection)
    {
        if (_typeInstanceFilterManager != null)
            _typeInstanceFilterManager.addCustomFilterBoxItem(item, onItemSelection);
    }
    
    /**
     * The combo box is enabled again by the next updateComboBox call, which setViewModeHelper
     * makes.
     */
    public void disableCustomFilterBox()
    {
        if (_typeInstanceFilterManager != null)
            _typeInstanceFilterManager._comboBox.setEnabled(false);
    }
    
    /**
     * Besides selecting the item, this records it as the value the file new/load reset goes back
     * to.
     */
    public void setCustomFilterBoxSelection(Object item)
    {
        if (_typeInstanceFilterManager != null)
        {
            _typeInstanceFilterManager._comboBox.setSelectedItem(item);
            _typeInstanceFilterManager._defaultValue = item;
        }
    }
    
    /* Initialize graphics */
    private void initGraphics(boolean filter, boolean sort, boolean find, boolean expandCollapse)
    {
        // Steps run in a fixed order: _filterInfo and _scrollPane must exist before
        // updateTreeData, because initTree refreshes filtered data and the result goes into the
        // scroll pane's viewport.
        setLayout(new BorderLayout());
                    
        if (filter)
        {
            _filterInfo = new ComplexTreeDataFilterer();
            _filterInfo.setCurrentFilter(new TreeFilterer(_ogmaTree));
            _filterInfo.addCriteriaChangeListener(this);
            
            // This context is shared by the filter dialog, the sort dialog and the combo box's
            // QueryFilters, which is why TypeInstanceFilterManager is created only after this
            // line.
            _filtrationContext = FiltrationContextFactory.create("QueryFilter");
        }
        
        _scrollPane = new JScrollPane();
        
        updateTreeData();
              
        _scrollPane.setPreferredSize(new Dimension(150, 420));
        add(_scrollPane, BorderLayout.CENTER);
        
        // The data may contribute extra buttons; null means nothing is placed in the south region.
        JComponent buttonPanel = _ogmaTree.getButtonPanel(this);
        if (buttonPanel != null)
        {
            add(buttonPanel, BorderLayout.SOUTH);
        }
         
        _fnPanel = new JToolBar();
        _fnPanel.setFloatable(false);
        _fnPanel.setRollover(true);
        
        if (filter)
        {
            TypeInstanceFilter tiFilter = _ogmaTree.getDefaultTypeInstanceFilter();
            if (tiFilter != null)
            {
                _typeInstanceFilterManager = new TypeInstanceFilterManager();
                
                JComboBox filterBox = _typeInstanceFilterManager.buildComboBox();
                // Capping the maximum size at the preferred size stops the toolbar from stretching
                // the combo box across its full width.
                filterBox.setMaximumSize(filterBox.getPreferredSize());
                filterBox.setToolTipText("Choose a type/instance filter for this tree");
                // Clearing the selection first makes the next selection a real change, so the
                // combo box fires SELECTED and itemStateChanged applies the default filter even
                // when it is the first entry, which a DefaultComboBoxModel already selects on its
                // own.
                filterBox.setSelectedItem(null);
                setCustomFilterBoxSelection(tiFilter);
                _fnPanel.add(filterBox);
            }
            
            JButton filterButton = new JButton(new DefineFilterAction());
            filterButton.setToolTipText("Define filtration criteria for this tree");
            // Uses the minimum size as the preferred size so the filter button stays compact in
            // the toolbar.
            filterButton.setPreferredSize(filterButton.getMinimumSize());
            _fnPanel.add(filterButton);
            
            // The listener watches the unfiltered source model, not the displayed tree, so edits
            // to the source data lead to re-filtering; panels built without filtering never get
            // this listener.
            _ogmaTree.getTreeModel().addTreeModelListener(new TreeListener());
        }
        
        if (sort)
        {
            JButton sortButton = new JButton(new DefineSortAction());
            sortButton.setToolTipText("Define sorting criteria for this tree");
            _fnPanel.add(sortButton);
        }
        
        if (expandCollapse)
        {
            // _expand holds what the next click will do and starts true, so the first click
            // expands everything; the icon, label and tooltip always describe the next action, not
            // the current state.
            JButton expandCollapseBtn = new JButton(GuiUtil.FOLDER_CLOSED_ICON)
            {
                private static final long serialVersionUID = -8111676783981351722L;
                private boolean _expand = true;
                {
                    setAppearance();
                    
                    addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Reads the _tree field at click time, so the button keeps acting on
                            // whichever tree is displayed after any rebuild.
                            GuiUtil.expandAll(_tree, _expand);
                            _expand = !_expand;
                            setAppearance();
                            // The label switches between "Expand" and "Collapse", which changes
                            // the button's width, so the toolbar is laid out again.
                            getParent().invalidate();
                            getParent().validate();
                        }
                    });
                }

                private void setAppearance()
                {
                    setIcon(_expand ? GuiUtil.FOLDER_ICON : GuiUtil.FOLDER_CLOSED_ICON);
                    setText(_expand ? "Expand" : "Collapse");
                    setToolTipText(_expand ? "Expand All" : "Collapse All");
                }
            };
            
            _fnPanel.add(expandCollapseBtn);
        }
         
        add(_fnPanel, BorderLayout.NORTH);            
    }
    
    /**
     * Action to bring up dialog for defining a sort for the tree.
     */
    protected class DefineSortAction extends AbstractAction
    {
        @SuppressWarnings("hiding")
        private static final long serialVersionUID = -2944491765768914285L;
        /**
         * Created lazily on the first click and reused afterwards, so the sort criteria stay in
         * the dialog between openings.
         */
        private SortDefinitionDialog _sortDialog = null;
        private final Dimension DEFAULT_SIZE = new Dimension(280, 240);
       
        public DefineSortAction()
        {
            super("Sort", PlotGuiUtil.SORT_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            showSortDialog();
        }

        /**
         * Places the dialog 10 pixels to the right of the panel, top-aligned, at 280x240; for
         * example, a panel at screen x=100 that is 200 wide puts the dialog at x=310. This runs
         * only when the dialog is created, so later moves of the panel do not move it.
         */
        protected void setDialogBounds()
        {
            Point startPoint = TreePanel.this.getLocationOnScreen();
            startPoint = new Point(startPoint.x+TreePanel.this.getWidth() + 10, startPoint.y);
            _sortDialog.setBounds(startPoint.x, startPoint.y, DEFAULT_SIZE.width, DEFAULT_SIZE.height);
        }

        protected void showSortDialog()
        {
            // Throws ClassCastException if the data is not an AbstractTreePanelData, which the
            // sort feature requires.
            AbstractTreePanelData treeData = (AbstractTreePanelData)_ogmaTree;

            if (_sortDialog == null)
            {
                _sortDialog = new SortDefinitionDialog(treeData.getLookupTypes(), _filtrationContext);
                _sortDialog.pack();
                setDialogBounds();
            }
            
            _sortDialog.setVisible(true);
            // The comparator is read as soon as setVisible returns and is applied whatever its
            // state at that moment, so the data is resorted even when the user changed nothing.
            treeData.setComparator(_sortDialog.getComparator());
        }
    }
        
    /**
     * Action to bring up dialog for defining a filter for the tree.
     */
    protected class DefineFilterAction extends AbstractAction
    {
        @SuppressWarnings("hiding")
        private static final long serialVersionUID = -5027419635520184486L;

        public DefineFilterAction()
        {
            super("Filter", BoeingGuiUtil.FILTER_ICON);
        }
        
        /**
         * The dialog starts 10 pixels right of the panel, stretches to GuiUtil.getSubWindowMax().x
         * and matches the panel's height; for example, a panel at x=100 that is 200 wide with a
         * limit of 1200 gives x=310 and width 890. getLocationOnScreen requires the panel to be
         * showing.
         */
        protected void setDialogBounds(FilterDefinitionDialog defDialog)
        {
            Point startPoint = TreePanel.this.getLocationOnScreen();
            startPoint = new Point(startPoint.x + TreePanel.this.getWidth() + 10, startPoint.y);
            Point endPoint = GuiUtil.getSubWindowMax();
            defDialog.setBounds(startPoint.x, startPoint.y, endPoint.x - startPoint.x, TreePanel.this.getHeight());
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Unlike the sort dialog, a new filter dialog is created on every click and receives
            // the same _filterInfo and _filtrationContext.
            Window window = SwingUtilities.getWindowAncestor(TreePanel.this);
            final FilterDefinitionDialog defDialog = new FilterDefinitionDialog(window, 
                    "Filter Definitions", _filterInfo, _filtrationContext, 
                    false);
            setDialogBounds(defDialog);
            _filterInfo.refreshFilteredData();
            defDialog.setVisible(true);
        }
    }
    
    /**
     * Any change to the criteria discards the displayed tree and rebuilds it from newly filtered
     * data.
     */
    @Override
    public void criteriaChanged() 
    {
        updateTreeData();    
    }

    /**
     * A replaced coordinator is handled the same way as a changed one: the tree is rebuilt.
     */
    @Override
    public void criteriaReplaced(CriteriaCoordinator newCriteria) 
    {
        updateTreeData();
        
    }

    /**
     * A renamed filter set does not change which nodes are shown, so nothing happens here.
     */
    @Override
    public void filterSetNameChanged() 
    {
    }
    
    /**
     * Listens to the source model and keeps the displayed tree in step with it. _addedNodes passes
     * inserted children from treeNodesInserted to the following treeStructureChanged, so that
     * order of events is what lets new elements be revealed or reported.
     */
    protected class TreeListener implements TreeModelListener
    {
        private Object[] _addedNodes;

        @Override
        public void treeNodesChanged(TreeModelEvent e) 
        {
            _tree.repaint();
            
            repaintAffectedNodes(e);
        }
        
        /**
         * The event's nodes belong to the source model, while the displayed tree may hold other
         * node objects, so each changed element is matched by unique name through findNode. Only
         * nodes found this way are passed to nodeChanged.
         */
        private void repaintAffectedNodes(TreeModelEvent e)
        {
            Object[] children = e.getChildren();
            // Children are null when the event concerns the root; nodeChanged is available only on
            // DefaultTreeModel, so other models get just the full repaint.
            if (children == null || !(_tree.getModel() instanceof DefaultTreeModel))
                return;
            DefaultTreeModel treeModel = (DefaultTreeModel)_tree.getModel();
            for (Object child : children)
            {
                if (!(child instanceof DefaultMutableTreeNode))
                {
                    continue;
                }
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)child;
                if (childNode.getUserObject() instanceof GuiModelElementWrapper)
                {
                    GuiModelElementWrapper gmEl = (GuiModelElementWrapper)childNode.getUserObject();
                    childNode = findNode(gmEl.getUniqueName());
                    if (childNode != null)
                    {
                        treeModel.nodeChanged(childNode);
                    }
                }
            }
        }
        
        @Override
        public void treeNodesInserted(TreeModelEvent e) 
        {
            _addedNodes = e.getChildren();
        }
        
        @Override
        public void treeNodesRemoved(TreeModelEvent e) 
        {
            // A removal between an insert and a structure change cancels the pending check for
            // added nodes.
            _addedNodes = null;
        }
        
        @Override
        public void treeStructureChanged(TreeModelEvent e) 
        {
            TreePath selPath = _tree.getSelectionPath();
            Identifier selectedId = null;
            if (selPath != null)
            {
                DefaultMutableTreeNode ogmaSelectedNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
                // Assumes every selected node is a DefaultMutableTreeNode wrapping a
                // GuiModelElementWrapper; any other node type fails the cast.
                selectedId = ((GuiModelElementWrapper)ogmaSelectedNode.getUserObject()).getUniqueName();
            }
            
            // Expansions must be recorded before the tree gets its new data, because the old paths
            // can no longer be read afterwards. The same GuiTree instance is kept here, so its
            // listeners and selection mode persist, unlike in updateTreeData.
            TreeExpansionStateMaintainer tesm = new TreeExpansionStateMaintainer();
            tesm.trackExpansions();
            
            ((GuiTree)_tree).setTreeData(_filterInfo.refreshFilteredData());
            tesm.reinstateExpansions();
            
            // The selection is restored by id rather than by path, so it follows the element to
            // its new position, or disappears if the element is now filtered out.
            if (selectedId != null)
            {
                DefaultMutableTreeNode filterSelectedNode = findNode(selectedId);
                if (filterSelectedNode != null)
                {
                    TreePath newSelPath = new TreePath(filterSelectedNode.getPath());
                    _tree.scrollPathToVisible(newSelPath);
                    _tree.setSelectionPath(newSelPath);
                }
            }
            
            // An inserted element that findNode cannot locate is hidden by the current filter, and
            // its descriptive name is collected for a warning. A located one gets its parent
            // expanded so that it becomes visible.
            if (_addedNodes != null)
            {
                // Handle addition of new elements:
                List<String> missing = new ArrayList<String>();
                for (Object added : _addedNodes)
                {
                    if (!(added instanceof DefaultMutableTreeNode))
                        continue;
                    DefaultMutableTreeNode addedNode = (DefaultMutableTreeNode)added;
                    if (!(addedNode.getUserObject() instanceof GuiModelElementWrapper))
                        continue;
                    
                    GuiModelElementWrapper element = (GuiModelElementWrapper)addedNode.getUserObject();
                    Identifier addedId = element.getUniqueName();
                    DefaultMutableTreeNode newNode = findNode(addedId);
                    if (newNode != null)
                    { 
                        // ensure a newly added element is visible
                        TreePath expansionPath = new TreePath(((DefaultMutableTreeNode)newNode.getParent()).getPath());
                        _tree.expandPath(expansionPath);
                    }
                    else
                        missing.add(element.getDescriptiveName());
                }
                
                if (missing.size() > 0)
                    notifyUserOfMissingTreeNodes(missing);
            }
            
            // Cleared so that a later structure change with no insert before it does not recheck
            // old nodes.
            _addedNodes = null;
             // auto expanding Tree
            if (RoleManager.getInstance().isAuroraViewer())
            {
                // The Aurora viewer role always sees the whole tree expanded, but only when the
                // root has grandchildren (depth 2 or more); a shallower tree has nothing below the
                // first level to open.
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) _tree.getModel().getRoot();
                if (root.getDepth() >= 2) 
                {
                    TreePath path = new TreePath(root.getPath());
                    GuiUtil.expandAll(_tree, path, true);
                }
            }
        }
    }
    
    /**
     * Stops warnings from piling up: showConfirmDialog is modal and keeps events flowing, so
     * further queued warnings can run while one is open and are dropped by this flag. It is read
     * and written only inside invokeLater, on the event thread.
     */
    boolean _isShowingFilteredTreeNotification = false;
    
    private void notifyUserOfMissingTreeNodes(final List<String> missing)
    {
        SwingUtilities.invokeLater(() -> 
        {
            if (_isShowingFilteredTreeNotification)
            {
                return;
            }
    
            _isShowingFilteredTreeNotification = true;
            Window window = SwingUtilities.getWindowAncestor(_tree);
            StringBuilder sb = new StringBuilder();
            sb.append("<html>You successfully added the following elements that are<br>currently filtered from the tree:<br><br>");
            // Names are joined with ", ", so missing elements "A" and "B" read "A, B"; the
            // dialog's OK/Cancel result is ignored.
            sb.append(Joiner.on(", ").join(missing));
            sb.append("</html>");
            String message = sb.toString();
            JOptionPane.showConfirmDialog(window, message, "Warning", JOptionPane.OK_CANCEL_OPTION);
            _isShowingFilteredTreeNotification = false;
        });
    }
    
    /**
     * Delegates to GuiTree's own lookup when possible. Otherwise it scans every node in postorder,
     * children before their parent, and returns the first whose unique name equals id, or null.
     * The scan costs one pass per call and assumes every user object is a GuiModelElementWrapper.
     */
    public DefaultMutableTreeNode findNode(Identifier id)
    {
        if (_tree instanceof GuiTree)
        {
            return (DefaultMutableTreeNode)((GuiTree)_tree).findNode(id);
        }
        else
        {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)_tree.getModel().getRoot();
            // Linear search over all nodes of the tree.
            for (Enumeration<?>e = root.postorderEnumeration();e.hasMoreElements();)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
                GuiModelElementWrapper el = (GuiModelElementWrapper)node.getUserObject();
                if (el.getUniqueName().equals(id))
                    return node;
            }
            
            return null;
        }
    }
    
    public FilterInfo getFilterInfo() 
    {
        return _filterInfo;
    }
    
    public FiltrationContext getFiltrationContext()
    {
        return _filtrationContext;
    }
    
    public CriteriaCoordinator getCriteriaCoordinator()
    {
        // Returns null for a panel built without filtering, instead of failing.
        return (_filterInfo == null) ? null : _filterInfo.getCriteriaCoordinator();
    }
    
    /**
     * Requires a panel built with filtering, since _filterInfo is dereferenced. After installing
     * the new filterer, it reapplies the view mode that the GUI data model holds for this panel,
     * which also rebuilds the tree even when no helper is found.
     */
    public void setCriteriaCoordinator(CriteriaCoordinator coord)
    {
        _filterInfo.setCurrentFilter(new TreeFilterer(_ogmaTree, coord));
        ViewModeHelper viewModeHelper = GuiFacade.getGuiDataModel().getViewModeHelper(this);
        setViewModeHelper(viewModeHelper);
    }
    
    /**
     * A non-null helper requires the type/instance combo box. The secondary filter is set before
     * the combo box is updated; with selection response enabled, the combo box would set it again
     * and call filtersChanged. The tree is rebuilt in every case.
     */
    protected void setViewModeHelper(ViewModeHelper viewModeHelper)
    {
        if (viewModeHelper != null)
        {
            // Selections that are neither TYPES nor INSTANCES, including custom items, give a null
            // secondary filter.
            BasicFilter secFilter = _typeInstanceFilterManager.getSecondaryFilter(viewModeHelper._typeInstanceFilter);
            _filterInfo.getCriteriaCoordinator().setSecondaryFilter(secFilter);
            
            _typeInstanceFilterManager.updateComboBox(viewModeHelper);
        }
        
        updateTreeData();
    }
    
    /**
     * On the first call _tree is null, so nothing is tracked and the new tree is fully expanded.
     * Later calls record the expanded paths, discard the old tree, build a new one and map those
     * paths onto it.
     */
    public void updateTreeData()
    {
        TreeExpansionStateMaintainer tesm = new TreeExpansionStateMaintainer();
        
        if (_tree != null)
        {
            if (!_loadingNewTree)
                tesm.trackExpansions();

            // When something is selected, clearing it makes the old tree's selection listener tell
            // the data that nothing is selected before the tree is discarded.
            _tree.clearSelection();
            
            _scrollPane.remove(_tree);
            // The old tree is unregistered so that ToolTipManager stops tracking a component that
            // is leaving the view.
            ToolTipManager.sharedInstance().unregisterComponent(_tree);
        }

        initTree();
        
        // The test is on how many paths were recorded, not how many still resolve. For example, if
        // 3 were recorded and none exist in the filtered tree, nothing is expanded and expandAll
        // is skipped.
        if (tesm._expandedPaths.size() > 0)
        {
            tesm.reinstateExpansions();
        }
        else
        {
            GuiUtil.expandAll(_tree);
        }
        
        // The new tree only appears once it is set as the viewport view, followed by the layout
        // pass and repaint below.
        _scrollPane.setViewportView(_tree);
           
        _scrollPane.invalidate();
        _scrollPane.validate();
        
        _scrollPane.repaint();
    }
    
    @SuppressWarnings("unused")
    protected CompoundPropertyComparator createTestComparator()
    {
        ArrayList<PropertyComparator> comparators = new ArrayList<PropertyComparator>();
        comparators.add(new PropertyComparator("start date", true));
        comparators.add(new PropertyComparator("end date", true));
        
        CompoundPropertyComparator compoundComparator = new CompoundPropertyComparator(comparators);
        return compoundComparator;
    }
    
    /**
     * Builds the displayed JTree and attaches its handlers; this runs on every rebuild, so each
     * new tree gets fresh listeners and a fresh find action.
     */
    private void initTree()
    {
        TreePanelData displayData = _ogmaTree;
        if (_filter)
            displayData = _filterInfo.refreshFilteredData();
        
        // The previous tree's selection mode carries over; the first tree defaults to
        // discontiguous selection. _tree still refers to the old tree until the assignment below.
        int oldMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;
        if (_tree != null)
        {
            oldMode = _tree.getSelectionModel().getSelectionMode();
        }
        
        _tree = new GuiTree(displayData);
        
        _tree.getSelectionModel().setSelectionMode(oldMode);
        
        ToolTipManager.sharedInstance().registerComponent(_tree);
        
        if (_find)
        {
            // Bound in the tree's default input map, so Ctrl+F opens the find dialog only while
            // the tree has focus.
            _tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK), "find");
            _tree.getActionMap().put("find", new TreePanelFindAction());
        }
        
        // The popup trigger is checked on press, release and click, because platforms differ in
        // which mouse event reports isPopupTrigger.
        _tree.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent ev)
            {
                tryShowPopup(ev);
            }

            @Override
            public void mouseReleased(MouseEvent ev)
            {
                tryShowPopup(ev);
            }

            @Override
            public void mouseClicked(MouseEvent ev)
            {
                if (tryShowPopup(ev))
                    return; 

                if (ev.getButton() == MouseEvent.BUTTON1 && ev.getClickCount() == 2)
                {
                    if (_doubleClickAction != null)
                        _doubleClickAction.actionPerformed(new ActionEvent(_tree,
                                ActionEvent.ACTION_PERFORMED, "mouse select"));
                }
                else
                {
                    // A single click (including the first click of a double click) on empty space
                    // below the rows clears the selection.
                    int clickedRow = _tree.getRowForLocation(ev.getX(), ev.getY());
                    if (clickedRow == -1)
                        _tree.clearSelection();
                }
            }

            // Returns true only when a popup menu was shown, which keeps mouseClicked from also
            // treating the event as a double-click or a clearing click.
            private boolean tryShowPopup(MouseEvent ev)
            {
                if (!ev.isPopupTrigger())
                    return false;
                int clickedRow = _tree.getRowForLocation(ev.getX(), ev.getY());
                JPopupMenu menu = null;
                
                // Empty space gets a menu only when the root has grandchildren; otherwise menu
                // stays null and no popup appears.
                if (clickedRow == -1)
                {
                    // A right click on the "white space" shows a menu
                    // independent of any node.
                    DefaultMutableTreeNode root = (DefaultMutableTreeNode)_tree.getModel().getRoot();
                    if (root.getDepth() >= 2)
                    {
                        menu = new JPopupMenu();
                        TreePath path = new TreePath(root.getPath());
                        menu.add(new ExpandFullyAction("Expand Full Tree", path));
                        menu.add(new CollapseFullyAction("Collapse Full Tree", path));
                    }
                }
                else
                {
                    // A right click on a row outside the selection replaces the selection with
                    // that row, while one inside a multi-selection keeps it, so the menu acts on
                    // everything selected.
                    if (shouldUpdateSelection(clickedRow))
                    {
                        TreePath newPath = _tree.getPathForLocation(ev.getX(), ev.getY());
                        _tree.setSelectionPath(newPath);
                    }
                            
                    TreePath[] selectionPaths = _tree.getSelectionPaths();
                    menu = _ogmaTree.getPopupMenu(selectionPaths);
                    if (menu == null)
                        menu = new JPopupMenu();
                    maybeAddCollapseAndExpandMenuItems(menu, selectionPaths);
                }

                if (menu == null)
                    return false;

                menu.show(ev.getComponent(), ev.getX(), ev.getY());
                return true;
            }

            // For example, with rows {2, 5} selected, clicking row 5 returns false and keeps both,
            // while clicking row 3 returns true; with no selection, getSelectionRows is null and
            // the answer is true.
            private boolean shouldUpdateSelection(int clickedRow)
            {
                int[] selRows = _tree.getSelectionRows();
                if (selRows == null)
                    return true;
                
                List<Integer> selectedRows = Ints.asList(selRows);
                return !selectedRows.contains(Integer.valueOf(clickedRow));
            }
        });
        
        _tree.addTreeSelectionListener(new TreeSelectionListener()
        {
            @Override
            public void valueChanged(TreeSelectionEvent e)
            {
                // A cleared selection arrives as null paths and is passed on as an empty array, so
                // dataSelected never receives null paths.
                JTree tree = (JTree)e.getSource();
                TreePath[] selectionPaths = tree.getSelectionPaths();
                if (selectionPaths == null)
                    selectionPaths = new TreePath[0];
                _ogmaTree.dataSelected(selectionPaths, null);
            }
        });
        
        _tree.addKeyListener(new KeyListener() 
        {
            @Override
            public void keyTyped(KeyEvent e) {}
            
            @Override
            public void keyReleased(KeyEvent e) {}
            
            @Override
            public void keyPressed(KeyEvent e) 
            {
                // Each key press goes to the data; typed and released events are ignored.
                _ogmaTree.handleKeyPress(e);
            }
        });
    }

    public JTree getTree()
    {
        return _tree;
    }
    
    /**
     * Set true before a full reload so that old expansion state is not mapped onto the new data;
     * it must be reset afterwards.
     */
    public void setLoadingNewTree(boolean b)
    {
        _loadingNewTree = b;
    }
    

    /**
     * Adds expand/collapse entries only when exactly one path is selected: whole-tree entries when
     * the root has depth 2 or more, and section entries when the selected node has children. At
     * most one separator precedes them. For example, a menu of 3 items, a root of depth 3 and a
     * selected node with children gives a separator, the two Full Tree entries, then the two
     * Section entries.
     */
    private void maybeAddCollapseAndExpandMenuItems(JPopupMenu menu, TreePath[] selPaths)
    {
        if (menu == null)
        {
            return;
        }
        
        if (selPaths == null || selPaths.length != 1)
        {
            return;
        }
        
        TreePath selPath = selPaths[0];
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) node.getRoot();
        boolean addedMenus = false;
  
        if (root.getDepth() >= 2) 
        {
            if (menu.getComponentCount() > 0)
            {
                menu.addSeparator();
            }
            TreePath path = new TreePath(root.getPath());
            menu.add(new ExpandFullyAction("Expand Full Tree", path));
            menu.add(new CollapseFullyAction("Collapse Full Tree", path));
            addedMenus = true;
        }
        
        if (node.getChildCount() > 0) 
        {
            if (!addedMenus && menu.getComponentCount() > 0)
            {
                menu.addSeparator();
            }

            menu.add(new ExpandFullyAction("Expand Section", selPath));
            menu.add(new CollapseFullyAction("Collapse Section", selPath));
        }
    }
    
    /**
     * A new dialog is created only when none is visible; because each rebuild creates a new
     * action, this check covers only dialogs opened from the same tree instance.
     */
    public class TreePanelFindAction extends AbstractAction
    {
        private static final long serialVersionUID = 9038530278958780711L;
        private FindDialog _findDialog = null;
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The find strategy captures the current _tree, so a dialog opened before a rebuild
            // keeps searching the old tree.
            if (_findDialog == null || !_findDialog.isVisible())
            {
                Window window = SwingUtilities.getWindowAncestor(TreePanel.this);
                FindStrategy findStrategy = new TreeFindStrategy(_tree);
                _findDialog = new FindDialog(window, findStrategy, _ogmaTree.getTitle());
                _findDialog.setVisible(true);
            }
        }
    }
    
    /**
     * Records expanded paths of the current tree and later rebuilds them on the new tree, node by
     * node, from element unique names. trackExpansions must run before _tree changes and
     * reinstateExpansions after.
     */
    private class TreeExpansionStateMaintainer
    {
        private final List<TreePath> _expandedPaths = new ArrayList<TreePath>();

        private void trackExpansions()
        {
            DefaultMutableTreeNode root =  (DefaultMutableTreeNode) _tree.getModel().getRoot();
            TreePath rootPath = new TreePath(root);
            // JTree returns null here when the root path is not expanded, leaving the list empty.
            Enumeration<TreePath> pathEnum = _tree.getExpandedDescendants(rootPath);
            if (pathEnum != null)
            {
                _expandedPaths.addAll(Collections.list(pathEnum));
            }
        }

        /**
         * expandPath also expands any collapsed ancestors of the path.
         */
        private void reinstateExpansions()
        {
            for (TreePath treePath : convertPaths())
            {
                _tree.expandPath(treePath);
            }
        }

        private List<TreePath> convertPaths()
        {
            List<TreePath> newList = new ArrayList<TreePath>();
            for (TreePath treePath : _expandedPaths)
            {
                TreePath newPath = convertPath(treePath);
                if (newPath != null)
                {
                    newList.add(newPath);
                }
            }
            return newList;
        }

        /**
         * Conversion is all-or-nothing. For a recorded path root→A→B, if B is now filtered out,
         * the whole path is dropped, and A stays collapsed unless its own path was also recorded.
         * A node with no wrapper, which includes the root, also drops the path.
         */
        private TreePath convertPath(TreePath treePath)
        {
            int objCount = treePath.getPathCount();
            if (objCount == 0)
            {
                return null;
            }

            Object[] newPath = new Object[objCount];

            int count = 0;
            for (Object pathObj : treePath.getPath())
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) pathObj;
                GuiModelElementWrapper gmElement = (GuiModelElementWrapper) node.getUserObject();
                if (gmElement == null)
                {
                    return null;
                }

                Identifier elementId = gmElement.getUniqueName();
                DefaultMutableTreeNode newNode = findNode(elementId);
                if (newNode == null)
                {
                    return null;
                }

                newPath[count++] = newNode;
            }

            return new TreePath(newPath);
        }
    }
    
    /**
     * The path is fixed when the menu is built, but the action expands it on whatever _tree holds
     * when chosen.
     */
    private class ExpandFullyAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        private final TreePath _path;
        
        private ExpandFullyAction(String name, TreePath path)
        {
            super(name);
            _path = path;
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            GuiUtil.expandAll(_tree, _path, true);
        }
    }
    
    private class CollapseFullyAction  extends AbstractAction
    {
        private static final long serialVersionUID = 1L;  
        private final TreePath _path;
        
        private CollapseFullyAction(String name, TreePath path)
        {
            super(name);
            _path = path;
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            GuiUtil.expandAll(_tree, _path, false);
        }
    }
    
    /**
     * Carries the type/instance filter to apply and the item to select in the combo box.
     * _disableSelectionResponse defaults to true, so setting the selection programmatically does
     * not trigger a second round of filtering.
     */
    public static class ViewModeHelper
    {
        TypeInstanceFilter _typeInstanceFilter;
        Object _viewModeSelection;
        boolean _disableSelectionResponse = true;
        
        /**
         * A TypeInstanceFilter sets both fields. Any other object, such as a custom combo item,
         * sets only the selection, which leaves _typeInstanceFilter null and so gives no secondary
         * filter.
         */
        public ViewModeHelper(Object mode)
        {
            if( mode instanceof TypeInstanceFilter){
                _typeInstanceFilter = (TypeInstanceFilter) mode;
                _viewModeSelection = mode;
            }else{
                _viewModeSelection = mode;
            }
        }
        
        public ViewModeHelper(TypeInstanceFilter typeInstanceFilter)
        {
            _typeInstanceFilter = typeInstanceFilter;
            _viewModeSelection = typeInstanceFilter;
        }
        
        public ViewModeHelper(TypeInstanceFilter typeInstanceFilter, Object viewModeSelection, 
                boolean disableSelectionResponse)
        {
            _typeInstanceFilter = typeInstanceFilter;
            _viewModeSelection = viewModeSelection;
            _disableSelectionResponse = disableSelectionResponse;
        }
    }
    
    /**
     * Owns the type/instance combo box and reacts to user choices in it. Enum entries set the
     * coordinator's secondary filter and signal a filter change, while custom entries run their
     * registered Runnable.
     */
    private class TypeInstanceFilterManager implements ItemListener
    {
        private final QueryFilter _showTypesFilter;
        private final QueryFilter _showInstancesFilter;
        private JComboBox _comboBox;
        /**
         * Set only for the duration of updateComboBox, so programmatic selections can be kept from
         * re-filtering.
         */
        private boolean _ignoreSelections = false;
        private Map<Object, Runnable> _customFilterBoxItems = Maps.newHashMap();
        /**
         * The value the file new/load reset returns to; it is assigned by
         * setCustomFilterBoxSelection.
         */
        private Object _defaultValue;
        
        /**
         * Two prebuilt filters on the Boolean "isInstance" property, equal to false for types and
         * true for instances. They capture _filtrationContext, so this constructor must run after
         * that context is created.
         */
        private TypeInstanceFilterManager()
        {
            ElementProperty elPropTypes = new ElementProperty("isInstance", "Boolean", false, Boolean.FALSE);
            _showTypesFilter = new QueryFilter("isInstance", elPropTypes, "EQUALS", _filtrationContext);
            
            ElementProperty elPropInstances = new ElementProperty("isInstance", "Boolean", false, Boolean.TRUE);
            _showInstancesFilter = new QueryFilter("isInstance", elPropInstances, "EQUALS", _filtrationContext);
        }
        
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // JComboBox fires DESELECTED for the old item as well, so only SELECTED events are
            // acted on, once per change.
            if (_ignoreSelections || e.getStateChange() != ItemEvent.SELECTED)
                return;
            
            Object selection = ((JComboBox)e.getSource()).getSelectedItem();
            if (_customFilterBoxItems.containsKey(selection))
            {
                _customFilterBoxItems.get(selection).run();
            }
            else
            {
                // Any entry that is not a registered custom item must be a TypeInstanceFilter, or
                // this cast fails.
                TypeInstanceFilter tiFilter = (TypeInstanceFilter)selection;
                _filterInfo.getCriteriaCoordinator().setSecondaryFilter(getSecondaryFilter(tiFilter));
                _filterInfo.filtersChanged();
            }
        }
        
        @SuppressWarnings("unchecked")
        public JComboBox buildComboBox()
        {
            DefaultComboBoxModel boxModel = new DefaultComboBoxModel();
            // One entry per enum constant, in declaration order; custom items are appended after
            // these.
            for (TypeInstanceFilter tiFilter : TypeInstanceFilter.values())
            {
                boxModel.addElement(tiFilter);
            }
            _comboBox = new JComboBox(boxModel);
            _comboBox.addItemListener(this);
            return _comboBox;
        }

        public void updateComboBox(ViewModeHelper tiFilter)
        {
            _comboBox.setEnabled(true);
            // Item events fire synchronously inside setSelectedItem, so setting the flag before it
            // and clearing it after it covers exactly this change.
            _ignoreSelections = tiFilter._disableSelectionResponse;
            _comboBox.setSelectedItem(tiFilter._viewModeSelection);
            _ignoreSelections = false;
        }
        
        public void addCustomFilterBoxItem(Object item, Runnable onItemSelection)
        {
            ((DefaultComboBoxModel)_comboBox.getModel()).addElement(item);
            // Adding an item equal to an existing one puts a second entry in the list but replaces
            // the Runnable in the map.
            _customFilterBoxItems.put(item, onItemSelection);
        }
        
        /**
         * The enum comparison is by identity; any other value, or null, gives null, meaning no
         * secondary filter.
         */
        private BasicFilter getSecondaryFilter(TypeInstanceFilter tiFilter)
        {
            if (TypeInstanceFilter.TYPES.equals(tiFilter))
                return _showTypesFilter;
            else if (TypeInstanceFilter.INSTANCES.equals(tiFilter))
                return _showInstancesFilter;
            else
                return null;
        }
    }
}
