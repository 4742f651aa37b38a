/*
 * Builds a Swing panel that shows a tree of ComparisonNode results twice, side by side: the left
 * tree for the current state and the right tree for the other model. Both trees share one tree
 * model, one vertical scroll bar model, mirrored expansion and mutually exclusive selection, so
 * matching rows stay level. Each side's cell renderer colours a node by the flags that concern its
 * own side. A toolbar checkbox swaps between a full and a difference-only model, saving and
 * restoring expansion across the swap. Double-clicking an activity node, or using its popup "Open"
 * item, opens a closable tab with a table of that activity's property values on both sides.
 */
package com.drarator.boeing.ui.comparison.drilldown;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.ObjectParser;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ActivityConfiguration;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.helpers.ColorIcon;
import com.drarator.aurora.ui.view.menu.PopupMenuManager;
import com.drarator.aurora.ui.view.table.AuroraTableModel;
import com.drarator.aurora.ui.view.table.RowHeaderEnhancer;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

/**
 * One instance owns the two trees and the map of open activity tabs; createTreePanel must run
 * before any listener touches _left or _right, because initTrees is what creates them.
 */
public class ComparisonTree {
   private static final String CURRENT_STATE = "Current State";
   private static final String OTHER_MODEL = "Other Model";
   /**
    * _left renders the "Current State" side and _right the "Other Model" side; every listener
    * below relies on this pairing.
    */
   private JTree _left, _right;
   /**
    * Receives the activity comparison tabs opened from either tree.
    */
   private JTabbedPane _parentTabbedPane;
   
   public ComparisonTree(JTabbedPane parentTabbedPane) {
      _parentTabbedPane = parentTabbedPane;
   }
   
   public JComponent createTreePanel(List<ComparisonNode> rootComparisonNodes) {
      // Both the full and the filtered models are built once here, so toggling the checkbox later
      // only swaps models and never rebuilds nodes.
      TreeModelManager treeModelManager = new TreeModelManager(rootComparisonNodes);
      // The checkbox listener reads _left and _right only when toggled, which happens after
      // initTrees below has assigned them.
      JToolBar toolBar = initToolBar(treeModelManager);
      
      initTrees(treeModelManager);
      JSplitPane splitPane = initSplitPane();
      
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(toolBar, BorderLayout.NORTH);
      panel.add(splitPane);
      
      return panel;
   }
   
   private JToolBar initToolBar(TreeModelManager treeModelManager) {
      JToolBar toolBar = new JToolBar();
      toolBar.setFloatable(false);
      
      JCheckBox onlyShowDiffsCheckBox = new JCheckBox("Only show differences");
      onlyShowDiffsCheckBox.addItemListener(treeModelManager);
      toolBar.add(onlyShowDiffsCheckBox);
      
      return toolBar;
   }
   
   private void initTrees(TreeModelManager treeModelManager) {
      _left = new MyTree();
      _right = new MyTree();
      
      MyExpansionListener expansionListener = new MyExpansionListener(_left, _right);
      PopupMenuManager popupMenuManager = new PopupMenuManager(new MyPopupMenuManagerHelper());
      MyTreeSelectionListener treeSelectionListener = new MyTreeSelectionListener(_left, _right);
      ActivityComparisonOpener activityComparisonLauncher = new ActivityComparisonOpener();
      // The same listener instances are registered on both trees, so each listener tells the trees
      // apart by the event source.
      for (JTree tree : new JTree[] { _left, _right }) {
         // Both trees start on the same full model, which is what makes row N on the left describe
         // the same node as row N on the right.
         tree.setModel(treeModelManager._treeModelFull);
         tree.setRootVisible(false);
         tree.addTreeExpansionListener(expansionListener);
         tree.addMouseListener(popupMenuManager);
         tree.addTreeSelectionListener(treeSelectionListener);
         tree.addMouseListener(activityComparisonLauncher);
      }
      
      // The boolean tells the renderer which side's flags count as "this side"; the tree's own
      // foreground becomes the colour for equal nodes.
      _left.setCellRenderer(new ComparisonTreeCellRenderer(true, _left.getForeground()));
      _right.setCellRenderer(new ComparisonTreeCellRenderer(false, _right.getForeground()));
   }
   
   private JSplitPane initSplitPane() {
      JScrollPane scrollPane1 = new JScrollPane(_left);
      JScrollPane scrollPane2 = new JScrollPane(_right);
      
      // The right scroll pane adopts the left one's vertical model, so scrolling either side moves
      // both by the same amount.
      BoundedRangeModel verticalScrollBarModel = scrollPane1.getVerticalScrollBar().getModel();
      scrollPane2.getVerticalScrollBar().setModel(verticalScrollBarModel);
      
      JSplitPane splitPane = new JSplitPane();
      // A weight of 0.5 gives each tree half of any extra width when the split pane is resized.
      splitPane.setResizeWeight(0.5);
      splitPane.setLeftComponent(createPanelWithTitle(CURRENT_STATE, scrollPane1));
      splitPane.setRightComponent(createPanelWithTitle(OTHER_MODEL, scrollPane2));
      
      return splitPane;
   }
   
   private JPanel createPanelWithTitle(String title, JComponent mainComponent) {
      // The vertical gap of 5 separates the bold title from the scroll pane below it.
      final JPanel treePanel = new JPanel(new BorderLayout(0, 5));
      treePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      final JLabel titleLabel = new JLabel(title);
      titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
      treePanel.add(titleLabel, BorderLayout.NORTH);
      treePanel.add(mainComponent);
      return treePanel;
   }
   
   /**
    * Holds one panel per opened activity node, so opening the same node again selects its existing
    * tab; the close button removes the entry.
    */
   private Map<ActivityComparisonNode, JPanel> _tabMap = Maps.newHashMap();
   
   private void openTab(ActivityComparisonNode activityComparisonNode) {
      JPanel panel = _tabMap.get(activityComparisonNode);
      // Only the first open for a node builds the table and adds a tab; later opens fall through
      // to the selection below.
      if (panel == null) {
         final ActivityComparisonUi activityComparisonTab = new ActivityComparisonUi(activityComparisonNode);
         panel = activityComparisonTab.getPanel();
         _tabMap.put(activityComparisonNode, panel);
         // The title is left empty because the tab component set just below shows the node's name
         // next to the close icon.
         _parentTabbedPane.addTab("", panel);
         
         // addTab appends, so the new tab is always at the last index when its tab component is
         // installed.
         int lastTab = _parentTabbedPane.getTabCount()-1;
         TabWithCloseButtonUi closeButtonUi = new TabWithCloseButtonUi(activityComparisonNode);
         JPanel closeButtonPanel = closeButtonUi.getPanel();
         _parentTabbedPane.setTabComponentAt(lastTab, closeButtonPanel);
      }
      
      // Runs for both new and existing tabs, bringing the requested comparison to the front.
      _parentTabbedPane.setSelectedComponent(panel);
   }
   
   /**
    * One instance serves as both the builder of a tab's header component and the mouse listener of
    * that header's close icon.
    */
   private class TabWithCloseButtonUi extends MouseAdapter {
      private ActivityComparisonNode _activityComparisonNode;
      private TabWithCloseButtonUi(ActivityComparisonNode activityComparisonNode) {
         _activityComparisonNode = activityComparisonNode;
      }
      
      /**
       * Builds a fresh header each call and registers this object on the close label, so a release
       * on the icon closes the tab of this node.
       */
      JPanel getPanel() {
         JLabel tabTitleLabel = new JLabel(_activityComparisonNode.getName());
         JLabel closeButton = new JLabel(getIcon("close_tab.png"));
         closeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
         closeButton.addMouseListener(this);
         JPanel panel = new JPanel(new MigLayout("insets 0"));
         // A fully transparent background lets the tabbed pane's own tab colour show through
         // behind the title and icon.
         panel.setBackground(new Color(0, 0, 0, 0));
         panel.add(tabTitleLabel);
         panel.add(closeButton);
         return panel;
      }
      
      @Override
      public void mouseReleased(MouseEvent e) {
         // Only a left-button release closes the tab; other buttons are ignored.
         if (SwingUtilities.isLeftMouseButton(e)) {
            JTabbedPane tabbedPane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, e.getComponent());
            // look the tab up, since indices shift when other tabs are closed
            int tabIndex = tabbedPane.indexOfComponent(_tabMap.get(_activityComparisonNode));
            if (tabIndex >= 0) {
               tabbedPane.remove(tabIndex);
            }
            // Dropping the map entry means a later open for this node builds a new table instead
            // of selecting a removed panel.
            _tabMap.remove(_activityComparisonNode);
         }
      }
   }
   
   /**
    * Turns one ActivityComparisonNode into a table with one row per activity property, the left
    * and right values in two columns, and the property names in a row header list.
    */
   private static class ActivityComparisonUi {
      private List<ActivityComparisonRow> _activityComparisonRows;
      private JTable _table;
      private JList<String> _rowHeaderList;
      
      private ActivityComparisonUi(ActivityComparisonNode activityComparisonNode) {
         // The same property list drives both the table rows and the row header, which keeps each
         // name level with its values.
         List<String> properties = getActivityProperties();
         initTable(activityComparisonNode, properties);
         initRowHeaderList(properties);
      }
      
      private List<String> getActivityProperties() {
         List<String> properties = Lists.newArrayList();
         
         PropertyMgr propMgr = PropertyMgr.getPropertyMgr();
         String configName = new ActivityConfiguration().getConfigurationName(true);
         String[] propCategories = propMgr.getPropertyCategories(configName);
         // Moves the "Flags" category from first to last, for example Flags, General, Timing
         // becomes General, Timing, Flags; other orders are left unchanged.
         if ("Flags".equals(propCategories[0])) {
            for (int ii = 0; ii < propCategories.length - 1; ++ii) {
               propCategories[ii] = propCategories[ii + 1];
            }
            propCategories[propCategories.length - 1] = "Flags";
         }
         
         TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
         // Properties are gathered category by category in the order above, and each name is
         // stored in its translated display form.
         for (String category : propCategories) {
            String[] propertyNames = propMgr.getPropertyList(configName, category);
            for (String property : propertyNames) {
               properties.add(translator.getDisplay(property));
            }
         }
         return properties;
      }
      
      private void initTable(ActivityComparisonNode activityComparisonNode,
                             List<String> properties) {
         _activityComparisonRows =
            getActivityComparisonRows(activityComparisonNode, properties);
         
         // Column order here fixes the table layout: current state first, then the other model.
         List<AuroraTableModel.AuroraTableColumn<ActivityComparisonRow>> columns = Lists.newArrayList();
         columns.add(new LeftValueColumn());
         columns.add(new RightValueColumn());
         
         AuroraTableModel<ActivityComparisonRow> tableModel =
            new AuroraTableModel.Builder<ActivityComparisonRow>().setRowObjectList(_activityComparisonRows)
                                                                 .setColumns(columns).build();
         _table = new JTable(tableModel);
         
         PropertyValueColumnRenderer renderer = new PropertyValueColumnRenderer();
         // JTable finds these columns by identifier, which defaults to the header value, so the
         // constants must match what the column classes return as names.
         _table.getColumn(CURRENT_STATE).setCellRenderer(renderer);
         _table.getColumn(OTHER_MODEL).setCellRenderer(renderer);
      }
      
      private class PropertyValueColumnRenderer extends DefaultTableCellRenderer {
         private static final long serialVersionUID = 1L;
         
         @Override
         public Component getTableCellRendererComponent(JTable table,
                                                        Object value,
                                                        boolean isSelected,
                                                        boolean hasFocus,
                                                        int row,
                                                        int column) {
            // Letting the superclass configure the label first keeps its background, border and
            // font handling before the foreground is overridden.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The row index is used directly against the same list the table model was built from.
            ActivityComparisonRow acRow = _activityComparisonRows.get(row);
            // Any row whose raw values differ is painted red in both columns, whether or not it is
            // selected.
            if (acRow._different) {
               setForeground(Color.red);
            }
            else {
               // The foreground must be reset on every call because the same renderer component is
               // reused for all cells.
               setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            }
            return this;
         }
      }
      
      private class LeftValueColumn extends AuroraTableModel.ReadOnlyTableColumn<ActivityComparisonRow> {
         private static final String COLUMN_NAME = CURRENT_STATE;
         
         @Override
         public String getColumnName() {
            return COLUMN_NAME;
         }
         
         @Override
         public Object getValue(ActivityComparisonRow row) {
            return row._leftActPropValueStr;
         }
      }
      
      private class RightValueColumn extends AuroraTableModel.ReadOnlyTableColumn<ActivityComparisonRow> {
         private static final String COLUMN_NAME = OTHER_MODEL;
         
         @Override
         public String getColumnName() {
            return COLUMN_NAME;
         }
         
         @Override
         public Object getValue(ActivityComparisonRow row) {
            return row._rightActPropValueStr;
         }
      }
      
      /**
       * Built from the same list as the rows, so entry N names row N of the table.
       */
      private void initRowHeaderList(List<String> properties) {
         _rowHeaderList = new JList<String>(properties.toArray(new String[0]));
         // A new JPanel supplies the look and feel's panel background, so the header list doesn't
         // look like an editable list.
         _rowHeaderList.setBackground(new JPanel().getBackground());
      }
      
      /**
       * Produces exactly one row per entry of properties, in the same order, so row indexes match
       * the header list.
       */
      private List<ActivityComparisonRow>
              getActivityComparisonRows(ActivityComparisonNode activityComparisonNode,
                                        List<String> properties) {
         List<ActivityComparisonRow> rows = Lists.newArrayList();
         
         GuiModelElementWrapper leftAct = activityComparisonNode._leftAct;
         GuiModelElementWrapper rightAct = activityComparisonNode._rightAct;
         
         ParserFactory parserFactory = ParserFactory.getInstance();
         for (String property : properties) {
            // Values are looked up by the translated display names that getActivityProperties
            // collected.
            Object leftActPropValue = leftAct.getPropertyValue(property);
            Object rightActPropValue = rightAct.getPropertyValue(property);
            
            // Difference is decided on the raw values before formatting, so two values that format
            // to the same text can still be flagged; two nulls count as equal.
            boolean different = !Objects.equals(leftActPropValue, rightActPropValue);
            
            // The parser is chosen from the left activity's property definition only, and the same
            // parser formats both sides.
            ElementProperty elProp = leftAct.getProperty(property);
            TypeMultiplicity type = elProp != null ? //
                                      new TypeMultiplicity(elProp.getType(), elProp.isAggregate()) : //
                                      null;
            // When the left activity has no such property, ObjectParser formats both values
            // instead.
            StringParser parser = type != null ? parserFactory.getParser(type) : new ObjectParser();
            
            String leftActPropValueStr = parser.format(leftActPropValue, null);
            String rightActPropValueStr = parser.format(rightActPropValue, null);
            rows.add(new ActivityComparisonRow(leftActPropValueStr, rightActPropValueStr, different));
         }
         
         return rows;
      }
      
      /**
       * Wraps the table in a scroll pane here rather than in the constructor so RowHeaderEnhancer
       * can attach the row header list to that scroll pane.
       */
      JPanel getPanel() {
         JScrollPane scrollPane = new JScrollPane(_table);
         _table.getTableHeader().setFont(_table.getTableHeader().getFont().deriveFont(Font.BOLD));
         RowHeaderEnhancer.enhanceTable(_table, _rowHeaderList, scrollPane);
         JPanel panel = new JPanel(new MigLayout("fill"));
         // "push, grow" lets the scroll pane take all space the MigLayout "fill" panel offers.
         panel.add(scrollPane, "push, grow");
         return panel;
      }
      
      /**
       * Holds the two formatted strings shown in a table row plus the raw-value difference flag
       * used by the renderer.
       */
      private class ActivityComparisonRow {
         private String _leftActPropValueStr;
         private String _rightActPropValueStr;
         private boolean _different;
         
         private ActivityComparisonRow(String leftActPropValueStr,
                                       String rightActPropValueStr,
                                       boolean different) {
            _leftActPropValueStr = leftActPropValueStr;
            _rightActPropValueStr = rightActPropValueStr;
            _different = different;
         }
      }
   }
   
   /**
    * Owns the two tree models and swaps the trees between them when the "Only show differences"
    * checkbox changes state.
    */
   private class TreeModelManager implements ItemListener {
      private DefaultTreeModel _treeModelFull;
      private DefaultTreeModel _treeModelFiltered;
      private ExpandedNodesTracker _expandedNodesTracker;
      
      private TreeModelManager(List<ComparisonNode> rootComparisonNodes) {
         // Both models wrap the same ComparisonNode objects, so a node can be recognised in either
         // model by the same key.
         _treeModelFull = new DefaultTreeModel(new TreeBuilder(true).build(rootComparisonNodes));
         _treeModelFiltered = new DefaultTreeModel(new TreeBuilder(false).build(rootComparisonNodes));
         _expandedNodesTracker = new ExpandedNodesTracker();
      }
      
      @Override
      public void itemStateChanged(ItemEvent e) {
         // A selected checkbox picks the filtered model; clearing it returns to the full one.
         boolean onlyShowDiffs = ((JCheckBox) e.getSource()).isSelected();
         DefaultTreeModel treeModel = onlyShowDiffs ? _treeModelFiltered : _treeModelFull;
         // Expansion must be read before setModel, because replacing the model drops the tree's
         // expansion state.
         _expandedNodesTracker.store();
         _left.setModel(treeModel);
         _right.setModel(treeModel);
         // Restoring expands paths in the left tree only; the expansion listener mirrors each one
         // onto the right tree.
         _expandedNodesTracker.restore();
      }
      
      /**
       * Builds a tree of DefaultMutableTreeNode objects wrapping the comparison nodes, either
       * copying all of them or keeping only nodes with differences.
       */
      private class TreeBuilder {
         private boolean _forFullTreeModel;
         
         private TreeBuilder(boolean forFullTreeModel) {
            _forFullTreeModel = forFullTreeModel;
         }
         
         /**
          * The synthetic root holds the String "root", which the renderer and the expansion
          * tracker both treat as not being a ComparisonNode.
          */
         DefaultMutableTreeNode build(List<ComparisonNode> rootComparisonNodes) {
            DefaultMutableTreeNode rootTreeNode = new DefaultMutableTreeNode("root");
            for (ComparisonNode rootComparisonNode : rootComparisonNodes) {
               if (include(rootComparisonNode)) {
                  rootTreeNode.add(buildNode(rootComparisonNode));
               }
            }
            return rootTreeNode;
         }
         
         private DefaultMutableTreeNode buildNode(ComparisonNode comparisonNode) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(comparisonNode);
            List<ComparisonNode> children = comparisonNode.getChildren();
            // A null child list is treated as a leaf with no children.
            if (children != null) {
               for (ComparisonNode child : children) {
                  if (include(child)) {
                     node.add(buildNode(child));
                  }
               }
            }
            return node;
         }
         
         private boolean include(ComparisonNode comparisonNode) {
            // In the filtered model a node with no difference flags of its own is dropped together
            // with its whole subtree, regardless of what its descendants carry.
            if (!_forFullTreeModel && !hasDifferences(comparisonNode)) {
               return false;
            }
            
            return true;
         }
         
         private boolean hasDifferences(ComparisonNode comparisonNode) {
            // A node counts as different when any one of the five flags is set.
            if (comparisonNode._hasDetailedDifferences || comparisonNode._hasExtraLeft ||
                comparisonNode._hasExtraLeftMoved || comparisonNode._hasExtraRight ||
                comparisonNode._hasExtraRightMoved) {
               return true;
            }
            return false;
         }
      }
      
      /**
       * Remembers which comparison nodes were expanded so expansion carries over when the trees
       * switch between the full and filtered models.
       */
      private class ExpandedNodesTracker {
         /**
          * Entries persist across several toggles, so the set accumulates state from both models
          * over time.
          */
         private Set<ComparisonNode> _expanded = Sets.newHashSet();
         
         void store() {
            Enumeration<?> e =
               ( (DefaultMutableTreeNode) _left.getModel().getRoot()).breadthFirstEnumeration();
            // The first element of a breadth-first enumeration is the root, whose String user
            // object would fail the ComparisonNode cast below.
            e.nextElement(); // avoid the root
            while (e.hasMoreElements()) {
               DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
               ComparisonNode comparisonNode = (ComparisonNode) node.getUserObject();
               // Only the left tree is checked because the expansion listener keeps the right
               // tree's expansion identical.
               if (_left.isExpanded(new TreePath(node.getPath()))) {
                  _expanded.add(comparisonNode);
               }
               else {
                  // Only nodes present in the current model are updated; a node hidden by the
                  // filter keeps its old entry, so switching back to the full model expands it
                  // again if it was expanded before.
                  _expanded.remove(comparisonNode);
               }
            }
         }
         
         void restore() {
            Enumeration<?> e =
               ( (DefaultMutableTreeNode) _left.getModel().getRoot()).breadthFirstEnumeration();
            e.nextElement(); // avoid the root
            while (e.hasMoreElements()) {
               DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
               ComparisonNode comparisonNode = (ComparisonNode) node.getUserObject();
               if (_expanded.contains(comparisonNode)) {
                  // Expanding the left path fires the shared expansion listener, which expands the
                  // same path in the right tree.
                  _left.expandPath(new TreePath(node.getPath()));
               }
            }
         }
      }
   }
   
   private static class MyTree extends JTree { // for zebra tree rows, and background color of selection
      private static final long serialVersionUID = 1L;
      /**
       * Black at alpha 10 gives a faint shade that darkens whatever background the tree paints.
       */
      private static final Color LIGHT_GRAY = new Color(0, 0, 0, 10);
      private static final Color LIGHT_BLUE = new Color(0, 0, 255, 50);
      
      @Override
      public void paintComponent(Graphics g) {
         super.paintComponent(g);
         
         // Painting on a copy keeps the colour changes below from leaking into the Graphics the
         // caller passed in.
         g = g.create();
         
         g.setColor(LIGHT_GRAY);
         int tableWidth = getWidth();
         List<Integer> selRows = Ints.asList(getSelectionRows());
         // Starting at 1 and stepping by 2 shades the second, fourth and further rows, leaving the
         // others unshaded.
         for (int row = 1; row < getRowCount(); row += 2) {
            // Selected rows skip the gray shade so they show only the blue overlay painted next.
            if (!selRows.contains(row)) {
               Rectangle r = getRowBounds(row);
               g.fillRect(0, r.y, tableWidth, r.height);
            }
         }
         
         g.setColor(LIGHT_BLUE);
         // The translucent blue overlay is the only selection highlight, since the cell renderer
         // suppresses its own selected look.
         for (int row : getSelectionRows()) {
            Rectangle r = getRowBounds(row);
            g.fillRect(0, r.y, tableWidth, r.height);
         }
      }
   }
   
   /**
    * Renders one side of the comparison: activity nodes as leaves coloured by their comparison
    * result, and other nodes as folders whose icon encodes the same flags.
    */
   private static class ComparisonTreeCellRenderer extends DefaultTreeCellRenderer {
      private static final long serialVersionUID = 1L;
      
      /**
       * Outcome of a node as seen from one side, chosen in priority order by getComparisonResult.
       */
      private static enum ComparisonResult {
         EQUAL,
         DETAILED_DIFFS, ONLY_ON_THIS_SIDE, MOVED_ON_THIS_SIDE,
         NOT_ON_THIS_SIDE
      }
      
      private static final Color HAS_DETAILED_DIFFS_COLOR = Color.red;
      private static final Color MOVED_ON_THIS_SIDE_COLOR = Color.blue;
      private static final Color ONLY_ON_THIS_SIDE_COLOR = Color.decode("#6A00D5"); // purple
      
      private static final Icon FOLDER_PLAIN_ICON = ComparisonTree.getIcon("folder_plain.png");
      private static final Icon FOLDER_PURPLE_ICON = ComparisonTree.getIcon("folder_purple.png");
      private static final Icon FOLDER_BLUE_ICON = ComparisonTree.getIcon("folder_blue.png");
      private static final Icon FOLDER_GRAY_ICON = ComparisonTree.getIcon("folder_gray.png");
      private static final Icon FOLDER_RED_PLAIN_ICON = ComparisonTree.getIcon("folder_red_plain.png");
      private static final Icon FOLDER_RED_PURPLE_ICON = ComparisonTree.getIcon("folder_red_purple.png");
      private static final Icon FOLDER_RED_BLUE_ICON = ComparisonTree.getIcon("folder_red_blue.png");
      
      /**
       * Always opposite values, set once in the constructor; they select which of the node's extra
       * and moved flags count as this side.
       */
      private boolean _left;
      private boolean _right;
      private Color _defaultTextColor;
      
      /**
       * Built per instance because the EQUAL and NOT_ON_THIS_SIDE entries use the foreground of
       * the tree this renderer belongs to.
       */
      private Map<ComparisonResult, Color> _leafTextColorMap;
      private Map<ComparisonResult, Icon> _leafIconMap;
      
      private ComparisonTreeCellRenderer(boolean left, Color defaultTextColor) {
         _left = left;
         _right = !left;
         
         _defaultTextColor = defaultTextColor;
         
         initLeafTextColorMap();
         initLeafIconMap();
      }
      
      @Override
      public Component getTreeCellRendererComponent(JTree tree,
                                                    Object value,
                                                    boolean sel,
                                                    boolean expanded,
                                                    boolean leaf,
                                                    int row,
                                                    boolean focused) {
         // Forcing selection and focus off stops the default renderer from drawing its highlight;
         // MyTree paints the selection overlay instead.
         sel = false;
         focused = false;
         super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focused);
         DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
         Object treeObj = treeNode.getUserObject();
         
         // Only the hidden root carries a String, so it is rendered with the default label.
         if (treeObj instanceof String) {
            return this; // default
         }
         
         ComparisonNode comparisonNode = (ComparisonNode) treeObj;
         if (comparisonNode instanceof ActivityComparisonNode) { // activities
            ComparisonResult comparisonResult = getComparisonResult(comparisonNode);
            
            // set text; no text if missing on this side
            setText(comparisonResult == ComparisonResult.NOT_ON_THIS_SIDE ? //
                     null : //
                     comparisonNode.getName());
            
            // set text color
            Color textColor = _leafTextColorMap.get(comparisonResult);
            setForeground(textColor);
            
            // MOVED_ON_THIS_SIDE has no icon entry and EQUAL maps to null, so both show no icon.
            setIcon(_leafIconMap.get(comparisonResult));
         }
         else {  // folders
            setText(comparisonNode.getName());
            // Non-activity nodes keep the default foreground and show their state through the
            // folder icon alone.
            setIcon(getFolderIcon(comparisonNode));
         }
         
         return this;
      }
      
      private void initLeafTextColorMap() {
         _leafTextColorMap = Maps.newHashMap();
         
         _leafTextColorMap.put(ComparisonResult.EQUAL, _defaultTextColor);
         _leafTextColorMap.put(ComparisonResult.DETAILED_DIFFS, HAS_DETAILED_DIFFS_COLOR);
         _leafTextColorMap.put(ComparisonResult.ONLY_ON_THIS_SIDE, ONLY_ON_THIS_SIDE_COLOR);
         _leafTextColorMap.put(ComparisonResult.MOVED_ON_THIS_SIDE, MOVED_ON_THIS_SIDE_COLOR);
         _leafTextColorMap.put(ComparisonResult.NOT_ON_THIS_SIDE, _defaultTextColor);
      }
      
      private void initLeafIconMap() {
         _leafIconMap = Maps.newHashMap();
         
         // EQUAL leaves show no icon, only their name in the default colour.
         _leafIconMap.put(ComparisonResult.EQUAL, null);
         
         // The look and feel's default leaf icon height sizes the marker icons so rows keep their
         // usual height.
         int defaultIconHeight = getDefaultLeafIcon().getIconHeight();
         _leafIconMap.put(ComparisonResult.DETAILED_DIFFS, //
                          new ComparisonNodeIcon(defaultIconHeight, //
                                                 HAS_DETAILED_DIFFS_COLOR));
         _leafIconMap.put(ComparisonResult.ONLY_ON_THIS_SIDE, //
                          new ComparisonNodeIcon(defaultIconHeight, //
                                                 ONLY_ON_THIS_SIDE_COLOR));
         
         Color transparent = new Color(0, 0, 0, 0);
         // NOT_ON_THIS_SIDE rows have no text, so this invisible icon of the leaf height keeps the
         // row from collapsing.
         _leafIconMap.put(ComparisonResult.NOT_ON_THIS_SIDE, //
                          new ColorIcon(1, defaultIconHeight, transparent)); // transparent icon of width 1
      }
      
      /**
       * The order of checks sets priority: a node moved on this side and also having detailed
       * differences is reported as MOVED_ON_THIS_SIDE, drawn blue.
       */
      private ComparisonResult getComparisonResult(ComparisonNode comparisonNode) {
         if (movedOnThisSide(comparisonNode)) {
            return ComparisonResult.MOVED_ON_THIS_SIDE;
         }
         else if (comparisonNode._hasDetailedDifferences) {
            return ComparisonResult.DETAILED_DIFFS;
         }
         else if (onlyOnThisSide(comparisonNode)) {
            return ComparisonResult.ONLY_ON_THIS_SIDE;
         }
         else if (notOnThisSide(comparisonNode)) {
            return ComparisonResult.NOT_ON_THIS_SIDE;
         }
         else {
            return ComparisonResult.EQUAL;
         }
      }
      
      private boolean movedOnThisSide(ComparisonNode comparisonNode) {
         if ((_left && comparisonNode._hasExtraLeftMoved) || //
             (_right && comparisonNode._hasExtraRightMoved)) {
            return true;
         }
         return false;
      }
      
      private boolean onlyOnThisSide(ComparisonNode comparisonNode) {
         if ((_left && comparisonNode._hasExtraLeft) || (_right && comparisonNode._hasExtraRight)) {
            return true;
         }
         return false;
      }
      
      /**
       * The node is absent here when the other side reports it as extra; for the left renderer
       * that is _hasExtraRight.
       */
      private boolean notOnThisSide(ComparisonNode comparisonNode) {
         if ((_left && comparisonNode._hasExtraRight) || (_right && comparisonNode._hasExtraLeft)) {
            return true;
         }
         return false;
      }
      
      /**
       * Detailed differences pick a red folder, refined by moved (blue) or only-here (purple);
       * otherwise moved, only-here and not-here give blue, purple and gray, with plain as the
       * fallback.
       */
      private Icon getFolderIcon(ComparisonNode comparisonNode) {
         if (comparisonNode._hasDetailedDifferences) {
            if (movedOnThisSide(comparisonNode)) {
               return FOLDER_RED_BLUE_ICON;
            }
            if (onlyOnThisSide(comparisonNode)) {
               return FOLDER_RED_PURPLE_ICON;
            }
            return FOLDER_RED_PLAIN_ICON;
         }
         else {
            if (movedOnThisSide(comparisonNode)) {
               return FOLDER_BLUE_ICON;
            }
            else if (onlyOnThisSide(comparisonNode)) {
               return FOLDER_PURPLE_ICON;
            }
            else if (notOnThisSide(comparisonNode)) {
               return FOLDER_GRAY_ICON;
            }
            return FOLDER_PLAIN_ICON;
         }
      }
   }
   
   private static ImageIcon getIcon(String fileName) {
      // The file is resolved relative to this class's package on the classpath, under an "icons"
      // folder.
      return new ImageIcon(ComparisonTree.class.getResource("icons/" + fileName));
   }
   
   private static class MyExpansionListener implements TreeExpansionListener {
      private JTree _left;
      private JTree _right;
      
      private MyExpansionListener(JTree left, JTree right) {
         _left = left;
         _right = right;
      }
      
      @Override
      public void treeExpanded(TreeExpansionEvent event) {
         TreePath path = event.getPath();
         // Whichever tree fired, the same path is applied to the other; expanding an already
         // expanded path changes no state, so the mirrored call fires no further event.
         if (event.getSource() == _left) {
            _right.expandPath(path);
         }
         else {
            _left.expandPath(path);
         }
      }
      
      @Override
      public void treeCollapsed(TreeExpansionEvent event) {
         TreePath path = event.getPath();
         if (event.getSource() == _left) {
            _right.collapsePath(path);
         }
         else {
            _left.collapsePath(path);
         }
      }
   }
   
   private static class MyTreeSelectionListener implements TreeSelectionListener {
      private JTree _left;
      private JTree _right;
      
      private MyTreeSelectionListener(JTree left, JTree right) {
         _left = left;
         _right = right;
      }
      
      @Override
      public void valueChanged(TreeSelectionEvent e) {
         // Clearing the other tree fires an event with a null new lead path, which this check
         // ignores, so the two trees don't keep clearing each other.
         if (e.getNewLeadSelectionPath() != null) {
            if (e.getSource() == _left) {
               _right.clearSelection();
            }
            else {
               _left.clearSelection();
            }
         }
      }
   }
   
   private class MyPopupMenuManagerHelper extends PopupMenuManager.DefaultTreeHelper {
      @Override
      protected void addPopupMenuItems(JPopupMenu popupMenu, MouseEvent e) {
         // _node, _tree and _treePath are inherited from PopupMenuManager.DefaultTreeHelper.
         Object obj = _node.getUserObject();
         if (obj instanceof ActivityComparisonNode) {
            ActivityComparisonNode activityComparisonNode = (ActivityComparisonNode) obj;
            // Only activities with detailed differences get an "Open" item, whereas a double click
            // opens any activity node.
            if (activityComparisonNode._hasDetailedDifferences) {
               popupMenu.add(new OpenActivityComparisonTabAction(activityComparisonNode));
            }
         }
         else {
            // Non-activity nodes get "Expand all" and "Collapse all" items for the clicked path.
            popupMenu.add(new ExpandCollapseAllAction(_tree, _treePath, true));
            popupMenu.add(new ExpandCollapseAllAction(_tree, _treePath, false));
         }
      }
   }
   
   private class OpenActivityComparisonTabAction extends AbstractAction {
      private static final long serialVersionUID = 1L;
      private ActivityComparisonNode _activityComparisonNode;
      
      private OpenActivityComparisonTabAction(ActivityComparisonNode activityComparisonNode) {
         super("Open");
         _activityComparisonNode = activityComparisonNode;
      }
      
      @Override
      public void actionPerformed(ActionEvent e) {
         openTab(_activityComparisonNode);
      }
   }
   
   private static class ExpandCollapseAllAction extends AbstractAction {
      private static final long serialVersionUID = 1L;
      private JTree _tree;
      private TreePath _treePath;
      private boolean _expand;
      
      private ExpandCollapseAllAction(JTree tree, TreePath treePath, boolean expand) {
         super((expand ? "Expand" : "Collapse") + " all");
         _tree = tree;
         _treePath = treePath;
         _expand = expand;
      }
      
      @Override
      public void actionPerformed(ActionEvent e) {
         // Delegates the whole expand or collapse to GuiUtil.expandAll with the path captured when
         // the menu was built.
         GuiUtil.expandAll(_tree, _treePath, _expand);
      }
   }
   
   private class ActivityComparisonOpener extends MouseAdapter {
      @Override
      public void mouseClicked(MouseEvent e) {
         // Only double clicks open a tab; single clicks are left to selection.
         if (e.getClickCount() == 2) {
            JTree tree = (JTree) e.getSource();
            TreePath treePath = tree.getPathForLocation(e.getX(), e.getY());
            // getPathForLocation returns null when the click is not on a row, so clicks on empty
            // space are ignored.
            if (treePath != null) {
               DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)
                                                         treePath.getLastPathComponent();
               ComparisonNode comparisonNode = (ComparisonNode) treeNode.getUserObject();
               // Clicks on non-activity nodes do nothing here.
               if (comparisonNode instanceof ActivityComparisonNode) {
                  ActivityComparisonNode activityComparisonNode =
                     (ActivityComparisonNode) comparisonNode;
                  openTab(activityComparisonNode);
               }
            }
         }
      }
   }
   
   /**
    * Draws a small filled square centred vertically within the row height, used as the colour
    * marker of a leaf.
    */
   private static class ComparisonNodeIcon implements Icon {
      private final int _height;
      private final Color _color;
      private final int _squareEdge, _squareDeltaY;
      
      public ComparisonNodeIcon(int height, Color color) {
         _height = height;
         _color = color;
         _squareEdge = 6;
         // Centres the square: with height 16 the offset is 8 - 3 = 5, so the square covers y+5 to
         // y+10.
         _squareDeltaY = _height/2 - _squareEdge/2;
      }
      
      @Override
      public int getIconWidth() {
         // The icon is exactly as wide as the square, adding no side padding.
         return _squareEdge;
      }
      
      @Override
      public int getIconHeight() {
         return _height;
      }
      
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
         g.setColor(_color);
         // Only the square is painted; the rest of the icon area stays transparent.
         g.fillRect(x, y+_squareDeltaY, _squareEdge, _squareEdge);
      }
   }
}
