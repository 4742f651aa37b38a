/*
 * Abstract tab body: a tree of ConflictList nodes on the left and, on the right, a scrolling stack
 * of conflict cards for the selected node. Subclasses fill the tree through setConflicts and
 * supply its title and node icons. The user object of every tree node must be a ConflictList,
 * because selection handling casts to it. When the user selects a node, the display is cleared and
 * each conflict in that node's list becomes a card built by ConflictPanelFactory, up to 100 cards.
 */
package com.drarator.aurora.ui.view.conflicts;

import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.ScrollablePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public abstract class ConflictsPanel extends JPanel implements
    TreeSelectionListener {

  private static final long serialVersionUID = 5029286496304188313L;

  protected SchedulingGuiDataModel _dataModel;
  /**
   * The panel registers itself as the tree's selection listener, so every selection change goes
   * through valueChanged.
   */
  protected JTree _tree;
  protected JPanel _conflictDisplay;
  protected JScrollPane _conflictScroll;

  /**
   * Neither font is set or read in this class.
   */
  protected Font _normalFont;
  protected Font _underlinedFont;

  public ConflictsPanel(SchedulingGuiDataModel dataModel) {
    _dataModel = dataModel;
    // Runs during construction, so subclass fields are not yet set when getTreeTitle is called
    // from here.
    createComponents();
  }

  public abstract void setConflicts(List<Conflict> conflicts);

  public void createComponents() {
    _tree = new JTree();
    _tree.addTreeSelectionListener(this);
    // The root is hidden, so the root's children show as top-level rows.
    _tree.setRootVisible(false);

    _tree.setCellRenderer(new ConflictCellRenderer());

    JPanel hierPanel = new JPanel(new BorderLayout());
    hierPanel.setBorder(GuiUtil.createTitledBorder(getTreeTitle()));
    JScrollPane scrollPane = new JScrollPane(_tree);
    hierPanel.add(scrollPane, BorderLayout.CENTER);

    // The cards stack vertically. The ScrollablePanel arguments decide how it sizes itself inside
    // the scroll pane.
    _conflictDisplay = new ScrollablePanel(null, true, false);
    _conflictDisplay.setLayout(new BoxLayout(_conflictDisplay, BoxLayout.Y_AXIS));
    _conflictScroll = new JScrollPane(_conflictDisplay);

    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
        hierPanel, _conflictScroll);
    // Gives the tree about 170 pixels to start with.
    splitPane.setDividerLocation(170);

    setLayout(new BorderLayout());
    add(splitPane, BorderLayout.CENTER);
  }

  protected abstract String getTreeTitle();

  /**
   * Chooses the icon by whether the node is a leaf, and leaves the text and selection colors to
   * the default renderer.
   */
  public class ConflictCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object obj,
                                                  boolean sel, boolean exp,
                                                  boolean leaf, int row,
                                                  boolean hasFocus) {
      super.getTreeCellRendererComponent(tree, obj, sel, exp, leaf, row,
          hasFocus);

      if (leaf) {
        // this is a child
        setIcon(getChildNodeIcon(obj));
      } else {
        setIcon(getParentNodeIcon(obj));
      }
      return this;
    }
  }

  protected abstract Icon getChildNodeIcon(Object obj);

  protected abstract Icon getParentNodeIcon(Object obj);

  @Override
  public void valueChanged(TreeSelectionEvent e) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) _tree
        .getLastSelectedPathComponent();
    // The old cards are removed first, so a new selection replaces them instead of adding to them.
    _conflictDisplay.removeAll();
    if (node != null) {
      // Assumes every selectable node holds a ConflictList. Any other user object throws
      // ClassCastException.
      displayConflictText((ConflictList) node.getUserObject());
    } else {
      // With nothing selected, an explicit revalidate and repaint is needed so the emptied display
      // actually clears.
      _conflictDisplay.revalidate();
      _conflictDisplay.repaint();
    }
  }

  /**
   * Cards are added in the list's order. Conflicts after the hundredth are not shown at all.
   */
  protected void displayConflictText(ConflictList conflictList) {
    // in order to reduce lag, we only want to display this many conflicts...
    int count = 0;
    for (Conflict c : conflictList) {
      if (count >= 100) {
        break;
      }
      JComponent cnfpnl = ConflictPanelFactory.buildConflictPanel(c, _dataModel,
          _conflictDisplay);
      _conflictDisplay.add(cnfpnl);
      count++;
    }
    // Both the panel and its scroll pane are revalidated, so the scroll bars follow the new
    // content height.
    _conflictDisplay.revalidate();
    _conflictScroll.revalidate();

  }

  /**
   * Walks the subtree depth-first and expands every node that has children. Leaves are visited but
   * have no path to expand.
   */
  public void expandNodes(DefaultMutableTreeNode root) {
    int count = root.getChildCount();
    if (count > 0) {
      TreePath path = new TreePath(root.getPath());
      _tree.expandPath(path);
    }
    for (int i = 0; i < count; i++) {
      expandNodes((DefaultMutableTreeNode) root.getChildAt(i));
    }
  }
}
