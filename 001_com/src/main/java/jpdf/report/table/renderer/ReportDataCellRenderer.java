package jpdf.report.table.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * The default cell renderer of the data cells of report tables. The cells are shown top aligned
 * in the font and foreground color of the table, so that table customizers set them for all
 * cells, unless a cell font or color is set on the renderer itself.
 */
public class ReportDataCellRenderer extends BasicReportCellRenderer
{
	private Font cellFont = null;
	private Color cellForegroundColor = null;
	private Color cellBackgroundColor = null;

	/**
	 * Creates a top aligned data cell renderer with a small inset.
	 */
	public ReportDataCellRenderer()
	{
		super(SwingConstants.TOP);
		// This replaces the border set by the base constructor with a small inset on all sides.
		setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
	}

	/**
	 * Takes the cell font and colors, or those of the table, before showing the cell value.
	 */
	public Component getTableCellRendererComponent(JTable theTable, Object theValue, boolean isSelected,
			boolean hasFocus, int theRowIndex, int theColIndex)
	{
		// The font and colors are set again for each call because one instance renders all cells.
		// A customizer change for one cell is therefore undone at the next cell.
		setFont((cellFont != null) ? cellFont : theTable.getFont());
		setForeground((cellForegroundColor != null) ? cellForegroundColor : theTable.getForeground());
		// Only a cell background is painted; otherwise the cell stays transparent.
		setOpaque(cellBackgroundColor != null);
		// With no cell background the old background stays set, but it is never painted because
		// the cell is transparent.
		if (cellBackgroundColor != null) setBackground(cellBackgroundColor);

		// The base class shows the text and calls the table's customizer after the settings above,
		// so a customizer's font or color wins for that cell.
		return super.getTableCellRendererComponent(theTable, theValue, isSelected, hasFocus, theRowIndex,
				theColIndex);
	}

	/**
	 * Sets the background color of the cells; null leaves them transparent.
	 */
	public void setCellBackgroundColor(Color theColor)
	{
		cellBackgroundColor = theColor;
	}

	/**
	 * Sets the font of the cells; null uses the font of the table.
	 */
	public void setCellFont(Font theFont)
	{
		cellFont = theFont;
	}

	/**
	 * Sets the foreground color of the cells; null uses the foreground color of the table.
	 */
	public void setCellForegroundColor(Color theColor)
	{
		cellForegroundColor = theColor;
	}
}
