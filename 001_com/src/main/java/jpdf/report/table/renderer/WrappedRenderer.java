package jpdf.report.table.renderer;

import javax.swing.table.TableCellRenderer;

/**
 * A cell renderer that wraps its text into the width of its column. A column using it keeps a
 * fixed width, and the row heights are fitted to the wrapped text.
 */
public interface WrappedRenderer extends TableCellRenderer
{
}
