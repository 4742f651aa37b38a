package jpdf.printer;

import static org.junit.Assert.assertEquals;

import java.awt.print.PageFormat;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class TreeComponentPrinterTest {
  /**
   * A tree whose rows fill ten pages and whose bottom inset does not fit on the tenth gets an
   * eleventh page for the inset.
   */
  @Test(timeout = 20000)
  public void aBottomInsetSpillingPastTheTenthPageGetsAPage() {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("Root");
    for (int i = 1; i < 305; i++) {
      root.add(new DefaultMutableTreeNode("Node " + i));
    }
    JTree tree = new JTree(root);
    tree.setRowHeight(20);
    tree.setBorder(new EmptyBorder(0, 0, 200, 0));
    TreeComponentPrinter printer = new TreeComponentPrinter(tree, "Rows", false);
    printer.setAttributeSet(new HashPrintRequestAttributeSet());

    assertEquals(11, printer.computePageCount(new PageFormat()));
  }
}
