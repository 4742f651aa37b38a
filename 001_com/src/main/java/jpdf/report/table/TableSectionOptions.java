package jpdf.report.table;

import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jpdf.report.AbstractSectionOptions;
import jpdf.report.ReportStandardizer;
import jpdf.report.decoration.BasicReportTitleBuilder;
import jpdf.report.decoration.ReportDecorationBuilder;
import jpdf.report.table.renderer.FormattedCellRenderer;
import jpdf.report.table.renderer.HtmlCellRenderer;
import jpdf.report.table.renderer.TableCellCustomizer;
import jpdf.report.table.renderer.TextAreaCellRenderer;
import jpdf.report.table.renderer.WrappedRenderer;

/**
 * JPDF class designed to specify the options
 * for the generation of a {@code ReportTable} table
 * section: the table data, table header and footer
 * decorations, column renderers, column widths and
 * table customizers.
 *
 * @see ReportTable
 * @see SlicedReportTable
 */
public class TableSectionOptions extends AbstractSectionOptions {

//  -------------------------------------------------------------------------
//  ------------------------------------------------------------ CONSTANTS --
//  -------------------------------------------------------------------------

  /**
   * The data for this table
   * section.  Calling program
   * may reference this field
   * to retrieve data but may not
   * change the value of the field.
   */
  public final TableData TABLE_DATA;

//  -------------------------------------------------------------------------
//  ------------------------------------------------------------- FIELDS --
//  -------------------------------------------------------------------------

  /**
   * The table header builder
   * is the object used to build
   * the component for the header decoration
   * of this table.  Default is NULL;
   * valid values must be set from calling
   * program.
   */
  private ReportDecorationBuilder tableHeaderBuilder = null;

  /**
   * The table footer builder
   * is the object used to build
   * the component for the footer decoration
   * of this table.  Default is NULL.
   */
  private ReportDecorationBuilder tableFooterBuilder = null;

  /**
   * The List of column renderers for the table.
   * There is one potential renderer per
   * table column.  Defaults to NULL (no renderers).
   * This list is built when the first renderer,
   * if any, is set.
   */
  private TableCellRenderer[] columnRendererList = null;

  /**
   * The List of column header renderers
   * for the table.  Defaults to NULL
   * (no column header renderers).
   * This list is built when the first
   * column header renderer, if any, is set.
   */
  private TableCellRenderer[] columnHeaderRendererList = null;

  /**
   * The table customizer object, which
   * is NULL for default value and remains
   * NULL if not set from calling program.
   */
  private TableCustomizer tableCustomizer = null;

  /**
   * The table cell customizer object, which
   * is NULL for default value and remains
   * NULL if not set from calling program.
   *
   * @see #getTableCellCustomizer()
   */
  private TableCellCustomizer tableCellCustomizer = null;

  /**
   * Set to TRUE if the table rows
   * are to expand vertically to fit
   * the cell contents.
   * Property may be set by the appropriate
   * {@code set} method.
   */
  private boolean rowHeightToFit = false;

  /**
   * One element per column, these
   * are the maximum widths, in PostScript points,
   * to which the columns will
   * be set.  This feature may be used (for example)
   * to set the maximum width of columns which might
   * grow arbitrarily large.
   */
  private int[] maxColumnWidths = null;

  /**
   * Space at the bottom of the table, in PostScript
   * points.  This space is used to generate a vertical
   * gap between adjacent tables on a report page.
   * The value defaults to 0 (no gap).
   */
  private int tableBottomMargin = 0;

//  -------------------------------------------------------------------------
//  --------------------------------------------------------- CONSTRUCTORS --
//  -------------------------------------------------------------------------

  /**
   * Constructs the table section options
   * object with the specified data and
   * table footer.  Other values use defaults
   * values, which may be reset with
   * "set" methods.
   *
   * @param theAttributeSet the print request
   * attribute set for the report generation
   * process.
   *
   * @param theTableData the data to use for
   * the contents of the table.
   *
   * @param theTableFooterBuilder the object to use to
   * build the table footer, or NULL for none.
   */
  public TableSectionOptions(
    PrintRequestAttributeSet theAttributeSet,
    TableData theTableData,
    ReportDecorationBuilder theTableFooterBuilder
    ) {

    // AbstractSectionOptions receives the attribute set. No check is made here on the table data,
    // so NULL is stored, and it fails later when the column count is read.
    super(theAttributeSet);

    this.TABLE_DATA = theTableData;
    // The footer passed to the constructor is the table footer, not the section footer; it is
    // placed directly after the table component.
    this.tableFooterBuilder = theTableFooterBuilder;

  }  // constructor( 3 params )
//  ..........................................................................

//  -------------------------------------------------------------------------
//  -------------------------------------------------------- PUBLIC LOGIC --
//  -------------------------------------------------------------------------

  /**
   * Adds components for this section to
   * the component list.  The {@code theComponentList}
   * parameter is updated with the table
   * section components.
   *
   * @param theComponentList the list of
   * components comprising the report to
   * which all components belonging to this
   * section (table components and other
   * decoration components) are to be added.
   *
   * @return the number of components
   * added to the component list.
   */
  @Override
  public int addSectionComponents(
    ArrayList theComponentList
    )  {

    // A new ReportTable is built on every call, so calling this twice adds two separate tables and
    // their decorations.
    return addSectionComponents(theComponentList, new ReportTable(this));

  }  // addSectionComponents( 1 parameter )
//  ..........................................................................

  /**
   * Builds an integer array in which each
   * element is equal to the specified maximum
   * width, {@code theMaxWidth}
   *
   * @param theMaxWidth the value for the
   * maximum width, expressed in PostScript
   * points, to which each element of the
   * array is set.
   *
   * @param theArrayLength the number of values
   * of the returned array.
   *
   * @return the array containing the
   * maximum width values.
   */
  public static int[] buildMaxColumnWidthsArray(
    int theMaxWidth,
    int theArrayLength
    ) {

    // A negative length throws NegativeArraySizeException; a length of 0 produces an empty array.
    int[] theArray = new int[theArrayLength];

    Arrays.fill(theArray, theMaxWidth);

    return theArray;

  }  // buildMaxColumnWidthsArray
//  ..........................................................................

  /**
   * Applies properties from the table
   * options to the generated report
   * table.  This method applies only to
   * a <em>whole</em> table (and not to table
   * slices).
   *
   * @param theTable the {@code ReportTable}
   * to which the options are to be applied.
   */
  public void customizeReportTable(
    ReportTable theTable
    ) {

    // This is a whole table, so the segmentation level and column count are both 0. The cell
    // customizer check then passes, and the renderer and width indexes are not offset.
    customizeReportTable( theTable, true, this.isRowHeightToFit(), 0, 0 );

  }  // customizeReportTable( 1 param )
//  ..........................................................................

  /**
   * Returns the maximum width, in PostScript
   * points, of each column in the table
   * as set using the {@code set} methods of this
   * class.  May be NULL if no values are set.
   *
   * @return the array containing the maximum
   * column widths.
   */
  public int[] getMaxColumnWidths(
    ) {

    // The internal array is returned directly, so changes made by the caller alter the widths that
    // the table will use.
    return maxColumnWidths;

  }  // getMaxColumnWidths
//  ..........................................................................

  /**
   * Returns the value of the property,
   * {@code TableBottomMargin}, which is
   * the space at the bottom of the table,
   * in PostScript points.  This space is
   * used to generate a vertical gap between
   * adjacent tables on a report page.  This
   * value is 0 (no gap) by default.
   *
   * @return vertical space, in PostScript
   * points, below the table.
   */
  public int getTableBottomMargin(
    ) {

    return tableBottomMargin;

  }  // getTableBottomMargin
//  ..........................................................................

  /**
   * Returns the {@code TableCellCustomizer}
   * object for the {@code ReportTable}
   * managed by this class.
   *
   * <p>Default value is NULL (no setting).</p>
   *
   * @return the customizer object, or NULL if none set.
   */
  public TableCellCustomizer getTableCellCustomizer(
    ) {

    return tableCellCustomizer;

  }  // getTableCellCustomizer
//  ..........................................................................

  /**
   * Returns the number of columns in the table
   * managed by this options object.  This
   * value is the number of column names in the
   * {@code TABLE_DATA}
   * object passed to the constructor.
   *
   * @return the number of columns in the table
   */
  public int getTableColumnCount(
    ) {

    // The column count is taken from the names array. The renderer and width arrays are sized from
    // it, so every column index must be below this value.
    return TABLE_DATA.COLUMN_NAMES.length;

  }  // getTableColumnCount
//  ..........................................................................

  /**
   * Returns the {@code TableCustomizer}
   * object for the {@code ReportTable}
   * managed by this class.
   *
   * <p>NULL is returned if no customizer
   * object is set.</p>
   *
   * @return the customizer object, or NULL
   * if none set.
   */
  public TableCustomizer getTableCustomizer(
    ) {

    return tableCustomizer;

  }  // getTableCustomizer
//  ..........................................................................

  /**
   * Returns the {@code ReportDecorationBuilder}
   * object that builds a table footer for the
   * {@code ReportTable} managed by this class.
   *
   * @return the footer builder object, or NULL if
   * none set.
   */
  public ReportDecorationBuilder getTableFooterBuilder(
    ) {

    return tableFooterBuilder;

  }  // getTableFooterBuilder
//  ..........................................................................

  /**
   * Returns the {@code ReportDecorationBuilder}
   * object that builds a table header for the
   * {@code ReportTable} managed by this class.
   *
   * <p>Default value is NULL (no building).</p>
   *
   * @return the header builder object,
   * or NULL if none set.
   */
  public ReportDecorationBuilder getTableHeaderBuilder(
    ) {

    return tableHeaderBuilder;

  }  // getTableHeaderBuilder
//  ..........................................................................

  /**
   * Returns TRUE if the row height of the
   * table should expand vertically to
   * fit the content of components in
   * a row.
   *
   * <p>Default value is FALSE (no expansion).</p>
   *
   * @return TRUE if the row height should
   * expand to fit the content of cell
   * components, FALSE otherwise.
   */
  public boolean isRowHeightToFit(
    ) {

    return rowHeightToFit;

  }  // isRowHeightToFit
//  ..........................................................................

  /**
   * Sets the data format for the specified column
   * of the table, by registering a
   * {@code FormattedCellRenderer} using the format
   * as the renderer of the column.
   *
   * @param theColIndex the index of the
   * column to which the format is to be
   * applied (the first column is column 0).
   *
   * @param theFormat the data format for data to
   * be displayed in the specified column.
   *
   * @see java.text.Format
   */
  public void setColumnFormat(
    int theColIndex,
    Format theFormat
    ) {

    // This replaces any renderer already set for the column, including a wrap or HTML renderer,
    // but it leaves the maximum width and the row height setting unchanged.
    setColumnRenderer(theColIndex, new FormattedCellRenderer(theFormat));

  }  // setColumnFormat
//  ..........................................................................

  /**
   * Sets the header renderer to use for the specified column of the table.
   *
   * @param theColIndex the index of the
   * column to which the renderer is to be
   * applied (the first column is column 0).
   *
   * @param theRenderer the renderer object for the specified
   * column header.
   */
  public void setColumnHeaderRenderer(
    int theColIndex,
    TableCellRenderer theRenderer
    ) {

    // Obtain the column header renderer list,
    // constructing if needed, and register the renderer.
    getColumnHeaderRendererList()[theColIndex] = theRenderer;

  }  // setColumnHeaderRenderer
//  ..........................................................................

  /**
   * Sets the cell renderer to use for the specified column of the table.
   * The JPDF package includes several specialty renderers that
   * may be used here.
   *
   * @param theColIndex the index of the
   * column to which the renderer is to be
   * applied (the first column is column 0).
   *
   * @param theRenderer the renderer object for the specified
   * column.
   *
   * @see jpdf.report.table.renderer.FormattedCellRenderer
   * @see jpdf.report.table.renderer.TextAreaCellRenderer
   * @see jpdf.report.table.renderer.HtmlCellRenderer
   */
  public void setColumnRenderer(
    int theColIndex,
    TableCellRenderer theRenderer
    ) {

    // The renderer list is created on first use, sized to the table column count; an index outside
    // that range throws ArrayIndexOutOfBoundsException.
    TableCellRenderer[] theRendererList = null;

    // Obtain the column renderer list, constructing if needed.
    theRendererList = this.getColumnRendererList();

    // Register the renderer.
    theRendererList[theColIndex] = theRenderer;

  }  // setColumnRenderer
//  ..........................................................................

  /**
   * Sets the renderer to use for the HTML code
   * in the column indicated by the parameters to
   * this method.
   *
   * <p>In calling this method, a width must be
   * specified for the column, in PostScript
   * points.  This width is also set as the
   * maximum column width.  The row height is
   * set to fit when this method is called.</p>
   *
   * @param theColIndex the index of the
   * column to which the renderer is to be
   * applied (the first column is column 0).
   *
   * @param theColumnWidth the column width to set.
   *
   * @see jpdf.report.table.renderer.HtmlCellRenderer
   */
  public void setColumnRendererForHtml(
    int theColIndex,
    int theColumnWidth
    ) {

    // Obtain the column renderer list, constructing if needed.
    TableCellRenderer[] theColRendererList = getColumnRendererList();

    // Register the HTML renderer with the column.
    theColRendererList[theColIndex] = new HtmlCellRenderer();

    // Register values for the maximum width for the column.
    setMaxColumnWidth(theColIndex, theColumnWidth);

    // Set the row height to fit ON for this table.
    this.setRowHeightToFit(true);

  }  // setColumnRendererForHtml( 2 params )
//  ..........................................................................

  /**
   * Sets the cells in the specified column of the
   * table to wrap, by registering a
   * {@code TextAreaCellRenderer} for the column.
   *
   * <p>In calling this method, a width must be
   * specified for the column, in PostScript
   * points.  This width is also set as the
   * maximum column width.</p>
   *
   * <p>The row height is set to fit when this
   * method is called.</p>
   *
   * @param theColIndex the index of the
   * column to be wrapped (the first column is column 0).
   *
   * @param theColumnWidth the column width to set.
   */
  public void setColumnToWrap(
    int theColIndex,
    int theColumnWidth
    ) {

    // Obtain the column renderer list, constructing if needed.
    TableCellRenderer[] theColRendererList = getColumnRendererList();

    // Register the text area renderer with the column.
    theColRendererList[theColIndex] = new TextAreaCellRenderer();

    // Register values for the maximum width for the column.
    setMaxColumnWidth(theColIndex, theColumnWidth);

    // Set the row height to fit ON for this table.
    this.setRowHeightToFit(true);

  }  // setColumnToWrap( 2 params )
//  ..........................................................................

  /**
   * Sets the maximum column width, in
   * PostScript points, of the column
   * specified by {@code theColIndex}
   * to {@code theMaxWidth}.  If no maximum
   * widths have been set yet, the other
   * columns get a maximum width of 9999.
   *
   * @param theColIndex the index of the
   * column to which the given maximum
   * width is to be applied (the first column is column 0).
   *
   * @param theMaxWidth the maximum width of
   * the specified column, in PostScript points.
   */
  public void setMaxColumnWidth(
    int theColIndex,
    int theMaxWidth
    ) {

    // Columns that were never set keep 9999 points, which works as "no limit" in practice; for
    // example, after setting column 2 of a 4-column table to 120, the array is 9999 9999 120 9999.
    if( maxColumnWidths == null ) {

      // Set an initial default large maximum width
      // size so that only modified values effectively
      // set the maximum size for columns.
      maxColumnWidths =
        buildMaxColumnWidthsArray(9999, this.getTableColumnCount());

    }

    // An index outside the column range throws ArrayIndexOutOfBoundsException after the array has
    // already been created.
    maxColumnWidths[theColIndex] = theMaxWidth;

  }  // setMaxColumnWidth
//  ..........................................................................

  /**
   * Sets the maximum column widths, in
   * PostScript points, of each column
   * in the table to {@code theMaxWidth}.
   *
   * @param theMaxWidth the maximum width of
   * the column, in PostScript points.  The
   * same value is used for all columns of
   * the table.
   */
  public void setMaxColumnWidths(
    int theMaxWidth
    ) {

    int theColCount = this.getTableColumnCount();

    // An existing array is filled in place, so any reference a caller got from getMaxColumnWidths
    // sees the new values. Its length stays as it is, even if it differs from the column count.
    if( maxColumnWidths != null ) {

      for( int ii=0; ii<maxColumnWidths.length; ii++ ) {
        maxColumnWidths[ii] = theMaxWidth;
      }

      return;

    }

    maxColumnWidths = buildMaxColumnWidthsArray(theMaxWidth, theColCount);

  }  // setMaxColumnWidths( 1 param )
//  ..........................................................................

  /**
   * Sets the maximum column
   * width array, in PostScript points, to
   * the specified array.
   *
   * @param theMaxWidths the maximum widths of
   * the columns, in PostScript points, arranged
   * in the array.  The {@code theMaxWidths.length}
   * value must be the same as the number of
   * columns in the table.
   *
   * @throws IllegalArgumentException if the
   * array length differs from the number of columns.
   */
  public void setMaxColumnWidths(
    int[] theMaxWidths
    ) {

    int theColCount = this.getTableColumnCount();

    // A NULL array throws NullPointerException here, before the length is checked.
    if( theMaxWidths.length != theColCount ) {

      String theMsg = new StringBuilder(
        "The number of Max Width values (")
        .append(theMaxWidths.length)
        .append(") does not ")
        .append("match the number of columns in the table (")
        .append(theColCount)
        .append(").")
        .toString();

      throw new IllegalArgumentException(theMsg);

    }

    // The caller's array is stored by reference, not copied.
    maxColumnWidths = theMaxWidths;

  }  // setMaxColumnWidths( 1 param )
//  ..........................................................................

  /**
   * Setting this property to TRUE
   * will cause the table row height to
   * expand vertically, as necessary,
   * in order to fit the contents of
   * cell components in that row.
   *
   * <p>Default value is FALSE.</p>
   *
   * @param isToFit TRUE if the row height
   * is to expand to fit the contents of
   * cell components; FALSE otherwise.
   */
  public void setRowHeightToFit(
    boolean isToFit
    ) {

    rowHeightToFit = isToFit;

  }  // setRowHeightToFit
//  ..........................................................................

  /**
   * Sets the value of the property,
   * {@code TableBottomMargin}, which is
   * the space at the bottom of the table,
   * in PostScript points.  This space is
   * used to generate a vertical gap between
   * adjacent tables on a report page.  The
   * value defaults to 0 (no gap).
   *
   * @param theMargin the vertical space, in PostScript
   * points, below the table.
   */
  public void setTableBottomMargin(
    int theMargin
    ) {

    tableBottomMargin = theMargin;

  }  // setTableBottomMargin
//  ..........................................................................

  /**
   * Sets the {@code TableCellCustomizer}
   * object for the {@code ReportTable}
   * managed by this class.
   *
   * @param theCustomizer the customizer object.
   */
  public void setTableCellCustomizer(
    TableCellCustomizer theCustomizer
    ) {

    this.tableCellCustomizer = theCustomizer;

    return;

  }  // setTableCellCustomizer
//  ..........................................................................

  /**
   * Sets the {@code TableCustomizer}
   * object for the {@code ReportTable}
   * managed by this class.
   *
   * @param theCustomizer the customizer object.
   */
  public void setTableCustomizer(
    TableCustomizer theCustomizer
    ) {

    this.tableCustomizer = theCustomizer;

    return;

  }  // setTableCustomizer
//  ..........................................................................

  /**
   * Sets the {@code ReportDecorationBuilder}
   * object for the table footer for the
   * {@code ReportTable} managed by this class.
   *
   * @param theBuilder the builder object.
   */
  public void setTableFooterBuilder(
    ReportDecorationBuilder theBuilder
    ) {

    this.tableFooterBuilder = theBuilder;

    return;

  }  // setTableFooterBuilder
//  ..........................................................................

  /**
   * Sets the {@code ReportDecorationBuilder}
   * object for the table header for the
   * {@code ReportTable} managed by this class.
   *
   * <p>Default value is NULL.</p>
   *
   * @param theBuilder the builder object.
   */
  public void setTableHeaderBuilder(
    ReportDecorationBuilder theBuilder
    ) {

    this.tableHeaderBuilder = theBuilder;

    return;

  }  // setTableHeaderBuilder
//  ..........................................................................

//  -------------------------------------------------------------------------
//  -------------------------------------------------------- PROTECTED --
//  -------------------------------------------------------------------------

  /*
   * This protected method is used to
   * build the return component list for
   * a JPDF Report table section, adding the
   * table components and the section header
   * and footer decorations.
   */
  protected int addSectionComponents(
    ArrayList theComponentList,
    ReportTable theReportTable
    ) {

    ReportDecorationBuilder theDecorationBuilder = null;
    JComponent theDecorationComponent = null;
    int theInitialComponentCount = theComponentList.size();
    int theSectionComponentCount = 0;

    // Build the table components (table itself and
    // table header/footer decorations).
    addTableSectionComponents(theComponentList, theReportTable);

    // Add the section header, if specified.
    theDecorationBuilder = this.getSectionHeaderBuilder();

    if( theDecorationBuilder != null ) {
      theDecorationComponent =
        theDecorationBuilder.buildDecorationComponent(
        theComponentList, theReportTable);

      // Inserting at the starting index puts the section header before the table header and the
      // table, which were added by addTableSectionComponents.
      theComponentList.add(theInitialComponentCount, theDecorationComponent);
    }

    // Add the section footer, if specified.
    theDecorationBuilder = this.getSectionFooterBuilder();

    if( theDecorationBuilder != null ) {
      theDecorationComponent =
        theDecorationBuilder.buildDecorationComponent(
        theComponentList, theReportTable);

      // The section footer is appended, so it follows the table footer.
      theComponentList.add(theDecorationComponent);
    }

    theSectionComponentCount = theComponentList.size() - theInitialComponentCount;

    return theSectionComponentCount;

  }  // addSectionComponents
//  ..........................................................................

//  -------------------------------------------------------------------------
//  --------------------------------------------------- PACKAGE-PROTECTED --
//  -------------------------------------------------------------------------

  /**
   * This package-protected method is used to
   * build the return component list for
   * a JPDF Report table and its optional
   * table header and table footer decorations.
   * It is not responsible for any section
   * header or footers - thus it only deals with
   * the table (its decorations) and not the
   * <em>section</em> (its decorations).
   *
   * @param theComponentList the component list to
   * which table components built by this class will
   * be appended.
   *
   * @param theReportTable the {@code ReportTable}
   * component to be added.
   *
   * @return the number of components appended
   * to the component list in this method.
   * 
   * @see jpdf.report.table.SlicedTableSectionOptions#addTableSectionComponents(java.util.ArrayList, jpdf.report.table.ReportTable)
   */
  int addTableSectionComponents(
    ArrayList theComponentList,
    ReportTable theReportTable
    ) {

    ReportDecorationBuilder theDecorationBuilder = null;
    JComponent theDecorationComponent = null;

    int theInitialComponentCount = theComponentList.size();
    int theTableComponentCount = 0;

    // Set the table header decoration
    // component, if specified.  If
    // present, it is placed before the
    // table component.
    theDecorationBuilder = this.getTableHeaderBuilder();

    // The table header is built before the table is added, so its builder sees the list as it was
    // before the table.
    if( theDecorationBuilder != null ) {
      theDecorationComponent =
        theDecorationBuilder.buildDecorationComponent(
        theComponentList, theReportTable);

      // With a header present, the order within the table is: header, table, footer.
      theComponentList.add(theDecorationComponent);
    }

    // Add the table component.
    theComponentList.add(theReportTable);

    // Set the table footer decoration
    // component, if specified.  If
    // present, it is placed after the
    // table component.
    theDecorationBuilder = this.getTableFooterBuilder();

    if( theDecorationBuilder != null ) {
      theDecorationComponent =
        theDecorationBuilder.buildDecorationComponent(
        theComponentList, theReportTable);
      
      theComponentList.add(theDecorationComponent);
    }

    theTableComponentCount = theComponentList.size() - theInitialComponentCount;

    return theTableComponentCount;

  }  // addTableSectionComponents
//  ..........................................................................

  /**
   * This package-protected method is used to customize
   * properties of the specified {@code ReportTable}:
   * its name, bottom gap, cell customizer, column
   * renderers, column widths and row heights, and
   * it applies the global and the section table
   * customizers.  It does not deal with any
   * decorations.
   *
   * @param theTable the {@code ReportTable}
   * component to be customized by this method.
   *
   * @param isToFitCols TRUE if column widths
   * are to be set to best fit.
   *
   * @param isToFitRows TRUE if row heights
   * are to be set to fit the contents.
   *
   * @param theSegmentationLevel the offset into
   * the column renderer and width lists for the
   * first column of this table (0 for a table that
   * is not segmented).
   *
   * @param theSegmentationColCount the value that
   * {@code theSegmentationLevel} must equal for the
   * table cell customizer to be applied (0 for a
   * table that is not segmented).
   */
  void customizeReportTable(
    ReportTable theTable,
    boolean isToFitCols,
    boolean isToFitRows,
    int theSegmentationLevel,
    int theSegmentationColCount
    ) {

    TableCustomizer theCustomizer = null;
    int[] theMaxColWidths = this.getMaxColumnWidths();

    // Supply the table's name if needed.
    theTable.setName( computeTableName( theTable ));

    // Set the vertical gap below the table.
    theTable.setPrintGapBelow( this.getTableBottomMargin() );

    // Set the table cell customizer, if at the matching level.
    if( theSegmentationLevel == theSegmentationColCount ) {
      // With both values equal to 0 for a whole table, the customizer is always set; for segmented
      // tables, only the segment whose level equals the count receives it.
      theTable.setCellCustomizer(this.getTableCellCustomizer());
    }

    // Invoke the global table customizer, if any.
    theCustomizer = ReportStandardizer.getGlobalTableCustomizer();

    if( theCustomizer != null ) {
      // The global customizer runs before the column renderers are set, so any renderers it
      // installs on registered columns are replaced by the section renderers.
      theCustomizer.customizeTable(theTable);
    }

    // Set the renderers for each column, if any.
    setColumnRenderers(theTable, theSegmentationLevel);

    // Invoke a table customizer specified from the options
    // of this table section; it is applied after the global
    // table customizer.
    theCustomizer = this.getTableCustomizer();

    if( theCustomizer != null ) {
      // The section customizer runs after the global customizer and after the renderers are set,
      // so it can override both.
      theCustomizer.customizeTable(theTable);
    }

    // Set the column widths to fit, if requested.
    // Wrapped column widths are set afterwards.
    if( isToFitCols ) {
      // Fitting to content would otherwise replace the wrapped column widths, so those are applied
      // afterwards in setWrappedColumnWidths.
      theTable.setColumnWidthsToFit(theMaxColWidths);
    }
    
    // This is called even when no maximum widths are set. A wrapped renderer registered through
    // setColumnRenderer may come without a width, so the width array may be NULL; in that case
    // no wrapped widths are set.
    setWrappedColumnWidths(theTable, theMaxColWidths, theSegmentationLevel);

    // Set the row heights to fit content as specified
    // for the table.
    if( isToFitRows ) {
      // Row heights are fitted last, after the renderers and column widths are final, because
      // wrapped content height depends on column width.
      theTable.setRowHeightsToFit();
    }

  }  // customizeReportTable
//  ..........................................................................

//  -------------------------------------------------------------------------
//  ------------------------------------------------------------ PRIVATE --
//  -------------------------------------------------------------------------

  /**
   * Return the value to be returned by the
   * {@code getName} method of the argument.
   * If that value is non-NULL, it is returned
   * from this method.
   *
   * <p>Otherwise a search is conducted for
   * a String that can serve as a table name,
   * as follows:</p>
   *
   * <ol>
   *    <li>The string supplied by {@code getContentName}
   *        if non-NULL.</li>
   *    <li>The title text of the {@code getTableHeaderBuilder}
   *       object, if it is a {@code BasicReportTitleBuilder}.</li>
   *    <li>The title text of the {@code getSectionHeaderBuilder}
   *       object, if it is a {@code BasicReportTitleBuilder}.</li>
   *    <li>Null, if none of the above is found.</li>
   * </ol>
   *
   * @param theTable the {@code ReportTable}
   * for which a name is being sought.
   *
   * @return String object that contains the
   * computed or explicit table name, or NULL
   * if none is found.
   */
  private String computeTableName(
    ReportTable theTable
    ) {

    ReportDecorationBuilder theHeaderBuilder = null;
    String theName = null;

    // An explicitly set name takes priority; the fallbacks below only apply when it is NULL.
    theName = theTable.getName();

    if( theName != null ) {
      // Return explicitly set name for table.
      return theName;
    }

    theName = this.getContentName();

    if( theName != null ) {
      // Return the content name.
      return theName;
    }

    theHeaderBuilder = this.getTableHeaderBuilder();

    if( theHeaderBuilder instanceof BasicReportTitleBuilder ) {
      // A title builder of the right type ends the search even if its title text is NULL, so the
      // section header is not consulted in that case.
      theName = ((BasicReportTitleBuilder)theHeaderBuilder).TITLE_TEXT;

      // Return the table header title.
      return theName;
    }

    theHeaderBuilder = this.getSectionHeaderBuilder();

    if( theHeaderBuilder instanceof BasicReportTitleBuilder ) {
      theName = ((BasicReportTitleBuilder)theHeaderBuilder).TITLE_TEXT;

      // Return the section header title.
      return theName;
    }

    // No name found.
    return null;

  }  // computeTableName
//  ..........................................................................

  /**
   * Returns the table header renderer,
   * if any, for the specified column,
   * {@code theColIndex}.
   *
   * @param theColIndex the index of the column.
   *
   * @return the corresponding header renderer,
   * or NULL if none has been set.
   */
  private TableCellRenderer getColumnHeaderRenderer(
    int theColIndex
    ) {

    return this.getColumnHeaderRendererList()[theColIndex];

  }  // getColumnHeaderRenderer
//  ..........................................................................

  /**
   * Returns array of column header renderers,
   * constructing it if needed.
   * There is one entry per column,
   * but that entry may be NULL if
   * no renderer has been explicitly set.
   *
   * @return the array of header renderers.
   */
  private TableCellRenderer[] getColumnHeaderRendererList(
    ) {

    if( columnHeaderRendererList == null ) {
      // Sized to the full table column count, so segmented tables index it with an offset and not
      // by the slice column number alone.
      columnHeaderRendererList = new TableCellRenderer[this.getTableColumnCount()];
    }

    return columnHeaderRendererList;

  }  // getColumnHeaderRendererList
//  ..........................................................................

  /**
   * Returns the renderer, if any, for the specified column,
   * {@code theColIndex}.
   *
   * @param theColIndex the index of the column.
   *
   * @return the corresponding renderer, or NULL
   * if none has been set.
   */
  private TableCellRenderer getColumnRenderer(
    int theColIndex
    ) {

    return this.getColumnRendererList()[theColIndex];

  }  // getColumnRenderer
//  ..........................................................................

  /**
   * Returns array of column renderers,
   * constructing it if needed.
   * There is one entry per column,
   * but that entry may be NULL if
   * no renderer has been explicitly set.
   *
   * @return the array of column renderers.
   */
  private TableCellRenderer[] getColumnRendererList(
    ) {

    if( columnRendererList == null ) {
      columnRendererList = new TableCellRenderer[this.getTableColumnCount()];
    }

    return columnRendererList;

  }  // getColumnRendererList
//  ..........................................................................

  /**
   * Returns TRUE if the header column
   * renderer list is NULL, meaning
   * no column header renderers have been
   * set.
   *
   * @return TRUE if the renderer list
   * is NULL.
   */
  private boolean isColumnHeaderRenderersListEmpty(
    ) {

    // Only the presence of the array is tested here; an array with all NULL elements still counts
    // as not empty.
    if( columnHeaderRendererList == null ) {
      return true;
    }

    return false;

  }  // isColumnHeaderRenderersListEmpty
//  ..........................................................................

  /**
   * Returns TRUE if the column
   * renderer list is NULL, meaning
   * no column renderers have been
   * set.
   *
   * @return TRUE if the renderer list
   * is NULL.
   */
  private boolean isColumnRenderersListEmpty(
    ) {

    if( columnRendererList == null ) {
      return true;
    }

    return false;

  }  // isColumnRenderersListEmpty
//  ..........................................................................

  /**
   * Sets the column renderers for any columns
   * that have renderers identified.  For a segmented
   * table, the renderers list is offset in order
   * to set the correct renderers for each slice.
   * 
   * @param theTable the {@code ReportTable} which gets the
   * renderers.
   *
   * @param theSegmentationLevel the offset into the
   * renderer lists, or 0 if the table is not segmented.
   */
  private void setColumnRenderers(
    ReportTable theTable,
    int theSegmentationLevel
    ) {

    TableCellRenderer[] theColRendererList = null;
    TableColumnModel theColModel = null;
    int theRendererIndex = 0;
    int theColCount = theTable.getColumnCount();

    // Set the column cell renderer if list is not empty.
    if( ! this.isColumnRenderersListEmpty() ) {
      // Reading the list through the getter is safe here, because the check above ensures it
      // already exists and the getter will not create a new one.
      theColRendererList = this.getColumnRendererList();
      theColModel = theTable.getColumnModel();

      for( int ii=0; ii<theColCount; ii++ ) {

        // Offset the renderer index for the columns of the slice.
        theRendererIndex = ii + theSegmentationLevel;

        // The slice column ii maps to full-table column ii plus the offset; for example, at level
        // 2 slice column 0 uses renderer 2. The offset plus the slice column count must stay
        // within the column count.
        if( theColRendererList[theRendererIndex] != null ) {
          theColModel.getColumn(ii).setCellRenderer(
            theColRendererList[theRendererIndex]);
        }
      }
    }  // end if( ! renderer list isEmpty )

    // Set the table header renderer if list is not empty.
    if( ! this.isColumnHeaderRenderersListEmpty() ) {
      theColRendererList = this.getColumnHeaderRendererList();
      theColModel = theTable.getColumnModel();

      for( int ii=0; ii<theColCount; ii++ ) {

        // Offset the renderer index for the columns of the slice.
        theRendererIndex = ii + theSegmentationLevel;

        if( theColRendererList[theRendererIndex] != null ) {
          // Header renderers use the same offset mapping as the cell renderers.
          theColModel.getColumn(ii).setHeaderRenderer(
            theColRendererList[theRendererIndex]);
        }
      }
    }  // end if( ! header renderer list isEmpty )

  }  // setColumnRenderers
//  ..........................................................................

  /**
   * Sets the column widths for all wrapped
   * columns specified by the renderers in
   * this class.  These widths are set
   * <em>after</em> any other column width
   * assignment.
   *
   * @param theTable the table to
   * which the changes should be made.
   *
   * @param theWidths an array of integers,
   * one element per column, with the
   * desired width (in PostScript points)
   * for each column.
   *
   * @param theSegmentationLevel the offset into
   * the renderer and width lists for the first
   * column of this table (0 if the
   * table is not segmented).
   */
  private void setWrappedColumnWidths(
    ReportTable theTable,
    int[] theWidths,
    int theSegmentationLevel
    ) {

    TableCellRenderer[] theColRendererList = null;
    TableColumnModel theColModel = null;
    TableColumn theCol = null;
    int theRendererIndex = 0;
    int theColCount = theTable.getColumnCount();

    // If the renderers list is NULL, then
    // there can be no wrapped columns for
    // this table.
    if( this.isColumnRenderersListEmpty() ) {
      // Wrapped widths come only from wrapped renderers, so without a renderer list there is
      // nothing to set and the width array is never read.
      return;
    }

    theColRendererList = this.getColumnRendererList();
    theColModel = theTable.getColumnModel();

    for( int ii=0; ii<theColCount; ii++ ) {

      // Index into the renderer list is offset by the
      // segmentation level in order to locate the
      // correct renderer.
      theRendererIndex = ii + theSegmentationLevel;

      // Only wrapped renderers get fixed widths here; other columns keep whatever width was set by
      // fitting or by the customizers.
      if( theWidths != null && theColRendererList[theRendererIndex] instanceof WrappedRenderer ) {

        theCol = theColModel.getColumn(ii);

        // Both the width and the preferred width are set, so the width stays in place after any
        // later layout based on preferred widths.
        theCol.setWidth( theWidths[theRendererIndex] );
        theCol.setPreferredWidth( theWidths[theRendererIndex] );

      }
    }

  }  // setWrappedColumnWidths
//  ..........................................................................

}  // class TableSectionOptions
