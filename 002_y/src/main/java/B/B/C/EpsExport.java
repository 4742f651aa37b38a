/*
 * Exports to EPS through FreeHEP's EPSGraphics2D. createGraphics copies the library defaults,
 * turns font embedding, text-as-shapes and fit-to-page off, and then sets the text options from
 * textMode. The page size is fixed to the requested drawing size with zero margins. The configured
 * writer goes back to the caller for drawing.
 */
package B.B.C;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.OutputStream;
import java.util.Properties;

import org.freehep.graphics2d.AbstractVectorGraphics;
import org.freehep.graphicsbase.util.UserProperties;
import org.freehep.graphicsio.ps.EPSGraphics2D;

public class EpsExport
  extends D_2
{
  public static final byte FONT_NONE = 0;
  public static final byte FONT_EMBED = 1;
  public static final byte FONT_SHAPES = 2;
  /**
   * Starts at FONT_SHAPES (2), so text is drawn as outlines unless setTextMode picks another mode.
   */
  byte textMode = 2;
  
  public String getFormatName()
  {
    return "eps";
  }
  
  public byte getTextMode()
  {
    return this.textMode;
  }
  
  public void setTextMode(byte textMode)
  {
    // Any value outside 0 to 2 skips the assignment and falls through to the
    // IllegalArgumentException.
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
  
  AbstractVectorGraphics createGraphics(OutputStream out, Dimension size)
  {
    Properties properties = buildProperties();
    // Mode 2 sets TEXT_AS_SHAPES to true. Mode 1 leaves it false and embeds fonts as Type1. Mode 0
    // keeps both options at the false values from buildProperties.
    UserProperties.setProperty(properties, EPSGraphics2D.TEXT_AS_SHAPES, getTextMode() == 2);
    if (getTextMode() == 1)
    {
      UserProperties.setProperty(properties, EPSGraphics2D.EMBED_FONTS, true);
      properties.setProperty(EPSGraphics2D.EMBED_FONTS_AS, "Type1");
    }
    // The custom page equals the drawing size, for example 800x600, and has zero insets, so the
    // EPS page wraps the drawing exactly.
    properties.setProperty(EPSGraphics2D.PAGE_SIZE, EPSGraphics2D.CUSTOM_PAGE_SIZE);
    UserProperties.setProperty(properties, EPSGraphics2D.CUSTOM_PAGE_SIZE, new Dimension(size));
    UserProperties.setProperty(properties, EPSGraphics2D.PAGE_MARGINS, new Insets(0, 0, 0, 0));
    
    EPSGraphics2D eps = new EPSGraphics2D(out, size);
    eps.setProperties(properties);
    return eps;
  }
  
  private Properties buildProperties() {
    Properties def = EPSGraphics2D.getDefaultProperties();
    // The defaults are copied into a new Properties, so the overrides below change this object and
    // not the one returned by getDefaultProperties.
    Properties rc = new Properties();
    rc.putAll(def);
    
    UserProperties.setProperty(rc, EPSGraphics2D.TEXT_AS_SHAPES, false);
    UserProperties.setProperty(rc, EPSGraphics2D.EMBED_FONTS, false);
    UserProperties.setProperty(rc, EPSGraphics2D.FIT_TO_PAGE, false);
    return rc;
  }
}
