/*
 * Filters a three-row table down to the rows whose Name matches a and checks the total, average,
 * minimum and maximum of the Value column.
 */
package jpdf.report.decoration;

import static org.junit.Assert.assertEquals;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import org.junit.Test;

public class StatisticsTableTest {
  /** The statistics of a filtered table are those of the rows it shows. */
  @Test
  public void statisticsOfAFilteredTableUseTheShownRows() {
    DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a", 1}, {"b", 2}, {"a", 4}},
        new Object[] {"Name", "Value"});
    JTable table = new JTable(model);
    TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<DefaultTableModel>(model);
    // regexFilter matches anywhere in column 0, so the two a rows with values 1 and 4 stay, and b
    // with 2 is hidden.
    sorter.setRowFilter(RowFilter.regexFilter("a", 0));
    table.setRowSorter(sorter);

    // The total is 1 + 4 = 5 and the average 5 / 2 = 2.5; counting the hidden row would give 7 and
    // about 2.33.
    assertEquals(5f, StatisticsTable.computeColumnTotal(table, 1), 0f);
    assertEquals(2.5f, StatisticsTable.computeColumnAverage(table, 1), 0f);
    assertEquals(1f, StatisticsTable.computeColumnMinimum(table, 1), 0f);
    assertEquals(4f, StatisticsTable.computeColumnMaximum(table, 1), 0f);
  }
}
