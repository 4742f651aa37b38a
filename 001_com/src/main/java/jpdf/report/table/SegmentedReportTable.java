/*
 * Splits one report table into nested per-segment tables by the values in its leading columns. The
 * top-level table shows all rows and columns. addSegmentedTableComponents walks its rows and
 * builds a table for each run of equal values at a level; that table's model is a window on the
 * same data array that hides the segmentation columns up to that level. Outer levels add only
 * header and footer components around their nested runs, while the deepest level adds the table
 * itself, using the top-level column widths.
 */
package jpdf.report.table;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jpdf.report.decoration.AbstractReportTitleBuilder;
import jpdf.report.decoration.TitleOptions;

public class SegmentedReportTable extends ReportTable
{

	public static class SegmentTitleBuilder extends AbstractReportTitleBuilder
	{
		public SegmentTitleBuilder(TitleOptions theOptions)
		{ super(true, theOptions); }

		
		
		/**
		 * The title text is the prefix, then the segment value, then a space: "Region: " and
		 * "North" give "Region: North ". Any component that is not a SegmentedReportTable is
		 * rejected with IllegalArgumentException.
		 */
		public JComponent buildDecorationComponent(ArrayList theReportComponentList, JComponent theDecoratedComponent)
		{
			SegmentedReportTable theSegmentTable = null;
			String theTitleText = null;
			String theMsg = null;
			
			if ( !(theDecoratedComponent instanceof SegmentedReportTable) )
		 	{
				theMsg = new StringBuilder("This component is not a Segmented Report Table: ").
																																					 append( theDecoratedComponent.getClass().getName() ).toString();
				throw new IllegalArgumentException(theMsg);
		 	}				 

			theSegmentTable = (SegmentedReportTable)theDecoratedComponent;
			theTitleText = new StringBuilder( String.valueOf( theSegmentTable.getSegmentTitlePrefix() ) ).
																																						append( theSegmentTable.getSegmentTitleValue() ).
																																						append(' ').toString();																					  
			return buildTitlePanel(theTitleText);
		}
	}





	/**
	 * A view of rows startIndex through endIndex of the data array, with the first
	 * SEGMENTATION_LEVEL columns skipped. Every segment model refers to the same arrays.
	 */
	private static class DataModel extends AbstractTableModel
	{
		private final Object DATA[][];
		private final String COL_NAMES[];
		private final int SEGMENTATION_LEVEL;
		private String segmentTitleValue = null;
		private int startIndex = 0;      //Data row start index.
		private int endIndex = -1;		  //Data row end index.
		
		
		/**
		 * Whole-table view at level 0 with no hidden columns. Empty data gives an endIndex of -1
		 * and so zero rows.
		 */
		private DataModel(String[] theColumnNames, Object[][] theReportData)
		{
			COL_NAMES = theColumnNames;
			DATA = theReportData;
			SEGMENTATION_LEVEL = 0;
			startIndex = 0;
			endIndex = theReportData.length - 1;
			segmentTitleValue = "[-All-]";
		}
		
		
		/**
		 * theSegLevel must be at least 1. The title value is the start row's value in column
		 * theSegLevel - 1 and stays null when that cell is null.
		 */
		private DataModel(String[] theColumnNames, Object[][] theReportData, int theStartIndex, int theSegLevel)
		{
			COL_NAMES = theColumnNames;
			DATA = theReportData;
			SEGMENTATION_LEVEL = theSegLevel;
			startIndex = theStartIndex;
			if ( theReportData[theStartIndex][theSegLevel - 1] != null ) 
			     segmentTitleValue = theReportData[theStartIndex][theSegLevel - 1].toString();
			endIndex = findEndIndex(theReportData, theStartIndex, theSegLevel);
		}
		
		
		/**
		 * A segment ends at the row before the first row whose value in any column below
		 * theSegLevel differs from the row above. Checking every outer column keeps a nested
		 * segment from running past its parent's end. At level 1 with a first column of A, A, B
		 * from start 0, row 2 differs, so the end is 1.
		 */
		private int findEndIndex(Object[][] theReportData, int theStartIndex, int theSegLevel)
		{
			int theEndIndex = -1;
						
			for ( int ii=theStartIndex + 1; ii < theReportData.length; ii++ )
			 {
			  	for ( int jj=0; jj < theSegLevel; jj++ )
				 {
				 		if ( !isSame(theReportData[ii][jj], theReportData[ii - 1][jj]) )
						  { theEndIndex = ii - 1; break; }
				 	}
					
					if ( theEndIndex >= 0 ) break;
			 }
			 
			 if ( theEndIndex < 0 ) theEndIndex = theReportData.length - 1;
			 return theEndIndex;
		}
		
		
		
		/**
		 * Values match when both are null or their strings are equal ignoring case, so "north" and
		 * "North" fall in one segment.
		 */
		private boolean isSame(Object theFirstValue, Object theSecondValue)
		{
			if ( theFirstValue == null && theSecondValue == null ) return true;
			if ( theFirstValue != null && theSecondValue != null )
			 	return theFirstValue.toString().equalsIgnoreCase( theSecondValue.toString() );
			
			return false;
			
		}
		
		
		public int getRowCount()
		{ return endIndex - startIndex + 1; }
		
		/**
		 * Column indices are shifted by the level: with 5 names at level 2, the view has 3 columns
		 * and its column 0 reads data column 2.
		 */
		public int getColumnCount()
		{ return COL_NAMES.length - SEGMENTATION_LEVEL; }

		public String getColumnName(int theColIndex)
		{ return COL_NAMES[ theColIndex + SEGMENTATION_LEVEL ]; }		

		public Object getValueAt(int theRow, int theColumn)
		{ return DATA[ startIndex + theRow ][ theColumn + SEGMENTATION_LEVEL ]; }
	}




	/**
	 * Static, so a change through the setter alters the text shown for null segment values in
	 * every table afterward.
	 */
	private static String nullSegmentTitleString = "[-none-]";

	private final String SEGMENT_TITLE_PREFIX;



	public SegmentedReportTable(SegmentedTableSectionOptions theSegmentOptions)
	{
		super( new DataModel(theSegmentOptions.TABLE_DATA.COLUMN_NAMES, theSegmentOptions.TABLE_DATA.CELL_VALUES) );
		SEGMENT_TITLE_PREFIX = ""; //No title prefix.
		theSegmentOptions.customizeReportTable(this, true, false, 0, theSegmentOptions.SEGMENTATION_COLUMNS);
	}
	
	
	/**
	 * The prefix is the name of the grouping column, such as "Region: ". Only the deepest level,
	 * where theSegLevel equals theSegColCount, gets the options' table customization.
	 */
	private SegmentedReportTable(SegmentedTableSectionOptions theSegmentOptions, int theStartIndex, int theSegColCount, int theSegLevel)
	{
		super( new DataModel(theSegmentOptions.TABLE_DATA.COLUMN_NAMES, theSegmentOptions.TABLE_DATA.CELL_VALUES, theStartIndex, theSegLevel) );
		
		SEGMENT_TITLE_PREFIX = new StringBuilder( String.valueOf(theSegmentOptions.TABLE_DATA.COLUMN_NAMES[ theSegLevel - 1 ]) ).
																																																			append(": ").toString();
		
		setName( new StringBuilder(String.valueOf(SEGMENT_TITLE_PREFIX) ).append( getSegmentTitleValue() ).toString() );
		if ( theSegLevel == theSegColCount ) //Last table
			theSegmentOptions.customizeReportTable(this, false, theSegmentOptions.isRowHeightToFit(), theSegLevel, theSegColCount);
	}
	
	
	
	/**
	 * Call this on a table from the public constructor: its widths cover every column, and each
	 * deepest table takes its widths from them. The recursion starts at level 1 over all rows.
	 */
	public void addSegmentedTableComponents(SegmentedTableSectionOptions theSegmentOptions, ArrayList theComponentList, 
																																									int theSegColCount)
	{
		final int SEGMENTATION_LEVEL = 1; //Outer most level of segmentation.
		final int START_ROW_INDEX = 0; //Starting row index.
		final int END_ROW_INDEX = getRowCount() - 1;
		int[] theColWidths = getColumnWidths();
		
		addSegmentedTableComponents(theSegmentOptions, theComponentList, theColWidths, theSegColCount, SEGMENTATION_LEVEL, 
																					START_ROW_INDEX, END_ROW_INDEX);
		
	}
	
	
	public static String getNullSegmentTitleString()
	{ return nullSegmentTitleString; }

	public int getSegmentationLevel()
	{ return ( (DataModel) getModel() ).SEGMENTATION_LEVEL; }
	
	public String getSegmentTitlePrefix()
	{ return SEGMENT_TITLE_PREFIX; }
	
	public String getSegmentTitleValue()
	{ 
		String theValue = ( (DataModel) getModel() ).segmentTitleValue;
		if ( theValue == null ) theValue = getNullSegmentTitleString();
		return theValue;
	}
		
	public static void setNullSegmentTitleString(String theString)
	{ nullSegmentTitleString = theString; }

	String buildContinuationStringContentName()
	{
		DataModel theModel = (DataModel) getModel();
		StringBuffer theStringBuffer = new StringBuffer(64);
		int theStartIndex = theModel.startIndex;
		int theSegmentationLevelLessOne = theModel.SEGMENTATION_LEVEL - 1;
		
		// Joins the outer segment values, not the current level. Example: at level 3 with columns
		// Region and City this gives "Region: North  City: Oslo  ". A null value there shows
		// as the null-segment string.
		for ( int ii=0; ii<theSegmentationLevelLessOne; ii++)
		 	theStringBuffer.append( new StringBuilder( String.valueOf( theModel.COL_NAMES[ii]) ).
																								append(": ").
																								append( theModel.DATA[theStartIndex][ii] != null ? theModel.DATA[theStartIndex][ii].toString() : getNullSegmentTitleString() ).
																								append("  ").
																								toString() );
		return theStringBuffer.toString();	
	}
	



	//Returns the row index where the segmented tables start. Only valid after construction.
	int getFirstRowIndex()
	{ return ( (DataModel) getModel() ).startIndex; }
	
	//Returns the row index where the segmented tables end. Only valid after construction.
	int getLastRowIndex()
	{ return ( (DataModel) getModel() ).endIndex; }


	/**
	 * Consumes the rows one segment at a time; each new table's last row decides where the next
	 * one begins. At an outer level the list gets a header, then all the nested components, then a
	 * footer. At the deepest level it gets a header, the table and a footer.
	 */
	private void addSegmentedTableComponents(SegmentedTableSectionOptions theSegmentOptions, ArrayList theComponentList, 
																																										int[] theColWidths, int theSegColCount, 
																																										int theSegLevel, int theStartRowIndex, int theEndRowIndex)
	{
	
		SegmentedReportTable theSegmentTable = null;
		
		while ( theStartRowIndex <= theEndRowIndex )
	 	{
			theSegmentTable = new SegmentedReportTable(theSegmentOptions, theStartRowIndex, theSegColCount, theSegLevel);
					
			if ( theSegLevel < theSegColCount ) //Nested table needs to be generated.
			 {
			 	theSegmentOptions.addSegmentHeaderComponent(theComponentList, theSegmentTable);
			 	theSegmentTable.addSegmentedTableComponents(theSegmentOptions, theComponentList, theColWidths,
																																				theSegColCount, theSegLevel + 1,
																																				theStartRowIndex, theSegmentTable.getLastRowIndex()
																																				);
				theSegmentOptions.addSegmentFooterComponent(theComponentList, theSegmentTable);
			 }
			else //This is the last segmented table and should get added to list of table components.
			 	{  			
					theSegmentTable.setColumnWidths(theColWidths);
					theSegmentOptions.addSegmentHeaderComponent(theComponentList, theSegmentTable);
					theComponentList.add(theSegmentTable);
					theSegmentOptions.addSegmentFooterComponent(theComponentList, theSegmentTable);
			 	}    


			theStartRowIndex = theSegmentTable.getLastRowIndex() + 1;
	 	} 				
	}


	private int[] getColumnWidths()
	{
		TableColumnModel theColModel = getColumnModel();
		int[] theColWidths = new int[ getColumnCount() ];
		
		for ( int ii=0; ii<theColWidths.length; ii++)
		  theColWidths[ii] = theColModel.getColumn(ii).getWidth();
		return theColWidths; 
	}
	
	
	/**
	 * The widths array covers every column, but this table hides its leading segmentation columns,
	 * so the trailing widths are used. With 5 widths and 3 columns, theDiff is 2 and column 0
	 * takes width index 2.
	 */
	private void setColumnWidths(final int[] theColWidths)
	{
		TableColumnModel theColModel = getColumnModel();
		TableColumn theCol = null;
		int theColCount = getColumnCount();
		int theDiff = theColWidths.length - theColCount;
		
		for ( int ii=0; ii<theColCount; ii++)
	 	{
			theCol = theColModel.getColumn(ii);
			theCol.setPreferredWidth( theColWidths[ii + theDiff] );
			theCol.setWidth( theColWidths[ii + theDiff] );
	 	}
	}
	
		
}
