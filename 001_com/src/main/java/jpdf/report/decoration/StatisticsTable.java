/*
 * A ReportTable of summary rows (totals, averages, extremes) that lines up column for column with
 * a data table and prints as a decoration above or below it. The constructors size its columns
 * from the data table, either copying every width or fitting given widths and giving the first
 * column the rest. The static compute methods reduce one data-table column, over the rows in view
 * order, to a Float, or to null when no cell holds a Number. For printing it carries its own
 * attribute set without grid lines or column headers. Its printer copies layout attributes from
 * the data table's print settings and sets the row header width so both tables' columns line up on
 * paper.
 */
package jpdf.report.decoration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.text.Format;

import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import jpdf.ability.AttributeSetUpdateObserver;
import jpdf.ability.PrintAttributeSetGettable;
import jpdf.attribute.AlignmentFactorHorizontal;
import jpdf.attribute.ColumnHeaders;
import jpdf.attribute.FitToPagesSelected;
import jpdf.attribute.OffsetLeft;
import jpdf.attribute.OffsetRight;
import jpdf.attribute.RowHeaders;
import jpdf.attribute.ScaleFactor;
import jpdf.attribute.ScaleFactorMax;
import jpdf.attribute.ScaleFactorMin;
import jpdf.attribute.TableGridHorizontal;
import jpdf.attribute.TableGridVertical;
import jpdf.printer.AbstractComponentPrinter;
import jpdf.printer.ComponentPrinterBuilder;
import jpdf.printer.GapPainter;
import jpdf.printer.TableComponentPrinter;
import jpdf.report.table.ReportTable;
import jpdf.report.table.renderer.FormattedCellRenderer;

import priritec.gui.utility.UIUtility;

public class StatisticsTable
  extends ReportTable
  implements PrintAttributeSetGettable, ComponentPrinterBuilder,
  ReportDecoration
{
  /**
   * Built once in each constructor and returned unchanged by getPrintAttributeSet; the printer
   * adds copied layout attributes to it over time.
   */
  private final PrintRequestAttributeSet PRINT_ATTRIBUTE_SET;
  /**
   * The table being summarised; the constructors read its font and widths, and the printer reads
   * its row header width.
   */
  private final JTable DATA_TABLE;
  private final boolean HEADER;
  


  /**
   * Printer for a statistics table that keeps it aligned with the data table by following updates
   * to the data table's print attributes.
   */
  private static class StatisticsTablePrinter
    extends TableComponentPrinter
    implements AttributeSetUpdateObserver
  {
    private StatisticsTablePrinter(StatisticsTable theTable, String theTitle)
    {
      super(theTable, theTitle, false, true);
    }
   

    /**
     * Copies only the page-fit, offset, scale and horizontal alignment attributes, each only when
     * present in the update. The grid, column header and row header settings from
     * buildPrintAttributeSet stay as built. It then resizes this table's row header.
     */
    public void updatedAttributeSet(AttributeSet theUpdatedAttributeSet,
      Object theUpdater)
    {
      AttributeSet theStatsAttributeSet = getAttributeSet();
      Attribute theAttribute = null;
      Component theRowHeader = null;
      Dimension theSize = null;

      // Stays 1 when the update excludes row headers; otherwise it becomes the data table's row
      // header width, which is 0 when the data table has no row header.
      int theRowHeaderWidth = 1;

      theAttribute = theUpdatedAttributeSet.get(FitToPagesSelected.class);
      if (theAttribute != null)
        theStatsAttributeSet.add(theAttribute);

      theAttribute = theUpdatedAttributeSet.get(OffsetLeft.class);
      if (theAttribute != null)
        theStatsAttributeSet.add(theAttribute);

      theAttribute = theUpdatedAttributeSet.get(OffsetRight.class);
      if (theAttribute != null)
        theStatsAttributeSet.add(theAttribute);

      theAttribute = theUpdatedAttributeSet.get(ScaleFactor.class);
      if (theAttribute != null)
        theStatsAttributeSet.add(theAttribute);

      theAttribute = theUpdatedAttributeSet.get(ScaleFactorMax.class);
      if (theAttribute != null)
        theStatsAttributeSet.add(theAttribute);

      theAttribute = theUpdatedAttributeSet.get(ScaleFactorMin.class);
      if (theAttribute != null)
        theStatsAttributeSet.add(theAttribute);

      theAttribute =
        theUpdatedAttributeSet.get(AlignmentFactorHorizontal.class);
      if (theAttribute != null)
        theStatsAttributeSet.add(theAttribute);

      // Make sure the row header width is the same as the data table while
      // printing.
      if (RowHeaders.isToInclude(theUpdatedAttributeSet))
      {
        theRowHeaderWidth = getDataTableRowHeaderWidth();
      }

      theRowHeader = getRowHeaderComponent();
      // Without an enclosing scroll pane or a row header view there is nothing to widen, but the
      // attributes above have already been copied.
      if (theRowHeader == null)
        return;
      // Both the current and the preferred size are changed, so the width applies at once and also
      // survives a later layout that sizes from the preferred size.
      theSize = theRowHeader.getSize();
      theSize.width = theRowHeaderWidth;
      theRowHeader.setSize(theSize);

      theSize = theRowHeader.getPreferredSize();
      theSize.width = theRowHeaderWidth;
      ((JComponent)theRowHeader).setPreferredSize(theSize);
    }


    private Component getRowHeaderComponent()
    {
      JScrollPane theScrollPane = null;
      Component theRowHeaderComponent = null;

      // Looks in TARGET_COMPONENT's scroll pane; the row header view there is normally the empty
      // panel installed by configureEnclosingScrollPane.
      theScrollPane = UIUtility.getParentScrollPane(TARGET_COMPONENT);

      if (theScrollPane == null)
        return null;

      if (theScrollPane.getRowHeader() == null)
        return null;

      return theScrollPane.getRowHeader().getView();
    }


    /**
     * Returns 0 at the first missing link: no scroll pane around the data table, no row header
     * viewport, or no view inside it.
     */
    private int getDataTableRowHeaderWidth()
    {
      JTable theDataTable = null;
      JScrollPane theScrollPane = null;
      Component theRowHeaderComponent = null;

      theDataTable = ((StatisticsTable)TARGET_COMPONENT).DATA_TABLE;
    
      theScrollPane = UIUtility.getParentScrollPane(theDataTable);

      if (theScrollPane == null)
        return 0;

      if (theScrollPane.getRowHeader() == null)
        return 0;

      theRowHeaderComponent = theScrollPane.getRowHeader().getView();

      if (theRowHeaderComponent == null)
        return 0;

      // Uses the current laid-out width, so it is 0 if the data table's row header has not been
      // sized yet.
      return theRowHeaderComponent.getWidth();
    }
  }



  /**
   * Null until setGapPainter is called.
   */
  private GapPainter gapPainter = null;




  public StatisticsTable(boolean isHeader, JTable theDataTable, int theRowCount)
  {
    // Same column count as the data table, so copyColumnWidths can give each column the width of
    // its counterpart.
    super(theRowCount, theDataTable.getColumnCount());

    HEADER = isHeader;

    DATA_TABLE = theDataTable;
    // Built before anything can ask for it, because the field is final and read by
    // getPrintAttributeSet.
    PRINT_ATTRIBUTE_SET = buildPrintAttributeSet();

    setFont(theDataTable.getFont());

    TableComponentPrinter.copyColumnWidths(theDataTable, this);
  }



  public StatisticsTable(boolean isHeader, JTable theDataTable, int theRowCount,
    int[] theColumnWidths)
  {
    // Here the column count comes from the widths array, not the data table, so a summary row may
    // have fewer columns than the data.
    super(theRowCount, theColumnWidths.length);

    HEADER = isHeader;

    DATA_TABLE = theDataTable;
    PRINT_ATTRIBUTE_SET = buildPrintAttributeSet();

    setFont(theDataTable.getFont());

    // Entries of the caller's array are overwritten in place: undefined widths are filled in and
    // index 0 is replaced by the leftover width.
    setColumnWidths(theDataTable, theColumnWidths);
  }




  /////////////////////////////////////////////////////////////////////////////
  //                                                                         //
  // Import Methods - ComponentPrinterBuilder                                //
  //                                                                         //
  /////////////////////////////////////////////////////////////////////////////




  public AbstractComponentPrinter buildComponentPrinter(
    JComponent theComponent, String theTitle)
  {
    // The component argument is ignored; the printer always targets this table.
    return new StatisticsTablePrinter(this, theTitle);
  }




  //////////////////////////////////////////////////////////////////////////////
  //                                                                          //
  // Static Utility Methods                                                   //
  //                                                                          //
  //////////////////////////////////////////////////////////////////////////////




  public static Float computeColumnAverage(JTable theDataTable,
    int theColIndex)
  {
    // Walks view rows and converts each to its model row, so rows filtered out by a row sorter are
    // skipped; theColIndex is used directly as a model column index. Cells that are not Numbers,
    // including null, are neither added nor counted. For example 2, "n/a", 4 gives 6 / 2 = 3.0,
    // and a column with no numbers gives null rather than a division by zero.
    TableModel theModel = theDataTable.getModel();
    Object theValue = null;
    Float theAverage = null;

    float theValueTotal = 0f;
    int theValueCount = 0;
    int theRowCount = theDataTable.getRowCount();

    for (int ii = 0; ii < theRowCount; ii++)
    {
      theValue = theModel.getValueAt(theDataTable.convertRowIndexToModel(ii),
        theColIndex);

      if (theValue instanceof Number)
      {
        theValueTotal += ((Number)theValue).floatValue();
        theValueCount++;
      }
    }

    if (theValueCount > 0)
    {
      theAverage = new Float(theValueTotal / theValueCount);
    }

    return theAverage;
  }



  /**
   * The first Number found seeds the maximum instead of the initial 0, so an all-negative column
   * such as -5, -2 returns -2, not 0. It returns null when the column holds no Number.
   */
  public static Float computeColumnMaximum(JTable theDataTable, int theColIndex)
  {
    TableModel theModel = theDataTable.getModel();
    Object theValue = null;
    Float theMaximum = null;

    float theMaximumValue = 0f;
    float theFloatValue = 0f;
    boolean theFirstValueFound = false;

    int theRowCount = theDataTable.getRowCount();

    for (int ii = 0; ii < theRowCount; ii++)
    {
      theValue = theModel.getValueAt(theDataTable.convertRowIndexToModel(ii),
        theColIndex);

      if (theValue instanceof Number)
      {
        if (theFirstValueFound)
        {
          theFloatValue = ((Number)theValue).floatValue();

          if (theFloatValue > theMaximumValue)
            theMaximumValue = theFloatValue;
        }
        else
        {
          theMaximumValue = ((Number)theValue).floatValue();
          theFirstValueFound = true;
        }
      }
    }

    if (theFirstValueFound)
    {
      theMaximum = new Float(theMaximumValue);
    }

    return theMaximum;
  }


  /**
   * Mirrors computeColumnMaximum: the first Number seeds the minimum, so an all-positive column
   * such as 3, 7 returns 3 rather than the initial 0, and no Number gives null.
   */
  public static Float computeColumnMinimum(JTable theDataTable, int theColIndex)
  {
    TableModel theModel = theDataTable.getModel();
    Object theValue = null;
    Float theMinimum = null;

    float theMinimumValue = 0f;
    float theFloatValue = 0f;
    boolean theFirstValueFound = false;

    int theRowCount = theDataTable.getRowCount();

    for (int ii = 0; ii < theRowCount; ii++)
    {
      theValue = theModel.getValueAt(theDataTable.convertRowIndexToModel(ii),
        theColIndex);

      if (theValue instanceof Number)
      {
        if (theFirstValueFound)
        {
          theFloatValue = ((Number)theValue).floatValue();

          if (theFloatValue < theMinimumValue)
            theMinimumValue = theFloatValue;
        }
        else
        {
          theMinimumValue = ((Number)theValue).floatValue();
          theFirstValueFound = true;
        }
      }
    }

    if (theFirstValueFound)
    {
      theMinimum = new Float(theMinimumValue);
    }

    return theMinimum;
  }



  /**
   * The count exists only to tell an empty column from a zero sum: 1.5, null, 2.5 gives 4.0, while
   * a column with no Number gives null instead of 0.
   */
  public static Float computeColumnTotal(JTable theDataTable, int theColIndex)
  {
    TableModel theModel = theDataTable.getModel();
    Object theValue = null;
    Float theTotal = null;

    float theValueTotal = 0f;
    int theValueCount = 0;
    int theRowCount = theDataTable.getRowCount();

    for (int ii = 0; ii < theRowCount; ii++)
    {
      theValue = theModel.getValueAt(theDataTable.convertRowIndexToModel(ii),
        theColIndex);

      if (theValue instanceof Number)
      {
        // Every Number is converted to float before adding, so long or double cells keep only
        // float precision.
        theValueTotal += ((Number)theValue).floatValue();
        theValueCount++;
      }
    }

    if (theValueCount > 0)
    {
      theTotal = new Float(theValueTotal);
    }

    return theTotal;
  }




  //////////////////////////////////////////////////////////////////////////////
  //                                                                          //
  // Import Methods from ReportDecoration                                     //
  //                                                                          //
  //////////////////////////////////////////////////////////////////////////////




  public GapPainter getGapPainter()
  {
    // Null unless setGapPainter has been called.
    return gapPainter;
  }




  //////////////////////////////////////////////////////////////////////////////
  //                                                                          //
  // Import Methods - PrintAttributeSetGettable                               //
  //                                                                          //
  //////////////////////////////////////////////////////////////////////////////




  public PrintRequestAttributeSet getPrintAttributeSet()
  {
    return PRINT_ATTRIBUTE_SET;
  }




  //////////////////////////////////////////////////////////////////////////////
  //                                                                          //
  // Import Methods - ReportDecoration                                        //
  //                                                                          //
  //////////////////////////////////////////////////////////////////////////////




  public boolean isFooter()
  {
    // Always the opposite of isHeader, since both read the flag fixed at construction.
    return (!HEADER);
  }

  public boolean isHeader()
  {
    return HEADER;
  }




  //////////////////////////////////////////////////////////////////////////////
  //                                                                          //
  // Additional Public Methods                                                //
  //                                                                          //
  //////////////////////////////////////////////////////////////////////////////




  public void setCellValue(int theRowIndex, int theColIndex, int theValue)
  {
    // Wrapped in an Integer so the model holds a Number, which column renderers can format.
    getModel().setValueAt(new Integer(theValue), theRowIndex, theColIndex);
  }

  public void setCellValue(int theRowIndex, int theColIndex, float theValue)
  {
    getModel().setValueAt(new Float(theValue), theRowIndex, theColIndex);
  }

  public void setCellValue(int theRowIndex, int theColIndex, Object theValue)
  {
    getModel().setValueAt(theValue, theRowIndex, theColIndex);
  }



  public void setColumnAlignment(int theColIndex, int theAlignment)
  {
    // getColumnRenderer installs a FormattedCellRenderer first if the column has none, so these
    // styling setters work on a fresh table.
    getColumnRenderer(theColIndex).setHorizontalAlignment(theAlignment);
  }

  public void setColumnBackgroundColor(int theColIndex, Color theColor)
  {
    getColumnRenderer(theColIndex).setCellBackgroundColor(theColor);
  }

  public void setColumnFont(int theColIndex, Font theFont)
  {
    getColumnRenderer(theColIndex).setCellFont(theFont);
  }

  public void setColumnForegroundColor(int theColIndex, Color theColor)
  {
    getColumnRenderer(theColIndex).setCellForegroundColor(theColor);
  }


  public void setColumnFormat(int theColIndex, Format theFormat)
  {
    getColumnRenderer(theColIndex).setCellFormat(theFormat);
  }



  public void setColumnRenderer(int theColIndex,
    FormattedCellRenderer theRenderer)
  {
    // Replaces the column's renderer; later setColumn style calls change this new renderer, and
    // earlier settings on the old one no longer apply.
    TableColumnModel theColModel = getColumnModel();
    TableColumn theCol = theColModel.getColumn(theColIndex);
    theCol.setCellRenderer(theRenderer);
  }



  public void setGapPainter(GapPainter theGapPainter)
  {
    gapPainter = theGapPainter;
  }




  ///////////////////////////////////////////////////////////////////////////////
  //                                                                           //
  // Internal Methods                                                          //
  //                                                                           //
  ///////////////////////////////////////////////////////////////////////////////




  protected PrintRequestAttributeSet buildPrintAttributeSet()
  {
    // The summary prints without grid lines or column headers but with row headers, so its row
    // header can take the data table's row header width; the printer adds the layout attributes
    // later.
    PrintRequestAttributeSet theAttributeSet =
      new HashPrintRequestAttributeSet();

    theAttributeSet.add(TableGridHorizontal.FALSE);
    theAttributeSet.add(TableGridVertical.FALSE);
    theAttributeSet.add(ColumnHeaders.FALSE);
    theAttributeSet.add(RowHeaders.TRUE);

    return theAttributeSet;
  }




  protected void configureEnclosingScrollPane()
  {
    JScrollPane theEnclosingScrollPane = null;
    // The parent is read before calling super, but the parent does not change between the two, so
    // both look at the same container.
    Container theParent = getParent();
    JPanel theEmptyPanel = null;
    
    // The JTable setup runs first; the row header view is added only when this table sits directly
    // in a JScrollPane's viewport.
    super.configureEnclosingScrollPane();

    if (theParent instanceof JViewport)
    {
      theParent = theParent.getParent();

      if (theParent instanceof JScrollPane)
      {
        // An empty, transparent, zero-gap panel takes no visible space of its own and only serves
        // as a row header that the printer can widen to the data table's row header width.
        theEmptyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        theEmptyPanel.setOpaque(false);

        theEnclosingScrollPane = (JScrollPane)theParent;
        theEnclosingScrollPane.setRowHeaderView(theEmptyPanel);
      }
    }
  }



  ///////////////////////////////////////////////////////////////////////////////
  //                                                                           //
  // Private Methods                                                           //
  //                                                                           //
  ///////////////////////////////////////////////////////////////////////////////




  private FormattedCellRenderer getColumnRenderer(int theColIndex)
  {
    FormattedCellRenderer theRenderer = null;
    TableColumnModel theColModel = getColumnModel();
    TableColumn theCol = theColModel.getColumn(theColIndex);
    // Any renderer already on the column must be a FormattedCellRenderer, or this cast fails; only
    // a column with no renderer gets a new one installed.
    theRenderer = (FormattedCellRenderer)theCol.getCellRenderer();

    if (theRenderer == null)
    {
      theRenderer = new FormattedCellRenderer();
      theCol.setCellRenderer(theRenderer);
    }

    return theRenderer;
  }



  private void setColumnWidths(JTable theDataTable, int[] theColumnWidths)
  {
    TableColumnModel theDataTableColModel = theDataTable.getColumnModel();
    int theTotalColWidths = 0;
    // Uses the data table's preferred width, not its current on-screen width, as the total to
    // share out.
    int theDataTableWidth = theDataTable.getPreferredSize().width;
    int theDataTableCols = theDataTable.getColumnCount();
    int theColIndex = 0;

    // Make sure all of the column widths are defined.
    for (int ii = 1; ii < theColumnWidths.length; ii++)
    {
      // An entry of 0 or less means undefined. Columns from index 1 line up with the rightmost
      // data columns: with 6 data columns and a widths array of length 3, index 1 copies data
      // column 4 and index 2 copies data column 5.
      if (theColumnWidths[ii] <= 0)
      {
        theColIndex = theDataTableCols - (theColumnWidths.length - ii);
        // If the widths array has more entries than the data table has columns, the index is
        // clamped so those entries copy column 0.
        if (theColIndex < 0)
          theColIndex = 0;

        // If the width is not defined in the constructor, then copy it from
        // the data table.
        theColumnWidths[ii] =
          theDataTableColModel.getColumn(theColIndex).getPreferredWidth();
      }

      theTotalColWidths += theColumnWidths[ii];
    }
    
    // Make sure that at least the first column in this table can be defined.
    if (theTotalColWidths >= theDataTableWidth)
    {
      String theMsg = new StringBuilder("The total width of the columns in ").
        append("the Statistics Table (").append(theTotalColWidths).
        append(") must be less than the width of the Data Table (").
        append(theDataTableWidth).append(").").toString();

      throw new IllegalArgumentException(theMsg);
    }
    
    // The first column gets whatever room is left over.
    theColumnWidths[0] = theDataTableWidth - theTotalColWidths;

    TableComponentPrinter.setColumnWidths(this, theColumnWidths);
  }


}
