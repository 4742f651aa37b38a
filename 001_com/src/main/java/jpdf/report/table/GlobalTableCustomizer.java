/*
 * Applies one shared set of fonts, colors, spacing and header rendering to each JTable passed to
 * customizeTable. The values sit in fields with getters and setters, so a caller sets them first
 * and then customizes each table. A null spacing or row height leaves the table's own value, and a
 * null header font is derived from the table font. Unless another renderer is set, the header gets
 * a bold renderer with black rules above and below.
 */
package jpdf.report.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import jpdf.report.ReportStandardizer;
import jpdf.report.table.renderer.BasicReportCellRenderer;

public class GlobalTableCustomizer implements TableCustomizer
{

	/**
	 * Header renderer that draws bold text on white between a 3-pixel black line at the top and at
	 * the bottom.
	 */
	public static class DefaultTableHeaderCellRenderer extends BasicReportCellRenderer
	{
		public DefaultTableHeaderCellRenderer()
		{ this(JLabel.LEFT); }
		
		public DefaultTableHeaderCellRenderer(int theHorizontalAlignment)
		{ 
			this(theHorizontalAlignment, 0);
		}
		
		/**
		 * Both shorter constructors end here; by default they give left alignment and a bottom
		 * margin of zero.
		 */
		public DefaultTableHeaderCellRenderer(int theHorizontalAlignment,
		 																			int theBottomMargin)
		{
			super(3);
			setHorizontalAlignment(theHorizontalAlignment);
			setBorder( createBorder(Color.BLACK, theBottomMargin) );
			setBackground(Color.WHITE);
			setFont(ReportStandardizer.getDefaultSectionContentFont().deriveFont(Font.BOLD));	
		}
		
		/**
		 * Builds the border from the inside out. The left inset sits inside the lines so text does
		 * not touch the cell edge, and a positive margin wraps everything in empty space below the
		 * bottom line. A margin of 4 gives 4 blank pixels under the lower rule; 0 or less adds
		 * nothing.
		 */
		private Border createBorder(final Color theColor, final int theBottomMargin)
		{
			final int LEFT_INSET = 2;
			Border theBorder = BorderFactory.createMatteBorder(3, 0, 3, 0, theColor);			
			Border theLeftInsetBorder = BorderFactory.createEmptyBorder(0, LEFT_INSET, 0, 0);			
			Border theMarginBorder = null;
			theBorder = BorderFactory.createCompoundBorder( theBorder, theLeftInsetBorder );
			if ( theBottomMargin > 0 )
			 { 
			 	theMarginBorder = BorderFactory.createEmptyBorder(0, 0, theBottomMargin, 0);
			 	theBorder = BorderFactory.createCompoundBorder(theMarginBorder, theBorder); 
			 }
					
			return theBorder;
		}
	}



	/**
	 * One renderer instance per customizer: customizeTable changes its font and color and installs
	 * that same object on every header it handles.
	 */
	private TableCellRenderer tableHeaderCellRenderer = new DefaultTableHeaderCellRenderer();
	/**
	 * Null here, and in the row height below, means customizeTable leaves the table's current
	 * value.
	 */
	private Dimension tableIntercellSpacing = null;
	private Integer tableRowHeight = null;
	private Color tableForegroundColor = Color.BLACK;
	private Color tableHeaderForegroundColor = Color.BLACK;	
	private Font tableFont = ReportStandardizer.getDefaultSectionContentFont();
	/**
	 * Null means customizeTable derives the header font from the table font.
	 */
	private Font tableHeaderFont = null;
	
	
	
	public void customizeTable(JTable theTable)
	{
		TableCellRenderer theRenderer = null;
		JTableHeader theTableHeader = theTable.getTableHeader();
		Dimension theIntercellSpacing = getTableIntercellSpacing();
		Integer theRowHeight = getTableRowHeight();
		Font theFont = null;
		Color theColor = null;
		int theFontSize = 0;
		
		theTable.setFont(getTableFont());
		theTable.setForeground( getTableForegroundColor() );
		if ( theIntercellSpacing != null ) theTable.setIntercellSpacing(theIntercellSpacing); 
		if ( theRowHeight != null ) theTable.setRowHeight( theRowHeight.intValue() );
		
		if ( theTableHeader != null  ) 
		{
			theRenderer = getTableHeaderCellRenderer();			
			// With no renderer set, the header keeps its existing default renderer.
			if ( theRenderer == null ) theRenderer = theTableHeader.getDefaultRenderer();
		  
			theFont = getTableHeaderFont(); 
			if ( theFont == null ) theFont = deriveHeaderFont( theTable.getFont() ); 
			
			theColor = getTableHeaderForegroundColor();	
			// Only a JLabel renderer takes the font and color directly; any other renderer is
			// installed as it is.
			if ( theRenderer instanceof JLabel ) 
			 { 
			 	((JLabel)theRenderer).setForeground(theColor); 
			 	((JLabel)theRenderer).setFont(theFont);   
			 }
		
			theTableHeader.setDefaultRenderer( theRenderer );			
			theTableHeader.setForeground(theColor);		
			theTableHeader.setFont(theFont);
			theTableHeader.setOpaque(false);
		}
	}
	
	public Font getTableFont()
	{ return tableFont; } 	
	
	public Color getTableForegroundColor()
	{ return tableForegroundColor; } 
	
	public TableCellRenderer getTableHeaderCellRenderer()
	{ return tableHeaderCellRenderer; } 	
	
	public Font getTableHeaderFont()
	{ return tableHeaderFont; } 
	
	public Color getTableHeaderForegroundColor()
	{ return tableHeaderForegroundColor; }
	
	public Dimension getTableIntercellSpacing()
	{ return tableIntercellSpacing; } 
	
	public Integer getTableRowHeight()
	{ return tableRowHeight; } 
	
	public void setTableFont(Font theFont)
	{ tableFont = theFont; }
	
	public void setTableForegroundColor(Color theColor)
	{ tableForegroundColor = theColor; }
	
	public void setTableHeaderCellRenderer(TableCellRenderer theRenderer)
	{ tableHeaderCellRenderer = theRenderer; } 
	
	public void setTableHeaderFont(Font theFont)
	{ tableHeaderFont = theFont; }
	
	public void setTableHeaderForegroundColor(Color theColor)
	{ tableHeaderForegroundColor = theColor; }
	
	public void setTableIntercellSpacing(Dimension theSpacing )
	{ tableIntercellSpacing = theSpacing; }
	
	public void setTableRowHeight(Integer theHeight)
	{ tableRowHeight = theHeight; } 
	
	
	
	/**
	 * Returns a bold font one point larger than the table font, so a 10-point font becomes
	 * 11-point bold. A null font is first replaced by the default section content font.
	 */
	private Font deriveHeaderFont(Font theTableFont)
	{
		 int theFontSize = 0;
		 if ( theTableFont == null ) theTableFont = ReportStandardizer.getDefaultSectionContentFont();
		 theFontSize = theTableFont.getSize() + 1;
		 return theTableFont.deriveFont(Font.BOLD, theFontSize);
	}
		
}
