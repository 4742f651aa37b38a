package jpdf.report.table.renderer;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JTable;

import jpdf.printer.EditorPanePrinter;
import jpdf.report.table.CustomizableCellTable;

/**
 * A cell renderer that shows the cell values as HTML, wrapped into the width of the column. Text
 * without its own font is shown in the font and foreground color of the table.
 */
public class HtmlCellRenderer extends JEditorPane implements WrappedRenderer
{
	/**
	 * Creates an HTML renderer, configured for printing.
	 */
	public HtmlCellRenderer()
	{
		super("text/html", "");
		setEditable(false);
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
		// This makes HTML without a font of its own use the font and foreground of the pane, which
		// are taken from the table below.
		putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		EditorPanePrinter.configureForPrinting(this, false);
	}

	/**
	 * Shows the cell value as HTML laid out in the column width, so that the preferred height is
	 * the height of the laid out HTML.
	 */
	public Component getTableCellRendererComponent(JTable theTable, Object theValue, boolean isSelected,
			boolean hasFocus, int theRowIndex, int theColIndex)
	{
		// These are reset for every cell because one pane renders all cells, and a customizer may
		// have changed them for the previous cell.
		setFont(theTable.getFont());
		setForeground(theTable.getForeground());
		// A null value is shown as an empty cell.
		setText((theValue == null) ? "" : theValue.toString());
		// The layout, and with it the preferred height, depends on the width.
		setSize(theTable.getColumnModel().getColumn(theColIndex).getWidth(), Short.MAX_VALUE);

		if (theTable instanceof CustomizableCellTable)
			((CustomizableCellTable) theTable).customizeCell(theRowIndex, theColIndex, this);

		return this;
	}
}
