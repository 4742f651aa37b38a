package jpdf.gui.preview;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Font;

import jpdf.printer.TextPrinter;

import org.junit.Test;

public class PrintableOverviewPanelTest {
  /**
   * The first layout of a text of several pages, whose pages were not counted before, lays them
   * out in the default three columns.
   */
  @Test(timeout = 20000)
  public void theFirstLayoutOfSeveralPagesHasThreeColumns() {
    StringBuilder text = new StringBuilder();
    for (int i = 1; i <= 300; i++) {
      text.append("Line ").append(i).append('\n');
    }
    PrintableOverviewPanel panel = new PrintableOverviewPanel(null,
        new TextPrinter(text.toString(), new Font("Monospaced", Font.PLAIN, 10), "Text"));

    Dimension grid = panel.computeFullLayoutSize();

    assertEquals(3, grid.width);
  }
}
