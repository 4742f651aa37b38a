package jpdf.report.table;

import java.util.ArrayList;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;

import jpdf.report.decoration.ReportDecorationBuilder;

/**
 * JPDF class designed to specify the options
 * for the slicing of a table section.
 * This is particularly useful when the
 * columns in a data set (JPDF table) cannot
 * fit on a single page and need to be
 * split across two or more pages.
 *
 * <p>The number of slice columns is specified
 * when the {@code SlicedTableSectionOptions}
 * object is constructed.</p>
 *
 * @see SlicedReportTable
 */
public class SlicedTableSectionOptions extends TableSectionOptions {

//  -------------------------------------------------------------------------
//  ------------------------------------------------------------ CONSTANTS --
//  -------------------------------------------------------------------------

  /**
   * The number of slice columns of this
   * sliced table.  Calling programs may
   * reference this field; write access
   * is not allowed.
   */
  public final int SLICE_COLUMNS;

//  -------------------------------------------------------------------------
//  ------------------------------------------------------------- FIELDS --
//  -------------------------------------------------------------------------

  /**
   * The heights associated with the slice
   * levels for indicating where a new
   * page should start for this slice.
   * The height for the first slice level
   * is element 0 of the array, the height
   * for the second slice level is element 1,
   * etc.  Elements that are not set are NULL.
   */
  private final Integer[] SLICE_START_NEW_PAGE_HEIGHT;

  /**
   * Set to TRUE if the values of the slice
   * columns are to be "compressed" so that repetitive
   * values in a column are left blank except
   * for the first occurrence.  Property may be
   * set by the appropriate {@code set} method.
   */
  private boolean toRemoveRepeatingValues = true;

//  -------------------------------------------------------------------------
//  --------------------------------------------------------- CONSTRUCTORS --
//  -------------------------------------------------------------------------

  /**
   * Constructs the sliced table
   * section options object with
   * the specified print request
   * attribute set and table data.
   * The specified number of slice
   * columns is used to determine
   * how the table will be sliced.
   * No slice footer builder is used.
   *
   * @param theAttributeSet the print request
   * attribute set for the report generation
   * process.
   *
   * @param theTableData the object that
   * contains the data values that will be
   * used in the table.
   *
   * @param theSliceColCount the number of
   * slice columns; must be at least 1 and
   * less than the number of columns in the table.
   */
  public SlicedTableSectionOptions(
    PrintRequestAttributeSet theAttributeSet,
    TableData theTableData,
    int theSliceColCount
    ) {

    // Delegates with a NULL slice footer builder, so the slice count is validated by the
    // four-parameter constructor and the same range rules apply to both forms.
    this(theAttributeSet, theTableData, null,
      theSliceColCount);

  }  // constructor( 3 params )
//  ..........................................................................

  /**
   * Constructs the sliced table
   * section options object with
   * the specified print request
   * attribute set, table data,
   * slice footer builder, and
   * number of slice columns.
   *
   * @param theAttributeSet the print request
   * attribute set for the report generation
   * process.
   *
   * @param theTableData the object that
   * contains the data values that will be
   * used in the table.
   *
   * @param theSliceFooterBuilder the object
   * that will be used to build the table footer,
   * or NULL for none.
   *
   * @param theSliceColCount the number of
   * slice columns; must be at least 1 and
   * less than the number of columns in the table.
   *
   * @throws IllegalArgumentException if the
   * number of slice columns is out of range.
   */
  public SlicedTableSectionOptions(
    PrintRequestAttributeSet theAttributeSet,
    TableData theTableData,
    ReportDecorationBuilder theSliceFooterBuilder,
    int theSliceColCount
    ) {

    // The superclass call must come first, and it stores the footer builder as the table footer
    // builder, so the slice footer is built once per slice table by addTableSectionComponents
    // rather than once per section.
    super( theAttributeSet, theTableData, theSliceFooterBuilder );

    // Validate parameters.
    String theMsg = null;
    // Zero or a negative count would create an empty height array and leave the slicing loops with
    // no slice columns, so it is rejected before any field is assigned.
    if( theSliceColCount < 1 ) {
      theMsg = "The number of Slice Columns "
        + "must be greater than zero.";
      throw new IllegalArgumentException(theMsg);
    }
    // At least one column must remain outside the slice columns; for example, a 5-column table
    // allows 1 to 4 slice columns, and 5 is rejected. A NULL table data object fails here with a
    // NullPointerException instead.
    if( theSliceColCount >= theTableData.COLUMN_NAMES.length ) {
      theMsg = "The number of Slice Columns "
        + "must be less than the number of "
        + "columns in the table";
      throw new IllegalArgumentException(theMsg); 
    }

    // SLICE_COLUMNS is final and public, so it is fixed here once the range checks pass and cannot
    // change for the life of this options object.
    SLICE_COLUMNS = theSliceColCount;

    // One slot per slice level, all NULL until set. Slice level N maps to index N-1, so with 3
    // slice columns the valid levels are 1 to 3.
    SLICE_START_NEW_PAGE_HEIGHT = new Integer[SLICE_COLUMNS];

  }  // constructor( 4 params )
//  ..........................................................................

//  -------------------------------------------------------------------------
//  -------------------------------------------------------- PUBLIC LOGIC --
//  -------------------------------------------------------------------------

  /* (non-Javadoc)
   * @see jpdf.report.table.TableSectionOptions#addSectionComponents(java.util.ArrayList)
   */
  @Override
  public int addSectionComponents(
    ArrayList theComponentList
    ) {

    // The section header and footer are built here and not by the superclass method, because the
    // slice table adds several components to the list instead of the single one that method
    // expects.
    ReportDecorationBuilder theDecorationBuilder = null;
    SlicedReportTable theReportTable = null;
    JComponent theDecorationComponent = null;

    // The list may already hold components from earlier sections. This starting size marks where
    // this section begins, so the header is inserted at that point and the returned count covers
    // only this section.
    int theInitialComponentCount = theComponentList.size();
    int theSectionComponentCount = 0;

    // Create the table (builds one or more components).
    theReportTable = new SlicedReportTable(this);

    // The slice components are added first, so the header builder can be inserted in front of them
    // afterwards at the recorded start index.
    theReportTable.addSlicedTableComponents(this,
      theComponentList, SLICE_COLUMNS
      );

    // Set the section header decoration
    // component, if specified.  If
    // present, it is placed before the
    // table slice components of this section.
    theDecorationBuilder = this.getSectionHeaderBuilder();

    // No table is passed to the section decoration builders, because a sliced section holds
    // several table components and not just one.
    if( theDecorationBuilder != null ) {
      theDecorationComponent =
        theDecorationBuilder.buildDecorationComponent(
        theComponentList, null);

      // Inserting at the starting index puts the header before every slice component of this
      // section. Appending it would place it after them.
      theComponentList.add(theInitialComponentCount,
        theDecorationComponent);
    }

    // Set the section footer decoration
    // component, if specified.  If
    // present, it is placed after the
    // table slice components that
    // were built earlier.
    theDecorationBuilder = this.getSectionFooterBuilder();

    // The footer is appended after all slice components, so it comes last in this section.
    if( theDecorationBuilder != null ) {
      theDecorationComponent =
        theDecorationBuilder.buildDecorationComponent(
        theComponentList, null);

      // Appending here places the footer after the inserted header as well, so the count computed
      // below includes both decorations.
      theComponentList.add(theDecorationComponent);
    }

    // Remove the repeated values if specified.
    if( isToRemoveRepeatingValues() ) {
      // Runs only after the slice components have been built. Each of the first SLICE_COLUMNS
      // columns is cleared separately; for example, with 2 slice columns, columns 0 and 1 are
      // processed. Any NULL already present in one of these columns causes removeRepeatingValues
      // to throw.
      for( int ii=0; ii<SLICE_COLUMNS; ii++ ) {
        TABLE_DATA.removeRepeatingValues(ii);
      }
    }

    // This counts the header, all slice components and the footer, and excludes whatever was in
    // the list before this call.
    theSectionComponentCount =
      theComponentList.size() - theInitialComponentCount;

    return theSectionComponentCount;

  }  // addSectionComponents
//  ..........................................................................

  /**
   * Returns the page height at which the
   * specified slice should start on a new page.
   * The parameter {@code theSliceLevel} indicates
   * which slice is being specified.
   *
   * <p>If no value is set, this method returns
   * NULL.</p>
   *
   * @param theSliceLevel the slice level
   * for which the height value
   * is desired.  This value must be
   * greater than or equal to 1.
   *
   * @return the page height at
   * which the given slice should start
   * on a new page, or NULL if no value
   * is specified for the slice level.
   */
  public Integer getSliceStartNewPageHeight(
    int theSliceLevel
    ){

    // The level is 1-based. A level of 0, or one greater than SLICE_COLUMNS, throws
    // ArrayIndexOutOfBoundsException rather than returning NULL.
    return SLICE_START_NEW_PAGE_HEIGHT[theSliceLevel-1];

  }  // getSliceStartNewPageHeight
//  ..........................................................................

  /**
   * Returns TRUE if repeated values should be
   * removed for values of the slice columns; such that
   * (e.g.) if column 1 of the table has values
   * A A B B B C, it is changed to A - B - - C
   * prior to display.  Note that comparisons of
   * repeated values for the purpose of removal
   * are done with {@code toString} calls, not with
   * the {@code equals} methods of the underlying
   * data objects.
   *
   * @return TRUE if repeated values are to be removed.
   *
   * @see jpdf.report.table.TableData#removeRepeatingValues(int)
   */
  public boolean isToRemoveRepeatingValues(
    ) {

    // Defaults to TRUE, so repeated values in the slice columns are blanked unless a caller turns
    // this off.
    return toRemoveRepeatingValues;

  }  // isToRemoveRepeatingValues
//  ..........................................................................

  /**
   * Sets the page height at which the
   * specified slice should start on a new page.
   * The parameter {@code theSliceLevel} indicates
   * which slice is being specified.
   *
   * <p>By default, no value is set.</p>
   *
   * @param theSliceLevel the slice level
   * for which the height value
   * is set.  This value must be
   * greater than or equal to 1.
   *
   * @param theHeight the page height
   * for which the given slice level should start
   * on a new page.
   */
  public void setSliceStartNewPageHeight(
    int theSliceLevel,
    int theHeight
    ){

    // Same 1-based mapping as the getter: level 1 writes element 0. Setting a value replaces any
    // earlier value, and there is no way to reset it to NULL.
    SLICE_START_NEW_PAGE_HEIGHT[theSliceLevel-1] =
      new Integer(theHeight);

  }  // setSliceStartNewPageHeight
//  ..........................................................................

  /**
   * Sets whether repeated values are to be removed
   * for values of the slice columns; such that comparisons
   * between values in the same column are done, and
   * if identical, the second (and later) occurrences
   * of that value are set to NULL values. In that event,
   * all but the first instance of a value will be displayed
   * as blank cells.  For example, if column 1 of the table
   * has values A A B B B C, it is changed to A - B - - C
   * prior to display.
   *
   * <p>This feature is turned ON by default.</p>
   *
   * <p>Comparisons of repeated values for the purpose
   * of removal are done with {@code toString} calls,
   * not with the {@code equals} methods of the underlying
   * data objects.</p>
   *
   * @see jpdf.report.table.TableData#removeRepeatingValues(int)
   *
   * @param isToRemove TRUE if repeat values are to be
   * removed from sliced table columns.
   */
  public void setToRemoveRepeatingValues(
    boolean isToRemove
    ) {

    // Read only in addSectionComponents, after the slice components are built, so it has to be set
    // before that call.
    toRemoveRepeatingValues = isToRemove;

  }  // setToRemoveRepeatingValues
//  ..........................................................................

//  -------------------------------------------------------------------------
//  --------------------------------------------------- PACKAGE-PROTECTED --
//  -------------------------------------------------------------------------

  /* (non-Javadoc)
   * @see jpdf.report.table.TableSectionOptions#addTableSectionComponents(java.util.ArrayList, jpdf.report.table.ReportTable)
   */
  @Override
  int addTableSectionComponents(
    ArrayList theComponentList,
    ReportTable theReportTable
    ) {

    // Overrides the base method so that page-break and continuation client properties can be
    // attached, either to the table header or to the table itself.
    ReportDecorationBuilder theDecorationBuilder = null;
    // The cast assumes every table passed in by the slicing code is a SlicedReportTable; any other
    // ReportTable throws ClassCastException.
    SlicedReportTable theSliceTable = (SlicedReportTable)theReportTable;
    JComponent theDecorationComponent = null;
    Integer theStartNewPageHeight = null;
    String theContinuationStringContentName = null;

    int theInitialComponentCount = theComponentList.size();
    int theTableComponentCount = 0;
    // The slice level is 1-based, which matches the indexing rule of getSliceStartNewPageHeight.
    int theSliceLevel = theSliceTable.getSliceLevel();

    // Set the table header decoration
    // component, if specified.  If
    // present, it is placed before the
    // table slice component.
    theDecorationBuilder = this.getTableHeaderBuilder();

    // When present, the table header is placed before the slice table, so the client properties
    // below are put on the header, the first component of the slice.
    if( theDecorationBuilder != null ) {
      theDecorationComponent =
        theDecorationBuilder.buildDecorationComponent(
        theComponentList, theReportTable);

      theComponentList.add(theDecorationComponent);
    }

    // Set the Starting Height for New
    // Page client property, as needed.
    theStartNewPageHeight =
      this.getSliceStartNewPageHeight(theSliceLevel);

    // The property goes on whichever component comes first for this slice: the header decoration
    // if one was built, or otherwise the table itself.
    if( theStartNewPageHeight != null ) {
      // At this point the decoration component can only be the table header, because the footer is
      // built further down.
      if( theDecorationComponent != null ) {
        theDecorationComponent.putClientProperty(
          "JPDF_SNPH",
          theStartNewPageHeight);
      } else {
        theReportTable.putClientProperty(
          "JPDF_SNPH",
          theStartNewPageHeight);
      }
    }

    // Set the Continuation String client
    // property, as needed.
    if( this.SLICE_COLUMNS > 1 ) {
      // Continuation strings are only set when there is more than one slice column. Level 1 gets
      // the "[-none-]" marker, because the first slice does not continue anything.
      if( theSliceLevel == 1 ) {
        // First slice, use no continuation string.
        theContinuationStringContentName = "[-none-]";
      } else {
        theContinuationStringContentName =
          theSliceTable.getContinuationStringContentName();
      }

      // This follows the same placement rule as the page height property: the property goes on the
      // first component of the slice.
      if( theDecorationComponent != null ) {
        theDecorationComponent.putClientProperty(
          "JPDF_ContinuationString",
          theContinuationStringContentName);
      } else {
        theSliceTable.putClientProperty(
          "JPDF_ContinuationString",
          theContinuationStringContentName);
      }
    }

    // Add the table component.
    theComponentList.add(theReportTable);

    // Set the table footer decoration
    // component, if specified.  If
    // present, it is placed after the
    // table component.
    theDecorationBuilder = this.getTableFooterBuilder();

    // The footer builder is the slice footer builder given to the constructor, unless it was
    // replaced by setTableFooterBuilder. It is built once for each slice table.
    if( theDecorationBuilder != null ) {
      theDecorationComponent =
        theDecorationBuilder.buildDecorationComponent(
        theComponentList, theReportTable);

      theComponentList.add(theDecorationComponent);
    }

    // This count excludes any section decorations, which are added by the caller.
    theTableComponentCount =
      theComponentList.size() - theInitialComponentCount;

    return theTableComponentCount;

  }  // addTableSectionComponents
//  ..........................................................................

}  // class SlicedTableSectionOptions
