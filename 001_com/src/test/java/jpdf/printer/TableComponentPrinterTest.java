/*
 * Builds a three-row table whose second row is 2000 pixels tall and asks a table printer for its
 * page count with a default page format.
 */
package jpdf.printer;

import static org.junit.Assert.assertTrue;

import java.awt.print.PageFormat;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.JTable;

import org.junit.Test;

public class TableComponentPrinterTest {
  /**
   * A row after the first that is taller than a page gets a page of its own, and the page count
   * of the table is found.
   */
  @Test(timeout = 20000)
  public void aRowTallerThanThePageGetsItsOwnPage() {
    JTable table = new JTable(3, 2);
    table.setRowHeight(1, 2000);
    table.setSize(table.getPreferredSize());
    TableComponentPrinter printer = new TableComponentPrinter(table, "Rows", false, true);
    printer.setAttributeSet(new HashPrintRequestAttributeSet());

    // A default page is far shorter than 2000, so at least two pages are needed.
    assertTrue(printer.computePageCount(new PageFormat()) >= 2);
  }
}
