package jpdf.report.decoration;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JComponent;

import jpdf.printer.GapPainter;

/**
 * Builds the header or footer component of a report section.
 */
public interface ReportDecorationBuilder
{
	/**
	 * Builds the decoration component.
	 * 
	 * @param theReportComponentList the components of the report built so far
	 * @param theDecoratedComponent the content component that is decorated, or null if the
	 *        section has more than one
	 * @return the decoration component
	 */
	public JComponent buildDecorationComponent(ArrayList theReportComponentList, JComponent theDecoratedComponent);

	/**
	 * Sets the background color of the decoration components.
	 */
	public void setBackgroundColor(Color theColor);

	/**
	 * Sets the gap below the decoration components.
	 */
	public void setBottomMargin(int theBottomMargin);

	/**
	 * Sets the painter of the gap below the decoration components.
	 */
	public void setBottomMarginPainter(GapPainter theBottomMarginPainter);
}
