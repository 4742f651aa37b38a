/*
 * Creates StatisticsTable components that decorate a data JTable, and applies the inherited
 * background color and bottom margin to each one. TitleBuilder makes a one-row table whose single
 * cell shows a title drawn with the given options. RowCountBuilder changes only the title text,
 * appending the data table's row count.
 */
package jpdf.report.decoration;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTable;

import jpdf.report.table.renderer.BasicReportCellRenderer;

public abstract class AbstractStatisticsTableBuilder extends AbstractReportDecorationBuilder
{
	public static class TitleBuilder extends AbstractStatisticsTableBuilder
	{
		public final String TITLE_TEXT;
		private final TitleOptions TITLE_OPTIONS;
		private final int VERTICAL_ALIGNMENT;
		
		public TitleBuilder(boolean isHeaderBuilder, String theTitleText, TitleOptions theTitleOptions, int theVerticalAlignment)
		{
			super(isHeaderBuilder);
			
			TITLE_TEXT = theTitleText;
			TITLE_OPTIONS = theTitleOptions;
			VERTICAL_ALIGNMENT = theVerticalAlignment;
		}

		@Override
		public JComponent buildDecorationComponent(ArrayList theReportComponentList, JComponent theDecoratedComponent)
		{
			BasicReportCellRenderer theRenderer = null;
			StatisticsTable theStatisticsTable = null;
			JTable theDataTable = (JTable) theDecoratedComponent;
			int theRowHeight = 0;
			
			// Asks for one row and passes a column width array with a single entry, which Java
			// initialises to 0.
			theStatisticsTable = buildStatisticsTable(theDataTable, 1, new int[1]);

			theRenderer = new BasicReportCellRenderer(TITLE_OPTIONS, VERTICAL_ALIGNMENT);
			theStatisticsTable.setDefaultRenderer(Object.class, theRenderer);
			// Row height is the font size plus the top and bottom insets: size 12 with insets 4
			// and 2 gives 18.
			theRowHeight = TITLE_OPTIONS.getFont().getSize() + TITLE_OPTIONS.getTopInset() +
					TITLE_OPTIONS.getBottomInset();
			theStatisticsTable.setRowHeight(theRowHeight);

			// The cell is filled through getTitleText, so subclasses can change only the text and
			// reuse the rest of the table setup.
			theStatisticsTable.setCellValue(0, 0, getTitleText(theDataTable));
			
			return theStatisticsTable;
		}
		
		protected String getTitleText(JTable theDataTable)
		{
			return TITLE_TEXT;
		}
	}

	public static class RowCountBuilder extends TitleBuilder
	{
		public RowCountBuilder(boolean isHeaderBuilder, String thePrefix, TitleOptions theTitleOptions, int theVerticalAlignment)
		{
			super(isHeaderBuilder, thePrefix, theTitleOptions, theVerticalAlignment);
		}

		@Override
		protected String getTitleText(JTable theDataTable)
		{
			// Appends the count directly to the prefix: a prefix of "Rows: " with 42 data rows
			// gives "Rows: 42". Any separator must be part of the prefix.
			return TITLE_TEXT + theDataTable.getRowCount();
		}
	}
	
	public AbstractStatisticsTableBuilder()
	{
		this(false);
	}

	public AbstractStatisticsTableBuilder(boolean isHeaderBuilder)
	{
		super(isHeaderBuilder);
	}
	
	public StatisticsTable buildStatisticsTable(JTable theDataTable, int theRowCount)
	{
		StatisticsTable theStatisticsTable= null;

		theStatisticsTable = new StatisticsTable(HEADER_BUILDER, theDataTable, theRowCount);
		applyBackgroundColor(theStatisticsTable);
		theStatisticsTable.setPrintGapBelow(getBottomMargin());
		
		return theStatisticsTable;
	}
	
	public StatisticsTable buildStatisticsTable(JTable theDataTable, int theRowCount, int[] theColWidths)
	{
		StatisticsTable theStatisticsTable = null;
		
		theStatisticsTable = new StatisticsTable(HEADER_BUILDER, theDataTable, theRowCount, theColWidths);
		applyBackgroundColor(theStatisticsTable);
		theStatisticsTable.setPrintGapBelow(getBottomMargin());
		
		return theStatisticsTable;
	}
	
	private void applyBackgroundColor(StatisticsTable theStatisticsTable)
	{
		// Set the background color for the statistics table
		Color theBackgroundColor = getBackgroundColor();
		
		// A null background leaves the table transparent so whatever is behind it shows through.
		// Otherwise the table is opaque and filled with the color.
		if(theBackgroundColor == null)
		{
			theStatisticsTable.setOpaque(false);
		}
		else
		{
			theStatisticsTable.setOpaque(true);
			theStatisticsTable.setBackground(theBackgroundColor);
		}
	}
}
