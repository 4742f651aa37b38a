/*
 * Writes a node's attributes through the writer `hw`. It starts with the centre and size, then
 * adds fields that depend on whether the node is an `f` shape, a `pB` image node or a `TA` custom
 * node. After that come fill, outline and line style, and finally inset and label-size settings
 * taken from the node or its realizer delegate. Most values are written as attributes. Style
 * properties are the exception: they become nested elements, opened with `hw.ā(String)` and closed
 * with `hw.Ă()`, so those calls must stay balanced.
 */
package y.H.A;

import java.io.Externalizable;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import y.E.l;
import y.E.n;
import y.J.LA;
import y.J.TA;
import y.J.pB;
import y.J.vA;

/**
 * Writes a shape node implementation.
 */
public class X implements R {

  /**
   * The cast below requires `user` to be an `LA`, so any other object fails with a
   * `ClassCastException` before anything is written.
   */
  public void ā(Object user, I hw) throws IOException {
    LA node = (LA) user;

    hw.ā("x", node.getCenterX());
    hw.ā("y", node.getCenterY());
    hw.ā("w", node.getWidth());
    hw.ā("h", node.getHeight());

    // These three branches are exclusive because of the `else if` chain, so a node gets at most
    // one set of subtype-specific attributes.
    if (node instanceof y.J.f) {
      y.J.f shape = (y.J.f) node;
      hw.Ă("type", ā(shape.getShapeType()));

      // A shadow is written only when it has a colour and a non-zero offset; a colour with offsets
      // 0,0 writes nothing.
      if (shape.getDropShadowColor() != null
              && (shape.getDropShadowOffsetX() != 0 || shape.getDropShadowOffsetY() != 0)) {
        hw.Ă("dropShadowColor", y.H.H.ā(shape.getDropShadowColor()));
        hw.ā("dropShadowOffsetX", shape.getDropShadowOffsetX());
        hw.ā("dropShadowOffsetY", shape.getDropShadowOffsetY());
      }

      // Only the false value is written, so an enabled raised border adds no attribute.
      if (!shape.isRaisedBorderEnabled()) {
        hw.ā("raisedBorder", false);
      }

    } else if (node instanceof pB) {
      pB imageNode = (pB) node;
      // Without a URL, neither image attribute is written; the alpha flag appears only when true.
      if (imageNode.getImageURL() != null) {
        hw.Ă("image", imageNode.getImageURL().toString());
        if (imageNode.isAlphaImageUsed()) {
          hw.ā("alphaImage", true);
        }
      }
    } else if (node instanceof TA) {
      TA customNode = (TA) node;
      hw.Ă("customconfiguration", customNode.getConfiguration());
      if(node instanceof y.J.A.T) {
        y.J.A.T group = (y.J.A.T) node;
        hw.ā("group", true);
        hw.ā("autoResize", group.isAutoResize());
        // A closed group's current width and height are its closed size, so those are written; an
        // open group writes its stored closed size instead.
        if(group.isGroupClosed()) {
          hw.ā("closedHeight", group.getHeight());
          hw.ā("closedWidth", group.getWidth());
        } else {
          hw.ā("closedHeight", group.getClosedHeight());
          hw.ā("closedWidth", group.getClosedWidth());
        }
        y.I.S insets;
        insets = group.getBorderInsets();
        if(insets != null) {
          hw.ā("borderInsetBottom", insets.ā);
          hw.ā("borderInsetLeft", insets.ă);
          hw.ā("borderInsetTop", insets.Ą);
          hw.ā("borderInsetRight", insets.Ă);
        }
        insets = group.getMinimalInsets();
        if(insets != null) {
          hw.ā("minimalInsetBottom", insets.ā);
          hw.ā("minimalInsetLeft", insets.ă);
          hw.ā("minimalInsetTop", insets.Ą);
          hw.ā("minimalInsetRight", insets.Ă);
        }
        hw.ā("closed", group.isGroupClosed());
      }

      Object userData = customNode.getUserData();
      if (userData != null) {
        try {
          // Serialization runs before either attribute is written, so a failure leaves both out,
          // is logged, and writing continues.
          String str = l.Ă().ā(userData, userData.getClass());
          hw.Ă("userdataclass", ā(userData.getClass().getName()));
          hw.Ă("userdata", str);
        } catch (Exception ex) {
          y.E.R.ā((Object) ("Could not write userdata " + userData + " " + ex));
        }
      }
      Set properties = customNode.getStyleProperties();
      // Each entry becomes its own `property` element, closed at the end of the loop, inside an
      // outer element that is closed after the loop.
      if (properties.size() > 0) {
        hw.ā("styleproperties");
        for (Iterator it = properties.iterator(); it.hasNext();) {
          hw.ā("property");
          Map.Entry entry = (Map.Entry) it.next();
          hw.Ă("name", (String) entry.getKey());
          Object value = entry.getValue();
          // A null value writes only the property name.
          if (value != null) {
            // A registered serializer takes precedence; an `Externalizable` value falls back to a
            // binary form; any other value is logged, and its element is still closed.
            n serializer = l.Ă().ā(value.getClass());
            if (serializer != null) {
              hw.Ă("valueClass", ā(value.getClass().getName()));
              hw.Ă("value", serializer.ā(value, value.getClass()));
            } else if (value instanceof Externalizable) {
              hw.Ă("binaryValue", B_2.Ą().ā(value, value.getClass()));
            } else {
              y.E.R.ā((Object) ("Could not write style properties " + value));
            }
          }
          hw.Ă();
        }
        hw.Ă();
      }
    }

    // A missing fill colour is recorded as `hasFill` false rather than being omitted.
    if (node.getFillColor() != null) {
      hw.Ă("fill", y.H.H.ā(node.getFillColor()));
    } else {
      hw.ā("hasFill", false);
    }
    if (node.getFillColor2() != null) {
      hw.Ă("fill2", y.H.H.ā(node.getFillColor2()));
    }
    if (node.getLineColor() != null) {
      hw.Ă("outline", y.H.H.ā(node.getLineColor()));
    } else {
      hw.ā("hasOutline", false);
    }

    vA type = node.getLineType();
    // The default width of 1.0 is omitted; the int cast truncates, so a width of 2.5 is written as
    // 2.
    if (type.getLineWidth() != 1.0f) {
      hw.ā("outlineWidth", (int) type.getLineWidth());
    }

    if (type.getStyle() != 0) {
      hw.Ă("outlineStyle", c.Ă(type.getStyle()));
    }

    // For an `R` wrapper, the delegate's type decides whether border insets and the label flag are
    // written.
    LA unode = node;
    if (node instanceof y.J.R) {
      unode = ((y.J.R) node).getRealizerDelegate();
    }
    if(unode instanceof y.J.A.H) {
      y.I.S bis = ((y.J.A.H) unode).getBorderInsets();
      hw.ā("topBorderInset", bis.Ą);
      hw.ā("bottomBorderInset", bis.ā);
      hw.ā("leftBorderInset", bis.ă);
      hw.ā("rightBorderInset", bis.Ă);
    }

    if(unode instanceof y.J.A.K) {
      y.J.A.K labelNode = (y.J.A.K) unode;
      // The label-size flag is written only when it is true.
      if(labelNode.isConsiderNodeLabelSize()) {
        hw.ā("considerLabels", labelNode.isConsiderNodeLabelSize());
      }
    }
  }


  protected String ā(String className) {
    // The class name is passed through `B_2.ć` before it is written as an attribute value.
    return B_2.ć(className);
  }
  /**
   * Translates names of predefined shapes to xml compliant labels.
   */
  public static String ā(byte shapeType) {
    // Codes 0 to 17 map to fixed names; any other code, for example 20, falls back to "rectangle",
    // the same name as code 0.
    switch (shapeType) {
      case 0:
        return "rectangle";
      case 1:
        return "roundrectangle";
      case 2:
        return "ellipse";
      case 3:
        return "parallelogram";
      case 4:
        return "hexagon";
      case 5:
        return "triangle";
      case 6:
        return "rectangle3d";
      case 7:
        return "octagon";
      case 8:
        return "diamond";
      case 9:
        return "trapezoid";
      case 10:
        return "trapezoid2";
      case 11:
        return "triangle2";
      case 12:
        return "parallelogram2";
      case 13:
        return "star5";
      case 14:
        return "star6";
      case 15:
        return "star8";
      case 16:
        return "fatarrow";
      case 17:
        return "fatarrow2";
      default:
        return "rectangle";
    }
  }

}
