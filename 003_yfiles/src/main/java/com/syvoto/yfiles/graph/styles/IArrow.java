package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisualCreator;

import javax.annotation.Nonnull;

/**
 * A class describing an arrow style.
 * Arrows specify how edges are decorated at their source and target ends.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public interface IArrow {

  /**
   * Returns the length of this arrow.
   * @return The length of the arrow.
   */
  double getLength();

  /**
   * Returns the length by which an edge path should be cropped, if this
   * arrow instance is the source or target arrow.
   * @return The crop length of the arrow.
   */
  double getCropLength();

  /**
   * Looks up an {@link com.syvoto.yfiles.view.IVisualCreator} implementation for the given arrow parameter.
   * @param edge The {@link com.syvoto.yfiles.graph.IEdge} owning the arrow that should be rendered.
   * @param atSource Whether the arrow is displayed at the source port of the edge.
   * @param at A point describing the position of the arrow (end point of the edge path).
   * @param atDirection A point describing the direction from where the edge path comes
   * when looking at the arrow head.
   * @return The {@link com.syvoto.yfiles.view.IVisualCreator} implementation for the given arrow.
   */
  @Nonnull
  IVisualCreator getVisualCreator(@Nonnull IEdge edge, boolean atSource, @Nonnull PointD at, @Nonnull PointD atDirection);

  /**
   * Looks up an {@link com.syvoto.yfiles.view.IBoundsProvider} implementation for the given arrow parameter.
   * @param edge The {@link com.syvoto.yfiles.graph.IEdge} owning the arrow that should be rendered.
   * @param atSource Whether the arrow is displayed at the source port of the edge.
   * @param at A point describing the position of the arrow (end point of the edge path).
   * @param atDirection A point describing the direction from where the edge path comes
   * when looking at the arrow head.
   * @return The {@link com.syvoto.yfiles.view.IBoundsProvider} implementation for the given arrow.
   */
  @Nonnull
  IBoundsProvider getBoundsProvider(@Nonnull IEdge edge, boolean atSource, @Nonnull PointD at, @Nonnull PointD atDirection);

  /**
   * An arrow instance that displays no arrow mark.
   */
  IArrow NONE = Arrows.NONE(); 

  /**
   * An instance of an unfilled IArrow implementation that has a triangular
   * shape.
   */
  IArrow SIMPLE = Arrows.SIMPLE(); 

  /**
   * The default IArrow instance.
   */
  IArrow DEFAULT = Arrows.DEFAULT(); 

  /**
   * An instance of an IArrow implementation that has a short
   * shape.
   */
  IArrow SHORT = Arrows.SHORT(); 

  /**
   * An instance of an IArrow implementation that has a diamond
   * shape.
   */
  IArrow DIAMOND = Arrows.DIAMOND(); 

  /**
   * An instance of a IArrow implementation that has a cross
   * shape.
   */
  IArrow CROSS = Arrows.CROSS(); 

  /**
   * An instance of an IArrow implementation that has a circle
   * shape.
   */
  IArrow CIRCLE = Arrows.CIRCLE(); 

  /**
   * An instance of an IArrow implementation that has a triangular
   * shape.
   */
  IArrow TRIANGLE = Arrows.TRIANGLE();
}
