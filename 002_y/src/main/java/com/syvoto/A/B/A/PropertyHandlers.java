/*
 * Builds named property appliers for graph nodes and edges: from an owner class and a property
 * name, the factory returns an ElementStyle whose ā(context, owner, value) writes a non-null value
 * into the realizer obtained from the gA context. Node names cover template, template file,
 * geometry, fill and border; edge names cover template, line and arrows; any other name falls
 * through to label handlers, url, tooltip or null. Label handlers carry a LabelOptions copy of the
 * custom options (label index, reposition flag, text mode), add missing labels on demand, and may
 * grow the node or move the label after text, font size or icon changes. Handlers compare equal by
 * concrete class, name, owner type and value type, and label handlers also by index and reposition
 * flag.
 */
package com.syvoto.A.B.A;

import com.syvoto.A.B.F.d;
import com.syvoto.A.B.P_2;
import com.syvoto.A.j;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.KA;
import y.J.LA;
import y.J.UA;
import y.J.Y;
import y.J.aB;
import y.J.gA;
import y.J.vA;
import y.J.y_2;

/**
 * Instance factory methods dispatch by owner type and name; the static helpers are shared by the
 * anonymous handlers they create.
 */
public class PropertyHandlers {

  /**
   * True for exactly the seven label property names; url and tooltip are also built by
   * createLabelHandler but return false here.
   */
  public static boolean isLabelProperty(@NotNull String name) {
    return "labelText".equals(name)
        || "labelIcon".equals(name)
        || "labelBackgroundColor".equals(name)
        || "labelBorderColor".equals(name)
        || "labelTextColor".equals(name)
        || "labelFontSize".equals(name)
        || "labelFontStyle".equals(name);
  }

  /**
   * Narrower test: only labelText and labelIcon match.
   */
  public static boolean ā(@NotNull String name) {
    return "labelText".equals(name)
        || "labelIcon".equals(name);
  }

  @NotNull
  public ElementStyle ā(@NotNull Class<?> ownerType,
                  @NotNull String name) {
    // Delegates to the three-argument overload, passing the static ā of com.syvoto.A.a.C_2 as
    // customOptions.
    return ā(ownerType, name, com.syvoto.A.a.C_2.ā);
  }

  @NotNull
  public ElementStyle ā(@NotNull Class<?> ownerType,
                  @NotNull String name,
                  @NotNull com.syvoto.A.a.O customOptions) {
    // Owner class is matched with equals, so a subclass of y.A.V or y.A.J is not recognised and
    // reaches the exception.
    if (y.A.V.class.equals(ownerType)) {
      return createNodeHandler(name, customOptions);
    }
    if (y.A.J.class.equals(ownerType)) {
      return createEdgeHandler(name, customOptions);
    }
    // Unknown names do not throw; the node and edge factories hand them to createLabelHandler,
    // which yields null for names it does not know.
    throw new IllegalStateException("unknown scope: " + ownerType);
  }

  /**
   * Gives newImpl the old width and height, clamped by the new realizer's min then max size.
   * Example: old 30x20, min 40x10, max 100x15 gives width max(30,40)=40 then min(40,100)=40,
   * height max(20,10)=20 then min(20,15)=15; because max is applied last, it wins if min exceeds
   * max.
   */
  private static void applySizeConstraints(LA newImpl, LA oldImpl) {
    y.J.F constraintProvider = newImpl.getSizeConstraintProvider();
    // Without a provider the old size is copied unclamped.
    if (constraintProvider == null) {
      newImpl.setWidth(oldImpl.getWidth());
      newImpl.setHeight(oldImpl.getHeight());
      return;
    }

    double width = oldImpl.getWidth();
    double height = oldImpl.getHeight();

    y.I.K shapeMin = constraintProvider.getMinimumSize();
    if (shapeMin != null) {
      width = Math.max(width, shapeMin.ƿ());
      height = Math.max(height, shapeMin.ǀ());
    }
    y.I.K shapeMax = constraintProvider.getMaximumSize();
    if (shapeMax != null) {
      width = Math.min(width, shapeMax.ƿ());
      height = Math.min(height, shapeMax.ǀ());
    }
    newImpl.setWidth(width);
    newImpl.setHeight(height);
  }

  /**
   * Template and geometry handlers pass false as the third argument, so they accept only
   * H.NODE_NORMAL; the others use the default true and accept anything but H.EDGE.
   */
  protected ElementStyle createNodeHandler(@NotNull String name,
                                @NotNull com.syvoto.A.a.O customOptions) {
    if ("template".equals(name)) {
      return new NodePropertyHandler("template", LA.class, false) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          // Values that are not an LA are ignored silently; the result of createCopy, not the
          // template value itself, goes to applyTemplate.
          if (value instanceof LA) {
            applyTemplate(context, node, ((LA) value).createCopy());
          }
        }
      };
    }
    if ("templateFile".equals(name)) {
      return new NodePropertyHandler("templateFile", String.class, false) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          if (value instanceof String) {
            // A string that is neither a valid URL nor an existing file gives null, and a null
            // from d.ā also leaves the node unchanged.
            URL url = toUrl((String) value);
            if (url != null) {
              LA newImpl = d.ā(url);
              if (newImpl != null) {
                applyTemplate(context, node, newImpl);
              }
            }
          }
        }
      };
    }

    if ("geometryWidth".equals(name)) {
      return new NodePropertyHandler("geometryWidth", Double.class, false) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          // Width is kept at least 1: value 0.4 gives 1, 25 gives 25; a non-Number value fails the
          // cast with ClassCastException.
          double width = atLeast((Number) value, 1);
          context.Ģ(node).setWidth(width);
        }
      };
    }
    if ("geometryHeight".equals(name)) {
      return new NodePropertyHandler("geometryHeight", Double.class, false) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          double height = atLeast((Number) value, 1);
          context.Ģ(node).setHeight(height);
        }
      };
    }
    if ("geometryX".equals(name)) {
      return new NodePropertyHandler("geometryX", Double.class, false) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          // Only the first coordinate passed to context.Ă comes from the value; the second is read
          // back from the context through ď so it stays as it was.
          context.Ă(node, ((Number) value).doubleValue(), context.ď(node));
        }
      };
    }
    if ("geometryY".equals(name)) {
      return new NodePropertyHandler("geometryY", Double.class, false) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          // Mirror of geometryX: the first coordinate is read back through Ė and only the second
          // comes from the value.
          context.Ă(node, context.Ė(node), ((Number) value).doubleValue());
        }
      };
    }
    if ("geometryCenterX".equals(name)) {
      return new NodePropertyHandler("geometryCenterX", Double.class, false) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          context.Ģ(node).setCenterX(((Number) value).doubleValue());
        }
      };
    }
    if ("geometryCenterY".equals(name)) {
      return new NodePropertyHandler("geometryCenterY", Double.class, false) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          context.Ģ(node).setCenterY(((Number) value).doubleValue());
        }
      };
    }

    if ("fillColor".equals(name)) {
      return new NodePropertyHandler("fillColor", Color.class) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          context.Ģ(node).setFillColor((Color) value);
        }
      };
    }
    if ("fillColor2".equals(name)) {
      return new NodePropertyHandler("fillColor2", Color.class) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          context.Ģ(node).setFillColor2((Color) value);
        }
      };
    }
    if ("fillTransparent".equals(name)) {
      return new NodePropertyHandler("fillTransparent", Boolean.class) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          // Unboxing cannot meet null here, because C_2.ā skips null values before applyNode runs.
          context.Ģ(node).setTransparent(((Boolean) value));
        }
      };
    }

    if ("borderStyleColor".equals(name)) {
      return new NodePropertyHandler("borderStyleColor", Color.class) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          context.Ģ(node).setLineColor((Color) value);
        }
      };
    }
    if ("borderStyleLineType".equals(name)) {
      return new NodePropertyHandler("borderStyleLineType", vA.class) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          // Replaces the whole line type, width included.
          context.Ģ(node).setLineType((vA) value);
        }
      };
    }
    if ("borderStyleType".equals(name)) {
      return new NodePropertyHandler("borderStyleType", vA.class) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          // Keeps the current width, rounded to an int by adding .5 and truncating: old width 2.6
          // gives (int) 3.1 = 3.
          vA oldLineType = context.Ģ(node).getLineType();
          vA lineType = withLineWidth((vA) value, (int) (oldLineType.getLineWidth() + .5f));
          context.Ģ(node).setLineType(lineType);
        }
      };
    }
    if ("borderStyleWidth".equals(name)) {
      return new NodePropertyHandler("borderStyleWidth", Double.class) {
        @Override
        protected void applyNode(gA context, y.A.V node, Object value) {
          vA lineType = context.Ģ(node).getLineType();
          // Value is rounded then kept at least 1: 0.4 rounds to 0 and becomes 1, 2.5 rounds to 3.
          lineType = withLineWidth(lineType, atLeastInt((Number) value, 1));
          context.Ģ(node).setLineType(lineType);
        }
      };
    }

    return createLabelHandler(y.A.V.class, name, customOptions);
  }

  /**
   * Size is settled first, then the center is set from the context values Ĕ and Đ, the selection
   * flag is carried over, and only then is newImpl installed through context.ā.
   */
  static void applyTemplate(gA context, y.A.V node, LA newImpl) {
    LA oldImpl = context.Ģ(node);
    applySizeConstraints(newImpl, oldImpl);
    newImpl.setCenter(context.Ĕ(node), context.Đ(node));
    newImpl.setSelected(oldImpl.isSelected());
    context.ā(node, newImpl);
  }

  private static double atLeast(Number value, double f) {
    // Example: atLeast(0.2, 1) gives 1.0, atLeast(12.5, 1) gives 12.5.
    return Math.max(f, value.doubleValue());
  }

  private static int atLeastInt(Number value, int i) {
    // Math.round rounds halves up: 1.5 gives 2 and -0.5 gives 0, before the floor i is applied.
    return Math.max((int) Math.round(value.doubleValue()), i);
  }

  /**
   * Every edge handler accepts only the H.EDGE constraint; names not listed here become label, url
   * or tooltip handlers for edges.
   */
  protected ElementStyle createEdgeHandler(@NotNull String name,
                                @NotNull com.syvoto.A.a.O customOptions) {

    if ("template".equals(name)) {
      return new EdgePropertyHandler("template", y_2.class) {
        @Override
        protected void applyEdge(gA context, y.A.J edge, Object value) {
          // Non-y_2 values are ignored; the copy keeps the old edge's selection, copies of both
          // ports and its bends, so only the visual style comes from the template.
          if (value instanceof y_2) {
            y_2 newImpl = (y_2) value;
            y_2 oldImpl = context.ę(edge);
            newImpl = newImpl.createCopy();
            newImpl.setSelected(oldImpl.isSelected());
            newImpl.setSourcePort(oldImpl.getSourcePort().createCopy());
            newImpl.setTargetPort(oldImpl.getTargetPort().createCopy());
            // Template bends are dropped first, so the edge keeps exactly the old bend sequence,
            // appended in cursor order from the coordinates that cursor.Č() returns.
            newImpl.clearBends();
            KA cursor = oldImpl.bends();
            while (cursor.ă()) {
              newImpl.appendBend(cursor.Č().getX(), cursor.Č().getY());
              cursor.Ă();
            }
            context.ā(edge, newImpl);
          }
        }
      };
    }


    if ("lineColor".equals(name)) {
      return new EdgePropertyHandler("lineColor", Color.class) {
        @Override
        protected void applyEdge(gA context, y.A.J edge, Object value) {
          context.ę(edge).setLineColor((Color) value);
        }
      };
    }
    if ("lineLineType".equals(name)) {
      return new EdgePropertyHandler("lineLineType", vA.class) {
        @Override
        protected void applyEdge(gA context, y.A.J edge, Object value) {
          context.ę(edge).setLineType((vA) value);
        }
      };
    }
    if ("lineType".equals(name)) {
      return new EdgePropertyHandler("lineType", vA.class) {
        @Override
        protected void applyEdge(gA context, y.A.J edge, Object value) {
          vA oldLineType = context.ę(edge).getLineType();
          // Same width-preserving rule as borderStyleType: old width 1.4 becomes (int) 1.9 = 1.
          vA lineType = withLineWidth((vA) value, (int) (oldLineType.getLineWidth() + .5f));
          context.ę(edge).setLineType(lineType);
        }
      };
    }
    if ("lineWidth".equals(name)) {
      return new EdgePropertyHandler("lineWidth", Double.class) {
        @Override
        protected void applyEdge(gA context, y.A.J edge, Object value) {
          // Width is rounded and at least 1 before being merged into the current line type.
          int width = atLeastInt(((Number) value), 1);
          vA oldLineType = context.ę(edge).getLineType();
          vA lineType = withLineWidth(oldLineType, width);
          context.ę(edge).setLineType(lineType);
        }
      };
    }

    if ("arrowSource".equals(name)) {
      return new EdgePropertyHandler("arrowSource", y.J.E.class) {
        @Override
        protected void applyEdge(gA context, y.A.J edge, Object value) {
          context.ę(edge).setSourceArrow((y.J.E) value);

        }
      };
    }
    if ("arrowTarget".equals(name)) {
      return new EdgePropertyHandler("arrowTarget", y.J.E.class) {
        @Override
        protected void applyEdge(gA context, y.A.J edge, Object value) {
          context.ę(edge).setTargetArrow((y.J.E) value);
        }
      };
    }

    // Same fallthrough as for nodes, with y.A.J as owner type.
    return createLabelHandler(y.A.J.class, name, customOptions);
  }

  @Nullable
  protected ElementStyle createLabelHandler(@NotNull Class<?> ownerType,
                                 @NotNull String name,
                                 @NotNull com.syvoto.A.a.O customOptions) {
    // One LabelOptions instance is built per call and shared by the handler it returns; its
    // getType hands it back.
    LabelOptions options = LabelOptions.from(customOptions);
    if ("labelText".equals(name)) {
      return new LabelPropertyHandler(ownerType, "labelText", String.class, options) {
        @Override
        protected void applyLabel(gA context, Y labelImpl, Object value) {
          // The box is read before the text changes so updateLabelPosition can compare against the
          // old placement.
          y.I.M labelBox = labelImpl.getBox();
          F textMode = getTextMode();
          // With old text "b" and value "a": PREPEND gives "ab", APPEND gives "ba", any other mode
          // replaces with "a".
          if (F.PREPEND.equals(textMode)) {
            labelImpl.setText(value.toString() + labelImpl.getText());
          } else if (F.APPEND.equals(textMode)) {
            labelImpl.setText(labelImpl.getText() + value.toString());
          } else {
            labelImpl.setText(value.toString());
          }
          // This resolves to the instance method of LabelPropertyHandler, so repositioning happens
          // only when the reposition option is true.
          updateLabelPosition(context, labelImpl, labelBox);
        }
      };
    }
    if ("labelBackgroundColor".equals(name)) {
      return new LabelPropertyHandler(ownerType, "labelBackgroundColor", Color.class, options) {
        @Override
        protected void applyLabel(gA context, Y labelImpl, Object value) {
          labelImpl.setBackgroundColor((Color) value);
        }
      };
    }
    if ("labelBorderColor".equals(name)) {
      return new LabelPropertyHandler(ownerType, "labelBorderColor", Color.class, options) {
        @Override
        protected void applyLabel(gA context, Y labelImpl, Object value) {
          labelImpl.setLineColor((Color) value);
        }
      };
    }
    if ("labelTextColor".equals(name)) {
      return new LabelPropertyHandler(ownerType, "labelTextColor", Color.class, options) {
        @Override
        protected void applyLabel(gA context, Y labelImpl, Object value) {
          labelImpl.setTextColor((Color) value);
        }
      };
    }
    if ("labelFontSize".equals(name)) {
      return new LabelPropertyHandler(ownerType, "labelFontSize", Integer.class, options) {
        @Override
        protected void applyLabel(gA context, Y labelImpl, Object value) {
          y.I.M labelBox = labelImpl.getBox();
          // Font size is rounded and at least 1; the old box was captured first for the same
          // reason as with the text.
          labelImpl.setFontSize(atLeastInt((Number) value, 1));
          updateLabelPosition(context, labelImpl, labelBox);
        }
      };
    }
    if ("labelFontStyle".equals(name)) {
      return new LabelPropertyHandler(ownerType, "labelFontStyle", Integer.class, options) {
        @Override
        protected void applyLabel(gA context, Y labelImpl, Object value) {
          // The cast requires an Integer; another Number type throws ClassCastException.
          labelImpl.setFontStyle((Integer) value);
        }
      };
    }
    if ("labelIcon".equals(name)) {
      return new LabelPropertyHandler(ownerType, "labelIcon", String.class, options) {

        @Override
        protected void applyLabel(gA context, Y labelImpl, Object value) {
          if (value instanceof String) {
            URL url = toUrl((String) value);
            if (url != null) {
              // A null icon from d.ă, like an unusable source string, leaves the label untouched.
              Icon icon = d.ă(url);
              if (icon != null) {
                y.I.M labelBox = labelImpl.getBox();
                labelImpl.setIcon(icon);
                updateLabelPosition(context, labelImpl, labelBox);
              }
            }
          }
        }
      };
    }
    // url and tooltip accept any constraint and pass owner and value unchanged to the object from
    // j.Ă().Ą(...); they differ only in the argument, j.Ą versus j.Ă, and their getType stays the
    // shared DEFAULT.
    if ("url".equals(name)) {
      return new C_2(ownerType, "url", String.class) {
        @Override
        public boolean ā(H constraint) {
          return true;
        }

        @Override
        protected void applyValue(gA context, Object owner, Object value) {
          j.Ă().Ą(j.Ą).ā(owner, value);
        }
      };
    }
    if ("tooltip".equals(name)) {
      return new C_2(ownerType, "tooltip", String.class) {
        @Override
        public boolean ā(H constraint) {
          return true;
        }

        @Override
        protected void applyValue(gA context, Object owner, Object value) {
          j.Ă().Ą(j.Ă).ā(owner, value);
        }
      };
    }
    // Names not matched by any factory end here.
    return null;
  }

  /**
   * Styles 0 to 3 are rebuilt from width and style alone; any other style is rebuilt from width,
   * end cap, line join, miter limit, dash array and dash phase, without passing the style byte.
   */
  static vA withLineWidth(@NotNull vA oldType, int width) {
    byte oldStyle = oldType.getStyle();

    if (isSimpleLineType(oldStyle)) {
      return vA.Ă(width, oldType.getStyle());
    }

    return vA.ā(width,
                                   oldType.getEndCap(),
                                   oldType.getLineJoin(),
                                   oldType.getMiterLimit(),
                                   oldType.getDashArray(),
                                   oldType.getDashPhase());
  }

  // the four predefined line styles can be recreated from style and width alone
  private static boolean isSimpleLineType(byte type) {
    switch (type) {
      case 0:
      case 1:
      case 2:
      case 3:
        return true;
    }
    // Every other value, negatives included, takes the full-attribute path.
    return false;
  }

  /**
   * Acts only on node labels (aB); edge labels pass through unchanged. oldLabelBox drives the
   * decision, while the resize uses the box read after the change.
   */
  static void updateLabelPosition(gA context, Y labelImpl, y.I.M oldLabelBox) {
    if (labelImpl instanceof aB) {
      aB nodeLabelImpl = (aB) labelImpl;
      LA nodeImpl = context.Ģ(nodeLabelImpl.getNode());

      Rectangle2D.Double nodeBounds = nodeImpl.getBoundingBox();
      y.I.M labelBox = nodeLabelImpl.getBox();
      boolean resizeNode = false;
      boolean reposition = false;

      byte model = labelImpl.getModel();
      // Despite its name the flag is true when the old box was covered by, inside or intersecting
      // the node, and false only when it lay wholly apart from it.
      boolean outsideBounds = !isOutsideBounds(nodeBounds, oldLabelBox);

      // Order matters: the free-model test (UA) runs before the model byte. Free model or model 4
      // with the flag set means grow and reposition; model 1 means grow only, whatever the flag;
      // any other case changes nothing.
      if (usesFreeLabelModel(nodeLabelImpl) && outsideBounds) {
        resizeNode = true;
        reposition = true;
      } else if (model == 1) {
        resizeNode = true;
        reposition = false;
      } else if (model == 4 && outsideBounds) {
        resizeNode = true;
        reposition = true;
      }

      // grow the node so that it encloses the label with a small margin
      if (resizeNode) {
        // Adds a 2-unit margin on every side: a 10x6 box at (5,5) becomes (3,3,14,10), and the
        // node takes size and then center from its union with the node bounds.
        Rectangle2D labelBounds = new Rectangle2D.Double(labelBox.ʵ - 2,
                                                         labelBox.ʷ - 2,
                                                         labelBox.ʴ + 4,
                                                         labelBox.ʳ + 4);
        Rectangle2D newNodeBounds = nodeBounds.createUnion(labelBounds);
        nodeImpl.setSize(newNodeBounds.getWidth(), newNodeBounds.getHeight());
        nodeImpl.setCenter(newNodeBounds.getCenterX(), newNodeBounds.getCenterY());
      }

      if (reposition) {
        y.I.M newLabelBox = labelImpl.getBox();
        // Checked against the nodeBounds reference read at the start; the label is moved only if
        // its current box is not contained in it.
        reposition = !nodeBounds.contains(newLabelBox.ʵ,
                                          newLabelBox.ʷ,
                                          newLabelBox.ʴ,
                                          newLabelBox.ʳ);
      }

      if (reposition) {
        // The rectangle passed on is the new label box with y shifted down by its height: x=10,
        // y=20, w=30, h=8 gives (10, 28, 30, 8).
        nodeLabelImpl.setModelParameter(
            nodeLabelImpl.getBestModelParameterForBounds(new y.I.N(labelBox.ʵ,
                                                                   labelBox.ʷ + labelBox.ʳ,
                                                                   labelBox.ʴ,
                                                                   labelBox.ʳ)));
      }
    }
  }

  private static boolean usesFreeLabelModel(aB label) {
    // Only a label model that is an instance of UA counts as the free model.
    return label.getLabelModel() instanceof UA;
  }

  private static boolean isOutsideBounds(Rectangle2D nodeBounds,
                                         y.I.M labelBounds) {
    // False when the label box's ā test against the node rectangle holds or the node contains the
    // label; otherwise true only if the two rectangles do not intersect.
    if (labelBounds.ā(nodeBounds.getX(), nodeBounds.getY(),
                      nodeBounds.getWidth(), nodeBounds.getHeight())) {
      return false;
    }
    if (nodeBounds.contains(labelBounds.ʵ,
                            labelBounds.ʷ,
                            labelBounds.ʴ,
                            labelBounds.ʳ)) {
      return false;
    }

    return !nodeBounds.intersects(labelBounds.ʵ,
                                  labelBounds.ʷ,
                                  labelBounds.ʴ,
                                  labelBounds.ʳ);
  }

  /**
   * The string is first parsed as a URL, so "file:/x.xml" is accepted without checking it exists;
   * "icons/a.png" fails to parse and is used as a file path, giving a URL only if it names an
   * existing regular file, else null.
   */
  static URL toUrl(String source) {
    try {
      return new URL(source);
    } catch (MalformedURLException ignored) {
    }
    File file = new File(source);
    try {
      return file.isFile() ? file.toURI().toURL() : null;
    } catch (MalformedURLException ignored) {
      return null;
    }
  }

  /**
   * Common base holding name, owner type and value type; subclasses supply applyValue and the
   * constraint test ā(H).
   */
  protected static abstract class C_2 implements ElementStyle {
    private final String name;
    private final Class<?> ownerType;
    private final Class<?> valueType;

    protected C_2(@NotNull Class<?> ownerType,
                                       @NotNull String name,
                                       @NotNull Class<?> valueType) {
      this.name = name;
      this.ownerType = ownerType;
      this.valueType = valueType;
    }

    @Override
    public void ā(@NotNull gA context, @NotNull Object owner, @Nullable Object value) {
      // A null value is a no-op, so none of these handlers can clear a property.
      if (value != null) {
        applyValue(context, owner, value);
      }
    }

    protected abstract void applyValue(gA context, Object owner, Object value);

    @Override
    @NotNull
    public String getName() {
      return name;
    }

    @Override
    @NotNull
    public com.syvoto.A.a.O.A_2 getType() {
      // Shared default options; LabelPropertyHandler returns its own instance instead.
      return LabelOptions.DEFAULT;
    }

    @Override
    @NotNull
    public Class<?> getValueType() {
      return valueType;
    }

    @Override
    @NotNull
    public Class<?> getElementType() {
      return ownerType;
    }


    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      // Each anonymous handler is its own class, so handlers for different properties are never
      // equal, while two made by separate factory calls for the same name compare by their fields.
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      C_2 that = (C_2) o;
      return name.equals(that.name)
          && ownerType.equals(that.ownerType)
          && valueType.equals(that.valueType);
    }

    @Override
    public int hashCode() {
      // Uses the same three fields as equals, so equal handlers share a hash code.
      int result = name.hashCode();
      result = 31 * result + ownerType.hashCode();
      result = 31 * result + valueType.hashCode();
      return result;
    }
  }

  protected static abstract class NodePropertyHandler extends C_2 {

    /**
     * True accepts every constraint except H.EDGE; false accepts only H.NODE_NORMAL.
     */
    final boolean nonEdge;

    protected NodePropertyHandler(@NotNull String name, @NotNull Class<?> valueType) {
      this(name, valueType, true);
    }

    protected NodePropertyHandler(@NotNull String name, @NotNull Class<?> valueType, boolean nonEdge) {
      super(y.A.V.class, name, valueType);
      this.nonEdge = nonEdge;
    }

    @Override
    public boolean ā(H constraint) {
      return nonEdge ? H.EDGE != constraint : H.NODE_NORMAL == constraint;
    }

    @Override
    protected void applyValue(gA context, Object owner, Object value) {
      // The owner must be a y.A.V, otherwise the cast throws ClassCastException.
      applyNode(context, (y.A.V) owner, value);
    }

    protected abstract void applyNode(gA context, y.A.V node, Object value);
  }

  protected static abstract class EdgePropertyHandler extends C_2 {
    protected EdgePropertyHandler(@NotNull String name, @NotNull Class<?> valueType) {
      super(y.A.J.class, name, valueType);
    }

    @Override
    public boolean ā(H constraint) {
      return H.EDGE == constraint;
    }

    @Override
    protected void applyValue(gA context, Object owner, Object value) {
      // The owner must be a y.A.J for the same reason.
      applyEdge(context, (y.A.J) owner, value);
    }

    protected abstract void applyEdge(gA context, y.A.J edge, Object value);
  }

  /**
   * Closed set of three text modes; toString returns the lowercase text that ā matches against,
   * and values builds a new array on every call.
   */
  public static final class F {
    public static final F Ą = new F("replace");
    public static final F PREPEND = new F("prepend");
    public static final F APPEND = new F("append");
    final String text;

    private F(String text) {
      this.text = text;
    }

    @Override
    public String toString() {
      return text;
    }

    static F[] values() {
      return new F[]{Ą, PREPEND, APPEND};
    }

    /**
     * Any unknown or null string maps to Ą.
     */
    static F ā(String s) {

      // Matching is exact and case-sensitive, so "Append" maps to Ą, and "replace" reaches Ą
      // through the else branch.
      if (PREPEND.text.equals(s)) {
        return PREPEND;
      } else if (APPEND.text.equals(s)) {
        return APPEND;
      } else {
        return Ą;
      }
    }
  }

  protected static abstract class LabelPropertyHandler extends C_2 {
    private final com.syvoto.A.a.O.A_2 options;

    LabelPropertyHandler(Class<?> ownerType,
                         @NotNull String name,
                         @NotNull Class<?> valueType,
                         com.syvoto.A.a.O.A_2 options) {
      super(ownerType, name, valueType);
      this.options = options;
    }

    @Override
    public boolean ā(H constraint) {
      // Label handlers apply under any constraint, for nodes and edges alike.
      return true;
    }

    // adds labels until the configured index exists, then applies the value to that label
    @Override
    protected void applyValue(gA context, Object owner, Object value) {
      Y label;
      int index = getLabelIndex();

      if (owner instanceof y.A.V) {
        LA nodeImpl = context.Ģ((y.A.V) owner);
        // Example: index 2 with one existing label gives diff 2, so P_2.ā runs twice before
        // getLabel(2); when the count already exceeds the index, diff is zero or less and the loop
        // is skipped.
        int diff = index - nodeImpl.labelCount() + 1;
        for (int i = 0; i < diff; i++) {
          label = P_2.ā(nodeImpl);
        }
        label = nodeImpl.getLabel(index);
      } else {
        // Every owner that is not a y.A.V is treated as an edge and cast to y.A.J.
        y_2 edgeImpl = context.ę((y.A.J) owner);
        int diff = index - edgeImpl.labelCount() + 1;
        for (int i = 0; i < diff; i++) {
          label = P_2.ā(edgeImpl);
        }
        label = context.ę((y.A.J) owner).getLabel(index);
      }
      applyLabel(context, label, value);
    }

    protected abstract void applyLabel(gA context, Y labelImpl, Object value);

    @Override
    @NotNull
    public com.syvoto.A.a.O.A_2 getType() {
      return options;
    }

    F getTextMode() {
      // The String option selects the mode; when it is absent F.ā returns Ą, meaning replace.
      String value = getType().ā(String.class);
      return F.ā(value);
    }

    int getLabelIndex() {
      Integer index = getType().ā(Integer.class);
      // Without an Integer option the first label, index 0, is used.
      return index != null ? index : 0;
    }

    boolean isRepositioning() {
      Boolean reposition = getType().ā(Boolean.class);
      // Repositioning is off unless a Boolean true was supplied.
      return reposition != null && reposition;
    }

    void updateLabelPosition(gA context, Y labelImpl, y.I.M labelBox) {
      if (isRepositioning()) {
        PropertyHandlers.updateLabelPosition(context, labelImpl, labelBox);
      }
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      if (!super.equals(o)) {
        return false;
      }
      LabelPropertyHandler that = (LabelPropertyHandler) o;
      // Text mode is not compared, so two labelText handlers that differ only in mode are equal.
      return getLabelIndex() == that.getLabelIndex()
          && isRepositioning() == that.isRepositioning();
    }

    @Override
    public int hashCode() {
      int result = super.hashCode();
      // Adds 7 for the reposition flag, then the index unmultiplied: index 3 with repositioning on
      // gives 31*base + 7 + 3.
      result = 31 * result + (isRepositioning() ? 7 : 0);
      result += getLabelIndex();
      return result;
    }
  }

  public static final class LabelOptions extends com.syvoto.A.b.J {
    /**
     * With nothing set it gives label index 0, no repositioning and the Ą text mode.
     */
    public static final LabelOptions DEFAULT = new LabelOptions();

    static LabelOptions from(@NotNull com.syvoto.A.a.O customOptions) {
      // Copies only the Integer, Boolean and String values that customOptions.ā returns into a
      // fresh instance through ă, skipping any that are null.
      LabelOptions options = new LabelOptions();
      Integer index = customOptions.ā(Integer.class);
      if (index != null) {
        options.ă(Integer.class, index);
      }
      Boolean reposition = customOptions.ā(Boolean.class);
      if (reposition != null) {
        options.ă(Boolean.class, reposition);
      }
      String mode = customOptions.ā(String.class);
      if (mode != null) {
        options.ă(String.class, mode);
      }
      return options;
    }
  }
}
