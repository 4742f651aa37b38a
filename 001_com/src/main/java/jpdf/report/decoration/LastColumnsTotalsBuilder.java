/*
 * Builds a one-row totals table that decorates a data table by summing its last TOTAL_COL_COUNT
 * columns. Each buildDecorationComponent call puts the prefix text in cell 0 and each column total
 * in cells 1 to n. It also adds those totals into RUNNING_TOTALS, which persist across every call
 * on the same builder. buildRunningTotalsTable then produces a row of the accumulated sums, sized
 * against the most recently decorated table. It therefore relies on buildDecorationComponent
 * having run at least once.
 */
package jpdf.report.decoration;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class LastColumnsTotalsBuilder
  extends AbstractStatisticsTableBuilder
{
  private final TableCellRenderer PREFIX_CELL_RENDERER;
  private final TableCellRenderer TOTAL_CELL_RENDERER;
  private final String TOTAL_PREFIX;
  /**
   * One slot per total column, where slot 0 feeds statistics column 1; the sums accumulate over
   * every table this builder decorates and are never reset.
   */
  private final float[] RUNNING_TOTALS;
  private final int TOTAL_COL_COUNT;
  private final int ROW_HEIGHT;

  /**
   * Remembered so buildRunningTotalsTable can size its columns like the last decorated table.
   */
  private JTable lastDataTable = null;



  public LastColumnsTotalsBuilder(boolean isHeaderBuilder,
    String theTotalPrefix, TableCellRenderer thePrefixCellRenderer,
    TableCellRenderer theTotalCellRenderer, int theTotalColumnCount,
    int theRowHeight)
  {
    super(isHeaderBuilder);

    TOTAL_PREFIX = theTotalPrefix;
    TOTAL_CELL_RENDERER = theTotalCellRenderer;
    PREFIX_CELL_RENDERER = thePrefixCellRenderer;
    TOTAL_COL_COUNT = theTotalColumnCount;
    ROW_HEIGHT = theRowHeight;

    RUNNING_TOTALS = new float[theTotalColumnCount];
  }



  public JComponent buildDecorationComponent(ArrayList theReportComponentList,
    JComponent theDecoratedComponent)
  {
    StatisticsTable theStatisticsTable = null;
    // The decorated component must be a JTable; any other component fails this cast.
    JTable theDataTable = (JTable)theDecoratedComponent;
    Float theTotal = null;
    int theLastDataColIndex = 0;
    int theDataColIndex = 0;

    theLastDataColIndex = theDataTable.getColumnCount() - 1;

    theStatisticsTable = buildStatisticsTable(theDataTable,
      PREFIX_CELL_RENDERER, TOTAL_CELL_RENDERER, ROW_HEIGHT);
    theStatisticsTable.setCellValue(0, 0, TOTAL_PREFIX);

    for (int ii = 1; ii <= TOTAL_COL_COUNT; ii++)
    {
      // Maps the statistics columns onto the rightmost data columns in order: with 6 data columns
      // (last index 5) and TOTAL_COL_COUNT 2, ii=1 reads column 4 and ii=2 reads column 5.
      theDataColIndex = theLastDataColIndex - TOTAL_COL_COUNT + ii;
      theTotal = StatisticsTable.computeColumnTotal(theDataTable,
        theDataColIndex);
      theStatisticsTable.setCellValue(0, ii, theTotal);

      // A column without numeric values has no total.
      if (theTotal != null)
      {
        // A null total adds nothing, so a column with no numbers leaves its running sum unchanged;
        // the sums are floats, so they share float precision limits.
        RUNNING_TOTALS[ii - 1] += theTotal.floatValue();
      }
    }

    // Stored after the totals are added, so the remembered table and RUNNING_TOTALS always
    // describe the same set of decorated tables.
    setLastDataTable(theDataTable);

    return theStatisticsTable;
  }


  public StatisticsTable buildRunningTotalsTable(String theTotalPrefix)
  {
    return buildRunningTotalsTable(theTotalPrefix, PREFIX_CELL_RENDERER,
      TOTAL_CELL_RENDERER, ROW_HEIGHT);
  }


  public StatisticsTable buildRunningTotalsTable(String theTotalPrefix,
    TableCellRenderer thePrefixCellRenderer,
    TableCellRenderer theTotalCellRenderer, int theRowHeight)
  {
    StatisticsTable theStatisticsTable = null;

    theStatisticsTable = buildStatisticsTable(getLastDataTable(),
      thePrefixCellRenderer, theTotalCellRenderer, theRowHeight);
    theStatisticsTable.setCellValue(0, 0, theTotalPrefix);

    for (int ii = 1; ii <= TOTAL_COL_COUNT; ii++)
    {
      // Each running sum is written as a Float even when it is 0 because no numbers were ever
      // found.
      theStatisticsTable.setCellValue(0, ii, new Float(RUNNING_TOTALS[ii - 1]));
    }

    return theStatisticsTable;
  }


  private StatisticsTable buildStatisticsTable(JTable theDataTable,
    TableCellRenderer thePrefixCellRenderer,
    TableCellRenderer theTotalCellRenderer, int theRowHeight)
  {
    TableColumnModel theColModel = null;
    StatisticsTable theStatisticsTable = null;
    // One prefix column plus one per total; every entry is set to -1 so the StatisticsTable
    // constructor copies each total column's width from the data table and gives the prefix column
    // the remaining width.
    int[] theColumnWidths = new int[TOTAL_COL_COUNT + 1];

    Arrays.fill(theColumnWidths, -1);

    theStatisticsTable = buildStatisticsTable(theDataTable, 1, theColumnWidths);

    theStatisticsTable.setRowHeight(theRowHeight);
    
    theColModel = theStatisticsTable.getColumnModel();
    // The prefix renderer goes on column 0 and the total renderer on all other columns.
    theColModel.getColumn(0).setCellRenderer(thePrefixCellRenderer);
    for (int ii = 1; ii <= TOTAL_COL_COUNT; ii++)
    {
      theColModel.getColumn(ii).setCellRenderer(theTotalCellRenderer);
    }

    return theStatisticsTable;
  }


  private JTable getLastDataTable()
  {
    return lastDataTable;
  }

  private void setLastDataTable(JTable theTable)
  {
    lastDataTable = theTable;
  }
}
