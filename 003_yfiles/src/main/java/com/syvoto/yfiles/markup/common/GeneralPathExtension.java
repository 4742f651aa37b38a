/*
 * Turns a GeneralPath into an ordered list of segment items and turns that list back into a path.
 * The path constructor walks the path with a cursor and records one item per segment, while markup
 * reading starts empty and fills the list through addChild or the Items list. provideValue applies
 * the items to a new path in list order. The builderSupports list is the only state, and all entry
 * points share it.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PathType;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Markup extension that can translate several GeneralPath building instructions to XAML
 * @deprecated
 */
@Internal
@GraphML(name = "GeneralPath", contentProperty = "Items")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
@Deprecated
public final class GeneralPathExtension extends MarkupExtension {
  /**
   * Used by markup reading; the item list stays empty until children or Items entries are added.
   */
  @XamlHelper
  public GeneralPathExtension() {
    
  }

  /**
   * Holds the segments in path order, which provideValue replays unchanged, so the order of
   * insertion decides the shape of the rebuilt path.
   */
  private final ArrayList<IGeneralPathBuilderSupport> builderSupports = new ArrayList<IGeneralPathBuilderSupport>();

  @XamlHelper
  public GeneralPathExtension(@Nonnull final GeneralPath path) {
    
    // A null path is rejected before any cursor work, so no partial item list is ever built.
    if(path == null) {
      throw ExceptionHelper.createArgumentNullException("path");
    }

    final GeneralPath.PathCursor cursor = path.createCursor();

    // One six-slot buffer is reused for every segment. MOVE_TO and LINE_TO read slots 0 and 1,
    // QUAD_TO reads 0 to 3, and CUBIC_TO reads all six, with the end point last.
    final double[] coords = new double[6];
    while (cursor.moveNext()) {
      final PathType type = cursor.getCurrent(coords);
      switch(type) {
      case MOVE_TO:
        final MoveTo moveTo = new MoveTo();
        moveTo.setPoint(new PointD(coords[0], coords[1]));
        this.builderSupports.add(moveTo);
        break;
      case LINE_TO:
        final LineTo lineTo = new LineTo();
        lineTo.setPoint(new PointD(coords[0], coords[1]));
        this.builderSupports.add(lineTo);
        break;
      case QUAD_TO:
        final QuadTo quadTo = new QuadTo();
        quadTo.setControlPoint(new PointD(coords[0], coords[1]));
        quadTo.setPoint(new PointD(coords[2], coords[3]));
        this.builderSupports.add(quadTo);
        break;
      case CUBIC_TO:
        final CubicTo cubicTo = new CubicTo();
        cubicTo.setControlPoint1(new PointD(coords[0], coords[1]));
        cubicTo.setControlPoint2(new PointD(coords[2], coords[3]));
        cubicTo.setPoint(new PointD(coords[4], coords[5]));
        this.builderSupports.add(cubicTo);
        break;
      case CLOSE:
        this.builderSupports.add(new Close());
        break;
      default:
        // Any segment kind outside the five handled cases stops construction with an
        // IllegalStateException.
        throw new IllegalStateException("Unexpected path type: " + type);
      }

    }


  }

  @Override
  public Object provideValue(final ILookup serviceProvider) {
    final GeneralPath path = new GeneralPath(this.builderSupports.size());

    for (final IGeneralPathBuilderSupport builderSupport : builderSupports) {
      // Each item adds its own segment to the shared path, so a list of MoveTo, LineTo and Close
      // yields a three-segment path.
      builderSupport.applyTo(path);
    }

    final GeneralPath clone = path.clone(); 
    return clone;
  }

  /**
   * Text content is accepted but discarded.
   */
  public final void addText(final String text) {
  }

  public final void addChild(final Object value) {
    // Children that are not segment items are silently ignored instead of causing an error.
    final IGeneralPathBuilderSupport builderSupport = value instanceof IGeneralPathBuilderSupport ? (IGeneralPathBuilderSupport) value : null;
    if (builderSupport != null) {
      this.builderSupports.add(builderSupport);
    }
  }

  @GraphML(name = "Items", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final List getItems() {
    // Returns the live list, so entries added by a markup reader through Items are the ones
    // provideValue later replays.
    return builderSupports;
  }
}
