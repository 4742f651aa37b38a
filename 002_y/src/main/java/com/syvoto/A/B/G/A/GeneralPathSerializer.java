/*
 * Converts Java 2D paths to and from an XML form in one namespace. The form is a GeneralPathMarkup
 * element whose Type attribute names the path class, with child elements MoveTo, LineTo, QuadTo,
 * CubicTo and Close that carry coordinates as "x,y" text. Reading through ā(H) checks the
 * context's node, builds a path of the class named by Type, fills it via appendSegments and passes
 * it to context.ā. Writing through ā(A_2) picks a writer by the value's runtime class and walks
 * the path's PathIterator, using the same attribute roles that reading expects.
 */
package com.syvoto.A.B.G.A;

import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import y.H.B.A.A_2;
import y.H.B.A.B_2;
import y.H.B.A.K;
import y.H.B.A.T;
import y.H.B.B.H;
import y.H.B.B.P;
import y.H.B.B.b;

public class GeneralPathSerializer implements T, P {

  /**
   * Checked against each node's namespace when reading, and passed along with every element name
   * when writing.
   */
  static final String NAMESPACE_URI = "http://www.syvoto.com/xml/yed/3";
 
  private static final String GENERAL_PATH_MARKUP = "GeneralPathMarkup";
  private static final String MOVE_TO = "MoveTo";
  private static final String LINE_TO = "LineTo";
  private static final String QUAD_TO = "QuadTo";
  private static final String CUBIC_TO = "CubicTo";
  private static final String CLOSE = "Close";
  private static final String TYPE = "Type";
  private static final String POINT = "Point";
  private static final String CONTROL_POINT_1 = "ControlPoint1";
  private static final String CONTROL_POINT_2 = "ControlPoint2";


  /**
   * Does nothing unless the node is a GeneralPathMarkup element in NAMESPACE_URI. A Type of
   * "float" or "general" picks that class; any other value, including "double" or no value, yields
   * a Path2D.Double.
   */
  public void ā(H context) throws b {
    Node node = context.ā();
    if(isGeneralPathElement(node)) {
      Element p_node = (Element)node;
      String t = p_node.getAttribute(TYPE);
      if("float".equals(t)) {
        Path2D.Float path = new Path2D.Float();
        
        appendSegments(p_node, path);
        
        context.ā(path);        
      } else if("general".equals(t)) {
        // GeneralPath extends Path2D.Float, so this call resolves to the Float overload of
        // appendSegments.
        GeneralPath path = new GeneralPath();

        appendSegments(p_node, path);
        
        context.ā(path);
      }
      else {
        Path2D.Double path = new Path2D.Double();

        appendSegments(p_node, path);
        
        context.ā(path);
      }
    }
  }
  
  /**
   * Walks the direct children in document order and skips text, comments and elements with unknown
   * local names. One point object is reused, so each coordinate pair is copied out before the next
   * parsePoint overwrites it. Path2D throws IllegalPathStateException if a LineTo, QuadTo or
   * CubicTo comes before any MoveTo.
   */
  void appendSegments(Node p_node, Path2D.Double path) {
    Point2D.Double p = new Point2D.Double();
    Node child = p_node.getFirstChild();
    while(child != null) {
      if(child.getNodeType() == Node.ELEMENT_NODE) {
        String ln = child.getLocalName();
        if(MOVE_TO.equals(ln)) {
          Element tmp = (Element)child;
          parsePoint(tmp.getAttribute(POINT), p);
          path.moveTo(p.getX(), p.getY());
        }
        else if(LINE_TO.equals(ln)) {
          Element tmp = (Element)child;
          parsePoint(tmp.getAttribute(POINT), p);
          path.lineTo(p.getX(), p.getY());
        }
        else if(QUAD_TO.equals(ln)) {
          Element tmp = (Element)child;
          double x1, y1;
          parsePoint(tmp.getAttribute(POINT), p);
          x1 = p.getX();
          y1 = p.getY();
          parsePoint(tmp.getAttribute(CONTROL_POINT_1), p);
          // Point holds the end and ControlPoint1 the control, but quadTo takes the control first.
          // For example, Point="10,0" and ControlPoint1="5,5" give quadTo(5,5,10,0).
          path.quadTo(p.getX(), p.getY(), x1, y1);
        }
        else if(CUBIC_TO.equals(ln)) {
          Element tmp = (Element)child;
          double x1, y1, x2, y2;

          parsePoint(tmp.getAttribute(POINT), p);
          x1 = p.getX();
          y1 = p.getY();
          parsePoint(tmp.getAttribute(CONTROL_POINT_1), p);
          x2 = p.getX();
          y2 = p.getY();
          parsePoint(tmp.getAttribute(CONTROL_POINT_2), p);
          // The arguments are reordered to ControlPoint1, ControlPoint2, then Point (the end),
          // matching curveTo's parameter order.
          path.curveTo(x2, y2, p.getX(), p.getY(), x1, y1);
        }
        else if(CLOSE.equals(ln)) {
          path.closePath();
        }
      }
      child = child.getNextSibling();
    }
  }

  /**
   * Same walk as the double overload, but every coordinate is parsed and applied in float
   * precision.
   */
  void appendSegments(Node p_node, Path2D.Float path) {
    Point2D.Float p = new Point2D.Float();
    Node child = p_node.getFirstChild();
    while(child != null) {
      if(child.getNodeType() == Node.ELEMENT_NODE) {
        String ln = child.getLocalName();
        if(MOVE_TO.equals(ln)) {
          Element tmp = (Element)child;
          parsePoint(tmp.getAttribute(POINT), p);
          path.moveTo(p.x, p.y);
        }
        else if(LINE_TO.equals(ln)) {
          Element tmp = (Element)child;
          parsePoint(tmp.getAttribute(POINT), p);
          path.lineTo(p.x, p.y);
        }
        else if(QUAD_TO.equals(ln)) {
          Element tmp = (Element)child;
          float x1, y1;
          parsePoint(tmp.getAttribute(POINT), p);
          x1 = p.x;
          y1 = p.y;
          parsePoint(tmp.getAttribute(CONTROL_POINT_1), p);
          path.quadTo(p.x, p.y, x1, y1);
        }
        else if(CUBIC_TO.equals(ln)) {
          Element tmp = (Element)child;
          float x1, y1, x2, y2;

          parsePoint(tmp.getAttribute(POINT), p);
          x1 = p.x;
          y1 = p.y;
          parsePoint(tmp.getAttribute(CONTROL_POINT_1), p);
          x2 = p.x;
          y2 = p.y;
          parsePoint(tmp.getAttribute(CONTROL_POINT_2), p);
          path.curveTo(x2, y2, p.x, p.y, x1, y1);
        }
        else if(CLOSE.equals(ln)) {
          path.closePath();
        }
      }
      child = child.getNextSibling();
    }
  }
  
  private static boolean isGeneralPathElement(Node p_node) {
    if (p_node.getNodeType() != Node.ELEMENT_NODE) {
      return false;
    }
    // Only the namespace URI and local name are compared, so any prefix is accepted; nodes built
    // without namespace awareness report a null namespace and are rejected.
    return NAMESPACE_URI.equals(p_node.getNamespaceURI()) && GENERAL_PATH_MARKUP.equals(p_node.getLocalName());
  }
  
  /**
   * Splits at the first comma: "3.5,7" gives (3.5, 7.0), "4" gives (4.0, 0.0) and null gives (0,
   * 0). In "1,2,3" the text "2,3" goes to y, fails to parse and becomes 0.
   */
  private static void parsePoint(String p_str, Point2D.Double p_point) {
    double x = 0, y = 0;
    if(p_str != null) {
      int split = p_str.indexOf(',');
      if(split > -1) {
        x = toDouble(p_str.substring(0, split));
        y = toDouble(p_str.substring(split + 1));
      }
      else
        x = toDouble(p_str);
    }
    p_point.setLocation(x, y);
  }

  private static void parsePoint(String p_str, Point2D.Float p_point) {
    float x = 0, y = 0;
    if(p_str != null) {
      int split = p_str.indexOf(',');
      if(split > -1) {
        x = toFloat(p_str.substring(0, split));
        y = toFloat(p_str.substring(split + 1));
      }
      else
        x = toFloat(p_str);
    }
    p_point.setLocation(x, y);
  }
  
  /**
   * A malformed number becomes 0.0 instead of an exception, so reading carries on with the
   * remaining segments.
   */
  private static double toDouble(String p_d) {
    try {
        return Double.parseDouble(p_d);
    } catch (NumberFormatException e) {
        return 0.0;
    }
  }

  private static float toFloat(String p_d) {
    try {
        return Float.parseFloat(p_d);
    } catch (NumberFormatException e) {
        return 0.0f;
    }
  }
  
  /**
   * Order matters: GeneralPath is a subclass of Path2D.Float, so it must be tested first, or it
   * would be written with Type "float" and read back as a Path2D.Float. For values of any other
   * type, setHandled is never called.
   */
  public void ā(A_2 p_context) throws B_2 {
    Object object = p_context.getValue();
    if(object instanceof Path2D.Double) {
      Path2D.Double path = (Path2D.Double)object;
      K p_writer = p_context.Ă();
      writeDouble(path, p_writer);
      p_context.setHandled(true);
    }
    else if(object instanceof GeneralPath) {
      GeneralPath path = (GeneralPath)object;
      K p_writer = p_context.Ă();
      writeGeneral(path, p_writer);
      p_context.setHandled(true);
    }
    else if(object instanceof Path2D.Float) {
      Path2D.Float path = (Path2D.Float)object;
      K p_writer = p_context.Ă();
      writeFloat(path, p_writer);
      p_context.setHandled(true);
    }
  }

  /**
   * The six-slot array fits the largest segment, a cubic with three points. Each two-argument ă
   * call is paired with a no-argument ă() call, and the last of these pairs with the
   * GENERAL_PATH_MARKUP call.
   */
  void writeDouble(Path2D.Double p_path, K p_writer) {
    p_writer.ă(GENERAL_PATH_MARKUP, NAMESPACE_URI);
    p_writer.Ă(TYPE, "double");

    double[] points = new double[6];
    PathIterator it = p_path.getPathIterator(null);
    while (!it.isDone()) {
      switch (it.currentSegment(points)) {
      case PathIterator.SEG_MOVETO:
        p_writer.ă(MOVE_TO, NAMESPACE_URI);
        // Concatenating doubles uses Double.toString, for example "10.0,20.5", which parsePoint
        // reads back to the same values.
        p_writer.Ă(POINT, points[0]+","+points[1]);
        p_writer.ă();
        break;
      case PathIterator.SEG_LINETO:
        p_writer.ă(LINE_TO, NAMESPACE_URI);
        p_writer.Ă(POINT, points[0]+","+points[1]);
        p_writer.ă();
        break;
      case PathIterator.SEG_QUADTO:
        p_writer.ă(QUAD_TO, NAMESPACE_URI);
        // The iterator fills the control point first and the end point second; the end goes to
        // Point and the control to ControlPoint1, matching how appendSegments reads them.
        p_writer.Ă(POINT, points[2]+","+points[3]);
        p_writer.Ă(CONTROL_POINT_1, points[0]+","+points[1]);
        p_writer.ă();
        break;
      case PathIterator.SEG_CUBICTO:
        p_writer.ă(CUBIC_TO, NAMESPACE_URI);
        p_writer.Ă(POINT, points[4]+","+points[5]);
        p_writer.Ă(CONTROL_POINT_1, points[0]+","+points[1]);
        p_writer.Ă(CONTROL_POINT_2, points[2]+","+points[3]);
        p_writer.ă();
        break;
      case PathIterator.SEG_CLOSE:
        p_writer.ă(CLOSE, NAMESPACE_URI);
        p_writer.ă();
        break;
      }
      it.next();
    }
    p_writer.ă();
  }

  /**
   * Type "float" makes the reader rebuild a Path2D.Float.
   */
  void writeFloat(Path2D.Float p_path, K p_writer) {
    p_writer.ă(GENERAL_PATH_MARKUP, NAMESPACE_URI);
    p_writer.Ă(TYPE, "float");
    
    writeSegments(p_path, p_writer);
    
    p_writer.ă();
  }

  /**
   * Type "general" makes the reader rebuild a GeneralPath rather than a plain Path2D.Float, even
   * though both are written by writeSegments.
   */
  void writeGeneral(GeneralPath p_path, K p_writer) {
    p_writer.ă(GENERAL_PATH_MARKUP, NAMESPACE_URI);
    p_writer.Ă(TYPE, "general");
    
    writeSegments(p_path, p_writer);
    
    p_writer.ă();
  }
  
  /**
   * Shared by writeFloat and writeGeneral because a GeneralPath is a Path2D.Float. It uses the
   * same element layout as writeDouble, but the coordinates come from a float array and are
   * written with Float.toString, which toFloat reads back.
   */
  private static void writeSegments(final Path2D.Float p_path, final K p_writer) {
    float[] points = new float[6];
    PathIterator it = p_path.getPathIterator(null);
    while (!it.isDone()) {
      switch (it.currentSegment(points)) {
      case PathIterator.SEG_MOVETO:
        p_writer.ă(MOVE_TO, NAMESPACE_URI);
        p_writer.Ă(POINT, points[0]+","+points[1]);
        p_writer.ă();
        break;
      case PathIterator.SEG_LINETO:
        p_writer.ă(LINE_TO, NAMESPACE_URI);
        p_writer.Ă(POINT, points[0]+","+points[1]);
        p_writer.ă();
        break;
      case PathIterator.SEG_QUADTO:
        p_writer.ă(QUAD_TO, NAMESPACE_URI);
        p_writer.Ă(POINT, points[2]+","+points[3]);
        p_writer.Ă(CONTROL_POINT_1, points[0]+","+points[1]);
        p_writer.ă();
        break;
      case PathIterator.SEG_CUBICTO:
        p_writer.ă(CUBIC_TO, NAMESPACE_URI);
        p_writer.Ă(POINT, points[4]+","+points[5]);
        p_writer.Ă(CONTROL_POINT_1, points[0]+","+points[1]);
        p_writer.Ă(CONTROL_POINT_2, points[2]+","+points[3]);
        p_writer.ă();
        break;
      case PathIterator.SEG_CLOSE:
        p_writer.ă(CLOSE, NAMESPACE_URI);
        p_writer.ă();
        break;
      }
      it.next();
    }
  }
}
