package jpdf.report.table;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Class {@code TableData} encapsulates the column
 * names and data values to be displayed in a JPDF
 * Report table.  The values may be taken from a
 * database query result set or supplied directly
 * as a matrix of cell values.
 *
 * <p>The class also provides methods to remove
 * repeating values from a column (so that only the
 * first occurrence of a run of equal values is shown)
 * and to replace NULL values in a column.</p>
 */
public class TableData {

//  -------------------------------------------------------------------------
//  ------------------------------------------------------------ CONSTANTS --
//  -------------------------------------------------------------------------

  /**
   * The cell values - consists of
   * arrays of values, where each array is
   * for a row of the table and includes
   * the values for each column of the table.
   * Numbering starts at 0, so
   * {@code CELL_VALUES[3][4]} is the value
   * in the 4<sup>th</sup> row and 5<sup>th</sup> column
   * of the table.
   */
  public final Object[][] CELL_VALUES;

  /**
   * The names of the columns in the table.
   */
  public final String[] COLUMN_NAMES;

//  -------------------------------------------------------------------------
//  --------------------------------------------------------- CONSTRUCTORS --
//  -------------------------------------------------------------------------

  /**
   * Initializes the JPDF {@code TableData}
   * object with the columns and data values
   * from the specified Result Set.  The
   * Result Set cursor must be before the first
   * row of data, and the Result Set cannot be empty.
   *
   * <p>The names of the columns are determined from the
   * Result Set Metadata.</p>
   *
   * @param theResultSet the Result Set which will
   * be converted to the tabular arrays used for the
   * {@code TableData} object.  The cursor must be
   * just prior to the first row of the result set.
   *
   * @param isToCloseResultSet TRUE if the result set
   * is to be closed upon completion of the processing
   * to generate the {@code TableData} array.  If
   * FALSE the program is responsible for closing
   * the Result Set.
   *
   * @param theRowCountEstimate an estimate of the
   * number of rows which will be processed, used
   * as the initial capacity of the work list.
   * This value may be set to 0.
   *
   * @throws SQLException for any database errors
   * encountered while processing the Result Set.
   */
  public TableData(
    ResultSet theResultSet,
    boolean isToCloseResultSet,
    int theRowCountEstimate
    ) throws SQLException {

    // The column names are read from the metadata before the four-parameter constructor checks
    // whether the result set is NULL. A NULL result set therefore throws NullPointerException
    // here, not IllegalArgumentException.
    this(getColumnNames(theResultSet), theResultSet,
      isToCloseResultSet, theRowCountEstimate);

  }  // constructor( 3 params )
//  ..........................................................................

  /**
   * Initializes the JPDF {@code TableData}
   * object with the specified column names and
   * the data values from the specified Result Set.
   * The Result Set cursor must be before the first
   * row of data, and the Result Set cannot be empty.
   *
   * @param theColumnNames the names for the columns
   * of the result set.  The number of names must match
   * the number of columns of the Result Set.
   *
   * @param theResultSet the Result Set which will
   * be converted to the tabular arrays used for the
   * {@code TableData} object.  The cursor must be
   * just prior to the first row of the result set.
   *
   * @param isToCloseResultSet TRUE if the result set
   * is to be closed upon completion of the processing
   * to generate the {@code TableData} array.  If
   * FALSE the program is responsible for closing
   * the Result Set.
   *
   * @param theRowCountEstimate an estimate of the
   * number of rows which will be processed, used
   * as the initial capacity of the work list.
   * This value may be set to 0.
   *
   * @throws SQLException for any database errors
   * encountered while processing the Result Set.
   */
  public TableData(
    String[] theColumnNames,
    ResultSet theResultSet,
    boolean isToCloseResultSet,
    int theRowCountEstimate
    ) throws SQLException {

    // All checks run before any field is assigned, so a failed check leaves no partly built
    // object.
    String theMsg = null;

    // Validate column names.
    if( theColumnNames == null ) {
      theMsg = "The Column Names array cannot be NULL.";
      throw new IllegalArgumentException(theMsg);
    }

    if( theColumnNames.length == 0 ) {
      theMsg = "The Column Names array cannot be empty.";
      throw new IllegalArgumentException(theMsg);
    }

    // Validate result set.
    if( theResultSet == null ) {
      theMsg = "The Result Set cannot be NULL.";
      throw new IllegalArgumentException(theMsg);
    }

    // isBeforeFirst returns FALSE both for an empty result set and for one whose cursor has
    // already moved, so both cases are rejected. Scrollable and forward-only result sets both
    // support this call only if the driver does.
    if( ! theResultSet.isBeforeFirst() ) {
      theMsg =
        "The Result Set cursor must be positioned "
        + "before the first row, and the Result Set "
        + "cannot be empty.";
      throw new IllegalArgumentException(theMsg);
    }

    int theColCount = getColumnCount(theResultSet);

    // A count mismatch is rejected here, because each row array is sized by the result set column
    // count and COLUMN_NAMES.length is used elsewhere as the table width.
    if( theColumnNames.length != theColCount ) {
      theMsg =
        "The number of Column Names must be "
        + "the same as the number of columns "
        + "in the Result Set.";
      throw new IllegalArgumentException(theMsg);
    }

    // Assign column names.
    COLUMN_NAMES = theColumnNames;

    // Construct the value matrix.
    CELL_VALUES =
      buildDataArrayFromResultSet(
        theResultSet, theRowCountEstimate,
        theColCount, isToCloseResultSet
        );

  }  // constructor( 4 params )
//  ..........................................................................

  /**
   * Initializes the JPDF {@code TableData}
   * object with the specified column names
   * and matrix of cell values.
   *
   * @param theColumnNames the names for the columns
   * of the table.
   *
   * @param theTableValues the matrix of cell
   * values.  The value {@code theTableValues[2][3]},
   * for example, represents the cell value in the
   * 3<sup>rd</sup> row and 4<sup>th</sup> column
   * of the table.
   */
  public TableData(
    String[] theColumnNames,
    Object[][] theTableValues
    ) {

    String theMsg = null;

    // Validate column names.
    if( theColumnNames == null ) {
      theMsg = "The Column Names array cannot be NULL.";
      throw new IllegalArgumentException(theMsg);
    }

    if( theColumnNames.length == 0 ) {
      theMsg = "The Column Names array cannot be empty.";
      throw new IllegalArgumentException(theMsg);
    }

    // Validate table values.
    if( theTableValues == null ) {
      theMsg = "The Table Values array cannot be NULL.";
      throw new IllegalArgumentException(theMsg);
    }

    if( theTableValues.length == 0 ) {
      theMsg = "The Table Values array cannot be empty.";
      throw new IllegalArgumentException(theMsg);
    }

    // Only the first row is checked against the names; the lengths of the other rows are not
    // validated.
    if( theColumnNames.length != theTableValues[0].length ) {
      theMsg =
        "The number of Column Names must be "
        + "the same as the number of columns "
        + "in the Table Values array.";
      throw new IllegalArgumentException(theMsg);
    }

    // Assign column names and table values.
    COLUMN_NAMES = theColumnNames;
    // The caller's array is stored by reference, so removeRepeatingValues and replaceNullValues
    // change the caller's matrix, and later changes by the caller show up here.
    CELL_VALUES = theTableValues;

  }  // constructor( 2 params )
//  ..........................................................................

//  -------------------------------------------------------------------------
//  -------------------------------------------------------- PUBLIC LOGIC --
//  -------------------------------------------------------------------------

  /**
   * Removes repeating values 
   * in a column of the table.  The first occurrence
   * of a value in a run of equal values is retained,
   * while the following occurrences of the value are
   * set to NULL.
   *
   * <p>For example, if column 1 of the table has values
   * A A B B B C, it is changed to A - B - - C prior
   * to display.</p>
   *
   * <p>Comparisons of repeated values for the
   * purpose of removal are done on the {@code toString}
   * values, ignoring case, not with the {@code equals}
   * methods of the underlying data objects.</p>
   *
   * <p>There must be no NULL values originally in the
   * table for the column from which repeating values
   * are to be removed.</p>
   *
   * @param theColumnIndex the index of the column in
   * which repeating values are to be removed.  Numbering
   * for the values starts at zero.  Therefore the leftmost
   * column of the table is 0, the second column is 1, etc.
   *
   * @throws IllegalArgumentException if the column
   * contains a NULL value.
   */
  public void removeRepeatingValues(
    int theColumnIndex
    ) {

    // Case is ignored when comparing, so "abc" followed by "ABC" blanks the second cell. Only
    // adjacent rows are compared: A B A stays A B A.
    String thePreviousValue = null;
    String theCurrentValue = null;
    String theMsg = null;

    // First, validate the column does not contain NULL values.
    for( int ii=0; ii<CELL_VALUES.length; ii++ ) {
      // The whole column is checked before anything changes, so a NULL anywhere leaves the column
      // untouched. An index outside the row width throws ArrayIndexOutOfBoundsException.
      if( CELL_VALUES[ii][theColumnIndex] == null ) {
        theMsg =
          "The column from which repeating values are "
          + "to be removed cannot contain NULL values.";
        throw new IllegalArgumentException(theMsg);
      }
    }

    // Row 0 is always kept, and it starts the first run. The constructors guarantee at least one
    // row.
    thePreviousValue =
      CELL_VALUES[0][theColumnIndex].toString();

    for( int ii=1; ii<CELL_VALUES.length; ii++ ) {

      theCurrentValue =
        CELL_VALUES[ii][theColumnIndex].toString();

      // Cells that are NULLed do not update the previous value, so a run stays anchored to its
      // first occurrence: A A A becomes A - -.
      if( theCurrentValue.equalsIgnoreCase(thePreviousValue) ) {
        CELL_VALUES[ii][theColumnIndex] = null;
      } else {
        // This is reached only when the value changes, so the new run starts from this cell.
        thePreviousValue =
          CELL_VALUES[ii][theColumnIndex].toString();
      }

    }

  }  // removeRepeatingValues
//  ..........................................................................

  /**
   * Replaces NULL values in a column of the table
   * with the specified replacement object.
   *
   * @param theColumnIndex the index of the column in
   * which NULL values are to be replaced.  Numbering
   * for the values starts at zero.  Therefore the leftmost
   * column of the table is 0, the second column is 1, etc.
   *
   * @param theReplacement the object to use
   * to replace NULL values.
   */
  public void replaceNullValues(
    int theColumnIndex,
    Object theReplacement
    ) {

    // Step through rows of column from which NULL values
    // are to be replaced.
    for( int ii=0; ii<CELL_VALUES.length; ii++ ) {
      // Calling this after removeRepeatingValues also fills the blanked cells, which undoes the
      // removal for display.
      if( CELL_VALUES[ii][theColumnIndex] == null ) {
        CELL_VALUES[ii][theColumnIndex] = theReplacement;
      }
    }

  }  // replaceNullValues
//  ..........................................................................

//  -------------------------------------------------------------------------
//  ------------------------------------------------------------ PRIVATE --
//  -------------------------------------------------------------------------

  /**
   * Appends the data of the specified
   * Result Set to a list of values, where
   * each row is represented by an Object array.
   * Each row of the Result Set is appended
   * to the {@code theArray} list.
   *
   * @param theResultSet the Result Set containing
   * the rows to be transferred to the Object arrays.
   *
   * @param theArray the list to which each row array
   * representing a row of the Result Set is appended.
   *
   * @param theFieldCount the number of fields in
   * each row of the Result Set, which is
   * the number of columns to be appended to each row
   * array.
   *
   * @throws SQLException upon a SQL error in processing
   * the Result Set.
   */
  private static void addResultSetDataToArray(
    ResultSet theResultSet,
    ArrayList theArray,
    int theFieldCount
    ) throws SQLException {

    Object[] theReportRow = null;

    // Reads forward from the current cursor position until the end of the result set. The caller
    // has already confirmed that the cursor is before the first row.
    while( theResultSet.next() ) {

      // Instantiate new array for row.
      theReportRow = new Object[theFieldCount];

      // Transfer data for each column of the result set
      // row into the row values array; Result Set
      // columns are numbered from 1.
      for( int ii=1; ii<=theFieldCount; ii++ ) {

        // JDBC column indexes start at 1 and array indexes at 0, so result set column 1 goes into
        // element 0.
        theReportRow[ii-1] = theResultSet.getObject(ii);

      }

      // Append the row array to the array list.
      theArray.add(theReportRow);

    }

  }  // addResultSetDataToArray
//  ..........................................................................

  /**
   * Constructs the matrix of cell values from
   * the specified Result Set.
   *
   * @param theResultSet The Result Set from which the
   * matrix of cell values is to be built.
   *
   * @param theRowCountEstimate an estimate of the
   * number of rows which will be processed, used
   * as the initial capacity of the work list.
   *
   * @param theColumnCount the number of columns in
   * the Result Set.
   *
   * @param isToCloseResultSet TRUE if the result set
   * is to be closed upon completion of the processing.
   *
   * @return the matrix of cell values, one array per row.
   *
   * @throws SQLException if an error occurs when reading
   * or closing the Result Set.
   */
  private static Object[][] buildDataArrayFromResultSet(
    ResultSet theResultSet,
    int theRowCountEstimate,
    int theColumnCount,
    boolean isToCloseResultSet
    ) throws SQLException {

    // Allocate the work list and populate it
    // with one array per Result Set row.
    ArrayList theWorkArray = new ArrayList(theRowCountEstimate);

    // If this throws, the result set is not closed, even when isToCloseResultSet is TRUE.
    addResultSetDataToArray(theResultSet, theWorkArray, theColumnCount);

    if( isToCloseResultSet ) {
      // The result set is closed only after all rows have been copied, because closing it earlier
      // would make the remaining rows unreadable.
      theResultSet.close();
    }

    // Copy the row arrays of the work list to
    // the returned matrix.
    int theSize = theWorkArray.size();
    // Passing an array of the exact size lets toArray fill it and return it, so the result is an
    // Object[][] and the cast cannot fail.
    Object[][] theArray = (Object[][])theWorkArray.toArray(
      new Object[ theSize ][]);

    return theArray;

  }  // buildDataArrayFromResultSet
//  ..........................................................................

  /**
   * Returns the number of columns in the specified
   * Result Set.
   *
   * @param theResultSet the Result Set for which
   * the column count is desired.
   *
   * @return the number of columns in the Result Set
   *
   * @throws SQLException for database errors during
   * the execution of this method.
   */
  private static int getColumnCount(
    ResultSet theResultSet
    ) throws SQLException {

    return theResultSet.getMetaData().getColumnCount();

  }  // getColumnCount
//  ..........................................................................

  /**
   * Returns names of columns in the specified
   * Result Set.  Elements are returned in the
   * order in which they appear in the Result Set,
   * meaning that the first column in the Result
   * set is the 0 element of the array returned.
   *
   * @param theResultSet the Result Set for which the
   * column names are desired.
   *
   * @return array of column names.
   *
   * @throws SQLException for database errors during
   * the execution of this method.
   */
  private static String[] getColumnNames(
    ResultSet theResultSet
    ) throws SQLException {

    // Column names come from getColumnName and not from getColumnLabel, so an SQL alias may not
    // appear, depending on the driver.
    ResultSetMetaData theResultSetMetaData = theResultSet.getMetaData();
    String[] theColNames = null;
    int theColCount = theResultSetMetaData.getColumnCount();

    theColNames = new String[theColCount];

    for( int ii=0; ii<theColCount; ii++ ) {
      // The metadata is 1-based, so array element ii holds the name of result set column ii+1.
      theColNames[ii] = theResultSetMetaData.getColumnName(ii+1);
    }

    return theColNames;

  }  // getColumnNames
//  ..........................................................................

}  // class
