/*
 * A plain JPanel that serves as a header or footer decoration. The header or footer role and the
 * gap below it in print are fixed at construction. The gap painter can be set later and stays null
 * until it is.
 */
package jpdf.report.decoration;

import java.awt.LayoutManager;

import javax.swing.JPanel;

import jpdf.printer.GapPainter;

public class ReportDecorationPanel
  extends JPanel
  implements ReportDecoration
{
  private final boolean HEADER;
  private final int PRINT_GAP_BELOW;
  private GapPainter gapPainter = null;


  public ReportDecorationPanel(boolean isHeader,
    LayoutManager theLayoutManager, int thePrintGapBelow)
  {
    super(theLayoutManager);
    
    HEADER = isHeader;
    PRINT_GAP_BELOW = thePrintGapBelow;
  }


  public GapPainter getGapPainter()
  {
    return gapPainter;
  }

  public int getPrintGapBelow()
  {
    return PRINT_GAP_BELOW;
  }

  public boolean isFooter()
  {
    // Derived from the same flag as isHeader, so the two answers are always opposite.
    return !HEADER;
  }

  public boolean isHeader()
  {
    return HEADER;
  }

  public void setGapPainter(GapPainter theGapPainter)
  {
    gapPainter = theGapPainter;
  }

 
}
