package jpdf.report.decoration;

import jpdf.ability.PrintGapGettable;
import jpdf.printer.GapPainter;

/**
 * A header or footer component of a report section.
 */
public interface ReportDecoration extends PrintGapGettable
{
	/**
	 * Gets the painter of the gap below this decoration.
	 * 
	 * @return the gap painter, or null
	 */
	public GapPainter getGapPainter();

	/**
	 * Tells whether this decoration is a footer.
	 */
	public boolean isFooter();

	/**
	 * Tells whether this decoration is a header.
	 */
	public boolean isHeader();
}
