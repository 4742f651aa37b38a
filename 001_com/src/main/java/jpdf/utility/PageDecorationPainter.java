package jpdf.utility;

import java.awt.Graphics2D;

import jpdf.manage.PrintParameterHolder;

/**
 * Paints a page decoration, for example a page subheader.
 */
public interface PageDecorationPainter {

    /**
     * Gets the height the decoration needs.
     * @param theAvailableWidth the width of the print rectangle.
     * @param thePrintParamHolder the print parameters of the page being printed.
     * @return the required height, in points.
     */
    public int getRequiredHeight(int theAvailableWidth, PrintParameterHolder thePrintParamHolder);

    /**
     * Prints the decoration.
     * @param the2DGraphics where to print to.
     * @param theAvailableWidth the width of the print rectangle.
     * @param theXShift the x-position to begin the print.
     * @param theYShift the y-position to begin the print.
     * @param thePrintParamHolder the print parameters of the page being printed.
     * @return the height used by the print.
     */
    public int print(Graphics2D the2DGraphics, int theAvailableWidth, int theXShift, int theYShift,
            PrintParameterHolder thePrintParamHolder);
}
