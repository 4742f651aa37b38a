/*
 * Converts labels of the newer graph model into legacy label realizers and attaches them to legacy
 * edge or node realizers. addEdgeLabel and addNodeLabel create a realizer label and copy the text.
 * They then dispatch on the label style through applyStyle and finally build the legacy model
 * parameter from an oriented box produced by applyLayoutOffset. The style handlers set font,
 * insets, alignment, colors and configuration names. Icon-bearing styles first apply their wrapped
 * style, then attach an icon and derive a text position; the compass code they return tells
 * applyLayoutOffset which way to shift the box when the realizer needs more room than the source
 * layout gave.
 */
package com.syvoto.A.B.G.A;

import com.syvoto.yfiles.A.A.MessageLabelConfig;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.DC;
import com.syvoto.yfiles.graph.labelmodels.EdgePathLabelModel;
import com.syvoto.yfiles.graph.labelmodels.EdgeSegmentLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.FreeEdgeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.InteriorStretchLabelModel;
import com.syvoto.yfiles.graph.labelmodels.SmartEdgeLabelModel;
import com.syvoto.yfiles.graph.styles.DefaultLabelStyle;
import com.syvoto.yfiles.graph.styles.IconLabelStyle;
import com.syvoto.yfiles.graph.styles.MemoryIconLabelStyle;
import com.syvoto.yfiles.graphml.extensions.html.ImageSource;
import com.syvoto.yfiles.graphml.extensions.html2.ImageSourceLabelStyle;
import com.syvoto.yfiles.graphml.extensions.html2.MarkupLabelStyle;
import com.syvoto.yfiles.legacy.drawing.RotatedSideSliderEdgeLabelModel;
import com.syvoto.yfiles.legacy.drawing.RotatedSliderEdgeLabelModel;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.TextTrimming;
import com.syvoto.yfiles.view.TextWrapping;

import complete.bpmn.view.AnnotationLabelStyle;
import complete.bpmn.view.MessageLabelStyle;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import uo.LabelNodeRealizerIcon;
import uo.ScaledIcon;

import y.J.JA;
import y.J.LA;
import y.J.SA;
import y.J.UA;
import y.J.aB;
import y.J.y_2;

/**
 * Utility methods to convert from the newer yfiles for Java (View Component) to the legacy
 * yfiles for Java (JViewer).
 */
class LabelStyleConverter {
  /**
   * Configuration names handed to setConfiguration; a later setConfiguration call in the same
   * style pass leaves its own name as the last one set.
   */
  static final String CROPPING_LABEL = "CroppingLabel";
  static final String AUTO_FLIPPING_LABEL = "AutoFlippingLabel";
  static final String MESSAGE_LABEL = "com.syvoto.bpmn.MessageLabel";
  static final String MESSAGE_LABEL_AUTO_FLIP = "com.syvoto.bpmn.MessageLabel.autoFlip";

  /**
   * Tolerance for the center comparisons in applyTextPosition and for deciding in
   * applyLayoutOffset whether the box must grow at all.
   */
  static final double EPSILON = 1.0E-8;
  static final Color DEFAULT_BACKGROUND = new Color(250, 250, 250);

  private LabelStyleConverter() {}

  /**
   * Adds the converter's current label to the given edge realizer.
   */
  static void addEdgeLabel(O converter, y_2 edgeRealizer) {
    com.syvoto.yfiles.graph.ILabel label = converter.ā;

    // The label is added to the edge realizer before any style or layout work, so the later steps
    // operate on a label that already belongs to its owner.
    SA legacyLabel = edgeRealizer.createEdgeLabel();
    edgeRealizer.addLabel(legacyLabel);

    // The text must be set before applyStyle, because applyMarkupStyle reads it back from the
    // realizer to decide whether to wrap it in HTML.
    legacyLabel.setText(label.getText());

    // A compass code from the POSITION_ constants; it is 0 (center, no shift) for every style
    // without an icon.
    final int layoutOffset = applyStyle(converter, legacyLabel, label.getStyle());

    // Called after applyStyle, so the realizer's oriented box it reads reflects the font, insets
    // and icon just applied.
    y.I.N orientedBox = applyLayoutOffset(legacyLabel, label, layoutOffset);

    JA model = new JA();
    model.setAutoRotation(isAutoRotationEnabled(label));
    legacyLabel.setLabelModel(model,
        model.ā(orientedBox, edgeRealizer, edgeRealizer.getSourceRealizer(), edgeRealizer.getTargetRealizer()));
  }

  /**
   * Reads the rotation flag from whichever supported edge label model owns the layout parameter;
   * FreeEdgeLabelModel contributes its relative-angle flag instead, and any other model yields
   * false.
   */
  private static boolean isAutoRotationEnabled(com.syvoto.yfiles.graph.ILabel label) {
    com.syvoto.yfiles.graph.labelmodels.ILabelModel model = label.getLayoutParameter().getModel();
    if (model instanceof SmartEdgeLabelModel) {
      return ((SmartEdgeLabelModel) model).isAutoRotationEnabled();
    }
    if (model instanceof EdgePathLabelModel) {
      return ((EdgePathLabelModel) model).isAutoRotationEnabled();
    }
    if (model instanceof EdgeSegmentLabelModel) {
      return ((EdgeSegmentLabelModel) model).isAutoRotationEnabled();
    }
    if (model instanceof RotatedSliderEdgeLabelModel) {
      return ((RotatedSliderEdgeLabelModel) model).isAutoRotationEnabled();
    }
    if (model instanceof RotatedSideSliderEdgeLabelModel) {
      return ((RotatedSideSliderEdgeLabelModel) model).isAutoRotationEnabled();
    }
    if (model instanceof FreeEdgeLabelModel) {
      return ((FreeEdgeLabelModel) model).isRelativeAngleEnabled();
    }
    return false;
  }

  /**
   * Adds the converter's current label to the given node realizer.
   */
  static void addNodeLabel(O converter, LA nodeRealizer) {
    com.syvoto.yfiles.graph.ILabel label = converter.ā;

    aB nodeLabel = nodeRealizer.createNodeLabel();
    nodeRealizer.addLabel(nodeLabel);

    nodeLabel.setText(label.getText());


    // Parameters are compared by identity against the InteriorStretchLabelModel constants: NORTH
    // and SOUTH give policy 1, WEST and EAST give 2, CENTER gives 3, and any other parameter
    // leaves the policy untouched.
    com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter layoutParameter = label.getLayoutParameter();
    if (layoutParameter == InteriorStretchLabelModel.CENTER) {
      nodeLabel.setAutoSizePolicy((byte) 3);
    } else if (layoutParameter == InteriorStretchLabelModel.NORTH || layoutParameter == InteriorStretchLabelModel.SOUTH) {
      nodeLabel.setAutoSizePolicy((byte) 1);
    } else if (layoutParameter == InteriorStretchLabelModel.WEST || layoutParameter == InteriorStretchLabelModel.EAST) {
      nodeLabel.setAutoSizePolicy((byte) 2);
    }

    // Must come after the auto-size policy is set, because the cropping step in applyDefaultStyle
    // only assigns CROPPING_LABEL when the policy is 1, 2 or 3.
    final int layoutOffset = applyStyle(converter, nodeLabel, label.getStyle());

    y.I.N orientedBox = applyLayoutOffset(nodeLabel, label, layoutOffset);

    UA model = new UA();
    nodeLabel.setLabelModel(model, model.ā(orientedBox, nodeRealizer));
  }

  /**
   * Dispatches on the runtime style type and returns the compass code used to shift the label box.
   * MarkupLabelStyle is tested before DefaultLabelStyle because it is passed on as a
   * DefaultLabelStyle, so the reverse order would never reach the markup branch. A style of an
   * unlisted type changes nothing and yields 0.
   */
  static int applyStyle(O converter, y.J.Y labelRealizer, com.syvoto.yfiles.graph.styles.ILabelStyle style) {
    if (style instanceof MarkupLabelStyle) {
      applyMarkupStyle(converter, labelRealizer, (MarkupLabelStyle) style);
    } else if (style instanceof DefaultLabelStyle) {
      applyDefaultStyle(labelRealizer, (DefaultLabelStyle) style);
    } else if (style instanceof IconLabelStyle) {
      return applyIconStyle(converter, labelRealizer, (IconLabelStyle) style);
    } else if (style instanceof MemoryIconLabelStyle) {
      return applyMemoryIconStyle(converter, labelRealizer, (MemoryIconLabelStyle) style);
    } else if (style instanceof AnnotationLabelStyle) {
      applyAnnotationStyle(labelRealizer, (AnnotationLabelStyle) style);
    } else if (style instanceof ImageSourceLabelStyle) {
      return applyImageSourceStyle(converter, labelRealizer, (ImageSourceLabelStyle) style);
    } else if (style instanceof MessageLabelStyle) {
      applyMessageStyle(labelRealizer, (MessageLabelStyle) style);
    }
    return 0;
  }

  static void applyAnnotationStyle(y.J.Y labelRealizer, AnnotationLabelStyle style) {
    com.syvoto.yfiles.A.A.f.ā(labelRealizer);
    // One rounded value is used for all four sides; for example 2.5 rounds to 3, giving insets of
    // 3 on each side.
    int padding = round(style.getInsets());
    labelRealizer.setInsets(new Insets(padding, padding, padding, padding));
    labelRealizer.setBackgroundColor(toColor(style.getBackground()));
    labelRealizer.setLineColor(toColor(style.getOutline()));
  }

  static int applyIconStyle(O converter, y.J.Y labelRealizer, IconLabelStyle style) {
    return applyIconLabelStyle(converter, labelRealizer, style.getWrapped(), style.isAutoFlippingEnabled(), style.getIcon(), style.getIconPlacement(), style.getIconSize());
  }

  /**
   * Works like applyIconLabelStyle, except that the icon comes from an image path via loadIcon
   * rather than from an in-memory image.
   */
  static int applyImageSourceStyle(O converter, y.J.Y labelRealizer, ImageSourceLabelStyle style) {
    // The wrapped style is applied first so that the auto-flip configuration and the icon set
    // below are layered on top of it.
    applyStyle(converter, labelRealizer, style.getWrapped());
    if (style.isAutoFlip() && labelRealizer instanceof SA) {
      labelRealizer.setConfiguration(AUTO_FLIPPING_LABEL);
    }
    // If no icon can be loaded or set, the text position is still set but 0 is returned so the box
    // is not shifted.
    final Icon icon = loadIcon(converter, style.getIcon());
    if (icon == null || !applyIcon(labelRealizer, icon, style.getIconSize())) {
      applyTextPosition(labelRealizer, style.getIconPlacement());
      return 0;
    }

    return applyTextPosition(labelRealizer, style.getIconPlacement());
  }

  static void applyMarkupStyle(O converter, y.J.Y labelRealizer, MarkupLabelStyle style) {
    final String text = labelRealizer.getText();
    if (containsKnownTag(converter, text)) {
      // The extra capacity is the 12 characters of the opening wrapper plus the 14 of the closing
      // one.
      StringBuilder sb = new StringBuilder(text.length() + 26);
      sb.append("<html><body>").append(text).append("</body></html>");
      labelRealizer.setText(sb.toString());
      // Cropping is switched off for HTML-wrapped text, so the CROPPING_LABEL configuration is
      // never set on this path.
      applyDefaultStyle(labelRealizer, style, false);  
    } else {
      applyDefaultStyle(labelRealizer, style, true);
    }
  }
  
  
  /**
   * Compass codes produced by applyTextPosition and consumed by applyLayoutOffset; POSITION_CENTER
   * (0) is also the value meaning that the box is not shifted.
   */
  private final static int POSITION_CENTER = 0;
  private final static int POSITION_SOUTH_EAST = 1;
  private final static int POSITION_SOUTH = 2;
  private final static int POSITION_SOUTH_WEST = 3;
  private final static int POSITION_WEST = 4;
  private final static int POSITION_NORTH_WEST = 5;
  private final static int POSITION_NORTH = 6;
  private final static int POSITION_NORTH_EAST = 7;
  private final static int POSITION_EAST = 8;
  
  /**
   * Splits on '<' and '>' while keeping the delimiters, collects the text between them and returns
   * at the first known tag. For example "<span style='a'>hi</span>" collects "span style='a'",
   * which isKnownTag reduces to "span". A second '<' before a '>' discards the text collected so
   * far. Text with no '>' never reaches the check and yields false.
   */
  private static boolean containsKnownTag(O converter, String s) {
    StringBuilder tag = new StringBuilder();
    boolean inTag = false;
    StringTokenizer st = new StringTokenizer(s, "<>", true);
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if ("<".equals(token)) {
        // starting tag:
        inTag = true;
        tag.setLength(0);
      } else if (">".equals(token)) {
        inTag = false;
        //check:
        if (isKnownTag(converter, tag.toString())) {
          return true;
        }
      } else if (inTag) {
        // inside tag:
        tag.append(token);
      }
    }
    return false;
  }

  private static boolean isKnownTag(O converter, String tagName) {
    int idx = indexOfWhitespace(tagName);
    tagName = tagName(tagName, idx);
    // A name is accepted if it is in the fixed set or if the converter accepts it, so the
    // converter can extend the set.
    return KNOWN_HTML_TAGS.contains(tagName) || converter.ā(tagName);
  }


  private static int indexOfWhitespace(final String s) {
    final int len = s.length();
    for (int i = 0; i < len; i++) {
      if (Character.isWhitespace(s.charAt(i))) {
        return i;
      }
    }
    return -1;
  }

  private static String tagName(String s, int idx) {
    // Only a positive index cuts the string, so text with leading whitespace such as " p" stays
    // whole and lowercases to " p", which does not match the set.
    if (idx > 0) {
      s = s.substring(0, idx);
    }
    return s.toLowerCase();
  }

  /**
   * All entries are lowercase, which matches the lowercasing done in tagName.
   */
  private static final Set<String> KNOWN_HTML_TAGS = createKnownHtmlTags();

  private static Set<String> createKnownHtmlTags() {
    Set<String> knownHtmlTags = new HashSet<String>();
    
    knownHtmlTags.add("span");
    knownHtmlTags.add("p");
    knownHtmlTags.add("pre");
    knownHtmlTags.add("br");
    knownHtmlTags.add("em");
    knownHtmlTags.add("strong");
    knownHtmlTags.add("del");
    knownHtmlTags.add("u");
    knownHtmlTags.add("h1");
    knownHtmlTags.add("h2");
    knownHtmlTags.add("h3");
    knownHtmlTags.add("h4");
    knownHtmlTags.add("h5");
    knownHtmlTags.add("h6");
    knownHtmlTags.add("code");
    knownHtmlTags.add("small");
    knownHtmlTags.add("large");
    knownHtmlTags.add("sub");
    knownHtmlTags.add("sup");
    
    return knownHtmlTags;
  }

  static int applyMemoryIconStyle(O converter, y.J.Y labelRealizer, MemoryIconLabelStyle style) {
    return applyIconLabelStyle(converter, labelRealizer, style.getWrapped(), style.isAutoFlippingEnabled(), style.getIcon(), style.getIconPlacement(), style.getIconSize());
  }

  static void applyMessageStyle(y.J.Y labelRealizer, MessageLabelStyle style) {
    // The background depends on the message direction: the initiating color when isInitiating()
    // holds, otherwise the response color.
    MessageLabelConfig.configure(labelRealizer);
    labelRealizer.setBackgroundColor(toColor(style.isInitiating() ? style.getInitiatingColor() : style.getResponseColor()));
    labelRealizer.setLineColor(toColor(style.getOutline()));
  }

  static void setNodeLabelIcon(y.J.Y labelRealizer, LA nodeRealizer) {
    labelRealizer.setIcon(new LabelNodeRealizerIcon(nodeRealizer));
    // Sets explicit zero insets rather than null, unlike applyDefaultStyle, which uses null when
    // the padding equals the default.
    labelRealizer.setInsets(new Insets(0, 0, 0, 0));
  }

  private static int applyIconLabelStyle(O converter, y.J.Y labelRealizer, com.syvoto.yfiles.graph.styles.ILabelStyle wrapped, boolean autoFlippingEnabled, Image image, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter iconPlacement, SizeD iconSize) {
    applyStyle(converter, labelRealizer, wrapped);
    if (autoFlippingEnabled && labelRealizer instanceof SA) {
      labelRealizer.setConfiguration(AUTO_FLIPPING_LABEL);
    }

    // When there is no image, or applyIcon rejects the size, the text position is still set, but 0
    // is returned so the box is not shifted.
    if (image == null || !applyIcon(labelRealizer, new ImageIcon(image), iconSize)) {
      applyTextPosition(labelRealizer, iconPlacement);
      return 0;
    }

    return applyTextPosition(labelRealizer, iconPlacement);
  }

  // Text positions: horizontal 2 = centered, 8/16 = east/west outside, 64/32 = east/west inside;
  // vertical 2 = centered, 4 = north, 1 = south.
  private static int applyTextPosition(y.J.Y labelRealizer, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter iconPlacement) {
    final com.syvoto.yfiles.graph.labelmodels.ILabelModel labelModel = iconPlacement.getModel();
    if (labelModel instanceof ExteriorLabelModel) {
      if (ExteriorLabelModel.NORTH == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 2);
        labelRealizer.setVerticalTextPosition((byte) 4);
      } else if (ExteriorLabelModel.NORTH_EAST == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 8);
        labelRealizer.setVerticalTextPosition((byte) 4);
      } else if (ExteriorLabelModel.EAST == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 8);
        labelRealizer.setVerticalTextPosition((byte) 2);
      } else if (ExteriorLabelModel.SOUTH_EAST == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 8);
        labelRealizer.setVerticalTextPosition((byte) 1);
      } else if (ExteriorLabelModel.SOUTH == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 2);
        labelRealizer.setVerticalTextPosition((byte) 1);
      } else if (ExteriorLabelModel.SOUTH_WEST == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 16);
        labelRealizer.setVerticalTextPosition((byte) 1);
      } else if (ExteriorLabelModel.WEST == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 16);
        labelRealizer.setVerticalTextPosition((byte) 2);
      } else if (ExteriorLabelModel.NORTH_WEST == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 16);
        labelRealizer.setVerticalTextPosition((byte) 4);
      } else {
        labelRealizer.setHorizontalTextPosition((byte) 2);
        labelRealizer.setVerticalTextPosition((byte) 2);
      }
    } else if (labelModel instanceof InteriorLabelModel) {
      if (InteriorLabelModel.NORTH == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 2);
        labelRealizer.setVerticalTextPosition((byte) 4);
      } else if (InteriorLabelModel.NORTH_EAST == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 64);
        labelRealizer.setVerticalTextPosition((byte) 4);
      } else if (InteriorLabelModel.EAST == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 64);
        labelRealizer.setVerticalTextPosition((byte) 2);
      } else if (InteriorLabelModel.SOUTH_EAST == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 64);
        labelRealizer.setVerticalTextPosition((byte) 1);
      } else if (InteriorLabelModel.SOUTH == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 2);
        labelRealizer.setVerticalTextPosition((byte) 1);
      } else if (InteriorLabelModel.SOUTH_WEST == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 32);
        labelRealizer.setVerticalTextPosition((byte) 1);
      } else if (InteriorLabelModel.WEST == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 32);
        labelRealizer.setVerticalTextPosition((byte) 2);
      } else if (InteriorLabelModel.NORTH_WEST == iconPlacement) {
        labelRealizer.setHorizontalTextPosition((byte) 32);
        labelRealizer.setVerticalTextPosition((byte) 4);
      } else {
        labelRealizer.setHorizontalTextPosition((byte) 2);
        labelRealizer.setVerticalTextPosition((byte) 2);
      }
    } else {
      // find closest position

      com.syvoto.yfiles.graph.N labelOwner = new com.syvoto.yfiles.graph.N();
      DC label = new DC(labelOwner, "", com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel.CENTER);
      SizeD size = label.getPreferredSize();

      // The reference rectangle starts at the origin and is twice the empty label's preferred
      // extents, so the placed label can be compared against its center.
      RectD iconRect = new RectD(0, 0, 2 * size.ڛ(), 2 * size.ڜ());
      double iconCenterX = iconRect.getCenterX();
      double iconCenterY = iconRect.getCenterY();

      labelOwner.Č(iconRect);
      RectD labelRect = labelModel.getGeometry(label, iconPlacement).ہ();
      double labelCenterX = labelRect.getCenterX();
      double labelCenterY = labelRect.getCenterY();

      // Horizontal side: a label center left of the reference center picks 16 or 32 and one right
      // of it picks 8 or 64. Which of each pair applies depends on whether the label rectangle
      // reaches past the matching edge of the reference rectangle. Centers within EPSILON of each
      // other give 2.
      if (labelCenterX < iconCenterX - EPSILON) {
        if (labelRect.ڊ() < iconRect.ڊ()) {
          labelRealizer.setHorizontalTextPosition((byte) 16);
        } else {
          labelRealizer.setHorizontalTextPosition((byte) 32);
        }
      } else if (labelCenterX > iconCenterX + EPSILON) {
        if (labelRect.ڊ() + labelRect.ڛ() > iconRect.ڊ() + iconRect.ڛ()) {
          labelRealizer.setHorizontalTextPosition((byte) 8);
        } else {
          labelRealizer.setHorizontalTextPosition((byte) 64);
        }
      } else {
        labelRealizer.setHorizontalTextPosition((byte) 2);
      }
      // Vertical side, with the same EPSILON band: above the center gives 4, below gives 1, and
      // otherwise 2.
      if (labelCenterY < iconCenterY - EPSILON) {
        labelRealizer.setVerticalTextPosition((byte) 4);
      } else if (labelCenterY > iconCenterY + EPSILON) {
        labelRealizer.setVerticalTextPosition((byte) 1);
      } else {
        labelRealizer.setVerticalTextPosition((byte) 2);
      }
    }

    switch (labelRealizer.getVerticalTextPosition()) {
    case 4:
      switch (labelRealizer.getHorizontalTextPosition()) {
      case 8:
        return POSITION_NORTH_EAST;
      case 16:
        return POSITION_NORTH_WEST;
      default:
        return POSITION_NORTH;
      }
    case 1:
      switch (labelRealizer.getHorizontalTextPosition()) {
      case 8:
        return POSITION_SOUTH_EAST;
      case 16:
        return POSITION_SOUTH_WEST;
      default:
        return POSITION_SOUTH;
      }
    default:
      switch (labelRealizer.getHorizontalTextPosition()) {
      case 8:
        return POSITION_EAST;
      case 16:
        return POSITION_WEST;
      default:
        return POSITION_CENTER;
      }
    }
  }

  /**
   * Returns whether an icon was set. Callers use this to decide whether the compass code is
   * returned or replaced by 0.
   */
  private static boolean applyIcon(y.J.Y labelRealizer, Icon icon, SizeD size) {
    int width = icon.getIconWidth();
    int height = icon.getIconHeight();

    // The icon is set only when a positive size is given; a null or non-positive size leaves the
    // realizer without this icon and returns false. Example: a 16x16 icon with size 32x24 is
    // scaled by 2.0 and 1.5.
    if (size != null && size.width > 0 && size.height > 0) {
      // When the requested size already equals the icon's own size, the icon is set unscaled,
      // without a ScaledIcon wrapper.
      if (size.width != width || size.height != height) {
        double scaleX = size.width / width;
        double scaleY = size.height / height;

        labelRealizer.setIcon(new ScaledIcon(icon, scaleX, scaleY));
        return true;
      }

      labelRealizer.setIcon(icon);
      return true;
    }
    return false;
  }

  /**
   * Produces an icon from the image source's path, or returns null if the source or path is null
   * or nothing usable is found.
   */
  private static Icon loadIcon(O converter, ImageSource imageSource) {
    if (imageSource != null) {
      String imagePath = imageSource.getPath();
      if (imagePath != null) {
        // This lookup may return null, an SVG renderer or an Image; only when it returns null is
        // the path resolved as a URL and loaded here.
        Object uriOrImage = T.Ă(imagePath);
        if (uriOrImage == null) {
          URL imageUri = resolveUrl(converter.Ă, imagePath);
          if (imageUri != null) {
            // The extension is compared after lowercasing, so "logo.SVG" also takes the SVG
            // branch.
            if ("svg".equals(fileExtension(imagePath))) {
              B.A.B.F svgRenderer = T.ā(imageUri);

              // An SVG renderer yields an icon only when this check on it passes; otherwise the
              // method falls through to return null.
              if (svgRenderer.Ą()) {
                return new B.A.B.SvgIcon(svgRenderer);
              }
            } else {
              // raster images
              Image image = readImage(imageUri);
              if (image != null) {
                return new ImageIcon(image);
              }
            }
          }
          return null;
        }
        if (uriOrImage instanceof B.A.B.F) {
          B.A.B.F svgRenderer = (B.A.B.F) uriOrImage;
          if (svgRenderer.Ą()) {
            return new B.A.B.SvgIcon(svgRenderer);
          }
          return null;
        }
        if (uriOrImage instanceof Image) {
          return new ImageIcon((Image) uriOrImage);
        }
      }
    }
    return null;
  }

  /**
   * Applies the style from <code>DefaultLabelStyle</code> to <code>labelRealizer</code>.
   */
  static void applyDefaultStyle(y.J.Y labelRealizer, DefaultLabelStyle style) {
    applyDefaultStyle(labelRealizer, style, true);
  }

  private static void applyDefaultStyle(y.J.Y labelRealizer, DefaultLabelStyle style, boolean cropping) {
    // font
    labelRealizer.setFont(style.getFont());

    // padding
    InsetsD insets = style.getInsets();
    // Insets are rounded per side and passed as top, left, bottom, right; for example top 1.4
    // becomes 1 and left 1.6 becomes 2.
    Insets padding = new Insets(round(insets.top), round(insets.left), round(insets.bottom), round(insets.right));
    // Padding equal to the realizer type's constant y.J.Y.Ħ is stored as null instead of a copy of
    // that value.
    if (sameInsets(y.J.Y.Ħ, padding)) {
      labelRealizer.setInsets(null);
    } else {
      labelRealizer.setInsets(padding);
    }

    // text alignment
    switch (style.getTextAlignment()) {
    case LEFT:
      labelRealizer.setAlignment((byte) 0);
      break;
    case CENTER:
      labelRealizer.setAlignment((byte) 1);
      break;
    case RIGHT:
      labelRealizer.setAlignment((byte) 2);
      break;
    default:
      break;
    }

    // cropping
    if (cropping && (style.isTextClippingEnabled() || style.getTextWrapping() != TextWrapping.NO_WRAP || style.getTextTrimming() != TextTrimming.NONE)) {
      switch (labelRealizer.getAutoSizePolicy()) {
      case 1:
      case 2:
      case 3:
        labelRealizer.setConfiguration(CROPPING_LABEL);
        break;
      default:
        break;
      }
    }

    // auto-flipping
    if (style.isAutoFlippingEnabled() && labelRealizer instanceof SA) {
      labelRealizer.setConfiguration(AUTO_FLIPPING_LABEL);
    }

    // text color
    Paint textPaint = style.getTextPaint();
    // A null paint clears the color. A paint that toColor cannot reduce, such as an unsupported
    // Paint type or a gradient without colors, leaves the existing color untouched. The same rule
    // applies to the background and border below.
    if (textPaint == null) {
      labelRealizer.setTextColor(null);
    } else {
      Color textColor = toColor(textPaint);
      if (textColor != null) {
        labelRealizer.setTextColor(textColor);
      }
    }

    // background color
    Paint background = style.getBackgroundPaint();
    if (background == null) {
      labelRealizer.setBackgroundColor(null);
    } else {
      Color backgroundColor = toColor(background);
      if (backgroundColor != null) {
        labelRealizer.setBackgroundColor(backgroundColor);
      }
    }

    // border line
    Pen backgroundPen = style.getBackgroundPen();
    // A missing pen and a pen without paint are treated alike and both clear the line color.
    Paint backgroundPaint = backgroundPen == null ? null : backgroundPen.getPaint();
    if (backgroundPaint == null) {
      labelRealizer.setLineColor(null);
    } else {
      Color borderColor = toColor(backgroundPaint);
      if (borderColor != null) {
        labelRealizer.setLineColor(borderColor);
      }
    }
  }

  /**
   * Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
   */
  private static int round(double n) {
    return (int) Math.round(n);
  }

  private static boolean sameInsets(Insets a, Insets b) {
    return a.top == b.top && a.left == b.left && a.bottom == b.bottom && a.right == b.right;
  }

  /**
   * Creates the label box from the given label item's layout. If the realizer's preferred size is larger,
   * the box is grown to that size and shifted according to <code>layoutOffset</code>.
   */
  private static y.I.N applyLayoutOffset(y.J.Y labelRealizer, com.syvoto.yfiles.graph.ILabel label, int layoutOffset) {
    com.syvoto.yfiles.geometry.H layout = label.getLayout();
    y.I.N orientedBox = toBox(layout);
    y.I.N orientedBoxPreferred = labelRealizer.getOrientedBox();
    double dw = Math.max(orientedBoxPreferred.getWidth() - layout.ڛ(), 0);
    double dh = Math.max(orientedBoxPreferred.getHeight() - layout.ڜ(), 0);

    if (dw > EPSILON || dh > EPSILON) {
      // The center is taken before the box grows, so every case below positions the grown box
      // relative to the original center.
      y.I.O obCenter = orientedBox.ǒ();
      // grow the box to preferred size
      orientedBox.ċ(orientedBoxPreferred.getWidth(), orientedBoxPreferred.getHeight());

      // The two direction values of the layout project half of dw and dh onto the coordinate axes,
      // with signs chosen per compass code. For example, POSITION_NORTH with cosα 0, sinα -1 and
      // dh 10 passes (cx, cy - 5).
      double cosα = layout.ڻ();
      double sinα = layout.ۂ();
      switch (layoutOffset) {
      case POSITION_SOUTH:
        orientedBox.Ą(obCenter.ā() - 0.5 * (cosα * dh),
            obCenter.Ă() - 0.5 * (sinα * dh));
        break;
      case POSITION_SOUTH_EAST:
        orientedBox.Ą(obCenter.ā() - 0.5 * (dw * sinα + dh * cosα),
            obCenter.Ă() + 0.5 * (dw * cosα - dh * sinα));
        break;
      case POSITION_SOUTH_WEST:
        orientedBox.Ą(obCenter.ā() + 0.5 * (dw * sinα - dh * cosα),
            obCenter.Ă() - 0.5 * (dw * cosα + dh * sinα));
        break;
      case POSITION_WEST:
        orientedBox.Ą(obCenter.ā() + 0.5 * (dw * sinα), obCenter.Ă() - 0.5 * (dw * cosα));
        break;
      case POSITION_NORTH_WEST:
        orientedBox.Ą(obCenter.ā() + 0.5 * (dw * sinα + dh * cosα),
            obCenter.Ă() - 0.5 * (dw * cosα - dh * sinα));
        break;
      case POSITION_NORTH:
        orientedBox.Ą(obCenter.ā() + 0.5 * (dh * cosα),
            obCenter.Ă() + 0.5 * (dh * sinα));
        break;
      case POSITION_NORTH_EAST:
        orientedBox.Ą(obCenter.ā() - 0.5 * (dw * sinα - dh * cosα),
            obCenter.Ă() + 0.5 * (dw * cosα + dh * sinα));
        break;
      case POSITION_EAST:
        orientedBox.Ą(obCenter.ā() - 0.5 * (dw * sinα), obCenter.Ă() + 0.5 * (dw * cosα));
        break;
      case POSITION_CENTER:
      default:
        // For the center code, and for any unknown code, the grown box is placed back on the
        // original center.
        orientedBox.Ĉ(obCenter);
        break;
      }
    }
    return orientedBox;
  }


  /**
   * Converts a yfiles for Java (View Component) {@link com.syvoto.yfiles.geometry.H} to a
   * yfiles for Java (JViewer) oriented box {@link y.I.N}.
   */
  private static y.I.N toBox(com.syvoto.yfiles.geometry.H layout) {
    return new y.I.N(layout.ڼ(), layout.ڷ(), layout.ڛ(), layout.ڜ(), layout.ڻ(), layout.ۂ());
  }

  /**
   * Analyzes a {@link Paint} and determines a representative color. The current implementation returns, the plain
   * color for {@link Color}s, the color with the greatest opacity for a {@link java.awt.LinearGradientPaint}
   * or the first color with the greatest opacity value for a {@link java.awt.RadialGradientPaint}.
   */
  static Color toColor(Paint paint) {
    if (paint instanceof Color) {
      return (Color) paint;
    }
    if (paint instanceof LinearGradientPaint) {
      Color[] colors = ((LinearGradientPaint) paint).getColors();
      if (colors != null && colors.length > 0) {
        Color bestColor = colors[0];
        int bestAlpha = colors[0].getAlpha();

        for (int i = 1; i < colors.length; i++) {
          Color aColor = colors[i];
          if (bestAlpha < aColor.getAlpha()) {
            bestAlpha = aColor.getAlpha();
            bestColor = aColor;
          }
        }
        return bestColor;
      }
      // A linear gradient with a null or empty color array yields null rather than falling through
      // to the other checks.
      return null;
    }
    if (paint instanceof GradientPaint) {
      GradientPaint gradientPaint = (GradientPaint) paint;
      Color color1 = gradientPaint.getColor1();
      Color color2 = gradientPaint.getColor2();
      return color1.getAlpha() < color2.getAlpha() ? color2 : color1;
    }
    if (paint instanceof RadialGradientPaint) {
      Color[] colors = ((RadialGradientPaint) paint).getColors();
      if (colors != null && colors.length > 0) {
        Color bestColor = colors[0];
        int bestAlpha = colors[0].getAlpha();

        for (int i = 1; i < colors.length; i++) {
          Color aColor = colors[i];
          if (bestAlpha < aColor.getAlpha()) {
            bestAlpha = aColor.getAlpha();
            bestColor = aColor;
          }
        }
        return bestColor;
      }
    }
    return null;
  }

  /**
   * Everything after the last dot, lowercased; a name without a dot gives an empty string, and
   * "a.PNG" gives "png".
   */
  static String fileExtension(String fn) {
    final int idx = fn.lastIndexOf('.');
    if (idx > -1) {
      return fn.substring(idx + 1).toLowerCase();
    } else {
      return "";
    }
  }

  /**
   * Without a context URL the path must be an absolute URL by itself; a malformed result in either
   * branch returns null instead of throwing.
   */
  static URL resolveUrl(URL contextUrl, String relativePath) {
    if (contextUrl == null) {
      try {
        return new URL(relativePath);
      } catch (MalformedURLException e) {
        return null;
      }
    }
    try {
      return new URL(contextUrl, relativePath);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Every exception during reading is mapped to null, so callers only need the null check they
   * already perform.
   */
  static Image readImage(URL url) {
    try {
      return ImageIO.read(url);
    } catch (Exception ignored) {
      return null;
    }
  }

}
