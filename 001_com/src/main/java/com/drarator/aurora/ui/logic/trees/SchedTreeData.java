/*
 * Keeps a scheduling tree of DefaultMutableTreeNodes whose user objects are
 * GuiModelElementWrappers, and builds the labels, tooltips and context menu that a tree panel
 * shows for one element type. Elements are added through insert, removeAll and reset, which also
 * call the inherited rememberNode and forget methods so that bookkeeping follows the tree. The
 * nested TreeModel listens for compound edits once attachListeners has been called. While an edit
 * runs, it holds back tree events. When the edit ends, it either replays the events or reloads the
 * whole tree. cleanUp should be paired with attachListeners to unregister the model.
 */
package com.drarator.aurora.ui.logic.trees;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.ContextMenuFactory;
import com.drarator.aurora.ui.view.menu.DefaultContextMenuBuilder;
import com.drarator.aurora.util.datachange.CompoundEditListener;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree panel data built around a tree of {@link DefaultMutableTreeNode}s,
 * implementing {@link TreePanelData}.
 */
@SuppressWarnings("serial")
public abstract class SchedTreeData extends AbstractTreePanelData {

    /**
     * Created once in the constructor around the given root; insert and reset swap its root with
     * setRoot rather than replacing the model, so listeners registered on it stay attached.
     */
    protected TreeModel _treeModel;

    /**
     * Passed to the DefaultContextMenuBuilder when the context menu factory is first built.
     */
    protected SchedulingGuiDataModel _dataModel;

    protected String _title;

    /** Element type of the tree's elements ("activity", "resource" ...); set by the subclasses. */
    protected String _primElType;

    /** N.B.: Default is an empty list, to prevent NullPointer problems. */
    protected ImmutableList<? extends GuiModelElementWrapper> _selectedElements = ImmutableList.of();

    @Override
    public SchedTreeData createNewInstance() {
        return null;
    }

    /***************************************************************************
     * Constructors
     **************************************************************************/

    public SchedTreeData(String title, SchedulingGuiDataModel dataModel, DefaultMutableTreeNode root) {
        _title = title;
        _dataModel = dataModel;
        // The root must hold a GuiModelElementWrapper, because insert compares against it and
        // reset casts it.
        _treeModel = new TreeModel(root);

    }

    /***************************************************************************
     * TreePanel Interface Implementation
     **************************************************************************/

    @Override
    public TreeModel getTreeModel() {
        return _treeModel;
    }

    @Override
    public String getTitle() {
        // The text comes from the terminology manager for _primElType, so a subclass must set that
        // field before the title is asked for.
        return GuiFacade.getTerminologyManager()
                .getTranslatedTypeName(_primElType, true);
    }

    public String getPrimaryElName() {
        return GuiFacade.getTerminologyManager()
                .getTranslatedTypeName(_primElType);
    }

    public String getPrimaryElNameToLower() {
        String elName = getPrimaryElName();
        return elName.toLowerCase();
    }

    public String getNewButtonString() {
        // For example, a primary name of "Activity" gives "New Activity Type" when
        // showTypeSpecification is true, and "New Activity" when a subclass overrides it to false.
        return new StringBuilder("New ")
                .append(getPrimaryElName())
                .append(showTypeSpecification()
                        ? " Type"
                        : "")
                .toString();
    }

    /**
     * This affects only the new-button label. The tooltip checks hasTypes, so the two can be
     * overridden separately.
     */
    protected boolean showTypeSpecification() {
        return true;
    }

    public String getCopyButtonString() {
        return new StringBuilder("Copy ").append(getPrimaryElName())
                .toString();
    }

    public String getDeleteButtonString() {
        return new StringBuilder("Delete ").append(getPrimaryElName())
                .toString();
    }

    public String getNewButtonTooltip() {
        String tooltip = new StringBuilder("Create a new ")
                .append(getPrimaryElNameToLower())
                .toString();
        // With a lower-cased name of "activity", this gives "Create a new activity type", or
        // "Create a new activity" if hasTypes is overridden to return false.
        if (hasTypes()) {
            tooltip = new StringBuilder(tooltip).append(" type")
                    .toString();
        }
        return tooltip;

    }

    public String getInstanceButtonTooltip() {
        String tooltip = new StringBuilder("Create a new instance of the selected ").append(getPrimaryElNameToLower())
                .append(

                        " type").toString();
        return tooltip;
    }

    public String getCopyButtonTooltip() {
        String tooltip = new StringBuilder("Copy the selected ").append(getPrimaryElNameToLower())
                .toString();
        return tooltip;
    }

    public String getDeleteButtonTooltip() {
        String tooltip = new StringBuilder("Delete the selected ").append(getPrimaryElNameToLower())
                .toString();
        return tooltip;
    }

    public boolean hasTypes() {
        return true;
    }

    @Override
    public abstract Collection<String> getLookupTypes();

    private ContextMenuFactory _contextMenuFactory;

    public ContextMenuFactory getContextMenuFactory() {
        // Built lazily on the first call and cached. Later calls reuse the same factory, so a
        // domain builder installed after that first call is not picked up.
        if (_contextMenuFactory == null) {
            ContextMenuBuilder defaultBuilder = new DefaultContextMenuBuilder(_dataModel);
            ContextMenuBuilder domainBuilder = GuiFacade.getGui()
                    .getDomainContextMenuBuilder();

            _contextMenuFactory = new ContextMenuFactory(defaultBuilder, domainBuilder);
        }
        return _contextMenuFactory;
    }

    @SuppressWarnings({
            "rawtypes",
            "unchecked" })
    @Override
    public final JPopupMenu getPopupMenu(TreePath[] selPaths) {
        // A null selection yields no menu at all. An empty array still produces a menu built from
        // an empty element list.
        if (selPaths == null) {
            return null;
        }

        // Get the list of selected elements to display in the menu.
        List<GuiModelElementWrapper> els = Lists.newArrayList();
        // Elements are collected in the order of the selected paths. getElementForNode lets
        // subclasses map a node to an element other than its user object.
        for (TreePath selPath : selPaths) {

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
            GuiModelElementWrapper el = getElementForNode(node);
            els.add(el);
        }

        return getContextMenuFactory().createPopupMenu(els, new SchedTreePopupMenuContext(this));
    }

    protected GuiModelElementWrapper getElementForNode(DefaultMutableTreeNode node) {
        return (GuiModelElementWrapper) node.getUserObject();
    }

    /**
     * Removes all elements from this tree panel data.
     */
    public void removeAll() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) _treeModel.getRoot();
        // Children are forgotten before they are detached, because once removeAllChildren runs
        // they can no longer be reached from the root. The root node itself stays in place.
        forgetChildrenNodes(root);
        root.removeAllChildren();
        _treeModel.reload();
    }

    /**
     * Inserts an new element into this tree.
     * @param el Element to insert in the tree
     * @param parentNode Parent node under which el should be inserted
     */
    public void insert(GuiModelElementWrapper el, DefaultMutableTreeNode parentNode) {
        // A new node is always created for el, even if el is already in the tree.
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(el);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) _treeModel.getRoot();

        // First, add newNode to the tree
        if (parentNode != null) {
            // Appends the node as the last child of parentNode. insertNodeInto fires an insert
            // event, and the following reload(parentNode) also fires a structure change for that
            // subtree.
            _treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
            _treeModel.reload(parentNode);
        } else if (!el.equals(root.getUserObject())) {
            _treeModel.insertNodeInto(newNode, root, root.getChildCount());
            _treeModel.reload(root);
        } else {
            _treeModel.setRoot(newNode);
            _treeModel.reload();
        }

        // Runs in all three cases, after the node is attached.
        rememberNode(newNode);
    }

    /**
     * Resets this tree panel data using a brand new tree.
     * @param newRoot New tree to replace the existing one
     */
    public void reset(DefaultMutableTreeNode newRoot) {
        DefaultMutableTreeNode oldRoot = (DefaultMutableTreeNode) _treeModel.getRoot();
        // Requires the current root to hold a GuiModelElementWrapper. Its unique name is what
        // forgetNode is keyed on, and only the old root's entry is forgotten here.
        GuiModelElementWrapper rootName = (GuiModelElementWrapper) oldRoot.getUserObject();
        forgetNode(
                rootName.getUniqueName());
        // The new root is installed before it is remembered and before reload notifies listeners,
        // so views rebuild from the new tree.
        _treeModel.setRoot(newRoot);
        rememberNode(newRoot);
        _treeModel.reload();
    }

    /**
     * Attaches any listeners
     */
    public void attachListeners() {
        // Without this registration, compoundEditStarting is never called, and the model passes
        // every event straight to its listeners.
        GuiFacade.getCompoundEditMessagingHub()
                .addListener(_treeModel);
    }

    public void cleanUp() {
        GuiFacade.getCompoundEditMessagingHub()
                .removeListener(_treeModel);
    }

    /***************************************************************************
     * Tree Model
     **************************************************************************/

    /**
     * Tree model that queues its events while a compound edit is in progress
     * and fires them (or reloads the whole tree) once the edit completes.
     */
    @SuppressWarnings("serial")
    public static class TreeModel extends DefaultTreeModel implements CompoundEditListener {

        /***********************************************************************
         * State
         **********************************************************************/

        private boolean notifyListeners = true;

        /**
         * A LinkedHashSet keeps the first arrival order for replay and drops an event equal to one
         * already queued, as judged by QueuedEvent.equals.
         */
        private Set<QueuedEvent> queuedEvents = Sets.newLinkedHashSet();

        /**
         * Set once more than ten distinct events are queued. From then on new events are dropped,
         * and completion falls back to a full reload.
         */
        private boolean queueFull;

        /***********************************************************************
         * Constructors
         **********************************************************************/

        public TreeModel(TreeNode root) {
            super(root);
        }

        public TreeModel(TreeNode root, boolean asksAllowsChildren) {
            super(root, asksAllowsChildren);
        }

        /***********************************************************************
         * Auxiliary
         **********************************************************************/

        public boolean isNotifyListeners() {
            return notifyListeners;
        }

        public void setNotifyListeners(boolean notify) {
            // Setting this to true here does not replay queued events. Only compoundEditCompleted
            // drains the queue.
            this.notifyListeners = notify;
        }

        /***********************************************************************
         * Bulk Compound Edit Changes
         **********************************************************************/

        @Override
        public void compoundEditStarting() {
            // Also clears anything left from an earlier edit, so each edit starts with an empty
            // queue and no overflow flag.
            notifyListeners = false;
            queueFull = false;
            queuedEvents.clear();
        }

        @Override
        public void compoundEditCompleted(AuroraMessage editCompleteMsg, boolean forceAbsoluteCompletion) {
            // Must be reset before replaying or reloading. The replayed fire calls and the
            // structure event fired by reload would otherwise be queued again instead of reaching
            // listeners.
            notifyListeners = true;

            // For example, three queued node-change events are replayed in order. Eleven events,
            // or any queued structure change, cause a single reload of the whole tree instead.
            if (!queueFull && !queueContainsTreeStructureChanged()) {
                for (QueuedEvent queuedEvent : queuedEvents) {
                    queuedEvent.execute();
                }
            } else {
                reload();
            }

            // Cleared after replay, so an event fired during replay cannot be left behind for the
            // next edit.
            queuedEvents.clear();
            queueFull = false;
        }

        private boolean queueContainsTreeStructureChanged() {
            for (QueuedEvent queuedEvent : queuedEvents) {
                // Matches by method name, since each queued event records which fire method
                // produced it.
                if ("fireTreeStructureChanged".equals(queuedEvent._method)) {
                    return true;
                }
            }
            return false;
        }

        /***********************************************************************
         * Listener Events
         **********************************************************************/

        private void addEventToQueue(String method, Object source, Object[] path, int[] childIndices,
                Object[] children) {
            if (!queueFull) {
                queuedEvents.add(new QueuedEvent(method, source, path, childIndices, children));
                // The check runs after the add. For example, the 11th distinct event is still
                // stored but sets the flag, and the 12th and later are ignored. A duplicate does
                // not grow the set, so it never trips the flag.
                queueFull = queuedEvents.size() > 10;
            }
        }

        /**
         * DefaultTreeModel routes its change notifications through these protected fire methods.
         * Overriding them therefore catches events from nodeChanged, insertNodeInto,
         * removeNodeFromParent and reload alike.
         */
        @Override
        protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
            if (isNotifyListeners()) {
                super.fireTreeNodesChanged(source, path, childIndices, children);
            } else {
                addEventToQueue("fireTreeNodesChanged", source, path, childIndices, children);
            }
        }

        @Override
        protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
            if (isNotifyListeners()) {
                super.fireTreeNodesInserted(source, path, childIndices, children);
            } else {
                addEventToQueue("fireTreeNodesInserted", source, path, childIndices, children);
            }
        }

        @Override
        protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
            if (isNotifyListeners()) {
                super.fireTreeNodesRemoved(source, path, childIndices, children);
            } else {
                addEventToQueue("fireTreeNodesRemoved", source, path, childIndices, children);
            }
        }

        @Override
        protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
            if (isNotifyListeners()) {
                super.fireTreeStructureChanged(source, path, childIndices, children);
            } else {
                addEventToQueue("fireTreeStructureChanged", source, path, childIndices, children);
            }
        }

        /**
         * Holds any messages that should be forwarded to any tree model
         * listeners.
         */
        class QueuedEvent {

            /***********************************************************************
             * State
             **********************************************************************/

            String _method;

            /**
             * Path to the affected node, as given by the model when the event was fired. It is
             * stored without copying.
             */
            Object[] _path;

            int[] _childIndices;

            Object[] _children;

            private Object _source;

            /***********************************************************************
             * Constructors
             **********************************************************************/

            public QueuedEvent(String method, Object source, Object[] path, int[] childIndices, Object[] children) {
                _method = method;
                _source = source;
                _path = path;
                _childIndices = childIndices;
                _children = children;
            }

            /**
             * Calls back into the outer model's fire methods. Because compoundEditCompleted has
             * already turned notification back on, these calls reach the superclass listeners
             * rather than the queue.
             */
            public void execute() {
                if ("fireTreeNodesChanged".equals(_method)) {
                    fireTreeNodesChanged(_source, _path, _childIndices, _children);
                }

                if ("fireTreeNodesInserted".equals(_method)) {
                    fireTreeNodesInserted(_source, _path, _childIndices, _children);
                }

                if ("fireTreeNodesRemoved".equals(_method)) {
                    fireTreeNodesRemoved(_source, _path, _childIndices, _children);
                }

                if ("fireTreeStructureChanged".equals(_method)) {
                    fireTreeStructureChanged(_source, _path, _childIndices, _children);
                }
            }

            /***********************************************************************
             * Object
             **********************************************************************/

            @Override
            public int hashCode() {
                // Arrays are hashed by content so that an event fired twice with equal arguments
                // hashes alike and is stored only once in the queue.
                return Arrays.deepHashCode(new Object[] {
                        _method,
                        _source,
                        _path,
                        _childIndices,
                        _children });
            }

            @Override
            public boolean equals(Object o) {
                if (o instanceof QueuedEvent) {
                    QueuedEvent other = (QueuedEvent) o;

                    // Fields are compared one by one, with arrays compared element by element
                    // rather than by reference. This matches the content-based hashCode.
                    if (!Objects.equal(_method, other._method)) {
                        return false;
                    }
                    if (!Objects.equal(_source, other._source)) {
                        return false;
                    }
                    if (!Arrays.equals(_path, other._path)) {
                        return false;
                    }
                    if (!Arrays.equals(_childIndices, other._childIndices)) {
                        return false;
                    }
                    if (!Arrays.equals(_children, other._children)) {
                        return false;
                    }
                    return true;
                }

                return false;
            }
        }
    }
}
