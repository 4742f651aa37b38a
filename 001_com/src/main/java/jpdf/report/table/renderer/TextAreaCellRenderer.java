package jpdf.report.table.renderer;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;

import jpdf.printer.TextAreaPrinter;
import jpdf.report.table.CustomizableCellTable;

/**
 * A cell renderer that wraps the text of the cell values at word breaks into the width of the
 * column, in the font and foreground color of the table.
 */
public class TextAreaCellRenderer extends JTextArea implements WrappedRenderer
{
	/**
	 * Creates a wrapping text area renderer, configured for printing.
	 */
	public TextAreaCellRenderer()
	{
		super();
		// Lines wrap at word breaks instead of at any character, and the preferred height follows
		// the wrapped text.
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
		TextAreaPrinter.configureForPrinting(this);
	}

	/**
	 * Shows the text of the cell value wrapped into the column width, so that the preferred
	 * height is the height of the wrapped text.
	 */
	public Component getTableCellRendererComponent(JTable theTable, Object theValue, boolean isSelected,
			boolean hasFocus, int theRowIndex, int theColIndex)
	{
		// The font and color are reset for every cell because one text area renders all cells, and
		// a customizer may have changed them for the previous cell.
		setFont(theTable.getFont());
		setForeground(theTable.getForeground());
		// A null value is shown as an empty cell.
		setText((theValue == null) ? "" : theValue.toString());
		// The wrapping, and with it the preferred height, depends on the width.
		setSize(theTable.getColumnModel().getColumn(theColIndex).getWidth(), Short.MAX_VALUE);

		if (theTable instanceof CustomizableCellTable)
			((CustomizableCellTable) theTable).customizeCell(theRowIndex, theColIndex, this);

		return this;
	}
}
