package B.B.C;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;

import org.freehep.graphics2d.AbstractVectorGraphics;
import org.freehep.graphicsio.swf.YSWFGraphics2D;

import y.A.F;
import y.A.J;
import y.A.V;
import y.A.X;
import y.H.I;
import y.H.P;
import y.I.O;
import y.J.LA;
import y.J.SA;
import y.J.U;
import y.J.Y;
import y.J.aB;
import y.J.gA;
import y.J.y_2;

/**
 * The SwfExporter class is used to export the view content to the
 * Shockwave Flash format.
 */
public class SwfExporter extends AbstractVectorExporter {
  /**
   * Flash version 7 output.
   */
  public static final int SWF_VERSION_7 = 7;

  /**
   * Flash version 8 output.
   */
  public static final int SWF_VERSION_8 = 8;

  /**
   * These are the keys read from each element's link map for the URL and its target.
   */
  private static final String LINK_URL_KEY = "swf_url";

  //key for the link target
  private static final String LINK_TARGET_KEY = "swf_target";

  private P mapping;

  private double lineWidth;

  /**
   * Version 7 is the default when no version is passed to a constructor.
   */
  private int swfVersion = SwfExporter.SWF_VERSION_7;

  ////////////////////Constructor//////////////////////////////////

  /**
   * Creates a new SwfExporter instance.
   */
  public SwfExporter() {
    this.mapping = null;
    // 10 is the width of the clickable band laid around edge paths.
    this.lineWidth = 10;
  }

  /**
   * Creates a new SwfExporter instance which will use
   * the specified mapping to create links out of URL tagged
   * nodes and edges.
   */
  public SwfExporter(P mapping) {
    this.mapping = mapping;
    this.lineWidth = 10;
  }

  /**
   * Creates a new SwfExporter instance for the given Swf version.
   */
  public SwfExporter(int swfVersion) {
    // The version is stored as given. Only setSwfVersion rejects values other than 7 and 8.
    this.swfVersion = swfVersion;
    this.mapping = null;
    this.lineWidth = 10;
  }

  /**
   * Creates a new SwfExporter instance for the given Swf version which will use
   * the specified mapping to create links out of URL tagged
   * nodes and edges.
   */
  public SwfExporter(int swfVersion, P mapping) {
    this.swfVersion = swfVersion;
    this.mapping = mapping;
    this.lineWidth = 10;
  }

  ///////////////////Methods//////////////////////////////////////

  /**
   * Return the Swf version which is written by this exporter.
   *
   * @return The Swf version which is written by this exporter
   *
   * @see #setSwfVersion(int)
   */
  public int getSwfVersion() {
    return swfVersion;
  }

  /**
   * Sets the Swf version which should be written by this
   * exporter.
   *
   * @param swfVersion the Swf version which should be written by this exporter
   * one of SWF_VERSION_7, SWF_VERSION_8.
   *
   * @throws IllegalArgumentException if the swfVersion is not SWF_VERSION_7 or SWF_VERSION_8
   *
   * @see #getSwfVersion()
   * @see #SWF_VERSION_7
   * @see #SWF_VERSION_8
   */
  public void setSwfVersion(int swfVersion) {
    // Only 7 and 8 are accepted. Any other value throws with the number as the message.
    switch (swfVersion) {
      case SWF_VERSION_7:
      case SWF_VERSION_8:
        this.swfVersion = swfVersion;
        if (!enabled) {
          return;
        }
      default:
        throw new IllegalArgumentException(Integer.toString(swfVersion));
    }
  }

  /**
   * Returns the suffix for Swf output files.
   */
  public String ă() {
    return "swf";
  }

  /**
   * Creates the YSWFGraphics2D instance used for the export.
   */
  AbstractVectorGraphics createGraphics(OutputStream stream, Dimension size) {
    YSWFGraphics2D graphics = new YSWFGraphics2D(stream, size);
    graphics.setSWFVersion(this.swfVersion);

    return graphics;
  }

  //like the base class, but additionally writes the links of the mapping
  void writeView(AbstractVectorGraphics graphics, U view)
      throws IOException {
    try {
      graphics.startExport();
      view.č(graphics);

      // Without a mapping, or with a graphics object of another type, the output has no links.
      if (null == mapping || !(graphics instanceof YSWFGraphics2D)) {
        graphics.endExport();
        return;
      }

      // Links are given in world coordinates, so the transform is scaled by the zoom and shifted
      // by the view origin. With zoom 2 and origin (100,50), world (110,60) lands at (20,20). The
      // saved transform is restored before endExport.
      AffineTransform tempAT = graphics.getTransform();
      graphics.scale(view.getZoom(), view.getZoom());
      graphics.translate(-view.ŏ().getX(), -view.ŏ().getY());
      writeLinks((YSWFGraphics2D)graphics, view, mapping);
      graphics.setTransform(tempAT);

    } catch (RuntimeException e) {
      throw e;
    }

    graphics.endExport();
  }

  /**
   * Nodes come first, each followed by its labels, then edges with theirs. Elements whose mapping
   * returns null get no link.
   */
  protected void writeLinks(YSWFGraphics2D graphics, U view, P mapping) {
    gA grph = view.getGraph();
    I linkMap;
    {
      //write out links for node-realizer and the label realizers
      for (F nit = grph.Ď(); nit.ă(); nit.Ă()) {
        V node = nit.ĉ();
        LA nr = grph.Ģ(node);

        linkMap = mapping.ā(node);
        if (linkMap != null) {
          writeLink(graphics, linkMap, nr);
        }

        for (int i = 0; i < nr.labelCount(); i++) {
          aB dblb = nr.getLabel(i);
          linkMap = mapping.ā(dblb);
          if (linkMap != null) {
            writeLink(graphics, linkMap, dblb);
          }
        }

      }

    }

    {
      //write out links for edge-realizer and the label realizers
      for (X eit = grph.ą(); eit.ă(); eit.Ă()) {
        J edge = eit.ċ();
        y_2 dre = grph.ę(edge);

        linkMap = mapping.ā(edge);
        if (linkMap != null) {
          writeLink(graphics, linkMap, dre);
        }

        for (int i = 0; i < dre.labelCount(); i++) {
          SA elb = dre.getLabel(i);
          linkMap = mapping.ā(elb);
          if (linkMap != null) {
            writeLink(graphics, linkMap, elb);
          }
        }

      }

    }

  }

  protected void writeLink(YSWFGraphics2D graphics, I linkMap, LA nr) {
    Rectangle2D.Double bounds = nr.getBoundingBox();
    String urlString = linkMap.Ă(LINK_URL_KEY);
    String urlTargetString = linkMap.Ă(LINK_TARGET_KEY);
    graphics.writeLink(urlString, urlTargetString, bounds);
  }

  protected void writeLink(YSWFGraphics2D graphics, I linkMap, y_2 dre) {
    GeneralPath path = dre.getPath();
    // The clickable area is the path stroked with lineWidth, a width of 10 leaving 5 on each side.
    // Butt caps do not extend it past the path ends.
    Shape shape = new BasicStroke((float)lineWidth,
        BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER,
        1.41f).createStrokedShape(path);
    String urlString = linkMap.Ă(LINK_URL_KEY);
    String urlTargetString = linkMap.Ă(LINK_TARGET_KEY);
    graphics.writeLink(urlString, urlTargetString, shape);
  }

  protected void writeLink(YSWFGraphics2D graphics, I linkMap, Y ldr) {
    O loc = ldr.getLocation();
    // The label area is built from its location and its width and height.
    Rectangle2D.Double bounds = new Rectangle2D.Double(loc.ā(), loc.Ă(),
        ldr.getWidth(), ldr.getHeight());
    String urlString = linkMap.Ă(LINK_URL_KEY);
    String urlTargetString = linkMap.Ă(LINK_TARGET_KEY);
    graphics.writeLink(urlString, urlTargetString, bounds);
  }

  /**
   * This affects only edge link areas and applies from the next export on.
   */
  public void setLineWidth(double lineWidth) {
    this.lineWidth = lineWidth;
  }

  public double getLineWidth() {
    return lineWidth;
  }

  public P getMapping() {
    return mapping;
  }

  public void setMapping(P mapping) {
    this.mapping = mapping;
  }

}
