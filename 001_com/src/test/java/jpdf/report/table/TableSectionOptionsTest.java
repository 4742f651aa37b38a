/*
 * Builds table section options for a two-column table and sets a text area renderer on column 1
 * with no maximum width. It then checks that adding the section components returns a positive
 * count.
 */
package jpdf.report.table;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import javax.print.attribute.HashPrintRequestAttributeSet;

import jpdf.report.table.renderer.TextAreaCellRenderer;

import org.junit.Test;

public class TableSectionOptionsTest {
  /** A wrapped renderer set with setColumnRenderer, without a maximum width, still builds. */
  @Test
  public void wrappedRendererWithoutMaximumWidthBuildsTheReport() {
    TableData data = new TableData(new String[] {"Name", "Notes"},
        new Object[][] {{"a", "first note"}, {"b", "second note"}});
    TableSectionOptions options =
        new TableSectionOptions(new HashPrintRequestAttributeSet(), data, null);
    // Column 1 is Notes, which holds the longer text.
    options.setColumnRenderer(1, new TextAreaCellRenderer());
    ArrayList components = new ArrayList();

    assertTrue(options.addSectionComponents(components) > 0);
  }
}
