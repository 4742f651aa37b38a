package jpdf.gui.controller;

import static org.junit.Assert.assertEquals;

import javax.print.attribute.HashPrintRequestAttributeSet;

import jpdf.attribute.TreeExpansion;
import jpdf.gui.PrintInfoHolder;

import org.junit.Test;

public class TreeExpansionPanelTest {
  /**
   * A panel showing an expansion to a level, filled again from options holding the current
   * expansion, stores the current expansion back.
   */
  @Test(timeout = 20000)
  public void aStoredCurrentExpansionReplacesAnEarlierLevelExpansion() {
    TreeExpansionPanel panel = new TreeExpansionPanel(false);
    PrintInfoHolder holder = new PrintInfoHolder();
    holder.setAttributeSet(new HashPrintRequestAttributeSet());
    holder.getAttributeSet().add(new TreeExpansion(TreeExpansion.LEVEL_EXPANSION_TYPE, 3));
    panel.initializePrintOptions(holder);

    holder.getAttributeSet().add(new TreeExpansion(TreeExpansion.CURRENT_EXPANSION_TYPE, 3));
    panel.initializePrintOptions(holder);
    panel.updatePrintOptions(holder);

    assertEquals(TreeExpansion.CURRENT_EXPANSION_TYPE,
        ((TreeExpansion) holder.getAttributeSet().get(TreeExpansion.class)).getType());
  }
}
