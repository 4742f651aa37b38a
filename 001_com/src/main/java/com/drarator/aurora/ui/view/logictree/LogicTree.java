/*
 * Draws a TreeModel as a left-to-right diagram where each node becomes a Swing child component,
 * branch nodes sit in columns by depth, every leaf sits in the last column, and dashed connector
 * lines are painted between them. setModel or any model event runs reinit, which recomputes layers
 * in the position cache and rebuilds the components along with two maps linking nodes and
 * components. The inner layout manager then stacks the leaves vertically, leaving larger gaps
 * between leaves whose nearest shared ancestor is shallower, and centres each branch on the
 * average of its children. Painting reads the resulting component bounds to place its lines.
 */
package com.drarator.aurora.ui.view.logictree;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogicTree extends JComponent implements TreeModelListener {
    private static final long serialVersionUID = -4951036894632102879L;
    private static final Logger LOGGER = LoggerFactory.getLogger(LogicTree.class);

    /**
     * Horizontal gap between layer columns; connector elbows turn at half of it.
     */
    private static final int HORIZONTAL_PX_BETWEEN_TREE_LAYERS = 10;

    /**
     * Smallest gap between consecutive leaves, used when their nearest shared ancestor is in the
     * layer just before the leaves.
     */
    private static final int MINIMUM_VERTICAL_PX_BETWEEN_LEAVES = 2;

    /**
     * Extra vertical gap for each layer that two consecutive leaves' nearest shared ancestor sits
     * above the layer just before the leaves.
     */
    private static final int VERTICAL_PX_SEPARATING_LOGICAL_GROUPS = 10;

    private TreeModel _treeModel;
    /**
     * Layer and parent for every node, refilled by reinit and read by layout and painting.
     */
    private final LogicTreePositionCache _positionCache;
    private final LogicTreeComponentFactory _componentFactory;

    /**
     * Two-way link between each node and its component, filled together in
     * createComponentsForNode; layout goes from component to node, while painting and y
     * calculation go from node to component.
     */
    private final Map<JComponent, Object> _componentToNodeMap = new HashMap<>();
    private final Map<Object, JComponent> _nodeToComponentMap = new HashMap<>();

    public LogicTree() {
        this(new DefaultLogicTreeComponentFactory());
    }

    /**
     * Installs the branch layout but sets no model; paintComponent reads the model, so setModel is
     * needed before the component is painted.
     */
    public LogicTree(LogicTreeComponentFactory componentFactory) {
        _componentFactory = componentFactory;
        _positionCache = new LogicTreePositionCache();
        setLayout(new TreeBranchLayout());
    }

    /**
     * Moves this listener from the old model to the new one so events arrive only from the current
     * model, then rebuilds everything.
     */
    public void setModel(TreeModel treeModel) {
        if (_treeModel != null) {
            _treeModel.removeTreeModelListener(this);
        }
        _treeModel = treeModel;
        if (_treeModel != null) {
            _treeModel.addTreeModelListener(this);
        }
        reinit();
    }

    /**
     * Layers are computed before the components are swapped; removeAll drops the old components,
     * and each removal also clears the layout cache through removeLayoutComponent.
     */
    public void reinit() {
        _positionCache.clear();
        _positionCache.calculateLayers(_treeModel);
        removeAll();
        createComponents();
    }

    private void createComponents() {
        _componentToNodeMap.clear();
        _nodeToComponentMap.clear();
        // The root has no parent, so null is passed to the factory; revalidate then asks for a new
        // layout of the new components.
        createComponentsForNode(null, _treeModel.getRoot());
        revalidate();
    }

    /**
     * Adds components in depth-first pre-order, a parent before its children; the layout keeps
     * this order, so leaves stack top to bottom as they appear in the tree.
     */
    private void createComponentsForNode(Object parent, Object node) {
        if (_treeModel.isLeaf(node) == false) {
            JComponent parentComponent = _componentFactory.createParentNodeComponent(parent, node);
            add(parentComponent);
            _componentToNodeMap.put(parentComponent, node);
            _nodeToComponentMap.put(node, parentComponent);
            for (int i = 0; i < _treeModel.getChildCount(node); i++) {
                createComponentsForNode(node, _treeModel.getChild(node, i));
            }
        } else {
            JComponent leafComponent = _componentFactory.createLeafNodeComponent(parent, node);
            add(leafComponent);
            _componentToNodeMap.put(leafComponent, node);
            _nodeToComponentMap.put(node, leafComponent);
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        paintTree(g, _treeModel.getRoot());
        super.paintComponent(g);
    }

    /**
     * Falls back to an empty rectangle at 0,0 with a warning when the node has no component, so
     * drawing can continue.
     */
    private Rectangle getNodeBounds(Object node) {
        JComponent comp = _nodeToComponentMap.get(node);
        if (comp == null) {
            LOGGER.warn("No node bounds for {}", node);
            return new Rectangle();
        }
        return comp.getBounds();
    }

    /**
     * For each branch this draws a dashed elbow: a stub from the parent's right edge to baseX, a
     * vertical spine between the first and last child centres, and a tick from the spine to each
     * child's left edge, then it recurses into the children. Example: parent x=0 and width=40 give
     * rootX=40 and baseX=45.
     */
    private void paintTree(Graphics g, Object node) {
        Rectangle parentBounds = getNodeBounds(node);
        if (_treeModel.isLeaf(node)) {
            return;
        }

        int childCount = _treeModel.getChildCount(node);
        Object firstChild = _treeModel.getChild(node, 0);
        Object lastChild = _treeModel.getChild(node, childCount - 1);
        Rectangle firstChildBounds = getNodeBounds(firstChild);
        Rectangle lastChildBounds = getNodeBounds(lastChild);

        Graphics2D g2 = (Graphics2D) g;
        Stroke oldStroke = g2.getStroke();
        // One-pixel line with 2-pixel dashes and gaps; the previous stroke is restored before
        // recursing.
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 2 }, 0));
        g2.setColor(Color.black);
        int rootX = parentBounds.x + parentBounds.width;
        int rootY = parentBounds.y + parentBounds.height / 2;

        int baseX = rootX + HORIZONTAL_PX_BETWEEN_TREE_LAYERS / 2;

        g2.drawLine(rootX, rootY, baseX, rootY);

        int firstChildY = firstChildBounds.y + firstChildBounds.height / 2;
        int lastChildY = lastChildBounds.y + lastChildBounds.height / 2;
        g2.drawLine(baseX, firstChildY, baseX, lastChildY);

        for (int i = 0; i < childCount; i++) {
            Object child = _treeModel.getChild(node, i);
            Rectangle childBounds = getNodeBounds(child);
            int childY = childBounds.y + childBounds.height / 2;
            g2.drawLine(baseX, childY, childBounds.x, childY);
        }

        g2.setStroke(oldStroke);

        for (int i = 0; i < childCount; i++) {
            Object child = _treeModel.getChild(node, i);
            paintTree(g, child);
        }
    }

    /**
     * Pairs a model node with the component made for it.
     */
    private static class TreeNode {
        public final Object object;
        public final Component component;

        public TreeNode(Object object, Component component) {
            this.object = object;
            this.component = component;
        }

    }

    /**
     * A leaf together with the y of its top edge, computed before layout.
     */
    private static class TreeNodeLocation {
        public final TreeNode node;
        public final int position;

        public TreeNodeLocation(TreeNode node, int position) {
            this.node = node;
            this.position = position;
        }
    }

    /**
     * Places components using cached per-layer column widths and leaf y positions; branches are
     * placed after leaves because their y comes from the leaves' final bounds.
     */
    private class TreeBranchLayout implements LayoutManager {

        /**
         * Widest component per layer and the x where each layer column begins; null means the
         * cache must be rebuilt.
         */
        private int[] _layerWidths = null;
        private int[] _layerStarts = null;

        /**
         * Components split into branches and leaves, plus leaves with their computed top y, all in
         * component order.
         */
        private final List<TreeNode> _branchComponents = Lists.newArrayList();
        private final List<TreeNode> _leafComponents = Lists.newArrayList();
        private final List<TreeNodeLocation> _leafLocations = Lists.newArrayList();

        /**
         * Marks the layout cache dirty, forcing recalculation on next use.
         */
        private void clearCache() {
            _layerStarts = null;
            _layerWidths = null;
            _leafComponents.clear();
            _branchComponents.clear();
            _leafLocations.clear();
        }

        /**
         * Rebuilds only when the cache is empty; partitioning must come before the leaf y pass,
         * which walks _leafComponents.
         */
        private void buildCache(Container parent) {
            if (_layerWidths == null || _layerStarts == null) {
                calculateLayerBounds(parent);
                partitionComponents(parent);
                calculateLeafNodeYPositions(parent);
            }
        }

        @Override public void addLayoutComponent(String name, Component comp) {
            clearCache();
        }

        /**
         * A removal, such as during reinit's removeAll, discards every cached result.
         */
        @Override public void removeLayoutComponent(Component comp) {
            clearCache();
        }

        /**
         * Width ends at the right of the last column; height ends at the bottom of the last
         * stacked leaf, whose position already starts from the top inset.
         */
        @Override public Dimension preferredLayoutSize(Container parent) {
            buildCache(parent);

            int width = 0;
            int height = 0;

            if (_layerStarts.length > 0) {
                width = _layerStarts[_layerStarts.length - 1] + _layerWidths[_layerWidths.length - 1];
            }

            if (_leafLocations.isEmpty() == false) {
                TreeNodeLocation lastComponent = _leafLocations.get(_leafLocations.size() - 1);
                height = lastComponent.position + lastComponent.node.component.getPreferredSize().height;
            }

            Insets insets = parent.getInsets();
            return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        }

        /**
         * The minimum offered is the same as the preferred size.
         */
        @Override public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        /**
         * Leaves come first because setBranchNodeLocations reads leaf bounds through
         * calculateYPosition; the reverse order would centre branches on old leaf positions.
         */
        @Override public void layoutContainer(Container parent) {
            buildCache(parent);
            setLeafNodeLocations(parent);
            setBranchNodeLocations(parent);
        }

        /**
         * Example: widths [30, 20, 50] with left inset 0 give starts [0, 40, 70].
         */
        private void calculateLayerBounds(Container parent) {
            // Figure out the max width of the components at each layer of the tree
            _layerWidths = new int[_positionCache.getMaxLayer() + 1];
            _layerStarts = new int[_layerWidths.length];
            Arrays.fill(_layerWidths, 0);
            for (Component component : parent.getComponents()) {
                Object node = _componentToNodeMap.get(component);
                // Every leaf maps to the last layer, so the last column is as wide as the widest
                // leaf.
                int layer = _positionCache.lookupLayer(node);
                int prefWidth = component.getPreferredSize().width;
                _layerWidths[layer] = Math.max(_layerWidths[layer], prefWidth);
            }

            // Build up information that specifies for each layer, where it starts
            _layerStarts[0] = parent.getInsets().left;
            for (int i = 1; i < _layerWidths.length; i++) {
                _layerStarts[i] = HORIZONTAL_PX_BETWEEN_TREE_LAYERS + _layerStarts[i - 1] + _layerWidths[i - 1];
            }
        }

        /**
         * Each branch is centred in its column and vertically on the averaged y from
         * calculateYPosition; for example, column start 40, column width 20 and preferred width 10
         * give x=45.
         */
        private void setBranchNodeLocations(Container parent) {
            for (TreeNode branch : _branchComponents) {
                int layer = _positionCache.lookupLayer(branch.object);
                int y = calculateYPosition(_treeModel, branch.object);
                int layerStart = _layerStarts[layer];
                int layerWidth = _layerWidths[layer];

                branch.component.setSize(branch.component.getPreferredSize());
                branch.component.setLocation(layerStart + (layerWidth - branch.component.getWidth()) / 2,
                        (int) (y - branch.component.getHeight() / 2.));
            }
        }

        /**
         * Every leaf starts at the last column and is stretched to the parent's inner right edge,
         * so its width follows the container, not its preferred width.
         */
        private void setLeafNodeLocations(Container parent) {
            int leafStartX = _layerStarts[_layerStarts.length - 1];
            for (TreeNodeLocation leaf : _leafLocations) {
                leaf.node.component.setLocation(leafStartX, leaf.position);
                int rightEdge = parent.getWidth() - parent.getInsets().right;
                leaf.node.component.setSize(rightEdge - leafStartX, leaf.node.component.getPreferredSize().height);
            }
        }

        /**
         * Keeps the getComponents order, which is the depth-first order from
         * createComponentsForNode, in both lists.
         */
        private void partitionComponents(Container parent) {
            for (Component component : parent.getComponents()) {
                Object node = _componentToNodeMap.get(component);
                TreeNode treeNode = new TreeNode(node, component);
                (_treeModel.isLeaf(node) ? _leafComponents : _branchComponents).add(treeNode);
            }
        }

        /**
         * Stacks leaves from the top inset, and the gap between consecutive leaves grows by 10 px
         * for each layer their nearest shared ancestor sits above the layer before the leaves.
         * With the demo tree in main (max layer 4): a1 and a2 share layer 3 and get 2 px, a2 and
         * a3 share layer 2 and get 10 px, and a3/a4 and a4/a5 share layer 1 and get 20 px.
         */
        private void calculateLeafNodeYPositions(Container parent) {
            int currentY = parent.getInsets().top;

            TreeNode previous = null;
            for (TreeNode leaf : _leafComponents) {
                if (previous != null) {
                    int ancestorLayer = findCommonAncestorLayer(leaf.object, previous.object);
                    int maxLayer = _positionCache.getMaxLayer();
                    int buffer = Math.max(MINIMUM_VERTICAL_PX_BETWEEN_LEAVES, VERTICAL_PX_SEPARATING_LOGICAL_GROUPS * (maxLayer - ancestorLayer - 1));
                    currentY += buffer;
                }
                _leafLocations.add(new TreeNodeLocation(leaf, currentY));
                currentY += leaf.component.getPreferredSize().height;
                previous = leaf;
            }
        }

        /**
         * Collects n1 and all its ancestors, then walks up from n2 to the first node in that set,
         * which is the nearest shared ancestor, and returns its layer; walks stop at the root,
         * which has no recorded parent, and 0 is returned when nothing is shared.
         */
        private int findCommonAncestorLayer(Object n1, Object n2) {
            Set<Object> n1Ancestors = Sets.newHashSet();
            Object parent = n1;
            while (parent != null) {
                n1Ancestors.add(parent);
                parent = _positionCache.lookupParent(parent);
            }

            parent = n2;
            while (parent != null) {
                if (n1Ancestors.contains(parent)) {
                    return _positionCache.lookupLayer(parent);
                }
                parent = _positionCache.lookupParent(parent);
            }
            return 0;
        }

        /**
         * Calculates the y position of a node. For a leaf node, the y position is defined as the center of that node.
         * For a branch node, it is the average of all of its children's y positions.
         * @param treeModel tree
         * @param node node to find y for
         * @return y position
         */
        private int calculateYPosition(TreeModel treeModel, Object node) {
            if (treeModel.isLeaf(node)) {
                // Reads the leaf's laid-out bounds, so the leaves must already be placed; branches
                // recurse down to leaves and do not read branch bounds.
                Rectangle leafBounds = getNodeBounds(node);
                return leafBounds.y + leafBounds.height / 2;
            } else {
                int childCount = treeModel.getChildCount(node);
                int total = 0;
                for (int i = 0; i < childCount; i++) {
                    Object childNode = treeModel.getChild(node, i);
                    total += calculateYPosition(treeModel, childNode);
                }
                // Integer division truncates: child centres 10 and 25 give 17.
                return total / childCount;
            }
        }
    }

    /**
     * Every model change triggers a full rebuild of layers, components and maps, not an
     * incremental update.
     */
    @Override public void treeNodesChanged(TreeModelEvent e) {
        reinit();
    }

    @Override public void treeNodesInserted(TreeModelEvent e) {
        reinit();
    }

    @Override public void treeNodesRemoved(TreeModelEvent e) {
        reinit();
        repaint();
    }

    @Override public void treeStructureChanged(TreeModelEvent e) {
        reinit();
        repaint();
    }

    /**
     * Demo of a nested and/or tree whose deepest branch is at layer 3, so its leaves go to layer
     * 4, shown in a scroll pane sized from the layout's preferred size.
     */
    public static void main(String[] args) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode and = new DefaultMutableTreeNode("and");
        DefaultMutableTreeNode or = new DefaultMutableTreeNode("or");
        DefaultMutableTreeNode and2 = new DefaultMutableTreeNode("and");
        DefaultMutableTreeNode a1 = new DefaultMutableTreeNode("a = 1");
        DefaultMutableTreeNode a2 = new DefaultMutableTreeNode("a = 2");
        DefaultMutableTreeNode a3 = new DefaultMutableTreeNode("a = 3");
        DefaultMutableTreeNode a4 = new DefaultMutableTreeNode("a = 4");
        DefaultMutableTreeNode a5 = new DefaultMutableTreeNode("a = 5");

        root.add(and);
        and.add(or);
        or.add(and2);
        and2.add(a1);
        and2.add(a2);
        or.add(a3);
        and.add(a4);
        and.add(a5);

        DefaultTreeModel treeModel = new DefaultTreeModel(root);
        LogicTree tree = new LogicTree();
        tree.setModel(treeModel);

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.add(new JScrollPane(tree));
        frame.pack();
        frame.setVisible(true);
    }
}
