/*
 * Builds segmented table section options over data whose Region column is null in two rows and
 * checks that adding the section components returns a positive count.
 */
package jpdf.report.table;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import javax.print.attribute.HashPrintRequestAttributeSet;

import org.junit.Test;

public class SegmentedReportTableTest {
  /** A null value in an outer segment column is shown as the null-segment string. */
  @Test
  public void nullOuterSegmentValueBuildsTheReport() {
    TableData data = new TableData(new String[] {"Region", "City", "Sales"},
        new Object[][] {{null, "Oslo", 1}, {null, "Bergen", 2}, {"North", "Tromso", 3}});
    SegmentedTableSectionOptions options =
        new SegmentedTableSectionOptions(new HashPrintRequestAttributeSet(), data, 2);
    // The test checks only the returned count, not the contents of this list.
    ArrayList components = new ArrayList();

    assertTrue(options.addSectionComponents(components) > 0);
  }
}
