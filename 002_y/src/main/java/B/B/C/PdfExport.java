/*
 * Exports to PDF through YPDFGraphics2D. createGraphics turns the text mode, compression, page
 * format, multi-page and outline settings into writer properties. export either hands a single
 * page to the superclass or tiles the view across pages. Tiling happens only when multi-page is on
 * and the view is larger than the usable page area. getUsableSize reads the page area back from
 * the writer's properties, so createGraphics must configure the writer before export runs.
 */
package B.B.C;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.freehep.graphics2d.AbstractVectorGraphics;
import org.freehep.graphicsbase.util.UserProperties;
import org.freehep.graphicsio.PageConstants;
import org.freehep.graphicsio.pdf.YPDFGraphics2D;

import y.J.U;

public class PdfExport
  extends D_2
{
  /**
   * createGraphics matches this marker by identity to mean "page equals drawing size". Its
   * PageFormat accessors throw, so it is only ever compared and never read.
   */
  public static final PageFormat VIEW_FORMAT = new ViewFormat();
  
  public static final byte FONT_NONE = 0;
  public static final byte FONT_EMBED = 1;
  public static final byte FONT_SHAPES = 2;
  private static final Insets NO_MARGINS = new Insets(0, 0, 0, 0);
  /**
   * Null keeps the A4, zero-margin page from buildProperties. getUsableSize then derives the size
   * from PAGE_SIZE and ORIENTATION.
   */
  PageFormat pageFormat = null;
  byte textMode = 2;
  boolean multiPage = false;
  boolean outlinesEnabled = true;
  boolean compress = true;
  
  public String getFormatName()
  {
    return "pdf";
  }
  
  public byte getTextMode()
  {
    return this.textMode;
  }
  
  public void setTextMode(byte textMode)
  {
    // Any value outside 0 to 2 falls through to the IllegalArgumentException.
    switch (textMode)
    {
    case 0: 
    case 1: 
    case 2: 
      this.textMode = textMode;
      if (!D_2.v) {
        return;
      }
    }
    throw new IllegalArgumentException(Byte.toString(textMode));
  }
  
  public boolean isMultiPage()
  {
    return this.multiPage;
  }
  
  public void setMultiPage(boolean multiPage)
  {
    this.multiPage = multiPage;
  }
  
  public boolean isOutlinesEnabled()
  {
    return this.outlinesEnabled;
  }
  
  public void setOutlinesEnabled(boolean outlinesEnabled)
  {
    this.outlinesEnabled = outlinesEnabled;
  }
  
  public PageFormat getPageFormat()
  {
    return this.pageFormat;
  }
  
  public void setPageFormat(PageFormat format)
  {
    this.pageFormat = format;
  }
  
  public boolean isCompress()
  {
    return this.compress;
  }
  
  public void setCompress(boolean compress)
  {
    this.compress = compress;
  }
  
  /**
   * The cast below relies on createGraphics having built a YPDFGraphics2D.
   */
  void export(AbstractVectorGraphics g, U graph2D)
    throws IOException
  {
    if (!isMultiPage())
    {
      super.export(g, graph2D);
      return;
    }
    YPDFGraphics2D pdfg = (YPDFGraphics2D)g;
    
    double[] sp = getUsableSize(g);
    int pw = graph2D.getWidth();
    int ph = graph2D.getHeight();
    // The view is tiled only when the usable width or height is smaller than the view size.
    if ((sp[0] < pw) || (sp[1] < ph))
    {
      Point p0 = graph2D.Ĵ();
      int _x = p0.x;
      int _y = p0.y;
      double scale = graph2D.getZoom();
      int w = (int)Math.floor(sp[0]);
      int h = (int)Math.floor(sp[1]);
      // Each count is a ceiling division. For pw=1000 and w=400, 1000/400=2 plus 1 for the
      // remainder of 200 gives 3 pages across.
      int horPages = pw / w + (pw % w == 0 ? 0 : 1);
      int verPages = ph / h + (ph % h == 0 ? 0 : 1);
      Dimension newSize = new Dimension(Math.min(pw, w), Math.min(ph, h));
      // The view is shrunk to one tile, never larger than the original, so each page draws exactly
      // one tile.
      graph2D.setSize(newSize);
      pdfg.startExport();
      // tile the view over several pages, one page per tile
      double ty = _y * scale;
      for (int j = 0; j < verPages; j++)
      {
        // tx restarts at the left edge for every row of tiles.
        double tx = _x * scale;
        for (int i = 0; i < horPages; i++)
        {
          graph2D.ă(tx / scale, ty / scale);
          // Each tile gets its own page of newSize. The start and end export calls around the
          // loops bracket all pages.
          pdfg.openPage(newSize, null);
          graph2D.č(pdfg);
          pdfg.closePage();
          tx += (double)w;
        }
        ty += (double)h;
      }
      pdfg.endExport();
      // The original size and the saved point are restored, so the view is left as it was found.
      graph2D.setSize(pw, ph);
      graph2D.Ă(_x, _y);
      return;
    }
    // Multi-page is switched off only for the superclass call when everything fits on one page,
    // and switched back on afterwards.
    pdfg.setMultiPage(false);
    super.export(g, graph2D);
    pdfg.setMultiPage(true);
  }
  
  AbstractVectorGraphics createGraphics(OutputStream out, Dimension size)
  {
    boolean flag = D_2.v; Properties properties = buildProperties();
    UserProperties.setProperty(properties, YPDFGraphics2D.COMPRESS, isCompress());
    // Both flags are set explicitly: mode 2 sets shapes only, mode 1 sets embedding only, and mode
    // 0 sets neither.
    UserProperties.setProperty(properties, YPDFGraphics2D.TEXT_AS_SHAPES, getTextMode() == 2);
    UserProperties.setProperty(properties, YPDFGraphics2D.EMBED_FONTS, getTextMode() == 1);
    
    PageFormat pf = getPageFormat();
    if (pf == VIEW_FORMAT)
    {
      UserProperties.setProperty(properties, YPDFGraphics2D.PREFERRED_PAGE_SIZE, new Dimension(size));
      properties.setProperty(YPDFGraphics2D.ORIENTATION, "Portrait");
      UserProperties.setProperty(properties, YPDFGraphics2D.PAGE_MARGINS, NO_MARGINS);
    }
    else if (pf != null)
    {
      Paper p = pf.getPaper();
      double w = p.getWidth();
      double h = p.getHeight();
      // Margins come from the paper's imageable area and are rounded up. For w=612, imageableX=72
      // and imageableWidth=468, x=72 and r=ceil(144)-72=72.
      int x = (int)Math.ceil(p.getImageableX());
      int y = (int)Math.ceil(p.getImageableY());
      int r = (int)Math.ceil(w - p.getImageableWidth()) - x;
      int b = (int)Math.ceil(h - p.getImageableHeight()) - y;
      // 1 is PageFormat.PORTRAIT. Landscape and reverse landscape both take the else branch, which
      // swaps width and height and rotates the insets.
      if (1 == pf.getOrientation())
      {
        UserProperties.setProperty(properties, YPDFGraphics2D.PREFERRED_PAGE_SIZE, new Dimension((int)Math.ceil(w), (int)Math.ceil(h)));
        properties.setProperty(YPDFGraphics2D.ORIENTATION, "Portrait");
        UserProperties.setProperty(properties, YPDFGraphics2D.PAGE_MARGINS, new Insets(y, x, b, r));
      }
      else
      {
        UserProperties.setProperty(properties, YPDFGraphics2D.PREFERRED_PAGE_SIZE, new Dimension((int)Math.ceil(h), (int)Math.ceil(w)));
        properties.setProperty(YPDFGraphics2D.ORIENTATION, "Landscape");
        UserProperties.setProperty(properties, YPDFGraphics2D.PAGE_MARGINS, new Insets(r, y, x, b));
      }
    }
    YPDFGraphics2D pdf = new YPDFGraphics2D(out, size);
    pdf.setProperties(properties);
    // export reads the multi-page flag back through isMultiPage, but the writer also needs it for
    // its own page handling.
    pdf.setMultiPage(isMultiPage());
    pdf.setOutlinesEnabled(isOutlinesEnabled());
    if (y.A.E.ĉ != 0) {
      D_2.v = (!flag);
    }
    return pdf;
  }
  
  private Properties buildProperties()
  {
    Properties def = YPDFGraphics2D.getDefaultProperties();
    Properties rc = new Properties();
    rc.putAll(def);
    
    // Unless createGraphics overrides them, these give an A4 page with no margins that is not
    // scaled to fit.
    rc.setProperty(YPDFGraphics2D.PAGE_SIZE, "A4");
    UserProperties.setProperty(rc, YPDFGraphics2D.PAGE_MARGINS, NO_MARGINS);
    UserProperties.setProperty(rc, YPDFGraphics2D.FIT_TO_PAGE, false);
    return rc;
  }
  
  private double[] getUsableSize(AbstractVectorGraphics g) {
    Dimension size = g.getPropertyDimension(YPDFGraphics2D.PREFERRED_PAGE_SIZE);
    // With no page format there is no preferred size, so the size is looked up from the page name
    // and orientation.
    if (getPageFormat() == null) {
      size = PageConstants.getSize(g.getProperty(YPDFGraphics2D.PAGE_SIZE), g.getProperty(YPDFGraphics2D.ORIENTATION));
    }
    
    Insets margins = PageConstants.getMargins(g.getPropertyInsets(YPDFGraphics2D.PAGE_MARGINS), g.getProperty(YPDFGraphics2D.ORIENTATION));
    
    // The result is the page width and height minus the margins, as {width, height}. For a 595x842
    // page with 36 on every side, that gives {523, 770}.
    double[] result = { size.getWidth() - margins.left - margins.right, size.getHeight() - margins.top - margins.bottom };
    
    return result;
  }
  
  /**
   * Every member except toString throws UnsupportedOperationException.
   */
  private static final class ViewFormat
    extends PageFormat
  {
    public Object clone()
    {
      throw new UnsupportedOperationException();
    }
    
    public double getImageableX()
    {
      throw new UnsupportedOperationException();
    }
    
    public double getImageableY()
    {
      throw new UnsupportedOperationException();
    }
    
    public double getImageableWidth()
    {
      throw new UnsupportedOperationException();
    }
    
    public double getImageableHeight()
    {
      throw new UnsupportedOperationException();
    }
    
    public double[] getMatrix()
    {
      throw new UnsupportedOperationException();
    }
    
    public double getWidth()
    {
      throw new UnsupportedOperationException();
    }
    
    public double getHeight()
    {
      throw new UnsupportedOperationException();
    }
    
    public int getOrientation()
    {
      throw new UnsupportedOperationException();
    }
    
    public void setOrientation(int orientation)
    {
      throw new UnsupportedOperationException();
    }
    
    public Paper getPaper()
    {
      throw new UnsupportedOperationException();
    }
    
    public void setPaper(Paper paper)
    {
      throw new UnsupportedOperationException();
    }
    
    public String toString()
    {
      return "ViewFormat";
    }
  }
}
