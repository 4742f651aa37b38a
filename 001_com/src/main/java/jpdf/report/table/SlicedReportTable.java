package jpdf.report.table;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *  This class specifies a report table that is sliced into separate
 *  tables based on one or more chosen (leftmost) columns.
 *  A new table is built for each run of consecutive rows having the
 *  same values in those columns.
 *
 **/
public class SlicedReportTable
      extends ReportTable
{
   //
   // A SlicedReportTable builds a TableModel containing rows
   // composed of a subset of grouped member rows from the parent
   // table data.  The rows comprise those rows only up to the
   // point beyond which the table is to be sliced.
   //

   private static class DataModel extends AbstractTableModel
   {
      //
      // TABLE MODEL INSTANCE VARIABLES
      //

      private final Object[][]      DATA;
      private final String[]        COL_NAMES;

      /**
       * The inclusive row range of the slice within the shared DATA array. An empty model (0 to
       * -1) gives a row count of 0.
       */
      private       int             startIndex = 0;
      private       int             endIndex   = -1;


      // Creates a data model spanning all rows of the report data
      private DataModel(  final String[] theColumnNames,
                          final Object[][] theReportData
                       )
      {
         COL_NAMES = theColumnNames;
         DATA      = theReportData;
         startIndex = 0;
         // The full-table model spans every row. An empty array gives endIndex -1, which means 0
         // rows.
         endIndex   = theReportData.length - 1;
      }


      // Creates a data model for the slice starting at the given row
      private DataModel(  final String[] theColumnNames,
                          final Object[][] theReportData,
                          final int theStartIndex,
                          final int theSliceColCount
                       )
      {
         COL_NAMES = theColumnNames;
         DATA = theReportData;
         startIndex  = theStartIndex;
         endIndex    = findEndIndex(theReportData, theStartIndex, theSliceColCount);
      }


      /**
       * Returns the last row of the run that starts at theStartIndex. A run ends at the first row
       * whose slice columns differ from the row before it. If no such row is found, the run
       * extends to the last row.
       */
      private int findEndIndex(  final Object[][]  theReportData,
                                 final int         theStartIndex,
                                 final int         theSliceColCount
                              )
      {
         int theEndIndex = -1;

         //
         //  This method does a little tricky checking.
         //  It examines the values in every row starting with the
         //  row after the first row within the slice range.
         //
         //  It checks these values against the row immediately before
         //  it. If this "previous" row has the same values in
         //  each slice column, then this current row is appended
         //  to the table having that previous row as its first row.
         //
         //  If these two rows differ, then they represent different
         //  slices.  The "last" row of the previous slice
         //  is returned.
         //
         for (int ii = theStartIndex + 1; ii < theReportData.length; ii++)
         {
            for (int jj = 0; jj < theSliceColCount; jj++)
            {
               // Any single differing slice column ends the run.
               if (!isSame(theReportData[ii][jj], theReportData[ii - 1][jj]))
               {
                  theEndIndex = ii - 1;
                  break;
               }
            }
            if (theEndIndex >= 0)
            {
               break;
            }
         }

         if (theEndIndex < 0)
         {
            theEndIndex = theReportData.length - 1;
         }

         return theEndIndex;
      }


      private static boolean isSame( final Object theFirstValue,
                                     final Object theSecondValue
                                  )
      {
         if ((theFirstValue == null) && (theSecondValue == null))
         {
            return true;
         }
         if ((theFirstValue == null) || (theSecondValue == null))
         {
            return false;
         }

         // Values are compared by their text, ignoring case, so "A" and "a", or Integer 1 and
         // String "1", fall into the same slice.
         return theFirstValue.toString().equalsIgnoreCase(theSecondValue.toString());
      }


      public int getRowCount()
      {
         return endIndex - startIndex + 1;
      }


      public int getColumnCount()
      {
        return COL_NAMES.length;
      }


      public String getColumnName(int theColIndex)
      {
         return COL_NAMES[theColIndex];
      }


      public Object getValueAt(int theRowIndex, int theColIndex)
      {
         // Model row indexes are relative to the slice, so they are shifted by startIndex into the
         // shared array.
         return DATA[startIndex + theRowIndex][theColIndex];
      }
   }

   //
   //  SLICE TABLE INSTANCE VARIABLES
   //

   private final int              SLICE_LEVEL;
   private final String           CONTINUATION_STRING_CONTENT_NAME;


   public SlicedReportTable(final SlicedTableSectionOptions theSliceOptions)
   {
      super(new DataModel(theSliceOptions.TABLE_DATA.COLUMN_NAMES,
                        theSliceOptions.TABLE_DATA.CELL_VALUES
                         )
         );
      // Level 0 marks the unsliced whole table, as opposed to the slices, which are numbered from
      // 1.
      SLICE_LEVEL = 0;
      CONTINUATION_STRING_CONTENT_NAME = null;
      theSliceOptions.customizeReportTable(this, true, false, 0, 0);
   }


/**
 *
 *  @param  theStartRowIndex The index of the first data row of the slice.
 *
 **/
   private SlicedReportTable( final SlicedTableSectionOptions  theSliceOptions,
                              final int                        theStartRowIndex,
                              final int                        theSliceColCount
                            )
   {
      super ( new DataModel(  theSliceOptions.TABLE_DATA.COLUMN_NAMES,
                              theSliceOptions.TABLE_DATA.CELL_VALUES,
                              theStartRowIndex,
                              theSliceColCount
                          )
            );

      SLICE_LEVEL = computeSliceLevel( theSliceOptions.TABLE_DATA.CELL_VALUES,
                                             theStartRowIndex,
                                             theSliceColCount
                                          );
      CONTINUATION_STRING_CONTENT_NAME = buildContinuationStringContentName(
                                             theSliceOptions.TABLE_DATA.CELL_VALUES,
                                             theSliceOptions.TABLE_DATA.COLUMN_NAMES,
                                             SLICE_LEVEL,
                                             theStartRowIndex
                                                                           );
      // The table is named after the deepest slice column and its value in the slice's first row,
      // for example "Region: West".
      String theSliceName = theSliceOptions.TABLE_DATA.COLUMN_NAMES[theSliceColCount - 1]
                + ": " + theSliceOptions.TABLE_DATA.CELL_VALUES[theStartRowIndex][theSliceColCount - 1];
      setName(theSliceName);
      theSliceOptions.customizeReportTable(
            this,
            false,
            theSliceOptions.isRowHeightToFit(),
            0,
            0
                                          );
   }


   public int getSliceLevel()
   {
      return SLICE_LEVEL;
   }


/**
 *  Adds a sliced table consisting of report decoration components
 *  (to put the title of each slice group above its
 *  corresponding grid of data) paired with the associated
 *  gird of data panels.
 *
 *  @param  theSliceOptions  The section options that add the components
 *                           of each slice.
 *
 *  @param  theComponentList Maintains the list of components for which
 *                           this method should add title and data components.
 *
 *  @param  theSliceColCount The number of leftmost columns on which the
 *                           table is sliced.
 *
 **/
   protected void addSlicedTableComponents(  SlicedTableSectionOptions theSliceOptions,
                                             final ArrayList      theComponentList,
                                             final int            theSliceColCount
                                         )
   {
      SlicedReportTable  theSliceTable = null;
      int[]              theColWidths = getColumnWidths();
      int                theStartRowIndex = 0;
      int                theEndRowIndex = getRowCount() - 1;

      // Each pass consumes one run of consecutive equal rows, so the loop ends once the last run
      // has been built. Rows that are not adjacent but have equal values become separate slices.
      while (theStartRowIndex <= theEndRowIndex)
      {

         theSliceTable = new SlicedReportTable( theSliceOptions,
                                                theStartRowIndex,
                                                theSliceColCount
                                              );
         // Every slice copies the full table's column widths so that the columns line up from
         // slice to slice.
         theSliceTable.setColumnWidths(theColWidths);
         theSliceOptions.addSectionComponents(  theComponentList,
                                                theSliceTable
                                             );

         // findEndIndex always returns at least the start row, so the start index always advances.
         theStartRowIndex = theSliceTable.getLastRowIndex() + 1;
      }
   }



   String getContinuationStringContentName()
   {
      return CONTINUATION_STRING_CONTENT_NAME;
   }


   int getFirstRowIndex()
   {
      return ((DataModel)getModel()).startIndex;
   }


   int getLastRowIndex()
   {
      return ((DataModel)getModel()).endIndex;
   }


   private static String buildContinuationStringContentName(
                                 final Object[][] theData,
                                 final String[] theColNames,
                                 final int theSliceLevel,
                                 final int theRowIndex
                                                           )
   {
      StringBuffer theStringBuffer = new StringBuffer(64);
      final int    theSliceLevelLessOne = theSliceLevel - 1;


      // Only columns above the slice level are listed, so a level 1 slice gets an empty string. A
      // null value in those columns shows as "null", as in the table name.
      for (int ii = 0; ii < theSliceLevelLessOne; ii++)
      {
         theStringBuffer.append(theColNames[ii]
               + ": "
               + theData[theRowIndex][ii]
               + "  "
                               );
      }

      return theStringBuffer.toString();
   }


/**
 *  Identifies the level in which the row is differentiated
 *  from its previous row.
 *
 *  @param  theSliceColCount The number of leftmost columns on which the
 *                           table is sliced.
 *
 **/
   private int computeSliceLevel(   final Object[][] theData,
                                    final int        theStartRowIndex,
                                    final int        theSliceColCount
                                )
   {
      // The first row, and any row identical to the one before it, counts as level 1.
      int     theSliceLevel = 1;
      final int thePrecedingRowIndex = theStartRowIndex - 1;

      if (theStartRowIndex == 0)
      {
         return theSliceLevel;
      }

      for (int ii = 0; ii < theSliceColCount; ii++)
      {
         if (!DataModel.isSame(  theData[theStartRowIndex][ii],
                                 theData[thePrecedingRowIndex][ii]
                              )
            )
         {
            // The level is the 1-based position of the leftmost slice column that changed. For
            // example, if column 0 matches and column 1 differs, the level is 2.
            theSliceLevel = ii + 1;
            break;
         }
      }

      return theSliceLevel;
   }


   private int[] getColumnWidths()
   {
      TableColumnModel  theColModel = getColumnModel();
      int[]             theColWidths = new int[getColumnCount()];

      for (int ii = 0; ii <  theColWidths.length; ii++)
      {
         theColWidths[ii] = theColModel.getColumn(ii).getWidth();
      }

      return theColWidths;
   }


   private void setColumnWidths(final int[] theColWidths)
   {
      TableColumnModel  theColModel   = getColumnModel();
      TableColumn       theCol        = null;
      final int         theColCount = getColumnCount();

      for (int ii = 0; ii < theColCount; ii++)
      {
         theCol = theColModel.getColumn(ii);
         theCol.setPreferredWidth(theColWidths[ii]);
         // Both widths are set so that the table uses the copied width immediately, not only after
         // a later layout pass.
         theCol.setWidth(theColWidths[ii]);
      }

   }

}  // ** End of SlicedReportTable Class **
