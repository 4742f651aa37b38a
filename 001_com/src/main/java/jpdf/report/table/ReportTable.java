/*
 * A read-only JTable for report output that sets its own defaults at construction. A pluggable
 * cell customizer can adjust each rendered cell. The table can also size its rows and columns to
 * their content, and it carries a gap to leave below it when printed.
 */
package jpdf.report.table;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import jpdf.ability.PrintGapGettable;
import jpdf.printer.TableComponentPrinter;
import jpdf.report.table.renderer.ReportDataCellRenderer;
import jpdf.report.table.renderer.TableCellCustomizer;

public class ReportTable extends JTable implements PrintGapGettable, CustomizableCellTable
{

	private TableCellCustomizer cellCustomizer = null;
	private int printGapBelow = 0;


	/**
	 * The options are applied after initialize, so anything they set replaces the defaults from
	 * it.
	 */
	public ReportTable(TableSectionOptions theTableOptions)
	{
		super( theTableOptions.TABLE_DATA.CELL_VALUES, theTableOptions.TABLE_DATA.COLUMN_NAMES );
		initialize();
		theTableOptions.customizeReportTable( this );
	}
	

	protected ReportTable(int theRowCount, int theColCount)
	{
		super(theRowCount, theColCount);	
		initialize();
	}


	protected ReportTable(TableModel theDataModel)
	{
		super(theDataModel);
		initialize();
	}



	/**
	 * Passes this table, the cell indices and the renderer component on to the customizer. With no
	 * customizer set, the component is left as it is.
	 */
	public void customizeCell(int theRowIndex, int theColIndex, JComponent theCellRendererComponent)
	{
		TableCellCustomizer theCellCustomizer = getCellCustomizer();
		if ( theCellCustomizer == null ) return;
		
		theCellCustomizer.customizeTableCell(this, theRowIndex, theColIndex, theCellRendererComponent);
	}
	

	public int getPrintGapBelow()
	{ return printGapBelow; }

	
	public TableCellCustomizer getCellCustomizer()
	{ return cellCustomizer; }
	
	
	public boolean isCellEditable(int theRowIndex, int theColIndex)
	{ return false; }
	
	
	/**
	 * A null array sizes every column with one shared limit instead of per-column limits.
	 */
	public void setColumnWidthsToFit(final int[] theMaxColumnWidths)
	{
		
		if ( theMaxColumnWidths == null ) TableComponentPrinter.setColumnWidthsToFitData(this, 0, 999, 3);
		else TableComponentPrinter.setColumnWidthsToFitData(this, 0, theMaxColumnWidths, 3);
	}
	
	public void setPrintGapBelow(int theGap)
	{ printGapBelow = theGap; }


	public void setCellCustomizer(final TableCellCustomizer theCustomizer)
	{ cellCustomizer = theCustomizer; }
	
	
	/**
	 * Each row gets the tallest preferred height among its rendered cells, and never less than 6.
	 * For cells preferring 14 and 18 pixels, the row becomes 18. Every renderer must return a
	 * JComponent, or the cast fails.
	 */
	public void setRowHeightsToFit()
	{
		final int MINIMUM_HEIGHT = 6;
		TableCellRenderer theCellRenderer = null;
		JComponent theRenComponent = null;
		Dimension thePreferredSize = null;
		Object theCellValue = null;
		
		int theColCount = getColumnCount();
		int theRowCount = getRowCount();
		int theMaxHeight = 0;
		
		for (int ii=0; ii<theRowCount; ii++)
		{
			theMaxHeight = MINIMUM_HEIGHT;
			for (int jj=0; jj<theColCount; jj++)
			{
				theCellRenderer = getCellRenderer(ii, jj);
				theCellValue = getValueAt(ii, jj);
				theRenComponent = (JComponent)theCellRenderer.getTableCellRendererComponent(this, theCellValue, false, false, ii, jj);
				thePreferredSize = theRenComponent.getPreferredSize();
				if (thePreferredSize.height > theMaxHeight) theMaxHeight = thePreferredSize.height; 
			}
			setRowHeight(ii, theMaxHeight);
		} 
	}
	
	
	
	
	
	/**
	 * Auto-resize is off so widths set on the columns are kept rather than stretched to fill the
	 * table.
	 */
	private void initialize()
	{
		DefaultTableCellRenderer theDefaultRenderer = null;
		setOpaque(true);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	
		setDefaultRenderer(Object.class, new ReportDataCellRenderer());
	}
	
	

	
	
		
}
