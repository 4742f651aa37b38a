/*
 * Stores a path as an ordered list of segment objects and rebuilds a path from them. The path
 * constructor walks the source path with a cursor and turns each step into a matching MoveTo,
 * LineTo, QuadTo, CubicTo or Close object. During markup reading, addChild and the list from
 * getItems fill the same list instead. provideValue replays the segments in list order onto a
 * fresh GeneralPath, so the list order is the drawing order.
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

@XamlHelper
@GraphML(name = "GeneralPath", contentProperty = "Items")
@Deprecated
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class GeneralPathExtension extends MarkupExtension {
  /**
   * List order is replay order in provideValue; getItems hands out this same list, so anything
   * added through it also ends up in the rebuilt path.
   */
  private final ArrayList<IGeneralPathBuilderSupport> segments;

  @XamlHelper
  public GeneralPathExtension() {
    this.segments = new ArrayList<>();
  }

  @XamlHelper
  public GeneralPathExtension(@Nonnull GeneralPath path) {
    this.segments = new ArrayList<IGeneralPathBuilderSupport>();
    try {
      if (path == null) throw ExceptionHelper.createArgumentNullException("path");
      final GeneralPath.PathCursor pathCursor = path.createCursor();
      // Six slots hold up to three x,y pairs: cubic steps read all six (two control points, then
      // the end point), quad steps read four, move and line steps read two, and close reads none.
      final double[] coords = new double[6];
      while (pathCursor.moveNext()) {
        // getCurrent fills coords for the current step and returns its kind; slots beyond what
        // that kind uses are not read.
        final PathType pathType = pathCursor.getCurrent(coords);
        switch (pathType) {
          case MOVE_TO:
            final MoveTo move = new MoveTo();
            move.setPoint(new PointD(coords[0], coords[1]));
            segments.add(move);
            break;
          case LINE_TO:
            final LineTo line = new LineTo();
            line.setPoint(new PointD(coords[0], coords[1]));
            segments.add(line);
            break;
          case QUAD_TO:
            final QuadTo quadTo = new QuadTo();
            quadTo.setControlPoint(new PointD(coords[0], coords[1]));
            quadTo.setPoint(new PointD(coords[2], coords[3]));
            segments.add(quadTo);
            break;
          case CUBIC_TO:
            final CubicTo cubicTo = new CubicTo();
            cubicTo.setControlPoint1(new PointD(coords[0], coords[1]));
            cubicTo.setControlPoint2(new PointD(coords[2], coords[3]));
            cubicTo.setPoint(new PointD(coords[4], coords[5]));
            segments.add(cubicTo);
            break;
          case CLOSE:
            segments.add(new Close());
            break;
          default:
            throw new IllegalStateException("Unexpected path type: " + pathType);
        }
      }
    } catch (IllegalStateException e) {
      throw asPathError(e);
    }
  }

  @Override
  public Object provideValue(ILookup serviceProvider) {
    // The segment count only sizes the new path; each segment then appends its own step through
    // applyTo.
    final GeneralPath gp = new GeneralPath(segments.size());
    for (IGeneralPathBuilderSupport generalPathBuilderSupport : segments)
      generalPathBuilderSupport.applyTo(gp);
    return gp.clone();
  }

  @SuppressWarnings("unused")
  public final void addChild(final Object child) {
    try {
      // A null child or one of any other type fails the instanceof test and is dropped without an
      // error.
      IGeneralPathBuilderSupport el = (child instanceof IGeneralPathBuilderSupport) ? (IGeneralPathBuilderSupport) child : null;
      if (el != null){
        segments.add(el);
      }
    } catch (IllegalStateException e) {
      throw asPathError(e);
    }
  }

  @SuppressWarnings("unused")
  public final void addText(String text) {
  }

  private static IllegalStateException asPathError(IllegalStateException e) {
    return e;
  }

  @GraphML(name = "Items", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final List getItems() {
    // The live list is returned rather than a copy, so the markup reader can add content items to
    // it directly.
    return segments;
  }
}
