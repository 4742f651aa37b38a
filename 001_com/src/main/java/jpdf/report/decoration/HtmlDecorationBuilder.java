/*
 * Builds header or footer decorations that show a fixed HTML string in an editor pane. Each call
 * to buildDecorationComponent creates a new pane from the stored HTML and the builder's current
 * font, border and background colour, so setter calls affect only panes built after them. The pane
 * answers the ReportDecoration queries by asking the enclosing builder: its print gap and gap
 * painter come from getBottomMargin and getBottomMarginPainter, and its header or footer role
 * comes from HEADER_BUILDER.
 */
package jpdf.report.decoration;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.border.Border;

import jpdf.printer.GapPainter;
import jpdf.report.ReportStandardizer;

import priritec.gui.component.html.SynchronousLoadEditorPane;

public class HtmlDecorationBuilder
  extends AbstractReportDecorationBuilder
{
  private final String HTML_TEXT;

  
  private class HtmlDecorationEditorPane
    extends SynchronousLoadEditorPane
    implements ReportDecoration
  {
    private HtmlDecorationEditorPane()
    {
      // HTML_TEXT is already assigned here, because the private constructor is only reached from
      // buildDecorationComponent, which runs after the builder's constructor.
      super(HTML_TEXT, getDefaultFont());

      initializeContents();
    }

    public int getPrintGapBelow()
    {
      return getBottomMargin();
    }

    public GapPainter getGapPainter()
    {
      return getBottomMarginPainter();
    }

    public boolean isHeader()
    {
      // isHeader and isFooter both read the same flag, so a pane is always exactly one of header
      // or footer.
      return HEADER_BUILDER;
    }

    public boolean isFooter()
    {
      return (!HEADER_BUILDER);
    }

    private void initializeContents()
    {
      Border theBorder = getDecorationBorder();
      Color theBackgroundColor = getBackgroundColor();

      // A null background colour leaves the pane transparent so the page beneath shows through;
      // otherwise the pane is painted opaque in that colour.
      if (theBackgroundColor == null)
      {
        setOpaque(false);
      }
      else
      {
        setOpaque(true);
        setBackground(getBackgroundColor());
      }

      // A null border keeps the editor pane's own default border.
      if (theBorder != null)
      {
        setBorder(theBorder);
      }
    }
  }


  private Border decorationBorder = null;
  private Font defaultFont = ReportStandardizer.getDefaultSectionContentFont();
  

  public HtmlDecorationBuilder(boolean isHeaderBuilder, String theHtml)
  {
    super(isHeaderBuilder);

    HTML_TEXT = theHtml;
  }



  public JComponent buildDecorationComponent(ArrayList theReportComponentList,
    JComponent theDecoratedComponent)
  {
    // Both arguments are ignored; every call returns a fresh pane, so one builder can decorate
    // many tables.
    return new HtmlDecorationEditorPane();
  }


  public Border getDecorationBorder()
  {
    return decorationBorder;
  }

  public Font getDefaultFont()
  {
    return defaultFont;
  }

  public void setDecorationBorder(Border theBorder)
  {
    decorationBorder = theBorder;
  }

  public void setDefaultFont(Font theFont)
  {
    defaultFont = theFont;
  }
}
