package jpdf.report.table.renderer;

import java.text.Format;

/**
 * A data cell renderer that shows the cell values formatted with a {@link Format}, for example
 * a number or date format.
 */
public class FormattedCellRenderer extends ReportDataCellRenderer
{
	private Format cellFormat = null;

	/**
	 * Creates a renderer without a format; values are shown as their text until a format is set.
	 */
	public FormattedCellRenderer()
	{
		this(null);
	}

	/**
	 * Creates a renderer with the specified format.
	 * 
	 * @param theFormat the format of the cell values, may be null
	 */
	public FormattedCellRenderer(Format theFormat)
	{
		super();
		cellFormat = theFormat;
	}

	/**
	 * Sets the format of the cell values.
	 * 
	 * @param theFormat the format, may be null
	 */
	public void setCellFormat(Format theFormat)
	{
		cellFormat = theFormat;
	}

	/**
	 * Formats the value with the cell format. A value the format cannot format is shown as its
	 * text.
	 */
	protected String formatCellValue(Object theValue)
	{
		// With no format the value is shown as its text, and null is shown as an empty cell.
		if ((cellFormat == null) || (theValue == null)) return super.formatCellValue(theValue);

		try
		{
			return cellFormat.format(theValue);
		}
		catch (IllegalArgumentException theEx)
		{
			// A format throws this for a value type it cannot handle, for example a String given
			// to a number format.
			return theValue.toString();
		}
	}
}
