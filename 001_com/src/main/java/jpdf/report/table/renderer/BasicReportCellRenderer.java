package jpdf.report.table.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import jpdf.printer.swing.PrintCellRenderer;
import jpdf.report.decoration.TitleOptions;
import jpdf.report.table.CustomizableCellTable;

/**
 * A label cell renderer for report tables. It shows the text of the cell value with its own
 * font, colors and alignment, and lets a {@link CustomizableCellTable} customize each cell.
 */
public class BasicReportCellRenderer extends PrintCellRenderer implements TableCellRenderer
{
	/**
	 * Creates a renderer with the specified vertical alignment.
	 * 
	 * @param theVerticalAlignment one of the SwingConstants TOP, CENTER or BOTTOM
	 */
	public BasicReportCellRenderer(int theVerticalAlignment)
	{
		setVerticalAlignment(theVerticalAlignment);
		// Cells are transparent by default, so whatever the table paints shows through. Only a
		// given background makes them opaque.
		setOpaque(false);
	}

	/**
	 * Creates a renderer with the font, colors, horizontal alignment and insets of the title
	 * options, and the specified vertical alignment.
	 * 
	 * @param theTitleOptions the title options
	 * @param theVerticalAlignment one of the SwingConstants TOP, CENTER or BOTTOM
	 */
	public BasicReportCellRenderer(TitleOptions theTitleOptions, int theVerticalAlignment)
	{
		this(theVerticalAlignment);

		Color theForegroundColor = theTitleOptions.getForegroundColor();
		Color theBackgroundColor = theTitleOptions.getBackgroundColor();

		setFont(theTitleOptions.getFont());
		setHorizontalAlignment(theTitleOptions.getHorizontalAlignment());
		// The top and bottom insets come from the title options, with a fixed 1 pixel on the left
		// and none on the right.
		setBorder(BorderFactory.createEmptyBorder(theTitleOptions.getTopInset(), 1,
				theTitleOptions.getBottomInset(), 0));
		if (theForegroundColor != null) setForeground(theForegroundColor);
		// Only a given background is painted; otherwise the cell stays transparent.
		if (theBackgroundColor != null)
		{
			setBackground(theBackgroundColor);
			setOpaque(true);
		}
	}

	/**
	 * Shows the text of the cell value and lets a customizable table customize the cell.
	 */
	public Component getTableCellRendererComponent(JTable theTable, Object theValue, boolean isSelected,
			boolean hasFocus, int theRowIndex, int theColIndex)
	{
		// The text is set before the table customizes the cell, so a customizer can still change
		// it.
		setText(formatCellValue(theValue));

		// Any other table gets the cell as configured here.
		if (theTable instanceof CustomizableCellTable)
			((CustomizableCellTable) theTable).customizeCell(theRowIndex, theColIndex, this);

		// The same instance is returned for every cell, so a property changed for one cell stays
		// for the following cells unless it is set again.
		return this;
	}

	/**
	 * Returns the text shown for a cell value; null shows as an empty cell.
	 * 
	 * @param theValue the cell value, may be null
	 * @return the text
	 */
	protected String formatCellValue(Object theValue)
	{
		return (theValue == null) ? "" : theValue.toString();
	}
}
