/*
 * Builds the section components for a two-value grid, using a renderer that records each value
 * passed to setCellValue. It then constructs two ComponentListPrinters over the same components
 * and prints every component once through the second printer into an image's graphics. The
 * recorded values must be exactly "a" then "b", so building the first printer must not leave the
 * rows used up for the second.
 */
package jpdf.report.grid;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.JComponent;

import jpdf.printer.ComponentListPrinter;

import org.junit.Test;

public class GridSectionOptionsTest {
  /** Printers built a second time for the same options print the grid from its first row again. */
  @Test(timeout = 20000)
  public void printersBuiltAgainPrintTheSameRows() {
    final List<Object> painted = new ArrayList<Object>();
    GridCellRenderer renderer = new GridCellRenderer() {
      public void paintCell(Graphics2D the2DGraphics) { }
      public void setCellValue(Object theValue, int theRowIndex, int theColIndex) { painted.add(theValue); }
    };
    GridSectionOptions options = new GridSectionOptions(new HashPrintRequestAttributeSet(), new Object[] {"a", "b"}, renderer, 1, 10, 10, 10);
    ArrayList components = new ArrayList();
    options.addSectionComponents(components);
    JComponent[] array = (JComponent[]) components.toArray(new JComponent[0]);

    // This printer is built and dropped: it matters only through what its construction does to the
    // shared components.
    new ComponentListPrinter(array, 0, "first", new HashPrintRequestAttributeSet(), 0);
    ComponentListPrinter second = new ComponentListPrinter(array, 0, "second", new HashPrintRequestAttributeSet(), 0);
    Graphics2D graphics = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB).createGraphics();
    for (int i = 0; i < array.length; i++) {
      second.getComponentPrinter(i).print(graphics, new PageFormat(), 0);
    }

    assertEquals(Arrays.asList("a", "b"), painted);
  }
}
